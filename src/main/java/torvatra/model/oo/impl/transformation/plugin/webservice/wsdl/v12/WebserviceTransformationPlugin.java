/*
 * Turns OO model types into a WSDL web service model and, unless disabled, into a Java port-type
 * interface, an implementation class and a JAX-WS configuration entry. initialize reads the plugin
 * properties into shared state (type mapping config, common type packages, message suffixes,
 * script engine). createOutputModel creates the WSDL repository and the OO repository that
 * receives generated Java code. transform rebuilds the JAX-WS configuration, runs the base
 * traversal, and writes the configuration afterwards. For each type handed to
 * createStereotypeContent, createWebservice builds the service, port type, binding, port and one
 * operation per public method, and createWebserviceImplementation generates the Java side.
 */
package torvatra.model.oo.impl.transformation.plugin.webservice.wsdl.v12;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.logger.writer.StreamLogWriter;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IModelVersion;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.InterfaceImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.service.PluginServiceHelper;
import torvatra.model.oo.util.TypeSelector;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.webservice.IWritableWSModelRepository;
import torvatra.model.webservice.WebserviceConfiguration;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IBindingFault;
import torvatra.model.webservice.wsdl.v12.IBindingInput;
import torvatra.model.webservice.wsdl.v12.IBindingOperation;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.IOperation;
import torvatra.model.webservice.wsdl.v12.IPart;
import torvatra.model.webservice.wsdl.v12.IPort;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.impl.BindingFaultImpl;
import torvatra.model.webservice.wsdl.v12.impl.BindingImpl;
import torvatra.model.webservice.wsdl.v12.impl.BindingInputImpl;
import torvatra.model.webservice.wsdl.v12.impl.BindingOperationImpl;
import torvatra.model.webservice.wsdl.v12.impl.BindingOutputImpl;
import torvatra.model.webservice.wsdl.v12.impl.DefinitionImpl;
import torvatra.model.webservice.wsdl.v12.impl.MessageImpl;
import torvatra.model.webservice.wsdl.v12.impl.NamespaceImpl;
import torvatra.model.webservice.wsdl.v12.impl.NamespacesImpl;
import torvatra.model.webservice.wsdl.v12.impl.OperationImpl;
import torvatra.model.webservice.wsdl.v12.impl.PartImpl;
import torvatra.model.webservice.wsdl.v12.impl.PortImpl;
import torvatra.model.webservice.wsdl.v12.impl.PortTypeImpl;
import torvatra.model.webservice.wsdl.v12.impl.ServiceImpl;
import torvatra.model.webservice.wsdl.v12.impl.WritableWSModelRepositoryImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.JavaAnnotationParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.UniqueIdentifier;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.version.Version;
import torvatra.xml.XMLConfig;

/**
 * This class takes the webservice information from the OO model and creates a WebserivceModel (and the interface and stub for that service as well).
 */
@SuppressWarnings("unchecked")
public class WebserviceTransformationPlugin extends AbstractOOTransformationModelPlugin<IWritableWSModelRepository> implements WebserviceConstants
{
	/**
	 * Model type of the repository that holds the generated JAX-WS configuration file; transform
	 * registers a string file repository under it and stores the XML content there.
	 */
	public static final ModelType WS_CONFIG_MODEL = new ModelType(ModelType.CONF_MODEL, "jaxws", ".xml");

	/**
	 * Boolean property (default false) read in createWebserviceImplementation and handed unchanged
	 * to PluginServiceHelper.createServiceImpl.
	 */
	public static final String SUPPORT_MULTIPLE_CONSTRAINED_ELEMENTS = "supportMultipleConstrainedElements";

	/**
	 * Boolean property (default false) read in createWebserviceImplementation and handed unchanged
	 * to PluginServiceHelper.createServiceImpl.
	 */
	public static final String IGNORE_UNDEFINED_CONSTRAINED_ELEMENTS = "ignoreUndefinedConstrainedElements";

    /**
     *  If this property is set, the generated implementation gets a @HandlerChain annotation referencing the given file.
     */
    public static final String HANDLER_CHAIN_CONFIG = "handlerChainConfig";

    /**
     * Contains the WebserviceJAXWSConfiguration. If set, a JAX-WS configuration file (sun-jaxws.xml) is created to assign
     * webservices to the stubs in the cross reference.
     */
    private static final String CONFIG_FILE = "jaxwsConfig";

    /**
     * Property with the WSDL file name, default "WebService.wsdl"; it becomes the model file name,
     * whose last path segment later forms the WSDL path of the JAX-WS entry.
     */
    private static final String WEBSERVICE_FILENAME = "wsdlFileName";

    /**
     * Property with the base URL from which the service namespaces, the common types namespace and
     * the generated base package names are built.
     */
    private static final String DOCUMENT_BASE_URL = "documentBaseUrl";

    /**
     * Property with the prefix of the definition's target namespace, default "tns".
     */
    private static final String TNS_NAME = "tnsName";

    private static final String COMMON_NAME = "commonName";

    /**
     * Property with the SOAP binding style, default "document".
     */
    private static final String STYLE = "style";

    /**
     * Property with the transport URI set on every binding created by createWebservice.
     */
    private static final String TRANSPORT = "transport";

    /**
     * Property key whose value is the "use" set on binding inputs, outputs and faults; key and
     * default value are both "literal".
     */
    private static final String USE = "literal";

    private static final String COPYRIGTH = "copyright";

    /**
     * Property with the base URL stored on the WSDL definition.
     */
    private static final String BASE_URL = "baseUrl";

    /**
     * Property with the encoding stored on the WSDL definition, default "UTF-8".
     */
    private static final String ENCODING = "encoding";

    /**
     * Property with the suffix createMessageName appends to output message names, default "Out".
     */
    private static final String OUTPUT_TYPE_APPENDIX = "outputTypeAppendix";

    /**
     * Property with the suffix createMessageName appends to input message names, default "In".
     */
    private static final String INPUT_TYPE_APPENDIX = "inputTypeAppendix";

    /**
     * Boolean property (default true); when false, createWebserviceImplementation produces no
     * interface, no implementation and no JAX-WS entry.
     */
    private static final String GENERATE_WEBSERVICE_IMPL = "generateWebserviceImpl";

    /**
     * Property with the directory of the WSDL file in the JAX-WS entry; backslashes become slashes
     * and a trailing slash is ensured.
     */
    private static final String WEBINF_PATH = "webInfPath";

    /**
     * Property with the URL prefix of each endpoint; it is normalized to begin and end with a
     * slash.
     */
    private static final String URL_PREFIX = "urlPrefix";

    private static final Logger log = Logger.getLogger(WebserviceTransformationPlugin.class);

    /**
     * Stereotypes read in initialize and returned by getTriggeredStereotype.
     */
    private List<IStereotype> stereotypes;

    /**
     * Method annotations read in initialize and passed to createServiceImpl for the generated
     * implementation methods.
     */
    private IMetaDataReferences methodImplAnnotations;

    private List<String> importServiceAnnotationsNames;

    /**
     * Maps Java types to webservice type names (resolveWebserviceType) and back (resolveJavaType);
     * built in initialize from all plugin properties.
     */
    private WebserviceConfiguration config = null;

    /**
     * Source of the service namespace prefixes; a new instance is created on every initialize.
     */
    private UniqueIdentifier uniqueIdentifier;

    /**
     * Collects one endpoint entry per generated implementation; recreated at the start of
     * transform and written to the configuration repository at its end.
     */
    private WebserviceJAXWSConfiguration jaxwsConfiguration = null;

    /**
     * Package prefixes whose types belong to the common types namespace; isCommonType and
     * getTypeMapping match a type's package against them by equality or prefix.
     */
    private List<String> commonTypesPackages = null;

    /**
     * When true, exception types are collected as webservice types and each method exception
     * becomes a binding fault.
     */
    private boolean supportExceptions = true;

    /**
     * XML settings built from the "xml."-prefixed properties; needed to construct the JAX-WS
     * configuration.
     */
    private XMLConfig xmlConfig = null;

    /**
     * Suffix for input message names; reset from configuration in initialize.
     */
    private String inputTypeAppendix = "In";

    /**
     * Suffix for output message names; reset from configuration in initialize.
     */
    private String outputTypeAppendix = "Out";

    /**
     * OO repository receiving the generated interfaces and implementations; assigned only when
     * createOutputModel builds a new WSDL repository, and must be set before
     * createWebserviceImplementation runs.
     */
    private IWritableOOModelRepository serviceModel = null;

    /**
     * The {@link ScriptEngine javascript engine}.
     */
    private ScriptEngine scriptEngine = null;

    /**
     * The map with the compiled javascript methods.
     */
    private Map<String, CompiledScript> scriptMapCache = null;

    /**
	 * {@inheritDoc}
	 */
    @Override
	public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration,
			boolean verbose, LogInformation logInfo)
	{
    	// Each initialization starts with a new identifier source, so prefixes created in an
    	// earlier run are not reused.
    	uniqueIdentifier = new UniqueIdentifier();

        stereotypes = PluginServiceHelper.getInstance().getStereotypes(logInfo, pluginConfiguration);
        importServiceAnnotationsNames = new ArrayList<String>();
        // Resolves the method annotations for generated implementations from the plugin
        // configuration.
        methodImplAnnotations = PluginServiceHelper.getInstance().getMethodImplAnnotations(logInfo, pluginConfiguration, importServiceAnnotationsNames);

        // Cleared here and assigned again in createOutputModel.
        serviceModel = null;
        // The type mapping config sees all plugin properties, while the XML configuration below
        // only gets the "xml." sub configuration.
        config = new WebserviceConfiguration(logInfo);
        config.initialize(new Configuration(pluginConfiguration.getProperties()));
        Configuration xmlConfiguration = new Configuration(Configurator.getSubConfig(pluginConfiguration.getProperties(), "xml.", true));


        // Uses the plugin's own class loader, so only script engines visible to it are found.
        ScriptEngineManager manager = new ScriptEngineManager(getClass().getClassLoader());
        // getEngineByName returns null when no "js" engine is installed, and the output routing
        // below is then skipped.
        scriptEngine = manager.getEngineByName("js");
        if (scriptEngine != null)
        {
        // Script standard output and error output are both routed to the logger at DEBUG level
        // under the class name plus "#javascript".
        scriptEngine.getContext().setWriter(new PrintWriter(new StreamLogWriter(Level.DEBUG, WebserviceTransformationPlugin.class.getName() + "#javascript", null)));
        scriptEngine.getContext().setErrorWriter(new PrintWriter(new StreamLogWriter(Level.DEBUG, WebserviceTransformationPlugin.class.getName() + "#javascript", null)));
        }
        // Compiled scripts are cached by name for the whole run and shared by every implementation
        // generated through createServiceImpl.
        scriptMapCache = new NaturalOrderMap<String, CompiledScript>();

        if (WebserviceTransformationPlugin.log.isDebugEnabled())
        {
        	WebserviceTransformationPlugin.log.debug(logInfo, "Create xml config: " + xmlConfig);
        }
        // The XML config must exist before the JAX-WS configuration is constructed a few lines
        // below.
        xmlConfig = new XMLConfig(xmlConfiguration.getProperties(), logInfo);

        // Exception support is on unless the property is set to something other than true.
        supportExceptions = pluginConfiguration.getPropertyAsBoolean("supportExceptions", "true");
        WebserviceTransformationPlugin.log.debug(logInfo, "Support supportExceptions is: " + (supportExceptions ? "enabled" : "disabled"));

        // init maps
        commonTypesPackages = new ArrayList<String>();

        // The property is a comma separated list; for example "a.b, c.d" yields the trimmed
        // entries "a.b" and "c.d".
        String commonTypesPackage = pluginConfiguration.getProperty("commonTypesPackage", "");
        if (commonTypesPackage != null)
        {
        	String[] packages = commonTypesPackage.split(",");
        	if (packages.length > 0)
        	{
        		for (int i=0; i<packages.length; i++)
        		{
                	commonTypesPackages.add(packages[i].trim());
        		}
        		if ((commonTypesPackages != null) && (commonTypesPackages.size() > 0))
        		{
        			WebserviceTransformationPlugin.log.debug(logInfo, "Use common types package name: " + commonTypesPackages);
        		}
        	}
            try
    		{
    			// A first JAX-WS configuration with an empty header comment; transform replaces
    			// it. If construction fails only a warning is logged and the field keeps its
    			// previous value.
    			jaxwsConfiguration = new WebserviceJAXWSConfiguration(xmlConfig, "");
    		}
    		catch (ParserConfigurationException e)
    		{
    			WebserviceTransformationPlugin.log.warn(logInfo, "Invalid configuration!", e);
    		}
        }
        // Suffixes are read on every initialize, falling back to "In" and "Out".
        inputTypeAppendix = pluginConfiguration.getProperty(WebserviceTransformationPlugin.INPUT_TYPE_APPENDIX, "In");
        outputTypeAppendix = pluginConfiguration.getProperty(WebserviceTransformationPlugin.OUTPUT_TYPE_APPENDIX, "Out");

		// The base class initialization runs last and its result is returned.
		return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInfo);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    protected IWritableWSModelRepository createOutputModel(IModelRepositories outputModels)
    {
    	IModelVersion version = null;
        // An existing writable WSDL repository of this model type is reused as is; in that case
        // serviceModel is not assigned here.
        IModelRepository rep = outputModels.getModelRepository(null, getModelType(), version);
        if ((rep != null) && (rep instanceof IWritableWSModelRepository))
        {
        	return (IWritableWSModelRepository)rep;
        }

        // The same timestamp is passed twice to the model information.
        Date now = new Date();
        String copyright = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.COPYRIGTH, "");
        WebserviceTransformationPlugin.log.debug(getLogInformation(), "The copyright: " + copyright);
        String webserviceFilename = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.WEBSERVICE_FILENAME, "WebService.wsdl");
        WebserviceTransformationPlugin.log.debug(getLogInformation(), "Webservice filename: " + webserviceFilename);
        IWritableWSModelRepository r = new WritableWSModelRepositoryImpl(getLogInformation(), new ModelInformationImpl("WSDL-Model", webserviceFilename, null, null, copyright, now, now,
        		getModelType(), version));
        // The definition is named after the WSDL file name and gets base URL and encoding from the
        // plugin properties.
        IDefinition definition = new DefinitionImpl(webserviceFilename);
        definition.setBaseURL(getPluginConfiguration().getProperty(WebserviceTransformationPlugin.BASE_URL, "http://localhost/"));
        definition.setEncoding(getPluginConfiguration().getProperty(WebserviceTransformationPlugin.ENCODING, "UTF-8"));
        r.setDefinition(definition);

        // register the model in the output models
        outputModels.addModelRepository(r);
        // The OO repository named "OO-Model" that createWebserviceImplementation fills with
        // interfaces and implementation units.
        serviceModel = ModelRepositoryFactory.getInstance().getWritableOOModelRepository(getLogInformation(), outputModels, "OO-Model", null, ModelType.OO, null);
        return r;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels)
    {
		// create Service configuration
        try
		{
			// Header comment placed into the generated configuration file.
			StringBuilder commentBuffer = new StringBuilder();
			commentBuffer.append("Webservice sun-jaxws.xml configuration file.\n");
	        commentBuffer.append("\nThis element is automatically generated by torvaTra, do not modify!");
			// Recreated on each transform so entries from an earlier run are dropped; if
			// construction fails the exception is ignored and the instance from initialize stays
			// in use.
			jaxwsConfiguration = new WebserviceJAXWSConfiguration(xmlConfig, commentBuffer.toString());
		}
		catch (ParserConfigurationException e)
		{
			// ignore
		}
		StringFileModelRepository configRep = (StringFileModelRepository)outputModels.getModelRepository(null, WebserviceTransformationPlugin.WS_CONFIG_MODEL, null);
		// A new empty repository for the configuration output is created and registered before the
		// traversal starts.
		configRep = new StringFileModelRepository(new ModelInformationImpl("JAXWS-Config", WebserviceTransformationPlugin.WS_CONFIG_MODEL));
		outputModels.addModelRepository(configRep);
		// Entries added to jaxwsConfiguration during the base traversal are written out below.
		ModelTransformationResult modelTransformationResult = super.transform(logInfo, inputFilter, outputFilter, inputModels, outputModels);

		// create webservice configuration
		try
		{
	        // The file is only written when a configuration exists, the "jaxwsConfig" property is
	        // set, and at least one endpoint entry was added.
	        if  ((jaxwsConfiguration != null) &&
	        	 getPluginConfiguration().getProperty(WebserviceTransformationPlugin.CONFIG_FILE, null) != null &&
	        	 !jaxwsConfiguration.isEmpty())
	        {
	        	String content = jaxwsConfiguration.getContent();
				if (content != null)
				{
					// The value of the "jaxwsConfig" property is used as the file name under which
					// the XML content is stored.
					configRep.add("" + getPluginConfiguration().getProperty(WebserviceTransformationPlugin.CONFIG_FILE, ""), content);
				}
	        }
		}
		catch (Exception e)
		{
			// Any failure while producing the file is recorded as an error in the result instead
			// of being thrown.
			modelTransformationResult.addError("(OO-MODEL) Could not create webservice configuration file!", e);
		}
        return modelTransformationResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
    {
    	super.startTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);
    	// The dependency resolver is initialized after the base start; createWebserviceTypes and
    	// createWebserviceImplementation rely on getDependencyResolver.
    	initDependencyResolver(inputModels, outputModels);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createStereotypeContent(IWritableWSModelRepository model, IOOModelRepository currentInputModel, IPackage pkg, ICompilationUnit compilationUnit, IType inputType, ModelTransformationResult modelTransformationResult)
    {
    	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Create webservice content...");
    	WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
    	Version versionNumber = WebserviceHelper.getInstance().readVersionFromPackageName(getLogInformation(), pkg);

        // The version used for every name built below comes from the input model information.
        versionNumber = WebserviceHelper.getInstance().readVersionFromModelInformation(getLogInformation(), currentInputModel.getModelInformation());

    	// A date-based suffix makes the common types namespace URI; a new common namespace object
    	// is built on each call.
    	String commonServiceNamespaceAppendix = WebserviceHelper.getInstance().createDateBasedIdentifier();
    	String documentBaseUrl = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.DOCUMENT_BASE_URL, "http://localhost/services");
    	// URI is documentBaseUrl + "/commontypes/" + suffix; its prefix comes from the
    	// "commonName" property, default "common".
    	String commonServiceNamespace = documentBaseUrl + "/" + "commontypes/" + commonServiceNamespaceAppendix;
    	String commonServiceNamespaceId = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.COMMON_NAME, "common");
    	INamespace commonNamespace = new NamespaceImpl(commonServiceNamespaceId, commonServiceNamespace);

    	// create service
        IPortType portType = createWebservice(model, currentInputModel.getModelInformation(), inputType, versionNumber, commonNamespace, modelTransformationResult);
        // create impl
        createWebserviceImplementation(model, currentInputModel.getModelInformation(), inputType, versionNumber, commonNamespace, inputType.getName(), portType.getName(), modelTransformationResult);
        // Restores the log hierarchy level raised at the start of this method.
        WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * This methods creates the webservice definition.
     *
     * @param model the webservice model
     * @param inputModelInfo the source model information
     * @param inputType the inout java type
     * @param versionNumber the version
     * @param commonNamespace the common namespace
     * @param modelTransformationResult the result instance
     *
     * @return the generated service port type
     */
    protected IPortType createWebservice(IWritableWSModelRepository model,
    									 IModelInformation inputModelInfo,
    									 IType inputType,
    							         Version versionNumber,
    							         INamespace commonNamespace,
    							         ModelTransformationResult modelTransformationResult)
    {
    	// create service definition
        String version = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, "_", true, false);
        // This version number is appended to the service namespace prefix, the port type name and
        // the binding name.
        String namespaceVersionNumber = WebserviceHelper.getInstance().createNamespaceVersionNumber(versionNumber);

        String documentBaseUrl = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.DOCUMENT_BASE_URL, "http://localhost/services");
        // The prefix is a unique id derived from the type name, lower-cased, followed by the
        // namespace version number.
        String serviceNamespaceId = uniqueIdentifier.createUniqueId(inputType.getName()).toLowerCase() + namespaceVersionNumber;
        WebserviceTransformationPlugin.log.debug(getLogInformation(), "Create namespace for service " + inputType.getName() + ": " + serviceNamespaceId);
        String tnsName = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.TNS_NAME, "tns");
        String style = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.STYLE, "document");
        String transport = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.TRANSPORT, "http://schemas.xmlsoap.org/soap/http");
        String use = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.USE, "literal");

        // Namespace setup happens only while the definition has no namespaces yet, so only the
        // first service fills the shared sections; later services only add their own namespace
        // further down.
        if (model.getDefinition().getNamespaces() == null)
        {
        	model.getDefinition().setNamespaces(new NamespacesImpl());
        	model.getDefinition().setTypesNamespaces(new NamespacesImpl());
        	model.getDefinition().setCommonTypesNamespaces(new NamespacesImpl());

        	// The definition takes its name from the WSDL model name.
        	model.getDefinition().setName(model.getModelInformation().getModelName());

            // If the version appendix is, say, "12", versionNs becomes "-12" and the target
            // namespace is documentBaseUrl + "-12"; an empty appendix leaves documentBaseUrl
            // unchanged.
            String versionNs = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, "", false, false);
            if ((versionNs != null) && (versionNs.length() > 0))
            {
            	versionNs = "-" + versionNs;
            }

    		// The first service's namespace is registered here with the undotted appendix; it is
    		// registered again further down under the same prefix with the dot-separated appendix.
    		model.addNamespace(new NamespaceImpl(serviceNamespaceId, documentBaseUrl + "/" + inputType.getName().toLowerCase() + versionNs));

    		String targetNamespace = documentBaseUrl + versionNs;
    		model.getDefinition().getNamespaces().setTargetNamespace(targetNamespace);
    		model.getDefinition().getNamespaces().setTargetNamespaceName(tnsName);
        	model.addNamespace(new NamespaceImpl(tnsName, targetNamespace));
        	// The default (empty prefix) namespace and the soap, wsdl and xsd prefixes can each be
        	// overridden through the "xmlns..." properties.
        	model.addNamespace(new NamespaceImpl("", getPluginConfiguration().getProperty("xmlns", "http://schemas.xmlsoap.org/wsdl/")));
        	model.addNamespace(new NamespaceImpl("soap", getPluginConfiguration().getProperty("xmlnsSoap", "http://schemas.xmlsoap.org/wsdl/soap/")));
        	model.addNamespace(new NamespaceImpl("wsdl", getPluginConfiguration().getProperty("xmlnsWsdl", "http://schemas.xmlsoap.org/wsdl/")));
        	model.addNamespace(new NamespaceImpl("xsd", getPluginConfiguration().getProperty("xmlnsXsd", "http://www.w3.org/2001/XMLSchema")));
        	model.addNamespace(commonNamespace);

    		// The types section targets the common namespace and declares it together with the XSD
    		// namespace as default.
    		model.getDefinition().getTypesNamespaces().setTargetNamespace(commonNamespace.getNamespaceURI());
    		model.getDefinition().getTypesNamespaces().setTargetNamespaceName(commonNamespace.getPrefix());
        	model.addTypesNamespace(commonNamespace);
        	model.addTypesNamespace(new NamespaceImpl("", getPluginConfiguration().getProperty("xmlnsXsd", "http://www.w3.org/2001/XMLSchema")));

    		// The common types section also targets the common namespace, uses "xsd" for XML
    		// Schema and the common namespace URI as default.
    		model.getDefinition().getCommonTypesNamespaces().setTargetNamespace(commonNamespace.getNamespaceURI());
    		model.getDefinition().getCommonTypesNamespaces().setTargetNamespaceName(commonNamespace.getPrefix());
    		model.getDefinition().getCommonTypesNamespaces().addNamespace(commonNamespace);
        	model.addCommonTypesNamespace(new NamespaceImpl("xsd", getPluginConfiguration().getProperty("xmlnsXsd", "http://www.w3.org/2001/XMLSchema")));
        	model.addCommonTypesNamespace(new NamespaceImpl("", commonNamespace.getNamespaceURI()));
        }

        // Dot-separated appendix, e.g. "1.2" becomes "-1.2", appended to the lower-cased type name
        // to form the service namespace URI.
        String versionNs = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, ".", true, false);
        if ((versionNs != null) && (versionNs.length() > 0))
        {
        	versionNs = "-" + versionNs;
        }
		INamespace serviceNamespace = new NamespaceImpl(serviceNamespaceId, documentBaseUrl + "/" + inputType.getName().toLowerCase() + versionNs);
		model.addNamespace(serviceNamespace);

		// create service
        IService service = new ServiceImpl();
        // The service is named after the Java type and carries its comment.
        service.setName(inputType.getName());
        service.setVerison(version);
        service.setComment(inputType.getComment());
        model.addService(service);

        // create port type
        IPortType portType = new PortTypeImpl();
        // The port type name is type name + "PortType" + version number; the port below reuses it,
        // and it is returned for createWebserviceImplementation.
        portType.setName(inputType.getName() + "PortType" + namespaceVersionNumber); // convention
        portType.setVerison(version);
        model.addPortType(portType);

        // create binding
        IBinding binding = new BindingImpl();
        binding.setPortType(portType);
        binding.setVerison(version);
        // Binding name is service name + version number + "_SOAPBinding", tied to the port type
        // created above.
        binding.setName(service.getName() + namespaceVersionNumber + "_SOAPBinding"); // convention
        binding.setStyleType(style);
        binding.setTransport(transport);
        model.addBinding(binding);

        // create port
        IPort port = new PortImpl();
        port.setBinding(binding);
        port.setName(portType.getName()); // convention
        service.addPort(port);

        // create methods
        List<IMethod> methods = inputType.getMethods();
        // A type without a method list still yields a service, binding and port, only without
        // operations.
        if (methods != null)
        {
            for (IMethod method : methods)
            {
            	// Every method is passed on; createWebserviceMethod itself skips non-public ones.
            	createWebserviceMethod(model, inputModelInfo, inputType.getName(), method, binding, portType, tnsName, serviceNamespace, commonNamespace, use, modelTransformationResult);
            }
        }

        return portType;
    }

    /**
     * This method creates the webservice handler implementation
     */
    protected void createWebserviceImplementation(IWritableWSModelRepository model,
    											  IModelInformation inputModelInfo,
    											  IType inputType,
    								  			  Version versionNumber,
    								  			  INamespace commonNamespace,
    								  			  String serviceName,
									              String portTypeName,
									              ModelTransformationResult modelTransformationResult)
    {
        // The whole Java side is skipped when "generateWebserviceImpl" is false.
        if (getPluginConfiguration().getPropertyAsBoolean(WebserviceTransformationPlugin.GENERATE_WEBSERVICE_IMPL, "true"))
    	{
	    	// create service definition
	        String documentBaseUrl = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.DOCUMENT_BASE_URL, "http://localhost/services");
	        String namespaceVersionNumber = WebserviceHelper.getInstance().createNamespaceVersionNumber(versionNumber);
	        // Namespace string from which getTypeMapping derives the package of parameter and
	        // return types.
	        String packageNameServiceNamespace = documentBaseUrl + "/" + inputType.getName().toLowerCase() + "_" + WebserviceHelper.getInstance().createVersionAppendix(versionNumber, ".", false, false);
	        String serviceVersion = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, "_", true, true);
	        String packageVersion = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, "_", false, false);
	        // Package names come from the document base URL; if the base package were "x.y" and
	        // packageVersion "1_2", the versioned package would be "x.y_1_2".
	        String basePackageName = WebserviceHelper.getInstance().createBasePackage(serviceVersion, documentBaseUrl);
	        String basePackageNameWithVersion = basePackageName + "_" + packageVersion;
	        String portTypeVersion = WebserviceHelper.getInstance().createVersionAppendix(versionNumber, "", true, true);
	        // Fully qualified interface name is versioned package + type name + "PortType" +
	        // version; the simple name is cut from it.
	        String portTypeFullqualifiedClassname = basePackageNameWithVersion + "." + inputType.getName() + "PortType" + portTypeVersion;
	        String portTypeClassname = FileGeneratorUtil.cutPackageName(portTypeFullqualifiedClassname);

	        // create interface
	        IPackage interfacePackage = serviceModel.addPackage(basePackageNameWithVersion, null);
	        ICompilationUnit serviceInterfaceFile = new CompilationUnitImpl(portTypeClassname, null, interfacePackage, getLogInformation());
	        // The import of the port type goes into whatever compilation unit serviceModel
	        // currently holds; with none, only a debug message is written.
	        if (serviceModel.getCurrentCompilationUnit() != null)
	        {
	        	serviceModel.getCurrentCompilationUnit().addImport(portTypeFullqualifiedClassname);
	        }
	        else
	        {
	        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Could not add import " + portTypeFullqualifiedClassname + " (" + serviceInterfaceFile.getFullQualifiedName() + ")!");
	        }
	        // The public interface takes the port type class name, while interfaceName, built with
	        // the service version, is what the JAX-WS entry receives.
	        IInterface serviceInterface = new InterfaceImpl(portTypeClassname, PUBLIC);
	        String interfaceName = basePackageNameWithVersion + "." + inputType.getName() + serviceVersion;
	        serviceInterfaceFile.addInterface(serviceInterface);
	        serviceModel.addCompilationUnit(serviceInterfaceFile);

	        // Each method is cloned and the clone's parameter, exception and return types are
	        // remapped before it is added to the interface.
	        for (IMethod m : inputType.getMethods())
	        {
	        	IMethod method = m.clone();
	        	if (method.hasParameters())
	        	{
		            for (IParameter param : method.getParameters())
		            {
		        		// Parameter types are moved into the package derived from the service
		        		// namespace, or kept if primitive, or moved to the common package.
		        		param.setType(getTypeMapping(method, commonNamespace, packageNameServiceNamespace, param.getType()));
		            }
	        	}
	        	if (method.hasExceptions())
	        	{
	        		for (IException exp : method.getExceptions())
	        		{
	        			String orgType = exp.getType().getType();
	        			// Exceptions are renamed from the method name plus the simple exception
	        			// class name in camel case, then mapped into the package built from the
	        			// target namespace.
	        			String mappedType = StringHelper.toCamelCase(method.getName() + "_" + FileGeneratorUtil.cutPackageName(orgType), false);
	        			IDeclarationType t = new DeclarationTypeImpl(model.getDefinition().getNamespaces().getTargetNamespace() + "." + mappedType);
	        			exp.setType(getTypeMapping(method, commonNamespace, model.getDefinition().getNamespaces().getTargetNamespace(), t));
	        			WebserviceTransformationPlugin.log.debug(getLogInformation(), "Map object exception from " + orgType + " to " + exp.getType().getType());
	        		}
	        	}
	        	if (method.getReturnType() != null)
	        	{
	        		// Methods without a return type keep it unset.
	        		method.setReturnType(getTypeMapping(method, commonNamespace, packageNameServiceNamespace, method.getReturnType()));
	        	}

	            serviceInterface.addMethod(method);
	        }

	        String handlerChainFilename = getPluginConfiguration().getProperty(WebserviceTransformationPlugin.HANDLER_CHAIN_CONFIG, "");
	        // The @SchemaValidation annotation and its import are only added when the dependency
	        // resolver knows that class.
	        boolean schemaValidationDependencyFound = this.getDependencyResolver().existDependency("com.sun.xml.ws.developer.SchemaValidation");
	        String schemaValidationAnnotation = "";
	        if (schemaValidationDependencyFound)
	        {
	        	schemaValidationAnnotation = "@SchemaValidation ";
	        }
	        // The endpointInterface attribute points to the fully qualified port type interface.
	        IMetaDataReferences serviceAnnotations = JavaAnnotationParser.parse(schemaValidationAnnotation + "@WebService(endpointInterface=\"" + portTypeFullqualifiedClassname + "\")");
	        IComment comment = new CommentImpl();
			comment.addComment("Implements the {@link " + portTypeClassname + "} interface.");
	        // Implementation class name is derived from the interface name and the plugin
	        // configuration.
	        String implementationName = PluginServiceHelper.getInstance().createImplName(getModelConfiguration(), serviceInterface.getName(), getPluginConfiguration());
	        boolean supportMultipleConstrainedElements = getPluginConfiguration().getPropertyAsBoolean(WebserviceTransformationPlugin.SUPPORT_MULTIPLE_CONSTRAINED_ELEMENTS, "false");
	        boolean ignoreUndefinedConstrainedElements = getPluginConfiguration().getPropertyAsBoolean(WebserviceTransformationPlugin.IGNORE_UNDEFINED_CONSTRAINED_ELEMENTS, "false");
	        // Creates the implementation unit in serviceModel; when it returns null, no imports
	        // are added to it below.
	        ICompilationUnit implCompilationUnit = PluginServiceHelper.getInstance().createServiceImpl(getLogInformation(), serviceModel, inputModelInfo, null, implementationName, comment, basePackageNameWithVersion, serviceInterface.getName(), serviceAnnotations, null, null, serviceInterface.getMethods(), methodImplAnnotations, null, null, scriptEngine, scriptMapCache, getPluginConfiguration(), getDependencyResolver(), supportMultipleConstrainedElements, ignoreUndefinedConstrainedElements, modelTransformationResult);
	        if (implCompilationUnit != null)
	        {
	        	implCompilationUnit.addImport(serviceInterface.getFullqualifiedName());
	            implCompilationUnit.addImport("javax.jws.WebService");
	            if (schemaValidationDependencyFound)
	            {
	            	implCompilationUnit.addImport("com.sun.xml.ws.developer.SchemaValidation");
	            }
	        }

	        // A non-blank "handlerChainConfig" adds a @HandlerChain annotation to the service
	        // annotations and, if an implementation exists, its import.
	        if ((handlerChainFilename != null) && (handlerChainFilename.trim().length() > 0))
            {
            	   serviceAnnotations.addMetaDataReferences(JavaAnnotationParser.parse("@HandlerChain(file = \"" + handlerChainFilename + "\" )"));
            	   if (implCompilationUnit != null)
            	   {
            	       implCompilationUnit.addImport("javax.jws.HandlerChain");
            	   }
            }



	        // create jax-ws configuration
	        String serviceUrl = StringHelper.replace(getPluginConfiguration().getProperty(WebserviceTransformationPlugin.URL_PREFIX, ""), "\\", "/");
	        if (!serviceUrl.startsWith("/"))
	        {
	        	serviceUrl = "/" + serviceUrl;
	        }
	        if (!serviceUrl.endsWith("/"))
	        {
	        	serviceUrl = serviceUrl + "/";
	        }
	        // The default "WEB-INF/wsdl" becomes "WEB-INF/wsdl/".
	        String wsdlPath = StringHelper.replace(getPluginConfiguration().getProperty(WebserviceTransformationPlugin.WEBINF_PATH, "WEB-INF/wsdl"), "\\", "/");
	        if (!wsdlPath.endsWith("/"))
	        {
	        	wsdlPath = wsdlPath + "/";
	        }
	        // The "basePackageImpl" property wins; otherwise the implementation package is the
	        // versioned base package + ".impl", or just "impl" when no base package was derived.
	        String implPackage = getPluginConfiguration().getProperty("basePackageImpl", "");
	        if ((implPackage == null) || (implPackage.trim().length() == 0))
	        {
	        	if ((basePackageName == null) || (basePackageName.trim().length() == 0))
	        	{
	        		implPackage = "impl";
	        	}
	        	else
	        	{
		        	implPackage = basePackageNameWithVersion + ".impl";
	        	}
	        }
	        // Only the last path segment of the model file name is kept, e.g.
	        // "out\gen\WebService.wsdl" becomes "WebService.wsdl".
	        String fileName = StringHelper.replace(model.getModelInformation().getFileName(), "\\", "/");
	        int idx = fileName.lastIndexOf("/");
	        if (idx > 0)
	        {
	        	fileName = fileName.substring(idx + 1);
	        }
        	// jaxwsConfiguration must be non-null here; the endpoint URL is URL prefix + service
        	// name and the WSDL location is WSDL path + file name.
        	jaxwsConfiguration.add(model.getDefinition().getNamespaces().getTargetNamespace(), serviceName, serviceName + namespaceVersionNumber, interfaceName, implPackage + "." + implementationName, portTypeName, serviceUrl + serviceName, wsdlPath + fileName);
    	}
    }

    /**
     * Result comes from three checks in order: a package matching a common types entry maps to the
     * package built from the common namespace URI; an unqualified primitive or wrapper name such
     * as "int" is kept; everything else keeps its simple class name in the package built from
     * serviceNamespace.
     */
    protected IDeclarationType getTypeMapping(IMethod method, INamespace commonServiceNamespace, String serviceNamespace, IDeclarationType type)
    {
    	IDeclarationType result = null;
    	String typeName = type.getType();
    	if (result == null)
    	{
	    	String packageName = FileGeneratorUtil.cutClassNameFromPackage(typeName);
	    	if ((packageName.length() > 0) && (commonTypesPackages != null) && !commonTypesPackages.isEmpty())
	    	{
	    		for (String item : commonTypesPackages)
	    		{
	    			// Matching is by package equality or plain string prefix; the loop continues
	    			// after a match, so with several matching entries the last one decides.
	    			if (packageName.equals(item) || packageName.startsWith(item))
	    			{
	    				String className = FileGeneratorUtil.cutPackageName(typeName);
	        			String newPackageName = WebserviceHelper.getInstance().createBasePackage(null, commonServiceNamespace.getNamespaceURI());
	        			result = new DeclarationTypeImpl(newPackageName + "." + className);
	        			continue;
	    			}
	    		}
	        }
    	}
    	// Only names without a dot are checked for primitive or wrapper types.
    	if ((result == null) && (typeName.indexOf('.') < 0))
    	{
    		IDeclarationType t = new DeclarationTypeImpl(typeName);
    		if (t.isPrimitiveObjectType() || t.isPrimitiveType())
    		{
    			result = t;
    		}
    	}
    	if (result == null)
    	{
	        // default
	    	String className = FileGeneratorUtil.cutPackageName(typeName);
	    	String newPackageName = WebserviceHelper.getInstance().createBasePackage(null, serviceNamespace);
			result = new DeclarationTypeImpl(newPackageName + "." + className);
    	}
		return result;
    }

    /**
     * Create the webservice method.
     *
     * @param model the webservice model
     * @param inputModelInfo the source model information
     * @param serviceName the service name
     * @param method the jave method
     * @param binding the bind interface name
     * @param portType the port type
     * @param defaultNamespace the target namespace prefix name
     * @param serviceNamespace the service namespace
     * @param commonNamespace the common namespace
     * @param use the use ("literal)
     * @param modelTransformationResult the result instance
     */
    protected void createWebserviceMethod(IWritableWSModelRepository model, IModelInformation inputModelInfo, String serviceName, IMethod method, IBinding binding, IPortType portType, String defaultNamespace, INamespace serviceNamespace, INamespace commonNamespace, String use, ModelTransformationResult modelTransformationResult)
    {
        IModifiers modifiers = method.getModifiers();
        // A method with no modifiers is treated as public; any other method produces no operation
        // at all.
        if ((modifiers == null) || modifiers.contains(JavaModifier.PUBLIC))
        {
	        // Types are collected first so the messages created below can reference them.
	        createWebserviceTypes(model, serviceName, serviceNamespace, commonNamespace, method, modelTransformationResult);

	        IBindingOperation bindingOperation = new BindingOperationImpl();
	        bindingOperation.setName(method.getName());
	        bindingOperation.setComment(method.getComment());

	        IOperation operartion = new OperationImpl();
	        operartion.setName(method.getName());

	        List<IParameter> parameters = method.getParameters();
	        if ((parameters != null) && (parameters.size() > 0))
	        {
	        	// With one parameter the input message is named from the method name and the input
	        	// suffix, e.g. "find" and "In".
	        	if (parameters.size() == 1)
	        	{
		        	IParameter param = parameters.get(0);
		        	String name = createMessageName(method.getName(), inputTypeAppendix);

		        	IBindingInput input = new BindingInputImpl();
		        	input.setName(name);
		        	input.setUse(use); // convention

		        	bindingOperation.addBindingInput(input);
		        	operartion.addInputMessage(defaultNamespace, input);

	        		String wsDataType = config.resolveWebserviceType(param.getType());
	        		KeyValueHolder<String, String> uniqueMessageName = createWebserviceParameterType(model, inputModelInfo, serviceName, method.getName(), commonNamespace, serviceNamespace, name, param.getType(), wsDataType, bindingOperation, modelTransformationResult);
	        		// The input takes the message name actually stored, which differs from the
	        		// proposed one when that name was already taken.
	        		input.setName(uniqueMessageName.getKey());
	            }
	        	else
	        	{
	        		for (IParameter param : parameters)
					{
	        			// With several parameters each gets its own input and message, named from
	        			// method name, capitalized parameter name and suffix, e.g. "find" + "Id" +
	        			// "In".
	        			String name = createMessageName(method.getName() + StringHelper.changeFirstLetterToUpperCase(param.getName()), inputTypeAppendix);

	        			IBindingInput input = new BindingInputImpl();
	        			input.setName(name);
	        			input.setUse(use); // convention

	        			bindingOperation.addBindingInput(input);
	        			operartion.addInputMessage(defaultNamespace, input);

	        			String wsDataType = config.resolveWebserviceType(param.getType());
	        			KeyValueHolder<String, String> uniqueMessageName = createWebserviceParameterType(model, inputModelInfo, serviceName, method.getName(), commonNamespace, serviceNamespace, name, param.getType(), wsDataType, bindingOperation, modelTransformationResult);
	        			input.setName(uniqueMessageName.getKey());
					}
	        	}
	        }

	        IDeclarationType type = method.getReturnType();
	        // No output message is created for a void return type.
	        if ((type != null) && !DeclarationTypeImpl.VOID.equals(type))
	        {
	        	// The output message is named from the method name and the output suffix, e.g.
	        	// "find" and "Out".
	        	String name = createMessageName(method.getName(), outputTypeAppendix);

	        	IBindingOutput output = new BindingOutputImpl();
	        	output.setName(name);
	        	output.setUse(use); // convention

	        	bindingOperation.addBindingOutput(output);
	        	String wsDataType = config.resolveWebserviceType(type);
	        	operartion.addOutputMessage(defaultNamespace, output);
        		KeyValueHolder<String, String> uniqueMessageName = createWebserviceParameterType(model, inputModelInfo, serviceName, method.getName(), commonNamespace, serviceNamespace, name, type, wsDataType, bindingOperation, modelTransformationResult);
        		output.setName(uniqueMessageName.getKey());
	        }
	        // Faults are only created when exception support is enabled.
	        if (supportExceptions)
	        {
		        List<IException> exceptions = method.getExceptions();
		        if (exceptions != null)
		        {
		            for (IException exception : exceptions)
		        	{
		        		IBindingFault fault = new BindingFaultImpl();
		        		String wsDataType = config.resolveWebserviceType(exception.getType());
		        		// Faults pass no default name, so their message is named after the
		        		// element; the fault itself takes the generated type name.
		        		KeyValueHolder<String, String> uniqueMessageName = createWebserviceParameterType(model, inputModelInfo, serviceName, method.getName(), commonNamespace, serviceNamespace, null, exception.getType(), wsDataType, bindingOperation, modelTransformationResult);
		        		fault.setName(uniqueMessageName.getValue());
		        		WebserviceTransformationPlugin.log.debug(getLogInformation(), "Map ws exception from type " + exception.getType() + " to " + uniqueMessageName.getValue());

		        		fault.setUse(use); // convention

		        		bindingOperation.addBindingFault(fault);
		        		operartion.addFaultMessage(defaultNamespace, fault);
		        	}
		        }
	        }

	        // Operation and binding operation are registered only after all their messages exist.
	        portType.addOperation(operartion);
	        binding.addBindingOperation(bindingOperation);
        }
    }

    /**
     * Create the webservice method input and output parameter (binding input/output).
     *
     * @param model the webservice model
     * @param inputModelInfo the source model information
     * @param serviceName the java service name
     * @param methodName the java method name
     * @param commonServiceNamespace the common namespace instance
     * @param serviceNamespace the service namespace
     * @param defaultName the optional default name of the message name (could be <code>null</code>)
     * @param objectType the type of the binding operation
     * @param wsInputDataType the webservice input type
     * @param bindingOperation the binding operation
     * @param modelTransformationResult the result instance
     *
     * @return the name of the generated binding message
     */
    protected KeyValueHolder<String, String> createWebserviceParameterType(IWritableWSModelRepository model, IModelInformation inputModelInfo, String serviceName, String methodName, INamespace commonServiceNamespace, INamespace serviceNamespace, String defaultName, IDeclarationType objectType, String wsInputDataType, IBindingOperation bindingOperation, ModelTransformationResult modelTransformationResult)
    {
    	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Create webservice parameter type of service " + serviceName + "@" + methodName + "...");
  		WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
  		try
  		{
  			// parse type mapping
	    	String typeName = wsInputDataType;
	    	// For "xsd:string" the local type name is "string"; a name without a colon, or
	    	// starting with one, is used whole.
	    	String wsDataType = wsInputDataType;
            int idx = wsDataType.indexOf(':');
	    	if (idx > 0)
	    	{
	    		typeName = wsDataType.substring(idx+1);
	    	}

	    	// Name of the wrapper type built from method and type name, e.g. "find" and "string"
	    	// give the camel case of "FindString".
	    	String uniqueName = StringHelper.toCamelCase(StringHelper.changeFirstLetterToUpperCase(methodName) + StringHelper.changeFirstLetterToUpperCase(typeName), false);
	    	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Set type mapping from " + objectType.getType() + " to " + uniqueName + ".");

	    	// if the type has already added, in this case, create a wrapper (the name contains the namespace info)
	    	torvatra.model.webservice.wsdl.v12.IType type = model.getDefinition().getTypes().getType(serviceName, typeName);
	    	if (type != null)
	    	{
	    		// found, just create wrapper ok
	        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Use type " + wsDataType + " as parameter, it is linked to " + serviceName + "." + methodName + " => " + objectType.getType());
		        WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
		        wsDataType = WebserviceHelper.getInstance().createWrapper(getLogInformation(), model, config, serviceName, serviceNamespace, uniqueName, typeName, wsInputDataType);
		        WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
	    	}
	    	else
	    	{
		    	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Unlinked type found " + wsDataType + " from " + serviceName + "." + methodName + " => " + objectType.getType());
		        WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());

				if (isXSDPrimitiveType(wsInputDataType)) // e.g. xsd:ENTITIES
		        {
		        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Process primitive type " + wsInputDataType + "...");
		        	WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());

		        	// Primitive XSD types are mapped back to a Java type name before the wrapper
		        	// is built.
		        	typeName = config.resolveJavaType(wsInputDataType);
					wsDataType = WebserviceHelper.getInstance().createWrapper(getLogInformation(), model, config, serviceName, serviceNamespace, uniqueName, typeName, wsInputDataType);
		        	WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
		        }
		        else // create a clone of the type and add the parameter type <parameter> as sub type
		        {
		        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "Process complex type " + wsInputDataType + "...");
		        	WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
		        	// A complex type must already exist under "common"; it then gets a new
		        	// service-namespace wrapper named uniqueName with one attribute referring to
		        	// the common type.
		        	type = model.getDefinition().getCommonTypes().getType("common", typeName);
		        	if (type != null)
		        	{
		        		type = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, uniqueName, serviceNamespace, uniqueName, null, false, false, true);
		        		WebserviceHelper.getInstance().addType(getLogInformation(), model, serviceNamespace, serviceName, typeName, type, false);
		        		torvatra.model.webservice.wsdl.v12.IType attributeType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, wsInputDataType, commonServiceNamespace, typeName, null, false, false, false);
		        		type.addAttribute(attributeType);

		        		wsDataType = uniqueName;
		        	}
		        	else
		        	{
		        		// Otherwise only an error is recorded and the data type stays unwrapped.
		        		modelTransformationResult.addError("Unlinked type found " + wsDataType + " from " + serviceName + "." + methodName + " => " + objectType.getType());
		        	}
		        	WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
		        }
		        WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
	    	}

	    	// Every message gets exactly one part named "parameters" whose element is the resolved
	    	// qualified name of the data type.
	    	IPart part = new PartImpl();
	        part.setName("parameters"); // convention
	        QName elementName = WebserviceHelper.getInstance().getQName(model, serviceName, methodName + ", name", serviceNamespace.getPrefix(), wsDataType, modelTransformationResult);
	        part.setElementName(elementName);

	        IMessage message = new MessageImpl();
	        // Without a proposed name the message is named after the element; with one, the
	        // proposed name is kept unless a message with that qualified name already exists.
	        if (defaultName == null)
	        {
	        	message.setName(elementName.getLocalPart());
	        }
	        else
	        {
		    	message.setName(defaultName);
	        	IMessage m = model.getDefinition().getMessage(message.getQName());
	        	if (m != null)
	        	{
	        		// not unique
	        		message.setName(elementName.getLocalPart());
	        	}
	        }
	        message.addPart(part);
	        model.addMessage(message);

	        // Key is the stored message name, value is the generated type name used for faults.
	        return new KeyValueHolder<String, String>(message.getName(), uniqueName);
  		}
  		finally
  		{
  			// Runs even on exceptions, restoring the hierarchy level raised at the start.
  			WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
  		}
    }

    /**
     * This method collects the webservice types, methods parameters and attributes.
     *
     * @param model the target model
     * @param serviceName the java service name
     * @param serviceNamespace the prefix namespace
     * @param commonNamespace the prefix common types namesapce
     * @param method the java method
     * @param modelTransformationResult the result instance
     */
    protected void createWebserviceTypes(IWritableWSModelRepository model, String serviceName, INamespace serviceNamespace, INamespace commonNamespace, IMethod method, ModelTransformationResult modelTransformationResult)
    {
        Map<String, KeyValueHolder<IType, List<TypeSelector.TypeHolder>>> resolvedTypes = new NaturalOrderMap<String, KeyValueHolder<IType, List<TypeSelector.TypeHolder>>>();
    	// Fills the map from type name to its Java type and the holders of its attributes;
    	// exception types are included when exception support is on.
    	WebserviceHelper.getInstance().collectTypes(getLogInformation(), resolvedTypes, method, supportExceptions, getDependencyResolver());
    	if ((resolvedTypes != null) && (resolvedTypes.size() > 0))
        {
    		WebserviceTransformationPlugin.log.debug(getLogInformation(), "Adding webservice types...");
    		WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());

    		for (String typeName : resolvedTypes.keySet())
    		{
    			KeyValueHolder<IType, List<TypeSelector.TypeHolder>> value = resolvedTypes.get(typeName);

    			// Primitive, java.lang, java.util.Date and XSD types produce no complex type.
    			if (!isPrimitiveType(typeName))
    			{
	    			boolean addAttributes = false;

	    			String typeServiceName = serviceName;
	    			INamespace typeServiceNamespace = serviceNamespace;
	    			torvatra.model.webservice.wsdl.v12.IType wsType = null;

	    			String wsTypeName = config.resolveWebserviceType(typeName);
	    			// Only types mapped to a non-XSD webservice type become complex types.
	    			if (wsTypeName != null && !isXSDPrimitiveType(wsTypeName))
	    			{
	    	    		boolean isAbstract = false;
	    	    		String extension = null;
	    	    		if (value.getKey() != null)
	    	    		{
	    		    		// A type is abstract when its modifiers contain ABSTRACT; only the
	    		    		// first entry of its extends list becomes the extension base.
	    		    		isAbstract = (value.getKey().getModifiers() != null) && (value.getKey().getModifiers().contains(JavaModifier.ABSTRACT));
	    		    		if (isAbstract)
	    		    		{
	    		    			WebserviceTransformationPlugin.log.debug(getLogInformation(), "Type " + typeName + " is abstract.");
	    		    		}
	    		    		if ((value.getKey().getExtends() != null) && !value.getKey().getExtends().isEmpty())
	    		    		{
	    		    			extension = value.getKey().getExtends().get(0).getName();
	    		    			WebserviceTransformationPlugin.log.debug(getLogInformation(), "Found extension: " + extension);
	    		    		}
	    	    		}

	    				boolean isCommon = isCommonType(typeName);

			    		String packageName = FileGeneratorUtil.cutClassNameFromPackage(typeName);
			    		// Common types go into the common namespace without a service name and are
			    		// created only if not yet present under "common", so services sharing them
			    		// create them once.
			    		if ((packageName.length() > 0) && isCommon)
			    		{
			    			WebserviceTransformationPlugin.log.debug(getLogInformation(), "Create webservice common type (" + serviceName + "): " + typeName + " => " + wsTypeName);

			    			// check if is already added
			    			if ((model.getDefinition().getCommonTypes() == null) ||
			    				!model.getDefinition().getCommonTypes().hasTypes() ||
			    				!model.getDefinition().getCommonTypes().containsType("common", wsTypeName))
			    			{
			        	        typeServiceName = null;
			        	        typeServiceNamespace = commonNamespace;
			    		        wsType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, typeName, commonNamespace, wsTypeName, extension, isAbstract, false, false);
			    		        addAttributes = true;
			    			}
			    		}
			    		else
			    		{
	    					WebserviceTransformationPlugin.log.debug(getLogInformation(), "Create webservice type (" + serviceName + "): " + typeName + " => " + wsTypeName  + "->" + packageName);

	    	    			// Service-specific types are created only if this service does not
	    	    			// have them yet.
	    	    			if ((model.getDefinition().getTypes() == null) ||
	    	    				!model.getDefinition().getTypes().hasTypes() ||
	    	    				!model.getDefinition().getTypes().containsType(serviceName, typeName))
	    	    			{
	    				        wsType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, typeName, serviceNamespace, wsTypeName, extension, isAbstract, false, false);
	    		    			addAttributes = true;
	    	    			}
			    		}
    				}
	    			else
	    			{
	    				WebserviceTransformationPlugin.log.debug(getLogInformation(), "Ignore primitive webservice datatype: " + wsTypeName);
	    			}

	    			// Attributes are built only for newly created types; existing ones are left
	    			// untouched.
	    			if ((wsType != null) && addAttributes)
	    			{
        				WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
        				// add template type the attributes now
	    				for (TypeSelector.TypeHolder holder : value.getValue())
						{
							createWebserviceTypeAttribute(model, resolvedTypes, typeServiceName, typeServiceNamespace, commonNamespace, wsType, holder, modelTransformationResult);

		        			if ((wsType.getAttributes() != null) && (wsType.getAttributes().size() > 1))
		        			{
		        			}
						}
	    				WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());

	    		        // add type to model
	        	        if (typeServiceName == null)
	        	        {
	        	        	// A type without a service name is added with the last flag true, the
	        	        	// common types case.
	        	        	WebserviceHelper.getInstance().addType(getLogInformation(), model, serviceNamespace, serviceName, typeName, wsType, true);
	        	        }
	        	        else
	        	        {
	        	        	WebserviceHelper.getInstance().addType(getLogInformation(), model, serviceNamespace, serviceName, typeName, wsType, false);
	        	        }
	    			}
    			}
    			else
    			{
    				WebserviceTransformationPlugin.log.debug(getLogInformation(), "Ignore primitive type " + typeName + ".");
    			}
    		}
    		WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
        }
    }

    /**
     * This methods adds a type attribute to a webservice type.
     *
     * @param model the target model
     * @param resolvedTypes the type holder
     * @param typeServiceName the java service name
     * @param typeServiceNamespace the prefix namespace
     * @param commonNamespace the prefix common types namesapce
     * @param parentType the webservice parent type
     * @param holder the java type definition holder
     * @param modelTransformationResult the result instance
     */
    protected void createWebserviceTypeAttribute(IWritableWSModelRepository model, Map<String, KeyValueHolder<IType, List<TypeSelector.TypeHolder>>> resolvedTypes, String typeServiceName, INamespace typeServiceNamespace, INamespace commonNamespace, torvatra.model.webservice.wsdl.v12.IType parentType, TypeSelector.TypeHolder holder, ModelTransformationResult modelTransformationResult)
    {
    	// attribute
    	String wsDataType = config.resolveWebserviceType(holder.getType());
    	// A type with no webservice mapping keeps its raw Java type name.
    	if ((holder.getType() != null) && ((wsDataType == null) || (wsDataType.length() == 0)))
    	{
    		// unmapped type, adding a custom type ???
    		wsDataType = "" + holder.getType().getType();
    	}
    	boolean isCommon = false;
    	boolean isEnumeration = false;

    	String t = null;
    	// A holder without a type stands for an enumeration literal.
    	if (holder.getType() != null)
    	{
    		t = holder.getType().getType();
    		isCommon = isCommonType(t);
    	}
    	else
    	{
    		isEnumeration = true;
    	}

    	String serviceName = typeServiceName;
    	INamespace serviceNamespace = typeServiceNamespace;
    	String wsTypeName = FileGeneratorUtil.cutPackageName(wsDataType);
    	// A generic type with upper multiplicity "any" gets a list wrapper per type argument: for
    	// an argument resolving to "ns1:Item", the wrapper "ItemListType" holds an "Item" element
    	// with the holder's multiplicity, and the attribute refers to the wrapper.
    	if ((holder.getType() != null) && (holder.getType().getGenericType() != null) && (holder.getType().getUpperMultiplicity() != null) &&
    		(IDeclarationType.MULTIPLICY_ANY.intValue() == holder.getType().getUpperMultiplicity().intValue()))
    	{
			// create arrayName wrapper
    		for (IGenericTypeArgument typeArgument : holder.getType().getGenericType().getTypeArguments())
    		{
    			String fullName = typeArgument.getWildcardType().getType();
    			String baseName = config.resolveWebserviceType(fullName);

    			// get ref namespace id
				String refNamespaceId = serviceNamespace.getPrefix();
		        // A qualified base name supplies its own prefix; an unqualified one uses the
		        // service namespace prefix.
		        int idx = baseName.indexOf(':');
		        if (idx > 0)
		        {
		        	refNamespaceId = baseName.substring(0, idx);
		        	baseName = baseName.substring(idx+1);
		        }

    			String name = baseName + "ListType";
    			torvatra.model.webservice.wsdl.v12.IType multiplicityType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, fullName, serviceNamespace, name, null, false, false, false);
        		multiplicityType.setType(serviceNamespace.getPrefix() + ":" + name);

        	    if (serviceName == null)
        	    {
        	    	WebserviceHelper.getInstance().addType(getLogInformation(), model, serviceNamespace, serviceName, fullName, multiplicityType, true);
        	    }
        	    else
        	    {
        			WebserviceHelper.getInstance().addType(getLogInformation(), model, serviceNamespace, serviceName, fullName, multiplicityType, false);
        	    }
    			torvatra.model.webservice.wsdl.v12.IType multiplicityAttributeType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, baseName, serviceNamespace, baseName, null, false, false, false);
    			multiplicityAttributeType.setComment(holder.getComment());
        		multiplicityAttributeType.setLowerMultiplicity(holder.getType().getLowerMultiplicity());
    			multiplicityAttributeType.setUpperMultiplicity(holder.getType().getUpperMultiplicity());
    			multiplicityAttributeType.setIsAnonymousTypeElement(holder.isParameter());
        		// The list element references the common prefix for common types, otherwise the
        		// prefix from the resolved name.
        		if (isCommonType(fullName))
        		{
        			multiplicityAttributeType.setType(commonNamespace.getPrefix() + ":" + baseName);
        		}
        		else
        		{
        			multiplicityAttributeType.setType(refNamespaceId + ":" + baseName);
        		}
        		multiplicityType.addAttribute(multiplicityAttributeType);

		    	torvatra.model.webservice.wsdl.v12.IType attributeType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, holder.getType().getType(), serviceNamespace, holder.getName(), null, false, false, holder.isParameter());
		    	addWebserviceType(model, resolvedTypes, serviceName, "",  serviceNamespace, holder, wsTypeName, attributeType, modelTransformationResult);
    			// Set after addWebserviceType, so the wrapper reference replaces any type that
    			// call assigned.
    			attributeType.setType(serviceNamespace.getPrefix() + ":" + name);

    			multiplicityAttributeType.setIsAnonymousTypeElement(holder.isParameter());

            	attributeType.setComment(holder.getComment());
            	if (!parentType.isEnumeration() && holder.isEnumeration())
    			{
    				// one enumeration found, all attributes are now enumerations
    				parentType.setIsEnumeration(holder.isEnumeration());
    			}
        		parentType.addAttribute(attributeType);
    		}
    	}
    	else
    	{
	    	// Attributes of common types are created in the common namespace.
	    	if (isCommon)
	    	{
	    		serviceNamespace = commonNamespace;
	    	}
	    	torvatra.model.webservice.wsdl.v12.IType attributeType = WebserviceHelper.getInstance().createNewType(getLogInformation(), config, t, serviceNamespace, holder.getName(), null, false, isEnumeration, holder.isParameter());
	    	// Non-enumeration attributes copy the multiplicity of the Java type and are linked to
	    	// their webservice type.
	    	if (!isEnumeration)
	    	{
	    		attributeType.setLowerMultiplicity(holder.getType().getLowerMultiplicity());
	    		attributeType.setUpperMultiplicity(holder.getType().getUpperMultiplicity());

	    		WebserviceTransformationPlugin.log.debug(getLogInformation(), "==>" + holder.getType() + "/" + serviceNamespace.getPrefix() + "/" + t);

    			WebserviceTransformationPlugin.log.increaseHierarchyLevel(getLogInformation());
		    	addWebserviceType(model, resolvedTypes, serviceName, "",  serviceNamespace, holder, wsTypeName, attributeType,  modelTransformationResult);
        		WebserviceTransformationPlugin.log.decreaseHierarchyLevel(getLogInformation());
    		}
	    	else
	    	{
	    		// Enumeration literals carry no type; the first one found marks the parent as an
	    		// enumeration.
	    		attributeType.setType(null); // enumeration ...

    			if (!parentType.isEnumeration() && holder.isEnumeration())
    			{
    				// one enumeration found, all attributes are now enumerations
    				parentType.setIsEnumeration(holder.isEnumeration());
    			}
	    	}
	    	attributeType.setComment(holder.getComment());
			parentType.addAttribute(attributeType);
    	}
    }

    /**
     * This method links a type to a webservice type.
     *
     * @param model the target model
     * @param resolvedTypes the type holder
     * @param serviceName the java service name
     * @param methodName the java method name
     * @param currentServiceNamespace the prefix namespace
     * @param holder the java type definition holder
     * @param wsDataType the resolved current webservice type
     * @param wsAttributeType the current webservice attribute type (set the reference)
     * @param modelTransformationResult the result instance
     */
    protected void addWebserviceType(IWritableWSModelRepository model, Map<String, KeyValueHolder<IType, List<TypeSelector.TypeHolder>>> resolvedTypes, String serviceName, String methodName, INamespace currentServiceNamespace, TypeSelector.TypeHolder holder, String wsDataType, torvatra.model.webservice.wsdl.v12.IType wsAttributeType, ModelTransformationResult modelTransformationResult)
    {
    	// The namespace of an already registered type wins over the passed one; service types are
    	// searched before common types.
    	INamespace serviceNamespace = currentServiceNamespace;
    	// get type for wsdl TYPE
    	String typeName = holder.getType().getType();
		torvatra.model.webservice.wsdl.v12.IType type = model.getDefinition().getTypes().getType(serviceName, typeName);
		if (type != null)
		{
			serviceNamespace = type.getNamespace();
		}
		else
		{
			if (model.getDefinition().getCommonTypes() != null)
			{
			    type = model.getDefinition().getCommonTypes().getType("common", typeName);
			    if (type != null)
			    {
			    	serviceNamespace = type.getNamespace();
			    }
			}
		}

        // When the qualified name resolves, its namespace URI is paired with the current prefix;
        // otherwise the found type's namespace is used, which requires a found type.
        QName name = WebserviceHelper.getInstance().getQName(model, serviceName, methodName, serviceNamespace.getPrefix(), wsDataType, modelTransformationResult);
		if (name != null)
		{
			serviceNamespace = new NamespaceImpl(serviceNamespace.getPrefix(), name.getNamespaceURI());
        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "1) use name space " + serviceNamespace.getPrefix() + " for type " + holder.getType().getType());
		}
		else
		{
        	WebserviceTransformationPlugin.log.debug(getLogInformation(), "2) use name space " + type.getNamespace().getPrefix() + " for type " + holder.getType().getType());
			serviceNamespace = type.getNamespace();
		}

        int idx = wsDataType.indexOf(':');
        // Qualified names and primitive or wrapper types are set as they are; other names get the
        // namespace prefix, e.g. "Address" with prefix "svc" becomes "svc:Address". Both happen
        // only when a registered type was found.
        if ((idx > 0) || holder.getType().isPrimitiveType() || holder.getType().isPrimitiveObjectType())
        {
			if (type != null)
			{
				WebserviceTransformationPlugin.log.debug(getLogInformation(), "Adding currrent type to " + type.getType() + ": " + wsDataType);
				wsAttributeType.setType(wsDataType);
			}
        }
        else
        {
            if (type != null)
            {
	    		WebserviceTransformationPlugin.log.debug(getLogInformation(), "Adding type to " + type.getType() + ": " + wsDataType);

				wsAttributeType.setNamespace(serviceNamespace);
				wsAttributeType.setType(serviceNamespace.getPrefix() + ":" + wsDataType);
            }
        }

        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ModelType getModelType()
    {
        // Used by createOutputModel to look up and describe the WSDL repository.
        return ModelType.WSDL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<IStereotype> getTriggeredStereotype()
    {
        // The stereotypes read from the plugin configuration during initialize.
        return stereotypes;
    }

    /**
     * Appends the appendix to the name. If the name does not already end with the appendix,
     * the concatenation is converted to camel case.
     *
     * @param name the java name
     * @param appendix the Appendix
     *
     * @return the generated web method name
     */
    protected String createMessageName(String name, String appendix)
    {
        // A name already ending with the appendix is kept, e.g. "findIn" with "In"; an empty
        // appendix therefore leaves every name unchanged.
        if (name.endsWith(appendix))
        {
            return name;
        }
        return StringHelper.toCamelCase(name + appendix, true);
    }

    /**
     * Checks if a given type is mapped to a webservice simple data type.
     *
     * @param typeName the java type
     *
     * @return <code>true</code> if the type name belongs to the xsd namespace
     */
    protected boolean isXSDPrimitiveType(String typeName)
    {
    	// True when the namespace part returned for the name equals "xsd", ignoring case.
    	QName name = WebserviceHelper.getInstance().getQName("", typeName);
    	return "xsd".equalsIgnoreCase(name.getNamespaceURI());
    }

    /**
     * Checks if the given type represents a primitive data type object.
     *
     * @param typeName the java type
     *
     * @return <code>true</code> if the type is primitive
     */
    protected boolean isPrimitiveType(String typeName)
    {
		// java.lang types, names starting with java.util.Date and primitive or wrapper types count
		// as primitive; a parse failure falls through to the XSD check.
		try
		{
			IDeclarationType d = parseDeclarationType(typeName);
			if (typeName.startsWith("java.lang.") || (typeName.startsWith("java.util.Date")) || d.isPrimitiveObjectType() || d.isPrimitiveType())
			{
				return true;
			}
		}
		catch (ParseException e)
		{
			// ignore
		}
    	QName name = WebserviceHelper.getInstance().getQName("", typeName);
    	return "xsd".equalsIgnoreCase(name.getNamespaceURI());
    }


    /**
     * Checks if the given type is linked to a common type package.
     *
     * @param fullqualifiedClassname the full qualified class name
     *
     * @return <code>true</code> if the class name is linked to the common types package
     */
    protected boolean isCommonType(String fullqualifiedClassname)
    {
		// A class without a package is never a common type.
		String packageName = FileGeneratorUtil.cutClassNameFromPackage(fullqualifiedClassname);
		if ((packageName.length() > 0) && (commonTypesPackages != null) && !commonTypesPackages.isEmpty())
		{
	    	for (String item : commonTypesPackages)
			{
				if (packageName.equals(item) || packageName.startsWith(item))
				{
					return true;
				}
			}
		}
		return false;
    }
}

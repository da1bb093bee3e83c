package torvatra.model.oo.impl.xmi;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelElement;
import torvatra.model.IModelInformation;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepository;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.IStereotype;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.ModelRepositoryReference;
import torvatra.model.impl.ModelVersionImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IDependency;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IMember;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.ConstraintImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.DependencyImpl;
import torvatra.model.oo.impl.base.EnumTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.generic.GenericTypeArgumentImpl;
import torvatra.model.oo.impl.generic.GenericTypeImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.parser.ByteParser;
import torvatra.resource.Configuration;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.util.ByteArray;
import torvatra.util.EnvironmentHelper;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;
import torvatra.util.StringHelper;
import torvatra.util.version.Version;
import torvatra.xml.AbstractSAXDefaultHandler;

/**
 * This listener builds the object tree of a xmi document into
 * an {@link torvatra.model.oo.IWritableOOModelRepository}.
 */
public class XMIModelListener
{

    /**
     * This configuration property can increase support for non-standard xmi models
     * (value true => no exception for unknown types).
     */
    public static final String FORCE_CORRECT_UNKNOWN_TYPES = "forceCorrectUnknownTypes";
    
    /**
     * Default multiplicy type.
     */
    private static final String DEFAULT_LIST_TYPE = "java.util.List";
    
    /**
     * Unknown model element.
     */
    public static IModelElement NOT_SUPPORTED_FEATURE = new UnknownModelElement("NOT_SUPPORTED_FEATURE");

    /**
     * Stereotype for a template binding.
     */
    public static IStereotype TEMPLATE_BINDING = new StereotypeImpl("torvatra.stereotype.Template binding", null);

    /**
     * Author name of the model comment.
     */
    private static final ByteArray PROJECT_COMMENT_AUTHOR = new ByteArray("Author:");

    /**
     * Creation date of the model comment.
     */
    private static final ByteArray PROJECT_COMMENT_CREATED = new ByteArray("Created:");

    /**
     * Document title of the model comment.
     */
    private static final ByteArray PROJECT_COMMENT_TITLE = new ByteArray("Title:");

    /**
     * Document comment of the model comment.
     */
    private static final ByteArray PROJECT_COMMENT_COMMENT = new ByteArray("Comment:");

    /**
     * End of a model comment.
     */
    private static final ByteArray PROJECT_COMMENT_END_TAG = new ByteArray(".\n");

    /**
     * Format of the model creation date in the model comment.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy hh:mm a");

    /**
     * Lower multiplicity zero of the {@link #lastAttribute}.
     */
    private static final Integer MULTIPLICY_ZERO = Integer.valueOf(0);

    /**
     * Default xmi id attribute.
     */
    private static final String XMI_ID = "xmi:id";

    /**
     * The internal logger.
     */
    private static final Logger log = Logger.getLogger(XMIModelListener.class);

    /**
     * The current log information.
     */
    protected LogInformation logInfo;

    /**
     * This is the internal reference maping betwen xmi id and the {@link #modelRepository}.
     */
    private XMIReferenceMapping refMapping;

    /**
     * The stereotype extension map.
     */
    private Map<String, String> stereotypeExtenstionMapping;

    /**
     * The stereotype map.
     */
    private Map<String, IStereotype> stereotypeMapping;

    /**
     * This is all infos about the current model configuration (mounted model repository, mapping, ...)
     */
    private IModelConfiguration modelConfiguration;

    /**
     * This is the destination model.
     */
    private IWritableOOModelRepository modelRepository;

    /**
     * The date information of the current model.
     */
    private Date timestamp;

    /**
     * The xmi version of the current model.
     */
    private String xmiVersion;

    /**
     * This is the internal declaration mapping. This will build the class association of each
     * attribute, method, ....
     */
    protected DeclarationTypeMapping declarationTypeMapping;

    /**
     * The association mapping for setting multiplicity fix.
     */
    private Map<String, XMIAssociation> associationMapping;

    /**
     * List of already known constraints.
     */
    private List<IConstraint> constrainedElementList;

    /**
     * List of known dependencies, that will be updated after parsing.
     */
    private List<DependencyImpl> dependencyElementList;

    /**
     * This is the current result of the model generation.
     */
    private ModelGeneratorResult result;

    /**
     * Configuration information about the xmi handler.
     */
    protected Configuration config;

    /**
     * This is the last found comment node.
     */
    private IComment lastComment;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    private IAttribute lastAttribute;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    private IEnumType lastEnumType;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    private IParameter lastParameter;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    private DependencyImpl lastDependency;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    protected IMethod lastMethod;

    /**
     * These are the last parsed objects by the SAX parser.
     */
    private IConstraint lastCostraint;

    /**
     * This is a internal information about the last parameter direction. (true => in,  false => return)
     */
    protected boolean lastParameterTypeIn;

    /** 
     * This is the last parsed model repository reference.
     */
    private IModelRepositoryReference lastReference;

    /**
     * This is the last parsed href.
     */
    private String lastHref;

    /**
     * This is set when primitive type is found.
     */
    private boolean primitiveTypeFound;

    /**
     * This is a list of all reader references, that could not be resolved.
     */
    private Set<String> unresolvableModelReferences;

    /**
     * List of model references which will not be loaded.
     */
    private List<String> ignoreModelReferenceList;

    /**
     * List of root paths to ignore; it is passed to the declaration type mapping on resolving.
     */
    private List<String> ignoreRootPathList;

    /**
     * Constructor for a new {@link XMIModelListener} instance. This instance 
     * will build the object tree of an xmi document.
     * 
     * @see torvatra.model.IModelRepository
     * @see torvatra.model.oo.IWritableOOModelRepository
     * 
     * @param logInfo the current log information
     * @param modelConfiguration the current model configuration, used for import referenced models
     * @param modelRepository the new model repository to write
     * @param timestamp the initial timestamp of the model
     * @param config the configuration for all XMI handler listener
     * @param result the generation result
     */
    public XMIModelListener(LogInformation logInfo, IModelConfiguration modelConfiguration,
            IWritableOOModelRepository modelRepository, Date timestamp, Configuration config,
            ModelGeneratorResult result)
    {
        super();
        this.logInfo = logInfo;
        this.modelConfiguration = modelConfiguration;
        this.modelRepository = modelRepository;
        this.timestamp = timestamp;
        this.result = result;
        this.config = config;
        refMapping = new XMIReferenceMapping();
        this.stereotypeExtenstionMapping = new NaturalOrderMap<String, String>();
        this.stereotypeMapping = new NaturalOrderMap<String, IStereotype>();
        associationMapping = new NaturalOrderMap<String, XMIAssociation>();
        constrainedElementList = new ArrayList<IConstraint>();
        dependencyElementList = new ArrayList<DependencyImpl>();
        declarationTypeMapping = null;
        lastAttribute = null;
        lastParameter = null;
        lastDependency = null;
        lastEnumType = null;
        lastMethod = null;
        lastCostraint = null;
        lastHref = null;
        lastParameterTypeIn = true;
        // This set records files already reported as missing, so each one is warned about only
        // once.
        unresolvableModelReferences = new NaturalOrderSet<String>();

        // read ignore referenced files
        ignoreModelReferenceList = new ArrayList<String>();
        // The "ignoreModelReference" property is a comma-separated list, and each entry is
        // trimmed. An empty property gives a single empty entry, which only matches an empty name.
        // The config is read here before the null check below, so a null config fails at this
        // point.
        String ignoreModelReferencePathList = EnvironmentHelper.getInstance().replaceEnvironmentNames(
                        config.getProperty("ignoreModelReference", ""));
        if (ignoreModelReferencePathList != null)
        {
            String[] ignoreRootPath = ignoreModelReferencePathList.split(",");
            if (ignoreRootPath != null && ignoreRootPath.length > 0)
            {
                for (int i = 0; i < ignoreRootPath.length; i++)
                {
                    ignoreModelReferenceList.add(ignoreRootPath[i].trim());
                }
            }
        }

        // read root packages to ignore
        ignoreRootPathList = new ArrayList<String>();
        // Root paths to ignore are also comma-separated and trimmed. A blank property leaves the
        // list empty.
        if (config != null)
        {
            String ignoreRootPath = EnvironmentHelper.getInstance().replaceEnvironmentNames(
                            config.getProperty("ignoreRootPath", ""));
            log.debug(logInfo, "Ignore root path: " + ignoreRootPath);
            if (ignoreRootPath != null && ignoreRootPath.trim().length() > 0)
            {
                List<String> list = StringHelper.splitAsList(ignoreRootPath, ",");
                if (list != null)
                {
                    for (String l : list)
                    {
                        ignoreRootPathList.add(l.trim());
                    }
                }
            }
            log.debug(logInfo, "Ignore root path list: " + ignoreRootPathList);
        }
    }

    /**
     * This method should call at the beginning of the xmi parsing. It initialize all 
     * internal mappings / listeners.
     */
    public void startDocument()
    {
        // The mapping is rebuilt for each document, so registered types do not carry over between
        // parses with the same listener.
        boolean forceCorrectUnknownTypes = config.getPropertyAsBoolean(FORCE_CORRECT_UNKNOWN_TYPES, "false");
        log.debug(logInfo, "Force correct unknown types: " + forceCorrectUnknownTypes);
        declarationTypeMapping = new DeclarationTypeMapping(logInfo, forceCorrectUnknownTypes);
    }

    /**
     * This method should call after the complete xmi document will be parsed.
     * It resolve all register xmi id's and build the java type delcarations.
     */
    public void endDocument()
    {
        // resolve all constraints and dependencies
        if (constrainedElementList != null)
        {
            for (IConstraint c : constrainedElementList)
            {
                if (c.getConstrainedElementList() != null)
                {
                    List<IModelElement> modelElementList = new ArrayList<IModelElement>();
                    for (IModelElement modelElement : c.getConstrainedElementList())
                    {
                        IModelElement resolvedModelElement = null;
                        // Placeholder elements whose id cannot be resolved stay in the list
                        // unchanged, so the list keeps its original length and order.
                        if (modelElement instanceof XMIReferencedElement)
                        {
                            String reference = ((XMIReferencedElement)modelElement).getReferenceType();
                            IModelElement m = refMapping.getModelElement(reference);
                            if (m != null)
                            {
                                resolvedModelElement = m;
                            }
                        }
                        if (resolvedModelElement == null)
                        {
                            modelElementList.add(modelElement);
                        }
                        else
                        {
                            modelElementList.add(resolvedModelElement);
                        }
                    }
                    c.setConstrainedElementList(modelElementList);
                }
            }
        }
        if (dependencyElementList != null)
        {
            IModelElement m;
            for (DependencyImpl d : dependencyElementList)
            {
                log.debug("Updated dependency: " + d + "...");

                // A supplier that is not an XMIReferencedElement is left as it is. The same holds
                // for the client further down.
                if (d.getSupplier() != null && d.getSupplier() instanceof XMIReferencedElement)
                {
                    String reference = ((XMIReferencedElement)d.getSupplier()).getReferenceType();
                    m = refMapping.getModelElement(reference);
                    if (m != null)
                    {
                        // update supplier with the found element
                        d.setSupplier(m);
                    }
                    else
                    {
                        // the reference could not be resolved => ignore
                        log.debug("Could not resolve supplier reference: " + d + "!");
                    }
                }
                else
                {
                    log.debug("Could not find supplier reference: " + d + "!");
                }

                if (d.getClient() != null && d.getClient() instanceof XMIReferencedElement)
                {
                    String reference = ((XMIReferencedElement)d.getClient()).getReferenceType();
                    m = refMapping.getModelElement(reference);
                    if (m != null)
                    {
                        // update client with the found element
                        d.setClient(m);
                        // Only a client that can carry metadata gets the dependency attached.
                        // Dependencies whose client cannot be resolved stay unattached, and each
                        // one is only logged.
                        if (m instanceof IMetaDataDeclaration)
                        {
                            IMetaDataReferences metaDataReferences = ((IMetaDataDeclaration)m).getMetaDataReferences();
                            if (metaDataReferences == null)
                            {
                                metaDataReferences = new MetaDataReferencesImpl();
                                ((IMetaDataDeclaration)m).setMetaDataReferences(metaDataReferences);
                            }
                            log.debug("Updated dependency: " + d);
                            metaDataReferences.addDependency(d);
                        }
                        else
                        {
                            log.debug("Could not set parent of dependency reference: " + d + "!");
                        }
                    }
                    else
                    {
                        log.debug("Could not resolve client reference: " + d + "!");
                    }
                }
                else
                {
                    log.debug("Could not find client reference: " + d + "!");
                }
                log.debug("Resolved dependency: " + d);
            }
        }
        // Type declarations are resolved last, after all referenced repositories have been
        // registered during parsing. This needs startDocument to have run first, otherwise the
        // declaration type mapping is null.
        declarationTypeMapping.resolve(modelRepository.getModelRepositoryReferences(), ignoreRootPathList);
    }

    /**
     * This methods returns the current comment.
     * 
     * @return the comment the xmi document (incl markup, javadoc)
     */
    public IComment getLastComment()
    {
        return lastComment;
    }

    /**
     * This resets the current comment.
     */
    public void resetComment()
    {
        lastComment = null;
    }

    /**
     * This method is a call back method, if a xmi version information is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitXMIVersion(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        xmiVersion = attributeMap.get("xmi:version");
        resetState();
    }

    /**
     * This method is a call back method, if a xmi project information is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitProjectComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String content = attributeMap.get("body");
        if (content == null || content.length() == 0)
        {
            return;
        }

        // the project node has a comment inside, this comment will be parsed now
        ByteParser p = new ByteParser();
        p.init(new ByteArray(content));
        p.addStopBytes(PROJECT_COMMENT_AUTHOR);
        p.addStopBytes(PROJECT_COMMENT_CREATED);
        p.addStopBytes(PROJECT_COMMENT_TITLE);
        p.addStopBytes(PROJECT_COMMENT_COMMENT);
        p.addStopBytes(PROJECT_COMMENT_END_TAG);

        String author = null;
        Date createdDate = null;
        String title = null;
        String comment = null;

        // Each label is followed by its value up to the next stop sequence. Any separator that is
        // not one of the four labels is skipped.
        while (!p.isEOL())
        {
            ByteArray sep = p.readSeparator();
            if (sep.equals(PROJECT_COMMENT_AUTHOR))
            {
                // read author
                if (!p.isEOL())
                {
                    // The empty-string prefix turns the read bytes into a String. A label at the
                    // very end of the body with no value after it leaves the field null.
                    author = "" + p.readBytes();
                }
            }
            else if (sep.equals(PROJECT_COMMENT_CREATED))
            {
                // read created date
                if (!p.isEOL())
                {
                    String created = "" + p.readBytes();
                    try
                    {
                        // A date that does not match the "MM/dd/yy hh:mm a" pattern leaves the
                        // creation date null. That null replaces any earlier creation date in the
                        // model information.
                        createdDate = dateFormatter.parse(created);
                    }
                    // if the format can not be parsed => ignore
                    catch (ParseException e)
                    {
                    }
                }
            }
            else if (sep.equals(PROJECT_COMMENT_TITLE))
            {
                // read title
                if (!p.isEOL())
                {
                    title = "" + p.readBytes();
                }
            }
            else if (sep.equals(PROJECT_COMMENT_COMMENT))
            {
                // read comment
                if (!p.isEOL())
                {
                    comment = "" + p.readBytes();
                }
            }
        }

        // update current model information
        IModelInformation mInfo = modelRepository.getModelInformation();
        // A missing or blank author or title keeps the value already in the model information. The
        // parsed comment text itself is only logged.
        if (author == null || author.trim().length() == 0)
        {
            author = mInfo.getAuthor();
        }
        if (title == null || title.trim().length() == 0)
        {
            title = mInfo.getModelName();
        }
        modelRepository.setModelInformation(new ModelInformationImpl(title, mInfo.getFileName(),
                        mInfo.getProductName(), author, mInfo.getCopyright(), createdDate, mInfo.getModifiedDate(),
                        mInfo.getModelType(), mInfo.getVersion()));
        log.debug(logInfo, "Updated model information: " + modelRepository.getModelInformation());
        log.debug(logInfo, "Model comment found: " + comment);

        primitiveTypeFound = false;
    }

    /**
     * This method is a call back method, if a xmi documentation attribute is found.
     * This method only use the information for constructing a {@link torvatra.model.IModelInformation} instance.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param fileFormatVersion the file format version
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitDocumentation(String uri, String nodeName, String fileFormatVersion,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        IModelInformation mInfo = modelRepository.getModelInformation();
        if (log.isDebugEnabled())
        {
            log
                            .debug(logInfo, "File: " + mInfo.getFileName() + "\n   format-version: " + fileFormatVersion
                                            + "\n   xmi-version: " + xmiVersion);
        }

        Version version = null;
        String versionLabel = null;
        // Only the version date is filled, taken from the timestamp given to the constructor. The
        // version, label, comment and description stay null, and the model type is forced to XMI.
        Date versionDate = timestamp;
        String versionComment = null;
        String versionDescription = null;

        // set model version information
        modelRepository.setModelInformation(new ModelInformationImpl(mInfo.getModelName(), mInfo.getFileName(), mInfo
                        .getProductName(), mInfo.getAuthor(), mInfo.getCopyright(), mInfo.getCreateDate(), mInfo
                        .getModifiedDate(), ModelType.XMI, new ModelVersionImpl(version, versionLabel, versionDate,
                        versionComment, versionDescription)));

        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Read XMI model\n   version: " + version + "\n   date: " + versionDate
                            + "\n   versionLabel: " + versionLabel);
        }
        resetState();
    }

    /**
     * This method should call for each xmi comment object (eg. found in MagicDraw).
     * The comment is set to the given package or member.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param modelElement the current processed model element
     */
    public void visitComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, IModelElement modelElement)
    {
        String text = attributeMap.get("body");
        if (text != null && text.length() > 0)
        {
            IComment comment = new CommentImpl(XMIModelHelper.getInstance().parseComment(logInfo, nodePath, text));
            // Comments for unsupported elements are dropped. Packages, members and types (classes,
            // interfaces and enumerations) take a comment, and any other element is only logged.
            if (!NOT_SUPPORTED_FEATURE.equals(modelElement))
            {
                if (modelElement instanceof IPackage)
                {
                    ((IPackage)modelElement).setComment(comment);
                }
                else if (modelElement instanceof IMember)
                {
                    ((IMember)modelElement).setComment(comment);
                }
                else if (modelElement instanceof IMetaDataDeclaration)
                {
                    ((IMetaDataDeclaration)modelElement).setComment(comment);
                }
                else
                {
                    log.debug(logInfo, "Could not append comment to a node:" + nodeName + ":" + text + ", "
                                    + modelElement.getName());
                }
            }
        }
        resetState();
    }

    /**
     * This method should call for each reference of another model entity (located in another file).
     * The referenced model file is loaded and registered as model repository reference.
     * 
     * @see XMIModelListener#visitModelRepositoryMountPoint(String, String, Map, AbstractSAXDefaultHandler.NodePath)
     * 
     * @param defaultHandler the xmi handler which contains this listener
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitModelRepositoryReference(XMISaxDefaultHandler defaultHandler, String uri, String nodeName,
                    Map<String, String> attributeMap, AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String resource = attributeMap.get("resource");
        if (resource == null || resource.trim().length() == 0)
        {
            return;
        }

        // Encoded angle brackets in the resource become "${" and "}", so that a path like
        // "%3cHOME%3e/x.xmi" becomes "${HOME}/x.xmi" and the environment names in it can be
        // replaced later.
        resource = StringHelper.replace(resource, "%3c", "${");
        resource = StringHelper.replace(resource, "%3C", "${");
        resource = StringHelper.replace(resource, "%3E", "}");
        resource = StringHelper.replace(resource, "%3e", "}");

        try
        {
            // Passing true marks this as an indirect reference, so a missing file is only logged
            // and no warning is added.
            loadExternalModelFile(resource, true);
        }
        catch (Exception e)
        {
            // Any failure, including a malformed URL, is only logged, so one bad reference does
            // not abort parsing of the document.
            log.debug(logInfo, "Could not resolve model reference '" + resource + "'.", e);
        }
    }

    /**
     * This method loads the external model files and adds each entry to the model repository.
     * The readed elements can be accessed via their xmi id.
     * 
     * @param inputResource the resource to load
     * @param indirectReference if false, a warning is added for an unresolveable reference,
     *                          otherwise it is only logged
     * @throws IOException if the resource name is not a valid URL
     */
    public void loadExternalModelFile(String inputResource, boolean indirectReference) throws IOException
    {
        // Loading an external model stops silently when there is no model configuration to pick a
        // reader, or when the resource name is null.
        if (modelConfiguration == null || inputResource == null)
        {
            return;
        }
        // Entries in the ignore list are compared without the "file:/" prefix, so an entry can be
        // written as a plain path and still match a URL-style resource.
        String checkName = StringHelper.replace(inputResource, "file:/", "");
        if (!ignoreModelReferenceList.isEmpty() && ignoreModelReferenceList.contains(checkName))
        {
            log.debug(logInfo, "Ignore model repository reference " + inputResource + " (in ignore list).");
            return;
        }
        log.debug(logInfo, "Read model repository reference " + inputResource + "...");
        log.increaseHierarchyLevel(logInfo);
        String resource = EnvironmentHelper.getInstance().replaceEnvironmentNames(inputResource);

        // resolve resource via ResourceManager
        String mappedResource = EnvironmentHelper.getInstance().replaceEnvironmentNames(
                        ResourceManager.getInstance().getMappedResourceName(resource));
        log.debug("Mapped resource: " + mappedResource);
        if (!mappedResource.equals(resource))
        {
            log.debug(logInfo, "Mapped resource from " + resource + " to " + mappedResource);
            resource = mappedResource;
        }
        log.debug("Resource: " + resource);
        URL url = new URL(resource);
        String fileName = url.getFile();
        IModelInformation modelReferenceInfo = null;
        // A URL such as "file:/C:/models/a.xmi" yields "/C:/models/a.xmi" from getFile(). The
        // leading slash is dropped so that the file check and the reader see "C:/models/a.xmi".
        // The length guard keeps charAt(2) in range.
        if (fileName.length() > 3 && fileName.charAt(0) == '/' && Character.isLetter(fileName.charAt(1))
                        && fileName.charAt(2) == ':')
        {
            // this is a windows file name => fix
            fileName = fileName.substring(1);
        }

        // check reference
        if (!FileAccess.getInstance().existFile(fileName))
        {
            // show error only once
            if (!unresolvableModelReferences.contains(fileName))
            {
                // A missing file is reported only once per file name. Indirect references found
                // inside the document are only logged, while direct loads add a warning to the
                // result. Loading still goes on, so a reference entry is registered even for a
                // missing file.
                if (indirectReference)
                {
                    log.debug("Could not found model reference '" + fileName + "'.");
                }
                else
                {
                    result.addWarn("Could not found model reference '" + fileName + "'.");
                }
                unresolvableModelReferences.add(fileName);
            }
            else
            {
                log.debug(logInfo, "Could not found model reference '" + fileName + "'.");
            }
        }

        // check reader for the current resource
        IModelReader reader = modelConfiguration.getReader(fileName);
        log.debug(logInfo, "Get reader of resource '" + fileName + "': " + reader);

        if (reader != null)
        {
            // for xmi files, this is the same listener instance
            if (reader instanceof XMIModelReader)
            {
                log.debug(logInfo, "==>Use parent default handler.");
                ((XMIModelReader)reader).setListener(this);
            }
            else
            {
                log.debug(logInfo, "==>Not a XMIModelReader, different reader.");
            }

            // The referenced model gets its own result object, so warnings from reading it do not
            // go into this model's result.
            ModelGeneratorResult resultRef = new ModelGeneratorResult(logInfo);
            try
            {
                List<? extends IModelRepository> rep = reader.read(fileName, resultRef, null);
                if (rep != null)
                {
                    // Only the model information of the first repository returned is kept, and any
                    // further repositories are ignored.
                    Iterator iterator = rep.iterator();
                    if (iterator.hasNext())
                    {
                        IModelRepository r = (IModelRepository)iterator.next();
                        modelReferenceInfo = r.getModelInformation();
                    }
                }
                else
                {
                    log.debug(logInfo, "No model found of model reference " + fileName);
                }
            }
            catch (IOException e)
            {
                log.debug(logInfo, "Could not load model reference " + fileName + ": " + e.getMessage(), e);
            }
        }
        else
        {
            log.debug(logInfo, "Could not get reader of model reference " + fileName);
        }

        // When nothing could be read, the reference is still recorded, with the file name as model
        // name and the resolved resource as file name. Mount points and root path prefixes can
        // then still be attached to it.
        if (modelReferenceInfo == null)
        {
            modelReferenceInfo = new ModelInformationImpl(fileName, resource, null, null, null, null, null,
                            ModelType.XMI, null);
        }

        // save reference internally
        IModelRepositoryReference reference = new ModelRepositoryReference(modelReferenceInfo);

        reference.setModelInformation(modelReferenceInfo);
        log.debug(logInfo, "Add model reference: " + modelReferenceInfo);
        modelRepository.addModelRepositoryReferences(reference);
        // The following mount point callback attaches its id to this reference, so this call must
        // come before visitModelRepositoryMountPoint.
        lastReference = reference;
        // This pairs with increaseHierarchyLevel above. The early returns happen before the
        // increase, so the levels stay balanced.
        log.decreaseHierarchyLevel(logInfo);
        resetState();
    }

    /**
     * This method should call for each mount point tag of the previous invoked
     * {@link #visitModelRepositoryReference(XMISaxDefaultHandler, String, String, Map, AbstractSAXDefaultHandler.NodePath)} call.
     * This method will resolve the internal label for mounting the last model repository reference.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitModelRepositoryMountPoint(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String mountPoint = attributeMap.get("mountPoint");
        if (mountPoint == null || mountPoint.trim().length() == 0)
        {
            return;
        }
        log.debug(logInfo, "Set mount point: " + mountPoint);
        // A mount point without a preceding reference is ignored.
        if (lastReference != null)
        {
            lastReference.setMountPointId(mountPoint);
        }
    }

    /**
     * This method should call, if a stereotype information is found.
     * This method will create and cached the stetreotype class.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param currentPackage the parent package of this stereotype class
     * @return the stereotype class
     */
    public IClass visitStereotypeDefinition(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, IPackage currentPackage)
    {
        String name = attributeMap.get("name");
        String reference = attributeMap.get(XMI_ID);

        log.debug(logInfo, "Add stereotype class " + name + " (" + reference + ")...");
        log.increaseHierarchyLevel(logInfo);
        IGenericType genericType = null;
        resetState();

        // Stereotype definitions are deduplicated by name. A second definition with the same name
        // reuses the existing class and registers neither the id nor the stereotype again.
        ICompilationUnit compilationUnit = modelRepository.getCompilationUnit(name);
        IClass clazz = null;
        if (compilationUnit != null)
        {
            clazz = compilationUnit.getClassElement(name);
        }
        else
        {
            // handle only one class of the file
            compilationUnit = modelRepository.addCompilationUnit(name, null, null);
        }
        if (clazz == null)
        {
            clazz = modelRepository.addClass(name, genericType, null, XMIModelHelper.getInstance().readModifier(
                            logInfo, attributeMap), null, -1);
            // This log line prints only whether the class was created.
            log.debug(logInfo, "Add reference (" + name + ", " + reference + "), class " + (clazz != null));
            declarationTypeMapping.registerType(clazz, reference);
            refMapping.add(reference, clazz);
            IStereotype stereotype = new StereotypeImpl(name, clazz);
            // The stereotype is keyed by its fully qualified name, because
            // visitStereotypeReference looks it up through the class's fully qualified name.
            stereotypeMapping.put(stereotype.getFullqualifiedName(), stereotype);
        }
        else
        {
            log.debug(logInfo, "Stereotype already exists (" + name + ", " + reference + ").");
        }
        return clazz;
    }

    /**
     * This method should call, if the stereotype reference information is found.
     * This method will register the mapping between the stereotype name and its id.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitStereotypeMapping(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String name = attributeMap.get("name");
        String stereotypeId = attributeMap.get("stereotypeID");
        String stereotypeHRef = attributeMap.get("stereotypeHREF");

        if (stereotypeHRef != null && !stereotypeHRef.trim().isEmpty())
        {
            // The regex consumes everything up to and including "?resource=". For
            // "a.xmi?resource=p.xmi#ID1" this gives ["", "p.xmi#ID1"], and the text after '#'
            // ("ID1") replaces the stereotypeID attribute. A '#' in first position is not
            // accepted, so the stereotypeID attribute is kept in that case.
            String[] splitResult = stereotypeHRef.split(".*\\?resource=");
            if (splitResult != null && splitResult.length > 1)
            {
                int idx = splitResult[1].indexOf('#');
                if (idx > 0)
                {
                    stereotypeId = splitResult[1].substring(idx + 1);
                }
            }
        }

        if (stereotypeId != null && !stereotypeId.trim().isEmpty())
        {
            log.debug(logInfo, "Add stereotype mapping: [" + name + "] <-> [" + stereotypeId + "]");
            // The map goes from the stereotype name to its id. In visitStereotypeReference the
            // node name of an applied stereotype is used as the key.
            stereotypeExtenstionMapping.put(name, stereotypeId);
        }
    }

    /**
     * This method should call, if the stereotype extension information is found.
     * This method will resolve and extract metadata information.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitStereotypeReference(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String baseElement = attributeMap.get("base_Element");
        // Nodes from MagicDraw, and applications without base_Element, are not added to the model.
        if (nodePath.getCurrentNode().startsWith("MagicDraw") || baseElement == null || baseElement.length() <= 0)
        {
            String idref = attributeMap.get("xmi:idref");
            if (idref != null && idref.length() > 0)
            {
                // TODO add stereotype to the model
            }

        }
        else
        {
            // This lookup works only if the base element was declared earlier in the document,
            // because the reference mapping is filled while parsing.
            IModelElement ref = refMapping.getModelElement(baseElement);
            if (ref != null && ref instanceof IMetaDataDeclaration)
            {
                IMetaDataReferences metaDataRef = ((IMetaDataDeclaration)ref).getMetaDataReferences();
                if (metaDataRef == null)
                {
                    metaDataRef = new MetaDataReferencesImpl();
                    ((IMetaDataDeclaration)ref).setMetaDataReferences(metaDataRef);
                }
                String mappedStereotypeId = stereotypeExtenstionMapping.get(nodeName);
                IModelElement stereotypeRef = refMapping.getModelElement(mappedStereotypeId);
                // If the stereotype was never defined, or its id maps to something other than a
                // class, a warning is added and no stereotype is attached.
                if (stereotypeRef != null && stereotypeRef instanceof IClass)
                {
                    String fullqualifiedStereotypeName = ((IClass)stereotypeRef).getFullqualifiedName();
                    IStereotype stereotype = stereotypeMapping.get(fullqualifiedStereotypeName);
                    metaDataRef.addStereotype(stereotype);
                }
                else
                {
                    result.addWarn("(OO-MODEL) Invalid stereotype reference: " + baseElement + " / " + nodeName + " -> "
                                    + mappedStereotypeId + " (" + stereotypeRef + ")!");
                }
            }
        }
        resetState();
    }

    /**
     * This method should call, if a dependency information is found.
     * This method will resolve create a DependencyImpl instance of this dependency.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the new created dependency instance, if it is a usage dependency; otherwise null
     */
    public IDependency visitDependency(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        lastDependency = new DependencyImpl(attributeMap.get("name"), null);
        // Every dependency is queued for resolution in endDocument, whatever its type. Only usage
        // dependencies are returned to the caller.
        dependencyElementList.add(lastDependency);
        String type = attributeMap.get("xmi:type");
        if (type != null && "uml:Usage".equals(type))
        {
            lastDependency.setDependencyType(IDependency.DependencyType.USAGE);
            return (lastDependency);
        }

        return null;
    }

    /**
     * This method should call, if a dependency information is found.
     * This method will attached the supplier to the last found dependency instance.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the current found dependency
     */
    public IDependency visitSupplierDependency(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String reference = attributeMap.get("xmi:idref");
        if (lastDependency != null && reference != null)
        {
            // Supplier and client are stored as unresolved id placeholders, and endDocument swaps
            // them for the real elements.
            lastDependency.setSupplier(new XMIReferencedElement(reference));
            return (lastDependency);
        }
        return null;
    }

    /**
     * This method should call, if a client dependency information is found.
     * This method will attached the client to last found dependency instance.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the current dependency instance
     */
    public IDependency visitClientDependency(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String reference = attributeMap.get("xmi:idref");
        if (lastDependency != null && reference != null)
        {
            lastDependency.setClient(new XMIReferencedElement(reference));
            return (lastDependency);
        }
        return null;
    }

    /**
     * This method should call, if a package information is found.
     * This method will create a new IPackage instance of the new found package.
     * Any new created class will be the part of this package now.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param currentPackage the current package (to inherit this new package)
     * @return the new package
     */
    public IPackage visitPackage(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, IPackage currentPackage)
    {
        String name = attributeMap.get("name");
        String packageName = name;
        // Package names are built from the enclosing package's name. For example, "model" inside
        // "com.acme" gives "com.acme.model". A null name attribute yields the text "null" in the
        // name.
        if (currentPackage != null && currentPackage.getName() != null)
        {
            packageName = currentPackage.getName() + "." + packageName;
        }

        log.debug(logInfo, "Add package: " + packageName + " (" + nodePath + ")");
        // This hierarchy level is decreased again in visitClose when the package is closed. The
        // same holds for interfaces, classes, enums and stereotypes.
        log.increaseHierarchyLevel(logInfo);
        resetState();
        // A new scope clears all last-parsed elements, so child nodes of the next element cannot
        // attach to an element of the previous one.
        lastAttribute = null;
        lastParameter = null;
        lastDependency = null;
        lastEnumType = null;
        lastMethod = null;
        lastCostraint = null;
        IPackage p = modelRepository.addPackage(packageName, null);
        return p;
    }

    /**
     * This method should call, if a interface template binding is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param templatePos the current parameter position of the template. ref. index should start with 0
     */
    public void visitInterfaceTemplateBinding(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, int templatePos)
    {
        String referentType = attributeMap.get("referentType");
        String dataType = attributeMap.get("referentPath");
        if (dataType != null)
        {
            IType t = modelRepository.getCurrentType();
            if (dataType != null)
            {
                // This registers the current type's binding for template position templatePos. It
                // is resolved later in endDocument.
                declarationTypeMapping.registerInterfaceTemplateBinding(t, dataType, referentType, templatePos);
            }
        }
        resetState();
    }

    /**
     * This method should call, if a interface template binding (for a type def.) is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param templatePos the current parameter position of the template. ref. index should start with 0
     */
    public void visitInterfaceTemplateBindingType(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, int templatePos)
    {
        String reference = attributeMap.get("actual");
        IType t = modelRepository.getCurrentType();
        declarationTypeMapping.registerInterfaceTemplateBindingType(t, reference, templatePos);
        resetState();
    }

    /**
     * This method should call, if a interface information is found.
     * This method will create a new IInterface instance of the new found interface.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the new interface instance
     */
    public IInterface visitInterface(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String name = attributeMap.get("name");
        String reference = attributeMap.get(XMI_ID);

        log.debug(logInfo, "Add interface " + name + "(" + reference + ")...");
        log.increaseHierarchyLevel(logInfo);
        IGenericType genericType = null;
        lastAttribute = null;
        lastParameter = null;
        lastDependency = null;
        lastEnumType = null;
        lastMethod = null;
        lastCostraint = null;
        resetState();
        // add a new compilation unit (an interface has only one compilation unit)
        modelRepository.addCompilationUnit(name, null, null);
        IInterface i = modelRepository.addInterface(name, genericType, null, XMIModelHelper.getInstance()
                        .readModifier(logInfo, attributeMap), null, -1);
        // The type is registered under its xmi id in both mappings. The declaration mapping
        // resolves type references, and the reference mapping serves constraints, dependencies and
        // stereotypes.
        declarationTypeMapping.registerType(i, reference);
        refMapping.add(reference, i);
        return i;
    }

    /**
     * This method should call, if a class information is found.
     * This method will create a new IClass instance of the new found class.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the created class
     */
    public IClass visitClass(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String name = attributeMap.get("name");
        String reference = attributeMap.get(XMI_ID);

        log.debug(logInfo, "Add class " + name + " (" + reference + ")...");
        log.increaseHierarchyLevel(logInfo);
        lastAttribute = null;
        lastParameter = null;
        lastDependency = null;
        lastEnumType = null;
        lastMethod = null;
        lastCostraint = null;
        resetState();
        IGenericType genericType = null;
        // add a new compilation unit (an class has only one compilation unit)
        modelRepository.addCompilationUnit(name, null, null);
        IClass clazz = modelRepository.addClass(name, genericType, null, XMIModelHelper.getInstance().readModifier(
                        logInfo, attributeMap), null, -1);
        // add reference info
        declarationTypeMapping.registerType(clazz, reference);
        refMapping.add(reference, clazz);
        return clazz;
    }

    /**
     * This method should call, if a enum information is found.
     * This method will create a new IEnum instance of the new found enum.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return the new enum
     */
    public IEnum visitEnum(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String name = attributeMap.get("name");
        String reference = attributeMap.get(XMI_ID);
        log.debug(logInfo, "Add enum " + name + " (" + reference + ")...");
        log.increaseHierarchyLevel(logInfo);
        lastAttribute = null;
        lastParameter = null;
        lastDependency = null;
        lastEnumType = null;
        lastMethod = null;
        lastCostraint = null;
        resetState();
        IGenericType genericType = null;
        // add a new compilation unit (an enum has only one compilation unit)
        modelRepository.addCompilationUnit(name, null, null);
        IEnum e = modelRepository.addEnum(name, genericType, null,
                        XMIModelHelper.getInstance().readModifier(logInfo, attributeMap), null, -1);
        declarationTypeMapping.registerType(e, reference);
        refMapping.add(reference, e);
        return e;
    }

    /**
     * This method should call, if a unknown node of the xmi model is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @return always a IModelElement instance NOT_SUPPORTED_FEATURE
     */
    public IModelElement visitUnknown(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        resetState();
        return NOT_SUPPORTED_FEATURE;
    }

    /**
     * This method should call, if a close operation is detected.
     * 
     * @param name the node name
     * @param element the current parsed model element
     */
    public void visitClose(String name, IModelElement element)
    {
        if (element != null)
        {
            if (element instanceof IPackage)
            {
                modelRepository.closePackage();
                log.debug(logInfo, "Close package '" + name + "'.");
                log.decreaseHierarchyLevel(logInfo);
            }
            else if (element instanceof IInterface)
            {
                modelRepository.closeInterface();
                log.debug(logInfo, "Close interface '" + name + "'.");
                log.decreaseHierarchyLevel(logInfo);
            }
            else if (element instanceof IClass)
            {
                modelRepository.closeClass();
                log.debug(logInfo, "Close class '" + name + "'.");
                log.decreaseHierarchyLevel(logInfo);
            }
            else if (element instanceof IEnum)
            {
                modelRepository.closeEnum();
                log.debug(logInfo, "Close enum '" + name + "'.");
                log.decreaseHierarchyLevel(logInfo);
            }
            else if (element instanceof IStereotype)
            {
                log.debug(logInfo, "Close stereotype '" + name + "'.");
                log.decreaseHierarchyLevel(logInfo);
            }
            else
            {
                log.debug(logInfo, "Unknown type '" + name + "' (" + element.getClass().getName() + ").");
            }
        }
        // Reset after every close, so a primitive type flag cannot leak into the next sibling.
        resetState();
    }

    /**
     * This method should call, if a extends information is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     * @param modelElement the current handled model element
     */
    public void visitExtends(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath, IModelElement modelElement)
    {
        String reference = attributeMap.get("general");
        if (modelElement instanceof IType)
        {
            List<IExtends> extendList = null;
            // Existing extends entries are kept and the new one is appended, so an element may
            // have several generalizations.
            if (((IType)modelElement).hasExtends())
            {
                extendList = ((IType)modelElement).getExtends();
            }
            if (extendList == null)
            {

                extendList = new ArrayList<IExtends>();
            }
            // A referenceExtension node carries a textual type path that is resolved now.
            // Otherwise the "general" id is resolved through the mapping.
            if (nodeName.equalsIgnoreCase("referenceExtension"))
            {
                String dataType = attributeMap.get("referentPath");
                if (dataType != null)
                {
                    IDeclarationType type = declarationTypeMapping.createDeclarationType(dataType, attributeMap
                                    .get("referentType"), primitiveTypeFound);
                    IExtends extendsType = new ExtendsImpl(type, null);
                    type.setParent(extendsType);
                    log.debug(logInfo, "Set extends to type " + modelElement.getName() + ": " + extendsType);
                    extendList.add(extendsType);
                }
            }
            else if (reference != null)
            {
                IExtends extendsType = declarationTypeMapping.createExtends(reference);
                log.debug(logInfo, "Set extends to type " + modelElement.getName() + ": " + extendsType);
                extendList.add(extendsType);
            }
            ((IType)modelElement).setExtends(extendList);
        }
        resetState();
    }

    /**
     * This method should call, if a attribute information is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitAttribute(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String reference = attributeMap.get(XMI_ID);
        String name = attributeMap.get("name");
        // Nameless attributes are always skipped. A warning is added only when
        // "checkEmptyAttributeNames" is enabled.
        if (name == null)
        {
            // ignore attributes without name
            if (config.getPropertyAsBoolean("checkEmptyAttributeNames", "false"))
            {
                result.addWarn("(OO-MODEL) Invalid attribute whitout name on object "
                                + modelRepository.getCurrentType().getFullqualifiedName());
            }
            return;
        }
        IDeclarationType type = null;
        String refType = attributeMap.get("type");
        String association = attributeMap.get("association");
        if (refType != null)
        {
            type = declarationTypeMapping.createDeclarationTypeReference(refType, association);
        }

        // The pending comment is used here but not reset, unlike in visitMethod.
        lastAttribute = modelRepository.addAttribute(name, lastComment, type, XMIModelHelper.getInstance()
                        .readModifier(logInfo, attributeMap), null, null, -1);
        log.debug(logInfo, "Add attribute: " + lastAttribute);
        // The attribute becomes the target of the multiplicity, default value, comment and type
        // callbacks that follow, until another element replaces or clears it.
        refMapping.add(reference, lastAttribute);
        resetState();
    }

    /**
     * This method should call, if a lower type multiplicy is found of the last one found attribute.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitAttributeLowerMultiplicy(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (lastAttribute == null)
        {
            return;
        }
        String value = attributeMap.get("value");
        String type = attributeMap.get("xmi:type");
        Integer multiplicityValue = null;
        // An uml:LiteralInteger without a value attribute means a lower bound of 0. A value that
        // cannot be parsed, or is negative, clears the lower bound.
        if (value == null && type != null && "uml:LiteralInteger".equals(type))
        {
            multiplicityValue = MULTIPLICY_ZERO;
        }
        else
        {
            try
            {
                multiplicityValue = Integer.parseInt(value);
            }
            catch (Exception e)
            {
            }
        }
        if (lastAttribute.getType() != null)
        {
            if (multiplicityValue != null && multiplicityValue >= 0)
            {
                lastAttribute.getType().setLowerMultiplicity(multiplicityValue);
            }
            else
            {
                lastAttribute.getType().setLowerMultiplicity(null);
            }
        }
        resetState();
    }

    /**
     * This method should call, if a upper type multiplicy is found of the last one found attribute.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitAttributeUpperMultiplicy(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (lastAttribute == null)
        {
            return;
        }
        String value = attributeMap.get("value");
        boolean multiplicy = false;
        Integer multiplicityValue = -1;
        if (value != null && value.trim().length() > 0)
        {
            // A "*", a negative value or a value above 1 makes the attribute many-valued. For
            // example, "5" keeps 5 as the upper bound, while "*" or "-1" become MULTIPLICY_ANY. A
            // value of 0 or 1, an unparseable value or no value at all results in a null upper
            // bound.
            if ("*".equals(value))
            {
                multiplicy = true;
            }
            else
            {
                try
                {
                    multiplicityValue = Integer.parseInt(value);
                    if (multiplicityValue < 0)
                    {
                        multiplicy = true;
                    }
                    else if (multiplicityValue > 1)
                    {
                        multiplicy = true;
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        if (multiplicy)
        {
            if (multiplicityValue < 0)
            {
                // a negative value or '*' means any
                multiplicityValue = IDeclarationType.MULTIPLICY_ANY;
            }

            if (lastAttribute.getType() == null)
            {
                log.warn("Attribute " + lastAttribute.getName() + " has no type!");
            }
            else
            {
                IGenericType genericType = new GenericTypeImpl(null);
                genericType.addTypeArgument(new GenericTypeArgumentImpl(lastAttribute.getType()));

                // A many-valued attribute is wrapped into the configured collection type,
                // "java.util.List" by default, with the original type as its single generic
                // argument.
                String multitplicyAttributeType = EnvironmentHelper.getInstance().replaceEnvironmentNames(
                                config.getProperty("multiplicyAttributeType", DEFAULT_LIST_TYPE));

                // The lower bound is carried over from the old type, because the wrapper is a new
                // declaration type. The upper bound is set further down.
                Integer lowerValue = lastAttribute.getType().getLowerMultiplicity();
                lastAttribute.setType(new DeclarationTypeImpl(multitplicyAttributeType, genericType, null));
                lastAttribute.getType().setLowerMultiplicity(lowerValue);
            }

            // A collection attribute keeps no initializer. An existing one is removed and a
            // warning is added with the owner-qualified name.
            if (lastAttribute.getInitializer() != null && lastAttribute.getInitializer().getStatement() != null
                            && lastAttribute.getInitializer().getStatement().trim().length() != 0)
            {
                // ignore last attribute initializer, for multiplicity it is not allowed
                lastAttribute.setInitializer(null);
                String name = "";
                if (lastAttribute.getParent() != null)
                {
                    if (lastAttribute.getParent() instanceof IType)
                    {
                        name = ((IType)lastAttribute.getParent()).getFullqualifiedName() + ".";
                    }
                    else
                    {
                        name = lastAttribute.getParent().getName() + ".";
                    }
                }
                name = name + lastAttribute.getName();

                result.addWarn("The initializer of the attribute " + name
                                + " will be ignored, because of multiplicity.");
            }
            log.debug(logInfo, "Update attribute to multiplicy attribute: " + lastAttribute.getType());
        }
        else
        {
            multiplicityValue = null;
            log.debug(logInfo, "No multiplicy attribute: " + lastAttribute.getType());
        }
        if (lastAttribute.getType() != null)
        {
            lastAttribute.getType().setUpperMultiplicity(multiplicityValue);
        }
        resetState();
    }

    /**
     * This method should call, if a comment  is found of the last one found attribute.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitAttributeComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (lastAttribute == null)
        {
            return;
        }
        String text = attributeMap.get("body");
        if (text != null && text.length() > 0)
        {
            lastAttribute.setComment(new CommentImpl(XMIModelHelper.getInstance().parseComment(logInfo, nodePath, text)));
        }
        resetState();
    }

    /**
     * This method should call, if a default initializer  is found of the last one found attribute.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitAttributeDefaultValue(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (lastAttribute == null)
        {
            return;
        }
        String value = attributeMap.get("value");
        if (value != null && value.trim().length() > 0)
        {
            // This check only works if the upper multiplicity was already processed. A default
            // value that comes before it is applied and then stays, because the multiplicity
            // callback does not see it as non-empty only if it is empty.
            if (lastAttribute.getType() != null && lastAttribute.getType().getUpperMultiplicity() != null
                            && lastAttribute.getType().getUpperMultiplicity() > 1)
            {
                String name = "";
                if (lastAttribute.getParent() != null)
                {
                    if (lastAttribute.getParent() instanceof IType)
                    {
                        name = ((IType)lastAttribute.getParent()).getFullqualifiedName() + ".";
                    }
                    else
                    {
                        name = lastAttribute.getParent().getName() + ".";
                    }
                }
                name = name + lastAttribute.getName();

                result.addWarn("Ignore default value of attribute " + name + ", because of the multiplicity.");
                return;
            }
            String type = attributeMap.get("xmi:type");
            if ("uml:LiteralString".equalsIgnoreCase(type))
            {
                // String literals are completed into quotes. "abc" becomes "\"abc\"", and a value
                // missing only one quote gets that quote added.
                if (!value.startsWith("\"") && !value.endsWith("\""))
                {
                    value = "\"" + value + "\"";
                }
                else
                {
                    if (!value.startsWith("\""))
                    {
                        value = "\"" + value;
                    }
                    if (!value.endsWith("\""))
                    {
                        value = value + "\"";
                    }
                }
            }
            lastAttribute.setInitializer(new StatementImpl(value, null));
            log.debug(logInfo, "Default value: " + lastAttribute.getInitializer());
        }
        else
        {
            log.debug(logInfo, "Ignore default value of attribute, because it is empty.");
        }
        resetState();
    }

    /**
     * This method should call, if a reference  is found of the last one found attribute.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitRefAttribute(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String referentType = attributeMap.get("referentType");
        String dataType = attributeMap.get("referentPath");
        if (dataType != null)
        {
            IDeclarationType type = declarationTypeMapping.createDeclarationType(dataType, referentType,
                            primitiveTypeFound);

            // The type's parent is set even when there is no last attribute. In that case the type
            // is built but not attached to anything.
            type.setParent(lastAttribute);
            if (lastAttribute != null)
            {
                lastAttribute.setType(type);
            }
            log.debug(logInfo, "Update attribute with type [" + dataType + "]: " + lastAttribute);
        }
    }

    /**
     * This method should call, if a attribute or parameter is found, thats type comes from the magic draw profil.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitProfilRefAttribute(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String xmiType = attributeMap.get("xmi:type");
        String referentType = attributeMap.get("href");
        if ("uml:PrimitiveType".equalsIgnoreCase(xmiType))
        {
            // The flag marks the next type reference as primitive. Almost every other callback
            // clears it through resetState, so it must be followed directly by the type callback
            // that uses it. This method does not reset it itself.
            primitiveTypeFound = true;
        }
        else if ("uml:DataType".equalsIgnoreCase(xmiType))
        {
            // TODO add enum types to model
            log.debug(logInfo, "DataType found: " + referentType);
        }
        log.debug(logInfo, "Visit [" + xmiType + "], [" + referentType + "] (" + primitiveTypeFound + ").");
    }

    /**
     * This method should call, if a enum type  is found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitLiteral(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String reference = attributeMap.get(XMI_ID);
        String xmiType = attributeMap.get("xmi:type");
        if ("uml:EnumerationLiteral".equalsIgnoreCase(xmiType))
        {
            if (modelRepository.getCurrentType() instanceof IEnum)
            {
                String name = attributeMap.get("name");
                IEnum e = (IEnum)modelRepository.getCurrentType();
                if (name != null)
                {
                    IEnumType t = e.addEnumType(new EnumTypeImpl(name));
                    lastEnumType = t;
                    log.debug(logInfo, "Added enum type: " + t.getName());
                    refMapping.add(reference, t);
                }
            }
        }
        else if ("uml:Comment".equalsIgnoreCase(xmiType))
        {
            String text = attributeMap.get("body");
            if (text != null && text.length() > 0)
            {
                // A comment literal is attached to the most recent enum literal, so it must come
                // after one.
                lastEnumType.setComment(new CommentImpl(XMIModelHelper.getInstance()
                                .parseComment(logInfo, nodePath, text)));
            }
        }
        // reset the last comment, because it is optional
        lastComment = null;
        resetState();
    }

    /**
     * This method should call, if the method header was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethod(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String refType = attributeMap.get("type");
        String association = attributeMap.get("association");
        // A method without a type attribute returns void. A parameter with direction "return" can
        // override this later.
        IDeclarationType returnType = DeclarationTypeImpl.VOID;
        if (refType != null)
        {
            returnType = declarationTypeMapping.createDeclarationTypeReference(refType, association);
        }

        lastMethod = modelRepository.addMethod(attributeMap.get("name"), null, lastComment, returnType,
                        XMIModelHelper.getInstance().readModifier(logInfo, attributeMap), null, -1);
        // A new method starts without a constraint, so constrained elements or bodies that follow
        // cannot reach the previous method's constraint.
        lastCostraint = null;
        log.debug(logInfo, " (" + modelRepository.getCurrentType().getFullqualifiedName() + ") Add method: "
                        + lastMethod);
        lastComment = null;
        resetState();
    }

    /**
     * This method should call, if the method comment  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String text = attributeMap.get("body");
        if (text != null && text.length() > 0)
        {
            List<ICommentLine> commentLines = XMIModelHelper.getInstance().parseComment(logInfo, nodePath, text);
            // When the method already has a comment, the raw text is appended instead of the
            // parsed comment lines.
            IComment comment = lastMethod.getComment();
            if (comment == null)
            {
                comment = new CommentImpl(commentLines);
            }
            else
            {
                // TODO add multiply comments
                comment.addComment(text);
            }
            lastMethod.setComment(comment);
        }
        resetState();
    }

    /**
     * This method should call, if the method reference exception  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodException(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String reference = attributeMap.get("xmi:idref");
        if (reference != null)
        {
            IException ex = declarationTypeMapping.createException(reference);
            lastMethod.addException(ex);
            log.debug(logInfo, "Method ref. exception added: " + ex);
        }
        resetState();
    }

    /**
     * This method should call, if the method exception  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodRefException(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String referentType = attributeMap.get("referentType");
        String dataType = attributeMap.get("referentPath");

        if (dataType != null)
        {
            // Exception types given by path are never treated as primitive.
            IDeclarationType type = declarationTypeMapping.createDeclarationType(dataType, referentType, false);
            IException ex = new ExceptionImpl(type, null);
            type.setParent(ex);
            lastMethod.addException(ex);
            log.debug(logInfo, "Method exception added: " + ex);
        }
        resetState();
    }

    /**
     * This method should call, if the method constraint  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodConstraint(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String name = attributeMap.get("name");
        if (name != null)
        {
            IConstraint c = new ConstraintImpl(name, lastMethod);
            IMetaDataReferences metaDataRef = lastMethod.getMetaDataReferences();

            if (metaDataRef == null)
            {
                metaDataRef = new MetaDataReferencesImpl();
                lastMethod.setMetaDataReferences(metaDataRef);
            }
            this.lastCostraint = c;
            log.debug(logInfo, "Method ref. constraint added: " + c);
            metaDataRef.addConstraint(c);
        }
        resetState();
    }

    /**
     * This method should call, if the method constraint reference was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodConstrainedElement(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (this.lastCostraint == null)
        {
            log.warn(logInfo, "No constraint found!");
            return;
        }
        String reference = attributeMap.get("xmi:idref");
        if (reference == null)
        {
            log.warn(logInfo, "No reference found!");
            return;
        }
        // The constraint is queued once for each constrained element, so it may appear in the list
        // more than once. Resolving it again in endDocument gives the same result.
        this.constrainedElementList.add(lastCostraint);
        if (lastCostraint.getConstrainedElementList() == null)
        {
            lastCostraint.setConstrainedElementList(new ArrayList<IModelElement>());
        }
        // this reference will be resolved in endDocument
        lastCostraint.getConstrainedElementList().add(new XMIReferencedElement(reference));
        resetState();
    }

    /**
     * This method should call, if the method constraint body  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodConstraintAttributeBody(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String body = attributeMap.get("body");
        if (body == null)
        {
            return;
        }
        if (this.lastCostraint == null)
        {
            log.warn(logInfo, "Constraint body found '" + body + "', without header!");
            return;
        }
        String languageType = attributeMap.get("language");
        if (languageType != null)
        {
            this.lastCostraint.setLanguageType(languageType);
        }
        this.lastCostraint.setConstraintStatement(new StatementImpl(body, this.lastCostraint));
        log.debug(logInfo, "Method constraint added: " + this.lastCostraint);
        resetState();
    }

    /**
     * This method should call, if the method constraint body  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param constraint the constaint body
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodConstraintBody(String uri, String nodeName, String constraint,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        if (constraint == null)
        {
            return;
        }
        if (this.lastCostraint == null)
        {
            log.warn(logInfo, "Constraint body found '" + constraint + "', without header!");
        }
        else
        {
            this.lastCostraint.setConstraintStatement(new StatementImpl(constraint, this.lastCostraint));
            log.debug(logInfo, "Method constraint added: " + this.lastCostraint);
        }
    }

    /**
     * This method should call, if the method constraint comment  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitMethodConstraintComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String text = attributeMap.get("body");
        if (text != null && text.length() > 0 && this.lastCostraint != null)
        {
            IComment comment = new CommentImpl(XMIModelHelper.getInstance().parseComment(logInfo, nodePath, text));
            this.lastCostraint.setComment(comment);
        }
        resetState();
    }

    /**
     * This method should call, if the method parameter  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitParameter(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        IDeclarationType type = null;

        String direction = attributeMap.get("direction");
        String refType = attributeMap.get("type");
        String association = attributeMap.get("association");
        if (refType != null)
        {
            type = declarationTypeMapping.createDeclarationTypeReference(refType, association);
        }
        // A return parameter only changes the return type and the direction flag. Other
        // directions, such as "out" or "inout", are ignored except that the flag keeps its
        // previous value.
        if ("return".equalsIgnoreCase(direction))
        {
            lastParameterTypeIn = false;
            if (type != null)
            {
                log.debug(logInfo, "Add return type: " + type);
                lastMethod.setReturnType(type);
            }
            else
            {
                log.debug(logInfo, "Add return type... ");
            }
        }
        else if (direction == null || "in".equalsIgnoreCase(direction))
        {
            lastParameterTypeIn = true;
            // A null direction counts as an input parameter.
            IParameter parameter = new ParameterImpl(attributeMap.get("name"), type, lastMethod);
            if (lastMethod != null)
            {
                log.debug(logInfo, "Add parameter: " + parameter);
                lastMethod.addParameter(parameter);
                lastParameter = parameter;
            }
            else
            {
                log.error(logInfo, "Could not add parameter: " + parameter);
            }
        }
        resetState();
    }

    /**
     * This method should call, if the method parameter type  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitParameterType(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String referentType = attributeMap.get("referentType");
        String dataType = attributeMap.get("referentPath");
        if (dataType == null || lastMethod == null)
        {
            return;
        }
        // The flag set by the preceding parameter decides the target. A void path on a return
        // parameter sets the return type to VOID, but on an input parameter it sets the return
        // type to null. The second endsWith check compares against lower-cased text with a
        // mixed-case literal, so it never matches.
        if (dataType == null || dataType.trim().length() == 0 || dataType.toLowerCase().endsWith("void")
                        || dataType.toLowerCase().endsWith("java::lang::Void"))
        {
            // return void type, ignore
            log.debug(logInfo, "Set void method type.");
            if (!lastParameterTypeIn)
            {
                lastMethod.setReturnType(DeclarationTypeImpl.VOID);
            }
            else
            {
                lastMethod.setReturnType(null);
            }
        }
        else
        {
            // An input type goes to the most recent parameter, and a return type replaces the
            // method's return type.
            if (lastParameterTypeIn)
            {
                if (lastParameter == null)
                {
                    log.warn(logInfo, "Could not found parameter to add type: " + lastMethod.getName());
                }
                else
                {
                    IDeclarationType type = declarationTypeMapping.createDeclarationType(dataType, referentType,
                                    primitiveTypeFound);
                    type.setParent(lastParameter);
                    lastParameter.setType(type);
                    log.debug(logInfo, "Update parameter type: " + dataType);
                }
            }
            else
            {
                IDeclarationType type = declarationTypeMapping.createDeclarationType(dataType, referentType,
                                primitiveTypeFound);
                type.setParent(lastMethod);
                lastMethod.setReturnType(type);
                log.debug(logInfo, "Update return " + dataType);
            }
        }
    }

    /**
     * This method should call, if the method parameter comment  was found.
     * 
     * @param uri the current document uri
     * @param nodeName the node name
     * @param attributeMap the document attribute map
     * @param nodePath the current node path (useful for detect hierarchy)
     */
    public void visitParameterComment(String uri, String nodeName, Map<String, String> attributeMap,
                    AbstractSAXDefaultHandler.NodePath nodePath)
    {
        String text = attributeMap.get("body");
        if (lastMethod != null && text != null && text.length() > 0)
        {
            // An empty comment is created on demand, so that parameter documentation or a
            // "@return" tag can be added to it.
            if (lastMethod.getComment() == null)
            {
                lastMethod.setComment(new CommentImpl());
            }
            if (lastParameterTypeIn)
            {
                if (lastParameter == null)
                {
                    log.warn(logInfo, "Could not found parameter to add comment: " + lastMethod.getName());
                }
                else
                {
                    lastParameter.setComment(text);
                }
            }
            else
            {
                String tag = "@return";
                lastMethod.getComment().addComment(tag, text);
            }
        }
    }

    /**
     * Registers an association with a text, if its element class is a text box.
     * 
     * @param a the association
     */
    public void visitAssocitaion(XMIAssociation a)
    {
        if (a == null || a.getText() == null)
        {
            return;
        }
        // Only text-box associations are kept, and a later association with the same id replaces
        // the earlier one.
        if ("TextBox".equalsIgnoreCase(a.getElementClass()))
        {
            this.associationMapping.put(a.getId(), a);
        }
    }

    /**
     * Marks the registered association with the given id as multiplicity association.
     * 
     * @param id the association id
     */
    public void visitAssocitaionMultiplicy(String id)
    {
        if (id == null)
        {
            return;
        }
        XMIAssociation a = this.associationMapping.get(id);
        if (a != null)
        {
            // Ids that were not registered as text-box associations are ignored.
            a.setMultiplicy(true);
        }
    }

    /**
     * This event set the last parsed href.
     * 
     * @param href the href
     */
    public void visitPackagedElementHref(String href)
    {
        lastHref = href;
    }

    /**
     * This event set the root path for the external references.
     * 
     * @param referentPath the last referenced path, this is the root path of the new repository reference
     */
    public void visitPackagedElementReferenceExtension(String referentPath)
    {
        if (lastHref != null)
        {
            // The href must split into exactly a file part and a fragment. For example,
            // "lib.xmi#MP1" updates every reference mounted at "MP1", setting its file name to
            // "lib.xmi" and its root path prefix to referentPath.
            List<String> hrefInfoList = StringHelper.splitAsList(lastHref, "#");
            if (hrefInfoList != null && hrefInfoList.size() == 2)
            {
                List<IModelRepositoryReference> refs = modelRepository.getModelRepositoryReferences();
                if (refs != null)
                {
                    for (IModelRepositoryReference ref : refs)
                    {
                        if (ref != null && ref.getMountPointId() != null
                                        && ref.getMountPointId().equals(hrefInfoList.get(1)))
                        {
                            // set root path prefix
                            ref.setFileName(hrefInfoList.get(0));
                            ref.setRootPathPrefix(referentPath);
                            log.debug(logInfo, "Updated model reference: " + ref);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reset internal state.
     */
    private void resetState()
    {
        // Only the primitive type flag is cleared. The last parsed elements are cleared separately
        // when a new scope begins.
        primitiveTypeFound = false;
    }
}

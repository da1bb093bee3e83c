package torvatra.model.oo.dao.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.configuration.PluginSpringHelper;
import torvatra.model.oo.configuration.SpringConfiguration;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ImplementationImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationPlugin;
import torvatra.model.traversemodel.ModelTraverserHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.language.sql.SQLInterpreter;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderSet;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavaFileGeneratorUtil;
import torvatra.xml.XMLConfig;

/**
 * Base of the plug-ins which create data access objects (DAO) from the tables of the database
 * models: for each table a DTO key class (if the table has a primary key), a DTO class, a raw DAO
 * interface and class (which access the database) and a DAO interface and class (which use the raw
 * DAO). The methods of the DAOs and the data access configuration come from the subclass.
 * <p>
 * Plug-in properties: <i>dataAccessException</i> (the unchecked exception the DAOs throw, default
 * <code>java.lang.IllegalStateException</code>), <i>readOnly</i> (only read methods), the Spring
 * properties of {@link PluginSpringHelper}, and the sub-configurations <i>dto.</i>, <i>dtoKey.</i>, <i>dao.</i> and <i>daoRaw.</i> with the keys
 * of {@link PluginDAOHelper} (<i>basePackage</i>, <i>basePackageImpl</i>, <i>classNameHeader</i>,
 * <i>classNameTrailer</i>, <i>classImplHeader</i>, <i>classImplTrailer</i>, <i>annotations</i>,
 * <i>implAnnotations</i>) and of the method helpers; <i>daoParentClassname</i> and
 * <i>daoRawParentClassname</i> name the parent classes of the DAO and raw DAO classes.
 */
public abstract class AbstractDAOTransformationPlugin extends AbstractOOTransformationPlugin
{
    /** The model type of the data access configuration files. */
    public static final ModelType DAO_CONFIG_MODEL = new ModelType(ModelType.CONF_MODEL, "dao", ".xml");

    /** The plug-in property of the exception the DAOs throw. */
    public static final String DATA_ACCESS_EXCEPTION = "dataAccessException";

    /** The plug-in property to create only read methods. */
    public static final String READ_ONLY = "readOnly";

    /** The name of the output OO model. */
    private static final String OO_MODEL_NAME = "OO-Model";

    /** The logger. */
    private static final Logger log = Logger.getLogger(AbstractDAOTransformationPlugin.class);

    /** The XML configuration the configuration documents are created with. */
    protected XMLConfig xmlConfig;

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationPlugin#initialize(torvatra.model.IModelConfiguration,
     *      torvatra.model.transformation.plugin.PluginConfiguration, boolean, torvatra.logger.LogInformation)
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInfo)
    {
        // The XML configuration is set before the parent initializes, so it exists even when
        // initialization fails. transform() returns early in that case.
        xmlConfig = new XMLConfig(logInfo);
        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInfo);
    }

    /**
     * Creates the DAO artefacts of each table of each database model of the input.
     * 
     * @see torvatra.model.transformation.ITransformationPlugin#transform(torvatra.logger.LogInformation, torvatra.model.IModelFilter,
     *      torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories)
     */
    @Override
    public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
        IModelRepositories outputModels)
    {
        ModelTransformationResult result = new ModelTransformationResult(logInfo);
        // Without initialization or input, the result is returned empty and no output repository
        // is touched.
        if (!isInitialized() || (inputModels == null) || (inputModels.getModelTypes() == null))
        {
            return result;
        }

        // Any repository registered for the configuration model type is cast to a string file
        // repository. One is created and registered only when none exists.
        StringFileModelRepository configRep = (StringFileModelRepository)outputModels.getModelRepository(null, DAO_CONFIG_MODEL, null);
        if (configRep == null)
        {
            configRep = new StringFileModelRepository(new ModelInformationImpl("DAO-Config", DAO_CONFIG_MODEL));
            outputModels.addModelRepository(configRep);
        }
        IWritableOOModelRepository rep = getOOOutputModelRepository(outputModels, OO_MODEL_NAME, ModelType.JAVA);
        IDependencyResolver<ICompilationUnit> dependencyResolver = initDependencyResolver(inputModels, outputModels);
        // This may be null when Spring is not configured; addToSpringConfiguration() then does
        // nothing.
        SpringConfiguration springConfig = PluginSpringHelper.getInstance().getSpringConfiguration(xmlConfig, getPluginConfiguration(),
            "The data access objects.");

        // the statements of the SQL input files, if any
        SQLFileModelRepository sqlFileInputModel = null;
        List<IDatabaseRepository> databaseModels = new ArrayList<IDatabaseRepository>();
        // If several SQL file repositories are among the inputs, only the last one is kept. It is
        // shared by all tables.
        for (KeyValueHolder<String, ModelType> namedModelType : inputModels.getModelTypes())
        {
            IModelRepository model = ModelTraverserHelper.getInstance().getModelRepository(result, inputModels, namedModelType.getKey(),
                namedModelType.getValue());
            if (model instanceof IDatabaseRepository)
            {
                databaseModels.add((IDatabaseRepository)model);
            }
            else if (model instanceof SQLFileModelRepository)
            {
                sqlFileInputModel = (SQLFileModelRepository)model;
            }
        }

        // One interpreter serves every table of every database model.
        SQLInterpreter sqlInterpreter = new SQLInterpreter(logInfo, new Configuration(), isVerbose());
        for (IDatabaseRepository databaseModel : databaseModels)
        {
            log.debug(logInfo, "Create the data access objects of the database model " + databaseModel.getModelInformation() + "...");
            Set<ISchema> schemas = databaseModel.getSchemas();
            // A model without schemas, or a schema without tables, is skipped rather than failing.
            if (schemas == null)
            {
                continue;
            }
            for (ISchema schema : schemas)
            {
                if (schema.getTables() == null)
                {
                    continue;
                }
                for (ITable table : schema.getTables())
                {
                    try
                    {
                        // getDocument() can throw. The error is recorded for that table only, and
                        // the remaining tables are still processed.
                        DAOArtefactHolder artefacts = new DAOArtefactHolder(databaseModel.getModelInformation(), databaseModel, sqlInterpreter,
                            sqlFileInputModel, table, xmlConfig.getDocument(), createClassBaseName(table.getName()), createDataAccessException());
                        createDAO(outputModels, rep, dependencyResolver, result, artefacts);
                        addToSpringConfiguration(artefacts, springConfig);
                    }
                    catch (ParserConfigurationException e)
                    {
                        result.addError("(DB-MODEL) Could not create the XML document of " + table.getSchemaDotName() + "!", e);
                    }
                }
            }
        }

        // The Spring configuration is written once, after all tables, so it holds the DAO classes
        // of every table.
        PluginSpringHelper.getInstance().createConfig(configRep, getPluginConfiguration(), springConfig);
        return result;
    }

    /**
     * Creates the DTO key, DTO, raw DAO and DAO of one table.
     * 
     * @param outputModels the output models
     * @param rep the OO output model
     * @param dependencyResolver the dependency resolver
     * @param modelTransformationResult the result
     * @param artefacts the DAO artefacts of the table
     */
    protected void createDAO(IModelRepositories outputModels, IWritableOOModelRepository rep, IDependencyResolver<ICompilationUnit> dependencyResolver,
        ModelTransformationResult modelTransformationResult, DAOArtefactHolder artefacts)
    {
        log.debug(modelTransformationResult, "Create the data access objects of " + artefacts.getEntityUniqueName() + "...");
        log.increaseHierarchyLevel(modelTransformationResult);

        PluginConfiguration pluginConfig = getPluginConfiguration();
        // Read methods are the default; only "true" limits the DAOs to reading.
        boolean readOnly = pluginConfig.getPropertyAsBoolean(READ_ONLY, "false");
        // the DTOs get no abstract base class, which the primary key persisted flag needs
        boolean supportIsPrimaryKeyPersisted = false;
        // The same set goes to both the DTO key step and the DTO step, so anything the key step
        // adds is seen when the DTO is built. The key must therefore be created first.
        Set<String> ignoreAttributeNames = new NaturalOrderSet<String>();
        Configuration dtoConfig = getSubConfiguration("dto.", "");
        // Default trailers are "", "Key", "DAORaw" and "DAO". Their implementation trailers
        // default to the trailer plus "Impl", for example "DAOImpl", and "Impl" for the DTO.
        Configuration dtoKeyConfig = getSubConfiguration("dtoKey.", "Key");
        Configuration daoRawConfig = getSubConfiguration("daoRaw.", "DAORaw");
        Configuration daoConfig = getSubConfiguration("dao.", "DAO");

        PluginDAOHelper helper = PluginDAOHelper.getInstance();
        // A key class exists only for tables with primary key attributes. addDTOImports() relies
        // on it being null otherwise.
        if ((artefacts.getEntity().getPkAttributes() != null) && (artefacts.getEntity().getPkAttributes().size() > 0))
        {
            helper.createDTOKey(modelTransformationResult, getModelConfiguration(), pluginConfig, rep, artefacts, dtoKeyConfig, ignoreAttributeNames,
                supportIsPrimaryKeyPersisted, dependencyResolver, modelTransformationResult);
        }
        // The DTO must exist before any DAO type is opened, because addDTOImports() reads its full
        // name.
        helper.createDTO(getModelConfiguration(), pluginConfig, rep, artefacts, dtoConfig, ignoreAttributeNames, supportIsPrimaryKeyPersisted,
            dependencyResolver, modelTransformationResult);

        // the raw DAO accesses the database
        IInterface daoRawInterface = createInterface(rep, artefacts, daoRawConfig, "The raw data access object of ");
        // It is stored before the methods are created, so the method creators can refer to the
        // interface.
        artefacts.setDAORawInterface(daoRawInterface);
        // Interface methods get no annotations; only the implementing classes receive them.
        addMethods(rep, createDAORawMethods(artefacts, daoRawConfig, modelTransformationResult, false, readOnly), null);
        // Each type is closed before the next one is opened, since the repository adds to its
        // current compilation unit and type.
        rep.closeInterface();

        IClass daoRawClass = createClass(rep, artefacts, daoRawConfig, daoRawInterface,
            pluginConfig.getProperty(PluginDAOHelper.DAO_RAW_PARENT_CLASSNAME, "").trim());
        artefacts.setDAORawClass(daoRawClass);
        addMethods(rep, createDAORawMethods(artefacts, daoRawConfig, modelTransformationResult, true, readOnly),
            helper.getDAOImplAnnotations(modelTransformationResult, daoRawConfig, null));
        rep.closeClass();

        // the DAO uses the raw DAO
        IInterface daoInterface = createInterface(rep, artefacts, daoConfig, "The data access object of ");
        artefacts.setDAOInterface(daoInterface);
        // For example, "OrderDAORaw" gives "orderDAORaw". The same name is used for the field, its
        // setter and the calls built by createDAOMethods(), so they must agree.
        String instanceName = StringHelper.changeFirstLetterToLowerCase(daoRawInterface.getName());
        addMethods(rep, createDAOMethods(artefacts, daoConfig, instanceName, modelTransformationResult, false, readOnly, supportIsPrimaryKeyPersisted),
            null);
        rep.closeInterface();

        IClass daoClass = createClass(rep, artefacts, daoConfig, daoInterface,
            pluginConfig.getProperty(PluginDAOHelper.DAO_PARENT_CLASSNAME, "").trim());
        artefacts.setDAOClass(daoClass);
        // The raw instance field and its setter are added before the methods, so they come first
        // in the class.
        addRawInstance(rep, daoRawInterface, instanceName);
        addMethods(rep, createDAOMethods(artefacts, daoConfig, instanceName, modelTransformationResult, true, readOnly, supportIsPrimaryKeyPersisted),
            helper.getDAOImplAnnotations(modelTransformationResult, daoConfig, null));
        rep.closeClass();

        log.decreaseHierarchyLevel(modelTransformationResult);
    }

    /**
     * Create the dao methods
     * 
     * @param artefacts the temporary artefacts
     * @param config the configuration
     * @param instanceName the name of the raw DAO instance
     * @param modelTransformationResult the model transformation result
     * @param implClass true if this will be an implementation class
     * @param readOnly true if only read only methods should be created
     * @param isPrimaryKeyPersistedSupport true if primary key updates are allowed
     * @return the list of dao methods and their imports
     */
    protected abstract List<KeyValueHolder<IMethod, IImportList>> createDAOMethods(DAOArtefactHolder artefacts, Configuration config, String instanceName,
        ModelTransformationResult modelTransformationResult, boolean implClass, boolean readOnly, boolean isPrimaryKeyPersistedSupport);

    /**
     * Create the raw dao methods, which access the database.
     * 
     * @param artefacts the temporary artefacts
     * @param config the configuration
     * @param modelTransformationResult the model transformation result
     * @param implClass true if this will be an implementation class
     * @param readOnly true if only read only methods should be created
     * @return the list of dao methods and their imports
     */
    protected abstract List<KeyValueHolder<IMethod, IImportList>> createDAORawMethods(DAOArtefactHolder artefacts, Configuration config,
        ModelTransformationResult modelTransformationResult, boolean implClass, boolean readOnly);

    /**
     * Creates the SQL condition of an attribute.
     * 
     * @param dbAttrName the database attribute name
     * @param objectName the object (property) name
     * @param counter the parameter counter, can be null
     * @param startOperation the operation in front of the parameter
     * @param endOperation the operation behind the parameter
     * @return the condition
     */
    protected abstract String createSQLCondition(String dbAttrName, String objectName, Integer counter, String startOperation, String endOperation);

    /**
     * Returns a sub-configuration of the plug-in configuration; if it has no class name trailer the
     * given one is set.
     * 
     * @param prefix the prefix, e.g. "dao."
     * @param defaultClassNameTrailer the default class name trailer
     * @return the configuration
     */
    private Configuration getSubConfiguration(String prefix, String defaultClassNameTrailer)
    {
        // Keys are taken from the plug-in properties under the prefix, for example
        // "dao.classNameTrailer".
        Properties properties = Configurator.getSubConfig(getPluginConfiguration().getProperties(), prefix, true);
        Configuration config = new Configuration(properties);
        if (!config.exist(PluginDAOHelper.CLASSNAME_TRAILER))
        {
            config.setProperty(PluginDAOHelper.CLASSNAME_TRAILER, defaultClassNameTrailer);
        }
        if (!config.exist(PluginDAOHelper.CLASSNAME_IMPL_TRAILER))
        {
            // This is derived after the trailer default is applied, so a configured trailer "Repo"
            // gives "RepoImpl".
            config.setProperty(PluginDAOHelper.CLASSNAME_IMPL_TRAILER, config.getProperty(PluginDAOHelper.CLASSNAME_TRAILER) + "Impl");
        }
        return config;
    }

    /**
     * Creates the class base name of a table, e.g. ORDER_ITEM gives OrderItem.
     * 
     * @param tableName the table name
     * @return the class base name
     */
    private String createClassBaseName(String tableName)
    {
        String name = tableName;
        // Only names written entirely in upper case are lower-cased first, so "ORDER_ITEM" becomes
        // "order_item" and then "OrderItem". Mixed-case names go to the camel-case step unchanged.
        if (name.equals(name.toUpperCase()))
        {
            name = name.toLowerCase();
        }
        return StringHelper.toCamelCase(name, true);
    }

    /**
     * Creates the data access exception of the property {@value #DATA_ACCESS_EXCEPTION}.
     * 
     * @return the exception
     */
    private ExceptionImpl createDataAccessException()
    {
        // The default is IllegalStateException. Surrounding blanks of a configured name are
        // removed.
        String name = getPluginConfiguration().getProperty(DATA_ACCESS_EXCEPTION, IllegalStateException.class.getName()).trim();
        return new ExceptionImpl(new DeclarationTypeImpl(name), null);
    }

    /**
     * Opens the package of a DAO interface, creates its compilation unit and the interface; the
     * interface is left open.
     * 
     * @param rep the OO model
     * @param artefacts the DAO artefacts
     * @param config the configuration of the DAO type
     * @param text the start of the comment
     * @return the interface
     */
    private IInterface createInterface(IWritableOOModelRepository rep, DAOArtefactHolder artefacts, Configuration config, String text)
    {
        // A package held by the artefacts wins over the configured basePackage, which defaults to
        // "dao".
        String packageName = artefacts.getPackageName(DAOArtefactHolder.PackageType.DAO);
        if (packageName == null)
        {
            packageName = config.getProperty("basePackage", "dao");
        }
        rep.addPackage(packageName, null);
        String name = PluginDAOHelper.getInstance().createBaseName(getModelConfiguration(), artefacts.getClassBaseName(), config);
        log.debug(getLogInformation(), "Create the interface " + packageName + "." + name);
        // The unit is created after its package is added, so it belongs to that package.
        ICompilationUnit unit = rep.addCompilationUnit(name, null, null);
        addDTOImports(unit, artefacts);
        IComment comment = new CommentImpl();
        comment.addComment("<p>" + text + "the database entity <code>" + artefacts.getEntityUniqueName() + "</code>.</p>");
        return rep.addInterface(name, null, comment, PUBLIC, null, -1);
    }

    /**
     * Opens the implementation package of a DAO, creates its compilation unit and the class which
     * implements the interface and extends the configured parent class; the class is left open.
     * 
     * @param rep the OO model
     * @param artefacts the DAO artefacts
     * @param config the configuration of the DAO type
     * @param implementedInterface the interface
     * @param parentClassName the full name of the parent class, empty for none
     * @return the class
     */
    private IClass createClass(IWritableOOModelRepository rep, DAOArtefactHolder artefacts, Configuration config, IInterface implementedInterface,
        String parentClassName)
    {
        String packageName = artefacts.getPackageName(DAOArtefactHolder.PackageType.DAO_IMPL);
        if (packageName == null)
        {
            // Without basePackageImpl, the implementation goes into the base package plus ".impl",
            // for example "dao.impl".
            packageName = config.getProperty("basePackageImpl", config.getProperty("basePackage", "dao") + ".impl");
        }
        rep.addPackage(packageName, null);
        String name = PluginDAOHelper.getInstance().createImplName(getModelConfiguration(), artefacts.getClassBaseName(), config);
        log.debug(getLogInformation(), "Create the class " + packageName + "." + name);
        ICompilationUnit unit = rep.addCompilationUnit(name, null, null);
        // The interface is imported because the implements clause below uses only its simple name.
        unit.addImport(implementedInterface.getFullqualifiedName());
        addDTOImports(unit, artefacts);

        IComment comment = new CommentImpl();
        comment.addComment("<p>Implements the {@link " + implementedInterface.getName() + "} of the database entity <code>"
            + artefacts.getEntityUniqueName() + "</code>.</p>");
        List<String> annotationImports = new ArrayList<String>();
        IMetaDataReferences annotations = PluginDAOHelper.getInstance().getDAOAnnotations(getLogInformation(), config, annotationImports);
        // The class must exist before its annotations can be attached to it.
        IClass result = rep.addClass(name, null, comment, PUBLIC, null, -1);
        PluginDAOHelper.getInstance().addAnnotations(result, annotations);
        for (String annotationImport : annotationImports)
        {
            unit.addImport(annotationImport);
        }

        // An empty name means no parent class; the caller has already trimmed it.
        if (parentClassName.length() > 0)
        {
            unit.addImport(parentClassName);
            // The import carries the full name, while the extends clause uses the simple one:
            // "a.b.Base" gives "Base".
            rep.addExtends(new DeclarationTypeImpl(FileGeneratorUtil.cutPackageName(parentClassName)), -1);
        }
        rep.addImplements(new DeclarationTypeImpl(implementedInterface.getName()), -1);
        JavaFileGeneratorUtil.addLoggerAttribute(getLogInformation(), result, name);
        return result;
    }

    /**
     * Adds the imports of the exception, the DTO and the DTO keys the DAO methods use.
     * 
     * @param unit the compilation unit of a DAO
     * @param artefacts the DAO artefacts
     */
    private void addDTOImports(ICompilationUnit unit, DAOArtefactHolder artefacts)
    {
        unit.addImport(artefacts.getDataAccessException().getName());
        unit.addImport(artefacts.getDTOClass().getFullqualifiedName());
        // The key class and the non-temporality key interface are optional and are imported only
        // when present.
        if (artefacts.getDTOKeyClass() != null)
        {
            unit.addImport(artefacts.getDTOKeyClass().getFullqualifiedName());
        }
        if (artefacts.getDTONonTemporalityKeyInterface() != null)
        {
            unit.addImport(artefacts.getDTONonTemporalityKeyInterface().getFullqualifiedName());
        }
    }

    /**
     * Adds the raw DAO instance and its setter to the current DAO class.
     * 
     * @param rep the OO model
     * @param daoRawInterface the raw DAO interface
     * @param instanceName the instance name
     */
    private void addRawInstance(IWritableOOModelRepository rep, IInterface daoRawInterface, String instanceName)
    {
        rep.getCurrentCompilationUnit().addImport(daoRawInterface.getFullqualifiedName());
        IDeclarationType type = new DeclarationTypeImpl(daoRawInterface.getName());
        // The field is private and is filled only through the setter added below.
        rep.addAttribute(instanceName, new CommentImpl("The raw data access object."), type, PRIVATE, null, -1);

        String setterName = "set" + StringHelper.changeFirstLetterToUpperCase(instanceName);
        IMethod setter = rep.addMethod(setterName, null, new CommentImpl("Sets the raw data access object."), DeclarationTypeImpl.VOID, PUBLIC, null, -1);
        setter.addParameter(new ParameterImpl(instanceName, type, null));
        // "this." is required because the parameter has the same name as the field.
        setter.setImplementation(new ImplementationImpl("this." + instanceName + " = " + instanceName + ";", null));
        setter.getComment().addComment("@param", instanceName + " the raw data access object.");
    }

    /**
     * Adds the methods to the current type and their imports to the current compilation unit.
     * 
     * @param rep the OO model
     * @param methods the methods and their imports
     * @param annotations the annotations of each method, can be null
     */
    private void addMethods(IWritableOOModelRepository rep, List<KeyValueHolder<IMethod, IImportList>> methods, IMetaDataReferences annotations)
    {
        ICompilationUnit unit = rep.getCurrentCompilationUnit();
        for (KeyValueHolder<IMethod, IImportList> method : methods)
        {
            if (annotations != null)
            {
                // The same annotation object is set on every method, replacing any it already had.
                method.getKey().setMetaDataReferences(annotations);
            }
            rep.addMethod(method.getKey(), -1);
            // A null import list means the method needs no imports.
            if (method.getValue() != null)
            {
                unit.addImports(method.getValue());
            }
        }
    }

    /**
     * Adds the raw DAO class and the DAO class to the Spring configuration (nothing if Spring is not
     * configured).
     * 
     * @param artefacts the DAO artefacts
     * @param springConfig the Spring configuration, can be null
     */
    private void addToSpringConfiguration(DAOArtefactHolder artefacts, SpringConfiguration springConfig)
    {
        if (springConfig == null)
        {
            return;
        }
        // Both classes are read from the artefacts, so this must run after createDAO() has stored
        // them.
        PluginSpringHelper.getInstance().addClassToConfiguration(artefacts.getInputModelInformation(), getPluginConfiguration(), "daoRaw", springConfig,
            artefacts.getDAORawClass());
        PluginSpringHelper.getInstance().addClassToConfiguration(artefacts.getInputModelInformation(), getPluginConfiguration(), "dao", springConfig,
            artefacts.getDAOClass());
    }
}

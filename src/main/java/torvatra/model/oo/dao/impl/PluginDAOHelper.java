package torvatra.model.oo.dao.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.annotation.DatabaseDataOrigin;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelInformation;
import torvatra.model.IStereotype;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.dao.DAOArtefactHolder;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.oo.dao.TemporalityArtefactHolder;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImplementationImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.transformation.plugin.DTOTransformer;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.impl.transformation.plugin.dto.DTOGeneratorUtil;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.language.oo.java.JavaAnnotations;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configuration;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavaFileGeneratorUtil;
import torvatra.util.generator.util.JavadocGeneratorTagUtil;

/**
 * This class provides a helper implementation for the data acess object (dao).<br/>
 */
public final class PluginDAOHelper
{
    // Property key
    /** The key to the class name header */
    public static final String CLASSNAME_HEADER = "classNameHeader";
    /** The key to the class name trailer */
    public static final String CLASSNAME_TRAILER = "classNameTrailer";
    /** The key to the class impl name header */
    public static final String CLASSNAME_IMPL_HEADER = "classImplHeader";
    /** The key to the class impl name trailer */
    public static final String CLASSNAME_IMPL_TRAILER = "classImplTrailer";
    /** The key to the annotation. If this value is not set or empty no annotation is used. */
    public static final String ANNOTATIONS = "annotations";
    /** The key to the implementation annotation. If this value is not set, then @Override is used */
    public static final String IMPL_ANNOTATIONS = "implAnnotations";
    /** The key to the use cache property */
    public static final String USE_CACHE = "useCache";
    /** The key to the use torvatra profiler property */
    public static final String USE_TORVATRA_PROFILER = "useTorvaTraProfiler";

    /**
     * The key to the implementation parent class for the dao. <br>
     * Normally this parent has normally a generic type like:
     * 
     * <pre>
     * public interface BaseDAO&lt;T&gt;
     * {}
     * 
     * public class BaseDAOImpl&lt;T&gt; implements BaseDAO&lt;T&gt;
     * {}
     * </pre>
     */
    public static final String DAO_PARENT_CLASSNAME = "daoParentClassname";

    /**
     * The key to the implementation parent class for the dao. <br>
     * Normally this parent has normally a generic type like:
     * 
     * <pre>
     * public interface BaseDAO&lt;T&gt;
     * {}
     * 
     * public class BaseDAOImpl&lt;T&gt; implements BaseDAO&lt;T&gt;
     * {}
     * </pre>
     */
    public static final String DAO_RAW_PARENT_CLASSNAME = "daoRawParentClassname";

    /**
     * The key to the support raw default extend property. Defines if a default extends will be added or not (if no extends are defined).
     */
    public static final String SUPPORT_RAW_DEFAULT_EXTEND = "supportRawDefaultExtend";

    /**
     * The key to the support default extend property. Defines if a default extends will be added or not (if no extends are defined).
     */
    public static final String SUPPORT_DEFAULT_EXTEND = "supportDefaultExtend";

    /** the logger instance */
    private static final Logger log = Logger.getLogger(PluginDAOHelper.class);

    /** The string identifier */
    private static final String STRING_IDENTIFIER = "\"";

    /** Defines the public modifiers */
    private static IModifiers PUBLIC;

    /** Defines the private modifiers */
    private static IModifiers PRIVATE;

    /** The predefined DTO stereotype */
    private static IStereotype DTO_STEREOTYPE;

    /** The predefined DAO-DTO stereotype */
    private static IStereotype DAO_STEREOTYPE;

    /** the static instance */
    private static PluginDAOHelper instance;

    /**
     * The modifier and stereotype fields must be set before the instance is created on the last
     * line, because the constructor reads DTO_STEREOTYPE and DAO_STEREOTYPE. Creating the instance
     * first would put null stereotypes into the shared references.
     */
    static
    {
        PUBLIC = new ModifiersImpl(JavaModifier.PUBLIC);
        PRIVATE = new ModifiersImpl(JavaModifier.PRIVATE);
        DTO_STEREOTYPE = new StereotypeImpl("torvatra.stereotype.DTO", null);
        DAO_STEREOTYPE = new StereotypeImpl("torvatra.stereotype.DAO-DTO", null);
        instance = new PluginDAOHelper();
    }

    /** encapsulated instance of a dto transformer */
    private DTOTransformer transformer;

    /** The DTO meta data reference (is a stereotype) */
    private IMetaDataReferences dataReferences;

    /**
     * Constructor
     */
    private PluginDAOHelper()
    {
        dataReferences = new MetaDataReferencesImpl();
        dataReferences.addStereotype(DTO_STEREOTYPE);
        dataReferences.addStereotype(DAO_STEREOTYPE);
        // This object is frozen only after both stereotypes are added, because the same object is
        // attached to every class built by createClass and to the non temporality key interface.
        dataReferences.readOnly();
    }

    /**
     * @return the static instance
     */
    public static PluginDAOHelper getInstance()
    {
        // A single shared instance; the DTO transformer it holds is created on first use in
        // transformToDTO.
        return instance;
    }

    /**
     * Adds the annotations to an implementation class.
     * 
     * @param daoImplClass the implementation class
     * @param daoAnnotations the annotations
     */
    public void addAnnotations(IClass daoImplClass,
                               IMetaDataReferences daoAnnotations)
    {
        // Null annotations leave the class unchanged. A class without references takes the given
        // references object itself; otherwise the annotations are added to its existing ones.
        if (daoAnnotations != null)
        {
            if (daoImplClass.getMetaDataReferences() == null)
            {
                daoImplClass.setMetaDataReferences(daoAnnotations);
            }
            else
            {
                daoImplClass.getMetaDataReferences().addMetaDataReferences(daoAnnotations);
            }
        }
    }

    /**
     * @param logInfo to use for logging
     * @param config The configuration to use
     * @param importDaoAnnotationsNames The imported annotation names
     * @return the dao annotation using the property key {@link #ANNOTATIONS}
     */
    public IMetaDataReferences getDAOAnnotations(LogInformation logInfo,
                                                 Configuration config,
                                                 List<String> importDaoAnnotationsNames)
    {
        // When the annotations property is not set, null is passed on as the annotation text.
        return OOPluginHelper.getInstance().getAnnotations(logInfo, config.getProperty(ANNOTATIONS), importDaoAnnotationsNames);
    }

    /**
     * Gets the dao property implementation annotations.<br>
     * The default value is "@Override".
     * 
     * @param logInfo to use for logging
     * @param config The config to use
     * @param importDaoAnnotationsNames The imported annotation names
     * @return the annotation
     */
    public IMetaDataReferences getDAOImplAnnotations(LogInformation logInfo,
                                                     Configuration config,
                                                     List<String> importDaoAnnotationsNames)
    {
        // Without implAnnotations, the text @Override is parsed.
        return OOPluginHelper.getInstance().getAnnotations(logInfo,
                                                           config.getProperty(IMPL_ANNOTATIONS, "@Override"),
                                                           importDaoAnnotationsNames);
    }

    /**
     * @param modelConfig The model configuration
     * @param baseName the base class name
     * @param config the configuration
     * @return the dto base class name (surrounded by the class name header and trailer)
     */
    public String createBaseName(IModelConfiguration modelConfig,
                                 String baseName,
                                 Configuration config)
    {
        // Missing header or trailer properties count as empty strings. With header I, trailer DAO
        // and base name Customer, prepareName receives ICustomerDAO.
        String className = modelConfig.prepareName(config.getProperty(CLASSNAME_HEADER, "")
                                                   + baseName
                                                   + config.getProperty(CLASSNAME_TRAILER, ""));
        return className;
    }

    /**
     * @param modelConfig The model configuration
     * @param baseName the base class name
     * @param config the configuration
     * @return the implementation class name (surrounded by the class impl header and trailer)
     */
    public String createImplName(IModelConfiguration modelConfig,
                                 String baseName,
                                 Configuration config)
    {
        // Same scheme as createBaseName, using the impl header and trailer properties.
        String className = modelConfig.prepareName(config.getProperty(CLASSNAME_IMPL_HEADER, "")
                                                   + baseName
                                                   + config.getProperty(CLASSNAME_IMPL_TRAILER, ""));
        return className;
    }

    /**
     * Creates the temporality key objects.<br>
     * Implements the follosing code (with multiple temporal datatypes):
     * 
     * <pre>
     * public interface ITemporality extends IDateTemporal, INumberTemporal
     * {}
     * public interface IDateTemporal
     * {}
     * public class DateTemporal implements IDateTemporal
     * {
     *     private Date from;
     *     private Date to;
     * 
     *     getter/setter methods
     * }
     * public interface INumberTemporal
     * {}
     * public class NumberTemporal implements INumberTemporal
     * {
     *     private Date from;
     *     private Date to;
     * 
     *     getter/setter methods
     * }
     * public class Temporality implements ITemporality 
     * {
     *     private Date from;
     *     private Date to;
     * 
     *     getter/setter methods
     * }
     * </pre>
     * 
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param pluginConfig The plugin configuration
     * @param rep the model repository
     * @param modelInfo the model information
     * @param temporalityConfig the temporality configuration
     * @param config the configuration to use
     * @param ignoreAttributeNames The attribute names to ignore
     * @param supportIsPrimaryKeyPersisted If true, call also the setIsPrimaryKeyPersisted() method in setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return The temporality holder.
     */
    public TemporalityArtefactHolder createGeneralDTOTemporalityKeyObject(LogInformation logInfo,
                                                                          IModelConfiguration modelConfig,
                                                                          PluginConfiguration pluginConfig,
                                                                          IWritableOOModelRepository rep,
                                                                          IModelInformation modelInfo,
                                                                          Map<String, KeyValueHolder<String, String>> temporalityConfig,
                                                                          Configuration config,
                                                                          Set<String> ignoreAttributeNames,
                                                                          boolean supportIsPrimaryKeyPersisted,
                                                                          IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                                          ModelTransformationResult modelTransformationResult)
    {
        TemporalityArtefactHolder holder = new TemporalityArtefactHolder(temporalityConfig);

        // Open the temporality package
        rep.addPackage(config.getProperty("basePackage", "dto") + ".temporality", null);

        log.debug(logInfo,
                  "Create temporal type interfaces");
        // This level increase is matched by the decrease at the end of
        // createDTOTemporalityKeyTypeInterface, not in this method. Calling that method on its own
        // lowers the level once without a matching increase.
        log.increaseHierarchyLevel(logInfo);

        // Step 1: create the data type interfaces and classes - IDateTemporal and DateTemporal (e.g. known data type Date)
        IDeclarationType dateType = new DeclarationTypeImpl("java.util.Date");
        // Only java.util.Date is used as the field type. The keys of temporalityConfig name the
        // interfaces and classes but never change the field type.
        createDTOTemporalityKeyTypeInterface(logInfo,
                                             modelConfig,
                                             pluginConfig,
                                             rep,
                                             modelInfo,
                                             temporalityConfig,
                                             config,
                                             holder,
                                             dateType,
                                             ignoreAttributeNames,
                                             supportIsPrimaryKeyPersisted,
                                             dependencyResolver,
                                             modelTransformationResult);

        // check if exist any temporal type interface. If not than do nothing!
        if (holder.getTemporalityTypeInterfaces() != null && holder.getTemporalityTypeInterfaces().size() > 0)
        {
            // Step 2: create the ITemporality interface
            IInterface temporalityKeyInterface = createDTOTemporalityKeyInterface(logInfo,
                                                                                  modelConfig,
                                                                                  pluginConfig,
                                                                                  rep,
                                                                                  modelInfo,
                                                                                  config,
                                                                                  holder,
                                                                                  dateType);

            // Step 3: create the base class
            String className = createBaseName(modelConfig, "Temporality", config);
            log.debug(logInfo,
                      "Create temporality key class: " + className);

            // add the base class compilation unit
            rep.addCompilationUnit(className, null, null);

            // add the imports
            rep.addImport(dateType.toString(), -1);

            // define the class
            IClass temporalityKeyClass = createClass(rep,
                                                     modelInfo,
                                                     pluginConfig,
                                                     className,
                                                     "<p>The temporality key class <code>" + className + "</code></p>.");
            // The class is stored in the holder while it is still open, before its fields are
            // added.
            holder.setTemporalityClass(temporalityKeyClass);

            // add the implements
            rep.addImplements(new DeclarationTypeImpl(temporalityKeyInterface.getName()), -1);

            // now we have to add the attributes for the temporality base class
            for (String type : temporalityConfig.keySet())
            {
                // Each configured type adds its own from and to fields to the one Temporality
                // class. Two entries that share a from or to name therefore produce the same
                // attribute name twice.
                KeyValueHolder<String, String> fromTo = temporalityConfig.get(type);

                // refactoring the declaration type
                ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(logInfo,
                                                                                       rep.getCurrentCompilationUnit(),
                                                                                       dateType);

                // Create the from and to attributes
                IAttribute fromAttr = rep.addAttribute(createAttrName(logInfo, modelConfig, fromTo.getKey()),
                                                       null,
                                                       dateType,
                                                       PRIVATE,
                                                       null,
                                                       null,
                                                       -1);
                IAttribute toAttr = rep.addAttribute(createAttrName(logInfo, modelConfig, fromTo.getValue()),
                                                     null,
                                                     dateType,
                                                     PRIVATE,
                                                     null,
                                                     null,
                                                     -1);

                // Add annotations, no generation of annotations in this case

                // Add the interface methods declarations
                IMethod method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalityKeyInterface,
                                                                                fromAttr.getName(),
                                                                                fromAttr.getName(),
                                                                                fromAttr,
                                                                                null,
                                                                                JavaAnnotations.OVERRIDE_ANNOATION);
                // Accessor declarations go straight onto the already closed ITemporality interface
                // object and lose their modifiers, so they print as plain interface methods. They
                // carry @Override because the extended type interfaces declare accessors built
                // from the same from and to names.
                method.setModifiers(null);
                method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                        temporalityKeyInterface,
                                                                        fromAttr.getName(),
                                                                        fromAttr.getName(),
                                                                        fromAttr,
                                                                        null,
                                                                        JavaAnnotations.OVERRIDE_ANNOATION,
                                                                        pluginConfig.getCodeFormatting(),
                                                                        false,
                                                                        supportIsPrimaryKeyPersisted,
                                                                        dependencyResolver);
                method.setModifiers(null);
                
                method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalityKeyInterface,
                                                                        toAttr.getName(),
                                                                        toAttr.getName(),
                                                                        toAttr, null,
                                                                        JavaAnnotations.OVERRIDE_ANNOATION);
                method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                        temporalityKeyInterface,
                                                                        toAttr.getName(),
                                                                        toAttr.getName(),
                                                                        toAttr,
                                                                        null,
                                                                        JavaAnnotations.OVERRIDE_ANNOATION,
                                                                        pluginConfig.getCodeFormatting(),
                                                                        false,
                                                                        supportIsPrimaryKeyPersisted,
                                                                        dependencyResolver);
                method.setModifiers(null);
            }
            // The class is closed before transformToDTO, which then processes the current
            // compilation unit. No temporality attributes are passed, so no equalsNonTemporality
            // method is added here.
            rep.closeClass();

            // transform the current class into a DTO
            transformToDTO(logInfo,
                           rep,
                           pluginConfig,
                           config,
                           dependencyResolver,
                           null,
                           ignoreAttributeNames,
                           supportIsPrimaryKeyPersisted,
                           modelTransformationResult);
        }

        // With an empty temporalityConfig the holder carries only an empty type interface map, and
        // no ITemporality interface or Temporality class is created or set.
        return holder;
    }

    /**
     * Create the temporality key interface
     * 
     * @param logInfo to use for logging
     * @param modelConfig the model configuration
     * @param pluginConfig the plugin configuration
     * @param rep the model repository
     * @param modelInfo the model information
     * @param config the configuration to use
     * @param holder the holder
     * @param dateType the date type
     * @return the data type interface
     */
    public IInterface createDTOTemporalityKeyInterface(LogInformation logInfo,
                                                       IModelConfiguration modelConfig,
                                                       PluginConfiguration pluginConfig,
                                                       IWritableOOModelRepository rep,
                                                       IModelInformation modelInfo,
                                                       Configuration config,
                                                       TemporalityArtefactHolder holder,
                                                       IDeclarationType dateType)
    {
        // Requires the holder to carry the type interface map already, as set by
        // createDTOTemporalityKeyTypeInterface. A null map fails in the extends loop below.
        String interfaceName = createBaseName(modelConfig, "ITemporality", config);
        log.debug(logInfo,
                  "Create temporality key interface: " + interfaceName);

        // add the interface compilation unit
        rep.addCompilationUnit(interfaceName, null, null);

        // add the imports
        rep.addImport(dateType.toString(), -1);

        IComment comment = new CommentImpl();
        comment.addComment("<p>The temporality key interface <code>" + interfaceName + "</code></p>.");
        ModelInformationHelper.getInstance().updateJavadocModelVersion(modelInfo, comment, pluginConfig);
        IInterface temporalityKeyInterface = rep.addInterface(interfaceName, null, comment, PUBLIC, null, -1);

        // add the import
        rep.addImport(dateType.toString(), -1);

        // inherits all data types from the interfaces DTO interfaces
        for (IInterface i : holder.getTemporalityTypeInterfaces().values())
        {
            // One extends entry is added per temporal type interface, following the map's value
            // order. ITemporality thus inherits the accessor declarations of every type interface,
            // such as IDateTemporal.
            rep.addExtends(new DeclarationTypeImpl(i.getName()), -1);
        }

        // The holder gets the interface while it is still open. The caller later adds accessor
        // declarations to this object directly, after it has been closed.
        holder.setTemporalityInterface(temporalityKeyInterface);
        rep.closeInterface();
        return temporalityKeyInterface;
    }

    /**
     * Creates the temporality key interface for the given type as key.
     * 
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param pluginConfig The plugin configuration
     * @param rep the model repository
     * @param modelInfo the model information
     * @param temporalityConfig the temporality configuration
     * @param config the configuration to use
     * @param holder the temporality holder
     * @param dateType The date type
     * @param ignoreAttributeNames The attribute names to ignore
     * @param supportIsPrimaryKeyPersisted If true, call also the setIsPrimaryKeyPersisted() method in setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return the temporality data type key interfaces
     */
    public Map<String, IInterface> createDTOTemporalityKeyTypeInterface(LogInformation logInfo,
                                                                        IModelConfiguration modelConfig,
                                                                        PluginConfiguration pluginConfig,
                                                                        IWritableOOModelRepository rep,
                                                                        IModelInformation modelInfo,
                                                                        Map<String, KeyValueHolder<String, String>> temporalityConfig,
                                                                        Configuration config,
                                                                        TemporalityArtefactHolder holder,
                                                                        IDeclarationType dateType,
                                                                        Set<String> ignoreAttributeNames,
                                                                        boolean supportIsPrimaryKeyPersisted,
                                                                        IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                                        ModelTransformationResult modelTransformationResult)
    {
        Map<String, IInterface> temporalTypeInterfaces = new NaturalOrderMap<String, IInterface>();
        for (String type : temporalityConfig.keySet())
        {
            // build interface name for a specific temporal type (e.g. datatype Date -> IDateTemporal)
            String interfaceTypeName = createBaseName(modelConfig, "I" + StringHelper.changeFirstLetterToUpperCase(type) + "Temporal", config);
            log.debug(logInfo,
                      "Create temporal type key interface: " + interfaceTypeName);

            // add the interface compilation unit
            rep.addCompilationUnit(interfaceTypeName, null, null);

            // add the imports
            rep.addImport(dateType.toString(), -1);

            IComment comment = new CommentImpl();
            comment.addComment("<p>The temporal "
                               + type
                               + " key interface <code>"
                               + interfaceTypeName
                               + "</code></p>.");
            ModelInformationHelper.getInstance().updateJavadocModelVersion(modelInfo, comment, pluginConfig);
            IInterface temporalTypeKeyInterface = rep.addInterface(interfaceTypeName, null, comment, PUBLIC, null, -1);

            // close data temporal type interface
            rep.closeInterface();
            // The interface is already closed. Its accessor declarations are added later directly
            // on this object, after the implementing class has been opened.
            temporalTypeInterfaces.put(type, temporalTypeKeyInterface);

            // create DataTemporality class for the temporality interface
            String classTypeName = createBaseName(modelConfig,
                                                  StringHelper.changeFirstLetterToUpperCase(type) + "Temporal",
                                                  config);
            log.debug(logInfo,
                      "Create temporal type key class: " + classTypeName);

            // add the base class compilation unit
            rep.addCompilationUnit(classTypeName, null, null);

            // add the imports
            rep.addImport(dateType.toString(), -1);

            comment = new CommentImpl();
            comment.addComment("<p>The temporal "
                               + type
                               + " key class <code>"
                               + classTypeName
                               + "</code></p>.");
            ModelInformationHelper.getInstance().updateJavadocModelVersion(modelInfo, comment, pluginConfig);
            IClass temporalTypeKeyClass = rep.addClass(classTypeName, null, comment, PUBLIC, null, -1);

            // add the implements to data temporality interface for the DataTemporality class
            rep.addImplements(new DeclarationTypeImpl(temporalTypeKeyInterface.getName()), -1);

            // define the attributes the data temporality class (e.g. private Date from, to;)
            KeyValueHolder<String, String> fromTo = temporalityConfig.get(type);

            // The from and to field names come from the key and value of the configured pair,
            // camel cased by createAttrName.
            IAttribute fromAttr = rep.addAttribute(createAttrName(logInfo, modelConfig, fromTo.getKey()),
                                                   null,
                                                   dateType,
                                                   PRIVATE,
                                                   null,
                                                   null,
                                                   -1);
            IAttribute toAttr = rep.addAttribute(createAttrName(logInfo, modelConfig, fromTo.getValue()),
                                                 null,
                                                 dateType,
                                                 PRIVATE,
                                                 null,
                                                 null,
                                                 -1);

            // Create the get and set methods for the interface and the class
            IMethod method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalTypeKeyInterface,
                                                                            fromAttr.getName(),
                                                                            fromAttr.getName(),
                                                                            fromAttr,
                                                                            null,
                                                                            null);
            // The interface side gets no annotation and no modifiers. The class side below gets
            // @Override plus an @see comment pointing at the interface method.
            method.setModifiers(null);
            method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalTypeKeyClass,
                                                                    fromAttr.getName(),
                                                                    fromAttr.getName(),
                                                                    fromAttr, null,
                                                                    JavaAnnotations.OVERRIDE_ANNOATION);
            // The @see comment is built from the class method just created, whose signature
            // matches the interface declaration above.
            comment = new CommentImpl();
            comment.addComment("@see",
                               JavadocGeneratorTagUtil.createSeeComment(temporalTypeKeyInterface.getFullqualifiedName(),
                                                                        method));
            method.setComment(comment);

            method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                    temporalTypeKeyInterface,
                                                                    fromAttr.getName(),
                                                                    fromAttr.getName(),
                                                                    fromAttr,
                                                                    null,
                                                                    null,
                                                                    pluginConfig.getCodeFormatting(),
                                                                    false,
                                                                    supportIsPrimaryKeyPersisted,
                                                                    dependencyResolver);
            method.setModifiers(null);
            method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                    temporalTypeKeyClass,
                                                                    fromAttr.getName(),
                                                                    fromAttr.getName(),
                                                                    fromAttr,
                                                                    null,
                                                                    JavaAnnotations.OVERRIDE_ANNOATION,
                                                                    pluginConfig.getCodeFormatting(),
                                                                    false,
                                                                    supportIsPrimaryKeyPersisted,
                                                                    dependencyResolver);
            comment = new CommentImpl();
            comment.addComment("@see",
                               JavadocGeneratorTagUtil.createSeeComment(temporalTypeKeyInterface.getFullqualifiedName(),
                                                                        method));
            method.setComment(comment);

            method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalTypeKeyInterface,
                                                                    toAttr.getName(),
                                                                    toAttr.getName(),
                                                                    toAttr, null,
                                                                    null);
            method.setModifiers(null);
            method = DTOGeneratorUtil.getInstance().addGetterMethod(temporalTypeKeyClass,
                                                                    toAttr.getName(),
                                                                    toAttr.getName(),
                                                                    toAttr, null,
                                                                    JavaAnnotations.OVERRIDE_ANNOATION);
            comment = new CommentImpl();
            comment.addComment("@see",
                               JavadocGeneratorTagUtil.createSeeComment(temporalTypeKeyInterface.getFullqualifiedName(),
                                                                        method));
            method.setComment(comment);

            method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                    temporalTypeKeyInterface,
                                                                    toAttr.getName(),
                                                                    toAttr.getName(),
                                                                    toAttr,
                                                                    null,
                                                                    null,
                                                                    pluginConfig.getCodeFormatting(),
                                                                    false,
                                                                    supportIsPrimaryKeyPersisted,
                                                                    dependencyResolver);
            method.setModifiers(null);
            method = DTOGeneratorUtil.getInstance().addSetterMethod(logInfo,
                                                                    temporalTypeKeyClass,
                                                                    toAttr.getName(),
                                                                    toAttr.getName(),
                                                                    toAttr,
                                                                    null,
                                                                    JavaAnnotations.OVERRIDE_ANNOATION,
                                                                    pluginConfig.getCodeFormatting(),
                                                                    false,
                                                                    supportIsPrimaryKeyPersisted,
                                                                    dependencyResolver);
            comment = new CommentImpl();
            comment.addComment("@see",
                               JavadocGeneratorTagUtil.createSeeComment(temporalTypeKeyInterface.getFullqualifiedName(),
                                                                        method));
            method.setComment(comment);
            // Each temporal type class is closed and transformed on its own, once per loop pass.
            rep.closeClass();

            // transform the current class into a DTO
            transformToDTO(logInfo,
                           rep,
                           pluginConfig,
                           config,
                           dependencyResolver,
                           null,
                           ignoreAttributeNames,
                           supportIsPrimaryKeyPersisted,
                           modelTransformationResult);
        }

        // The map is stored even when it is empty. The caller checks its size to decide whether
        // the ITemporality interface and the Temporality class are created.
        holder.setTemporalityTypeInterfaces(temporalTypeInterfaces);

        // Pairs with the increase made by createGeneralDTOTemporalityKeyObject before it called
        // this method.
        log.decreaseHierarchyLevel(logInfo);
        return temporalTypeInterfaces;
    }

    /**
     * Create the dto non temporality key object.
     * 
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param pluginConfig The plugin configuration
     * @param rep the model repository
     * @param artefacts Encapsulating artefacts
     * @param metadataReferences The meta data references (normally from the entity set model)
     * @param config the configuration to use
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param supportIsPrimaryKeyPersisted If true, a call to isPrimaryKeyPersisted() will be added in method invocations to the atomic setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return The entity was mapped to the symbol (and was created this symbol)
     */
    public KeyValueHolder<IClass, DBAttributeMapping> createDTONonTemporalityKey(LogInformation logInfo,
                                                                                 IModelConfiguration modelConfig,
                                                                                 PluginConfiguration pluginConfig,
                                                                                 IWritableOOModelRepository rep,
                                                                                 DAOArtefactHolder artefacts,
                                                                                 IMetaDataReferences metadataReferences,
                                                                                 Configuration config,
                                                                                 Set<String> ignoreAttributeNames,
                                                                                 boolean supportIsPrimaryKeyPersisted,
                                                                                 IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                                                 ModelTransformationResult modelTransformationResult)
    {
        // Open the dto package
        String packageName = artefacts.getPackageName(DAOArtefactHolder.PackageType.DTO_KEY);
        // Without a package for DTO_KEY, the basePackage property is used, defaulting to dto.
        if (packageName == null)
        {
            packageName = config.getProperty("basePackage", "dto");
        }
        log.debug(logInfo,
                  "Create package " + packageName);
        rep.addPackage(packageName, null);

        // create the dto non temporality key interface
        String interfaceName = createBaseName(modelConfig, "I" + artefacts.getClassBaseName() + "NonTemporality", config);
        log.debug(logInfo,
                  "Create DTO non temporality key interface: " + interfaceName);

        // The compilation unit is kept because the interface is closed before the class exists.
        // The types of the primary key attributes are imported into it later, when the accessor
        // declarations are added.
        ICompilationUnit interfaceSym = rep.addCompilationUnit(interfaceName, null, null);
        IComment comment = new CommentImpl();
        comment.addComment("<p>The non temporality DTO key interface <code>"
                           + interfaceName
                           + "</code></p>.");
        ModelInformationHelper.getInstance().updateJavadocModelVersion(artefacts.getInputModelInformation(),
                                                                       comment,
                                                                       pluginConfig);
        // The interface carries the shared DTO and DAO-DTO stereotypes, like every class from
        // createClass.
        IInterface dtoNonTemporalityKeyInterface = rep.addInterface(interfaceName, null, comment, PUBLIC, dataReferences, -1);
        artefacts.setDTONonTemporalityKeyInterface(dtoNonTemporalityKeyInterface);
        rep.closeInterface();

        // create class with the same name and add the new reference object symbol
        String className = createBaseName(modelConfig, artefacts.getClassBaseName() + "NonTemporality", config);
        log.debug(logInfo,
                  "Create DTO non temporality key class: " + className);
        rep.addCompilationUnit(className, null, null);

        IClass dtoNonTemporalityKeyClass = createClass(rep,
                                                       artefacts.getInputModelInformation(),
                                                       pluginConfig,
                                                       className,
                                                       "<p>The non temporality DTO key class <code>" + className + "</code></p>.");

        // The mapping is registered in the artefacts before any attribute is added and is filled
        // in the loop below.
        DBAttributeMapping mapping = new DBAttributeMapping(artefacts.getInputModelInformation(),
                                                            dtoNonTemporalityKeyClass);
        artefacts.setDTONonTemporalityKeyMapping(mapping);

        // add the implements of the non temporality key interface
        if (dtoNonTemporalityKeyInterface != null)
        {
            rep.addImplements(OOPluginHelper.getInstance().parseType(modelTransformationResult,
                                                                     dtoNonTemporalityKeyInterface.getName()),
                              -1);
        }

        // create for each primary key attribute an object type
        if (artefacts.getEntity().getPkAttributes() != null)
        {
            for (IDBRefAttribute dbRefAttr : artefacts.getEntity().getPkAttributes())
            {
                IDBAttribute dbAttr = dbRefAttr.getDBAttributeRef();

                // check if not already exist in temporality object
                if (!artefacts.getTemporalityArtefacte().containsTemporalityDBAttribute(dbAttr))
                {
                    // Only primary key attributes that the temporality artefact does not already
                    // hold reach this point, so the temporal columns stay out of the non
                    // temporality key.
                    UniqueDBAttribute uniqueDbAttr = new UniqueDBAttribute(dbAttr);
                    // create the java object attribute and add the mapping
                    UniqueAttribute attr = addObjectAttribute(rep,
                                                              artefacts.getEntity().getSchemaDotName(),
                                                              config,
                                                              dependencyResolver,
                                                              dtoNonTemporalityKeyClass,
                                                              createAttrName(logInfo, modelConfig, dbAttr),
                                                              uniqueDbAttr,
                                                              modelTransformationResult);
                    // The interface lives in its own compilation unit and declares accessors of
                    // this type, so it needs its own import of the mapped type.
                    interfaceSym.addImport(dbAttr.getMappedObjectType());

                    // Add the interface methods declarations
                    IMethod methodGetAttr = DTOGeneratorUtil.getInstance().addGetterMethod(dtoNonTemporalityKeyInterface,
                                                                                           attr.getName(),
                                                                                           attr.getName(),
                                                                                           attr.getModelElement(),
                                                                                           null,
                                                                                           null);
                    // Declarations on the interface carry no modifiers.
                    methodGetAttr.setModifiers(null);
                    
                    IMethod methodSetAttr = DTOGeneratorUtil.getInstance().addSetterMethod(modelTransformationResult,
                                                                                           dtoNonTemporalityKeyInterface,
                                                                                           attr.getName(),
                                                                                           attr.getName(),
                                                                                           attr.getModelElement(),
                                                                                           null,
                                                                                           null,
                                                                                           pluginConfig.getCodeFormatting(),
                                                                                           false,
                                                                                           supportIsPrimaryKeyPersisted,
                                                                                           dependencyResolver);
                    methodSetAttr.setModifiers(null);

                    // add mapping
                    boolean successful = mapping.add(uniqueDbAttr, attr);
                    // A false result means the mapping already holds this database attribute. It
                    // is only logged, and the field added by addObjectAttribute stays in the
                    // class.
                    if (!successful)
                    {
                        log.debug(logInfo,
                                  "Attribute " + dbAttr.getParentDotAttributeName() + " already exists: " + dbAttr);
                    }
                }
            }
        }
        rep.closeClass();

        // transform the current class into a DTO
        transformToDTO(logInfo,
                       rep,
                       pluginConfig,
                       config,
                       dependencyResolver,
                       artefacts.getTemporalityAttributes(),
                       ignoreAttributeNames,
                       supportIsPrimaryKeyPersisted,
                       modelTransformationResult);
        // transformToDTO above added equalsNonTemporality to the class. This call adds it to the
        // non temporality key interface as well, ignoring the same temporality attributes.
        addEqualsNonTemporalityMethod(logInfo,
                                      pluginConfig,
                                      dtoNonTemporalityKeyInterface,
                                      dependencyResolver,
                                      ignoreAttributeNames,
                                      artefacts.getTemporalityAttributes());
        return new KeyValueHolder<IClass, DBAttributeMapping>(dtoNonTemporalityKeyClass, mapping);
    }

    /**
     * Create the dto key object.
     * 
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param pluginConfig The plugin configuration
     * @param rep the model repository
     * @param artefacts Encapsulating artefacts
     * @param config the configuration to use
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param supportIsPrimaryKeyPersisted If true, a call to isPrimaryKeyPersisted() will be added in method invocations to the atomic setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return The entity was mapped to the symbol (and was created this symbol)
     */
    public KeyValueHolder<IClass, DBAttributeMapping> createDTOKey(LogInformation logInfo,
                                                                   IModelConfiguration modelConfig,
                                                                   PluginConfiguration pluginConfig,
                                                                   IWritableOOModelRepository rep,
                                                                   DAOArtefactHolder artefacts,
                                                                   Configuration config,
                                                                   Set<String> ignoreAttributeNames,
                                                                   boolean supportIsPrimaryKeyPersisted,
                                                                   IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                                   ModelTransformationResult modelTransformationResult)
    {
        // Open the dto package
        String packageName = artefacts.getPackageName(DAOArtefactHolder.PackageType.DTO_KEY);
        if (packageName == null)
        {
            packageName = config.getProperty("basePackage", "dto");
        }
        log.debug(logInfo,
                  "Create package " + packageName);
        rep.addPackage(packageName, null);

        // create class with the same name and add the new reference object symbol
        String className = createBaseName(modelConfig, artefacts.getClassBaseName(), config);
        log.debug(logInfo,
                  "Create DTO Key class: " + className);
        ICompilationUnit dtoKeyClassSym = rep.addCompilationUnit(className, null, null);

        // import the non temporality key interface
        IInterface dtoNonTemporalityKeyInterface = artefacts.getDTONonTemporalityKeyInterface();
        // Without a non temporality key interface, the key class gets neither the import nor the
        // implements clause below.
        if (dtoNonTemporalityKeyInterface != null)
        {
            dtoKeyClassSym.addImport(dtoNonTemporalityKeyInterface.getFullqualifiedName());
        }

        IClass dtoKeyClass = createClass(rep,
                                         artefacts.getInputModelInformation(),
                                         pluginConfig,
                                         className,
                                         "<p>The Data Transfer Object (DTO) <code>" + className + "</code> which acts as the primary key object.</p>");

        DBAttributeMapping mapping = new DBAttributeMapping(artefacts.getInputModelInformation(), dtoKeyClass);
        // Stored in the artefacts before the attributes are added; createDTO later looks up the
        // key class through the artefacts.
        artefacts.setDTOKeyAttributeMapping(mapping);

        // add the implements of the non temporality key interface
        if (dtoNonTemporalityKeyInterface != null)
        {
            rep.addImplements(OOPluginHelper.getInstance().parseType(modelTransformationResult,
                                                                     dtoNonTemporalityKeyInterface.getName()),
                              -1);
        }

        // create for each primary key attribute an object type
        if (artefacts.getEntity().getPkAttributes() != null)
        {
            // Unlike the non temporality key, this loop takes every primary key attribute,
            // temporal ones included.
            for (IDBRefAttribute dbRefAttr : artefacts.getEntity().getPkAttributes())
            {
                IDBAttribute dbAttr = dbRefAttr.getDBAttributeRef();
                UniqueDBAttribute uniqueDbAttr = new UniqueDBAttribute(dbAttr);

                // create the java object attribute and add the mapping
                UniqueAttribute attr = addObjectAttribute(rep,
                                                          artefacts.getEntity().getSchemaDotName(),
                                                          config,
                                                          dependencyResolver,
                                                          dtoKeyClass,
                                                          createAttrName(logInfo, modelConfig, dbAttr),
                                                          uniqueDbAttr,
                                                          modelTransformationResult);

                // add mapping
                boolean successful = mapping.add(uniqueDbAttr, attr);
                if (!successful)
                {
                    // Duplicates are only logged; the field is already in the class.
                    log.debug(logInfo,
                              "Attribute " + dbAttr.getParentDotAttributeName() + " already exists: " + dbAttr);
                }
            }
        }
        rep.closeClass();

        // transform the current class into a DTO
        transformToDTO(logInfo,
                       rep,
                       pluginConfig,
                       config,
                       dependencyResolver,
                       artefacts.getTemporalityAttributes(),
                       ignoreAttributeNames,
                       supportIsPrimaryKeyPersisted,
                       modelTransformationResult);
        return new KeyValueHolder<IClass, DBAttributeMapping>(dtoKeyClass, mapping);
    }

    /**
     * Create the dto object.
     * 
     * @param modelConfig The model configuration
     * @param pluginConfig The config
     * @param rep the model repository
     * @param artefacts Encapsulating artefacts
     * @param config the configuration to use
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param supportIsPrimaryKeyPersisted If true, a call to isPrimaryKeyPersisted() will be added in method invocations to the atomic setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return The entity was mapped to the symbol (and was created this symbol)
     */
    public KeyValueHolder<IClass, DBAttributeMapping> createDTO(IModelConfiguration modelConfig,
                                                                PluginConfiguration pluginConfig,
                                                                IWritableOOModelRepository rep,
                                                                DAOArtefactHolder artefacts,
                                                                Configuration config,
                                                                Set<String> ignoreAttributeNames,
                                                                boolean supportIsPrimaryKeyPersisted,
                                                                IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                                ModelTransformationResult modelTransformationResult)
    {
        // Open the dto package
        String packageName = artefacts.getPackageName(DAOArtefactHolder.PackageType.DTO);
        if (packageName == null)
        {
            packageName = config.getProperty("basePackage", "dto");
        }
        log.debug(modelTransformationResult,
                  "Create package " + packageName);
        rep.addPackage(packageName, null);

        // create class with the same name and add the new reference object symbol
        String className = createBaseName(modelConfig, artefacts.getClassBaseName(), config);
        log.debug(modelTransformationResult,
                  "Create the DTO class: " + className);
        ICompilationUnit dtoClassSym = rep.addCompilationUnit(className, null, null);

        // import the key class
        IClass dtoKeyClass = artefacts.getDTOKeyClass();
        // The key class is optional. When present, the DTO imports it, extends it and leaves out
        // attributes the key class already contains.
        if (dtoKeyClass != null)
        {
            dtoClassSym.addImport(dtoKeyClass.getFullqualifiedName());
        }

        IClass dtoClass = createClass(rep, artefacts.getInputModelInformation(), pluginConfig, className, null);

        DBAttributeMapping mapping = new DBAttributeMapping(artefacts.getInputModelInformation(), dtoClass);
        artefacts.setDTOAttributeMapping(mapping);

        // extend the key class
        if (dtoKeyClass != null)
        {
            // The DTO extends the key class by its simple name; the import added above makes that
            // name resolvable.
            rep.addExtends(OOPluginHelper.getInstance().parseType(modelTransformationResult,
                                                                  dtoKeyClass.getName()),
                           -1);
        }

        // create for each entity attribute not contained in the key class an object type
        if (artefacts.getEntity().getAttributes() != null)
        {
            for (IDBAttribute dbAttr : artefacts.getEntity().getAttributes())
            {
                UniqueDBAttribute uniqueDbAttr = new UniqueDBAttribute(dbAttr);
                String attributeName = createAttrName(modelTransformationResult, modelConfig, dbAttr);
                // An attribute whose name the key class already contains is inherited through
                // extends and is not declared again.
                if (dtoKeyClass != null && dtoKeyClass.containsAttribute(attributeName))
                {
                    continue;
                }

                // create the java object attribute and add the mapping
                UniqueAttribute attr = addObjectAttribute(rep,
                                                          artefacts.getEntity().getSchemaDotName(),
                                                          config,
                                                          dependencyResolver,
                                                          dtoClass,
                                                          attributeName,
                                                          uniqueDbAttr,
                                                          modelTransformationResult);

                // add mapping
                boolean successful = mapping.add(uniqueDbAttr, attr);
                if (!successful)
                {
                    log.debug(modelTransformationResult,
                              "Attribute " + dbAttr.getParentDotAttributeName() + " already exists: " + dbAttr);
                }
            }
        }
        rep.closeClass();

        // transform the current class into a DTO
        transformToDTO(modelTransformationResult,
                       rep,
                       pluginConfig,
                       config,
                       dependencyResolver,
                       artefacts.getTemporalityAttributes(),
                       ignoreAttributeNames,
                       supportIsPrimaryKeyPersisted,
                       modelTransformationResult);

        // Add clone methods
        if (supportIsPrimaryKeyPersisted)
        {
            // The generated hasChangedToNullValue body calls getChangedAttributeNameSet(), which
            // createAbstractBaseDTO generates only when its own supportIsPrimaryKeyPersisted is
            // true. The read-only flag for the clone defaults to true when supportReadOnlyMode is
            // not configured.
            DTOGeneratorUtil.getInstance().addCloneMethod(modelTransformationResult,
                                                          dtoClass,
                                                          "cloneWithChangedAttributes",
                                                          pluginConfig.getCodeFormatting(),
                                                          config.getPropertyAsBoolean("supportReadOnlyMode", "true"),
                                                          supportIsPrimaryKeyPersisted,
                                                          dependencyResolver);

            // Add the hasChangedToNullValue() method
            PluginConfiguration.CodeFormatting codeFormatting = pluginConfig.getCodeFormatting();
            String attrCompareCode = "";
            // Collects one test per attribute of this DTO's own mapping. Attributes inherited from
            // the key class are not in it and are never reported.
            for (UniqueAttribute attr : artefacts.getDTOAttributeMapping().getAttributes())
            {
                // A primitive field can never be null, so it only gets a comment line in the
                // generated loop.
                if (attr.getModelElement().getType().isPrimitiveType())
                {
                    // can not be null, therefore tstate is unknown!
                    attrCompareCode += codeFormatting.getIndention()
                                       + codeFormatting.getIndention()
                                       + "// ignore "
                                       + attr.getName()
                                       + " because has primitive type"
                                       + codeFormatting.getNewline();
                }
                else
                {
                    // For an attribute named street, the generated lines read if
                    // (name.equals("street") && street==null), followed by return true; one indent
                    // deeper.
                    attrCompareCode += codeFormatting.getIndention() + codeFormatting.getIndention() + codeFormatting.getIndention()
                                       + "if (name.equals(\"" + attr.getName()
                                       + "\") && "
                                       + attr.getName()
                                       + "==null)"
                                       + codeFormatting.getNewline();
                    attrCompareCode += codeFormatting.getIndention() + codeFormatting.getIndention() + codeFormatting.getIndention()
                                       + codeFormatting.getIndention()
                                       + "return true;"
                                       + codeFormatting.getNewline();
                }
            }

            IMethod method = rep.addMethod("hasChangedToNullValue",
                                           null,
                                           new CommentImpl("Check if an attribute has changed to a null value."),
                                           OOPluginHelper.getInstance().parseType(modelTransformationResult, "boolean"),
                                           JavaModifier.resolveModifiers("public"),
                                           null,
                                           -1);

            // The generated body returns false when the change set is null or empty. Otherwise it
            // returns true as soon as a changed name belongs to a non primitive attribute that is
            // now null, and false after the loop.
            method.setImplementation(new ImplementationImpl("Set<String> changedAttributeNameSet = getChangedAttributeNameSet();"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "if (changedAttributeNameSet==null || changedAttributeNameSet.isEmpty())"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "return false;"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "for (String name : changedAttributeNameSet)"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "{"
                                                            + codeFormatting.getNewline()
                                                            + attrCompareCode
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "}"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "return false;", null));
            // Set is imported because the generated body declares a Set<String> local.
            rep.addImport(Set.class.getName(), -1);

            // javadoc
            method.getComment().addComment("@return", "True if an attribute has changed to a null value.");
        }

        return new KeyValueHolder<IClass, DBAttributeMapping>(dtoClass, mapping);
    }

    /**
     * Creates the abstract base dto class (if not already exist). <br>
     * Creates for example:
     * 
     * <pre>
     * public abstract clas BasicDataDTO
     * {
     *     public BasicDataDTO() {}
     *     public String toString() {...}
     * }
     * </pre>
     * 
     * This class is used as the default base class for all data transfer objects.<br>
     * 
     * @param rep the model repository
     * @param classNameHeader the name header
     * @param classNameTrailer the trailer name
     * @param baseClassName the base class name
     * @param basePackage base package name
     * @param supportReadOnlyMode If support read only mode.
     * @param supportIsPrimaryKeyPersisted Set to true, if support setIsPrimaryKeyPersisted (add a Set and set/get methods).
     * @param codeFormatting the code formating
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return the fullqualified name of the base class
     */
    public String createAbstractBaseDTO(IWritableOOModelRepository rep,
                                        String classNameHeader,
                                        String classNameTrailer,
                                        String baseClassName,
                                        String basePackage,
                                        boolean supportReadOnlyMode,
                                        boolean supportIsPrimaryKeyPersisted,
                                        PluginConfiguration.CodeFormatting codeFormatting,
                                        IDependencyResolver<ICompilationUnit> dependencyResolver,
                                        ModelTransformationResult modelTransformationResult)
    {
        // set the base package
        if (basePackage != null && basePackage.trim().length() > 0)
        {
            // A blank basePackage leaves the repository in its current package.
            log.debug("Set base package name: "
                      + basePackage
                      + ", current class: "
                      + rep.getCurrentType().getFullqualifiedName());
            rep.addPackage(basePackage, null);
        }

        // name
        String name = baseClassName;
        if (name != null && !name.trim().isEmpty())
        {
            name += ".";
        }
        // The name is built from the header and trailer only; header Customer with an empty
        // trailer gives AbstractCustomerDTO.
        name = "Abstract" + classNameHeader + classNameTrailer + "DTO";

        // Check if already exist!
        if (rep.getCompilationUnit(name) != null)
        {
            // A class of that name already in the repository is reused unchanged. The flags of the
            // first call therefore decide its members, and later calls with other flags change
            // nothing. A compilation unit of that name without such a class does not count.
            IClass clazz = rep.getClass(name);
            if (clazz != null)
            {
                return clazz.getFullqualifiedName();
            }
        }

        log.debug("Add " + name);
        rep.addCompilationUnit(name, null, null);
        IClass baseClass = rep.addClass(name,
                                        null,
                                        OOPluginHelper.getInstance().parseComment("Defines the base class of the "
                                                                                  + classNameHeader
                                                                                  + " data transfer objects."),
                                        PUBLIC,
                                        null,
                                        -1);

        // When set, baseClassName becomes the superclass of the abstract class.
        if (baseClassName != null && !baseClassName.isEmpty())
        {
            baseClass.addExtends(new ExtendsImpl(new DeclarationTypeImpl(baseClassName), null));
        }

        String readOnlyConstructor = "";
        String readOnlyToString = "";
        String readOnlyClone = "";
        boolean createReadOnlySupport;

        // readOnly parameter:
        createReadOnlySupport = supportReadOnlyMode
                                && !FileGeneratorUtil.containsMethod(modelTransformationResult, baseClass, "readOnly", dependencyResolver);
        // Read-only support is generated only when it is requested and no readOnly method is found
        // on the class through the dependency resolver. Otherwise the three snippet strings stay
        // empty, and the constructor, toString and clone get no read-only lines.
        if (createReadOnlySupport)
        {
            readOnlyConstructor = codeFormatting.getIndention()
                                  + codeFormatting.getIndention()
                                  + "this.readOnly = false;"
                                  + codeFormatting.getNewline();
            readOnlyToString = codeFormatting.getIndention() + codeFormatting.getIndention() + codeFormatting.getIndention()
                               + "+ \"readOnly: '\" + readOnly + \"'\""
                               + codeFormatting.getNewline();
            // A clone starts writable, because the readOnly flag is reset instead of copied.
            readOnlyClone = codeFormatting.getNewline() + codeFormatting.getIndention() + codeFormatting.getIndention()
                            + "// the readOnly flag will not cloned!"
                            + codeFormatting.getNewline()
                            + codeFormatting.getIndention()
                            + codeFormatting.getIndention()
                            + "obj.readOnly = false;"
                            + codeFormatting.getNewline();

            // add the methods
            DTOGeneratorUtil.getInstance().createReadOnlyCheckHelperMethod(baseClass, codeFormatting, dependencyResolver);
        }

        String isPrimaryKeyPersistedConstructor = "";
        String isPrimaryKeyPersistedToString = "";
        String isPrimaryKeyPersistedClone = "";

        // isPrimaryKeyPersisted parameter
        if (supportIsPrimaryKeyPersisted)
        {
            // The constructor starts each object unpersisted, with an empty change set.
            isPrimaryKeyPersistedConstructor = codeFormatting.getIndention()
                                               + codeFormatting.getIndention()
                                               + "this.isPrimaryKeyPersisted = false;"
                                               + codeFormatting.getNewline()
                                               + codeFormatting.getIndention()
                                               + codeFormatting.getIndention()
                                               + "this.attributeChangeSet = new HashSet<String>();";
            isPrimaryKeyPersistedToString = codeFormatting.getIndention() + codeFormatting.getIndention() + codeFormatting.getIndention()
                                            + "+ \"isPrimaryKeyPersisted: '\" + isPrimaryKeyPersisted + \"'\""
                                            + codeFormatting.getNewline()
                                            + codeFormatting.getIndention()
                                            + codeFormatting.getIndention()
                                            + codeFormatting.getIndention()
                                            + "+ \"attributeChangeSet: '\" + attributeChangeSet + \"'\""
                                            + codeFormatting.getNewline();
            // super.clone() is shallow, so the change set is copied into a new HashSet. Sharing it
            // would let changes recorded on the clone show up in the original. The persisted flag
            // is copied as it is.
            isPrimaryKeyPersistedClone = codeFormatting.getIndention() + codeFormatting.getIndention()
                                         + "obj.isPrimaryKeyPersisted = isPrimaryKeyPersisted;"
                                         + codeFormatting.getNewline()
                                         + codeFormatting.getIndention()
                                         + codeFormatting.getIndention()
                                         + "obj.attributeChangeSet = new HashSet<String>(attributeChangeSet);" + codeFormatting.getNewline();

            // Add the is persisted flag
            IAttribute attribute = rep.addAttribute("isPrimaryKeyPersisted",
                                                    null,
                                                    OOPluginHelper.getInstance().parseType(modelTransformationResult, "boolean"),
                                                    JavaModifier.resolveModifiers("private"),
                                                    null,
                                                    null,
                                                    -1);
            IComment comment = FileGeneratorUtil.createComment("Defines the primary key persisted flag.", true);
            attribute.setComment(comment);

            // get method
            IMethod method = rep.addMethod("isPrimaryKeyPersisted",
                                           null,
                                           new CommentImpl("Check if the class has a persisted primary key or not."),
                                           OOPluginHelper.getInstance().parseType(modelTransformationResult, "boolean"),
                                           JavaModifier.resolveModifiers("public"),
                                           null,
                                           -1);
            method.setImplementation(new ImplementationImpl("return isPrimaryKeyPersisted;", null));
            method.getComment().addComment("@return", "True if the primray key is persisted otherwise false.");

            // set method
            method = rep.addMethod("setIsPrimaryKeyPersisted",
                                   null,
                                   new CommentImpl("Mark class to have persisted primary key."),
                                   DeclarationTypeImpl.VOID,
                                   JavaModifier.resolveModifiers("public"),
                                   null,
                                   -1);
            method.addParameter(new ParameterImpl("isPrimaryKeyPersisted",
                                                  OOPluginHelper.getInstance().parseType(modelTransformationResult, "boolean"),
                                                  null));
            method.setImplementation(new ImplementationImpl("this.isPrimaryKeyPersisted = isPrimaryKeyPersisted;", null));
            method.getComment().addComment("@param",
                                           "isPrimaryKeyPersisted True if the primray key is persisted otherwise false.");
            method.getComment().addComment("@param", "list The list.");

            // get attribute change set
            method = rep.addMethod("getChangedAttributeNameSet",
                                   null,
                                   new CommentImpl("Gets the attribute names which has changed."),
                                   OOPluginHelper.getInstance().parseType(modelTransformationResult, "Set<String>"),
                                   JavaModifier.resolveModifiers("public"),
                                   null,
                                   -1);
            method.setImplementation(new ImplementationImpl("return attributeChangeSet;", null));
            method.getComment().addComment("@return", "The changed attribute name set.");

            // clear attribute change set
            method = rep.addMethod("clearChangedAttributeNameSet",
                                   null,
                                   new CommentImpl("Clears the attribute change set."),
                                   DeclarationTypeImpl.VOID,
                                   JavaModifier.resolveModifiers("public"),
                                   null,
                                   -1);
            // The set is cleared only when it is present, so a null change set does not fail.
            method.setImplementation(new ImplementationImpl("if (attributeChangeSet!=null)"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "{"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "attributeChangeSet.clear();"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "}", null));

            // Add the attribute change set
            attribute = rep.addAttribute("attributeChangeSet",
                                         null,
                                         OOPluginHelper.getInstance().parseType(modelTransformationResult, "Set<String>"),
                                         JavaModifier.resolveModifiers("private"),
                                         null,
                                         null,
                                         -1);
            comment = FileGeneratorUtil.createComment("Defines the set of changed attributes since primary key persisted was set to true.",
                                                      true);
            attribute.setComment(comment);
            // Set and HashSet are used by the generated field, constructor and clone code.
            rep.addImport(Set.class.getName(), 0);
            rep.addImport(HashSet.class.getName(), 0);

            // add the attribute has changed set method
            method = rep.addMethod("attributeHasChanged",
                                   null,
                                   new CommentImpl("Mark the attribute as changed."),
                                   DeclarationTypeImpl.VOID,
                                   JavaModifier.resolveModifiers("protected"),
                                   null,
                                   -1);
            method.addParameter(new ParameterImpl("name", OOPluginHelper.getInstance().parseType(modelTransformationResult, "String"), null));
            // With a null change set nothing is recorded, and hasAttributeChanged below answers
            // false for every name.
            method.setImplementation(new ImplementationImpl("if (attributeChangeSet!=null && !attributeChangeSet.contains(name))"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "{"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "attributeChangeSet.add(name);"
                                                            + codeFormatting.getNewline()
                                                            + codeFormatting.getIndention()
                                                            + codeFormatting.getIndention()
                                                            + "}", null));
            method.getComment().addComment("@param", "name The attribute name.");

            // add the has attribute changed method
            method = rep.addMethod("hasAttributeChanged",
                                   null,
                                   new CommentImpl("Check if the attribute has changed."),
                                   OOPluginHelper.getInstance().parseType(modelTransformationResult, "boolean"),
                                   JavaModifier.resolveModifiers("protected"),
                                   null,
                                   -1);
            method.addParameter(new ParameterImpl("name", OOPluginHelper.getInstance().parseType(modelTransformationResult, "String"), null));
            method.setImplementation(new ImplementationImpl("return (attributeChangeSet!=null && attributeChangeSet.contains(name));", null));
            method.getComment().addComment("@param", "name The attribute name.");
            method.getComment().addComment("@return", "True if the attribute has changed.");
        }

        // the default contstructor
        IConstructor constr = rep.addConstructor(name,
                                                 null,
                                                 new CommentImpl("Constructor for " + name + "."),
                                                 JavaModifier.resolveModifiers("public"),
                                                 null,
                                                 -1);
        // Constructor body order: super(), then the read-only reset, then the persisted flag and
        // change set initialisation. Each part is empty when its feature is off.
        constr.setImplementation(new ImplementationImpl("super();" + codeFormatting.getNewline() + readOnlyConstructor + isPrimaryKeyPersistedConstructor,
                                                        null));

        // the serial version id attribute
        JavaFileGeneratorUtil.addSerialVersionAttribute(modelTransformationResult, baseClass);

        // a toString method
        IMethod method = rep.addMethod("toString",
                                       null,
                                       new CommentImpl("@see java.lang.Object#toString()"),
                                       OOPluginHelper.getInstance().parseType(modelTransformationResult, "String"),
                                       JavaModifier.resolveModifiers("public"),
                                       null,
                                       -1);
        method.setMetaDataReferences(JavaAnnotations.OVERRIDE_ANNOATION);
        // The toString body concatenates from an empty string and ends with super.toString(). With
        // both features on, it adds readOnly, isPrimaryKeyPersisted and attributeChangeSet, each
        // as name: 'value'.
        method.setImplementation(new ImplementationImpl("return \"\"" + codeFormatting.getNewline()
                                                        + readOnlyToString
                                                        + isPrimaryKeyPersistedToString
                                                        + codeFormatting.getIndention()
                                                        + codeFormatting.getIndention()
                                                        + codeFormatting.getIndention()
                                                        + "+ super.toString();", null));

        // a clone method
        method = rep.addMethod("clone",
                               null,
                               new CommentImpl("@see java.lang.Object#clone()"),
                               OOPluginHelper.getInstance().parseType(modelTransformationResult, "Object"),
                               JavaModifier.resolveModifiers("public"),
                               null,
                               -1);
        method.setMetaDataReferences(JavaAnnotations.OVERRIDE_ANNOATION);
        // For AbstractCustomerDTO the first generated line is AbstractCustomerDTO obj =
        // (AbstractCustomerDTO)super.clone(); and the body ends with return obj;.
        method.setImplementation(new ImplementationImpl(""
                                                        + name
                                                        + " obj = ("
                                                        + name
                                                        + ")super.clone();"
                                                        + codeFormatting.getNewline()
                                                        + readOnlyClone
                                                        + isPrimaryKeyPersistedClone
                                                        + codeFormatting.getIndention()
                                                        + codeFormatting.getIndention()
                                                        + "return obj;", null));
        rep.closeClass();
        return baseClass.getFullqualifiedName();
    }

    /**
     * Create the additional dto object for database types. <br>
     * An additional dto class is used as input parameter in findBy-methods with DBTypes!
     * 
     * @param modelConfig The model configuration
     * @param pluginConfig the plugin configuration
     * @param baseName the base name
     * @param rep the model repository
     * @param artefacts Encapsulating artefacts
     * @param packageType The package type for the additional dto object (should be set correctly in the {@link DAOArtefactHolder} object!)
     * @param dbAttributes the list is used as input parameter in the method marker. Can contain multiple variables of the same entity.
     * @param config the configuration to use
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param supportIsPrimaryKeyPersisted If true, a call to isPrimaryKeyPersisted() will be added in method invocations to the atomic setter methods.
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param modelTransformationResult the log
     * @return The db attribute mapping, or null if the attributes are null or empty!
     */
    public DBAttributeMapping createAdditionalDTO(IModelConfiguration modelConfig,
                                                  PluginConfiguration pluginConfig,
                                                  String baseName,
                                                  IWritableOOModelRepository rep,
                                                  DAOArtefactHolder artefacts,
                                                  DAOArtefactHolder.PackageType packageType,
                                                  Set<UniqueDBAttribute> dbAttributes,
                                                  Configuration config,
                                                  Set<String> ignoreAttributeNames,
                                                  boolean supportIsPrimaryKeyPersisted,
                                                  IDependencyResolver<ICompilationUnit> dependencyResolver,
                                                  ModelTransformationResult modelTransformationResult)
    {
        // no attribute defined. No dto class required!
        if (dbAttributes == null || dbAttributes.size() == 0)
        {
            // Null or empty input returns before any package, unit or class is touched, and the
            // log level stays unchanged.
            return null;
        }

        String className = createBaseName(modelConfig, baseName, config);
        String packageName = artefacts.getPackageName(packageType);
        if (packageName == null)
        {
            packageName = config.getProperty("basePackage", "dto");
        }

        log.debug(modelTransformationResult,
                  "Create package " + packageName);
        rep.addPackage(packageName, null);

        log.debug(modelTransformationResult,
                  "Create the additional DTO class: " + className);
        rep.addCompilationUnit(className, null, null);

        IClass additionalDtoClass = createClass(rep,
                                                artefacts.getInputModelInformation(),
                                                pluginConfig,
                                                className,
                                                "<p>The Data Transfer Object (DTO) <code>" + className + "</code> used as input parameter.</p>");

        // This mapping is only returned, not stored in the artefacts like the DTO and key
        // mappings.
        DBAttributeMapping mapping = new DBAttributeMapping(artefacts.getInputModelInformation(), additionalDtoClass);

        // now we have to add the db table columns
        log.debug(modelTransformationResult,
                  "Process attributes...");
        log.increaseHierarchyLevel(modelTransformationResult);

        // dbAttributes may hold several attributes of the same entity. Each gets its own field
        // through the unique identifier suffix added by addObjectAttribute.
        for (UniqueDBAttribute dbAttr : dbAttributes)
        {
            String name = dbAttr.getModelElement().getName();
            // The alias wins only when it holds non-whitespace characters. The name is passed on
            // without createAttrName, so modelConfig.prepareName is not applied, and
            // addObjectAttribute only camel cases it.
            if (dbAttr.getModelElement().getAlias() != null && dbAttr.getModelElement().getAlias().trim().length() > 0)
            {
                name = dbAttr.getModelElement().getAlias();
            }

            log.debug(modelTransformationResult,
                      "Process attribute " + name + "(" + dbAttr.getName() + ", " + dbAttr.getModelElement().getName() + ", " + dbAttr.getModelElement().getAlias() + ")");
            // Raised once per attribute and lowered at the end of the same pass. The outer level
            // raised above is lowered after transformToDTO.
            log.increaseHierarchyLevel(modelTransformationResult);

            // create the  java object attribute and add the mapping
            UniqueAttribute attr = addObjectAttribute(rep,
                                                      artefacts.getEntity().getSchemaDotName(),
                                                      config,
                                                      dependencyResolver,
                                                      additionalDtoClass,
                                                      name,
                                                      dbAttr,
                                                      modelTransformationResult);
            log.debug(modelTransformationResult,
                      "Found mapping " + attr + ".");

            // add mapping
            boolean successful = mapping.add(dbAttr, attr);
            if (!successful)
            {
                log.debug(modelTransformationResult,
                          "Attribute " + dbAttr.getModelElement().getParentDotAttributeName() + " already exists: " + dbAttr);
            }
            log.decreaseHierarchyLevel(modelTransformationResult);

        }
        rep.closeClass();

        // transform the current class into a DTO
        transformToDTO(modelTransformationResult,
                       rep,
                       pluginConfig,
                       config,
                       dependencyResolver,
                       null,
                       ignoreAttributeNames,
                       supportIsPrimaryKeyPersisted,
                       modelTransformationResult);

        log.decreaseHierarchyLevel(modelTransformationResult);
        // return mapping
        return mapping;
    }

    /**
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param dbAttr the database attribute
     * @return the create java attribute name
     */
    public String createAttrName(LogInformation logInfo,
                                 IModelConfiguration modelConfig,
                                 IDBAttribute dbAttr)
    {
        String name = null;
        // A non-empty alias replaces the database name.
        if (dbAttr.getAlias() != null && dbAttr.getAlias().length() > 0)
        {
            name = dbAttr.getAlias();
        }
        else
        {
            name = dbAttr.getName();
        }
        String attributeName = createAttrName(logInfo, modelConfig, name);
        // The guard avoids building the message string when debug is off.
        if (log.isDebugEnabled()) log.debug(logInfo,
                                            "Created attribute name from " + name + "(db attr name:" + dbAttr.getName()
                                                + ", alias:"
                                                + dbAttr.getAlias()
                                                + "): "
                                                + attributeName);

        return attributeName;
    }

    /**
     * @param logInfo to use for logging
     * @param modelConfig The model configuration
     * @param dbAttrName the database attribute name
     * @return the create java attribute name
     */
    public String createAttrName(LogInformation logInfo,
                                 IModelConfiguration modelConfig,
                                 String dbAttrName)
    {
        String name = dbAttrName;
        // Camel casing happens before prepareName, so prepareName sees the Java style name.
        String attributeName = modelConfig.prepareName(StringHelper.toCamelCase(name, true));
        if (log.isDebugEnabled()) log.debug(logInfo,
                                            "Created attribute name from " + name + ": " + attributeName);

        return attributeName;
    }

    /**
     * Add a unique attribute to the class.
     * 
     * @param rep the model repository
     * @param entityName the full qualified entity name
     * @param config the configuration to use
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param currentClass The current class
     * @param attributeName the attribute name
     * @param dbAttr the database attribute
     * @param modelTransformationResult the log
     * @return the created uniqueue attribute
     */
    public UniqueAttribute addObjectAttribute(IWritableOOModelRepository rep,
                                              String entityName,
                                              Configuration config,
                                              IDependencyResolver<ICompilationUnit> dependencyResolver,
                                              IClass currentClass,
                                              String attributeName,
                                              UniqueDBAttribute dbAttr,
                                              ModelTransformationResult modelTransformationResult)
    {
        String description = dbAttr.getModelElement().getDescription();
        // A missing or blank description is replaced by a text naming the parent.attribute of the
        // database attribute.
        if (description == null || description.trim().length() == 0)
        {
            description = "Represents the database attribute <b><code>"
                          + dbAttr.getModelElement().getParentDotAttributeName()
                          + "</code></b>.";
        }
        IComment attrComment = OOPluginHelper.getInstance().parseComment(description);
        attrComment.setSingleLineComment(false);
        IDeclarationType type = OOPluginHelper.getInstance().parseType(modelTransformationResult,
                                                                       dbAttr.getModelElement().getMappedObjectType());

        // refactoring the declaration type
        ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(modelTransformationResult,
                                                                               rep.getCurrentCompilationUnit(),
                                                                               type);

        String orgName = StringHelper.toCamelCase(attributeName, true);
        // The field stored in the class gets the unique model identifier as a suffix. Two database
        // attributes that map to the same Java name therefore still get distinct fields in one
        // class; for example the name street with identifier 1 gives the field street1.
        String name = orgName + dbAttr.getUniqueModelIdentifier();

        // The annotation below is attached to this stored field, before the clone is taken.
        IAttribute attribute = rep.addAttribute(name, attrComment, type, PRIVATE, null, null, -1);

        // add the DatabaseDataOrigin annotation
        addAttributeAnnotation(rep.getCurrentCompilationUnit(),
                               dbAttr,
                               attribute,
                               config,
                               dependencyResolver,
                               modelTransformationResult);

        // the returned attribute is a copy carrying the name without the unique identifier
        attribute = attribute.clone();
        // Callers receive the clone under the plain camel case name. The mapping and the accessor
        // declarations built from it use street, while the field stored in the class keeps
        // street1.
        attribute.setName(orgName);

        UniqueAttribute attr = new UniqueAttribute(attribute, dbAttr.getUniqueModelIdentifier());

        return attr;
    }

    /**
     * Adds the annotation type inforamtion to the attribute
     * 
     * @param compilationUnit The compilation unit
     * @param dbAttr the database attribute
     * @param attr the java attribute
     * @param config the configuration to check if annotations are supported
     * @param resolver the type resolver to check types
     * @param modelTransformationResult the log
     */
    public void addAttributeAnnotation(ICompilationUnit compilationUnit,
                                       UniqueDBAttribute dbAttr,
                                       IAttribute attr,
                                       Configuration config,
                                       IDependencyResolver<ICompilationUnit> resolver,
                                       ModelTransformationResult modelTransformationResult)
    {
        // Annotations are off unless supportAnnotations is true.
        boolean supportAnnotations = config.getPropertyAsBoolean("supportAnnotations", "false");
        if (!supportAnnotations)
        {
            return;
        }

        if (log.isDebugEnabled()) log.debug(modelTransformationResult,
                                            "Adding annotation to attribute: " + attr.getName());

        String annotationType = DatabaseDataOrigin.class.getName();
        if (annotationType == null || annotationType.length() == 0)
        {
            return;
        }
        log.debug(modelTransformationResult,
                  "Found annotation declaration in config: " + annotationType);

        // if the annotation is a fullqualified name, we have to add the package as import!
        if (annotationType.lastIndexOf('.') > 0)
        {
            // The annotation type here is always a qualified class name, so the import is added
            // and the reference below uses the simple name.
            compilationUnit.addImport(annotationType);
        }

        IMetaDataReferences refs = new MetaDataReferencesImpl();
        IMetaDataReference metaDataRef = new MetaDataReferenceImpl(FileGeneratorUtil.cutPackageName(annotationType), null);
        if (dbAttr.getParent() != null)
        {
            if (dbAttr.getModelElement().getParent().getSchema() != null && dbAttr.getModelElement().getParent().getSchema().getName() != null)
            {
                // Parameter values carry their own double quotes so they print as string literals;
                // for schema SALES the value is "SALES".
                metaDataRef.addParameter("schema", STRING_IDENTIFIER + dbAttr.getModelElement().getParent().getSchema().getName() + STRING_IDENTIFIER);
            }
            else
            {
                metaDataRef.addParameter("schema", STRING_IDENTIFIER + STRING_IDENTIFIER);
            }

            if (dbAttr.getModelElement().getParent().getName() != null)
            {
                metaDataRef.addParameter("entity", STRING_IDENTIFIER + dbAttr.getModelElement().getParent().getName() + STRING_IDENTIFIER);
            }
            else
            {
                metaDataRef.addParameter("entity", STRING_IDENTIFIER + STRING_IDENTIFIER);
            }
        }
        else
        {
            // Without a parent, schema and entity are set to empty string literals, so the
            // annotation always carries all three parameters.
            metaDataRef.addParameter("schema", STRING_IDENTIFIER + STRING_IDENTIFIER);
            metaDataRef.addParameter("entity", STRING_IDENTIFIER + STRING_IDENTIFIER);
        }

        metaDataRef.addParameter("attribute", STRING_IDENTIFIER + dbAttr.getModelElement().getName() + STRING_IDENTIFIER);
        refs.addMetaDataReference(metaDataRef);
        // The field gets a new references object that holds only this annotation.
        attr.setMetaDataReferences(refs);
    }

    /**
     * Checks if the database attribute matches to the java attribute.
     * 
     * @param logInfo to use for logging
     * @param modelConfiguration The model configuration
     * @param inputClass The input class
     * @param dbAttributes The database attribute list
     * @return True or false
     */
    public boolean checkDBAttributeMatch(LogInformation logInfo,
                                         IModelConfiguration modelConfiguration,
                                         IClass inputClass,
                                         List<IDBAttribute> dbAttributes)
    {
        // The dump is built only at debug level. dbAttributes must not be null, because it is
        // iterated here and its size is read below.
        if (log.isDebugEnabled())
        {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Check the class ");
            if (inputClass != null)
            {
                buffer.append(inputClass.getName());
                buffer.append("\n");
                for (IAttribute attr : inputClass.getAttributes())
                {
                    buffer.append("    " + attr.getName() + "\n");
                }
            }
            else
            {
                buffer.append("\n");
            }
            buffer.append("==>\n");
            for (IDBAttribute dbAttr : dbAttributes)
            {
                buffer.append("    " + dbAttr.getParentDotAttributeName() + "\n");
            }
            log.debug(logInfo,
                      buffer.toString());
        }

        boolean equals = false;
        // A null class or a class without attributes never matches, even against an empty
        // dbAttributes list.
        if (inputClass != null && inputClass.getAttributes() != null && inputClass.getAttributes().size() > 0)
        {
            // first, count non static attributes
            int count = 0;
            for (IAttribute attr : inputClass.getAttributes())
            {
                // Static fields are not counted, so constants in the class do not break the match.
                if (!attr.getModifiers().contains(JavaModifier.STATIC))
                {
                    count++;
                }
            }
            // A match needs equal counts and every database attribute's derived name among the
            // class attributes. For example, columns ID and NAME match a class with fields id and
            // name only if createAttrName turns them into exactly those names.
            if (count == dbAttributes.size())
            {
                equals = true;

                // check the attribute names
                for (IDBAttribute dbAttr : dbAttributes)
                {
                    String attrName = getInstance().createAttrName(logInfo, modelConfiguration, dbAttr);
                    if (!inputClass.containsAttribute(attrName))
                    {
                        equals = false;
                        break;
                    }
                }
            }
        }
        return equals;
    }

    /**
     * Checks if first contains all attributes of the second list.<br>
     * Please note, the same of attribute contained more than ones in the lists have not to be considered.
     * 
     * @param logInfo to use for logging
     * @param refAttrs The reference attributes
     * @param testAttrs The attributes to check
     * @return refAttrs contains testAttrs
     */
    public boolean checkContained(LogInformation logInfo,
                                  List<String> refAttrs,
                                  List<String> testAttrs)
    {
        // Either list being null or empty gives false, so an empty testAttrs is not treated as
        // contained.
        if (refAttrs == null || refAttrs.size() == 0 || testAttrs == null || testAttrs.size() == 0)
        {
            return false;
        }
        boolean result = false;
        // Order and repetition do not matter: ref [a, b, c] contains test [c, a, a], while test
        // [a, d] stops at d.
        for (String testAttr : testAttrs)
        {
            if (!refAttrs.contains(testAttr))
            {
                result = false;
                break;
            }
            result = true;
        }
        return result;
    }

    /**
     * Checks if both lists are equal.<br>
     * 
     * @param logInfo to use for logging
     * @param refAttrs The reference attributes
     * @param testAttrs The attributes to check
     * @return refAttrs equals testAttrs
     */
    public boolean checkEquals(LogInformation logInfo,
                               List<String> refAttrs,
                               List<String> testAttrs)
    {
        // List.equals compares order and duplicates, so [a, b] and [b, a] are not equal. refAttrs
        // must not be null; a null testAttrs gives false.
        return refAttrs.equals(testAttrs);
    }

    /**
     * Creates a DBAttribute name list (which represents the order of the DB attributes too, from the given Set.<br>
     * Does not check doubled names or JDBC types!
     * 
     * @param logInfo to use for logging
     * @param attrs The attributes
     * @param modelTransformationResult the log
     * @return the name list
     */
    public List<String> createDBAttributeNameList_3(LogInformation logInfo,
                                                    Collection<IDBAttribute> attrs,
                                                    ModelTransformationResult modelTransformationResult)
    {
        List<String> result = new ArrayList<String>();
        if (attrs != null)
        {
            for (IDBAttribute dbAttr : attrs)
            {
                // Names keep the iteration order of attrs and repeats stay in. Null attrs give an
                // empty list.
                result.add(dbAttr.getParentDotAttributeName());
            }
        }
        log.debug(logInfo,
                  "Created DB attribute name list: " + result);
        return result;
    }

    /**
     * Creates a DBAttribute name list (which represents the order of the DB attributes too, from the given Set.<br>
     * This method checks for attributes witch are defined twice with different JDBC types and reports them as warning.
     * 
     * @param logInfo to use for logging
     * @param attrs The attributes
     * @param modelTransformationResult the log
     * @return the name list
     */
    public List<String> createDBAttributeNameList(LogInformation logInfo,
                                                  Set<UniqueDBAttribute> attrs,
                                                  ModelTransformationResult modelTransformationResult)
    {
        Map<String, Integer> nameJDBCTypeMapping = new NaturalOrderMap<String, Integer>();
        List<String> result = new ArrayList<String>();
        if (attrs != null)
        {
            for (UniqueDBAttribute dbAttr : attrs)
            {
                String name = null;
                // A non-empty alias replaces the attribute name, as in createAttrName.
                if (dbAttr.getModelElement().getAlias() != null && dbAttr.getModelElement().getAlias().length() > 0)
                {
                    name = dbAttr.getModelElement().getAlias();
                }
                else
                {
                    name = dbAttr.getName();
                }
                if (result.contains(name))
                {
                    // A repeated name raises a warning only when its JDBC type differs from the
                    // type recorded for the previous occurrence. A repeat with the same type
                    // passes silently.
                    if (nameJDBCTypeMapping.get(name).intValue() != dbAttr.getModelElement().getJDBCType().intValue())
                    {
                        modelTransformationResult.addWarn("Ignore db attribute "
                                                          + name
                                                          + ": "
                                                          + dbAttr.getModelElement().getParentDotAttributeName()
                                                          + ", because already selected with different JDBC type: "
                                                          + nameJDBCTypeMapping.get(name)
                                                          + "!="
                                                          + dbAttr.getModelElement().getJDBCType());
                    }
                }
                // The name is appended in every case, repeats included, and the recorded type
                // becomes that of the latest occurrence. Two id entries with types 4 and 12 give
                // the list [id, id] and one warning.
                result.add(name);
                nameJDBCTypeMapping.put(name, dbAttr.getModelElement().getJDBCType());
            }
        }
        log.debug(logInfo,
                  "Created DB attribute name list: " + result);
        return result;
    }

    /**
     * Creates the DTO class symbol.
     * 
     * @param rep The model repository
     * @param inputModelInformation The model information
     * @param pluginConfig The config
     * @param className the clazz name
     * @param commentText The type comment text (when setting to null, the default is used)
     * @return the class
     */
    private IClass createClass(IWritableOOModelRepository rep,
                               IModelInformation inputModelInformation,
                               PluginConfiguration pluginConfig,
                               String className,
                               String commentText)
    {
        IComment comment = new CommentImpl();
        // A null comment text falls back to the generic DTO text.
        if (commentText == null)
        {
            comment.addComment("<p>The Data Transfer Object (DTO) <code>" + className + "</code>.</p>");
        }
        else
        {
            comment.addComment(commentText);
        }
        ModelInformationHelper.getInstance().updateJavadocModelVersion(inputModelInformation, comment, pluginConfig);
        // Every class gets the shared read-only stereotype references and becomes the repository's
        // open type, which callers close with closeClass.
        IClass clazz = rep.addClass(className, null, comment, PUBLIC, dataReferences, -1);
        return clazz;
    }

    /**
     * Transforms the current compilation unit with the DTO transformer and adds the equalsNonTemporality method if
     * temporality attributes are given.
     * 
     * @param logInfo to use for logging
     * @param rep the model repository
     * @param pluginConfig the config
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param config the configuration to use
     * @param temporalityAttributes The temporality attributes (or null if not set!)
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param supportIsPrimaryKeyPersisted If true, a call to isPrimaryKeyPersisted() will be added in method invocations to the atomic setter methods.
     * @param modelTransformationResult the log
     */
    private synchronized void transformToDTO(LogInformation logInfo,
                                             IWritableOOModelRepository rep,
                                             PluginConfiguration pluginConfig,
                                             Configuration config,
                                             IDependencyResolver<ICompilationUnit> dependencyResolver,
                                             Set<IAttribute> temporalityAttributes,
                                             Set<String> ignoreAttributeNames,
                                             boolean supportIsPrimaryKeyPersisted,
                                             ModelTransformationResult modelTransformationResult)
    {
        // trigger to the transformer
        if (transformer == null)
        {
            // The transformer is created on the first call, with that call's log information, and
            // is then reused for every later class. The method is synchronized so that two threads
            // sharing the singleton cannot both create one.
            transformer = new DTOTransformer(logInfo);
        }
        // The configuration properties are merged into the clone p, not into pluginConfig. The
        // equalsNonTemporality step below also gets p, so both steps see the merged properties.
        PluginConfiguration p = pluginConfig.clone();
        p.addProperties(config.getProperties());
        // This works on the repository's current compilation unit. Every caller therefore runs it
        // right after closing the class it has just built and before opening another unit.
        transformer.transform(rep.getCurrentCompilationUnit(), p, dependencyResolver, ignoreAttributeNames, supportIsPrimaryKeyPersisted, modelTransformationResult);

        // check if we have to add the additional equalsNonTemporality method
        if (temporalityAttributes != null && rep.getCurrentType() != null)
        {
            IType currentType = rep.getCurrentType();
            addEqualsNonTemporalityMethod(logInfo,
                                          p,
                                          currentType,
                                          dependencyResolver,
                                          ignoreAttributeNames,
                                          temporalityAttributes);
        }

    }

    /**
     * Add equals non temporality method
     * 
     * @param logInfo to use for logging
     * @param pluginConfig The config
     * @param currentType the type
     * @param dependencyResolver Set to resolve any dependencies from the given model
     * @param ignoreAttributeNames The attribute names which should ignored!
     * @param temporalityAttributes the temporal attributes
     */
    public void addEqualsNonTemporalityMethod(LogInformation logInfo,
                                              PluginConfiguration pluginConfig,
                                              IType currentType,
                                              IDependencyResolver<ICompilationUnit> dependencyResolver,
                                              Set<String> ignoreAttributeNames,
                                              Set<IAttribute> temporalityAttributes)
    {
        // Null means no temporality handling. An empty set still adds equalsNonTemporality, which
        // then ignores only ignoreAttributeNames.
        if (temporalityAttributes == null)
        {
            return;
        }
        // A new set is filled so the caller's ignoreAttributeNames stays unchanged. Adding the
        // temporality names makes the generated method compare only the non temporal attributes.
        Set<String> methodIgnoreAttributeNames = new NaturalOrderSet<String>(ignoreAttributeNames);
        for (IAttribute attr : temporalityAttributes)
        {
            methodIgnoreAttributeNames.add(attr.getName());
        }

        // add equals method
        DTOGeneratorUtil.getInstance().addEqualsMethod(logInfo,
                                                       "equalsNonTemporality",
                                                       currentType,
                                                       pluginConfig.getCodeFormatting(),
                                                       dependencyResolver,
                                                       methodIgnoreAttributeNames);

    }
}

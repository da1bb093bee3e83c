package torvatra.model.oo.impl.transformation.plugin.service;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.CompiledScript;
import javax.script.ScriptEngine;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelElement;
import torvatra.model.IModelInformation;
import torvatra.model.IStereotype;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.configuration.PluginSpringHelper;
import torvatra.model.oo.configuration.SpringConfiguration;
import torvatra.model.oo.constraint.IConstraintValidator;
import torvatra.model.oo.impl.AttributeImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configurator;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.generator.JavaRuntimeContentManager;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavaFileGeneratorUtil;
import torvatra.util.generator.util.JavadocGeneratorTagUtil;
import torvatra.validation.IValidationResult;
import torvatra.validation.ValidationType;

/**
 * Helper class for all model plugins which creates services based on a model interface / class .
 */
public final class PluginServiceHelper {

    /** The reference to be redirected. */
    private static final String REDIRECT_INSTANCE = "redirectInstance";

    /** Defines the logger. */
    private static final Logger log = Logger.getLogger(PluginServiceHelper.class);

    /** The modifier 'public'. */
    public static final IModifiers PUBLIC = JavaModifier.resolveModifiers("public");

    /** The modifier 'private'. */
    public static final IModifiers PRIVATE = new ModifiersImpl(JavaModifier.PRIVATE);

    /** The plugin configuration key (<i>supportImpl</i>). */
    public static final String SUPPORT_IMPL = "supportImpl";

    /** The plugin configuration key (<i>classNameHeader</i>). */
    public static final String CLASSNAME_HEADER = "classNameHeader";

    /** The plugin configuration key (<i>classNameTrailer</i>). */
    public static final String CLASSNAME_TRAILER = "classNameTrailer";

    /** The plugin configuration key (<i>classImplHeader</i>). */
    public static final String CLASSNAME_IMPL_HEADER = "classImplHeader";

    /** The plugin configuration key (<i>classImplTrailer</i>). */
    public static final String CLASSNAME_IMPL_TRAILER = "classImplTrailer";

    /** The plugin configuration key (<i>annotations</i>). */
    public static final String ANNOTATIONS = "annotations";

    /** The plugin configuration key (<i>stereotypes</i>). */
    public static final String STEREOTYPES = "stereotypes";

    /** The plugin configuration key (<i>stereotypeAnnotationMapping</i>). */
    public static final String STEREOTYPE_ANNOTATION_MAPPING = "stereotypeAnnotationMapping";

    /** The plugin configuration key (<i>constraintAnnotationMapping</i>). */
    public static final String CONSTRAINT_ANNOTATION_MAPPING = "constraintAnnotationMapping";

    /** The plugin configuration key (<i>methodAnnotations</i>). */
    public static final String METHOD_ANNOTATIONS = "methodAnnotations";

    /** The plugin configuration key (<i>methodImplAnnotations</i>). */
    public static final String METHOD_IMPL_ANNOTATIONS = "methodImplAnnotations";

    /** The plugin configuration key (<i>supportDefaultExtend</i>). */
    public static final String SUPPORT_DEFAULT_EXTEND = "supportDefaultExtend";

    /** The plugin configuration key (<i>supportDefaultImplements</i>). */
    public static final String SUPPORT_DEFAULT_IMPLEMENTS = "supportDefaultImplements";

    /** The plugin configuration key (<i>addLoggerInstance</i>). */
    public static final String ADD_LOGGER_INSTANCE = "addLoggerInstance";

    /** The plugin configuration key (<i>organizeTypesAsImport</i>). */
    public static final String ORGANIZE_TYPES_AS_IMPORT = "organizeTypesAsImport";

    /** The plugin configuration key (<i>supportThrowNotImplementedYetException</i>). */
    public static final String SUPPORT_THROW_NOT_IMPLEMENTED_YET_EXCEPTION = "supportThrowNotImplementedYetException";

    /** The plugin configuration key (<i>torvatraReferenceAllowed</i>). */
    public static final String SUPPORT_TORVATRA_REFERENCE = "torvatraReferenceAllowed";

    /** The plugin configuration key (<i>redirectMethodCall</i>). */
    public static final String SUPPORT_REDIRECT_METHOD_CALL = "redirectMethodCall";

    /** Defines the singleton instance of {@link PluginServiceHelper}. */
    private static Reference<PluginServiceHelper> ref;

    /**
     * Hidden constructor.
     */
    private PluginServiceHelper() {
        // nothing to do
    }

    /**
     * Gets the singleton instance.
     *
     * @return The instance.
     */
    public synchronized static PluginServiceHelper getInstance() {
        // The singleton is held only weakly, so it can be collected when no caller keeps it and a
        // fresh instance is built on the next call; the class has no state, so a new instance
        // behaves the same.
        PluginServiceHelper instance = null;
        if (ref != null) {
            instance = ref.get();
        }
        if (instance == null) {
            // Runs under the class lock, so two concurrent callers never both create and publish
            // an instance.
            instance = new PluginServiceHelper();
            ref = new WeakReference<PluginServiceHelper>(instance);
        }
        return instance;
    }

    /**
     * @param implClass The compilation unit to add the annotations.
     * @param serviceAnnotations The annotations.
     */
    public void addAnnotations(final IClass implClass, final IMetaDataReferences serviceAnnotations) {
        if (serviceAnnotations != null) {
            // With no annotations yet, the given object itself becomes the class's set, so later
            // additions to the class also appear in that object.
            if (implClass.getMetaDataReferences() == null) {
                implClass.setMetaDataReferences(serviceAnnotations);
            } else {
                implClass.getMetaDataReferences().addMetaDataReferences(serviceAnnotations);
            }
        }
    }

    /**
     * @param logInfo The log information.
     * @param config The annotation plugin configuration.
     * @return Returns the additional stereotypes to add.
     */
    public List<IStereotype> getStereotypes(final LogInformation logInfo, final PluginConfiguration config) {
        return OOPluginHelper.getInstance().getStereotypes(logInfo,
            config.getProperty(PluginServiceHelper.STEREOTYPES, ""));
    }

    /**
     * @param logInfo to used log informations.
     * @param config The current configuration.
     * @param importServiceAnnotationsNames A holder for annotation imports.
     * @return Returns the list of meta data references define the annotations to add.
     */
    public IMetaDataReferences getAnnotations(final LogInformation logInfo,
                                              final PluginConfiguration config,
                                              final List<String> importServiceAnnotationsNames) {
        return OOPluginHelper.getInstance().getAnnotations(logInfo,
            config.getProperty(PluginServiceHelper.ANNOTATIONS, ""), importServiceAnnotationsNames);
    }

    /**
     * @param logInfo to used log informations.
     * @param config The current configuration.
     * @param annotationMappingImportList A holder for annotation imports.
     * @return Returns the list of meta data references define the annotations to add.
     */
    public Map<IStereotype, IMetaDataReferences> getStereotypeAnnotationMapping(final LogInformation logInfo,
                                                                                final PluginConfiguration config,
                                                                                final Map<IStereotype, List<String>> annotationMappingImportList) {
        final Map<IStereotype, IMetaDataReferences> result = new NaturalOrderMap<IStereotype, IMetaDataReferences>();
        // Only keys under the "stereotypeAnnotationMapping." prefix are read; the final argument
        // to getSubConfig strips that prefix, so keys are plain stereotype names.
        final Properties propertiesMap =
                Configurator.getSubConfig(config.getProperties(),
                    PluginServiceHelper.STEREOTYPE_ANNOTATION_MAPPING + ".", true);

        log.debug("Found stereotype / annotation mapping: " + propertiesMap);
        if (propertiesMap != null && propertiesMap.size() > 0) {
            final Enumeration<Object> en = propertiesMap.keys();
            while (en.hasMoreElements()) {
                // Property keys are converted through string concatenation, so a non-String key
                // still gives a name and never null.
                final String stereotypeName = "" + en.nextElement();
                String annotationName = null;
                if (stereotypeName != null) {
                    annotationName = propertiesMap.getProperty(stereotypeName);
                    if (annotationName != null && !annotationName.isEmpty()) {
                        log.debug("Found stereotype " + stereotypeName + " map to: " + annotationName);
                        // The stereotype is built from the name alone, so lookups in the import
                        // map rely on stereotype equality by name.
                        final IStereotype stereotype = new StereotypeImpl(stereotypeName, null);

                        // Import lists are shared per stereotype: an existing list from the caller
                        // is reused and extended, so repeated calls add to it.
                        List<String> importServiceAnnotationsNames = annotationMappingImportList.get(stereotype);
                        if (importServiceAnnotationsNames == null) {
                            importServiceAnnotationsNames = new ArrayList<String>();
                            annotationMappingImportList.put(stereotype, importServiceAnnotationsNames);
                        }

                        final IMetaDataReferences metaDataReferences =
                                OOPluginHelper.getInstance().getAnnotations(logInfo, annotationName,
                                    importServiceAnnotationsNames);
                        log.debug("Annotation name: " + metaDataReferences);
                        result.put(stereotype, metaDataReferences);
                    } else {
                        log.warn(logInfo, "Invalid stereotype -> annotation mapping found: " + stereotypeName + "/"
                            + annotationName);
                    }
                }
            }
        }
        log.debug("Found stereotype mapping: " + result);
        return result;
    }

    /**
     * @param logInfo to used log informations.
     * @param config The current configuration.
     * @param annotationMappingImportList A holder for annotation imports.
     * @return Returns the list of meta data references define the annotations to add.
     */
    public Map<String, KeyValueHolder<IClass, IAttribute>> getConstraintAnnotationMapping(final LogInformation logInfo,
                                                                                          final PluginConfiguration config,
                                                                                          final Map<String, List<String>> annotationMappingImportList) {
        final Map<String, KeyValueHolder<IClass, IAttribute>> result =
                new NaturalOrderMap<String, KeyValueHolder<IClass, IAttribute>>();
        // Same prefix handling as for stereotypes, with "constraintAnnotationMapping." as the
        // prefix.
        final Properties propertiesMap =
                Configurator.getSubConfig(config.getProperties(),
                    PluginServiceHelper.CONSTRAINT_ANNOTATION_MAPPING + ".", true);

        log.debug("Found constraint / annotation mapping: " + propertiesMap);
        if (propertiesMap != null && propertiesMap.size() > 0) {
            // One runtime parser is shared by all entries of this mapping, so classes it has
            // already parsed can be reused.
            final JavaRuntimeContentManager runtimeParser = new JavaRuntimeContentManager(null);

            final Enumeration<Object> en = propertiesMap.keys();
            while (en.hasMoreElements()) {
                final String constraintName = "" + en.nextElement();
                String annotationName = propertiesMap.getProperty(constraintName);
                if (annotationName != null) {
                    final KeyValueHolder<String, IAttribute> r = parseParameterAttribute(logInfo, annotationName);
                    if (r == null) {
                        log.warn(logInfo, "Invalid constraint -> annotation mapping found: " + constraintName + "/"
                            + annotationName);
                    } else {
                        annotationName = r.getKey();
                        // Only mappings whose annotation name the runtime parser can resolve are
                        // kept; unresolvable ones are dropped without a warning.
                        if (runtimeParser.parse(annotationName)) {
                            log.debug("Found constraint " + constraintName + " mapping to: " + annotationName);

                            List<String> importServiceAnnotationsNames = annotationMappingImportList.get(constraintName);
                            // The import list is seeded with the annotation name only when the
                            // constraint has no list yet, so an existing list passed in by the
                            // caller is left unchanged.
                            if (importServiceAnnotationsNames == null) {
                                importServiceAnnotationsNames = new ArrayList<String>();
                                importServiceAnnotationsNames.add(annotationName);
                                annotationMappingImportList.put(constraintName, importServiceAnnotationsNames);
                            }

                            final IClass methodAnnotationClass = runtimeParser.getClassElement(annotationName);
                            // The configured parameter name must match a method of the annotation
                            // class; otherwise generation stops with an exception. This
                            // dereferences the parsed attribute, so the mapping must name a
                            // parameter in parentheses.
                            if (methodAnnotationClass.getMethods(r.getValue().getName()) == null) {
                                throw new IllegalArgumentException("Incompliant annotation "
                                    + methodAnnotationClass.getFullqualifiedName());
                            }
                            result.put(constraintName, new KeyValueHolder<IClass, IAttribute>(methodAnnotationClass,
                                r.getValue()));
                        }
                    }
                }
            }
        }
        log.debug("Found constraint mapping: " + result.keySet());
        return result;
    }

    /**
     * @param logInfo to used log informations.
     * @param name The name to parse.
     * @return Returns the parameter definition found.
     */
    private KeyValueHolder<String, IAttribute> parseParameterAttribute(final LogInformation logInfo, final String name) {
        String annotationName = name;
        IAttribute attribute = null;
        if (annotationName != null && !annotationName.isEmpty()) {
            // Splits an entry like "Anno(value[1..5])" into the annotation name "Anno" and the
            // parameter text "value[1..5]". With no '(' the whole trimmed-free name is returned
            // and the attribute stays null.
            int idx = annotationName.indexOf('(');
            if (idx >= 0) {
                int end = annotationName.indexOf(')', idx);
                // A missing ')' makes indexOf return -1, which is less than idx, so the parameter
                // runs to the end of the string instead of failing in substring.
                if (end < idx) {
                    end = annotationName.length();
                }
                String parameter = annotationName.substring(idx + 1, end).trim();
                annotationName = annotationName.substring(0, idx).trim();

                Integer lowerMultiplicity = null;
                Integer upperMultiplicity = null;
                String initialiser = null;

                if (parameter != null && !parameter.isEmpty()) {
                    idx = parameter.indexOf('[');
                    if (idx >= 0) {
                        end = parameter.indexOf(']', idx);
                        // Same rule for a missing ']': the multiplicity runs to the end of the
                        // parameter text.
                        if (end < idx) {
                            end = parameter.length();
                        }

                        // test for direct initialisation
                        if (end < parameter.length()) {
                            final String t = parameter.substring(end + 1).trim();
                            final int assignStart = t.indexOf('=');
                            if (assignStart >= 0) {
                                initialiser = t.substring(assignStart + 1).trim();
                            }
                        }

                        // The multiplicity is read before the parameter is cut down to its name,
                        // because both substrings use the original idx and end.
                        String mulitplicity = parameter.substring(idx + 1, end).trim();
                        parameter = parameter.substring(0, idx).trim();

                        if (mulitplicity != null && !mulitplicity.isEmpty()) {
                            // "*" means at least one value with no fixed upper bound.
                            if ("*".equals(mulitplicity)) {
                                lowerMultiplicity = 1;
                                upperMultiplicity = IDeclarationType.MULTIPLICY_ANY;
                            } else {
                                try {
                                    idx = mulitplicity.indexOf('.');
                                    if (idx >= 0) {
                                        // A range such as "1..5" gives lower 1; lastIndexOf from
                                        // idx + 1 finds the second dot at index 2, so upper
                                        // becomes 5. A single dot like "1.5" finds no later dot,
                                        // and the upper bound stays null.
                                        lowerMultiplicity = Integer.parseInt(mulitplicity.substring(0, idx).trim());

                                        // end
                                        int mEnd = mulitplicity.lastIndexOf('.', idx + 1);
                                        if (mEnd > idx) {
                                            upperMultiplicity = Integer.parseInt(mulitplicity.substring(mEnd + 1).trim());
                                        }
                                    } else {
                                        // A plain number such as "3" fixes both bounds, so exactly
                                        // three values are expected.
                                        lowerMultiplicity = Integer.parseInt(mulitplicity.trim());
                                        upperMultiplicity = lowerMultiplicity;
                                    }
                                } catch (final NumberFormatException e) {
                                    throw new IllegalArgumentException("Invalid configuration: " + annotationName
                                        + " (can not parse: " + mulitplicity + " as integer)!");
                                }
                            }
                        }
                    } else {
                        // Without a multiplicity the parameter may still carry "name = value"; the
                        // default value is split off, and the name part is cut down to the text
                        // before the '='.
                        final int assignStart = parameter.indexOf('=');
                        if (assignStart >= 0) {
                            initialiser = parameter.substring(assignStart + 1).trim();
                            parameter = parameter.substring(0, assignStart).trim();
                        }
                    }

                    IStatement initialiserStmnt = null;
                    if (initialiser != null) {
                        initialiserStmnt = new StatementImpl(initialiser, null);
                    }
                    // The annotation parameter is modelled as a String attribute; only its name,
                    // bounds and default value are used later.
                    final IDeclarationType type = new DeclarationTypeImpl("String");
                    type.setLowerMultiplicity(lowerMultiplicity);
                    type.setUpperMultiplicity(upperMultiplicity);
                    attribute = new AttributeImpl(parameter, type, null, initialiserStmnt, null);
                }
            }
            // A non-empty name always yields a holder, even when no attribute could be parsed;
            // only null or empty input yields null.
            return new KeyValueHolder<String, IAttribute>(annotationName, attribute);
        } else {
            return null;
        }
    }

    /**
     * @param logInfo to used log informations.
     * @param config The current configuration.
     * @param importServiceAnnotationsNames A holder for annotation imports.
     * @return Returns the list of meta data references define the annotations to add. Default is empty.
     */
    public IMetaDataReferences getMethodAnnotations(final LogInformation logInfo,
                                                    final PluginConfiguration config,
                                                    final List<String> importServiceAnnotationsNames) {
        return OOPluginHelper.getInstance().getAnnotations(logInfo,
            config.getProperty(PluginServiceHelper.METHOD_ANNOTATIONS, ""), importServiceAnnotationsNames);
    }

    /**
     * @param logInfo to used log informations.
     * @param config The current configuration.
     * @param importServiceAnnotationsNames A holder for annotation imports.
     * @return Returns the list of meta data references define the annotations to add. Default is '@Override'
     */
    public IMetaDataReferences getMethodImplAnnotations(final LogInformation logInfo,
                                                        final PluginConfiguration config,
                                                        final List<String> importServiceAnnotationsNames) {
        return OOPluginHelper.getInstance().getAnnotations(logInfo,
            config.getProperty(PluginServiceHelper.METHOD_IMPL_ANNOTATIONS, "@Override"), importServiceAnnotationsNames);
    }

    /**
     * @param modelConfig The model configuration.
     * @param baseName The name to change.
     * @param config The current configuration.
     * @return Returns the new base name.
     */
    public String createBaseName(final IModelConfiguration modelConfig,
                                 final String baseName,
                                 final PluginConfiguration config) {
        // Defaults give an interface name with an "I" prefix, e.g. "Order" becomes "IOrder",
        // before the model configuration adjusts it.
        return modelConfig.prepareName(config.getProperty(CLASSNAME_HEADER, "I") + baseName
            + config.getProperty(CLASSNAME_TRAILER, ""));
    }

    /**
     * @param modelConfig The model configuration.
     * @param baseName The name to change.
     * @param config The current configuration.
     * @return Returns the new implementation name.
     */
    public String createImplName(final IModelConfiguration modelConfig,
                                 final String baseName,
                                 final PluginConfiguration config) {
        // Defaults give an "Impl" suffix, e.g. "Order" becomes "OrderImpl".
        return modelConfig.prepareName(config.getProperty(CLASSNAME_IMPL_HEADER, "") + baseName
            + config.getProperty(CLASSNAME_IMPL_TRAILER, "Impl"));
    }

    /**
     * Creates a new service implementation.
     *
     * @param logInfo The log information.
     * @param rep The current model repository.
     * @param inputModelInfo The current model information.
     * @param springConfig The spring configuration to receive the new service bean configuration.
     * @param serviceClassName The name of the new service implementation.
     * @param orgComment The current document.
     * @param packageName The current package name.
     * @param interfaceName The interface to implement.
     * @param serviceAnnotations The annotations to use.
     * @param springAnnotations The annotations to use existing with the given spring configuration.
     * @param importServiceAnnotationsNames A list to store the annotation imports.
     * @param methods The method to be provided by the service.
     * @param methodImplAnnotations Optional method annotation (of implementation).
     * @param constraintAnnotationMapping The annotation mapping to define if methods are constrained with parameters.
     * @param constraintValidator The validator to be used to verify the enumerations.
     * @param scriptEngine Used script engine to evaluate comments.
     * @param scriptMapCache Used script cache.
     * @param config The current plugin configuration.
     * @param dependencyResolver The resolver to lookup for defined dependencies.
     * @param supportMultipleConstrainedElements if <code>true</code> constraints matching multiple elements are supported.
     * @param ignoreUndefinedConstrainedElements if <code>true</code> undefined constraint names are ignored, otherwise
     *            an error is created.
     * @param modelTransformationResult The log holder for messages.
     * @return The service implementation. Could return <code>null</code> if disabled.
     */
    // CHECKSTYLE:OFF too much parameters
    public ICompilationUnit createServiceImpl(final LogInformation logInfo,
                                              final IWritableOOModelRepository rep,
                                              final IModelInformation inputModelInfo,
                                              final SpringConfiguration springConfig,
                                              final String serviceClassName,
                                              final IComment orgComment,
                                              final String packageName,
                                              final String interfaceName,
                                              final IMetaDataReferences serviceAnnotations,
                                              final IMetaDataReferences springAnnotations,
                                              final List<String> importServiceAnnotationsNames,
                                              final List<IMethod> methods,
                                              final IMetaDataReferences methodImplAnnotations,
                                              final Map<String, KeyValueHolder<IClass, IAttribute>> constraintAnnotationMapping,
                                              final IConstraintValidator<IEnum> constraintValidator,
                                              final ScriptEngine scriptEngine,
                                              final Map<String, CompiledScript> scriptMapCache,
                                              final PluginConfiguration config,
                                              final IDependencyResolver<ICompilationUnit> dependencyResolver,
                                              final boolean supportMultipleConstrainedElements,
                                              final boolean ignoreUndefinedConstrainedElements,
                                              final ModelTransformationResult modelTransformationResult) {
        // CHECKSTYLE:ON
        if (!config.getPropertyAsBoolean(SUPPORT_IMPL, "false")) {
            return null;
        }
        String basePackageName = packageName;
        String fullQualifiedInterfaceName = interfaceName;
        if (basePackageName != null && basePackageName.trim().length() != 0) {
            fullQualifiedInterfaceName = basePackageName + "." + interfaceName;
        }

        // When "basePackageImpl" is missing, the package is derived: "a.b" gives "a.b.impl", and
        // no package gives "impl". The configured or derived package is added to the repository.
        String implPackage = config.getProperty("basePackageImpl", "");
        if (implPackage == null || implPackage.trim().length() == 0) {
            if (basePackageName != null && basePackageName.trim().length() != 0) {
                implPackage = basePackageName + ".impl";
            } else {
                implPackage = "impl";
            }
        }
        rep.addPackage(implPackage, null);

        final ICompilationUnit classSym = rep.addCompilationUnit(serviceClassName, null, null);
        final String defaultExtend = config.getProperty(SUPPORT_DEFAULT_EXTEND, "");
        if (defaultExtend != null && defaultExtend.length() > 0) {
            classSym.addImport(defaultExtend);
        }

        IComment comment;
        // With an interface, the class comment refers to it and gets the model version details;
        // without one, the original comment is cloned so the source comment is not changed.
        if (interfaceName != null) {
            comment = new CommentImpl();
            comment.addComment("Implements the {@link " + fullQualifiedInterfaceName + "} interface.");
            ModelInformationHelper.getInstance().updateJavadocModelVersion(inputModelInfo, comment, config);
            ModelInformationHelper.getInstance().removeJavadocModelVersion(inputModelInfo, comment);
            classSym.addImport(fullQualifiedInterfaceName);
        } else {
            comment = orgComment.clone();
        }

        final IClass serviceImplClass =
                rep.addClass(serviceClassName, null, comment, PluginServiceHelper.PUBLIC, null, -1);
        if (defaultExtend != null && defaultExtend.length() > 0) {
            // The superclass is given by its short name; its full name is covered by the import
            // added above.
            serviceImplClass.addExtends(new ExtendsImpl(OOPluginHelper.getInstance().parseType(modelTransformationResult,
                FileGeneratorUtil.cutPackageName(defaultExtend)), null));
        }
        if (interfaceName != null) {
            serviceImplClass.addImplements(new ImplementImpl(OOPluginHelper.getInstance().parseType(modelTransformationResult,
                interfaceName), null));
        }

        // Generated @see comments refer to the interface if there is one, otherwise to the new
        // class itself.
        String referenceName;
        if (interfaceName != null) {
            referenceName = fullQualifiedInterfaceName;
        } else {
            referenceName = classSym.getFullQualifiedName();
        }

        final boolean hasLogger = config.getPropertyAsBoolean(ADD_LOGGER_INSTANCE, "true");
        final boolean organizeTypesAsImport = config.getPropertyAsBoolean(ORGANIZE_TYPES_AS_IMPORT, "false");

        final List<IMethod> newMethods =
                addServiceMethod(logInfo, rep, createServiceMethods(serviceImplClass, referenceName, methods,
                    methodImplAnnotations, constraintAnnotationMapping, constraintValidator, scriptEngine,
                    scriptMapCache, dependencyResolver, supportMultipleConstrainedElements,
                    ignoreUndefinedConstrainedElements, modelTransformationResult), organizeTypesAsImport);
        // addServiceMethod returns its input, and createServiceMethods never returns null, so this
        // check always passes.
        if (newMethods != null) {
            final boolean throwNotImplementedYetException =
                    config.getPropertyAsBoolean(SUPPORT_THROW_NOT_IMPLEMENTED_YET_EXCEPTION, "false");
            final boolean torvatraReferenceAllowed = config.getPropertyAsBoolean(SUPPORT_TORVATRA_REFERENCE, "true");
            final boolean redirectMetohdCall = config.getPropertyAsBoolean(SUPPORT_REDIRECT_METHOD_CALL, "false");

            // The logger attribute is added before the method bodies, which may contain log
            // statements.
            if (hasLogger) {
                JavaFileGeneratorUtil.addLoggerAttribute(logInfo, serviceImplClass, serviceImplClass.getName());
            }
            for (final IMethod m : newMethods) {
                IStatement statement = null;
                // With redirecting enabled, each body forwards to an injected instance; otherwise
                // the default body is built.
                if (redirectMetohdCall) {
                    statement =
                            createRedirectMethodImplementation(logInfo, interfaceName, classSym, serviceImplClass, m,
                                REDIRECT_INSTANCE, hasLogger);
                }
                JavaFileGeneratorUtil.addMethodImplementation(logInfo, m, statement, throwNotImplementedYetException,
                    torvatraReferenceAllowed, hasLogger);
                // This replaces whatever annotations createServiceMethods assigned with the
                // implementation annotations.
                m.setMetaDataReferences(methodImplAnnotations);
            }
        }
        // The class is closed before annotations and the Spring registration, so later repository
        // additions no longer go into this class.
        rep.closeClass(); // on serviceImplClass

        addAnnotations(serviceImplClass, serviceAnnotations);
        // The class is added to the Spring configuration only when no Spring annotations stand in
        // for that configuration.
        if (springAnnotations == null && springConfig != null) {
            PluginSpringHelper.getInstance().addClassToConfiguration(inputModelInfo, config, null, springConfig,
                serviceImplClass);
        }

        if (importServiceAnnotationsNames != null) {
            for (final String importName : importServiceAnnotationsNames) {
                classSym.addImport(importName);
            }
        }
        return classSym;
    }

    /**
     * Adds a redirect method implementation to this method.
     *
     * @param logInfo to used log information.
     * @param interfaceName to be used the declaration type.
     * @param compilationUnit The compilation unit to be extended.
     * @param implType The type to redirect.
     * @param method The method to provide the statement.
     * @param instanceAttrName The attribute to use.
     * @param addLogStatement if <code>true</code> adds a log statement.
     * @return The implementation statement (redirect implementation). Empty if no method is given.
     */
    public IStatement createRedirectMethodImplementation(final LogInformation logInfo,
                                                         final String interfaceName,
                                                         final ICompilationUnit compilationUnit,
                                                         final IClass implType,
                                                         final IMethod method,
                                                         final String instanceAttrName,
                                                         final boolean addLogStatement) {
        final StringBuilder buffer = new StringBuilder();
        if (method != null) {
            log.debug(logInfo, "Update method implementation of method " + method.getName()
                + " to make a redirect to " + implType.getFullqualifiedName() + "@" + method.getName() + "...");

            // The redirect attribute is created once per class; later methods reuse it. It is
            // autowired, so Spring must supply an implementation of the interface.
            if (!implType.containsAttribute(instanceAttrName)) {
                final IComment comment =
                        new CommentImpl("Defines the redirect instance where methods will be called.");
                comment.setSingleLineComment(true);
                final IAttribute attr =
                        new AttributeImpl(instanceAttrName, new DeclarationTypeImpl(interfaceName),
                            PluginServiceHelper.PRIVATE, null, implType);
                attr.setComment(comment);
                attr.setMetaDataReferences(SpringConfiguration.createAutowiredAnnotation());

                compilationUnit.addImport(interfaceName);
                compilationUnit.addImport("org.springframework.beans.factory.annotation.Autowired");
                implType.addAttribute(attr);
            }

            buffer.append("        ");
            // A void or missing return type produces a plain call; otherwise the call result is
            // stored in a local variable and returned.
            final boolean hasReturnType =
                    method.getReturnType() != null && !DeclarationTypeImpl.VOID.equals(method.getReturnType());
            if (hasReturnType) {
                buffer.append(method.getReturnType().getType());
                buffer.append(" result;\n        ");
            }

            if (addLogStatement) {
                // The log line is generated code that uses the "log" attribute, so it requires the
                // logger attribute in the class.
                buffer.append("log.debug( \"Redirect call to \" + " + instanceAttrName + ".getClass().getName() + \"@"
                    + method.getName() + "(...)\" );\n        ");
            }

            if (hasReturnType) {
                buffer.append("result = ");
            }

            buffer.append(instanceAttrName);
            buffer.append(".");
            buffer.append(method.getName());
            buffer.append("(");

            // Arguments are passed by name in declaration order, e.g. "redirectInstance.find( a, b
            // );".
            if (method.getParameters() != null && method.getParameters().size() > 0) {
                buffer.append(" ");
                int counter = 0;
                for (final IParameter param : method.getParameters()) {
                    if (counter > 0) {
                        buffer.append(", ");
                    }
                    buffer.append(param.getName());
                    counter++;
                }
                buffer.append(" ");
            }
            buffer.append(")");
            buffer.append(";");

            if (hasReturnType) {
                buffer.append("\n        return result;");
            }
        }
        // A null method gives an empty statement, not null.
        return new StatementImpl(buffer.toString(), null);
    }

    /**
     * Adds a list of methods to the provided service implementation.
     *
     * @param logInfo The log information.
     * @param rep The current model repository.
     * @param methods The method to be provided by the service.
     * @param organizeTypesAsImport If <code>true</code> then types will be moved to import statements.
     * @return The list of added methods.
     */
    protected List<IMethod> addServiceMethod(final LogInformation logInfo,
                                             final IWritableOOModelRepository rep,
                                             final List<IMethod> methods,
                                             final boolean organizeTypesAsImport) {
        if (methods != null) {
            for (final IMethod m : methods) {
                // When enabled, fully qualified types in each method are shortened and their
                // packages become imports of the current compilation unit.
                if (organizeTypesAsImport) {
                    final List<String> list =
                            ModelRefactoring.getInstance().refactoringFullQualifiedDeclarationType(logInfo, m);
                    if (list != null) {
                        for (final String imp : list) {
                            final String name =
                                    rep.getCurrentCompilationUnit().getFullQualifiedName() + "@" + m.getName();
                            log.debug(logInfo, "Add import to " + name + ": " + imp + " [" + m.getReturnType() + "]");
                            rep.getCurrentCompilationUnit().addImport(imp);
                        }
                    }
                }
                // Methods are added to the repository's current class, so the caller must have
                // that class open.
                rep.addMethod(m, -1);
            }
        }
        return methods;
    }

    /**
     * Prepares the service methods.
     *
     * @param service The service type.
     * @param fullQualifiedName The full qualified name (of service).
     * @param methods The methods to process.
     * @param methodAnnotations The annotations to use for methods.
     * @param constraintAnnotationMapping The annotation mapping to define if methods are constrained with parameters.
     * @param constraintValidator The constraint validator to validate the enumerations.
     * @param scriptEngine Used script engine to evaluate comments.
     * @param scriptMapCache Used script cache.
     * @param dependencyResolver The resolver to lookup for defined dependencies.
     * @param supportMultipleConstrainedElements if <code>true</code> constraints matching multiple elements are supported.
     * @param ignoreUndefinedConstrainedElements if <code>true</code> undefined constraint names are ignored, otherwise
     *            an error is created.
     * @param modelTransformationResult The log holder for messages.
     * @return The methods.
     */
    // CHECKSTYLE:OFF too much parameters: need this data.
    public List<IMethod> createServiceMethods(final IType service,
                                              final String fullQualifiedName,
                                              final List<IMethod> methods,
                                              final IMetaDataReferences methodAnnotations,
                                              final Map<String, KeyValueHolder<IClass, IAttribute>> constraintAnnotationMapping,
                                              final IConstraintValidator<IEnum> constraintValidator,
                                              final ScriptEngine scriptEngine,
                                              final Map<String, CompiledScript> scriptMapCache,
                                              final IDependencyResolver<ICompilationUnit> dependencyResolver,
                                              final boolean supportMultipleConstrainedElements,
                                              final boolean ignoreUndefinedConstrainedElements,
                                              final ModelTransformationResult modelTransformationResult) {
        // CHECKSTYLE:ON

        final List<IMethod> result = new ArrayList<IMethod>();
        // A null method list yields an empty list, never null.
        if (methods == null) {
            return result;
        }

        if (service instanceof IInterface) {
            if (service.getComment() == null || service.getComment().isEmpty()) {
                modelTransformationResult.addWarn("(OO-MODEL) Empty service comment " + service.getName() + "!");
            }
            for (final IMethod m : methods) {
                // Methods are cloned so that the changes below never touch the source model.
                final IMethod interfaceMethod = m.clone();
                final String methodId = service.getFullqualifiedName() + "@" + interfaceMethod.getName();
                IComment comment = interfaceMethod.getComment();
                if (comment == null) {
                    comment = new CommentImpl();
                }

                if (comment.isEmpty()) {
                    modelTransformationResult.addWarn("(OO-MODEL) Empty method comment " + methodId + "!");
                }

                if (interfaceMethod.getExceptions() != null) {
                    for (final IException exp : interfaceMethod.getExceptions()) {
                        //check wheather throws description has been already set
                        final String expName1 = comment.getComment("@throws", exp.getName());
                        final String expName2 = comment.getComment("@exception", exp.getName());
                        if ((expName1 == null || expName1.trim().length() == 0) &&
                                (expName2 == null || expName2.trim().length() == 0)) {
                            comment.addComment("@throws", exp.getName());
                        }
                    }
                }
                // Comment entries are ordered to follow the original parameter order.
                comment.sort(m.getParameters());

                // Interface methods carry no modifiers and no body.
                interfaceMethod.setModifiers(null);
                interfaceMethod.setImplementation(null);
                interfaceMethod.setComment(comment);

                IMetaDataReferences orgMetaData = null;
                if (interfaceMethod.getMetaDataReferences() != null) {
                    // add stereotypes / constraints
                    final KeyValueHolder<IMetaDataReferences, IImportList> k =
                            OOPluginHelper.getInstance().updateMetaDataReferences(scriptEngine, scriptMapCache,
                                interfaceMethod.getMetaDataReferences(), service.getFullqualifiedName(), null,
                                interfaceMethod.getComment(), dependencyResolver, modelTransformationResult);
                    // The original metadata, with scripts evaluated, is kept aside before the
                    // default annotations replace it; constraints are read from this copy.
                    orgMetaData = k.getKey();
                }

                if (methodAnnotations != null) {
                    // A clone is used so that annotations added for constraints do not change the
                    // shared default set.
                    interfaceMethod.setMetaDataReferences(methodAnnotations.clone()); // use default method annotation
                }

                // check on constraints
                if (orgMetaData != null && orgMetaData.getConstraints() != null) {
                    // The method's metadata may be null here when no default annotations were
                    // configured.
                    processServiceMethodConstraints(methodId, interfaceMethod.getMetaDataReferences(),
                        orgMetaData.getConstraints(), constraintAnnotationMapping, constraintValidator,
                        supportMultipleConstrainedElements, ignoreUndefinedConstrainedElements,
                        modelTransformationResult);
                }

                // validate parameters and attributes
                final List<IParameter> params = interfaceMethod.getParameters();
                if (params != null) {
                    for (final IParameter param : params) {
                        if (param.getType() == null) {
                            final String msg =
                                    "Parameter " + param.getName() + " has no data type: " + methodId + "(...)!";
                            log.debug(modelTransformationResult, msg);
                            modelTransformationResult.addError(msg);
                        }
                        // A parameter counts as documented if it has its own comment or an @param
                        // tag in the method comment.
                        if ((param.getComment() == null || param.getComment().trim().length() == 0)
                            && !containsComment(comment, "@param", param.getName())) {
                            final String msg =
                                    "Parameter " + param.getName() + " has no comment: " + methodId + "(...)!";
                            log.debug(modelTransformationResult, msg);
                            modelTransformationResult.addWarn(msg);
                        }
                    }
                }

                if (interfaceMethod.getReturnType() != null
                    && !DeclarationTypeImpl.VOID.equals(interfaceMethod.getReturnType()) && !comment.containsAndIsNotEmpty("@return")) {
                    modelTransformationResult.addWarn("(OO-MODEL) Empty return type comment " + methodId + "!");
                }

                result.add(interfaceMethod);
            }
        } else {
            for (final IMethod m : methods) {
                final IMethod method = m.clone();
                final IComment comment = new CommentImpl();
                comment.addComment("@see", JavadocGeneratorTagUtil.createSeeComment(fullQualifiedName, method));
                method.setComment(comment);

                if (methodAnnotations != null) {
                    // In this branch the shared annotation object is assigned directly, not
                    // cloned.
                    method.setMetaDataReferences(methodAnnotations);
                }
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Processes the service method constraints.
     *
     * @param methodId The current method id.
     * @param metaDataReferences The method meta data references to update.
     * @param constraintList The configured constraints.
     * @param constraintAnnotationMapping The annotation mapping to define if methods are constrained with parameters.
     * @param constraintValidator The constraint validator to validate the enumerations.
     * @param supportMultipleConstrainedElements if <code>true</code> constraints matching multiple elements are supported.
     * @param ignoreUndefinedConstrainedElements if <code>true</code> undefined constraint names are ignored, otherwise
     *            an error is created.
     * @param modelTransformationResult The log holder for messages.
     */
    @SuppressWarnings("PMD.CyclomaticComplexity")
    public void processServiceMethodConstraints(final String methodId,
                                                final IMetaDataReferences metaDataReferences,
                                                final List<IConstraint> constraintList,
                                                final Map<String, KeyValueHolder<IClass, IAttribute>> constraintAnnotationMapping,
                                                final IConstraintValidator<IEnum> constraintValidator,
                                                final boolean supportMultipleConstrainedElements,
                                                final boolean ignoreUndefinedConstrainedElements,
                                                final ModelTransformationResult modelTransformationResult) {
        // A null validator or a null mapping turns constraint processing off entirely, without any
        // message.
        if (constraintValidator == null || constraintAnnotationMapping == null /* disabled */) {
            return;
        }

        for (final IConstraint constraint : constraintList) {
            // Constraints are matched to annotations by constraint name; an unknown name is an
            // error only when undefined names are not ignored.
            final KeyValueHolder<IClass, IAttribute> r = constraintAnnotationMapping.get(constraint.getName());
            final String msg = "Constraint " + constraint.getName() + " on " + methodId + " is invalid: ";
            if (r != null) {
                final List<IModelElement> modelElementList = constraint.getConstrainedElementList();
                if (modelElementList == null || modelElementList.isEmpty()) {
                    modelTransformationResult.addError(msg + "No valid constrained enumeration found!");
                } else if (!supportMultipleConstrainedElements && modelElementList.size() > 1) {
                    final StringBuilder constrainedInfo = new StringBuilder();
                    for (int i = 0; i < modelElementList.size(); i++) {
                        if (i > 0) {
                            constrainedInfo.append(", ");
                        }
                        // This cast assumes each constrained element is a type.
                        constrainedInfo.append(((IType) modelElementList.get(i)).getFullqualifiedName());
                    }
                    modelTransformationResult.addError(msg + "Too many constrained enumeration found ("
                        + constrainedInfo + ")!");
                } else {
                    final IClass annocationClassName = r.getKey();
                    for (final IModelElement modelElement : modelElementList) {
                        // Each element must be a non-empty enumeration before an annotation is
                        // built for it.
                        if (!(modelElement instanceof IEnum)) {
                            modelTransformationResult.addError(msg + "Constrained element is not an enumeration ("
                                + modelElement.getClass().getName() + ")!");
                        } else if (((IEnum) modelElement).getEnumTypes().size() == 0) {
                            modelTransformationResult.addError(msg + "Constrained element is empty!");
                        } else { // OK
                            final IEnum modelEnumeration = (IEnum) modelElement;
                            final IMetaDataReference methodAnnotation =
                                    new MetaDataReferenceImpl(annocationClassName.getFullqualifiedName(), null);

                            // handle enumeration
                            final IValidationResult result = constraintValidator.validate(constraint, modelEnumeration);
                            // Every validation item becomes an error, whatever its severity.
                            if (!ValidationType.VALID.equals(result.getValidationType())) {
                                final List<IValidationResult.IValidationResultItem> list =
                                        result.getValidationResultItemList();
                                if (list != null) {
                                    for (final IValidationResult.IValidationResultItem item : list) {
                                        if (IValidationResult.ValidationSeverity.ERROR.equals(item.getValidationSeverity())) {
                                            modelTransformationResult.addError(msg + item.getDescription());
                                        } else if (IValidationResult.ValidationSeverity.WARN.equals(item.getValidationSeverity())) {
                                            modelTransformationResult.addError(msg + item.getDescription());
                                        } else {
                                            modelTransformationResult.addError(msg + item.getDescription());
                                        }
                                    }
                                } else {
                                    modelTransformationResult.addError(msg
                                        + " no types defined referenced in stereotype!");
                                }
                            }
                            // The constraint statement, such as "A, B", gives the enumeration
                            // values passed to the annotation.
                            final String[] parameters = prepareAnnotationParameters(constraint.getConstraintStatement());
                            if (parameters != null && parameters.length > 0) {
                                for (int i = 0; i < parameters.length; i++) {
                                    if (!modelEnumeration.containsEnumType(parameters[i])) {
                                        modelTransformationResult.addError(msg + "Could not identify '" + parameters[i]
                                            + "' on " + modelEnumeration.getFullqualifiedName());
                                    }
                                    // Each value is wrapped in double quotes after the check, so
                                    // the generated annotation gets string literals, e.g. A
                                    // becomes "A".
                                    parameters[i] = "\"" + parameters[i] + "\"";
                                }
                                final int paramaterCount = parameters.length;
                                // Parameter count is checked against the bounds parsed from the
                                // mapping, e.g. "[1..2]" accepts one or two values. An upper bound
                                // of null rejects any values at all, and a null lower bound skips
                                // the minimum check.
                                if (r.getValue().getType().getLowerMultiplicity() != null
                                    && paramaterCount < r.getValue().getType().getLowerMultiplicity()) {
                                    modelTransformationResult.addError("Constraint " + constraint.getName()
                                        + " has too less parameters on " + methodId + " --> "
                                        + annocationClassName.getFullqualifiedName());
                                } else if (r.getValue().getType().getUpperMultiplicity() == null
                                    && paramaterCount > 0) {
                                    modelTransformationResult.addError("Constraint " + constraint.getName()
                                        + " has too much parameters on " + methodId + " --> "
                                        + annocationClassName.getFullqualifiedName() + "(parameters: "
                                        + paramaterCount + ").");
                                } else if (paramaterCount > r.getValue().getType().getUpperMultiplicity()) {
                                    modelTransformationResult.addError("Constraint " + constraint.getName()
                                        + " has too much parameters on " + methodId + " --> "
                                        + annocationClassName.getFullqualifiedName() + "("
                                        + r.getValue().getType().getUpperMultiplicity() + ").");
                                }
                                // The annotation gets the enumeration class as "type" plus the
                                // values under the configured parameter name. Without values, only
                                // the bare annotation is added.
                                methodAnnotation.addParameter("type", modelEnumeration.getFullqualifiedName() + ".class");
                                methodAnnotation.addParameter(r.getValue().getName(), parameters);
                            }

                            log.debug("Found annotation to constraint " + constraint.getName() + " on " + methodId
                                + " --> " + modelEnumeration.getFullqualifiedName());
                            // The annotation is added even when errors were recorded above, so
                            // output and error list can both be produced.
                            metaDataReferences.addMetaDataReference(methodAnnotation);
                        }
                    }
                }
            } else if (!ignoreUndefinedConstrainedElements) {
                modelTransformationResult.addError(msg + "Undefined constrained name!");
            }
        }
    }

    /**
     * Prepares the parameters of the statement divided by ','.
     *
     * @param statement The statement to process.
     * @return The the list of parameters.
     */
    private String[] prepareAnnotationParameters(final IStatement statement) {
        if (statement != null && statement.getStatement() != null && !statement.getStatement().isEmpty()) {
            // Values are split on commas and trimmed, e.g. " A , B" gives "A" and "B". An empty
            // statement gives null instead of an empty array.
            final List<String> parameterList = StringHelper.splitAsList(statement.getStatement(), ",");
            if (parameterList != null && parameterList.size() > 0) {
                int paramaterCount = 0;
                final String[] parameterValues = new String[parameterList.size()];
                for (final String p : parameterList) {
                    parameterValues[paramaterCount++] = p.trim();
                }
                return parameterValues;
            }
        }
        return null;
    }

    /**
     * @param comment The comment to test.
     * @param tag The name of the tag (the check always uses '@param').
     * @param attrName The name of the attribute (of the tag).
     * @return <code>True</code> if the attribute is defined.
     */
    public boolean containsComment(final IComment comment, final String tag, final String attrName) {
        if (comment == null) {
            return false;
        }
        // The tag argument is not used; the check always looks for "@param" followed by the name,
        // so a null comment means not documented.
        return comment.containsAndIsNotEmpty("@param " + attrName);
    }
}

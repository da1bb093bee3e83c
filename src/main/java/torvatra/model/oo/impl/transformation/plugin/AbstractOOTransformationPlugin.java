/*
 * Base for object-oriented transformation plugins. At initialization it reads a table of type
 * replacements from the plugin properties, and subclasses then rewrite declaration types through
 * it, with the rewrite reaching into generic arguments. It also holds a dependency resolver and a
 * reference chooser, which subclasses install or receive lazily. It finds or creates writable OO
 * output repositories by name and type, and computes target base packages. initialize must run
 * before resolveMappedType because the mapping map is created there, and all type-text parsing
 * shares one lazily created parser.
 */
package torvatra.model.oo.impl.transformation.plugin;

import java.util.Map;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelRepositories;
import torvatra.model.ModelType;
import torvatra.model.dependency.IDependencyReferenceChooser;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.dependency.chooser.DefaultDependencyReferenceChooserImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.dependency.ISourceDependencyResolver;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.transformation.plugin.AbstractTransformationPlugin;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configurator;
import torvatra.util.NaturalOrderMap;

public abstract class AbstractOOTransformationPlugin
    extends AbstractTransformationPlugin
{
    /**
     * Shared modifier sets for subclasses building declarations, each resolved once from Java
     * keyword text when the class loads.
     */
    public static final IModifiers PUBLIC = JavaModifier.resolveModifiers("public");

    public static final IModifiers PUBLIC_STATIC = JavaModifier.resolveModifiers("public static");

    public static final IModifiers PRIVATE = JavaModifier.resolveModifiers("private");

    public static final IModifiers PRIVATE_STATIC = JavaModifier.resolveModifiers("private static");

    private static final Logger log = Logger.getLogger(AbstractOOTransformationPlugin.class);

    private IDependencyResolver<ICompilationUnit> dependencyResolver = null;

    private IDependencyReferenceChooser dependencyReferenceChooser = null;

    private DeclarationTypeParser parser = null;

    /**
     * Type replacements keyed by the source type's string form; only initialize fills it, so it
     * stays null until then.
     */
    private Map<String, IDeclarationType> objectTypeMapping = null;

    @Override
    public boolean initialize(IModelConfiguration m, PluginConfiguration p, boolean verbose, LogInformation l)
    {
        // A fresh map on each initialization, so calling initialize again drops entries from an
        // earlier configuration.
        objectTypeMapping = new NaturalOrderMap<String, IDeclarationType>();
        // Only properties under the mappedType. prefix are read; each key names a source type and
        // each value is type text to parse.
        Properties prop = Configurator.getSubConfig(p.getProperties(), "mappedType.", true);
        for (Object key : prop.keySet())
        {
            try
            {
                String keyType = "" + key;
                // Values are parsed into declaration types here, so malformed text is reported
                // once at startup instead of on every lookup.
                IDeclarationType valueType = parseDeclarationType("" + prop.get(key));
                log.debug(
                    l,
                    "Keep type mapping: " + keyType + " (" + keyType.hashCode() + ") to " + valueType + " ("
                        + valueType.hashCode() + ").");
                objectTypeMapping.put("" + key, valueType);
            }
            catch (ParseException e)
            {
                // A value that fails to parse is logged and left out; the other entries still load
                // and initialization continues.
                log.warn(l, "Could not parse object type (" + key + "/" + prop.get(key) + "): " + e.getMessage(), e);
            }
        }
        log.debug(l, "Mapped object / java types: " + objectTypeMapping);

        // The mapping is built before the superclass initialization runs, and that
        // initialization's result is what the caller receives.
        return super.initialize(m, p, verbose, l);
    }

    protected IDeclarationType parseDeclarationType(String content)
        throws ParseException
    {
        // The parser is created on first use and reused for every later parse.
        if (parser == null)
        {
            parser = new DeclarationTypeParser(getLogInformation());
        }

        return parser.parseType(content);
    }

    @SuppressWarnings("unchecked")
    protected IDependencyResolver<ICompilationUnit> initDependencyResolver(IModelRepositories inputModels, IModelRepositories outputModels)
    {
        // The helper-built resolver is kept in the field so getDependencyResolver returns it
        // afterwards.
        dependencyResolver = OOPluginHelper.getInstance().initDependencyResolver(getLogInformation(),
            inputModels,
            outputModels,
            getPluginConfiguration());
        return dependencyResolver;
    }

    protected IDependencyResolver<ICompilationUnit> getDependencyResolver()
    {
        return dependencyResolver;
    }

    protected IDependencyReferenceChooser getDependencyReferenceChooser()
    {
        // Falls back to the default chooser when no subclass installed one before the first
        // request.
        if (dependencyReferenceChooser == null)
        {
            initializeDependencyReferenceChooser(new DefaultDependencyReferenceChooserImpl());
        }
        return dependencyReferenceChooser;
    }

    protected void initializeDependencyResolver(
        IDependencyResolver<ICompilationUnit> resolver,
        String inputPath,
        String outputPath,
        String fileExtension)
    {
        log.debug(getLogInformation(), "Initialize the dependency resolver with input and output path [" + inputPath
            + "]/[" + outputPath + "]");

        resolver.setLogInformation(getLogInformation());
        // Only source-based resolvers receive paths; the input and the output path are both added
        // with the same file extension.
        if (resolver instanceof ISourceDependencyResolver)
        {
            ((ISourceDependencyResolver)resolver).addSourcePath(inputPath, fileExtension);
            ((ISourceDependencyResolver)resolver).addSourcePath(outputPath, fileExtension);
        }

        this.dependencyResolver = resolver;
    }

    protected void initializeDependencyReferenceChooser(IDependencyReferenceChooser referenceChooser)
    {
        this.dependencyReferenceChooser = referenceChooser;
    }

    protected IWritableOOModelRepository getOOOutputModelRepository(
        IModelRepositories outputModels,
        String modelName,
        ModelType modelType)
    {
        // A repository already registered under this name and type is returned as is.
        IWritableOOModelRepository model = (IWritableOOModelRepository)outputModels.getModelRepository(modelName,
            modelType,
            null);
        if (model != null)
        {
            return model;
        }

        if (isVerbose() == true)
            log.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());

        // Otherwise a new empty repository is created and added to outputModels, where later calls
        // with the same name and type can find it.
        model = new WritableOOModelRepositoryImpl(getLogInformation(), new ModelInformationImpl(modelName, modelType),
            null);
        outputModels.addModelRepository(model);
        return model;
    }

    protected IDeclarationType resolveMappedType(IDeclarationType inputType)
    {
        // A null type gives null, which lets the recursive calls below pass missing wildcard or
        // bound types straight through.
        if (inputType == null)
        {
            return null;
        }

        log.debug(getLogInformation(), "Resolve mapped object type from object " + inputType + " (" + inputType.hashCode()
            + ")...");

        // Generic arguments are rewritten in place on inputType first: each wildcard type and each
        // bounded type is replaced by its own resolved copy, recursing to any depth.
        IGenericType gType = inputType.getGenericType();
        if ((gType != null) && (gType.getTypeArguments() != null))
        {
            log.increaseHierarchyLevel(getLogInformation());
            log.debug(getLogInformation(), "Process generic type...");
            for (IGenericTypeArgument t : gType.getTypeArguments())
            {
                if (t.getWildcardType() != null)
                {
                    t.setWildcardType(resolveMappedType(t.getWildcardType()));
                }

                if ((t.getBoundedTypes() != null) && (t.getBoundedTypes().isEmpty() == false))
                {
                    for (IGenericBoundedDeclarationType g : t.getBoundedTypes())
                    {
                        if (g.getBoundedType() != null)
                        {
                            g.setBoundedType(resolveMappedType(g.getBoundedType()));
                        }
                    }
                }
            }
            log.decreaseHierarchyLevel(getLogInformation());
        }

        // The lookup uses the type's string form after its arguments were rewritten, and without
        // an entry the input itself is kept; with a mapping from X to Y, input X yields a copy of
        // Y, while an unmapped Z yields a copy of Z.
        IDeclarationType mappedObjectType = objectTypeMapping.get(inputType.toString());
        if (mappedObjectType == null)
        {
            mappedObjectType = inputType;
        }

        log.debug(getLogInformation(), "Use type " + mappedObjectType + " (" + mappedObjectType.hashCode() + ")...");

        // A clone is returned, so callers get their own object rather than the instance stored in
        // the map.
        return mappedObjectType.clone();
    }

    protected String prepareBasePackage(IType inputType)
    {
        // The helper derives the target package from the source package and the plugin
        // configuration; the type name stays the same.
        String basePackageName = OOPluginHelper.getInstance().prepareBasePackage(inputType.getPackageName(), getPluginConfiguration());

        String typeName = inputType.getName();
        String originalFullqualifiedName = inputType.getPackageName() + "." + typeName;
        String newFullqualifiedName = basePackageName + "." + typeName;
        // Only logs when the qualified name changes, for example a.b.Foo becoming x.a.b.Foo; the
        // package is returned either way.
        if (originalFullqualifiedName.equals(newFullqualifiedName) == false)
        {
            log.debug(getLogInformation(), "Mark the class " + typeName + " as changed type: " + originalFullqualifiedName
                + " -> " + newFullqualifiedName);
        }

        return basePackageName;
    }
}

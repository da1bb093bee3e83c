package torvatra.model.oo.impl.transformation.plugin;

import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.impl.transformation.plugin.dto.DTOGeneratorUtil;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;

/**
 * Completes the classes of a compilation unit as data transfer objects: getters and setters, the
 * initializing constructors (plug-in parameter <code>supportInitializeConstructor</code>, default
 * false), equals (<code>supportEqualsMethod</code>, default true) and clone
 * (<code>supportCloneMethod</code>, default true); attributes without comment get one. With
 * <code>supportReadOnlyMode</code> (default false) the setters check the read only mode.
 */
public class DTOTransformer
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(DTOTransformer.class);

  /** The log information. */
  private final LogInformation logInfo;

  /**
   * Creates the transformer.
   *
   * @param logInfo the log information
   */
  public DTOTransformer(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * Transforms the classes and enumerations of a compilation unit.
   *
   * @param compilationUnit the compilation unit
   * @param config the plug-in configuration
   * @param dependencyResolver the dependency resolver, may be null
   * @param ignoreAttributeNames the names of the attributes without generated methods, or null
   * @param supportIsPrimaryKeyPersisted true if the setters record the changed attribute names
   * @param modelTransformationResult the result
   */
  public void transform(ICompilationUnit compilationUnit, PluginConfiguration config, IDependencyResolver<ICompilationUnit> dependencyResolver,
    Set<String> ignoreAttributeNames, boolean supportIsPrimaryKeyPersisted, ModelTransformationResult modelTransformationResult)
  {
    // A null unit is ignored. For any other unit, config must not be null.
    if (compilationUnit == null)
    {
      return;
    }
    LOG.debug(logInfo, "Transform the data transfer object " + compilationUnit.getFullQualifiedName() + "...");
    DTOGeneratorUtil util = DTOGeneratorUtil.getInstance();
    // The flag is read once and passed to both the setters and the clone method, so they always
    // agree.
    boolean readOnly = config.getPropertyAsBoolean("supportReadOnlyMode", "false");
    if (compilationUnit.getClasses() != null)
    {
      for (IClass cls : compilationUnit.getClasses())
      {
        // Attribute comments are completed before any method is generated for the class.
        util.updateAttributeComments(cls);
        // The initializing constructors are generated only when the parameter is set; by default
        // they are left out.
        if (config.getPropertyAsBoolean("supportInitializeConstructor", "false"))
        {
          util.addInitializeConstructor(logInfo, cls, compilationUnit.getImports(), config, true, dependencyResolver);
        }
        util.addGetterSetterMethods(logInfo, cls, config, dependencyResolver, ignoreAttributeNames, readOnly, false, supportIsPrimaryKeyPersisted);
        // The default is true, so equals is generated unless the parameter is explicitly false.
        if (config.getPropertyAsBoolean("supportEqualsMethod", "true"))
        {
          util.addEqualsMethod(logInfo, "equals", cls, config.getCodeFormatting(), dependencyResolver, ignoreAttributeNames);
        }
        // The default is true, so clone is generated unless the parameter is explicitly false.
        if (config.getPropertyAsBoolean("supportCloneMethod", "true"))
        {
          util.addCloneMethod(logInfo, cls, "clone", config.getCodeFormatting(), readOnly, supportIsPrimaryKeyPersisted, dependencyResolver);
        }
      }
    }
    // Enumerations only get attribute comments, never methods.
    if (compilationUnit.getEnumerations() != null)
    {
      for (IEnum e : compilationUnit.getEnumerations())
      {
        util.updateAttributeComments(e);
      }
    }
  }
}

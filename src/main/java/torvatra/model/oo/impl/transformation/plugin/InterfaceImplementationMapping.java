package torvatra.model.oo.impl.transformation.plugin;

import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.util.NaturalOrderMap;

/**
 * The mapping between interfaces and their implementations: when it is resolved, each
 * implementation class of the model gets the implements of its interface.
 */
public class InterfaceImplementationMapping
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(InterfaceImplementationMapping.class);

  /** The full qualified implementation names by full qualified interface name. */
  private final Map<String, String> mapping = new NaturalOrderMap<String, String>();

  /**
   * Adds an interface and its implementation.
   *
   * @param interfaceName the full qualified interface name
   * @param implementationName the full qualified implementation class name
   */
  public void addMapping(String interfaceName, String implementationName)
  {
    // Each interface has one implementation. Adding the same interface again replaces the earlier
    // implementation.
    mapping.put(interfaceName, implementationName);
  }

  /**
   * Adds the implements of the mapped interfaces to their implementation classes in the model;
   * implementations not in the model are logged and skipped.
   *
   * @param logInfo the log information
   * @param model the model
   */
  public void resolve(LogInformation logInfo, IWritableOOModelRepository model)
  {
    for (Map.Entry<String, String> e : mapping.entrySet())
    {
      String implementationName = e.getValue();
      // The unit is looked up by the full name and the class by the simple name. For example,
      // "a.b.C" gives "C"; a name without a dot is used whole.
      ICompilationUnit unit = model.getCompilationUnit(implementationName);
      IClass cls = (unit == null) ? null : unit.getClassElement(implementationName.substring(implementationName.lastIndexOf('.') + 1));
      if (cls == null)
      {
        LOG.debug(logInfo, "Implementation " + implementationName + " of " + e.getKey() + " not found.");
        continue;
      }
      // The check keeps resolve repeatable: running it twice adds no duplicate implements.
      if (!cls.containsImplement(e.getKey()))
      {
        cls.addImplements(new ImplementImpl(new DeclarationTypeImpl(e.getKey()), cls));
        LOG.debug(logInfo, "Class " + implementationName + " implements " + e.getKey() + ".");
      }
    }
  }
}

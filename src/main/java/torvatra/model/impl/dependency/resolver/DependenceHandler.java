package torvatra.model.impl.dependency.resolver;

import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.ICompilationUnit;
import torvatra.util.NaturalOrderSet;

/**
 * Keeps the compilation units which must be updated because a class they depend on was added or
 * changed.
 */
public final class DependenceHandler
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(DependenceHandler.class);

  /** The instance. */
  private static final DependenceHandler INSTANCE = new DependenceHandler();

  /** The full names of the compilation units to update. */
  private final Set<String> dependentUnits;

  /**
   * Creates the handler.
   */
  private DependenceHandler()
  {
    dependentUnits = new NaturalOrderSet<String>();
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static DependenceHandler getInstance()
  {
    return INSTANCE;
  }

  /**
   * Tells whether the compilation unit depends on an added or changed class and must be updated.
   * 
   * @param logInfo the log information
   * @param unit the compilation unit
   * @return true if the unit must be updated
   */
  public synchronized boolean checkFileDependence(LogInformation logInfo, ICompilationUnit unit)
  {
    // A null unit never needs an update.
    if (unit == null)
    {
      return false;
    }
    // Units are matched on the full file name (path, name and extension), not on the qualified
    // name. The method is synchronized because the single instance and its set are shared.
    boolean result = dependentUnits.contains(unit.getFullname());
    if (result)
    {
      LOG.debug(logInfo, "Compilation unit " + unit.getFullname() + " depends on a changed class.");
    }
    return result;
  }
}

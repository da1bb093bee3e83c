package torvatra.model.impl.dependency.resolver;

import torvatra.logger.LogInformation;
import torvatra.model.dependency.IDependencyResolver;

/**
 * The base of the dependency resolvers: it keeps the log information.
 * 
 * @param <T> the type of the resolved elements
 */
public abstract class AbstractDependencyResolver<T> implements IDependencyResolver<T>
{
  /** The log information. */
  private LogInformation logInfo;

  /** {@inheritDoc} */
  @Override
  public void setLogInformation(LogInformation logInfo)
  {
    // The log information stays null until this is called, and getLogInformation returns null
    // until then.
    this.logInfo = logInfo;
  }

  /**
   * Returns the log information.
   * 
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }
}

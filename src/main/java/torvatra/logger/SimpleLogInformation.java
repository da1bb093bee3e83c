package torvatra.logger;

import java.io.Serializable;

/**
 * A log information holding a fixed text.
 */
public class SimpleLogInformation implements LogInformation, Serializable
{
  /** The serial version ID. */
  private static final long serialVersionUID = -3520410379402371545L;

  /** The log information text. */
  private final String logInformation;

  /**
   * Constructor.
   *
   * @param logInformation the log information text
   */
  public SimpleLogInformation(String logInformation)
  {
    // The text is kept as given, so a null text makes getLogInformation and toString return null.
    this.logInformation = logInformation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLogInformation()
  {
    return logInformation;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return logInformation;
  }
}

package torvatra.parser.language;

import java.io.OutputStream;

/**
 * Interface for parsers.
 * 
 */
public interface LanguageParser
{

  /**
   * Sets the maximum number of parsing errors.
   * 
   * @param maxErrors
   */
  public void setMaxParseErrors(int maxErrors);

  /**
   * @return the number of parsing errors.
   */
  public int getNumberOfErrors();

  /**
   * @return true on parsing errors.
   */
  public boolean hasErrors();

  /**
   * Turns on/off verbose output.
   *
   * @param verbose true to turn on the verbose output.
   */
  public void setVerbose(boolean verbose);

  /**
   * Sets the output stream for the verbose output.
   *
   * @param out the stream (to write to, NEVER NULL!).
   */
  public void setVerboseOutputStream(OutputStream out);

  /**
   * Turns on/off debug output.
   *
   * @param debug true to turn on the debug output.
   */
  public void setDebug(boolean debug);

  /**
   * @return true on debug output.
   */
  public boolean isDebug();

}

package torvatra.parser.language;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.ParseException;

/**
 * Base class of the language parsers which read the tokens of a {@link LanguageScanner}. It counts
 * the semantic errors (see {@link #logSemanticError(String)}) and traces the parse methods in verbose
 * or debug mode.
 */
public abstract class AbstractParser implements LanguageParser
{
  /** The log information. */
  private final LogInformation logInfo;

  /** The scanner. */
  private LanguageScanner scanner;

  /** The maximum number of errors; 0 or less means no limit. */
  private int maxParseErrors;

  /** The number of errors. */
  private int numberOfErrors;

  /** Flag: verbose output. */
  private boolean verbose;

  /** Flag: debug output. */
  private boolean debug;

  /** The stream of the verbose output. */
  private OutputStream verboseOutputStream;

  /** The depth of the traced methods. */
  private int methodLevel;

  /**
   * Creates the parser.
   *
   * @param logInfo the log information, can be null.
   */
  public AbstractParser(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    this.scanner = null;
    this.maxParseErrors = 0;
    this.numberOfErrors = 0;
    this.verbose = false;
    this.debug = false;
    this.verboseOutputStream = System.out;
    this.methodLevel = 0;
  }

  /**
   * @return the logger of the parser.
   */
  protected abstract Logger getLogger();

  /**
   * @return the file which is parsed, can be null.
   */
  protected abstract File getCurrentFile();

  /**
   * @return the log information.
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * @return the scanner, null before {@link #setScanner(LanguageScanner)}.
   */
  protected LanguageScanner getScanner()
  {
    return scanner;
  }

  /**
   * Sets the scanner to read the tokens from and resets the error count.
   *
   * @param scanner the scanner.
   */
  protected void setScanner(LanguageScanner scanner)
  {
    this.scanner = scanner;
    // The error count and trace depth are reset, so the error limit applies to each scanner on its
    // own and the trace indentation restarts at zero.
    this.numberOfErrors = 0;
    this.methodLevel = 0;
    if (scanner != null)
    {
      // The new scanner takes over a verbose flag set before it, so the order of setVerbose and
      // setScanner does not matter.
      scanner.setVerbose(verbose);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMaxParseErrors(int maxErrors)
  {
    this.maxParseErrors = maxErrors;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getNumberOfErrors()
  {
    return numberOfErrors;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasErrors()
  {
    return numberOfErrors > 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
    if (scanner != null)
    {
      scanner.setVerbose(verbose);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerboseOutputStream(OutputStream out)
  {
    this.verboseOutputStream = out;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isDebug()
  {
    return debug;
  }

  /**
   * Traces the start of a parse method.
   *
   * @param method the method name.
   */
  protected void startMethod(String method)
  {
    log(">" + method);
    methodLevel++;
  }

  /**
   * Traces the end of a parse method.
   *
   * @param method the method name.
   */
  protected void endMethod(String method)
  {
    // The depth never drops below zero, even when endMethod is called without a matching
    // startMethod.
    if (methodLevel > 0)
    {
      methodLevel--;
    }
    log("<" + method);
  }

  /**
   * Writes a trace line: to the verbose output stream in verbose mode, to the debug log in debug
   * mode; indented by the depth of the traced methods.
   *
   * @param message the message.
   */
  protected void log(String message)
  {
    // With neither flag set, the line is never built, so tracing costs only this check.
    if (!verbose && !debug)
    {
      return;
    }
    StringBuilder line = new StringBuilder();
    for (int i = 0; i < methodLevel; i++)
    {
      line.append("  ");
    }
    line.append(message);
    if (verbose)
    {
      try
      {
        // The line is encoded with the platform default charset and flushed at once, so trace
        // lines are not held back in a buffer.
        verboseOutputStream.write((line + "\n").getBytes(Charset.defaultCharset()));
        verboseOutputStream.flush();
      }
      catch (IOException e)
      {
        // A failed write is only warned about and never stops the parse.
        getLogger().warn(logInfo, "Could not write verbose output!", e);
      }
    }
    if (debug && getLogger().isDebugEnabled())
    {
      getLogger().debug(logInfo, line.toString());
    }
  }

  /**
   * Logs a semantic error with the file and the line of the scanner and counts it.
   *
   * @param message the error message.
   * @throws ParseException if the maximum number of errors (see {@link #setMaxParseErrors(int)}) is reached.
   */
  protected void logSemanticError(String message) throws ParseException
  {
    // The error is counted before the limit check, so the error that reaches the limit is
    // included: with a limit of 3, the third error throws.
    numberOfErrors++;
    String where = "";
    File file = getCurrentFile();
    if (file != null)
    {
      where = file.getPath();
    }
    // The prefix is "path:line", ":line" without a file, or empty without both, e.g. "A.java:12:
    // msg" or ": msg".
    if (scanner != null)
    {
      where += ":" + scanner.getLineNumber();
    }
    String msg = where + ": " + message;
    getLogger().warn(logInfo, msg);
    log("ERROR " + msg);
    // A limit of 0 or less never throws, however many errors are counted.
    if ((maxParseErrors > 0) && (numberOfErrors >= maxParseErrors))
    {
      throw new ParseException("Too many errors (" + numberOfErrors + "), last: " + msg);
    }
  }
}

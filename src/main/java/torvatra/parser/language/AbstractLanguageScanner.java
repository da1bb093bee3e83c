package torvatra.parser.language;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.EOLException;
import torvatra.parser.ParseException;
import torvatra.parser.StopBytes;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Base class of the language scanners: a cursor over the content with line counting, the current
 * token data and helpers for the subclass's {@link #nextToken()}.
 * <p>
 * Newlines are handled in one of two modes. Normally {@link #readNext()} steps over newlines and
 * counts them (see {@link #getNewLines()}), so a newline is the current byte only at the start of
 * the content. In line mode a newline ends the line: the scanner stops on it ({@link #isEOL()}),
 * the next {@link #readNext()} throws an {@link EOLException}, and {@link #initNewLine()} moves
 * on to the next line.
 * </p>
 */
public abstract class AbstractLanguageScanner implements LanguageScanner
{
  /** The byte returned when a read reaches the end of the data. */
  public static final byte NO_DATA = 0;

  /** The newline byte. */
  private static final byte NEWLINE = '\n';

  /** Number of bytes shown around the position by {@link #getDataPosition(String)}. */
  private static final int DATA_POSITION_SIZE = 20;

  /** The log information. */
  private final LogInformation logInfo;

  /** The content. */
  private final ByteArray content;

  /** The content bytes. */
  private final byte[] data;

  /** Flag: newlines end a line (see class comment). */
  private final boolean lineMode;

  /** The current position. */
  private int position;

  /** The current line number (starts with 1). */
  private int lineNumber;

  /** The position in the current line (starts with 1). */
  private int linePosition;

  /** The number of newlines passed by the last read. */
  private int newLines;

  /** The data of the current token. */
  private ByteArray currentData;

  /** Flag: verbose output. */
  private boolean verbose;

  /** The progress monitor, can be null. */
  private ProgressMonitor progressMonitor;

  /**
   * Creates the scanner on the first byte of the content.
   *
   * @param logInfo the log information, can be null.
   * @param content the content to scan, null is scanned as empty content.
   * @param verbose true to log the method calls (see {@link #startMethod(String)}).
   * @param lineMode true to stop on each newline (see class comment).
   */
  public AbstractLanguageScanner(LogInformation logInfo, ByteArray content, boolean verbose, boolean lineMode)
  {
    this.logInfo = logInfo;
    // Null content is scanned as empty content, so isEOF is true at once.
    this.content = (content == null) ? new ByteArray() : content;
    this.data = this.content.toBytes();
    this.verbose = verbose;
    this.lineMode = lineMode;
    this.position = 0;
    // The line number and line position both count from 1.
    this.lineNumber = 1;
    this.linePosition = 1;
    this.newLines = 0;
    this.currentData = new ByteArray();
  }

  /**
   * @return the logger of the scanner.
   */
  protected abstract Logger getLogger();

  /**
   * {@inheritDoc}
   */
  @Override
  public abstract SymbolToken nextToken() throws ParseException;

  /**
   * @return the log information.
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ByteArray getCurrentData()
  {
    return currentData;
  }

  /**
   * Replaces the data of the current token.
   *
   * @param text the new data, null gives empty data.
   */
  protected void setCurrentData(String text)
  {
    currentData = (text == null) ? new ByteArray() : new ByteArray(text);
  }

  /**
   * Appends to the data of the current token.
   *
   * @param text the text to append.
   */
  protected void appendCurrentData(String text)
  {
    if (text != null)
    {
      currentData.append(text);
    }
  }

  /**
   * Appends to the data of the current token.
   *
   * @param b the byte to append.
   */
  protected void appendCurrentData(byte b)
  {
    currentData.append(b);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLineNumber()
  {
    return lineNumber;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getLinePosition()
  {
    return linePosition;
  }

  /**
   * @return the position of the current byte in the content.
   */
  protected int getContentPosition()
  {
    return position;
  }

  /**
   * @return the number of newlines the last {@link #readNext()} or {@link #readBlanksAndNewlines()}
   *         stepped over.
   */
  protected int getNewLines()
  {
    return newLines;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean startsWith(String text)
  {
    if (text == null)
    {
      return false;
    }
    // Null never matches, and the position does not move.
    return startsWith(position, new ByteArray(text));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public KeyValueHolder<Boolean, ByteArray> contains(String text, StopBytes stopBytes)
  {
    if ((text != null) && (text.length() > 0))
    {
      ByteArray pattern = new ByteArray(text);
      boolean allBytesAllowed = (stopBytes == null) || stopBytes.isEmpty();
      ByteArray skipped = new ByteArray();
      // The scan starts at the current position and never moves it. The bytes passed before the
      // match are collected as the skipped data.
      for (int i = position; i < data.length; i++)
      {
        if (startsWith(i, pattern))
        {
          return new KeyValueHolder<Boolean, ByteArray>(Boolean.TRUE, skipped);
        }
        // The stop bytes are tested after the match, so a disallowed byte ends the scan only where
        // the text does not start.
        if (!allBytesAllowed && (stopBytes.isPartOf(data[i]) == null))
        {
          break;
        }
        skipped.append(data[i]);
      }
    }
    // When nothing is found the data is null, not empty.
    return new KeyValueHolder<Boolean, ByteArray>(Boolean.FALSE, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDataPosition(String contextMessage)
  {
    int from = Math.max(0, position - DATA_POSITION_SIZE);
    int to = Math.min(data.length, position + DATA_POSITION_SIZE);
    // Newlines, CRs and tabs become blanks so the message stays on one line.
    String near = new String(data, from, to - from).replace('\n', ' ').replace('\r', ' ').replace('\t', ' ');
    return contextMessage + " (line " + lineNumber + ", position " + linePosition + "): [" + near + "]";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ByteArray getContent()
  {
    return content;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEOL()
  {
    // isEOF is tested first, so data[position] is never read past the end.
    return isEOF() || (lineMode && (data[position] == NEWLINE));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEOF()
  {
    return position >= data.length;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isNotEOF()
  {
    return !isEOF();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte getCurrentByte() throws EOLException
  {
    if (isEOL())
    {
      throw new EOLException();
    }
    return data[position];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readIgnoreBytes(byte ignorechar) throws ParseException
  {
    if (isEOL())
    {
      // The result is -1 at the end of the content or of the line, 0 when the byte differs and 1
      // when it was skipped.
      return -1;
    }
    if (data[position] == ignorechar)
    {
      // Outside line mode, readNext also steps over the newlines that follow.
      readNext();
      return 1;
    }
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int readBlanksAndNewlines() throws ParseException
  {
    int count = 0;
    // newLines counts only this call. This loop crosses newlines even in line mode.
    newLines = 0;
    while (isNotEOF())
    {
      byte b = data[position];
      if ((b != ' ') && (b != '\t') && (b != '\r') && (b != NEWLINE))
      {
        break;
      }
      count++;
      if (b == NEWLINE)
      {
        stepOverNewline();
        newLines++;
      }
      else
      {
        step();
      }
    }
    return count;
  }

  /**
   * Moves to the next byte; see the class comment for the handling of newlines.
   *
   * @return the new current byte, {@link #NO_DATA} if the end of the content (or in line mode of
   *         the line) is reached.
   * @throws EOLException in line mode, if the scanner is on a newline.
   * @throws ParseException if the scanner is already at the end of the content.
   */
  @Override
  public byte readNext() throws ParseException
  {
    // The end of the content is tested before the end of the line, so there a ParseException is
    // thrown. EOLException comes only from a newline in line mode.
    if (isEOF())
    {
      throw new ParseException(getDataPosition("End of content reached"));
    }
    if (isEOL())
    {
      throw new EOLException();
    }
    newLines = 0;
    if (data[position] == NEWLINE)
    {
      // only the first byte of the content can be a newline here
      stepOverNewline();
      newLines++;
    }
    else
    {
      step();
    }
    if (!lineMode)
    {
      // For "a\n\nb" from 'a', both newlines are passed, newLines is 2 and 'b' is returned.
      while (isNotEOF() && (data[position] == NEWLINE))
      {
        stepOverNewline();
        newLines++;
      }
    }
    if (isEOL())
    {
      // In line mode this is also returned when landing on a newline. A content byte 0 reads the
      // same as NO_DATA.
      return NO_DATA;
    }
    return data[position];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ByteArray readNext(int count) throws ParseException
  {
    ByteArray result = new ByteArray();
    // This stops early at the end of the line, and a count of 0 or less reads nothing.
    for (int i = 0; (i < count) && !isEOL(); i++)
    {
      result.append(data[position]);
      readNext();
    }
    return result;
  }

  /**
   * Moves past the newline the scanner stops on (line mode); does nothing if it is not on one.
   */
  protected void initNewLine()
  {
    newLines = 0;
    // Off a newline nothing moves, and newLines is set to 0.
    if (isNotEOF() && (data[position] == NEWLINE))
    {
      stepOverNewline();
      newLines = 1;
    }
  }

  /**
   * Reads the rest of the current line into the current data and moves past the newline.
   */
  @Override
  public void readLine() throws ParseException
  {
    ByteArray line = new ByteArray();
    // This reads up to the newline in either mode, and a CR before the newline stays in the line.
    while (isNotEOF() && (data[position] != NEWLINE))
    {
      line.append(data[position]);
      step();
    }
    initNewLine();
    currentData = line;
  }

  /**
   * Reads a string constant from the current delimiter up to the closing one (a backslash escapes
   * the next byte) into the current data, delimiters included, and moves past it.
   *
   * @param delimiter the delimiter, e.g. '"'.
   * @throws ParseException if the content ends before the closing delimiter.
   */
  protected void readConstString(char delimiter) throws ParseException
  {
    startMethod("readConstString");
    setCurrentData("");
    // With no delimiter at the position, the current data is empty and the position is unchanged.
    if (isEOF() || (data[position] != delimiter))
    {
      endMethod("readConstString");
      return;
    }
    appendCurrentData(data[position]);
    step();
    boolean escaped = false;
    while (true)
    {
      if (isEOF())
      {
        throw new ParseException(getDataPosition("Missing closing " + delimiter));
      }
      byte b = data[position];
      // Newlines inside the string are counted as lines.
      if (b == NEWLINE)
      {
        stepOverNewline();
      }
      else
      {
        step();
      }
      appendCurrentData(b);
      if (!escaped && (b == delimiter))
      {
        break;
      }
      // A backslash escapes only the next byte, so in "a\\" the second backslash is plain and the
      // following quote closes the string.
      escaped = !escaped && (b == '\\');
    }
    endMethod("readConstString");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ProgressMonitor getProgressMonitor()
  {
    return progressMonitor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setProgressMonitor(ProgressMonitor progress)
  {
    this.progressMonitor = progress;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isVerbose()
  {
    return verbose;
  }

  /**
   * Logs the start of a method in verbose mode and increases the log hierarchy.
   *
   * @param method the method name.
   */
  protected void startMethod(String method)
  {
    // The hierarchy level changes only when verbose and debug logging are both on. startMethod and
    // endMethod must run with the same setting, or the levels drift.
    if (verbose && getLogger().isDebugEnabled())
    {
      getLogger().debug(logInfo, ">" + method + " " + getDataPosition(""));
      getLogger().increaseHierarchyLevel(logInfo);
    }
  }

  /**
   * Logs the end of a method in verbose mode and decreases the log hierarchy.
   *
   * @param method the method name.
   */
  protected void endMethod(String method)
  {
    if (verbose && getLogger().isDebugEnabled())
    {
      getLogger().decreaseHierarchyLevel(logInfo);
      getLogger().debug(logInfo, "<" + method + " [" + currentData + "]");
    }
  }

  /**
   * Moves one byte forward on the same line.
   */
  private void step()
  {
    position++;
    // The line position counts bytes, so a multi-byte character advances it by more than 1.
    linePosition++;
    spin();
  }

  /**
   * Moves over a newline and counts the line.
   */
  private void stepOverNewline()
  {
    position++;
    lineNumber++;
    linePosition = 1;
    spin();
  }

  /**
   * @param pos the position.
   * @param pattern the pattern.
   * @return true if the content at the position starts with the pattern.
   */
  private boolean startsWith(int pos, ByteArray pattern)
  {
    int len = pattern.length();
    if (pos + len > data.length)
    {
      return false;
    }
    for (int i = 0; i < len; i++)
    {
      if (data[pos + i] != pattern.get(i))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Reports the read progress, if a progress monitor is set.
   */
  private void spin()
  {
    if (progressMonitor != null)
    {
      // The position stays at or below data.length here, because every step is guarded by an end
      // check.
      progressMonitor.doSpin(position, data.length, false, false, false);
    }
  }
}

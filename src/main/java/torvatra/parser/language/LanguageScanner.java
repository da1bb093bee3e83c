package torvatra.parser.language;

import torvatra.parser.EOLException;
import torvatra.parser.ParseException;
import torvatra.parser.StopBytes;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Special {@link LanguageScanner} which works on symbols instead of a simple interface za parse a byte stream.
 */
public interface LanguageScanner
{

  /**
   * @return the current data.
   */
  public ByteArray getCurrentData();

  /**
   * @return the current line number.
   */
  public int getLineNumber();

  /**
   * @return the current line position.
   */
  public int getLinePosition();

  /**
   * @param data the data to check.
   * @return on the current position starts the data.
   */
  public boolean startsWith(String data);

  /**
   * Checks whether the parser contains the data. (skip stop bytes)
   * 
   * @param data the data to check.
   * @param stopBytes the bytes which is allowed before the data.
   * @return true if the parser contains, otherwise false.
   */
  public KeyValueHolder<Boolean, ByteArray> contains(String data, StopBytes stopBytes);

  /**
   * @param contextMessage the message for this context.
   * @return the current data position.
   */
  public String getDataPosition(String contextMessage);

  /**
   * @return for to the next EOL.
   */
  public ByteArray getContent();

  /**
   * @return true on end of line.
   */
  public boolean isEOL();

  /**
   * @return true on end of file.
   */
  public boolean isEOF();

  /**
   * @return true on no end of file.
   */
  public boolean isNotEOF();

  /**
   * @return the current byte or NO_DATA if end of line has reached.
   * @throws EOLException on end of line.
   */
  public byte getCurrentByte() throws EOLException;

  /**
   * Returns the current byte, if the byte equals to ignoreChar, the parser reads
   * the next byte and return 1 else returns 0.
   * <p>Default: after init, the parser points on the next byte after EOL.</p>
   * 
   * @param ignorechar the char to read.
   * @return the current byte is 'ignorechar' (1) ,NO_DATA if EOL ocurrs (-1) else (0).
   * @throws EOLException on end of line.
   * @throws ParseException on other parsing errors.
   */
  public int readIgnoreBytes(byte ignorechar) throws ParseException;

  /**
   * Returns the number of ' ', '\t', '\r', \n'
   * <p>Default: after init, the parser points on the next byte after EOL.</p>
   * 
   * @return the number of blanks and '\n'.
   * @throws ParseException on errors.
   */
  public int readBlanksAndNewlines() throws ParseException;

  /**
   * Returns the next byte.
   * 
   * @return the next byte or if EOL occurs, NO_DATA as return value.
   * @throws EOLException on end of line.
   * @throws ParseException on other parsing errors.
   */
  public byte readNext() throws ParseException;

  /**
   * Returns the next byte.
   * 
   * @param count the number of bytes to read.
   * @return the bytes which are read.
   * @throws EOLException on end of line.
   * @throws ParseException on other parsing errors.
   */
  public ByteArray readNext(int count) throws ParseException;

  /**
   * @return the next symbol token.
   * @throws ParseException on other parsing errors.
   */
  public SymbolToken nextToken() throws ParseException;

  /**
   * Reads a complete symbol line.
   * @throws ParseException on other parsing errors.
   */
  public void readLine() throws ParseException;

  /**
   * @return the progress monitor
   */
  public ProgressMonitor getProgressMonitor();

  /**
   * Sets the progress monitor which will receive the progress information during parsing.
   * @param progress the progress to set
   */
  public void setProgressMonitor(ProgressMonitor progress);

  /**
   * Turns on/off verbose output.
   * @param verbose to turn on the verbose output.
   */
  public void setVerbose(boolean verbose);

  /**
   * @return true if the parser is in verbose mode.
   */
  public boolean isVerbose();
}

package torvatra.parser.language.text;

import torvatra.logger.LogInformation;
import torvatra.util.ByteArray;

/**
 * This is the interface to scan for text/data.<br>
 * The implementation can be used to scan to find for example the next delimiter.
 *
 * @see ITextParser
 */
public interface ITextScanner
{
    /**
     * Inits the scanner.
     *
     * @param text the text to scan through
     * @param mapping the mapping with the delimiter
     */
    public void init(String text, TextDelimiterMapping mapping);

    /**
     * @param logInfo the log information
     */
    public void setLogInformation(LogInformation logInfo);

    /**
     * @param delimiters the delimiter
     */
    public void setTextDelimiterMapping(TextDelimiterMapping delimiters);

    /**
     * Scan until the next delimiter is found.
     *
     * @return the current delimiter; null if end of data
     * @throws TextParseException on any kind of error
     */
    public ITextDelimiter readUntilNextDelimiter() throws TextParseException;

    /**
     * @return the current lookahead scanner
     */
    public ITextLookaheadScanner getLookaheadScanner();

    /**
     * @return the currentText
     * @throws TextParseException on any kind of error
     */
    public ITextItem getCurrentTextItem() throws TextParseException;

    /**
     * @return the current delimiter
     */
    public ByteArray getCurrentDelimiter();

    /**
     * Resets the current text item.
     */
    public void resetCurrentTextItem();

    /**
     * @param verbose true or false
     */
    public void setVerbose(boolean verbose);
}

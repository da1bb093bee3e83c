package torvatra.parser.language.text;

import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;

/**
 * This is the interface to scan ahead for specific text/data.<br>
 * The implementation can be used to e.g. check if text starts with or contains one specific text/data.
 *
 * @see ITextScanner
 */
public interface ITextLookaheadScanner
{
    /**
     * Checks if the current text/data starts with the given text/data.
     *
     * @param text the text to check
     * @return <code>true</code> if yes; <code>false</code> if not
     */
    public boolean startsWith(String text);

    /**
     * Checks if the current text/data starts with the given text/data.
     *
     * @param data the data to check
     * @return <code>true</code> if yes; <code>false</code> if not
     */
    public boolean startsWith(ByteArray data);

    /**
     * Checks if the current text/data contains the given text.
     * @param data the text to search for
     * @param mapping the delimiter mapping
     * @return the flag whether it was found together with the related data
     */
    public KeyValueHolder<Boolean, ByteArray> contains(String data, TextDelimiterMapping mapping);

    /**
     * Checks if the current text/data contains the given data.
     * @param data the data to search for
     * @param mapping the delimiter mapping
     * @return the flag whether it was found together with the related data
     */
    public KeyValueHolder<Boolean, ByteArray> contains(ByteArray data, TextDelimiterMapping mapping);
}

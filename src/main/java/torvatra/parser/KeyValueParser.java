package torvatra.parser;

import java.util.ArrayList;
import java.util.List;

import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;

/**
 * Splits a text like "-f my.conf -useGui" into key/value pairs. Tokens are separated by the
 * separator; a token starting with the key prefix is a key (stored without the prefix), and the
 * token after it is its value. A key followed by another key has the value null.
 */
public class KeyValueParser extends Parser
{
    private static final long serialVersionUID = 2998931442384101093L;

    private final String data;

    private final String keyPrefix;

    private final String separator;

    /**
     * Creates the parser.
     *
     * @param data the text to parse, can be null.
     * @param keyPrefix the prefix which marks a key, e.g. "-".
     * @param separator the token separator, e.g. " ".
     */
    public KeyValueParser(final String data, final String keyPrefix, final String separator)
    {
        super();
        this.data = data;
        this.keyPrefix = keyPrefix;
        this.separator = separator;
    }

    /**
     * Parses the text.
     *
     * @return the key/value pairs in the order of the text.
     * @throws ParseException if a value is found without a key before it.
     */
    public List<KeyValueHolder<String, String>> parse() throws ParseException
    {
        List<KeyValueHolder<String, String>> result = new ArrayList<KeyValueHolder<String, String>>();
        // Null data gives an empty list and leaves the parser state untouched.
        if (data == null)
        {
            return result;
        }
        init(new ByteArray(data));
        // The separator is the only stop sequence, so each read returns one token.
        addStopBytes(separator);

        KeyValueHolder<String, String> current = null;
        while (!isEOL())
        {
            String token = readBytes(getStopBytes()).toString();
            if (!isEOL())
            {
                // This consumes the separator that stopped the read. At EOL there is none to
                // consume.
                readSeparator();
            }
            // Repeated separators give empty tokens, e.g. "-f  a" with two blanks, and these are
            // dropped.
            if (token.length() == 0)
            {
                continue;
            }
            if (token.startsWith(keyPrefix))
            {
                // Only the prefix is removed, so a lone "-" becomes the key "".
                current = new KeyValueHolder<String, String>(token.substring(keyPrefix.length()), null);
                result.add(current);
            }
            else if ((current != null) && (current.getValue() == null))
            {
                // A value fills only the newest key, and only while it has no value yet. In "-f a
                // b", "b" has no open key.
                current.setValue(token);
            }
            else
            {
                // This covers a value before any key, e.g. "x -f", or a second value after a key,
                // e.g. "-f a b".
                logParseError("parse", "Value [" + token + "] without key!");
            }
        }
        return result;
    }
}

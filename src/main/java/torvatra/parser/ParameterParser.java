/*
 * Splits a command-line style string into flag/value pairs and leftover words, parsing lazily.
 * Every query method other than getData and toString first calls init, which parses only while
 * parsed is false. init fills keyValueParameter and restParameter from data, using a StringParser
 * that stops at spaces and at both quote characters. A word starting with "-" becomes a key, and
 * the next word becomes its value; other words go to the rest list, and quoted text keeps its
 * spaces as one word.
 */
package torvatra.parser;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

public class ParameterParser
{
    private static final Logger log = Logger.getLogger(ParameterParser.class);
    
    private static final ByteArray ESCAPE_STRING1 = new ByteArray("'");
    private static final ByteArray ESCAPE_STRING2 = new ByteArray("\"");

    /**
     * Words not taken as a flag or as a flag's value, in the order read; null until init first
     * runs.
     */
    private List<String> restParameter;
    
    /**
     * Flag to value, replaced by a new map on each parse; values are never null, and a flag with
     * no following word maps to the empty string.
     */
    private Map<String,String> keyValueParameter;
    
    private String data;
    
    private boolean verbose;
    
    /**
     * True once init has filled both collections from data; cleared only by setVerboseMode(true).
     */
    private boolean parsed;
    
    
    public ParameterParser(String[] data)
    {
        this.data = StringHelper.convertToString(data);
        
        verbose = false;
        parsed = false;
    }  

    public ParameterParser(String data)
    {
        this.data = data;
        
        verbose = false;
        parsed = false;
    }  
    
    public String getData()
    {
        return data;
    }
    
    /**
     * Enabling verbose forces a fresh parse on the next query, so the log shows every step; that
     * parse also brings back entries taken out with remove. Disabling keeps the current result.
     */
    public void setVerboseMode(final boolean verbose)
    {
        if (verbose == true)
        {
            parsed = false;
        }
        this.verbose = verbose;
    }
    
    /**
     * Returns null only for a key that was not parsed; a flag given without a value yields the
     * empty string.
     */
    public String get(final String key) throws ParseException
    {
        init();
        String found = keyValueParameter.get(key);
        if (found != null)
        {
            return found;
        }
        return null;
    }
    
    /**
     * Removes the entry from the parsed map, so get, exist, keySet and toStringArray no longer see
     * it until a re-parse restores it.
     */
    public String remove(final String key) throws ParseException
    {
        init();
        String found = keyValueParameter.remove(key);
        if (found != null)
        {
            return found;
        }
        return null;
    }
    
    public boolean exist(final String key) throws ParseException
    {
        init();
        return keyValueParameter.containsKey(key);
    }
    
    public Set<String> keySet() throws ParseException
    {
        init();
        return keyValueParameter.keySet();
    }
    
    /**
     * Answers from the raw data, not from the parse result: a string of only spaces gives true
     * even though both collections are empty. init still runs first and may throw ParseException.
     */
    public boolean hasParameters() throws ParseException
    {
        init();
        if ((data != null) && (data.length() > 0))
        {
            return true;
        }
        return false;
    }

    public List<String> getRestParameters() throws ParseException
    {
        init();
        return restParameter;
    }
    
    @Override
    public String toString()
    {
        return data;
    }
    
    /**
     * Rebuilds an argument array: each key, followed by its value when that value is non-empty,
     * then all rest words. The first loop counts the slots so the array is exact. For example, "-a
     * 1 x -b" gives map {-a=1, -b=""} and rest [x], so size 4 and the result [-a, 1, -b, x]; rest
     * words therefore need not keep their input position.
     */
    public String[] toStringArray() throws ParseException
    {
        init();
        int size = restParameter.size();
        for (String key : keyValueParameter.keySet())
        {
            size++;
            String value = keyValueParameter.get(key);
            if ((value != null) && (value.length() > 0))
            {
                size++;
            }
        }
        String[] result = new String[size];
        int pos = 0;

        for (String key : keyValueParameter.keySet())
        {
            result[pos++] = key;
            String value = keyValueParameter.get(key);
            if ((value != null) && (value.length() > 0))
            {
                result[pos++] = value;
            }
        }
        for (String key : restParameter)
        {
            result[pos++] = key;
        }
        return result;
    }
    
    /**
     * Runs the parse once; later calls return at once until parsed is cleared. param collects the
     * current word across reads, and key/value hold the last flag. startTag says the next plain
     * word is that flag's value, and isEscaped says the reader is inside quotes.
     */
    protected void init() throws ParseException
    {
        if (parsed == true)
        {
            return;
        }
        restParameter = new LinkedList<String>();
        keyValueParameter = new NaturalOrderMap<String,String>();
        StringParser parser = new StringParser();
        parser.init(data);

        // The quote characters are stops as well as space, so each quote comes back as a separator
        // and can toggle quoting.
        parser.addStopBytes(ByteArray.SPACE);
        parser.addStopBytes(ESCAPE_STRING1);
        parser.addStopBytes(ESCAPE_STRING2);
        
        boolean startTag = false;
        boolean isEscaped = false;
        String key = null;
        String value = null;
        String param = "";

        if (verbose)
        {
            log.debug("init: " + data);
        }
        // Each pass reads the text up to the next stop and then the separator itself, so every
        // decision below looks at one (text, separator) pair.
        while (parser.isEOL() == false)
        {
            String parsedText = parser.readText();
            ByteArray sep = parser.readSeparator();

            if (verbose)
            {
                log.debug("  >read, sep [" + sep + "] / [" + parsedText + "]" + startTag + ", " + isEscaped
                    + ", [" + param + "]");
            }

            // Either quote character flips the same flag, so a run opened with ' is also closed by
            // ". The flip happens before the text is used: text just before an opening quote joins
            // the quoted word, and text before the closing quote ends it. For example, ab'c d'
            // gives the single word "abc d".
            if (ESCAPE_STRING1.equals(sep) || 
                ESCAPE_STRING2.equals(sep))
            {
                isEscaped = !isEscaped;
            }
            // Inside quotes only spaces are written back into the word; the quote characters
            // themselves are dropped.
            if (isEscaped)
            {
                param += parsedText;
                if (ByteArray.SPACE.equals(sep))
                {
                    param += sep.toString();
                }
                continue;
            }
            param += parsedText;
            if (verbose)
            {
                log.debug("  >[" + (key == null ? "" : key) + "], [" + (value == null ? "" : value) + "], ["
                    + (param == null ? "" : param) + "]");
            }

            // A word starting with "-" opens a new flag and first stores the previous one, so a
            // flag followed directly by another flag keeps value "". Keys ending in "-", such as
            // "--", are never stored. A value that starts with "-", like "-5", is taken as a flag
            // too.
            if (param.startsWith("-"))
            {
                if ((key != null) && (key.endsWith("-") == false))
                {
                    keyValueParameter.put(key, value);
                }
                startTag = true;
                key = "" + param;
                value = "";
                param = "";
                continue;
            }
            // Trace for the pairs ("-v", space) then ("2", space): "-v" becomes the key, then "2"
            // becomes its value and is stored at once. startTag is cleared, so the next plain word
            // goes to the rest list.
            if (startTag == true)
            {
                if (key != null)
                {
                    value = param;
                    if (key.endsWith("-") == false)
                    {
                        keyValueParameter.put(key, value);
                    }
                    startTag = false;
                    param = "";
                }
                else
                {
                    parser.logParseError("init", "Wrong parameters!");
                }
            }
            else
            {
                // Empty text is not added to the rest list.
                if (param.length() > 0)
                {
                    restParameter.add(param);
                }
                param = "";
            }
        }
        // Stores a flag still waiting for its value at the end of input, with value "". When the
        // last flag already has its value, this writes the same pair again.
        if ((key != null) && (key.endsWith("-") == false))
        {
            keyValueParameter.put(key, value); 
        }

        if (verbose)
        {
            log.debug("init end:\n" +
                "  keyValueParameter: " + keyValueParameter + "\n" +
                "  restParameter    : " + restParameter);
        }
        parsed = true;
    }
}

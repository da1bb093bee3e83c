/*
 * Replaces placeholders marked by a start tag and an end tag (by default "${" and "}") with values
 * from a Configuration, working on bytes rather than characters. expand splits the input at either
 * tag with a ByteParser, copies plain bytes through, and passes each start tag to processStart.
 * processStart reads the tag name, resolves it through replaceData, and recurses for start tags
 * nested before the closing tag. Within one expand call these methods share a single parser, so
 * each callee consumes input and the caller resumes where it stopped.
 */
package torvatra.util;

import java.util.Properties;

import torvatra.logger.Logger;
import torvatra.parser.ByteParser;
import torvatra.resource.Configuration;

/**
 * This class expands properties into a byte arrays.<br/><br/>
 * 
 * <b>Example for start- and end-tags:</b><br/>
 * <pre>
 * ${test1}${test2}${test3:${test3.sub1}:${test3.sub2}}${test3.sub3}
 * </pre>
 * 
 * Tags which could not be resolved are kept as they are.
 * <br/>
 */
public class PropertyByteArrayExpander implements IPropertyExpander
{
    private static final Logger log = Logger.getLogger(PropertyByteArrayExpander.class);

    /**
     * The delimiters are held as bytes so the parser can stop on them; the setters replace them,
     * and each expand call builds its parser from the values current at that time.
     */
    private ByteArray startTag = new ByteArray("${");
    private ByteArray endTag = new ByteArray("}");

    private Configuration config;

    /**
     * When false, the tag name is lowercased before lookup, so "${Name}" and "${name}" query the
     * same key.
     */
    private boolean caseSensitive;

    private boolean verbose;

    public PropertyByteArrayExpander(Properties prop, boolean caseSensitive)
    {
        this(new Configuration(prop), caseSensitive);
    }

    public PropertyByteArrayExpander(Configuration prop, boolean caseSensitive)
    {
        this.config = prop;
        this.caseSensitive = caseSensitive;
        this.verbose = false;
    }

    public void setStartTag(String startTag)
    {
        this.startTag = new ByteArray(startTag);
    }

    public void setEndTag(String endTag)
    {
        this.endTag = new ByteArray(endTag);
    }

    @Override
    public String expand(String inputString)
    {
        if(inputString == null)
        {
            return null;
        }

        if(verbose == true)
        {
            log.debug("Expand [" + inputString + "]...");
        }
        return expand(new ByteArray(inputString)).toString();
    }

    public ByteArray expand(ByteArray inputData)
    {
        if(inputData == null)
        {
            return null;
        }

        if(verbose == true)
        {
            log.debug("Expand [" + inputData + "]...");
            log.increaseHierarchyLevel();
        }

        // Both tags are stop sequences, so readBytes returns the plain bytes up to the next tag
        // and readSeparator returns that tag.
        ByteParser parser = new ByteParser();
        parser.init(inputData);
        parser.addStopBytes(startTag);
        parser.addStopBytes(endTag);

        ByteArray result = new ByteArray();
        while(parser.isEOL() == false)
        {
            ByteArray data = parser.readBytes();

            if(data != null)
            {
                result.append(data);
            }

            ByteArray sep = null;
            if(parser.isEOL() == false)
            {
                sep = parser.readSeparator();
            }

            // Only a start tag opens a placeholder; an end tag outside any placeholder falls to
            // the else branch and is copied unchanged.
            if((sep != null) && (startTag.equals(sep)))
            {
                ByteArray r = processStart(parser);
                if(r != null)
                {
                    result.append(r);
                }
            }
            else
            {
                if(sep != null)
                {
                    result.append(sep);
                }
            }
        }

        if(verbose == true)
        {
            log.decreaseHierarchyLevel();
        }

        if(verbose == true)
        {
            log.debug("Processed data: [" + parser.getParsedData() + "], un parsed data: [" + parser.getRestData()
                               + "].");
            log.decreaseHierarchyLevel();
        }
        return result;
    }

    protected ByteArray processStart(ByteParser parser)
    {
        if(parser.isEOL() == true)
        {
            return null;
        }

        if(verbose == true)
        {
            log.debug("Process [" + parser.getRestData() + "]...");
            log.increaseHierarchyLevel();
        }

        ByteArray result = new ByteArray();
        ByteArray tag = parser.readBytes();

        // A null result means the key is missing or its value is empty; the start tag and name are
        // restored, and addEndTag records that the closing tag must be restored too.
        ByteArray replacedTag = replaceData(tag);
        boolean addEndTag = false;
        if(replacedTag == null)
        {
            addEndTag = true;
            replacedTag = new ByteArray().append(startTag).append(tag);
        }

        result.append(replacedTag);

        ByteArray sep = null;
        if(parser.isEOL() == false)
        {
            sep = parser.readSeparator();
        }
        // Start tags found before the closing one are expanded recursively, and the bytes after
        // each are kept; for example "${a:${b}}" with only b=2 yields "${a:2}".
        while((sep != null) && (startTag.equals(sep)))
        {
            result.append(processStart(parser));
            ByteArray data = parser.readBytes();
            if(data != null)
            {
                result.append(data);
            }

            sep = null;
            if(parser.isEOL() == false)
            {
                sep = parser.readSeparator();
            }
        }

        // For a resolved tag the closing tag is consumed and dropped, so "${a}" with a=1 becomes
        // just "1".
        if((sep != null) && (endTag.equals(sep)) && (addEndTag == true))
        {
            result.append(sep);
        }

        if(verbose == true)
        {
            log.debug("Processed data: [" + parser.getParsedData() + "], un parsed data: [" + parser.getRestData()
                               + "].");
            log.decreaseHierarchyLevel();
        }
        return result;
    }

    protected ByteArray replaceData(ByteArray data)
    {
        if(verbose == true)
        {
            log.debug("Replace [" + data + "]");
        }

        // An empty tag name, as in "${}", is never looked up and counts as unresolved.
        if((data == null) || (data.length() == 0))
        {
            return null;
        }

        String searchKey = null;
        if(caseSensitive == true)
        {
            searchKey = data.toString();
        }
        else
        {
            searchKey = data.toString().toLowerCase();
        }
        String expandedData = config.getProperty(searchKey);

        // An empty property value is treated like a missing one, so the tag stays in the output.
        if((expandedData != null) && (expandedData.length() != 0))
        {
            // only if we found something:
            return new ByteArray(expandedData);
        }

        return null;
    }
}

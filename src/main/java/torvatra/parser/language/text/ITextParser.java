package torvatra.parser.language.text;

import torvatra.logger.LogInformation;

/**
 * This is the interface to read text/data depends on delimiters.<br>
 * <br>
 * A delimiter can be everything, e.g. a comma to get all values of a list (e.g. [a,b,c]),
 * everything between ‘ ’ like (e.g. ‘bla’) or whatever.<br>
 * <br>
 * <h4>Additional description</h4>
 * This implementation read the data (byte array) by itself - means for each byte in the stream.
 * For each byte it check the byte to read for a delimiter to get all sections parsed. A
 * section is some data which is split into parts by the delimiters.<br>
 * <br>
 * Such a section can have an annotation, so its sub child can be "identified" from the original
 * byte array.<br>
 * <br>
 *
 * It's very flexible, because it scans everry byte. That means the following is used:
 * <ul>
 *  <li>delimiters <b>do not have</b> to contain only one byte - e.g.: <i>'**end**'</i></li>
 *  <li>delimiters <b>do overlap</b> - e.g. we have one delimiter <i>'[[['</i>  and one other <i>'[['</i>.</li>
 * </ul>
 *
 *
 * @see ITextScanner
 */
public interface ITextParser
{
    /**
     * Inits the interpreter. Must be called before any other method.
     * @param delimiterMapping the current delimiter mapping
     * @param ruleSet the current rules (containing some context for the delimiter); also used to validate the annotation and to get the delimiter context
     */
    public void init(TextDelimiterMapping delimiterMapping, ITextRuleSet ruleSet);

    /**
     * Parses the def data and returns a tree structure with all sections.<br>
     *
     * @param text the raw text from the "outer"
     * @return list with the splited sections in one {@link TextParserResult}
     * @throws TextParseException on any kind of error
     */
    public TextParserResult parseText(String text) throws TextParseException;

    /**
     * @param logInfo the log information
     */
    public void setLogInformation(LogInformation logInfo);

    /**
     * @param verbose set verbosity to true or false
     */
    public void setVerbose(boolean verbose);
}

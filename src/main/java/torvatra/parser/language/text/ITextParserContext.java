package torvatra.parser.language.text;

/**
 * This is the text parser/delimiter context handler.<br>
 *
 * Idea is: depends on the current delimiter, the next text/data the parser should have other delimiters to differ, e.g.:
 * <ul>
 *  <li>datastructure [] - '['  - ']'</li>
 *  <li>"text" - said we have delimiter for ' and " - means for "'" we should use for the next delimiters ' and for '"' we should use " as delimiter and more importantly we should <b>ignore</b> all other delimiters until the correspondending same delimiter occurs again</li> 
 * </ul><br>
 *  This implementation says, that a delimiter has a context, means depends on the current delimiter other valid delimiters are possible.<br>
 *
 *     Each context handler can be nested, so the following delimiter structure may contain: 
 *     <pre>
 *     + **valid** +
 *     ```[h1]...``[/h1]
 *     ```[h1]```[h2][/h2][/h1]
 *     + **invalid** +
 *     ```[h1]```[h2][/h1][/h2]
 *     </pre>
 *
 * @see ITextParser
 */
public interface ITextParserContext
{
    /**
     * This method is called if a new context/stack level should be reached. Means this is a "jump" deeper.
     *
     * @param contextName the context to start
     */
    public void beginParserContext(String contextName);

    /**
     * This method is called if a new context/stack level should be reached. Means this is a "jump" deeper.
     *
     * @param contextName the context to start
     * @param textDelimiterMapping the mapping to set in that context 
     */
    public void beginParserContext(String contextName, TextDelimiterMapping textDelimiterMapping);

    /**
     * This method is used to leave the current context.<br>
     * 
     * @return the name of the left context
     * @see #beginParserContext(String)
     */
    public String endParserContext();

    /**
     * This method is used to leave the given context.<br>
     * 
     * @param contextName the context to leave
     * @see #beginParserContext(String)
     */
    public void endParserContext(String contextName);

    /**
     * @param contextData the context to search for
     * @return <code>true</code> if the contextData is right in the current stack; else <code>false</code>
     */
    public boolean isInParserContext(String contextData);

    /**
     * @return the current delimiter mapping
     */
    public TextDelimiterMapping getTextDelimiterMapping();
}

package torvatra.parser.language.text;

/**
 * This is the rule set for the text and delimiter context.<br>
 * 
 * <h4>Additional description</h4>
 * <br>
 * See also {@link ITextParser} for a detailed description.<br><br>
 *
 * <h4>Examples</h4> 
 * Start/End delimiter. A start/end delimiter is for example every text wrapped by a delimiter <b>'**'</b>.<br>
 *
 * @see ITextAnnotation
 * @see ITextParserContext
 */
public interface ITextRuleSet
{
    /** initialize self */
    public void init();
    
    /**
     * Checks if the end of the current section is found. Section are
     * used to a) get all annotations and b) to split by delimiters a section
     * into text sub items.
     *
     * @param context the curernt context
     * @param scanner the scanner to check
     * @return <code>true</code> if the section is over; else <code>false</code> if not
     */
    public boolean isEndOfTextItem(ITextRuleSetContext context, ITextLookaheadScanner scanner);

    /**
     * Checks for the current section to annotate. Normally this is close to the {@link #isEndOfTextItem(ITextRuleSetContext, ITextLookaheadScanner)}
     * direcly to annotate the current section.<br>
     *
     * @param context the current context
     */
    public void annotate(ITextRuleSetContext context);

    /**
     * Annotations (see {@link ITextItem#addAnnotation(ITextAnnotation)}) are marking part
     * of a section to identify the section. To do that we should add the delimiter which
     * is used to mark that section.<br>
     * <br>
     * This method determines now to say if the delimiter should be part of the annotation or not.
     * For example: <i>this text is &gt;delimit&lt;ed and anyData&gt;/delimit&lt;</i> and the delimiter
     * is "&gt;delimit&lt;ing"
     *
     * @return true if it should be part(annotated) of the text, else false
     */
    public boolean addDelimiterAsTextItem();
    
    /**
     * This returns the annotation for the delimiter if {@link #addDelimiterAsTextItem()}
     * is enabled and the delimiter should be part of the annotation.
     * 
     * @return the delimiter annotation
     */
    public ITextAnnotation getDelimiterAnnotation();
    
    /**
     * This is the default delimiter annotation if {@link #addDelimiterAsTextItem()} is
     * <code>true</code>.
     */
    public enum DelimiterAnnotation implements ITextAnnotation {
        /** this is the default delimiter */
        DELIMITER
    }
}

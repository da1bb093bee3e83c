package torvatra.parser.language.text;

/**
 * Interface description to convert text data in readable data.<br>
 * <br>
 * <h4>Additional description</h4>
 * <br>
 *  This class converts the input text to a final data, e.g. a List with data, Map with data, ...
 *  It can use a {@link ITextParser} further to read this data, else it has to read the data by
 *  themself.
 * <br>
 * See also {@link ITextParser} for a detailed description.
 *
 * @see ITextParserContext
 * @see ITextParser
 */
public interface ITextInterpreter<T>
{
    /**
     * Inits the interpreter.
     *
     * @param delimiterMapping the delimiter mapping
     * @param ruleSet the current rule set
     * @param typeConverter the converter for the parser result
     */
    public void init(TextDelimiterMapping delimiterMapping, ITextRuleSet ruleSet, ITextTypeConverter<T> typeConverter);

    /**
     * Interprets the given text. Actions to do depends on
     * the {@link ITextRuleSet} implementation.
     *
     * @param text the raw text (if no text parsing occurs); else this is the parsed text.
     * @return the interpreted result
     * @throws TextParseException on any kind of error
     */
    public T interprete(String text) throws TextParseException;
}

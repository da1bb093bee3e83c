package torvatra.parser.language.text;

/**
 * Base interface for text delimiters.<br>
 * A text delimiter is used to separate two text/data section. For example: "end of sql statement ';'", that means
 * we have two sections: everything before and after that text delimiter (the <b>';'</b>).<br>
 * E.g. ";", "**end**", ...
 *
 * <b>But</b> there are other functions for such text delimiters. Most of them need some extra method to say they can do
 * more (or different than for other delimiters). So there no need for additional functions/methods.<br>
 * <br>
 * To allow this, this interface is only a marker interface.<br>
 *
 * @see ITextAnnotation
 * @see ITextParserContext
 */
public interface ITextDelimiter
{
    // currently nothing
}

package torvatra.parser.language.text;

/**
 * This is the annotation of a {@link ITextItem}.
 * Annotated text items are e.g. used to:<br>
 * <ul>
 *  <li> annotate section of the given byte array data</li>
 *  <li> identify again the area in the raw data after parsing</li>
 * </ul>
 *
 * @see ITextItem
 * @see ITextDelimiter
 */
public interface ITextAnnotation
{
    // marker interface
}

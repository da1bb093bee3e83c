package torvatra.parser.language.text;

/**
 * This is the interface to convert the simple {@link TextParserResult} into the upper type.
 *
 * @param <T> the new type to convert
 *
 * @see ITextParser
 */
public interface ITextTypeConverter<T>
{
   /**
    * Converts the given {@link TextParserResult} into type T.
    *
    * @param result the result from the {@link ITextParser#parseText(String)}
    * @return the converted object
    */
   public T convert(TextParserResult result);
}

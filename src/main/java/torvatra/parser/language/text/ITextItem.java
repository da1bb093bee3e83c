package torvatra.parser.language.text;

import java.util.List;

import torvatra.util.ByteArray;

/**
 * This is interface for a text item, which is a section of byte array data which is annotated.
 *
 *
 * <h4>Additional description</h4>
 * <br>
 * See also {@link ITextParser} for a detailed description.
 *
 *
 *
 * @see ITextAnnotation
 * @see ITextDelimiter
 */
public interface ITextItem
{
    /**
     * Adds a new annotation to this section.
     *
     * @param annotation the annotation
     */
    public void addAnnotation(ITextAnnotation annotation);

    /**
     * @return the list of all annotations in that section
     */
    public List<ITextAnnotation> getAnnotations();

    /**
     * This overwrites the data with the given string.
     * @param text the text (string)
     */
    public void setText(String text);

    /**
     * This overwrites the data with the given byte array.
     * @param data the data (byte array)
     */
    public void setData(ByteArray data);

    /**
     * This adds the given string to the data buffer.
     * @param text the text (string)
     */
    public void addText(String text);

    /**
     * This adds the given data to the data buffer.
     * @param data the data (byte array)
     */
    public void addData(ByteArray data);

    /**
     * Adds a text item to this item.
     * Note: the first item should always be a section with an empty data buffer to make sure, that
     *       this section has really no data ("no element preceeded").<br>
     *         (e.g. "bla" will be parsed like [*<section 1>{"bla"}(no element precedded is part of "bla")]
     * @param textItem the text item to add (currently a section or a sequence)
     */
    public void addTextItem(ITextItem textItem);

    /**
     * @return the data (in the object return - clone data)
     */
    public ByteArray toData();
}

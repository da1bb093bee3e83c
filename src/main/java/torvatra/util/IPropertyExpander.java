package torvatra.util;

/**
 * Expands the property names in a text into their values.
 */
public interface IPropertyExpander
{
    /**
     * Expands the property names in a text.
     *
     * @param data the text
     * @return the expanded text
     */
    String expand(String data);
}

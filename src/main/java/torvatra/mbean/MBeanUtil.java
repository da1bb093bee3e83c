package torvatra.mbean;

import java.util.Collection;

/**
 * Helpers for MBean attributes. This class is used as Singleton (simply call 'getInstance()').
 */
public class MBeanUtil
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /** The separator between the values. */
    private static final String SEPARATOR = ", ";

    private static MBeanUtil instance = new MBeanUtil();

    /**
     * Only the singleton is used.
     */
    private MBeanUtil()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static MBeanUtil getInstance()
    {
        return instance;
    }

    /**
     * Joins the values into one text for a JMX console, in the order of the collection, e.g.
     * "a, b, c".
     * 
     * @param values the values; <code>null</code> gives an empty text
     * @return the text
     */
    public String prepareAsString(Collection<?> values)
    {
        StringBuilder result = new StringBuilder();
        if (values != null)
        {
            for (Object value : values)
            {
                // The separator goes before every value but the first, judged by the text so far:
                // ["", "b"] gives "b" with no leading separator.
                if (result.length() > 0)
                {
                    result.append(SEPARATOR);
                }
                // A null element is written as "null".
                result.append(value);
            }
        }
        return result.toString();
    }
}

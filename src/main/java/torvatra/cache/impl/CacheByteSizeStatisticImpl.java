package torvatra.cache.impl;

/**
 * Implementation of the statistic interface for the complete cache size, but displays the byte size.
 */
public class CacheByteSizeStatisticImpl
    extends CacheSizeStatisticImpl
{

    /** The serialVersionUID */
    private final static long serialVersionUID = -3362671477765790878L;

    /**
     * The byte types
     */
    private static String[] BYTE_TYPES = new String[] { "B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB" };

    /**
     * Method for converting and formating the value.
     * 
     * @param value the value to convert
     * @return the converted value
     */
    @Override
    protected String convertValue(double value)
    {
        // The value is divided while it is above 1024, so exactly 1024.0 stays "1024 B" and 1536.0
        // becomes 1.5 with "KB". The unit is omitted if counter runs past the table.
        int counter = 0;
        double v = value;
        while (v > 1024)
        {
            v = v / 1024.0;
            counter++;
        }

        String result = super.convertValue(v);
        if (counter < BYTE_TYPES.length)
        {
            result += " " + BYTE_TYPES[counter];
        }
        return result;
    }

    /**
     * Method for converting and formating the value.
     * 
     * @param value the value to convert
     * @return the converted value
     */
    @Override
    protected String convertValue(long value)
    {
        // Integer division truncates: 1536 gives "1 KB". Long.MAX_VALUE divides six times down to
        // 7, giving "7 EB (max!)".
        long v = value;
        int counter = 0;
        while (v > 1024)
        {
            v = v / 1024;
            counter++;
        }
        String result = "" + v;
        if (counter < BYTE_TYPES.length)
        {
            result += " " + BYTE_TYPES[counter];
        }
        if (Long.MAX_VALUE == value)
        {
            return "" + result + " (max!)";
        }
        return result;
    }
}

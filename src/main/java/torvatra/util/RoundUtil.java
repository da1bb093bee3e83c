package torvatra.util;

/**
 * This class implements a rounding helper<br>
 * 
 */
public final class RoundUtil
{
    private static RoundUtil instance = null;

    private RoundUtil()
    {
    }

    /**
     * Return an instance of this object.
     * 
     * @return instance of this object.
     */
    public static RoundUtil getInstance()
    {
        if(instance == null)
        {
            instance = new RoundUtil();
        }
        return instance;
    }

    /**
     * Round a double
     * 
     * @param val
     *            the value to round
     * @param scale
     *            the scale to round the value
     * @return the rounded double vale
     */
    public double round(double val, int scale)
    {
        // Scales to the given number of decimal places, rounds and scales back: round(1.25, 1)
        // gives 12.5, rounded to 13, giving 1.3.
        double s = Math.pow(10, scale);

        // Math.round rounds halves toward positive infinity, so -1.25 at scale 1 gives -1.2.
        return Math.round(val * s) / s;
    }

    /**
     * Round a double
     * @param val the value to round
     * @return the rounded (integer)-value.
     */
    public int roundToInt(double val)
    {
        // Values beyond int range are clamped to Integer.MIN_VALUE or Integer.MAX_VALUE by the
        // cast.
        return (int)round(val, 0);
    }

    /**
     * Round a double
     * @param val the value to round
     * @return the rounded (long)-value.
     */
    public long roundToLong(double val)
    {
        return (long)round(val, 0);
    }
    
}

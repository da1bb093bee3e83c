package torvatra.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares integers by their value (ascending).
 */
public class IntegerComparator implements Comparator<Integer>, Serializable
{
    private static final long serialVersionUID = 2837021932410365118L;

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Integer o1, Integer o2)
    {
        // Using compareTo avoids the overflow that o1 - o2 can give, for example Integer.MIN_VALUE
        // - 1. Null elements throw a NullPointerException.
        return o1.compareTo(o2);
    }
}

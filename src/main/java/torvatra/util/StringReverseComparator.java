package torvatra.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares strings in reverse (descending) natural order.
 */
public class StringReverseComparator implements Comparator<String>, Serializable
{
    private static final long serialVersionUID = -4419560218731942067L;

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String o1, String o2)
    {
        // Swapping the operands reverses the order, so "b" sorts before "a". A null argument
        // throws a NullPointerException.
        return o2.compareTo(o1);
    }
}

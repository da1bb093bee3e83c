/*
 * Odd-even transposition sort in place: each round compares neighbours starting at even indices,
 * then neighbours starting at odd indices. Only strictly greater pairs are swapped, so equal
 * values keep their order, and a stop request returns the partly sorted array.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A OETransSort implementation
 */
public class OETransSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return oddEvent(array, comparator);
    }

    /**
     * (n+1)/2 rounds, each an even-index pass followed by an odd-index pass, give at least the n
     * passes needed to sort n elements.
     */
    public T[] oddEvent(T[] array, Comparator<T> comparator)
    {
        for (int i = 0; i < (array.length + 1) / 2; i++)
        {
            if (isStopped())
            {
                return array;
            }
            // Pairs (0,1), (2,3), ...; for length 5 the last pair is (2,3) and index 4 waits for
            // the odd pass.
            for (int j = 0; j + 1 < array.length; j = j + 2)
            {
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                if (comparator.compare(array[j], array[j + 1]) > 0)
                {
                    swap(array, j, j + 1);
                }
            }
            // Pairs (1,2), (3,4), ... bridge the even pairs so values can travel across them.
            for (int j = 1; j + 1 < array.length; j = j + 2)
            {
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                if (comparator.compare(array[j], array[j + 1]) > 0)
                {
                    swap(array, j, j + 1);
                }
            }
        }
        return array;
    }
}

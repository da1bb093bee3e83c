/*
 * Quicksort on left..right: picks a pivot value, partitions with two indices that move toward each
 * other and swap out-of-order values, then recurses on the two parts. The pivot comes from the
 * QuessMedian given to the constructor or, without one, from the middle of the range. doCompare
 * counts loop steps as well as comparisons, and every stop check returns the partly sorted array
 * at once.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A QuickSort implementation
 */
public class QuickSort<T> extends AbstractSortWrapper<T>
{
    /**
     * Null selects the built-in middle-element pivot in guessMedian.
     */
    private QuessMedian<T> median = null;

    public QuickSort()
    {
        // The default median guess is just the middle of beginning and end
        median = null;
    }

    public QuickSort(QuessMedian<T> quessMedian)
    {
        median = quessMedian;
    }

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return qsort(array, 0, array.length - 1, comparator);
    }

    public T[] qsort(T[] array, int left, int right, Comparator<T> comparator)
    {
        doCompare();
        if (left < right)
        {
            // m holds a value, not an index, so it stays the pivot while swaps move its slot.
            T m = guessMedian(array, left, right);

            int i = left;
            int j = right;

            while (i <= j)
            {
                doCompare();
                if (isStopped())
                {
                    return array;
                }
                // Values equal to the pivot stop both scans and get swapped, so runs of duplicates
                // are split between the two parts.
                while (comparator.compare(m, array[i]) > 0)
                {
                    doCompare();
                    if (isStopped())
                    {
                        return array;
                    }
                    i++;
                }
                while (comparator.compare(m, array[j]) < 0)
                {
                    doCompare();
                    if (isStopped())
                    {
                        return array;
                    }
                    j--;
                }
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                if (i <= j)
                {
                    // OK, they're out of order, so swap 'em.
                    swap(array, i, j);
                    i++;
                    j--;
                }
            }

            // i bigger than j
            if (isStopped())
            {
                return array;
            }
            doCompare();
            // After the loop i > j: left..j holds values not above the pivot and i..right values
            // not below it; ranges of one element are not recursed into.
            if (left < j)
            {
                qsort(array, left, j, comparator);
            }
            doCompare();
            if (i < right)
            {
                qsort(array, i, right, comparator);
            }

        }
        return array;
    }

    private T guessMedian(T[] array, int left, int right)
    {
        if (median != null)
        {
            return median.guessMedian(array, left, right);
        }
        // Find middle position
        double m = (right - left) / 2;
        // (right - left) / 2 is integer division before it becomes a double, so rounding keeps it
        // as is; left = 2, right = 7 gives 5 / 2 = 2 and index 4.
        int localMedian = left + (int)Math.round(m);
        return array[localMedian];
    }
}

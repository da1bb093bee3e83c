/*
 * Top-down merge sort that splits lo..hi at the midpoint, sorts both halves recursively and merges
 * them back into the same array. Each merge copies the range into a scratch array, with the right
 * half reversed, and reports swaps, draws and pauses to the adapter as it writes. A stop request
 * makes the current merge return early and leaves the array partly merged.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A MergeSort implementation
 */
public class MergeSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return mergeSort(array, 0, array.length - 1, comparator);
    }

    public T[] mergeSort(T[] array, int lo, int hi, Comparator<T> comparator)
    {
        if (hi - lo > 0)
        {
            int mid = (lo + hi) / 2;
            mergeSort(array, lo, mid, comparator);
            mergeSort(array, mid + 1, hi, comparator);
            return merge(array, lo, mid, hi, comparator);
        }
        return array;
    }

    private T[] merge(T[] array, int lo, int mid, int hi, Comparator<T> comparator)
    {
        // Only positions lo..hi of b are used, and a new scratch array of the full length is made
        // on every merge.
        T[] b = (T[])new Object[array.length];
        int j; // initial index for b[j]

        // copy array[lo..mid] to b[lo..mid]

        for (int i = mid + 1; i > lo; i--)
        {
            if (isStopped())
            {
                return array;
            }
            b[i - 1] = array[i - 1];
        }

        // copy array[mid+1..hi] to b[mid+1..hi] in reverse order

        for (j = mid; j < hi; j++)
        {
            if (isStopped())
            {
                return array;
            }
            // For mid = 2 and hi = 5 this writes array[3], array[4], array[5] into b[5], b[4],
            // b[3]; j ends at hi, where the merge below starts reading.
            b[hi + mid - j] = array[j + 1];
        }

        for (int k = lo, i = lo; k <= hi;)
        {
            if (isStopped())
            {
                return array;
            }
            doCompare();
            // b[lo..hi] rises then falls, so i climbs from lo and j falls from hi and the smaller
            // end is taken; on equal values the right-half entry is taken.
            if (comparator.compare(b[i], b[j]) < 0)
            {
                swaps();
                // Both positions are drawn highlighted before the write and plain after it.
                draw(array, k, true);
                draw(array, i, true);
                array[k] = b[i++];
                pause();
                draw(array, k, false);
                draw(array, i - 1, false);
            }
            else
            {
                swaps();
                draw(array, k, true);
                draw(array, j, true);
                array[k] = b[j--];
                pause();
                draw(array, k, false);
                draw(array, j + 1, false);
            }
            k++;

        }
        return array;
    }

}

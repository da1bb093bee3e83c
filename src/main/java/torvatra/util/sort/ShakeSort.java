/*
 * Cocktail shaker sort in place: a downward pass carries small values left, an upward pass carries
 * large values right, and each pass narrows the unsorted range to where its last swap happened.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A ShakeSort implementation
 */
public class ShakeSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return shakeSort(array, comparator);
    }

    public T[] shakeSort(T[] array, Comparator<T> comparator)
    {
        int left = 0;
        int right = array.length - 1;
        int lastSwap = 0;

        while (left < right)
        {
            doCompare();
            if (isStopped())
            {
                return array;
            }
            for (int i = right; i > left; i--)
            {
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                if (comparator.compare(array[i - 1], array[i]) > 0)
                {
                    swap(array, i, i - 1);
                    // The downward pass ends on the lowest swapped index, so everything left of it
                    // is already in order.
                    lastSwap = i;
                }
            }

            // backswap
            left = lastSwap;
            for (int i = left; i < right; i++)
            {
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                if (comparator.compare(array[i], array[i + 1]) > 0)
                {
                    swap(array, i, i + 1);
                    lastSwap = i;
                }
            }
            // For [3, 1, 2]: the downward swap at 1 gives [1, 3, 2] and left = 1; the upward swap
            // at 1 gives [1, 2, 3] and right = 1, which ends the loop.
            right = lastSwap;
        }
        return array;
    }

}

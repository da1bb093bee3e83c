package torvatra.util.sort;

import java.util.Comparator;

/**
 * A BubbleSort implementation
 */
public class BubbleSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return bubbleSort(array, comparator);
    }

    /**
     * Each pass moves the largest remaining element to the end of the unsorted part; a pass
     * without any swap ends the sort.
     * 
     * @param array the array to sort in place
     * @param comparator the comparator
     * @return the given array
     */
    public T[] bubbleSort(T[] array, Comparator<T> comparator)
    {
        boolean swapped = true;
        // swapped starts true so the first pass runs. Arrays with fewer than two elements skip the
        // loop and are returned as they are.
        for (int right = array.length - 1; right > 0 && swapped; right--)
        {
            swapped = false;
            for (int j = 0; j < right; j++)
            {
                // When stopped, the array is returned in place, only partly sorted.
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                // Only a strictly greater left element is swapped, so equal elements keep their
                // order.
                if (comparator.compare(array[j], array[j + 1]) > 0)
                {
                    swap(array, j, j + 1);
                    swapped = true;
                }
            }
        }
        return array;
    }

}

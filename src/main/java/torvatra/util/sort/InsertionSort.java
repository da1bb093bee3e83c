package torvatra.util.sort;

import java.util.Comparator;

/**
 * A InsertionSort implementation
 */
public class InsertionSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return insertionSort(array, comparator);
    }

    /**
     * Each element is swapped down into the sorted part on its left until its left neighbour is
     * not greater, so equal elements keep their order.
     * 
     * @param array the array to sort in place
     * @param comparator the comparator
     * @return the given array
     */
    public T[] insertionSort(T[] array, Comparator<T> comparator)
    {
        // For example, [3, 1, 2]: i = 1 gives [1, 3, 2], and i = 2 swaps once to give [1, 2, 3].
        for (int i = 1; i < array.length; i++)
        {
            int j = i;
            while (j > 0)
            {
                // When stopped, the array is returned in place, only partly sorted.
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                // Stopping at an equal neighbour, not only a smaller one, is what keeps the sort
                // stable.
                if (comparator.compare(array[j - 1], array[j]) <= 0)
                {
                    break;
                }
                swap(array, j - 1, j);
                j--;
            }
        }
        return array;
    }

}

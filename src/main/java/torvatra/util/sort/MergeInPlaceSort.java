package torvatra.util.sort;

import java.util.Comparator;

/**
 * A MergeSort implementation
 */
public class MergeInPlaceSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return mergeSort(array, 0, array.length - 1, comparator);
    }

    /**
     * Merges in place by rotating each out-of-order right element into position, so it needs no
     * extra array but costs quadratic moves in the worst case.
     */
    public T[] mergeSort(T[] array, int left, int right, Comparator<T> comparator)
    {
        doCompare();
        if (left < right)
        {
            int m = (left + right) / 2;
            mergeSort(array, left, m, comparator);
            mergeSort(array, m + 1, right, comparator);

            int endLeft = m;
            int startRight = m + 1;

            // Merge the two sublists.

            for (int lo = left; lo <= endLeft && startRight <= right; lo++)
            {
                // Is the next item still in the first sublist?
                doCompare();
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                // Only a strictly smaller left element stays put; ties move the right element
                // forward, so equal elements do not keep their order.
                if (comparator.compare(array[lo], array[startRight]) < 0)
                {
                    // yes, do nothing
                }
                else
                {
                    // no: merge it into the first list and increment all of
                    // the list indexes.
                    T procurado = array[startRight];

                    // Slide everything between here and startRight down.
                    for (int k = startRight - 1; k >= lo; k--)
                    {
                        if (isStopped())
                        {
                            return array;
                        }
                        // Shifts the gap up by one slot per step through swap.
                        swap(array, k + 1, k);
                    }

                    // Place startRight at lo.
                    array[lo] = procurado;

                    // Increment all the indexes.
                    endLeft++;
                    // The left run grew by one and the right run's head advanced, so both bounds
                    // move together.
                    startRight++;
                }
            }
        }
        return array;
    }
}

/*
 * Selection sort in place: for each position i it scans the rest for the smallest value and swaps
 * it into i, so array[0..i] is final after each step.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A SelectionSort implementation
 */
public class SelectionSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return selectionSort(array, comparator);
    }

    public T[] selectionSort(T[] array, Comparator<T> comparator)
    {
        for (int i = 0; i < array.length - 1; i++)
        {
            int min = i;
            if (isStopped())
            {
                return array;
            }
            for (int j = i + 1; j < array.length; j++)
            {
                if (isStopped())
                {
                    return array;
                }
                doCompare();
                // Strict less keeps the first of equal minima.
                if (comparator.compare(array[j], array[min]) < 0)
                {
                    min = j;
                }
            }
            // Runs even when min == i, swapping a slot with itself; arrays of length 0 or 1 skip
            // the loop.
            swap(array, min, i);
        }
        return array;
    }

}

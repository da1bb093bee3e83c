/*
 * Shell sort in place: h follows 1, 4, 13, 40, ..., and each pass moves a value left by swaps with
 * the element h + 1 places before it while that one is larger.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A ShellSort implementation
 */
public class ShellSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return shellSort(array, comparator);
    }

    public T[] shellSort(T[] array, Comparator<T> comparator)
    {
        int h;

        // Grows h past the array length; for length 10 it stops at 13.
        for (h = 1; h <= array.length; h = (3 * h + 1))
        {
            if (isStopped())
            {
                return array;
            }
        }

        while (h > 0)
        {
            if (isStopped())
            {
                return array;
            }
            // h shrinks before each pass, so length 10 runs h = 4, 1, 0 with strides 5, 2 and 1,
            // the last a plain insertion sort.
            h = h / 3;

            for (int i = h - 1; i < array.length; i++)
            {
                int j = i;

                if (isStopped())
                {
                    return array;
                }

                // j - h - 1 >= 0 keeps the partner index inside the array, and the walk stops as
                // soon as the pair is in order.
                while ((j > h - 1) && (j - h - 1 < array.length) && ((j - h - 1) >= 0)
                        && comparator.compare(array[j], array[j - h - 1]) < 0)
                {
                    doCompare();
                    doCompare();
                    if (isStopped())
                    {
                        return array;
                    }
                    swap(array, j - h - 1, j);
                    j = j - h - 1;
                }
            }
        }
        return array;
    }

}

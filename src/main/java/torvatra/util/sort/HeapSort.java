/*
 * Sorts the array in place, ascending by the comparator, with a max-heap kept in 1-based positions
 * so that position p lives at array[p - 1]. heapSort first builds the heap by sifting down every
 * inner node. It then repeatedly swaps the root to the end, shrinks n and sifts the new root down
 * through adjust. A stop request leaves the array partly sorted.
 */
package torvatra.util.sort;

import java.util.Comparator;

/**
 * A HeapSort implementation
 */
public class HeapSort<T> extends AbstractSortWrapper<T>
{

    /**
     * {@inheritDoc}
     */
    public T[] sort(T[] array, Comparator<T> comparator)
    {
        return heapSort(array, comparator);
    }

    public T[] heapSort(T[] array, Comparator<T> comparator)
    {
        int n = array.length;
        if (n == 0)
        {
            return array;
        }

        // heap creation
        for (int k = n / 2; k > 0; k--)
        {
            if (isStopped())
            {
                return array;
            }
            // For n = 5 the inner nodes are positions 2 and 1, so k runs 2 then 1; the children of
            // position k sit at 2k and 2k + 1.
            adjust(array, k, n, comparator);
        }

        // use heap
        do
        {
            if (isStopped())
            {
                return array;
            }
            // Moves the current maximum into its final slot n - 1; with n = 1 this swaps index 0
            // with itself and ends.
            swap(array, 0, n - 1);
            n--;
            adjust(array, 1, n, comparator);

        } while (n > 1);

        return array;
    }

    private void adjust(T[] array, int startIndex, int n, Comparator<T> comparator)
    {
        T t;
        // The start value waits in t while larger children move up into the hole, and t is written
        // once where it fits.
        int k = startIndex;
        int j;
        t = array[k - 1];
        while (k <= n / 2)
        {
            j = k + k;
            if (isStopped())
            {
                return;
            }
            doCompare();
            // j < n means the right child 2k + 1 is still inside the heap, so j then points at the
            // larger of the two children.
            if (j < n && comparator.compare(array[j - 1], array[j]) < 0)
            {
                j++;
            }
            doCompare();
            if (comparator.compare(t, array[j - 1]) < 0)
            {
                array[k - 1] = array[j - 1];
                k = j;
                mark(array, k - 1);
                pause();
            }
            else
            {
                break;
            }
        }
        array[k - 1] = t;
        mark(array, k - 1);
        pause();
    }

}

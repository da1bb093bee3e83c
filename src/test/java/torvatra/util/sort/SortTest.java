package torvatra.util.sort;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torvatra.util.IntegerComparator;

/**
 * Job "Sorting": each algorithm sorts an array through its SortImplInterface, without an adapter.
 */
public class SortTest
{
    /**
     * An odd length with duplicates, sorted by every algorithm.
     */
    @Test
    public void eachAlgorithmSortsWithoutAdapter()
    {
        // Each algorithm is used through SortImplInterface alone.
        List<SortImplInterface<Integer>> sorts = Arrays.asList(new BubbleSort<Integer>(), new InsertionSort<Integer>(),
            new SelectionSort<Integer>(), new ShellSort<Integer>(), new ShakeSort<Integer>(), new OETransSort<Integer>(),
            new QuickSort<Integer>(), new MergeSort<Integer>(), new MergeInPlaceSort<Integer>(), new HeapSort<Integer>());
        // Nine values with a duplicate 3, so halves split unevenly and equal keys meet.
        Integer[] expected = {0, 1, 2, 3, 3, 5, 7, 8, 9};
        for (SortImplInterface<Integer> sort : sorts)
        {
            // Sorting is in place, so the input is rebuilt for each algorithm; otherwise later
            // ones would get sorted input.
            Integer[] array = {9, 3, 7, 1, 5, 8, 3, 2, 0};
            sort.sort(array, new IntegerComparator());
            assertArrayEquals(sort.getClass().getSimpleName(), expected, array);
        }
    }
}

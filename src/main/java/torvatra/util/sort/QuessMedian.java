package torvatra.util.sort;

/**
 * Strategy for picking the quicksort pivot value.
 */
public interface QuessMedian<T>
{
    /**
     * Returns a guessed median.
     *
     * @param array all values
     * @param left left index
     * @param right right index
     * @return median
     */
    T guessMedian(T[] array, int left, int right);
}

package torvatra.util.sort;

/**
 * Callbacks a sort calls while running; isStopped is polled so a long sort can return early with a
 * partly sorted array.
 */
public interface SortInterface<T>
{
    /**
     * @return If true, do stop in sort
     */
    boolean isStopped();

    /**
     * Set the stop flag for sort.
     * 
     * @param stopped If true, do stop in sort
     */
    void setStopped(boolean stopped);

    /**
     * swap the entries i and j
     */
    void swap(T[] array, int j, int i);

    /**
     * draw the value at position i
     * 
     * @param array the array
     * @param position the position
     * @param isSwap the isSwap flag
     */
    void draw(T[] array, int position, boolean isSwap);

    /**
     * mark the given entry
     * 
     * @param array the array
     * @param entry the entry
     */
    void mark(T[] array, int entry);

    /**
     * Pauses the current sorting
     */
    void pause();

    /**
     * Increments the compare counter
     */
    void doCompare();

    /**
     * Increments the swap counter
     */
    void swaps();

}

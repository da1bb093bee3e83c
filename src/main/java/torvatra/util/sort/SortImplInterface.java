package torvatra.util.sort;

import java.util.Comparator;

public interface SortImplInterface<T> extends SortInterface<T>
{

    /**
     * The sort method with no stop handling
     * 
     * @param value the value
     * @param comparator the comparator
     * @return the array with sorted values
     */
    T[] sort(T[] value, Comparator<T> comparator);

    /**
     * The adapter supplies the stop flag and all swap, draw and counter hooks.
     */
    void setSortAdapter(SortAdapterInterface<T> sortAdapter);
}

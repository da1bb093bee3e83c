package torvatra.util.sort;

import java.util.Comparator;

/**
 * A abstract wrapper around a interface
 *
 */
public abstract class AbstractSortWrapper<T> implements SortImplInterface<T>
{
    /**
     * Optional; when it is null swap exchanges the entries itself, every other hook below is a
     * no-op and isStopped reports false, so a sort runs to completion.
     */
    private SortAdapterInterface<T> sortAdapter;

    /**
     * {@inheritDoc}
     */
    public void setSortAdapter(SortAdapterInterface<T> sortAdapter)
    {
        this.sortAdapter = sortAdapter;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isStopped()
    {
        // Without an adapter nothing can request a stop, so the sort never aborts early.
        if (sortAdapter != null)
        {
            return sortAdapter.isStopped();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void setStopped(boolean stopped)
    {
        if (sortAdapter != null)
        {
            sortAdapter.setStopped(stopped);
        }
    }

    /**
     * {@inheritDoc}
     */
    public abstract T[] sort(T[] array, Comparator<T> comparator);

    /**
     * {@inheritDoc}
     */
    public void swap(T[] array, int j, int i)
    {
        // The swap itself is delegated; with no adapter the entries are exchanged here.
        if (sortAdapter != null)
        {
            sortAdapter.swap(array, j, i);
        }
        else
        {
            T t = array[j];
            array[j] = array[i];
            array[i] = t;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void draw(T[] array, int j, boolean isSwap)
    {
        if (sortAdapter != null)
        {
            sortAdapter.draw(array, j, isSwap);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void mark(T[] array, int j)
    {
        if (sortAdapter != null)
        {
            sortAdapter.mark(array, j);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void pause()
    {
        if (sortAdapter != null)
        {
            sortAdapter.pause();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void doCompare()
    {
        if (sortAdapter != null)
        {
            sortAdapter.doCompare();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void swaps()
    {
        if (sortAdapter != null)
        {
            sortAdapter.swaps();
        }
    }

}

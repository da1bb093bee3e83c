package torvatra.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A simple priotity list.<br>
 * This priority list can contain up n number of priorities.<br>
 * To insert items priorities in the range of 1..n are valid.
 * The lower the priority value, the faster the item will be removed by {@link #removeFirst()}.
 * 
 *
 * @param <T> the object class.
 */
@SuppressWarnings("unchecked")
public class PriorityList<T>
{

    /** The number of priorities of this list. */
    private int priorities;

    /** The priorities of this list. */
    private LinkedList<T>[] priorityLists;

    /** The list size. */
    private int size;

    /**
     * Default constructor.
     */
    public PriorityList()
    {
        // Creates 1000 LinkedLists up front. removeFirst and peekFirst may scan all of them.
        this(1000);
    }

    /**
     * Constructor to specify the number of priorities.
     * 
     * @param priorities the number of priorities.
     */
    public PriorityList(int priorities)
    {
        this.priorities = priorities;
        // inititialise is overridable and runs before subclass field initializers. A field
        // assigned by an override must have no initializer, or it is overwritten afterwards.
        inititialise();
    }

    /**
     * Returns the max priority numbers.
     * 
     * @return the max priority numbers.
     */
    public int getMaxPriorities()
    {
        return priorities;
    }

    /**
     * Add the new object to the first position at the specified priority.
     *
     * @param obj obj to add
     * @param priority priority of the obj.
     */
    public void addFirst(T obj, int priority)
    {
        validatePriority(priority);
        // Priority p is stored at index p - 1, so priority 1 is index 0 and is served first.
        priorityLists[priority - 1].addFirst(obj);
        setSize(getSize() + 1);
    }

    /**
     * Add the new object to the last position at the specified priority.
     *
     * @param obj object to add
     * @param priority priority of the object
     */
    public void addLast(T obj, int priority)
    {
        validatePriority(priority);
        priorityLists[priority - 1].addLast(obj);
        setSize(getSize() + 1);
    }

    /**
     * Remove the first object from the highest priority.
     *
     * @return the removed obj;
     */
    public T removeFirst()
    {
        LinkedList<T> ll;
        T obj;
        // Scans from index 0 (priority 1). Returns null only after all lists turn out empty.
        for (int i = 0; i < priorities; i++)
        {
            ll = priorityLists[i];
            if (!ll.isEmpty())
            {
                obj = ll.removeFirst();
                if (obj != null)
                {
                    size--;
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Remove the last object from the lowest priority.
     *
     * @return the removed last object from the lowest priority
     */
    public T removeLast()
    {
        LinkedList<T> ll;
        T obj;
        for (int i = priorities - 1; i >= 0; i--)
        {
            ll = priorityLists[i];
            if (!ll.isEmpty())
            {
                obj = ll.removeLast();
                if (obj != null)
                {
                    size--;
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Return the first object from the highest priority without removing it.
     *
     * @return the first object from the highest priority without removing it
     */
    public T peekFirst()
    {
        for (int i = 0; i < priorities; i++)
        {
            LinkedList<T> ll = priorityLists[i];
            if (!ll.isEmpty())
            {
                T obj = ll.getFirst();
                if (obj != null)
                {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * get all items from the list, the list order will not be changed
     *
     * @return the all objects from the list
     */
    public List<T> getAll()
    {
        List<T> all = new ArrayList<T>();
        for (int i = 0; i < priorities; i++)
        {
            // Returns a new list in priority-1-first order, and insertion order within each
            // priority.
            all.addAll(priorityLists[i]);
        }
        return all;
    }

    /**
     * Remove all objects from this list.
     */
    public void clear()
    {
        // Swaps in fresh lists. Iterators created earlier keep walking the discarded lists.
        inititialise();
    }

    /**
     * Return the size for this list
     *
     * @return the size for this list.
     */
    public int size()
    {
        return getSize();
    }

    /**
     * Return {@code true} if this list is empty.
     *
     * @return true if this queue is empty.
     */
    public boolean isEmpty()
    {
        return getSize() == 0;
    }

    /**
     * Returns the iterator.<br>
     * The returned list iterator can be used to remove objects from the priority list. The
     * {@code add} method will not be allowed and will result an {@code UnsupportedOperationException}
     * ; the objects from the returned iterator will be returned from the highest priority value to the lowest priority value
     *
     * @return the ListIterator instance
     */
    public ListIterator<T> iterator()
    {
        return new PriorityListIterator(getPriorityLists());
    }

    /**
     * Initialize the priority list
     */
    protected void inititialise()
    {
        priorityLists = new LinkedList[priorities];
        for (int i = 0; i < priorities; i++)
        {
            priorityLists[i] = new LinkedList<T>();
        }
        setSize(0);
    }

    /**
     * Return the size for this list.
     *
     * @return the size for this list.
     */
    public int getSize()
    {
        return size;
    }

    @Override
    public String toString()
    {
        return "" + getAll();
    }

    /**
     * Set the list size.
     *
     * @param size size to set.
     */
    protected void setSize(int size)
    {
        this.size = size;
    }

    /**
     * Return all priority lists
     *
     * @return all priority lists
     */
    protected LinkedList<T>[] getPriorityLists()
    {
        return priorityLists;
    }

    /**
     * Validate the priority for the added objects.
     *
     * @param priority priority to validate
     */
    protected void validatePriority(int priority)
    {
        if ((priority <= 0) || (priority > priorities))
        {
            throw new IllegalArgumentException("Invalid priority " + priority + ", max priority is " + priorities);
        }
    }

    /**
     * Iterator over all priority lists.
     */
    class PriorityListIterator implements ListIterator<T>
    {

        /** The list */
        private LinkedList<T>[] lists;

        /** The index number. */
        private int index;

        /** The current list iterator. */
        private ListIterator<T> currentIter;

        /**
         * Constructor
         *
         * @param lists the priority lists to iterate
         */
        PriorityListIterator(LinkedList<T>[] lists)
        {
            this.lists = lists;
            // Starts at the largest priority number, so iteration runs opposite to removeFirst
            // across priorities but front to back within each priority.
            index = lists.length - 1;
            currentIter = lists[index].listIterator();
        }

        @Override
        public void add(T obj)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean hasNext()
        {
            if (currentIter.hasNext())
            {
                return true;
            }
            else
            {
                // Moves down to the next non-empty list and stops at index 0.
                while ((index >= 0) && (index != 0) && (currentIter.hasNext() == false))
                {
                    currentIter = lists[--index].listIterator();
                }
                return currentIter.hasNext();
            }
        }

        @Override
        public boolean hasPrevious()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public T next()
        {
            if (!hasNext())
            {
                throw new NoSuchElementException();
            }
            return currentIter.next();
        }

        @Override
        public int nextIndex()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public T previous()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int previousIndex()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void remove()
        {
            // Follows LinkedList iterator rules: next() must come first. The shared size is
            // decremented to match.
            currentIter.remove();
            setSize(getSize() - 1);
        }

        @Override
        public void set(T obj)
        {
            throw new UnsupportedOperationException();
        }

    }
}

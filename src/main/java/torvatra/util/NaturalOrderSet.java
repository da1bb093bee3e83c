package torvatra.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;

/**
 * A set which keeps its elements in insertion order and can be used as list too (positional access). An element
 * is held only once: adding an element which is already held changes nothing. Elements need no natural order
 * (no Comparable), only equals and hashCode. Equality to other collections follows the list rule.
 *
 * @param <E> the element type
 */
public class NaturalOrderSet<E> extends AbstractList<E> implements Set<E>, List<E>, Serializable
{
    private static final long serialVersionUID = 7914535322640985601L;

    /** The elements in order. */
    private final ArrayList<E> elements = new ArrayList<E>();

    /** The elements for a fast lookup. */
    private final HashSet<E> lookup = new HashSet<E>();

    /**
     * Constructor of an empty set.
     */
    public NaturalOrderSet()
    {
        super();
    }

    /**
     * Constructor with the elements of a collection, in its iteration order.
     *
     * @param c the elements
     */
    public NaturalOrderSet(Collection<? extends E> c)
    {
        super();
        // addAll calls add for each element, so a duplicate in c is dropped and its first position
        // is kept.
        addAll(c);
    }

    /**
     * @see java.util.AbstractList#get(int)
     */
    @Override
    public E get(int index)
    {
        return elements.get(index);
    }

    /**
     * @see java.util.AbstractCollection#size()
     */
    @Override
    public int size()
    {
        return elements.size();
    }

    /**
     * @see java.util.AbstractCollection#contains(java.lang.Object)
     */
    @Override
    public boolean contains(Object o)
    {
        // Uses the hash lookup instead of a list scan. An element whose hashCode changes while it
        // is held is no longer found.
        return lookup.contains(o);
    }

    /**
     * Adds the element at the end unless it is already held.
     *
     * @see java.util.AbstractList#add(java.lang.Object)
     */
    @Override
    public boolean add(E e)
    {
        // Checking the hash set first keeps a duplicate out of the list, and nothing changes on a
        // duplicate.
        if (!lookup.add(e))
        {
            return false;
        }
        elements.add(e);
        modCount++;
        return true;
    }

    /**
     * Inserts the element at the position unless it is already held.
     *
     * @see java.util.AbstractList#add(int, java.lang.Object)
     */
    @Override
    public void add(int index, E e)
    {
        if (lookup.add(e))
        {
            elements.add(index, e);
            modCount++;
        }
    }

    /**
     * Replaces the element at the position. If the new element is already held at another position, that
     * other entry is removed.
     *
     * @see java.util.AbstractList#set(int, java.lang.Object)
     */
    @Override
    public E set(int index, E e)
    {
        E old = elements.get(index);
        // Example: [a, b, c] with set(2, a) removes a at 0, so the target index moves to 1. The
        // result is [b, a], c is returned, and the set shrinks by one.
        if (lookup.contains(e) && !java.util.Objects.equals(old, e))
        {
            int other = elements.indexOf(e);
            elements.remove(other);
            if (other < index)
            {
                index--;
            }
        }
        // old is removed before e is added, so when old equals e the lookup still holds it
        // afterwards.
        lookup.remove(old);
        elements.set(index, e);
        lookup.add(e);
        return old;
    }

    /**
     * @see java.util.AbstractList#remove(int)
     */
    @Override
    public E remove(int index)
    {
        E old = elements.remove(index);
        lookup.remove(old);
        modCount++;
        return old;
    }

    /**
     * @see java.util.AbstractCollection#remove(java.lang.Object)
     */
    @Override
    public boolean remove(Object o)
    {
        // With Integer elements, remove(1) picks remove(int) and removes by position.
        // remove(Integer.valueOf(1)) removes by value.
        if (!lookup.remove(o))
        {
            return false;
        }
        elements.remove(o);
        modCount++;
        return true;
    }

    /**
     * @see java.util.AbstractList#clear()
     */
    @Override
    public void clear()
    {
        elements.clear();
        lookup.clear();
        modCount++;
    }

    /**
     * @see java.util.List#spliterator()
     */
    @Override
    public Spliterator<E> spliterator()
    {
        // This must be overridden: Set and List each give a default spliterator, so the class
        // inherits two. DISTINCT holds because add keeps duplicates out.
        return Spliterators.spliterator(this, Spliterator.ORDERED | Spliterator.DISTINCT);
    }
}

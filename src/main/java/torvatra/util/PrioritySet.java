package torvatra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Priority set: each entry is kept only once, adding it again moves it to the new priority.
 *
 *
 * @param <T> the object class.
 */
public class PrioritySet<T> extends PriorityList<T>
{

    /**
     * Maps each object to its list index (priority - 1). Recreated in inititialise, so clear()
     * resets it too.
     */
    private Map<T, Integer> priorityMap;

    public PrioritySet()
    {
        this(1000);
    }

    public PrioritySet(int priorities)
    {
        super(priorities);
    }

    /**
     * Add the object to the first position at the given priority.
     * An object already contained in the set is removed from its previous priority.
     *
     * @param obj the object to add
     * @param priority the priority
     */
    @Override
    public void addFirst(T obj, int priority)
    {
        // Validated before anything is removed, so an invalid priority leaves the set unchanged.
        validatePriority(priority);
        if (priorityMap.containsKey(obj))
        {
            Integer currentPriority = priorityMap.get(obj);
            // Entries stay in the map after removeFirst, removeLast or iterator removal. Such a
            // stale index makes remove return false, and the size is left untouched.
            if (getPriorityLists()[currentPriority].remove(obj))
            {
                setSize(getSize() - 1);
            }
        }
        // Remember the list index of the object
        priorityMap.put(obj, priority - 1);
        super.addFirst(obj, priority);
    }

    /**
     * Add the object to the last position at the given priority.
     * An object already contained in the set is removed from its previous priority.
     *
     * @param obj the object to add
     * @param priority the priority
     */
    @Override
    public void addLast(T obj, int priority)
    {
        validatePriority(priority);
        Integer currentPriority = null;
        if (priorityMap.containsKey(obj))
        {
            currentPriority = priorityMap.get(obj);
            if (getPriorityLists()[currentPriority].remove(obj))
            {
                setSize(getSize() - 1);
            }
        }
        // Remember the list index of the object
        priorityMap.put(obj, priority - 1);
        super.addLast(obj, priority);
    }

    /**
     * Initialize the priority list
     */
    @Override
    protected void inititialise()
    {
        super.inititialise();
        // priorityMap has no field initializer, so this assignment made during the superclass
        // constructor is kept.
        priorityMap = new HashMap<T, Integer>();
    }
}

package torvatra.model.compare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import torvatra.model.compare.impl.ModelElementCompareResult;

/**
 * Compares a value of an element of the base model (version 1) with the same value of the element
 * of the compared model (version 2) and records the differences as compare results:
 * <ul>
 * <li>comparable elements are compared with their own <code>compareModel</code>;</li>
 * <li>collections and maps of comparable elements are matched by name; an element which only the
 * compared model has is recorded as added at the parent of the base model;</li>
 * <li>other values are compared with <code>equals</code>; a difference is recorded as changed,
 * and a value whose element is missing in the compared model as removed.</li>
 * </ul>
 */
public final class ModelCompareHelper
{
  /** The instance. */
  private static final ModelCompareHelper INSTANCE = new ModelCompareHelper();

  /**
   * Creates the helper.
   */
  private ModelCompareHelper()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelCompareHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Compares a value of an element of the base model with the value of the element of the
   * compared model.
   * 
   * @param status the state of the comparison
   * @param parent1 the element of the base model
   * @param value1 the value of the base model
   * @param parent2 the element of the compared model, null if it does not exist
   * @param value2 the value of the compared model
   * @param elementType the compared part, may be null
   * @return true if a difference was found
   */
  public boolean compare(ModelElementCompareStatus status, IModelComparableElement parent1, Object value1, IModelComparableElement parent2, Object value2, Enum<?> elementType)
  {
    // Maps are compared by their values only; keys play no part in the matching.
    Collection<?> c1 = toCollection(value1);
    Collection<?> c2 = toCollection(value2);
    // This path needs at least one side to be a collection or map and no non-comparable entry on
    // either side; an empty collection qualifies, so empty against null finds no difference.
    if ((c1 != null || c2 != null) && containsOnlyComparables(c1) && containsOnlyComparables(c2))
    {
      return compareElements(status, parent1, c1, c2, elementType);
    }

    if (value1 instanceof IModelComparableElement || value2 instanceof IModelComparableElement)
    {
      if (value1 == null)
      {
        // A comparable that only version 2 has is recorded as added at the base parent, with no
        // element of version 1.
        parent1.addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded2(), elementType, null, (IModelComparableElement) value2));
        return true;
      }
      if (value2 == null || value2 instanceof IModelComparableElement)
      {
        // The element's own compareModel gets the counterpart, null when version 2 lacks it.
        return ((IModelComparableElement) value1).compareModel(status, (IModelComparableElement) value2);
      }
    }

    // A missing counterpart parent records the value as removed (getStatusAdded1 gives REMOVED);
    // this is checked before the values, so even equal values count as removed.
    if (parent2 == null)
    {
      parent1.addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), elementType, parent1, null));
      return true;
    }
    // Plain values use equals; two nulls count as equal.
    if (value1 == null ? value2 == null : value1.equals(value2))
    {
      return false;
    }
    parent1.addModelElementCompareResult(new ModelElementCompareResult(status.getStatusChanged(), elementType, parent1, parent2));
    return true;
  }

  /**
   * Matches the elements by name and compares them.
   * 
   * @param status the state of the comparison
   * @param parent1 the element of the base model
   * @param c1 the elements of the base model or null
   * @param c2 the elements of the compared model or null
   * @param elementType the compared part
   * @return true if a difference was found
   */
  private boolean compareElements(ModelElementCompareStatus status, IModelComparableElement parent1, Collection<?> c1, Collection<?> c2, Enum<?> elementType)
  {
    boolean result = false;
    List<IModelComparableElement> unmatched = new ArrayList<IModelComparableElement>();
    // Every version 2 element starts unmatched; those left after matching were added.
    if (c2 != null)
    {
      for (Object o : c2)
      {
        unmatched.add((IModelComparableElement) o);
      }
    }
    if (c1 != null)
    {
      for (Object o : c1)
      {
        IModelComparableElement e1 = (IModelComparableElement) o;
        // Matching is by name and the first match wins, so duplicate names pair up in order; an
        // unmatched base element is compared with null.
        IModelComparableElement e2 = removeByName(unmatched, e1.getName());
        if (e1.compareModel(status, e2))
        {
          result = true;
        }
      }
    }
    for (IModelComparableElement e2 : unmatched)
    {
      // Added elements are recorded at the base parent, not at themselves.
      parent1.addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded2(), elementType, null, e2));
      result = true;
    }
    return result;
  }

  /**
   * Removes the first element with the name from the list.
   * 
   * @param list the list
   * @param name the name
   * @return the removed element or null
   */
  private IModelComparableElement removeByName(List<IModelComparableElement> list, String name)
  {
    for (int i = 0; i < list.size(); i++)
    {
      String n = list.get(i).getName();
      // A null name matches only a null name.
      if (name == null ? n == null : name.equals(n))
      {
        return list.remove(i);
      }
    }
    return null;
  }

  /**
   * Returns the collection or the values of the map.
   * 
   * @param value the value
   * @return the collection or null if the value is neither a collection nor a map
   */
  private Collection<?> toCollection(Object value)
  {
    if (value instanceof Collection)
    {
      return (Collection<?>) value;
    }
    if (value instanceof Map)
    {
      return ((Map<?, ?>) value).values();
    }
    return null;
  }

  /**
   * Tells whether all entries are comparable elements; null counts as such.
   * 
   * @param c the collection or null
   * @return true if all entries are comparable elements
   */
  private boolean containsOnlyComparables(Collection<?> c)
  {
    if (c == null)
    {
      return true;
    }
    for (Object o : c)
    {
      if (!(o instanceof IModelComparableElement))
      {
        return false;
      }
    }
    return true;
  }
}

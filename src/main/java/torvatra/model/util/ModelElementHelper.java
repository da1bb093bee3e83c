package torvatra.model.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import torvatra.model.IModelElement;

/**
 * Finds and removes model elements of a list by name.
 */
public class ModelElementHelper
{
  /** The instance. */
  private static final ModelElementHelper INSTANCE = new ModelElementHelper();

  /**
   * Creates the helper.
   */
  private ModelElementHelper()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelElementHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the first element with the name.
   * 
   * @param <T> the type of the elements
   * @param list the elements, may be null
   * @param name the name
   * @return the element or null
   */
  public <T extends IModelElement> T getModelElement(List<T> list, String name)
  {
    if (list == null)
    {
      return null;
    }
    // Linear scan; with duplicate names the earliest element in list order wins.
    for (T e : list)
    {
      if (hasName(e, name))
      {
        return e;
      }
    }
    return null;
  }

  /**
   * Returns all elements with the name.
   * 
   * @param <T> the type of the elements
   * @param list the elements, may be null
   * @param name the name
   * @return the elements with the name, an empty list if there is none
   */
  public <T extends IModelElement> List<T> getModelElements(List<T> list, String name)
  {
    List<T> result = new ArrayList<T>();
    if (list != null)
    {
      for (T e : list)
      {
        if (hasName(e, name))
        {
          result.add(e);
        }
      }
    }
    return result;
  }

  /**
   * Removes the first element with the name.
   * 
   * @param <T> the type of the elements
   * @param list the elements, may be null
   * @param name the name
   * @return the removed element or null
   */
  public <T extends IModelElement> T removeModelElement(List<T> list, String name)
  {
    if (list == null)
    {
      return null;
    }
    // Removing through the iterator avoids a ConcurrentModificationException. The list must
    // support removal, so an unmodifiable list throws UnsupportedOperationException on a match.
    for (Iterator<T> it = list.iterator(); it.hasNext();)
    {
      T e = it.next();
      if (hasName(e, name))
      {
        it.remove();
        return e;
      }
    }
    return null;
  }

  /**
   * Removes all elements with the name.
   * 
   * @param <T> the type of the elements
   * @param list the elements, may be null
   * @param name the name
   * @return the removed elements, an empty list if there is none
   */
  public <T extends IModelElement> List<T> removeModelElements(List<T> list, String name)
  {
    List<T> result = new ArrayList<T>();
    if (list == null)
    {
      return result;
    }
    // Removes every match and keeps the list order in the result.
    for (Iterator<T> it = list.iterator(); it.hasNext();)
    {
      T e = it.next();
      if (hasName(e, name))
      {
        it.remove();
        result.add(e);
      }
    }
    return result;
  }

  /**
   * Tells whether the element has the name.
   * 
   * @param e the element, may be null
   * @param name the name
   * @return true if the element has the name
   */
  private boolean hasName(IModelElement e, String name)
  {
    // Null entries never match, not even a null name.
    if (e == null)
    {
      return false;
    }
    // A null name matches elements whose name is null; other names match only when exactly equal.
    return name == null ? e.getName() == null : name.equals(e.getName());
  }
}

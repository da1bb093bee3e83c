package torvatra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A storage beam for sample values.
 */
public class ValueStack
{
  /** The version id. */
  public final static String VERSION = "$Revision: 1.3 $";

  /** The data. */
  private List<KeyValueHolder<?, ?>> list;

  /**
   * Constructor.
   */
  public ValueStack()
  {
    // The list is not synchronized; concurrent callers must lock externally.
    list = new ArrayList<KeyValueHolder<?, ?>>(); // not synchronized
  }

  /**
   * Push a value to the storage list.
   * 
   * @param value The value to push.
   */
  public void push(KeyValueHolder<?, ?> value)
  {
    list.add(value);
  }

  /**
   * Get the top element on the storage list and remove from list.
   * 
   * @return Returns the last top value from the list.
   */
  public KeyValueHolder pop()
  {
    // An empty stack returns null, the same as a pushed null entry.
    if (list.isEmpty())
    {
      return null;
    }
    else
    {
      // The top is the end of the list, so push and pop need no element shifting.
      int currentNumber = list.size() - 1;
      // get last top value
      KeyValueHolder<?, ?> value = list.get(currentNumber);
      // remove value from list
      list.remove(currentNumber);

      return value;
    }
  }
}

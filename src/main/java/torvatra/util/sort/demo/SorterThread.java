/*
 * Runs one sort on its own thread over the given array and comparator, then tells the container to
 * enable its buttons again.
 */
package torvatra.util.sort.demo;

import java.util.Comparator;

import torvatra.util.sort.SortImplInterface;

public class SorterThread<T> extends Thread
{
  private SorterContainer currentContainer;
  private SortImplInterface<T> sortImpl;
  private T[] array;
  private Comparator<T> comparator;

  public SorterThread(SorterContainer currentContainer, SortImplInterface<T> sortImpl, T[] array, Comparator<T> comparator)
  {
    this.sortImpl = sortImpl;
    this.array = array;
    this.currentContainer = currentContainer;
    this.comparator = comparator;
  }

  /* (non-Javadoc)
   * @see java.lang.Thread#run()
   */
  @Override
  public void run()
  {
    sortImpl.sort(array, comparator);

    // This runs on the sorting thread, not on the AWT event thread, once sort has returned.
    currentContainer.endSorting();
  }
}

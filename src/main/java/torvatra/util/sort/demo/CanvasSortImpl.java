/*
 * Connects a sort algorithm's callbacks to a SorterCanvas. Each swap exchanges two array slots,
 * adds one to the canvas move counter, draws both bars in red, pauses briefly and then draws them
 * back in black. Compares and marks only update a counter or a colour. The stopped flag is
 * synchronized, so a UI thread can set it while the sorting thread reads it.
 */
package torvatra.util.sort.demo;

import java.awt.Color;

import torvatra.util.sort.SortAdapterInterface;

public class CanvasSortImpl<T> implements SortAdapterInterface<T>
{
  protected SorterCanvas sorterCanvas;
  private boolean stopped = false;

  /**
   * Constructor
   * 
   * @param canvas
   *        the canvas
   */
  public CanvasSortImpl(SorterCanvas canvas)
  {
    sorterCanvas = canvas;
    stopped = false;
    // Counters go back to zero for each new adapter, so every run reports only its own totals.
    sorterCanvas.resetCompares();
    sorterCanvas.resetSwaps();
  }

  
  /**
   * @see torvatra.util.sort.SortAdapterInterface#isStopped()
   */
  public synchronized boolean isStopped()
  {
    return stopped;
  }
  
  
  /**
   * @see torvatra.util.sort.SortAdapterInterface#setStopped(boolean)
   */
  public synchronized void setStopped(boolean stopped)
  {
    this.stopped = stopped;
  }

  /**
   * @see torvatra.util.sort.SortAdapterInterface#swap(java.lang.Object[], int, int)
   */
  public void swap(T[] array, int i, int j)
  {
    T k = array[i];
    array[i] = array[j];
    array[j] = k;
    sorterCanvas.swaps();
    draw(array, i, true);
    draw(array, j, true);
    pause();
    draw(array, i, false);
    draw(array, j, false);
  }

  /**
   * @see torvatra.util.sort.SortAdapterInterface#draw(java.lang.Object[], int, boolean)
   */
  public void draw(T[] array, int j, boolean marked)
  {
    if (marked)
    {
      // Elements must be Integer, or this cast throws ClassCastException.
      sorterCanvas.draw((Integer)array[j], j, Color.red);
    }
    else
    {
      sorterCanvas.draw((Integer)array[j], j, Color.black);
    }
  }

  public void mark(T[] array, int j)
  {
    sorterCanvas.draw((Integer)array[j], j, Color.blue);
  }

  public void pause()
  {
    try
    {
      Thread.sleep(10);
    }
    catch (InterruptedException e)
    {
      // Sets the interrupt flag again so later code can still see the interrupt.
      Thread.currentThread().interrupt();
    }
  }
  
  public void doCompare()
  {
    sorterCanvas.compares();
  }
  
  public void swaps()
  {
    sorterCanvas.swaps();
  }
}

/*
 * Builds the sorting demo. Radio checkboxes choose one algorithm, the Start, Stop and Init buttons
 * control a run, and a SorterCanvas shows the array. Start creates the chosen sort, attaches a
 * CanvasSortImpl for drawing and counting, and gives the shared array to a SorterThread; that
 * thread calls endSorting when it finishes, which enables the buttons again. Stop asks the sort to
 * stop. Init replaces the array with a new random permutation and clears the counters.
 */
package torvatra.util.sort.demo;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import torvatra.util.IntegerComparator;
import torvatra.util.sort.BubbleSort;
import torvatra.util.sort.HeapSort;
import torvatra.util.sort.InsertionSort;
import torvatra.util.sort.MergeInPlaceSort;
import torvatra.util.sort.MergeSort;
import torvatra.util.sort.OETransSort;
import torvatra.util.sort.QuickSort;
import torvatra.util.sort.SelectionSort;
import torvatra.util.sort.ShakeSort;
import torvatra.util.sort.ShellSort;
import torvatra.util.sort.SortImplInterface;

public class SorterContainer extends Container implements ActionListener
{
  private static final long serialVersionUID = 3256999969243084088L;
  /**
   * This is the number of bars; at two pixels each they cover 390 pixels plus the left margin.
   */
  private static final int MAXNUMBERS = 195;
  private Checkbox insertionSortButton;
  private Checkbox selectionSortButton;
  private Checkbox bubbleSortButton;
  private Checkbox shakeSortButton;
  private Checkbox shellSortButton;
  private Checkbox oetSortButton;
  private Checkbox quickSortButton;
  private Checkbox mergeSortButton;
  private Checkbox mergeInPlaceSortButton;
  private Checkbox heapSortButton;
  private Button startSorting;
  private Button stopSorting;
  private Button initSorting;
  private Panel buttonPanel;
  private SorterCanvas sorterCanvas;
  /**
   * Holds the last started sort thread, or null before the first Start; stop checks it to decide
   * who enables the buttons again.
   */
  private SorterThread<Integer> thread;
  /**
   * The canvas and the sort thread share this array; randomInit replaces it with a new array
   * instead of refilling the old one.
   */
  private Integer[] array;
  private SortImplInterface<Integer> sortImpl;
  
  public SorterContainer()
  {
    // The array must exist before the canvas is created, because the canvas paints from it.
    randomInit();
    sorterCanvas = new SorterCanvas(array);
    startSorting = new Button("Start");
    stopSorting = new Button("Stop");
    initSorting = new Button("Init");
    Panel panel = new Panel(new BorderLayout());
    buttonPanel = new Panel(new GridLayout(2, 2));
    buttonPanel.add(startSorting);
    buttonPanel.add(stopSorting);
    buttonPanel.add(initSorting);
    panel.add(buttonPanel, "South");
    // The group makes the checkboxes exclusive, so only one algorithm is selected at a time, with
    // insertion sort selected at first.
    CheckboxGroup checkboxgroup = new CheckboxGroup();
    insertionSortButton = new Checkbox("Insertion Sort", true, checkboxgroup);
    selectionSortButton = new Checkbox("Selection Sort", false, checkboxgroup);
    bubbleSortButton = new Checkbox("Bubble Sort", false, checkboxgroup);
    shellSortButton = new Checkbox("Shell Sort", false, checkboxgroup);
    shakeSortButton = new Checkbox("Shake Sort", false, checkboxgroup);
    oetSortButton = new Checkbox("Odd-Even Sort", false, checkboxgroup);
    quickSortButton = new Checkbox("Quick Sort", false, checkboxgroup);
    mergeSortButton = new Checkbox("Merge Sort", false, checkboxgroup);
    mergeInPlaceSortButton = new Checkbox("Merge in place Sort", false, checkboxgroup);
    heapSortButton = new Checkbox("Heap Sort", false, checkboxgroup);
    Panel panel2 = new Panel(new GridLayout(11, 1));
    panel2.add(insertionSortButton);
    panel2.add(selectionSortButton);
    panel2.add(bubbleSortButton);
    panel2.add(shellSortButton);
    panel2.add(shakeSortButton);
    panel2.add(oetSortButton);
    panel2.add(quickSortButton);
    panel2.add(mergeSortButton);
    panel2.add(mergeInPlaceSortButton);
    panel2.add(heapSortButton);
    
    panel.add(panel2, "Center");
    setLayout(new BorderLayout());
    add(panel, "West");
    add(sorterCanvas, "Center");
    startSorting.addActionListener(this);
    stopSorting.addActionListener(this);
    initSorting.addActionListener(this);
    sortImpl = null;
  }

  public void actionPerformed(ActionEvent actionevent)
  {
    // Start is handled only while its button is enabled, so a run already in progress is not
    // started a second time.
    if (actionevent.getActionCommand().equals("Start") && startSorting.isEnabled())
    {
      startSorting.setEnabled(false);
      startSorting.setEnabled(false);
      initSorting.setEnabled(false);
      // Each branch checks one checkbox, and the selected one decides which sort ends up in
      // sortImpl.
      if (insertionSortButton.getState())
      {
        sortImpl = new InsertionSort<Integer>();
      }
      if (selectionSortButton.getState())
      {
        sortImpl = new SelectionSort<Integer>();
      }
      if (bubbleSortButton.getState())
      {
        sortImpl = new BubbleSort<Integer>();
      }
      if (shellSortButton.getState())
      {
        sortImpl = new ShellSort<Integer>();
      }
      if (shakeSortButton.getState())
      {
        sortImpl = new ShakeSort<Integer>();
      }
      if (oetSortButton.getState())
      {
        sortImpl = new OETransSort<Integer>();
      }
      if (quickSortButton.getState())
      {
        sortImpl = new QuickSort<Integer>();
      }
      if (mergeSortButton.getState())
      {
        sortImpl = new MergeSort<Integer>();
      }
      if (mergeInPlaceSortButton.getState())
      {
        sortImpl = new MergeInPlaceSort<Integer>();
      }
      if (heapSortButton.getState())
      {
        sortImpl = new HeapSort<Integer>();
      }
      // A new adapter for each run sets the canvas counters back to zero.
      sortImpl.setSortAdapter(new CanvasSortImpl<Integer>(sorterCanvas));
      // The canvas must show the same array the thread sorts, so the bars follow every swap.
      sorterCanvas.setValues(array);
      // Sorting runs on its own thread so the window stays responsive while the adapter pauses
      // after each swap.
      thread = new SorterThread<Integer>(this, sortImpl, array, new IntegerComparator());
      thread.start();
      startSorting.setEnabled(false);
      stopSorting.setEnabled(true);
      initSorting.setEnabled(false);
    }
    else if (actionevent.getActionCommand().equals("Stop"))
    {
      stop();
    }
    else if (actionevent.getActionCommand().equals("Init"))
    {
      // Creates a new permutation, points the canvas at it and repaints, then clears the counters
      // so the status line starts again from zero.
      randomInit();
      sorterCanvas.setValues(array);
      sorterCanvas.repaint();
      sorterCanvas.resetCompares();
      sorterCanvas.resetSwaps();
    }
  }

  /**
   * Lets a host add its own button to the two-by-two grid, which fills its fourth cell.
   */
  public void addButton(Button button)
  {
    buttonPanel.add(button);
  }

  /**
   * SorterThread calls this on its own thread once sort returns.
   */
  public void endSorting()
  {
    startSorting.setEnabled(true);
    stopSorting.setEnabled(false);
    initSorting.setEnabled(true);
  }

  public void init()
  {
    sorterCanvas.repaint();
  }

  public void start()
  {
    randomInit();
  }

  public void stop()
  {
    startSorting.setEnabled(false);
    startSorting.setEnabled(false);
    initSorting.setEnabled(false);
    if (sortImpl != null)
    {
      // Asks the current sort to stop; its thread may keep running until sort returns.
      sortImpl.setStopped(true);
    }
    // Redraws every bar in black so no red swap marks from the run are left on screen.
    sorterCanvas.paint(sorterCanvas.getGraphics());
    stopSorting.setEnabled(false);
    // While the sort thread is still running, endSorting re-enables the buttons once it returns.
    if (thread == null || !thread.isAlive())
    {
      startSorting.setEnabled(true);
      initSorting.setEnabled(true);
    }
  }

  /**
   * Each value from 0 to 194 becomes a bar that many pixels tall.
   */
  private void randomInit()
  {
    RandomInteger randomInteger = new RandomInteger();
    array = randomInteger.random(MAXNUMBERS);
  }
}

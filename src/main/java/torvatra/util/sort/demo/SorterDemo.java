/*
 * Runs the sorting demo as a standalone window. A SorterContainer fills the frame and gets an
 * extra End button, which closes the window and exits the JVM.
 */
package torvatra.util.sort.demo;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SorterDemo extends Frame implements ActionListener
{
  private static final long serialVersionUID = 4051332257631384886L;
  private SorterContainer sorterContainer;

  public SorterDemo()
  {
    Button endSorting = new Button("End");
    endSorting.addActionListener(this);
    sorterContainer = new SorterContainer();
    sorterContainer.addButton(endSorting);
    add(sorterContainer);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent actionevent)
  {
    if (actionevent.getActionCommand().equals("End"))
    {
      dispose();
      // System.exit ends every thread, including a sort that is still running.
      System.exit(0);
    }
  }

  public static void main(String[] args)
  {
    SorterDemo demo = new SorterDemo();
    // The window has a fixed size, and the canvas takes whatever width the button column leaves.
    demo.setSize(550, 300);
    demo.setVisible(true);
    demo.requestFocus();
  }
}

/*
 * Places a SorterContainer inside an applet and passes button events and the init, start and stop
 * calls directly to it.
 */
package torvatra.util.sort.demo;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SorterApplet extends Applet implements ActionListener
{
  private static final long serialVersionUID = 3257569507660085048L;
  private SorterContainer sorterContainer;

  public SorterApplet()
  {
    sorterContainer = new SorterContainer();
    this.add(sorterContainer);
  }

  public void actionPerformed(ActionEvent actionevent)
  {
    sorterContainer.actionPerformed(actionevent);
  }

  public void init()
  {
    sorterContainer.init();
  }

  public void start()
  {
    // Starting the applet makes the container create a new random array.
    sorterContainer.start();
  }

  public void stop()
  {
    sorterContainer.stop();
  }
}

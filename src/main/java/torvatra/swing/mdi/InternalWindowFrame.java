package torvatra.swing.mdi;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import torvatra.logger.LogInformation;

/**
 * An inner window of an {@link AbstractMDIApplication}. While it is open, the window menu lists it; choosing the entry
 * brings the window to the front.
 */
public class InternalWindowFrame extends JInternalFrame
{
  /** Default serial UID. */
  private static final long serialVersionUID = -1833367853446542916L;

  /** The log information of the window. */
  private final LogInformation logInformation;

  /**
   * Constructor.
   *
   * @param id the id of the window (the action command of its menu entry)
   * @param name the title of the window
   * @param windowMenu the window menu to list the window in, may be null
   * @param logInformation the log information of the window
   * @param resizable true if the window can be resized
   * @param closable true if the window can be closed
   * @param maximizable true if the window can be maximized
   * @param iconifiable true if the window can be iconified
   */
  public InternalWindowFrame(int id, String name, final JMenu windowMenu, LogInformation logInformation, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
  {
    super(name, resizable, closable, maximizable, iconifiable);
    this.logInformation = logInformation;
    if (windowMenu != null)
    {
      final JMenuItem item = new JMenuItem(name);
      // The id becomes the action command, so a menu listener can tell the windows apart.
      item.setActionCommand(String.valueOf(id));
      // Inside a lambda, this is the frame itself, unlike inside the anonymous adapter below.
      item.addActionListener(e -> toFront(this));
      windowMenu.add(item);
      // The entry lives only as long as the window. It is removed on close, so a window that is
      // hidden but not closed keeps it.
      addInternalFrameListener(new InternalFrameAdapter()
      {
        /**
         * {@inheritDoc}
         */
        @Override
        public void internalFrameClosed(InternalFrameEvent e)
        {
          windowMenu.remove(item);
        }
      });
    }
  }

  /**
   * Returns the log information of the window.
   *
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInformation;
  }

  /**
   * Brings a window to the front and selects it.
   *
   * @param frame the window
   */
  private static void toFront(JInternalFrame frame)
  {
    try
    {
      // An iconified window must be restored first; selecting it alone would leave the icon in
      // place.
      if (frame.isIcon())
      {
        frame.setIcon(false);
      }
      frame.setSelected(true);
    }
    catch (java.beans.PropertyVetoException e)
    {
      // the window refused; it is still moved to the front
    }
    // Runs even after a veto, so the window is at least in front.
    frame.toFront();
  }
}

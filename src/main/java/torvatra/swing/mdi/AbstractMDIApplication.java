package torvatra.swing.mdi;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.swing.JLookAndFeel;

/**
 * The base of a Swing application window. The constructor calls {@link #init()}, which builds the window from
 * {@link #createMenuBar()} and {@link #createContentPanel()}; a subclass that overrides <code>init()</code> sets up
 * what these two need first and then calls <code>super.init()</code>.
 * <p>
 * Since <code>init()</code> runs inside this constructor, fields of a subclass set there must not have initialisers
 * (they would be reset after <code>init()</code>).
 */
public abstract class AbstractMDIApplication extends JFrame
{
  /** Default serial UID. */
  private static final long serialVersionUID = 6591284839043611772L;

  /**
   * Constructor: builds the window.
   *
   * @param name the name of the window
   */
  public AbstractMDIApplication(String name)
  {
    super(name);
    setName(name);
    // This runs before the subclass constructor body and field initialisers, so overrides of init
    // and the create methods see subclass fields still unset.
    init();
  }

  /**
   * Builds the window: menu bar and content panel.
   */
  protected void init()
  {
    setJMenuBar(createMenuBar());
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createContentPanel(), BorderLayout.CENTER);
  }

  /**
   * Sizes the window to the usable screen area less a margin on each side.
   *
   * @param margin the margin in pixels
   */
  public void maximizeFrameSize(int margin)
  {
    // The screen area less the task bar and other insets. Example: bounds 0,0 1920x1040 with
    // margin 20 give 20,20 1880x1000.
    Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    setBounds(bounds.x + margin, bounds.y + margin, bounds.width - 2 * margin, bounds.height - 2 * margin);
  }

  /**
   * Sets the look and feel and applies it to this window (see {@link JLookAndFeel#setLookAndFeel(LogInformation, String)}).
   *
   * @param logInformation the log information
   * @param lookAndFeel the name of the look and feel
   */
  public void setLookAndFeel(LogInformation logInformation, String lookAndFeel)
  {
    getLogger().debug(logInformation, "Set look and feel '" + lookAndFeel + "'.");
    // Falls back to the cross platform look and feel if this one cannot be set.
    JLookAndFeel.setLookAndFeel(logInformation, lookAndFeel);
    // Components already built keep their old UI delegates until this runs. Only this frame's tree
    // is updated, not other windows.
    SwingUtilities.updateComponentTreeUI(this);
  }

  /**
   * Creates the content panel of the window.
   *
   * @return the content panel
   */
  protected abstract JPanel createContentPanel();

  /**
   * Creates the menu bar of the window.
   *
   * @return the menu bar
   */
  protected abstract JMenuBar createMenuBar();

  /**
   * Returns the logger of the application.
   *
   * @return the logger
   */
  protected abstract Logger getLogger();

  /**
   * Called when the language of the application changed.
   *
   * @param locale the new language
   */
  public abstract void languageChanged(Locale locale);

  /**
   * Called when an entry of the application (e.g. a window of the window menu) was selected.
   *
   * @param id the id of the entry
   * @param data the data of the entry
   */
  public abstract void selected(String id, String data);
}

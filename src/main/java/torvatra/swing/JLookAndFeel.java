package torvatra.swing;

import javax.swing.UIManager;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Sets the Swing look and feel.
 */
public final class JLookAndFeel
{
  /** The class of the JGoodies Plastic 3D look and feel, named "plastic3d" in the configurations. */
  private static final String PLASTIC_3D = "com.jgoodies.looks.plastic.Plastic3DLookAndFeel";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JLookAndFeel.class);

  /**
   * Hidden constructor.
   */
  private JLookAndFeel()
  {
  }

  /**
   * Sets the look and feel of the system.
   *
   * @param logInformation the log information
   */
  public static void setLookAndFeel(LogInformation logInformation)
  {
    setLookAndFeel(logInformation, UIManager.getSystemLookAndFeelClassName());
  }

  /**
   * Sets a look and feel. If it cannot be set (e.g. its classes are not in the class path), the cross platform look
   * and feel is set instead.
   *
   * @param logInformation the log information
   * @param name the name of an installed look and feel (e.g. "Metal", "Nimbus"), "plastic3d", "system" or a look and
   *        feel class name
   * @return true if the requested look and feel was set
   */
  public static boolean setLookAndFeel(LogInformation logInformation, String name)
  {
    String className = name;
    // Names are matched ignoring case. A name matching nothing here is tried as a class name.
    if ("plastic3d".equalsIgnoreCase(name))
    {
      className = PLASTIC_3D;
    }
    else if ("system".equalsIgnoreCase(name))
    {
      className = UIManager.getSystemLookAndFeelClassName();
    }
    else
    {
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
      {
        // No break, so if several installed look and feels share the name, the last one wins.
        if (info.getName().equalsIgnoreCase(name))
        {
          className = info.getClassName();
        }
      }
    }

    try
    {
      UIManager.setLookAndFeel(className);
      return true;
    }
    catch (Exception e)
    {
      // Any failure, such as a class missing from the class path, falls back to the cross platform
      // look and feel.
      LOG.info(logInformation, "Look and feel '" + name + "' not available, the cross platform look and feel is used.");
      try
      {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      }
      catch (Exception ex)
      {
        LOG.warn(logInformation, "Could not set the cross platform look and feel!", ex);
      }
      // False even when the fallback was set, because the requested look and feel was not.
      return false;
    }
  }
}

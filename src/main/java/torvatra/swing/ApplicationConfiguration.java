package torvatra.swing;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import torvatra.logger.Logger;
import torvatra.resource.Configuration;

/**
 * The configuration of a Swing application: its settings, icons and translated texts.
 * <p>
 * The settings are read from the class path resource {@value #CONFIGURATION_RESOURCE}. An icon setting
 * (e.g. <code>icon.application</code>) names an image on the class path. The translations are the resource bundle
 * {@value #TRANSLATION_BUNDLE} in the language of the setting <code>language</code> (default: the language of the
 * default locale).
 */
public class ApplicationConfiguration extends Configuration
{
  /** Default serial UID. */
  private static final long serialVersionUID = 4160727358004851935L;

  /** The class path resource with the settings. */
  public static final String CONFIGURATION_RESOURCE = "torvatra/swing/application.properties";

  /** The base name of the translation bundle. */
  public static final String TRANSLATION_BUNDLE = "torvatra.swing.translation";

  /** The key of the language setting. */
  public static final String LANGUAGE = "language";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ApplicationConfiguration.class);

  /**
   * Constructor: reads the application settings.
   */
  public ApplicationConfiguration()
  {
    // A missing or unreadable resource only logs a warning, so the configuration is still built,
    // just without these settings.
    super();
    load(CONFIGURATION_RESOURCE);
  }

  /**
   * Copy constructor.
   *
   * @param config the configuration to copy
   */
  protected ApplicationConfiguration(ApplicationConfiguration config)
  {
    // Takes the settings of config instead of reading the class path resource again.
    super();
    addProperties(config);
  }

  /**
   * Adds the settings of a class path resource; a missing resource is logged and ignored.
   *
   * @param resource the class path resource
   */
  protected final void load(String resource)
  {
    // Class loader resource names have no leading slash. A null stream is allowed in
    // try-with-resources and is then not closed.
    try (InputStream in = ApplicationConfiguration.class.getClassLoader().getResourceAsStream(resource))
    {
      if (in == null)
      {
        LOG.warn("Configuration '" + resource + "' not found in the class path!");
        return;
      }
      Properties prop = new Properties();
      prop.load(in);
      addProperties(prop);
    }
    catch (IOException e)
    {
      LOG.warn("Could not read configuration '" + resource + "'!", e);
    }
  }

  /**
   * Returns the icon of the given setting.
   *
   * @param key the setting naming the image on the class path (e.g. <code>icon.application</code>)
   * @return the icon, or null if the setting or the image is missing
   */
  public ImageIcon getIcon(String key)
  {
    String resource = getProperty(key);
    if (resource == null)
    {
      return null;
    }
    // Trimmed because a properties value keeps its trailing blanks, which would make the lookup
    // fail.
    URL url = ApplicationConfiguration.class.getClassLoader().getResource(resource.trim());
    if (url == null)
    {
      LOG.warn("Icon '" + resource + "' of '" + key + "' not found in the class path!");
      return null;
    }
    return new ImageIcon(url);
  }

  /**
   * Returns the language of the setting <code>language</code> (a two or three letter ISO code).
   *
   * @return the language
   */
  public Locale getLanguage()
  {
    // Falls back to the language of the default locale when the setting is missing; trimmed
    // because of trailing blanks in the file.
    return new Locale(getProperty(LANGUAGE, Locale.getDefault().getLanguage()).trim());
  }

  /**
   * Returns the text of a translation key in the current language.
   *
   * @param key the translation key (e.g. <code>0-01-130</code>)
   * @return the text, or the key itself if there is no translation
   */
  public String getTranslation(String key)
  {
    try
    {
      // A missing bundle throws the same exception as a missing key, so both give the key back as
      // the text.
      return ResourceBundle.getBundle(TRANSLATION_BUNDLE, getLanguage()).getString(key);
    }
    catch (MissingResourceException e)
    {
      LOG.warn("No translation for '" + key + "'!");
      return key;
    }
  }
}

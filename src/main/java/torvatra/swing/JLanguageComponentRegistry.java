package torvatra.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Sets the translated texts of registered components, and sets them again in a new language.
 * <p>
 * The keys given with a component are translation keys of the {@link ApplicationConfiguration}; a null key leaves
 * that text as it is:
 * <ul>
 * <li>a {@link JConfirmDialog}: title, question, confirm button text;</li>
 * <li>another {@link JComponent}: text (buttons only), tool tip.</li>
 * </ul>
 */
public class JLanguageComponentRegistry
{
  /** The configuration holding the translations. */
  private final ApplicationConfiguration config;

  /** The registered components with their keys. */
  private final List<Object[]> registrations = new ArrayList<Object[]>();

  /**
   * Constructor.
   *
   * @param config the configuration holding the translations
   */
  public JLanguageComponentRegistry(ApplicationConfiguration config)
  {
    this.config = config;
  }

  /**
   * Registers a component and sets its texts.
   *
   * @param component the component
   * @param keys the translation keys of its texts (see the class description)
   */
  public synchronized void registerComponent(Object component, String... keys)
  {
    // The texts are set at once, so the component shows them before the first translate(). The
    // keys array is kept as passed.
    registrations.add(new Object[] {component, keys});
    translate(component, keys);
  }

  /**
   * Sets the texts of all registered components again, e.g. after the language changed.
   */
  public synchronized void translate()
  {
    // Runs under the same lock as registerComponent, so no registration is added while the list is
    // walked.
    for (Object[] registration : registrations)
    {
      translate(registration[0], (String[]) registration[1]);
    }
  }

  /**
   * Sets the texts of one component.
   *
   * @param component the component
   * @param keys the translation keys
   */
  private void translate(Object component, String[] keys)
  {
    // Every non-null key is looked up, even one the component has no use for, so a missing
    // translation still logs a warning.
    String[] texts = new String[keys.length];
    for (int i = 0; i < keys.length; i++)
    {
      texts[i] = (keys[i] == null) ? null : config.getTranslation(keys[i]);
    }
    // A JConfirmDialog is a window, not a JComponent, so it needs its own branch. The keys go by
    // position: title, question, confirm text.
    if (component instanceof JConfirmDialog)
    {
      JConfirmDialog dialog = (JConfirmDialog) component;
      if (texts.length > 0 && texts[0] != null)
      {
        dialog.setTitle(texts[0]);
      }
      if (texts.length > 1 && texts[1] != null)
      {
        dialog.setMessage(texts[1]);
      }
      if (texts.length > 2 && texts[2] != null)
      {
        dialog.setConfirmText(texts[2]);
      }
    }
    else if (component instanceof JComponent)
    {
      // Only buttons get a text; for other components the first key is looked up but not used.
      if (component instanceof AbstractButton && texts.length > 0 && texts[0] != null)
      {
        ((AbstractButton) component).setText(texts[0]);
      }
      if (texts.length > 1 && texts[1] != null)
      {
        ((JComponent) component).setToolTipText(texts[1]);
      }
    }
  }
}

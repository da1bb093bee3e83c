package torvatra.model.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;

/**
 * Formats the model information as text and keeps the model version in generated comments.
 */
public class ModelInformationHelper
{
  /** The comment tag of the model version. */
  public static final String MODEL_VERSION_TAG = "@modelVersion";

  /** The comment tag of the version. */
  public static final String VERSION_TAG = "@version";

  /** The width of the labels. */
  private static final int LABEL_WIDTH = 14;

  /** The date format. */
  private static final String DATE_FORMAT = "dd.MM.yyyy HH:mm:ss";

  /** The instance. */
  private static final ModelInformationHelper INSTANCE = new ModelInformationHelper();

  /**
   * Creates the helper.
   */
  private ModelInformationHelper()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelInformationHelper getInstance()
  {
    // The helper has no instance fields, so one shared instance serves every caller.
    return INSTANCE;
  }

  /**
   * Formats the model information as lines <code>Label : value</code>.
   * 
   * @param info the model information
   * @return the text, or null without model information
   */
  public String formatModelInformationAsPlainText(IModelInformation info)
  {
    // Without model information this returns null, while the HTML form returns an empty string.
    if (info == null)
    {
      return null;
    }
    StringBuilder b = new StringBuilder();
    // The plain text always includes the file name, the author and the version entries.
    for (KeyValueHolder<String, String> e : getEntries(info, true, true, true))
    {
      // The separator goes only between entries, so there is no trailing newline, and no entries
      // give an empty string.
      if (b.length() > 0)
      {
        b.append('\n');
      }
      // Every label is at most 12 characters ("Product name"), within LABEL_WIDTH of 14.
      b.append(StringHelper.getFormatedStringWidth(e.getKey(), LABEL_WIDTH, ' ', true)).append(": ").append(e.getValue());
    }
    return b.toString();
  }

  /**
   * Formats the model information as HTML lines.
   * 
   * @param info the model information
   * @param withFileName true to show the file name
   * @param withAuthor true to show the author
   * @param withVersion true to show the version
   * @return the HTML text, empty without model information
   */
  public String formatModelInformationAsHtmlText(IModelInformation info, boolean withFileName, boolean withAuthor, boolean withVersion)
  {
    StringBuilder b = new StringBuilder();
    if (info == null)
    {
      return "";
    }
    for (KeyValueHolder<String, String> e : getEntries(info, withFileName, withAuthor, withVersion))
    {
      b.append("<b>").append(escape(e.getKey())).append("</b>: ").append(escape(e.getValue())).append("<br/>\n");
    }
    return b.toString();
  }

  /**
   * Sets the <code>@version</code> tag (from the plug-in configuration) and the model version tag of
   * the comment.
   * 
   * @param info the model information
   * @param comment the comment
   * @param config the plug-in configuration, may be null
   */
  public void updateJavadocModelVersion(IModelInformation info, IComment comment, PluginConfiguration config)
  {
    if (comment == null)
    {
      return;
    }
    if (config != null)
    {
      // Removing first keeps a single @version tag on repeated updates; without configuration an
      // existing one stays.
      comment.remove(VERSION_TAG);
      comment.addComment(VERSION_TAG, config.getCommentVerison());
    }
    // This is removed even without model information, so a stale model version never survives an
    // update.
    comment.remove(MODEL_VERSION_TAG);
    if (info != null)
    {
      comment.addComment(MODEL_VERSION_TAG, getModelVersionText(info));
    }
  }

  /**
   * Removes the model version tag of the comment.
   * 
   * @param info the model information
   * @param comment the comment
   */
  public void removeJavadocModelVersion(IModelInformation info, IComment comment)
  {
    if (comment != null)
    {
      comment.remove(MODEL_VERSION_TAG);
    }
  }

  /**
   * Returns the model name with its version.
   * 
   * @param info the model information
   * @return the text
   */
  private String getModelVersionText(IModelInformation info)
  {
    String text = info.getModelName();
    IModelVersion v = info.getVersion();
    // Without a version number only the name is used, e.g. "Orders" instead of "Orders 3".
    if (v != null && v.getVersionNumber() != null)
    {
      text += " " + v.getVersionNumber();
    }
    return text;
  }

  /**
   * Collects the shown entries of the model information.
   * 
   * @param info the model information
   * @param withFileName true to show the file name
   * @param withAuthor true to show the author
   * @param withVersion true to show the version
   * @return the label and value pairs
   */
  private List<KeyValueHolder<String, String>> getEntries(IModelInformation info, boolean withFileName, boolean withAuthor, boolean withVersion)
  {
    List<KeyValueHolder<String, String>> l = new ArrayList<KeyValueHolder<String, String>>();
    // The order of these calls is the order of the lines in both text forms.
    add(l, "Name", info.getModelName());
    if (withFileName)
    {
      add(l, "Filename", info.getFileName());
    }
    add(l, "Product name", info.getProductName());
    add(l, "Model type", info.getModelType() == null ? null : info.getModelType().toString());
    if (withAuthor)
    {
      add(l, "Author", info.getAuthor());
    }
    add(l, "Copyright", info.getCopyright());
    add(l, "Created", format(info.getCreateDate()));
    add(l, "Modified", format(info.getModifiedDate()));
    IModelVersion v = info.getVersion();
    if (withVersion && v != null)
    {
      add(l, "Version", v.getVersionNumber() == null ? null : v.getVersionNumber().toString());
      add(l, "Label", v.getVersionLabel());
      add(l, "Description", v.getDescription());
      add(l, "Comment", v.getComment());
    }
    return l;
  }

  /**
   * Adds an entry if the value is not empty.
   * 
   * @param l the entries
   * @param label the label
   * @param value the value
   */
  private void add(List<KeyValueHolder<String, String>> l, String label, String value)
  {
    // Null and blank values are skipped; kept values stay untrimmed.
    if (value != null && value.trim().length() > 0)
    {
      l.add(new KeyValueHolder<String, String>(label, value));
    }
  }

  /**
   * Formats a date.
   * 
   * @param d the date or null
   * @return the formatted date or null
   */
  private String format(Date d)
  {
    // A new instance is made per call, since SimpleDateFormat is not thread-safe and this helper
    // is shared.
    return d == null ? null : new SimpleDateFormat(DATE_FORMAT).format(d);
  }

  /**
   * Escapes the HTML special characters.
   * 
   * @param s the text
   * @return the escaped text
   */
  private String escape(String s)
  {
    // The ampersand goes first; otherwise the ampersands of &lt; and &gt; would be escaped again.
    // This never gets null: labels are constants and add keeps only non-null values.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}

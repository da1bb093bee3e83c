package torvatra.parser.language.oo;

import java.util.ArrayList;
import java.util.List;

import torvatra.util.KeyValueHolder;

/**
 * Parses a class name with optional parameters, as used in the configuration of plugins:
 * <code>a.b.MyPlugin</code> or <code>a.b.MyPlugin(param1, param2)</code>.
 */
public final class ClassParameterParser
{
  /**
   * No instances.
   */
  private ClassParameterParser()
  {
  }

  /**
   * Parses a class name with optional parameters in parentheses, separated by commas. The parameters are
   * trimmed; a parameter in double quotes keeps its commas and loses its quotes.
   * <ul>
   * <li><code>a.B</code> gives the key <code>a.B</code> and no parameters (null)</li>
   * <li><code>a.B()</code> gives an empty parameter list</li>
   * <li><code>a.B(x, "y, z")</code> gives the parameters <code>x</code> and <code>y, z</code></li>
   * </ul>
   *
   * @param text the class name with its parameters
   * @return the class name and the parameters, or null for an empty text or a missing closing parenthesis
   */
  public static KeyValueHolder<String, List<String>> parseClassnameWithParameters(String text)
  {
    if (text == null || text.trim().length() == 0)
    {
      return null;
    }
    String data = text.trim();
    int idx = data.indexOf('(');
    if (idx < 0)
    {
      return new KeyValueHolder<String, List<String>>(data, null);
    }
    // The text must end with ')', so text after the closing parenthesis gives null as well; the
    // class name ends at the first '('.
    if (!data.endsWith(")"))
    {
      return null;
    }
    String className = data.substring(0, idx).trim();
    String content = data.substring(idx + 1, data.length() - 1);
    List<String> parameters = new ArrayList<String>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false;
    boolean hasContent = false;
    for (int i = 0; i < content.length(); i++)
    {
      char c = content.charAt(i);
      if (c == '"')
      {
        // Quotes only toggle the state and are never copied; hasContent is set so that "" still
        // gives an empty parameter.
        quoted = !quoted;
        hasContent = true;
      }
      else if (c == ',' && !quoted)
      {
        // Each unquoted comma closes a parameter, even an empty one: "a,,b" gives a, an empty
        // string and b.
        parameters.add(current.toString().trim());
        current.setLength(0);
        hasContent = false;
      }
      else
      {
        current.append(c);
        hasContent = hasContent || !Character.isWhitespace(c);
      }
    }
    // The last part is kept if it has content or a comma came before it: "a.B()" and "a.B( )" give
    // an empty list, "a.B(x,)" gives x and an empty string.
    if (hasContent || !parameters.isEmpty())
    {
      parameters.add(current.toString().trim());
    }
    return new KeyValueHolder<String, List<String>>(className, parameters);
  }
}

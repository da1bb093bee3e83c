package torvatra.parser.language.oo.java;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;

/**
 * Parses Java annotations written as text, such as
 * <code>@SchemaValidation @WebService(endpointInterface = "a.B")</code>, into meta data references.
 * An element <code>key = value</code> becomes the parameter <code>key</code> with the value as written
 * (an array <code>{a, b}</code> gives the values <code>a</code> and <code>b</code>); a single value without
 * key, such as <code>"unchecked"</code> in <code>@SuppressWarnings("unchecked")</code>, becomes a parameter
 * without value.
 */
public final class JavaAnnotationParser
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JavaAnnotationParser.class);

  /**
   * No instances.
   */
  private JavaAnnotationParser()
  {
  }

  /**
   * Parses annotations.
   *
   * @param annotations the annotations, each starting with <code>@</code>
   * @return the meta data references, empty for null or an empty text; parsing stops at a syntax error,
   *         which is logged
   */
  public static IMetaDataReferences parse(String annotations)
  {
    IMetaDataReferences references = new MetaDataReferencesImpl();
    if (annotations == null)
    {
      return references;
    }
    String text = annotations;
    int pos = skipBlanks(text, 0);
    while (pos < text.length())
    {
      // Any other character ends parsing; the annotations read so far are kept.
      if (text.charAt(pos) != '@')
      {
        LOG.warn(null, "Invalid annotation at position " + pos + " in [" + annotations + "]!");
        break;
      }
      int start = pos;
      pos++;
      // Dots belong to the name, so a qualified name such as @javax.jws.WebService is read as one
      // annotation.
      while (pos < text.length() && (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.'))
      {
        pos++;
      }
      // Blanks before '(' are allowed; without '(' pos stays at the end of the name, so trailing
      // blanks are not part of the annotation.
      int next = skipBlanks(text, pos);
      if (next < text.length() && text.charAt(next) == '(')
      {
        // Parentheses inside string and character constants are not counted, so @A(")") ends at
        // the last ')'.
        int end = findClosing(text, next);
        if (end < 0)
        {
          // The unterminated annotation is dropped and nothing after it is read; annotations
          // before it stay in the result.
          LOG.warn(null, "Missing ')' of annotation in [" + annotations + "]!");
          break;
        }
        pos = end + 1;
      }
      references.addMetaDataReference(parseAnnotation(text.substring(start, pos), references));
      pos = skipBlanks(text, pos);
    }
    return references;
  }

  /**
   * Parses one annotation.
   *
   * @param annotation the annotation text, e.g. <code>@Name(key = value)</code>
   * @param parent the parent of the reference
   * @return the meta data reference
   */
  static IMetaDataReference parseAnnotation(String annotation, IModelElement parent)
  {
    String text = annotation.trim();
    if (text.startsWith("@"))
    {
      text = text.substring(1).trim();
    }
    int idx = text.indexOf('(');
    String name = (idx < 0) ? text : text.substring(0, idx).trim();
    IMetaDataReference reference = new MetaDataReferenceImpl(name, parent);
    // Without a closing ')' only the name is kept, e.g. @A(x gives A with no parameters.
    if (idx >= 0 && text.endsWith(")"))
    {
      for (String element : split(text.substring(idx + 1, text.length() - 1)))
      {
        int assign = findAssign(element);
        if (assign < 0)
        {
          // The element is kept as written, quotes included, e.g. "unchecked".
          reference.addParameter(element);
        }
        else
        {
          String value = element.substring(assign + 1).trim();
          List<String> values = new ArrayList<String>();
          if (value.startsWith("{") && value.endsWith("}"))
          {
            // An array is split with the same rules: {a, b} gives a and b, {} gives no values;
            // quotes are kept.
            values.addAll(split(value.substring(1, value.length() - 1)));
          }
          else
          {
            values.add(value);
          }
          reference.addParameter(element.substring(0, assign).trim(), values.toArray(new String[values.size()]));
        }
      }
    }
    return reference;
  }

  /**
   * Splits a text at the commas outside of constants and brackets; the parts are trimmed, empty parts
   * dropped.
   *
   * @param text the text
   * @return the parts
   */
  private static List<String> split(String text)
  {
    List<String> result = new ArrayList<String>();
    int level = 0;
    int start = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '"' || c == '\'')
      {
        // skipConstant returns the closing quote and the loop steps past it, so commas inside "a,
        // b" or ',' do not split.
        i = skipConstant(text, i);
      }
      else if (c == '(' || c == '{' || c == '[')
      {
        // All bracket kinds share one level, so in a = {1, 2}, b = 3 only the comma before b
        // splits.
        level++;
      }
      else if (c == ')' || c == '}' || c == ']')
      {
        level--;
      }
      else if (c == ',' && level == 0)
      {
        addPart(result, text.substring(start, i));
        start = i + 1;
      }
    }
    // The part after the last comma; an empty text or a trailing comma adds nothing here.
    addPart(result, text.substring(start));
    return result;
  }

  /**
   * Adds a trimmed, non empty part.
   *
   * @param result the parts
   * @param part the part
   */
  private static void addPart(List<String> result, String part)
  {
    if (part.trim().length() > 0)
    {
      result.add(part.trim());
    }
  }

  /**
   * Finds the assignment of an element (<code>key = value</code>): a single <code>=</code> after a name.
   *
   * @param element the element
   * @return the position of <code>=</code>, -1 for a value without key
   */
  private static int findAssign(String element)
  {
    int i = 0;
    // Elements come trimmed from split, so a key starts at 0; an element starting with a quote or
    // bracket has no key, and a.b = c stops at the dot and has none either.
    while (i < element.length() && Character.isJavaIdentifierPart(element.charAt(i)))
    {
      i++;
    }
    if (i == 0)
    {
      return -1;
    }
    i = skipBlanks(element, i);
    // A second '=' makes a comparison such as x == y, which is a value without key; for "value =
    // 1" the result is 6.
    if (i < element.length() && element.charAt(i) == '=' && (i + 1 >= element.length() || element.charAt(i + 1) != '='))
    {
      return i;
    }
    return -1;
  }

  /**
   * Finds the closing parenthesis of the one at the given position.
   *
   * @param text the text
   * @param open the position of <code>(</code>
   * @return the position of the matching <code>)</code>, -1 if missing
   */
  private static int findClosing(String text, int open)
  {
    int level = 0;
    for (int i = open; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '"' || c == '\'')
      {
        i = skipConstant(text, i);
      }
      else if (c == '(')
      {
        level++;
      }
      else if (c == ')')
      {
        level--;
        if (level == 0)
        {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Skips a string or character constant.
   *
   * @param text the text
   * @param start the position of the opening quote
   * @return the position of the closing quote (or the end of the text)
   */
  private static int skipConstant(String text, int start)
  {
    char quote = text.charAt(start);
    int i = start + 1;
    while (i < text.length() && text.charAt(i) != quote)
    {
      // A backslash skips the next character, so an escaped quote does not end the constant;
      // without a closing quote the text length is returned.
      if (text.charAt(i) == '\\')
      {
        i++;
      }
      i++;
    }
    return i;
  }

  /**
   * Skips blanks.
   *
   * @param text the text
   * @param pos the position
   * @return the position of the next non blank
   */
  private static int skipBlanks(String text, int pos)
  {
    int i = pos;
    while (i < text.length() && Character.isWhitespace(text.charAt(i)))
    {
      i++;
    }
    return i;
  }
}

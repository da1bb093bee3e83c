package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of a statement which is not broken into clauses (create, alter, drop,
 * merge) or of a parameter list (the column names of a with element).
 */
public class SQLParameters extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLParameters(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    super(expressions);
  }

  /**
   * Replaces the expressions.
   *
   * @param expressions the new expressions, null gives an empty list.
   */
  public void setExpressions(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    setExpressionList(expressions);
  }

  /**
   * Searches the first place where the expressions follow the pattern and returns the expressions
   * after it. A pattern element is either a {@link SQLSymbolToken}, which matches an expression
   * with that token, or a text, which matches a value expression ignoring case.<br>
   * e.g. the pattern "PRIMARY", "KEY", LPAREN on "v PRIMARY KEY ( a , b )" gives "a , b )".
   *
   * @param pattern the pattern.
   * @return the expressions after the first match, null if the pattern is empty or does not
   *         match.
   */
  public List<KeyValueHolder<SQLSymbolToken, Object>> getSubExpressionList(List<Object> pattern)
  {
    List<KeyValueHolder<SQLSymbolToken, Object>> expressions = getExpressions();
    // An empty pattern gives null, not the whole list, so callers see it the same as no match.
    if ((pattern == null) || pattern.isEmpty())
    {
      return null;
    }
    // The loop stops at the last start where the whole pattern still fits. A pattern longer than
    // the expressions gives null without reading past the end.
    for (int start = 0; start + pattern.size() <= expressions.size(); start++)
    {
      boolean match = true;
      for (int i = 0; match && (i < pattern.size()); i++)
      {
        match = matches(expressions.get(start + i), pattern.get(i));
      }
      if (match)
      {
        // The tail is copied, so changes by the caller leave this list alone. When the match ends
        // the list, the tail is empty, not null.
        return new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>(expressions.subList(start + pattern.size(),
            expressions.size()));
      }
    }
    return null;
  }

  /**
   * @param expression the expression.
   * @param patternElement the pattern element (token or text).
   * @return true if the expression matches the pattern element.
   */
  private boolean matches(KeyValueHolder<SQLSymbolToken, Object> expression, Object patternElement)
  {
    if (patternElement instanceof SQLSymbolToken)
    {
      return patternElement.equals(expression.getKey());
    }
    // A text element matches only an expression without a token whose value is a String.
    // String.valueOf lets other objects match by their text, e.g. the number 1 matches "1".
    return (expression.getKey() == null) && (expression.getValue() instanceof String)
        && ((String) expression.getValue()).equalsIgnoreCase(String.valueOf(patternElement));
  }
}

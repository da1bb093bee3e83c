package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Base of the SQL statement parts which consist of a list of expressions (the select attributes,
 * the where clause, ...). Each expression is a holder: keywords and punctuation carry their token
 * as key and no value, identifiers, literals and parameter holders have no key and their text as
 * value, a sub select has the key {@link SQLSymbolToken#SELECT} and the select statement as value.
 */
public abstract class AbstractSQLHelper
{
  /** The expressions. */
  private List<KeyValueHolder<SQLSymbolToken, Object>> expressions;

  /**
   * Constructor.
   *
   * @param expressions the expressions, null gives an empty list.
   */
  protected AbstractSQLHelper(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // Goes through setExpressionList so the null rule also holds for the constructor.
    setExpressionList(expressions);
  }

  /**
   * @return the expressions, never null.
   */
  public List<KeyValueHolder<SQLSymbolToken, Object>> getExpressions()
  {
    return expressions;
  }

  /**
   * Replaces the expressions.
   *
   * @param expressions the expressions, null gives an empty list.
   */
  protected void setExpressionList(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    if (expressions == null)
    {
      this.expressions = new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>();
    }
    else
    {
      // The list is kept by reference, not copied, so later changes by the caller show through.
      this.expressions = expressions;
    }
  }

  /**
   * Returns the expressions as one line of SQL text: tokens in their SQL form, values as they are
   * and sub selects as "( SELECT ... )".
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    for (KeyValueHolder<SQLSymbolToken, Object> e : expressions)
    {
      String text;
      // Checked before the generic key case: a SELECT key with a value is a sub select, and would
      // otherwise print as the bare word SELECT.
      if (SQLSymbolToken.SELECT.equals(e.getKey()))
      {
        text = "( " + e.getValue() + " )";
      }
      else if (e.getKey() != null)
      {
        // A holder with the IDENT key prints as empty text, because IDENT has no SQL text.
        // Identifiers must therefore have a null key.
        text = e.getKey().toSQL();
      }
      else
      {
        // A null value prints as "null".
        text = String.valueOf(e.getValue());
      }
      // Parts are joined by single blanks, e.g. LPAREN, value "a", RPAREN gives "( a )".
      if (b.length() > 0)
      {
        b.append(' ');
      }
      b.append(text);
    }
    return b.toString();
  }
}

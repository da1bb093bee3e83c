package torvatra.parser.language.sql.statements.elements;

import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of the having clause of a select statement.
 */
public class SQLHaving extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLHaving(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // AbstractSQLHelper keeps the expressions; this type only marks them as the having clause.
    super(expressions);
  }
}

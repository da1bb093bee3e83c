package torvatra.parser.language.sql.statements.elements;

import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of the where clause of a statement.
 */
public class SQLWhere extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLWhere(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // AbstractSQLHelper keeps the expressions; this type only marks them as the where clause.
    super(expressions);
  }
}

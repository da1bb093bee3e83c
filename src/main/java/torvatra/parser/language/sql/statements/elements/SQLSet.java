package torvatra.parser.language.sql.statements.elements;

import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of the set clause of an update statement (column = value pairs, separated by commas).
 */
public class SQLSet extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLSet(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // AbstractSQLHelper keeps the expressions; this type only marks them as the set clause.
    super(expressions);
  }
}

package torvatra.parser.language.sql.statements.elements;

import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of the attributes (output columns) of a select statement.
 */
public class SQLAttributes extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLAttributes(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // AbstractSQLHelper keeps the expressions; this type only marks them as the attributes of a
    // select.
    super(expressions);
  }
}

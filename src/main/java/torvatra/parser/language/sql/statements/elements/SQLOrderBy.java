package torvatra.parser.language.sql.statements.elements;

import java.util.List;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.util.KeyValueHolder;

/**
 * Holds the expressions of the order by clause of a select statement (and anything that follows it, like a row limit).
 */
public class SQLOrderBy extends AbstractSQLHelper
{
  /**
   * Constructor.
   *
   * @param expressions the expressions.
   */
  public SQLOrderBy(List<KeyValueHolder<SQLSymbolToken, Object>> expressions)
  {
    // AbstractSQLHelper keeps the expressions; this type only marks them as the order by clause
    // and what follows it.
    super(expressions);
  }
}

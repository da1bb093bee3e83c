package torvatra.parser.language.sql.statements.elements;

import java.util.List;

/**
 * Describes a function call of a statement, e.g. "nvl( t.a, 0 ) a": the function name, the text
 * of its arguments and the column data of each argument. The column name is the function name
 * until a caller resolves it.
 */
public class FunctionColumnData extends ColumnNameData
{
  /** The function name. */
  private final String functionName;

  /** The text of the arguments. */
  private final String functionExpression;

  /** The column data of the arguments. */
  private final List<ColumnNameData> columnNameDataList;

  /**
   * Constructor.
   *
   * @param columnStatement the statement text.
   * @param functionName the function name.
   * @param functionExpression the text of the arguments.
   * @param columnNameDataList the column data of the arguments.
   * @param columnAlias the alias, can be null.
   */
  public FunctionColumnData(String columnStatement, String functionName, String functionExpression,
                            List<ColumnNameData> columnNameDataList, String columnAlias)
  {
    // The function name is passed on as the column name, so the column reads "nvl" until a caller
    // resolves it; the field below keeps the name as written.
    super(FUNCTION, columnStatement, functionName, columnAlias);
    this.functionName = functionName;
    this.functionExpression = functionExpression;
    // The list is kept as passed, not copied, so later changes by the caller show through
    // getColumnNameDataList.
    this.columnNameDataList = columnNameDataList;
  }

  /**
   * @return the function name as written, e.g. "nvl".
   */
  public String getFunctionName()
  {
    return functionName;
  }

  /**
   * @return the text of the arguments, e.g. "t.a, 0".
   */
  public String getFunctionExpression()
  {
    return functionExpression;
  }

  /**
   * @return the column data of the arguments.
   */
  public List<ColumnNameData> getColumnNameDataList()
  {
    return columnNameDataList;
  }
}

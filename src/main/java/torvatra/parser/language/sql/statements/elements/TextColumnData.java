package torvatra.parser.language.sql.statements.elements;

/**
 * Describes a literal (text or number) or a described value of a statement; it has no column
 * name.
 */
public class TextColumnData extends ColumnNameData
{
  /**
   * Constructor.
   *
   * @param columnStatement the literal or description.
   * @param columnAlias the alias, can be null.
   */
  public TextColumnData(String columnStatement, String columnAlias)
  {
    // A literal names no column, so the column name is null and the text lives only in the
    // statement.
    super(TEXT, columnStatement, null, columnAlias);
  }
}

package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes a column expression of a SQL statement: the column name, the tables it may come
 * from (as resolved names and as the qualifier written in the statement), an alias and the
 * statement text. Instances are compared by identity, so equal columns at different positions
 * stay apart as map keys; see {@link #equalsName(ColumnNameData)} for a comparison by name.
 */
public class ColumnNameData
{
  /** Data type of a plain column. */
  static final String COLUMN = "COLUMN";

  /** Data type of a function expression. */
  static final String FUNCTION = "FUNCTION";

  /** Data type of an arithmetic expression. */
  static final String ARITHMETIC = "ARITHMETIC";

  /** Data type of a text or number literal. */
  static final String TEXT = "TEXT";

  /** The data type. */
  private final String columnNameDataType;

  /** The statement text. */
  private final String columnStatement;

  /** The resolved table names. */
  private final List<String> tableNames;

  /** The table qualifiers (alias or name) as written in the statement. */
  private final List<String> tableAlias;

  /** The column name, null for expressions without one. */
  private String columnName;

  /** The column alias. */
  private String columnAlias;

  /** Flag: the column stands for several values (e.g. compared with IN). */
  private boolean columnMultiplier;

  /**
   * Constructor.
   *
   * @param columnNameDataType the data type, e.g. {@link #COLUMN}.
   * @param columnStatement the statement text.
   * @param columnName the column name, can be null.
   * @param columnAlias the column alias, can be null.
   */
  protected ColumnNameData(String columnNameDataType, String columnStatement, String columnName, String columnAlias)
  {
    this.columnNameDataType = columnNameDataType;
    this.columnStatement = columnStatement;
    this.columnName = columnName;
    this.columnAlias = columnAlias;
    // The lists are created once and never replaced. The getters return these same lists, so
    // adding through them skips the null and duplicate checks.
    this.tableNames = new ArrayList<String>();
    this.tableAlias = new ArrayList<String>();
    this.columnMultiplier = false;
  }

  /**
   * Constructor of a plain column.
   *
   * @param columnStatement the statement text.
   * @param columnName the column name.
   * @param columnAlias the column alias, can be null.
   */
  ColumnNameData(String columnStatement, String columnName, String columnAlias)
  {
    // Plain columns always get the COLUMN data type.
    this(COLUMN, columnStatement, columnName, columnAlias);
  }

  /**
   * @return the data type: COLUMN, FUNCTION, ARITHMETIC or TEXT.
   */
  public String getColumnNameDataType()
  {
    return columnNameDataType;
  }

  /**
   * @return the statement text of the column expression.
   */
  public String getColumnStatement()
  {
    return columnStatement;
  }

  /**
   * Adds a resolved table name; null and names already listed are ignored.
   *
   * @param tableName the table name, optionally with schema.
   */
  public void addTableName(String tableName)
  {
    // contains() is case-sensitive, so "T1" and "t1" are both kept. Insertion order is kept, and
    // the first name is used by getTableNameDotColumnName().
    if ((tableName != null) && !tableNames.contains(tableName))
    {
      tableNames.add(tableName);
    }
  }

  /**
   * @return the resolved table names.
   */
  public List<String> getTableNames()
  {
    return tableNames;
  }

  /**
   * Adds a table qualifier as written in the statement; null and qualifiers already listed are
   * ignored.
   *
   * @param alias the table alias or name.
   */
  public void addTableAlias(String alias)
  {
    // The same rules as for the table names: case-sensitive, in insertion order, first one used.
    if ((alias != null) && !tableAlias.contains(alias))
    {
      tableAlias.add(alias);
    }
  }

  /**
   * @return the table qualifiers as written in the statement.
   */
  public List<String> getTableAlias()
  {
    return tableAlias;
  }

  /**
   * @return the column name, null for arithmetic and text expressions.
   */
  public String getColumnName()
  {
    return columnName;
  }

  /**
   * @param columnName the column name.
   */
  public void setColumnName(String columnName)
  {
    this.columnName = columnName;
  }

  /**
   * @return the column alias, null if there is none.
   */
  public String getColumnAlias()
  {
    return columnAlias;
  }

  /**
   * @param columnAlias the column alias.
   */
  public void setColumnAlias(String columnAlias)
  {
    this.columnAlias = columnAlias;
  }

  /**
   * @return true if the column stands for several values (e.g. compared with IN).
   */
  public boolean getColumnMultiplier()
  {
    return columnMultiplier;
  }

  /**
   * @param columnMultiplier true if the column stands for several values.
   */
  public void setColumnMultiplier(boolean columnMultiplier)
  {
    this.columnMultiplier = columnMultiplier;
  }

  /**
   * @return the first table name (or else the first table qualifier), a dot and the column name;
   *         the column name alone without table; null without column name.
   */
  public String getTableNameDotColumnName()
  {
    if (columnName == null)
    {
      return null;
    }
    // A resolved table name takes precedence over the qualifier. For example, tables [SCOTT.EMP],
    // qualifier [e] and column ename give "SCOTT.EMP.ename"; without table names they give
    // "e.ename".
    if (!tableNames.isEmpty())
    {
      return tableNames.get(0) + "." + columnName;
    }
    if (!tableAlias.isEmpty())
    {
      return tableAlias.get(0) + "." + columnName;
    }
    return columnName;
  }

  /**
   * Compares the names: column name and column alias (ignoring case) and the table names.
   *
   * @param other the other column.
   * @return true if the names are the same.
   */
  public boolean equalsName(ColumnNameData other)
  {
    if (other == null)
    {
      return false;
    }
    // Column and alias ignore case, but the table names are compared case-sensitively and in
    // order. Qualifiers, data type and statement text are not compared.
    return equalsIgnoreCase(columnName, other.columnName) && equalsIgnoreCase(columnAlias, other.columnAlias)
        && tableNames.equals(other.tableNames);
  }

  /**
   * @param a a text, can be null.
   * @param b a text, can be null.
   * @return true if both are null or equal ignoring case.
   */
  private static boolean equalsIgnoreCase(String a, String b)
  {
    // Two nulls count as equal, while null and a text do not.
    return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return columnNameDataType + "[" + columnStatement + "] table: " + tableNames + ", qualifier: " + tableAlias
        + ", column: " + columnName + ((columnAlias == null) ? "" : ", alias: " + columnAlias);
  }
}

package torvatra.parser.language.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;

/**
 * Collects the statements the {@link SQLParser} reads, in the order they are read, each under
 * the name given to the parser.
 */
public class SQLSymbolTable
{
  /** The statements with their names, in order. */
  private final List<KeyValueHolder<String, SQLStatement>> entries = new ArrayList<KeyValueHolder<String, SQLStatement>>();

  /** The statements under a unique key, in order. */
  private final Map<String, SQLStatement> statements = new NaturalOrderMap<String, SQLStatement>();

  /**
   * Adds a statement. Its key is the name, "#" and the number of the statement in the table, e.g.
   * "v#1" and "v#2" for a view and its alter statement.
   *
   * @param name the name given to the parser.
   * @param statement the statement.
   */
  public void add(String name, SQLStatement statement)
  {
    entries.add(new KeyValueHolder<String, SQLStatement>(name, statement));
    // The count is taken after the entry is added, so numbering starts at 1 and runs over the
    // whole table, not per name. Reading "v", "t", "v" gives keys "v#1", "t#2" and "v#3".
    statements.put(name + "#" + entries.size(), statement);
  }

  /**
   * Removes all statements.
   */
  public void clear()
  {
    // Both are cleared together so numbering restarts at 1 and new keys cannot overwrite
    // statements left in the map.
    entries.clear();
    statements.clear();
  }

  /**
   * @return the statements under a unique key, in the order they were read.
   */
  public Map<String, SQLStatement> getStatements()
  {
    // This is the table's own map, so changes made through it reach the table.
    return statements;
  }

  /**
   * Searches the first statement of a kind read under a name.
   *
   * @param name the name given to the parser.
   * @param kind the kind: the token whose name is the statement's method name, e.g.
   *          {@link SQLSymbolToken#VIEW}.
   * @return the statement, null if there is none.
   */
  public SQLStatement searchFirstStatement(String name, SQLSymbolToken kind)
  {
    List<SQLStatement> list = searchStatements(name, kind);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Searches the statements of a kind read under a name.
   *
   * @param name the name given to the parser.
   * @param kind the kind: the token whose name is the statement's method name, e.g.
   *          {@link SQLSymbolToken#ALTER}.
   * @return the statements in the order they were read, empty if there are none.
   */
  public List<SQLStatement> searchStatements(String name, SQLSymbolToken kind)
  {
    List<SQLStatement> result = new ArrayList<SQLStatement>();
    for (KeyValueHolder<String, SQLStatement> e : entries)
    {
      // A null name matches statements added under null, and a null kind matches nothing.
      if ((name == null ? e.getKey() == null : name.equals(e.getKey())) && (kind != null)
          && kind.toString().equals(e.getValue().getMethodName()))
      {
        result.add(e.getValue());
      }
    }
    return result;
  }
}

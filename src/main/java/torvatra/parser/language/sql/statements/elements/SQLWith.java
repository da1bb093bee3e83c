package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import torvatra.parser.language.sql.statements.SQLSelectStatement;

/**
 * Holds the with clause of a statement: the named sub queries (common table expressions) in the
 * order they are defined.
 */
public class SQLWith
{
  /** The named sub queries. */
  private final List<SQLWithAliasElement> elements;

  /**
   * Constructor of an empty with clause.
   */
  public SQLWith()
  {
    this.elements = new ArrayList<SQLWithAliasElement>();
  }

  /**
   * Adds a named sub query.
   *
   * @param element the named sub query.
   */
  public void add(SQLWithAliasElement element)
  {
    elements.add(element);
  }

  /**
   * @return true if the with clause has no named sub query.
   */
  public boolean isEmpty()
  {
    return elements.isEmpty();
  }

  /**
   * Returns the named sub queries in the order they are defined.
   *
   * @param copy true to get a copy the caller may change, false to get a read only view.
   * @return the named sub queries.
   */
  public List<SQLWithAliasElement> getSQLWithAliasElementList(boolean copy)
  {
    if (copy)
    {
      // The copy is shallow: the caller may add or remove entries, but the elements are shared.
      return new ArrayList<SQLWithAliasElement>(elements);
    }
    // The view is read only, yet it shows elements added later.
    return Collections.unmodifiableList(elements);
  }

  /**
   * Returns the with context seen inside the select of the element at the given position: the
   * elements defined before it.
   *
   * @param position the position of the element, starting with 1.
   * @return the with clause holding the elements before the given position.
   */
  public SQLWith getSubWith(int position)
  {
    SQLWith sub = new SQLWith();
    // Position 1 or less gives an empty clause, and a position past the end gives all elements.
    // E.g. with three elements, position 3 gives the first two. The elements are shared, not
    // copied.
    for (int i = 0; (i < position - 1) && (i < elements.size()); i++)
    {
      sub.add(elements.get(i));
    }
    return sub;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    List<String> names = new ArrayList<String>();
    for (SQLWithAliasElement e : elements)
    {
      // Only the names are printed, e.g. "WITH [a, b]"; the selects are left out.
      names.add(e.getName());
    }
    return "WITH " + names;
  }

  /**
   * A named sub query: name [ ( columns ) ] AS ( select ).
   */
  public static class SQLWithAliasElement
  {
    /** The name. */
    private final String name;

    /** The column names, can be null. */
    private final SQLParameters parameters;

    /** The select statement. */
    private final SQLSelectStatement selectStatement;

    /** Flag: defined with RECURSIVE. */
    private final boolean recursive;

    /**
     * Constructor.
     *
     * @param name the name.
     * @param parameters the column names, can be null.
     * @param selectStatement the select statement.
     * @param recursive true if defined with RECURSIVE.
     */
    public SQLWithAliasElement(String name, SQLParameters parameters, SQLSelectStatement selectStatement, boolean recursive)
    {
      this.name = name;
      this.parameters = parameters;
      this.selectStatement = selectStatement;
      this.recursive = recursive;
    }

    /**
     * @return the name.
     */
    public String getName()
    {
      return name;
    }

    /**
     * @return the column names, null if none are given.
     */
    public SQLParameters getParameters()
    {
      return parameters;
    }

    /**
     * @return the select statement.
     */
    public SQLSelectStatement getSelectStatement()
    {
      return selectStatement;
    }

    /**
     * @return true if defined with RECURSIVE.
     */
    public boolean isRecursive()
    {
      return recursive;
    }
  }
}

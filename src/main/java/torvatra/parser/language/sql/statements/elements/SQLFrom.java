package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.List;

import torvatra.parser.language.sql.statements.SQLSelectStatement;

/**
 * Holds the from part of a statement: the tables (entities), sub selects and joins in the order
 * they are listed.
 */
public class SQLFrom
{
  /** The entries. */
  private final List<SQLFromEntry> fromEntries;

  /**
   * Constructor of an empty from part.
   */
  public SQLFrom()
  {
    // Entries keep the order they are added in; the resolve methods scan in that order and return
    // the first match.
    this.fromEntries = new ArrayList<SQLFromEntry>();
  }

  /**
   * Adds a table. Text after the first blank is taken as its alias, e.g. "S.T1 t".
   *
   * @param entityName the table name, optionally followed by a blank and an alias.
   */
  public void addEntityName(String entityName)
  {
    // A null name adds nothing, so no entry with a null table and null alias is created.
    if (entityName == null)
    {
      return;
    }
    String name = entityName.trim();
    String alias = null;
    // Only the first blank splits. Everything after it, further blanks included, becomes the
    // alias, e.g. "S.T1 t" gives table "S.T1" and alias "t". A name without a blank gets a null
    // alias.
    int idx = name.indexOf(' ');
    if (idx > 0)
    {
      // Trimming drops extra blanks between name and alias, e.g. "T1   t" gives alias "t".
      alias = name.substring(idx + 1).trim();
      name = name.substring(0, idx);
    }
    add(new SQLFromEntry(name, alias));
  }

  /**
   * Adds an entry.
   *
   * @param entry the entry.
   */
  public void add(SQLFromEntry entry)
  {
    fromEntries.add(entry);
  }

  /**
   * @return the entries in the order they are listed.
   */
  public List<SQLFromEntry> getFromEntries()
  {
    // This is the live list, so changes made by the caller change this from part.
    return fromEntries;
  }

  /**
   * @return the names of the tables, those of the joins included, in the order they are listed;
   *         sub selects are left out.
   */
  public List<String> getEntityNames()
  {
    List<String> names = new ArrayList<String>();
    for (SQLFromEntry entry : fromEntries)
    {
      // Sub selects carry a null table and are skipped. Joins carry the joined table and are kept.
      if (!entry.isSelectStatement() && (entry.getEntity() != null))
      {
        names.add(entry.getEntity());
      }
    }
    return names;
  }

  /**
   * @return a new list of the aliases of all entries which have one.
   */
  public List<String> getAlias()
  {
    List<String> aliases = new ArrayList<String>();
    for (SQLFromEntry entry : fromEntries)
    {
      // Aliases of sub selects and joins are included too.
      if (entry.getAlias() != null)
      {
        aliases.add(entry.getAlias());
      }
    }
    return aliases;
  }

  /**
   * Resolves the table of an alias (ignoring case).
   *
   * @param alias the alias.
   * @return the table name, null if no table or join has that alias.
   */
  public String resolveAliasName(String alias)
  {
    if (alias == null)
    {
      return null;
    }
    for (SQLFromEntry entry : fromEntries)
    {
      // On a duplicate alias the first entry wins. An alias of a sub select gives null here;
      // resolveSelect finds those.
      if (!entry.isSelectStatement() && alias.equalsIgnoreCase(entry.getAlias()))
      {
        return entry.getEntity();
      }
    }
    return null;
  }

  /**
   * Resolves a name used as qualifier of a column: an alias of a table, or the name of a listed
   * table, with or without its schema (ignoring case).
   *
   * @param name the alias or table name.
   * @return the table name as listed, null if no table matches.
   */
  public String resolveEntityName(String name)
  {
    // Aliases are tried before table names, so an alias equal to another table's short name
    // resolves to the aliased table.
    String result = resolveAliasName(name);
    if ((result != null) || (name == null))
    {
      return result;
    }
    for (String entity : getEntityNames())
    {
      // With no dot, lastIndexOf gives -1 and the whole name is kept; "S.T1" gives "T1", so a
      // qualifier "t1" matches it.
      String shortName = entity.substring(entity.lastIndexOf('.') + 1);
      if (name.equalsIgnoreCase(entity) || name.equalsIgnoreCase(shortName))
      {
        return entity;
      }
    }
    return null;
  }

  /**
   * Resolves the sub select of an alias (ignoring case).
   *
   * @param alias the alias.
   * @return the sub select, null if no sub select has that alias.
   */
  public SQLSelectStatement resolveSelect(String alias)
  {
    if (alias == null)
    {
      return null;
    }
    for (SQLFromEntry entry : fromEntries)
    {
      if (entry.isSelectStatement() && alias.equalsIgnoreCase(entry.getAlias()))
      {
        // The cast relies on isSelectStatement being true only for SQLFromSelectEntry.
        return ((SQLFromSelectEntry) entry).getSelectStatement();
      }
    }
    return null;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return fromEntries.toString();
  }

  /**
   * A table of the from part, with an optional alias.
   */
  public static class SQLFromEntry
  {
    /** The table name. */
    private final String entity;

    /** The alias, can be null. */
    private final String alias;

    /**
     * Constructor.
     *
     * @param entity the table name.
     * @param alias the alias, can be null.
     */
    public SQLFromEntry(String entity, String alias)
    {
      this.entity = entity;
      this.alias = alias;
    }

    /**
     * @return the table name, null for a sub select.
     */
    public String getEntity()
    {
      return entity;
    }

    /**
     * @return the alias, null if there is none.
     */
    public String getAlias()
    {
      return alias;
    }

    /**
     * @return true for a plain table entry.
     */
    public boolean isEntityName()
    {
      return true;
    }

    /**
     * @return true for a join.
     */
    public boolean isJoin()
    {
      return false;
    }

    /**
     * @return true for a sub select.
     */
    public boolean isSelectStatement()
    {
      return false;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      // String.valueOf prints "null" for a missing table instead of failing.
      return (alias == null) ? String.valueOf(entity) : entity + " " + alias;
    }
  }

  /**
   * A join: the join keywords (e.g. LEFT OUTER JOIN) and the joined table with its alias and
   * condition.
   */
  public static class SQLFromJoinEntry extends SQLFromEntry
  {
    /** The join keywords. */
    private final String joinToken;

    /** The words of the join after the keywords. */
    private final List<String> joinData;

    /**
     * Constructor.
     *
     * @param joinToken the join keywords, e.g. "LEFT OUTER JOIN".
     * @param joinData the words after the keywords: the table, its alias and the condition.
     * @param entity the joined table.
     * @param alias the alias of the joined table, can be null.
     */
    public SQLFromJoinEntry(String joinToken, List<String> joinData, String entity, String alias)
    {
      // The joined table is stored as the entity, so getEntityNames and the resolve methods treat
      // a join like a listed table.
      super(entity, alias);
      this.joinToken = joinToken;
      this.joinData = joinData;
    }

    /**
     * @return the join keywords, e.g. "LEFT OUTER JOIN".
     */
    public String getJoinToken()
    {
      return joinToken;
    }

    /**
     * @return the words after the join keywords: the table, its alias and the condition.
     */
    public List<String> getJoinData()
    {
      return joinData;
    }

    /**
     * @return the joined table.
     */
    public String getJoinDataHeader()
    {
      return getEntity();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEntityName()
    {
      return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isJoin()
    {
      return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      return joinToken + " " + String.join(" ", joinData);
    }
  }

  /**
   * A sub select with an optional alias.
   */
  public static class SQLFromSelectEntry extends SQLFromEntry
  {
    /** The sub select. */
    private final SQLSelectStatement selectStatement;

    /**
     * Constructor.
     *
     * @param selectStatement the sub select.
     * @param alias the alias, can be null.
     */
    public SQLFromSelectEntry(SQLSelectStatement selectStatement, String alias)
    {
      // The null table marks the entry as no table; getEntityNames skips it.
      super(null, alias);
      this.selectStatement = selectStatement;
    }

    /**
     * @return the sub select.
     */
    public SQLSelectStatement getSelectStatement()
    {
      return selectStatement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEntityName()
    {
      return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelectStatement()
    {
      return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
      return "( " + selectStatement + " )" + ((getAlias() == null) ? "" : " " + getAlias());
    }
  }
}

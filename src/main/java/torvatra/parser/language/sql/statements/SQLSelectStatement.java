package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLAttributes;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLGroupBy;
import torvatra.parser.language.sql.statements.elements.SQLHaving;
import torvatra.parser.language.sql.statements.elements.SQLOrderBy;
import torvatra.parser.language.sql.statements.elements.SQLUnion;
import torvatra.parser.language.sql.statements.elements.SQLWhere;

/**
 * A select statement; its clauses are null where the statement has none.
 */
public class SQLSelectStatement extends SQLStatement
{
  /** Flag: SELECT DISTINCT. */
  private final boolean distinct;

  /** The attributes. */
  private final SQLAttributes attributes;

  /** The from part. */
  private SQLFrom from;

  /** The where clause. */
  private SQLWhere where;

  /** The group by clause. */
  private SQLGroupBy groupBy;

  /** The having clause. */
  private SQLHaving having;

  /** The order by clause. */
  private SQLOrderBy orderBy;

  /** The following set operation. */
  private SQLUnion union;

  /**
   * Constructor.
   *
   * @param distinct true for SELECT DISTINCT.
   * @param attributes the attributes.
   */
  public SQLSelectStatement(boolean distinct, SQLAttributes attributes)
  {
    // Only the distinct flag and the attributes are fixed here. The other clauses stay null until
    // their setter is called.
    this.distinct = distinct;
    this.attributes = attributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "SELECT";
  }

  /**
   * @return true for SELECT DISTINCT.
   */
  public boolean selectDistinct()
  {
    return distinct;
  }

  /**
   * @return the attributes.
   */
  public SQLAttributes getAttributes()
  {
    return attributes;
  }

  /**
   * @return the from part, null if there is none.
   */
  public SQLFrom getFrom()
  {
    return from;
  }

  /**
   * @param from the from part.
   */
  public void setFrom(SQLFrom from)
  {
    this.from = from;
  }

  /**
   * @return the where clause, null if there is none.
   */
  public SQLWhere getWhere()
  {
    return where;
  }

  /**
   * @param where the where clause.
   */
  public void setWhere(SQLWhere where)
  {
    this.where = where;
  }

  /**
   * @return the group by clause, null if there is none.
   */
  public SQLGroupBy getGroupBy()
  {
    return groupBy;
  }

  /**
   * @param groupBy the group by clause.
   */
  public void setGroupBy(SQLGroupBy groupBy)
  {
    this.groupBy = groupBy;
  }

  /**
   * @return the having clause, null if there is none.
   */
  public SQLHaving getHaving()
  {
    return having;
  }

  /**
   * @param having the having clause.
   */
  public void setHaving(SQLHaving having)
  {
    this.having = having;
  }

  /**
   * @return the order by clause, null if there is none.
   */
  public SQLOrderBy getOrderBy()
  {
    return orderBy;
  }

  /**
   * @param orderBy the order by clause.
   */
  public void setOrderBy(SQLOrderBy orderBy)
  {
    this.orderBy = orderBy;
  }

  /**
   * @return the set operation (UNION, ...) with the next select, null if there is none.
   */
  public SQLUnion getUnion()
  {
    return union;
  }

  /**
   * @param union the set operation with the next select.
   */
  public void setUnion(SQLUnion union)
  {
    // Each select links to the next one, so toString() walks the whole chain. The chain must not
    // loop back on itself.
    this.union = union;
  }

  /**
   * Returns the statement as one line of SQL text (for messages).
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Clauses are printed in SQL order, with only the non-null ones. For example, distinct with
    // attributes "a , b" and from "t" gives "SELECT DISTINCT a , b FROM t". A with clause set on
    // the statement is not printed.
    StringBuilder b = new StringBuilder("SELECT ");
    if (distinct)
    {
      b.append("DISTINCT ");
    }
    b.append(attributes);
    if (from != null)
    {
      b.append(" FROM ").append(from);
    }
    if (where != null)
    {
      b.append(" WHERE ").append(where);
    }
    if (groupBy != null)
    {
      b.append(" GROUP BY ").append(groupBy);
    }
    if (having != null)
    {
      b.append(" HAVING ").append(having);
    }
    if (orderBy != null)
    {
      b.append(" ORDER BY ").append(orderBy);
    }
    if (union != null)
    {
      // The next select prints its own union in turn, so a chain comes out in full, e.g. "SELECT a
      // FROM t UNION ALL SELECT a FROM u".
      b.append(' ').append(union.getMethodName()).append(union.getAll() ? " ALL " : " ").append(union.getSelectStatement());
    }
    return b.toString();
  }
}

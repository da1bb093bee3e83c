package torvatra.cache.impl.dao.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import torvatra.database.sqlprocessor.SimpleSelectSQLProcessor;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.StringHelper;

/**
 * Implements a select SQL processor which selects raw byte values. It's used within a CLOB table!<br>
 * <br>
 * The SQL command execute the sql statement<br>
 * <code>select value from *<entity-name>* where id = ?;</code>
 * <br>
 * Parameter are:<br>
 * <ol>
 * <li>id (long)</li>
 * </ol>
 * Result are:<br>
 * <ol>
 * <li>value (ByteArray): This is the value as byte data (raw)</li>
 * </ol>
 */
public class ClobSelectValueSQLProcessor extends SimpleSelectSQLProcessor
{
  /** Default */
  private static final long serialVersionUID = 1072243327293694794L;

  /** Tag for the entity name */
  private static final String ENTITY_TOREPLACE = "#ENTITY-TOREPLACE#";

  /** The sql clob select statement */
  private static final String SELECT_VALUE = "select value from #ENTITY-TOREPLACE# where id = ?;";

  /**
   * @see SimpleSelectSQLProcessor#SimpleSelectSQLProcessor(String)
   * @param entityDotParent The parent entity (parent.entity)
   */
  public ClobSelectValueSQLProcessor(String entityDotParent)
  {
    // The entity name is inserted verbatim into the SQL text; only the id is bound as a parameter.
    super(StringHelper.replace(SELECT_VALUE, ENTITY_TOREPLACE, entityDotParent));
  }

  /**
   * @see SimpleSelectSQLProcessor#process(ResultSet)
   */
  @Override
  protected Object[] process(ResultSet rs) throws SQLException
  {
    List<ByteArray> data = new ArrayList<ByteArray>();
    if (rs != null)
    {
      while (rs.next())
      {
        // Column 1 is read as a CLOB, so the value column must hold character data.
        ByteArray buf = readByteArray(rs.getClob(1));
        data.add(buf);
      }
    }
    // No matching row gives null instead of an empty array, so callers must check for null.
    if (data.size() <= 0)
    {
      Logger logger = getLogger();
      if (logger.isDebugEnabled()) logger.debug("The SQL select statement has no data selected!");
      return null;
    }
    // One element per row in result order; normally at most one for a unique id.
    return data.toArray(new ByteArray[data.size()]);
  }
}

package torvatra.cache.impl.dao.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.database.sqlprocessor.SimpleSelectSQLProcessor;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.StringHelper;

/**
 * Implements a select SQL processor which selects raw byte keys and their ids. It's used within a CLOB table!<br>
 * <br>
 * The SQL command execute the sql statement<br>
 * <code>select id, key from *<entity-name>* where valid_from <= ? and valid_to > ?;</code>
 * <br>
 * Parameter are:<br>
 * <ol>
 * <li>valid_from (long) This is the value of which data will be selected</li>
 * <li>valid_to (long) This is the value of which data will be selected</li>
 * </ol>
 * Result are:<br>
 * <ol>
 * <li>id (long)</li>
 * <li>key (ByteArray): This is the key as byte data (raw)</li>
 * </ol>
 */
public class ClobSelectAllKeysSQLProcessor extends SimpleSelectSQLProcessor
{
  /** Default */
  private static final long serialVersionUID = 5462263952537414478L;

  /** Tag for the entity name */
  private static final String ENTITY_TOREPLACE = "#ENTITY-TOREPLACE#";

  /** The sql clob select statement */
  private static final String SELECT_ALL_KEYS = "select id, key from #ENTITY-TOREPLACE# where valid_from <= ? and valid_to > ?;";

  /**
   * @see SimpleSelectSQLProcessor#SimpleSelectSQLProcessor(String)
   * @param entityDotParent The parent entity (parent.entity)
   */
  public ClobSelectAllKeysSQLProcessor(String entityDotParent)
  {
    // The entity name is inserted verbatim into the SQL text, so it must already be a valid table
    // reference such as parent.entity; only the validity bounds are bound parameters.
    super(StringHelper.replace(SELECT_ALL_KEYS, ENTITY_TOREPLACE, entityDotParent));
  }

  /**
   * @see SimpleSelectSQLProcessor#process(ResultSet)
   */
  @Override
  protected Object[] process(ResultSet rs) throws SQLException
  {
    Map<Long, ByteArray> data = new ConcurrentHashMap<Long, ByteArray>();
    if (rs != null)
    {
      while (rs.next())
      {
        long identifier = rs.getLong(1);
        // The key column is read as a CLOB here, while the id still comes from column 1 as a long.
        ByteArray key = readByteArray(rs.getClob(2));

        // A repeated id overwrites the key stored for the earlier row.
        data.put(Long.valueOf(identifier), key);
      }
    }
    // An empty result yields null, not an empty map, so callers must check for null first.
    if (data.size() <= 0)
    {
      Logger logger = getLogger();
      if (logger.isDebugEnabled()) logger.debug("The SQL select statement has no data selected!");
      return null;
    }
    // The map is wrapped as the single element of the returned array.
    return new Object[] {data};
  }
}

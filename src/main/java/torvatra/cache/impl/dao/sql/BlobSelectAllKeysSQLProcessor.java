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
 * Implements a select SQL processor which selects raw byte keys and their ids. It's used within a BLOB table!<br>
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
public class BlobSelectAllKeysSQLProcessor extends SimpleSelectSQLProcessor
{
  /** Default */
  private static final long serialVersionUID = 5462263952537414478L;

  /** Tag for the entity name */
  private static final String ENTITY_TOREPLACE = "#ENTITY-TOREPLACE#";

  /** The sql blob select statement */
  private static final String SELECT_ALL_KEYS = "select id, key from #ENTITY-TOREPLACE# where valid_from <= ? and valid_to > ?;";

  /**
   * @see SimpleSelectSQLProcessor#SimpleSelectSQLProcessor(String)
   * @param entityDotParent The parent entity (parent.entity)
   */
  public BlobSelectAllKeysSQLProcessor(String entityDotParent)
  {
    // The entity name is pasted into the SQL text, not bound as a parameter, so it must already be
    // a valid table reference such as parent.entity; only the two validity values are bound at
    // execution time.
    super(StringHelper.replace(SELECT_ALL_KEYS, ENTITY_TOREPLACE, entityDotParent));
  }

  /**
   * @see SimpleSelectSQLProcessor#process(ResultSet)
   */
  @Override
  protected Object[] process(ResultSet rs) throws SQLException
  {
    // Long keys are boxed; a null BLOB reading depends on readByteArray and is stored as returned,
    // though ConcurrentHashMap rejects null values.
    Map<Long, ByteArray> data = new ConcurrentHashMap<Long, ByteArray>();
    if (rs != null)
    {
      while (rs.next())
      {
        long identifier = rs.getLong(1);
        ByteArray key = readByteArray(rs.getBlob(2));

        // Ids are map keys, so if the result holds the same id twice, the later row's key replaces
        // the earlier one.
        data.put(Long.valueOf(identifier), key);
      }
    }
    // An empty result yields null rather than an empty map, so callers must check for null before
    // reading the single map element.
    if (data.size() <= 0)
    {
      Logger logger = getLogger();
      if (logger.isDebugEnabled()) logger.debug("The SQL select statement has no data selected!");
      return null;
    }
    // The whole map is returned as the only element, not one element per row.
    return new Object[] {data};
  }
}

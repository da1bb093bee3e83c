package torvatra.model.ibatis.impl;

import java.sql.SQLException;
import java.util.List;

import com.ibatis.sqlmap.client.SqlMapClient;

import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.impl.ProfileMarkerImpl;

/**
 * The parent class the generated DAO classes of the test extend: it gives the generated code the
 * iBatis client (as unchecked template) and the profile markers.
 */
public class IBatisDAOTestSupport
{
  /** The iBatis client of all DAOs. */
  private static SqlMapClient sqlMapClient;

  /**
   * Sets the iBatis client of all DAOs.
   * 
   * @param client the client
   */
  public static void setSqlMapClient(SqlMapClient client)
  {
    // The client is static: all DAOs and templates share it, and the last call wins. It must be
    // set before any Template method runs.
    sqlMapClient = client;
  }

  /**
   * Returns the template the generated code runs the statements with.
   * 
   * @return the template
   */
  protected Template getSqlMapClientTemplate()
  {
    // A new Template each call is enough, because it holds no state and reads the static client at
    // call time.
    return new Template();
  }

  /**
   * Returns the profile marker of a method.
   * 
   * @param methodIdentifier the method identifier
   * @return the marker
   */
  protected IProfileMarker getProfileMarker(String methodIdentifier)
  {
    // Each call gives a new marker for the given identifier.
    return new ProfileMarkerImpl(methodIdentifier);
  }

  /**
   * Runs the statements on the client and turns SQL errors into runtime exceptions.
   */
  public static class Template
  {
    /**
     * @param id the statement id
     * @param parameter the parameter
     * @return the result of the insert
     */
    public Object insert(String id, Object parameter)
    {
      try
      {
        // Each method wraps the checked SQLException in an IllegalStateException, keeping its
        // message and cause, so the generated code need not declare it.
        return sqlMapClient.insert(id, parameter);
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }

    /**
     * @param id the statement id
     * @param parameter the parameter
     * @return the number of updated rows
     */
    public int update(String id, Object parameter)
    {
      try
      {
        return sqlMapClient.update(id, parameter);
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }

    /**
     * @param id the statement id
     * @param parameter the parameter
     * @return the number of deleted rows
     */
    public int delete(String id, Object parameter)
    {
      try
      {
        return sqlMapClient.delete(id, parameter);
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }

    /**
     * @param id the statement id
     * @param parameter the parameter
     * @return the object
     */
    public Object queryForObject(String id, Object parameter)
    {
      try
      {
        return sqlMapClient.queryForObject(id, parameter);
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }

    /**
     * @param id the statement id
     * @param parameter the parameter
     * @return the list
     */
    @SuppressWarnings("rawtypes")
    public List queryForList(String id, Object parameter)
    {
      try
      {
        // The list stays raw, as the client returns it.
        return sqlMapClient.queryForList(id, parameter);
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e.getMessage(), e);
      }
    }
  }
}

package torvatra.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torvatra.database.connection.pool.DatabasePoolManager;
import torvatra.database.metadata.DatabaseMetaData;
import torvatra.model.database.IIndex;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.resource.Configuration;

/**
 * Tests the database manager with its pool and the meta data model on an in-memory HSQLDB.
 */
public class DatabaseManagerTest
{
  /** The manager. */
  private DatabaseManager manager;

  /**
   * Creates a manager with one initial and at most two pooled connections and a small schema.
   * 
   * @throws Exception on error
   */
  @Before
  public void setUp() throws Exception
  {
    Properties p = new Properties();
    p.setProperty("database.driver", "org.hsqldb.jdbc.JDBCDriver");
    p.setProperty("database.url", "jdbc:hsqldb:mem:dbmanagertest");
    p.setProperty("database.username", "SA");
    p.setProperty("database.password", "");
    p.setProperty("database.connections", "1");
    p.setProperty("database.maxConnections", "2");
    p.setProperty("database.timeout", "100");
    manager = new DatabaseManager(null, new Configuration(p));
    Connection con = manager.getConnection();
    try (Statement st = con.createStatement())
    {
      st.execute("CREATE TABLE CUSTOMER (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40), AMOUNT DECIMAL(10,2))");
      st.execute("CREATE INDEX IDX_CUSTOMER_NAME ON CUSTOMER (NAME)");
      st.execute("CREATE VIEW V_CUSTOMER AS SELECT ID, NAME FROM CUSTOMER");
    }
    manager.closeConn(con);
  }

  /**
   * Drops the schema and closes the pool.
   * 
   * @throws Exception on error
   */
  @After
  public void tearDown() throws Exception
  {
    Connection con = manager.getConnection();
    try (Statement st = con.createStatement())
    {
      st.execute("DROP SCHEMA PUBLIC CASCADE");
    }
    manager.closeConn(con);
    manager.close();
  }

  /**
   * The meta data lists tables and views with their columns and the indexes of a table.
   */
  @Test
  public void testMetaData()
  {
    DatabaseMetaData rep = manager.getDatabaseMetaData();
    assertEquals("HSQL Database Engine", rep.getProductName());
    assertTrue(rep.existTable("PUBLIC", "customer"));
    assertFalse(rep.existTable("PUBLIC", "V_CUSTOMER"));
    assertTrue(rep.existView("PUBLIC", "V_CUSTOMER"));

    ITable table = rep.getTable(null, "CUSTOMER");
    assertEquals(3, table.getAttributes().size());
    assertEquals("VARCHAR", table.getAttribute("NAME").getTypeName());
    assertEquals(Long.valueOf(40), table.getAttribute("NAME").getPrecision());
    assertEquals(Long.valueOf(2), table.getAttribute("AMOUNT").getScale());
    assertTrue(table.getAttribute("ID").isNotNull());

    IView view = rep.getView(null, "V_CUSTOMER");
    assertEquals(2, view.getAttributes().size());

    IIndex index = rep.getIndex("PUBLIC", "CUSTOMER", "IDX_CUSTOMER_NAME");
    assertNotNull(index);
    assertEquals("NAME", index.getIndexColumns().get(0).getName());
  }

  /**
   * A table and a view whose names stand in two schemas are read from the schema asked for, each
   * table with its own indices.
   *
   * @throws Exception on error
   */
  @Test
  public void testMetaDataOfSchema() throws Exception
  {
    Connection con = manager.getConnection();
    try (Statement st = con.createStatement())
    {
      st.execute("CREATE SCHEMA TEST");
      st.execute("CREATE TABLE TEST.CUSTOMER (ID INTEGER)");
      st.execute("CREATE INDEX IDX_TEST_CUSTOMER ON TEST.CUSTOMER (ID)");
      st.execute("CREATE SCHEMA SA");
      st.execute("CREATE TABLE SA.CUSTOMER (ID INTEGER)");
      st.execute("CREATE VIEW TEST.V_CUSTOMER AS SELECT ID FROM TEST.CUSTOMER");
    }
    manager.closeConn(con);
    try
    {
      assertNull(new DatabaseMetaData(manager).getIndex("SA", "CUSTOMER", "IDX_TEST_CUSTOMER"));
      DatabaseMetaData rep = manager.getDatabaseMetaData();
      assertEquals(3, rep.getTable("PUBLIC", "CUSTOMER").getAttributes().size());
      assertEquals(1, rep.getTable("TEST", "CUSTOMER").getAttributes().size());
      assertEquals(2, rep.getView("PUBLIC", "V_CUSTOMER").getAttributes().size());
      assertEquals(1, rep.getView("TEST", "V_CUSTOMER").getAttributes().size());
      assertEquals(1, rep.getIndex("TEST", "CUSTOMER", "IDX_TEST_CUSTOMER").getIndexColumns().size());
    }
    finally
    {
      con = manager.getConnection();
      try (Statement st = con.createStatement())
      {
        st.execute("DROP SCHEMA TEST CASCADE");
        st.execute("DROP SCHEMA SA CASCADE");
      }
      manager.closeConn(con);
    }
  }

  /**
   * The pool hands out its free connection, grows to the maximum, takes connections back and
   * gives a direct connection when it is exhausted.
   * 
   * @throws Exception on error
   */
  @Test
  public void testPool() throws Exception
  {
    DatabasePoolManager pool = manager.getPoolManager();
    assertEquals(1, pool.getNumberOfFreeConnections());
    Connection c1 = manager.getConnection();
    Connection c2 = manager.getConnection();
    assertEquals(2, pool.getNumberOfConnections());
    assertEquals(0, pool.getNumberOfFreeConnections());

    Connection direct = manager.getConnection();
    assertEquals(2, pool.getNumberOfConnections());
    direct.close();
    assertEquals(0, pool.getNumberOfFreeConnections());

    manager.closeConn(c1);
    manager.closeConn(c1);
    assertEquals(1, pool.getNumberOfFreeConnections());
    assertTrue(c1.isClosed());

    Connection c3 = manager.getConnection();
    assertEquals(c1, c3);
    assertNotSame(c2, c3);
    manager.closeConn(c2);
    manager.closeConn(c3);
    assertEquals(2, pool.getNumberOfFreeConnections());
  }

  /**
   * A second close of a connection given back already leaves it with its next user.
   * 
   * @throws Exception on error
   */
  @Test
  public void testDoubleClose() throws Exception
  {
    DatabasePoolManager pool = manager.getPoolManager();
    Connection c1 = manager.getConnection();
    manager.closeConn(c1);
    Connection c2 = manager.getConnection();
    manager.closeConn(c1);
    assertEquals(0, pool.getNumberOfFreeConnections());
    assertFalse(c2.isClosed());
    manager.closeConn(c2);
    assertEquals(1, pool.getNumberOfFreeConnections());
  }
}

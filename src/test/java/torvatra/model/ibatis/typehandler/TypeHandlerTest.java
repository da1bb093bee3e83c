/*
 * Round-trips rows through an in-memory HSQLDB table using iBatis. The type handlers named in the
 * sqlMap convert byte arrays, text, timestamps and dates both ways. A full row must come back
 * equal, with its DATE value cut to midnight. A row that holds only its key must read back null
 * values.
 */
package torvatra.model.ibatis.typehandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import torvatra.util.ByteArray;

/**
 * Writes and reads BLOB, CLOB, TIMESTAMP and DATE columns on HSQLDB through iBatis, which loads the
 * type handlers named in the sqlMap.
 */
public class TypeHandlerTest
{
  /**
   * A row written through the type handlers is read back through them; null values stay null.
   * 
   * @throws Exception on error
   */
  @Test
  public void testTypeHandlersInIBatis() throws Exception
  {
    try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:typehandler", "SA", "");
         Statement stmt = con.createStatement())
    {
      stmt.execute("create table DOCUMENT (ID INTEGER PRIMARY KEY, DATA BLOB, TEXT CLOB, CHANGED TIMESTAMP, DAY DATE)");
      SqlMapClient client;
      // The client is built from a config found on the class path; con is used only to create the
      // table.
      try (Reader reader = Resources.getResourceAsReader("torvatra/model/ibatis/typehandler/sqlMapConfig.xml"))
      {
        client = SqlMapClientBuilder.buildSqlMapClient(reader);
      }

      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based, so the constant MARCH is used rather than a number. The
      // milliseconds are set separately because getInstance starts from the current time.
      calendar.set(2024, Calendar.MARCH, 5, 10, 20, 30);
      calendar.set(Calendar.MILLISECOND, 456);
      Date changed = calendar.getTime();
      Date day = (Date)changed.clone();
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("id", 1);
      row.put("data", new ByteArray(new byte[] { 1, 2, 3 }));
      row.put("text", "a long text");
      row.put("changed", changed);
      row.put("day", day);
      client.insert("DOCUMENT.insert", row);

      Map<?, ?> result = (Map<?, ?>)client.queryForObject("DOCUMENT.select", 1);
      assertArrayEquals(new byte[] { 1, 2, 3 }, ((ByteArray)result.get("data")).toBytes());
      assertEquals("a long text", result.get("text"));
      assertEquals(changed.getTime(), ((Date)result.get("changed")).getTime());
      // Zeroing the time fields of the same calendar gives midnight of 5 March in the default time
      // zone, which is what the DATE column must return.
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      assertEquals(calendar.getTime().getTime(), ((Date)result.get("day")).getTime());

      // Only the key is put, so every other parameter of the insert resolves to null, and the
      // handlers must write and read SQL nulls.
      Map<String, Object> empty = new HashMap<String, Object>();
      empty.put("id", 2);
      client.insert("DOCUMENT.insert", empty);
      result = (Map<?, ?>)client.queryForObject("DOCUMENT.select", 2);
      assertNull(result.get("data"));
      assertNull(result.get("text"));
      assertNull(result.get("changed"));
    }
  }
}

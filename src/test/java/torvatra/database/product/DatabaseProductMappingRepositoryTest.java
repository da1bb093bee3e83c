package torvatra.database.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests the type mapping between database products.
 */
public class DatabaseProductMappingRepositoryTest
{
  /**
   * An Oracle CREATE TABLE is converted for MySQL and for HSQLDB.
   * 
   * @throws Exception on error
   */
  @Test
  public void testConvertStatement() throws Exception
  {
    String sql = "CREATE TABLE CUSTOMER (ID NUMBER(10) NOT NULL, NAME VARCHAR2(100), CREATED DATE, PRICE DECIMAL(10,2))";
    // Whitespace is collapsed because the converter puts spaces around parentheses and commas, as
    // in "( 10 )". Only the types are checked.
    String mysql = DatabaseProductMappingRepository.getInstance().convertStatement("mysql", sql).replaceAll("\\s+", " ");
    assertTrue(mysql, mysql.contains("ID BIGINT ( 10 ) NOT NULL, NAME TEXT ( 100 ), CREATED TIMESTAMP"));
    String hsql = DatabaseProductMappingRepository.getInstance().convertStatement("HSQL Database Engine", sql).replaceAll("\\s+", " ");
    // For HSQLDB, LONGVARCHAR loses the length 100, while DECIMAL keeps precision and scale.
    assertTrue(hsql, hsql.contains("ID NUMERIC ( 10 ) NOT NULL, NAME LONGVARCHAR, CREATED TIMESTAMP, PRICE DECIMAL ( 10, 2 )"));
    // Options after the closing parenthesis, such as TABLESPACE, must come through unchanged.
    String options = DatabaseProductMappingRepository.getInstance().convertStatement("mysql", "CREATE TABLE T (ID NUMBER(10)) TABLESPACE USERS");
    assertTrue(options, options.contains("TABLESPACE USERS"));
  }

  /**
   * A mapping registered under a mixed-case product name, as the database meta data reports it, is
   * used.
   */
  @Test
  public void testMixedCaseProduct()
  {
    DatabaseProductMappingRepository repository = DatabaseProductMappingRepository.getInstance();
    // The repository is a shared instance, so this mapping stays registered for later tests.
    repository.setProductMapping("MixedDB", repository.getProductMapping("mysql"));
    assertEquals("TEXT", repository.convertType("MixedDB", DatabaseProductAttributeType.parseDBType("VARCHAR2(100)"), false).getType());
  }

  /**
   * A type resolves to the entry with the highest precision it reaches; the precision is capped
   * only on request; an unknown product keeps the type.
   */
  @Test
  public void testConvertType()
  {
    DatabaseProductMappingRepository repository = DatabaseProductMappingRepository.getInstance();
    assertEquals("TEXT", repository.convertType("mysql", DatabaseProductAttributeType.parseDBType("VARCHAR2(100)"), false).getType());
    // A length of 100 resolves to TEXT. A length of 70000 needs the larger LONGBLOB entry.
    assertEquals("LONGBLOB", repository.convertType("mysql", DatabaseProductAttributeType.parseDBType("VARCHAR2(70000)"), false).getType());
    // Capping was requested, so precision 40 is cut to 29 for the BIGINT entry.
    assertEquals("BIGINT(29)", repository.convertType("mysql", DatabaseProductAttributeType.parseDBType("NUMBER(40)"), true).toDBType());
    // An unknown product returns the type as parsed.
    assertEquals("VARCHAR2(20)", repository.convertType("unknown", DatabaseProductAttributeType.parseDBType("VARCHAR2(20)"), false).toDBType());
  }
}

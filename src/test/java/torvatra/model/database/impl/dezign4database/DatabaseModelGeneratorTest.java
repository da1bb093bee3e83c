package torvatra.model.database.impl.dezign4database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.generator.ConsoleModelGenerator;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the database chain of the model generator from its console start with
 * bin/model-database-sample.properties on the sample model src/test/resources/model-database/shop.dez.
 */
public class DatabaseModelGeneratorTest
{
  /** The sample model. */
  private static final String MODEL = "src/test/resources/model-database/shop.dez";

  /** The temporary output folder. */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The original standard output. */
  private PrintStream originalOut;

  /** The captured log. */
  private ByteArrayOutputStream out;

  /**
   * Captures the log.
   */
  @Before
  public void setUp()
  {
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
  }

  /**
   * Restores the standard output.
   */
  @After
  public void tearDown()
  {
    System.setOut(originalOut);
  }

  /**
   * The DeZign model is read, the imported model merged, and all plug-ins write their output.
   * 
   * @throws Exception on error
   */
  @Test
  public void testDatabaseChain() throws Exception
  {
    File output = run(MODEL);
    String log = out.toString();
    assertTrue(log, log.contains("End successful"));
    assertTrue(log, log.contains("Empty description of attribute SHOP.CUSTOMER.CITY"));
    assertTrue(log, log.contains("table 'CUSTOMER' has unknown metadata"));

    String script = read(new File(output, "create-shop-hsql.sql"));
    assertTrue(script, script.contains("CREATE SEQUENCE SALES.SEQ_ORDER"));
    assertTrue(script, script.contains("CREATE TABLE SHOP.CUSTOMER ("));
    assertTrue(script, script.contains("CONSTRAINT PK_CUSTOMER PRIMARY KEY (ID)"));
    assertTrue(script, script.contains("CREATE UNIQUE INDEX SHOP.IDX_CUSTOMER_NAME ON SHOP.CUSTOMER (NAME);"));
    assertTrue(script, script.contains("FOREIGN KEY (CUSTOMER_ID) REFERENCES SHOP.CUSTOMER (ID);"));
    assertTrue(script, script.contains("CREATE VIEW SALES.V_ORDERS AS SELECT"));
    assertTrue(script, script.contains("CREATE TABLE BASE.COUNTRY ("));
    // the begin and end scripts once each; the plain index without a type keyword: the script runs
    assertTrue(script, script.indexOf("-- begin of the create") == script.lastIndexOf("-- begin of the create"));
    assertTrue(script, script.contains("-- end of the create script"));
    assertTrue(script, script.contains("INDEX SALES.IDX_ORDERS_CUSTOMER ON SALES.ORDERS (CUSTOMER_ID);"));
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dbchain", "SA", ""); Statement s = c.createStatement())
    {
      for (String sql : script.replaceAll("(?s)/\\*.*?\\*/|--[^\n]*", "").split(";"))
      {
        if (sql.trim().length() > 0)
        {
          s.execute(sql);
        }
      }
    }

    assertTrue(new File(output, "html/index.html").isFile());
    assertTrue(new File(output, "html/tables/SHOP/CUSTOMER.html").isFile());
    assertTrue(new File(output, "html/indexes/SHOP/IDX_CUSTOMER_NAME.html").isFile());
    Matcher links = Pattern.compile("href=\"((tables|views)_[^\"]+)\"").matcher(read(new File(output, "html/schema_list.html")));
    int count = 0;
    for (; links.find(); count++)
    {
      assertTrue(links.group(1), new File(output, "html/" + links.group(1)).isFile());
    }
    assertEquals(4, count);
    Workbook workbook = Workbook.getWorkbook(new File(output, "shop-db-doc.xls"));
    assertTrue(workbook.getNumberOfSheets() >= 2);
    workbook.close();

    String velocity = read(new File(output, "velocity/model.txt"));
    assertTrue(velocity, velocity.contains("Model shop") && velocity.contains("Schema SHOP: CUSTOMER"));
    assertTrue(read(new File(output, "script/CUSTOMER.txt")).contains("Table SHOP.CUSTOMER: ID NAME CITY"));
  }

  /**
   * A zipped project is read through the reader of its entries.
   * 
   * @throws Exception on error
   */
  @Test
  public void testZippedProject() throws Exception
  {
    File zip = folder.newFile("shop.zip");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip)))
    {
      z.putNextEntry(new ZipEntry("shop.dez"));
      z.write(Files.readAllBytes(new File(MODEL).toPath()));
      z.closeEntry();
    }
    File output = run(zip.getPath());
    assertTrue(out.toString(), read(new File(output, "create-shop-hsql.sql")).contains("CREATE TABLE SHOP.CUSTOMER ("));
  }

  /**
   * A primary key column that is also in a unique constraint stays marked as primary key.
   *
   * @throws Exception on error
   */
  @Test
  public void testPrimaryKeyColumnInUniqueConstraint() throws Exception
  {
    File model = new File(folder.newFolder("unique"), "shop.dez");
    Files.write(model.toPath(), read(new File(MODEL)).replace("<PK><ATTRREF>1</ATTRREF></PK>",
        "<PK><ATTRREF>1</ATTRREF></PK><CONSTRAINT><NAME>UQ_ID_NAME</NAME><ATTRREF>1</ATTRREF><ATTRREF>2</ATTRREF></CONSTRAINT>").getBytes(StandardCharsets.UTF_8));
    File output = run(model.getPath());
    assertTrue(read(new File(output, "create-shop-hsql.sql")).contains("CONSTRAINT UQ_ID_NAME UNIQUE (ID, NAME)"));
    String html = read(new File(output, "html/tables/SHOP/CUSTOMER.html"));
    assertTrue(html, html.contains("column_key.ico"));
  }

  /**
   * Runs the model generator.
   * 
   * @param model the input model
   * @return the output folder
   * @throws IOException on error
   */
  private File run(String model) throws IOException
  {
    File output = new File(folder.getRoot(), "out");
    GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig", "bin/genericapplicaion-torvatra.properties",
        "-config", "bin/model-database-sample.properties", "-out", output.getPath(), model });
    return output;
  }

  /**
   * Reads a file.
   * 
   * @param file the file
   * @return the content
   * @throws IOException on error
   */
  private static String read(File file) throws IOException
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}

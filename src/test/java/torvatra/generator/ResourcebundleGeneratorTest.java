package torvatra.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the resource bundle generator on Excel files made by the test.
 */
public class ResourcebundleGeneratorTest
{
  /**
   * A relative path resolves against the working directory, so the test depends on where it is
   * started.
   */
  private static final String CONFIG = "bin/genericapplicaion-torvatra.properties";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private PrintStream originalOut;
  private ByteArrayOutputStream out;

  @Before
  public void setUp()
  {
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown()
  {
    System.setOut(originalOut);
  }

  /**
   * One sheet: one properties file per language with text, reference and key lines, and the default bundle
   * (a copy of the first language).
   */
  @Test
  public void testPropertiesPerLanguage() throws IOException
  {
    // The sheet is named "base", but no reference sheet is set here, so the files land directly in
    // the output folder.
    File excel = createExcel(new String[] { "base" }, new String[][][] { baseSheet() });
    File output = new File(folder.getRoot(), "out");

    GenericApplicationStarter.main(new String[] { "-type", ResourcebundleGenerator.class.getName(), "-torvatraConfig", CONFIG,
        "-out", output.getPath(), "-prefix", "msg", "-default", "true", excel.getPath() });

    String de = read(new File(output, "msg_de.properties"));
    // The file header pads its label with spaces, hence " +".
    assertTrue(de, de.matches("(?s).*# File +: msg_de.properties\n.*"));
    // Row order is kept. A text row becomes a comment line, the digits-only row a reference
    // comment, and the empty row an empty line.
    assertTrue(de, de.contains("# Greetings\n# reference number: 12\nhello = Grüß dich\n\nmenu.file = Datei\n"));
    assertTrue(read(new File(output, "msg_en.properties")).contains("hello = Hello\n"));
    // With -default true, msg.properties is a copy of the first language column, de.
    assertEquals(de, read(new File(output, "msg.properties")));
  }

  /**
   * A reference sheet and JSON: each sheet gets a folder with the keys of the reference sheet and its own values
   * (an empty cell keeps the reference value).
   */
  @Test
  public void testReferenceSheetWithJson() throws IOException
  {
    String[][] customer = { { "key", "de", "en" }, { "hello", "", "Hi" } };
    File excel = createExcel(new String[] { "base", "customer" }, new String[][][] { baseSheet(), customer });
    File output = new File(folder.getRoot(), "out");

    // Each sheet gets a folder named after it. The customer sheet takes its keys from the base
    // sheet.
    GenericApplicationStarter.main(new String[] { "-type", ResourcebundleGenerator.class.getName(), "-torvatraConfig", CONFIG,
        "-out", output.getPath(), "-referenceSheetName", "base", "-json", "true", excel.getPath() });

    // Dotted keys become nested objects: menu.file gives "menu": { "file": ... }.
    assertEquals("{\n    \"hello\": \"Hello\",\n    \"menu\": {\n        \"file\": \"File\"\n    }\n}\n",
        read(new File(output, "base/en.json")));
    String customerEn = read(new File(output, "customer/en.json"));
    assertTrue(customerEn, customerEn.contains("\"hello\": \"Hi\","));
    assertTrue(customerEn, customerEn.contains("\"file\": \"File\""));
    // The customer's empty de cell keeps the reference value.
    assertTrue(read(new File(output, "customer/de.json")).contains("\"hello\": \"Grüß dich\","));
  }

  /**
   * A JSON value with a double quote, a backslash and a new line stays a valid JSON string.
   */
  @Test
  public void testJsonEscapesValue() throws IOException
  {
    // The value holds a quote, a backslash and a newline character.
    String[][] sheet = { { "key", "en" }, { "quote", "Say \"hi\" \\ bye\nnow" } };
    File excel = createExcel(new String[] { "base" }, new String[][][] { sheet });
    File output = new File(folder.getRoot(), "out");

    GenericApplicationStarter.main(new String[] { "-type", ResourcebundleGenerator.class.getName(), "-torvatraConfig", CONFIG,
        "-out", output.getPath(), "-json", "true", excel.getPath() });

    String en = read(new File(output, "en.json"));
    // In the JSON, each quote and backslash gets a backslash, and the newline is written as \n.
    assertTrue(en, en.contains("\"quote\": \"Say \\\"hi\\\" \\\\ bye\\nnow\"\n"));
  }

  /**
   * With validation a duplicate key is reported and the run ends with errors.
   */
  @Test
  public void testValidateReportsDuplicateKey() throws Exception
  {
    String[][] sheet = { { "key", "de" }, { "hello", "Hallo" }, { "hello", "Servus" } };
    File excel = createExcel(new String[] { "base" }, new String[][][] { sheet });
    File output = new File(folder.getRoot(), "out");

    try
    {
      // start is called directly so the failure arrives as a ModelGeneratorException.
      new ResourcebundleGenerator().start(new String[] { "-out", output.getPath(), "-validate", "true", excel.getPath() });
      fail("duplicate key not reported");
    }
    catch (ModelGeneratorException e)
    {
      assertTrue(out.toString(), out.toString().contains("Duplicate key found [hello]"));
      // A validation failure stops the run before any properties file is written.
      assertFalse(new File(output, "de.properties").exists());
    }
  }

  /**
   * The reference sheet: header, text line, reference line, keys and an empty line.
   * @return the rows
   */
  private String[][] baseSheet()
  {
    // The empty array makes a row without cells, which becomes the empty line of the output.
    return new String[][] { { "key", "de", "en" }, { "# Greetings" }, { "12" }, { "hello", "Grüß dich", "Hello" }, {},
        { "menu.file", "Datei", "File" } };
  }

  /**
   * Creates an Excel file (.xls); a cell of digits only is written as number.
   * @param names the sheet names
   * @param sheets the rows of each sheet
   * @return the file
   * @throws IOException if the file could not be written
   */
  private File createExcel(String[] names, String[][][] sheets) throws IOException
  {
    // Each test calls this once because newFile refuses an existing name.
    File file = folder.newFile("bundle.xls");
    try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream stream = new FileOutputStream(file))
    {
      for (int s = 0; s < names.length; s++)
      {
        Sheet sheet = workbook.createSheet(names[s]);
        for (int r = 0; r < sheets[s].length; r++)
        {
          Row row = sheet.createRow(r);
          for (int c = 0; c < sheets[s][r].length; c++)
          {
            String value = sheets[s][r][c];
            // Digits are written as numeric cells so the reference row reaches the generator as a
            // number. Integer.parseInt limits such cells to the int range.
            if (value.matches("[0-9]+"))
            {
              row.createCell(c).setCellValue(Integer.parseInt(value));
            }
            else
            {
              row.createCell(c).setCellValue(value);
            }
          }
        }
      }
      workbook.write(stream);
    }
    return file;
  }

  /**
   * Reads a file.
   * @param file the file
   * @return the content
   * @throws IOException if the file could not be read
   */
  private String read(File file) throws IOException
  {
    // UTF-8 matches the umlauts written by the generator in the expected texts.
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}

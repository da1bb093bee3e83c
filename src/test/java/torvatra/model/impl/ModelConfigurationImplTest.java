package torvatra.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Properties;

import org.junit.Test;

import torvatra.logger.SimpleLogInformation;
import torvatra.model.ModelType;

/**
 * Tests the writer lookup of the model configuration.
 */
public class ModelConfigurationImplTest
{
  /**
   * Creates the information of a model of the given type.
   */
  private static ModelInformationImpl info(ModelType type)
  {
    return new ModelInformationImpl("Script-DB", "Script-DB", null, "me", null, new Date(), new Date(), type, null);
  }

  /**
   * A script model typed (DB, "Script", ".sql") is written by the file writer configured for the
   * extension .sql; a model of another extension finds no writer.
   */
  @Test
  public void writerIsFoundByFileExtension()
  {
    Properties prop = new Properties();
    // The bracketed name "files" ties this writer to the properties under "model.files.", here the
    // extension .sql.
    prop.setProperty("model.modelWriter.1", "torvatra.model.impl.FileModelWriter [files]");
    prop.setProperty("model.files.extension", ".sql");
    ModelConfigurationImpl config = new ModelConfigurationImpl(new SimpleLogInformation("test"));
    config.addConfig(prop);

    assertTrue(config.getWriter(info(new ModelType(ModelType.DB, "Script", ".sql")), "out") instanceof FileModelWriter);
    // A JAVA model has another extension, so no configured writer matches and the lookup gives
    // null.
    assertNull(config.getWriter(info(ModelType.JAVA), "out"));
  }

  /**
   * A name or parameter list holding another bracket keeps the text after that bracket.
   */
  @Test(timeout = 10000)
  public void nameParserReadsTextAfterNestedBracket()
  {
    // Nested brackets are dropped but the text after them is kept: "[x(y)z]" gives the name "xyz",
    // and "(p [q] r)" gives the parameters p, q, r.
    ModelConfigurationNameParser.ModelConfigurationNameParserResult r = new ModelConfigurationNameParser().parse("a.B [x(y)z] (p [q] r)");
    assertEquals("a.B", r.getClassName());
    assertEquals("xyz", r.getName());
    assertEquals("[p, q, r]", "" + r.getParameters());
  }
}

/*
 * Reads a folder of SQL test resources through the SQL file reader and checks the result. The
 * reader must return one repository that holds two files, and the parsed statements of those files
 * must give exactly four file-and-method pairs.
 */
package torvatra.model.database.impl.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.resource.Configuration;

/**
 * Tests the reader of a folder of SQL files.
 */
public class SQLFileModelReaderTest
{
  /**
   * Every statement of every .sql file of the folder is in the statement model, by file.
   * 
   * @throws Exception on error
   */
  @Test
  public void testReadFolder() throws Exception
  {
    SQLFileModelReader reader = new SQLFileModelReader();
    reader.initialize(null, new Configuration());
    ModelGeneratorResult result = new ModelGeneratorResult(null);
    // Read problems are not checked here; they are checked through result on the next step, and
    // the text of result becomes the assertion message.
    List<? extends IModelRepository> models = reader.read("src/test/resources/model-database/sql", result, null);

    assertFalse(result.toString(), result.hasErrors(ModelGeneratorResult.ErrorType.ERROR));
    assertEquals(1, models.size());
    SQLFileModelRepository repository = (SQLFileModelRepository) models.get(0);
    assertEquals(2, repository.getFileNames().size());
    List<String> methods = new ArrayList<String>();
    for (String file : repository.getFileNames())
    {
      for (SQLStatement statement : repository.getFileContent(file))
      {
        // The greedy regex removes everything up to the last slash, so a path ending in
        // sql/orders.sql becomes orders.sql and the entry reads orders.sql:SELECT.
        methods.add(file.replaceAll(".*/", "") + ":" + statement.getMethodName());
      }
    }
    assertTrue(methods.toString(), methods.contains("orders.sql:SELECT"));
    assertTrue(methods.toString(), methods.contains("orders.sql:UPDATE"));
    assertTrue(methods.toString(), methods.contains("customer.sql:INSERT"));
    assertTrue(methods.toString(), methods.contains("customer.sql:DELETE"));
    // The four contains checks alone would allow extra statements; this size check makes sure
    // nothing beyond those four was read.
    assertEquals(4, methods.size());
  }
}

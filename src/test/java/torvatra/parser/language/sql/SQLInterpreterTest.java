package torvatra.parser.language.sql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import torvatra.database.product.DatabaseProductAttributeType;
import torvatra.logger.SimpleLogInformation;
import torvatra.model.ModelType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IndexMatch;
import torvatra.model.database.ResolvedIndex;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.model.database.impl.DatabaseModelImpl;
import torvatra.model.database.impl.IndexColumnImpl;
import torvatra.model.database.impl.IndexImpl;
import torvatra.model.database.impl.SchemaImpl;
import torvatra.model.database.impl.TableImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.elements.ColumnNameData;
import torvatra.util.KeyValueHolder;

/**
 * Tests the interpreter on a parsed statement and a small database model.
 */
public class SQLInterpreterTest
{
  /**
   * The output columns of a select get their table and type from the model, and a where on the
   * indexed column uses that index.
   *
   * @throws Exception on error
   */
  @Test
  public void testOutputColumnsAndIndex() throws Exception
  {
    SimpleLogInformation logInfo = new SimpleLogInformation("sql");
    DatabaseModelImpl db = new DatabaseModelImpl(logInfo, new ModelInformationImpl("db", ModelType.DB), false);
    SchemaImpl schema = new SchemaImpl("S");
    db.addSchema(schema);
    TableImpl table = new TableImpl(schema, "T1");
    IDBAttribute id = new DBAttributeImpl("ID", table);
    id.setTypeName("INTEGER");
    table.addAttribute(id);
    IDBAttribute name = new DBAttributeImpl("NAME", table);
    name.setTypeName("VARCHAR");
    name.setPrecision(40L);
    table.addAttribute(name);
    IndexImpl index = new IndexImpl(table, "IX_ID");
    index.addIndexColumn(new IndexColumnImpl(index, "ID", id));
    table.addIndex(index);
    schema.addTable(table);

    SQLSymbolTable symbols = new SQLSymbolTable();
    new SQLParser().parse("q", "SELECT t.ID, t.NAME n FROM T1 t WHERE t.ID = ?", symbols);
    SQLStatement statement = symbols.getStatements().values().iterator().next();
    SQLInterpreter interpreter = new SQLInterpreter(logInfo, null, false);

    Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> output = interpreter.searchSQLOutputParameters(db, statement);
    List<String> columns = new ArrayList<String>();
    for (Map.Entry<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> e : output.entrySet())
    {
      columns.add(e.getKey().getTableNameDotColumnName() + " " + e.getKey().getColumnAlias() + " " + e.getValue().getKey().toDBType());
    }
    assertEquals("[T1.ID null INTEGER, T1.NAME n VARCHAR(40)]", columns.toString());

    List<ResolvedIndex> indexes = interpreter.checkIndexAccess(db, statement);
    assertEquals(1, indexes.size());
    assertEquals("IX_ID", indexes.get(0).getIndex().getName());
    assertEquals(IndexMatch.EXACT_INDEX, indexes.get(0).getIndexMatch());
  }
}

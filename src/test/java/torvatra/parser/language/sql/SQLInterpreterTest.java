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
    DatabaseModelImpl db = createModel(logInfo);
    // The alias t must resolve to T1 for both columns. NAME has the alias n; ID has none, so its
    // alias prints as null.
    SQLStatement statement = parse("SELECT t.ID, t.NAME n FROM T1 t WHERE t.ID = ?");
    SQLInterpreter interpreter = new SQLInterpreter(logInfo, null, false);

    Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> output = interpreter.searchSQLOutputParameters(db, statement);
    List<String> columns = new ArrayList<String>();
    // The expected string needs the map to iterate in select-list order, ID before NAME.
    for (Map.Entry<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> e : output.entrySet())
    {
      columns.add(e.getKey().getTableNameDotColumnName() + " " + e.getKey().getColumnAlias() + " " + e.getValue().getKey().toDBType());
    }
    // NAME has precision 40 in the model and prints as VARCHAR(40). ID has no precision and prints
    // as INTEGER alone.
    assertEquals("[T1.ID null INTEGER, T1.NAME n VARCHAR(40)]", columns.toString());

    // The where compares ID, the only column of IX_ID, so the index matches exactly.
    List<ResolvedIndex> indexes = interpreter.checkIndexAccess(db, statement);
    assertEquals(1, indexes.size());
    assertEquals("IX_ID", indexes.get(0).getIndex().getName());
    assertEquals(IndexMatch.EXACT_INDEX, indexes.get(0).getIndexMatch());
  }

  /**
   * The table of an ALTER TABLE and a DROP TABLE statement gives the entity of a column, and a
   * where on a schema-qualified table uses its index.
   *
   * @throws Exception on error
   */
  @Test
  public void testAlterDropAndSchemaQualifiedIndex() throws Exception
  {
    SimpleLogInformation logInfo = new SimpleLogInformation("sql");
    DatabaseModelImpl db = createModel(logInfo);
    SQLInterpreter interpreter = new SQLInterpreter(logInfo, null, false);
    // Both statements name only the table. The column NAME is found in S.T1 through the model, and
    // the key is the schema-qualified name.
    assertEquals("S.T1", interpreter.resolveEntityName(db, "NAME", parse("ALTER TABLE S.T1 ADD CONSTRAINT U1 UNIQUE (NAME)"), null).getKey());
    assertEquals("S.T1", interpreter.resolveEntityName(db, "NAME", parse("DROP TABLE S.T1"), null).getKey());

    // The schema prefix S must not stop the lookup of the indexes of T1.
    List<ResolvedIndex> indexes = interpreter.checkIndexAccess(db, parse("SELECT t.NAME FROM S.T1 t WHERE t.ID = ?"));
    assertEquals(1, indexes.size());
    assertEquals("IX_ID", indexes.get(0).getIndex().getName());
  }

  /**
   * A DROP TABLE statement has no input parameters.
   *
   * @throws Exception on error
   */
  @Test
  public void testDropHasNoInputParameters() throws Exception
  {
    SimpleLogInformation logInfo = new SimpleLogInformation("sql");
    SQLInterpreter interpreter = new SQLInterpreter(logInfo, null, false);
    // A statement without ? or &n parameters gives an empty map, printed as {}.
    assertEquals("{}", interpreter.searchSQLInputParameters(createModel(logInfo), parse("DROP TABLE S.T1")).toString());
  }

  /**
   * Creates the model: schema S with table T1 (ID, NAME) and index IX_ID on ID.
   *
   * @param logInfo the log information
   * @return the model
   */
  private static DatabaseModelImpl createModel(SimpleLogInformation logInfo)
  {
    // The one model of all tests: S.T1 with ID INTEGER, NAME VARCHAR(40) and IX_ID on ID.
    DatabaseModelImpl db = new DatabaseModelImpl(logInfo, new ModelInformationImpl("db", ModelType.DB), false);
    SchemaImpl schema = new SchemaImpl("S");
    db.addSchema(schema);
    TableImpl table = new TableImpl(schema, "T1");
    IDBAttribute id = new DBAttributeImpl("ID", table);
    id.setTypeName("INTEGER");
    table.addAttribute(id);
    IDBAttribute name = new DBAttributeImpl("NAME", table);
    name.setTypeName("VARCHAR");
    // Precision 40 is what prints as VARCHAR(40) in testOutputColumnsAndIndex.
    name.setPrecision(40L);
    table.addAttribute(name);
    IndexImpl index = new IndexImpl(table, "IX_ID");
    // The index column refers to the same attribute object as the table, so the index can be
    // matched to the column.
    index.addIndexColumn(new IndexColumnImpl(index, "ID", id));
    table.addIndex(index);
    schema.addTable(table);
    return db;
  }

  /**
   * Parses one statement.
   *
   * @param sql the statement
   * @return the parsed statement
   * @throws Exception on error
   */
  private static SQLStatement parse(String sql) throws Exception
  {
    SQLSymbolTable symbols = new SQLSymbolTable();
    new SQLParser().parse("q", sql, symbols);
    // Only the first statement of the table is returned; every caller passes a single statement.
    return symbols.getStatements().values().iterator().next();
  }
}

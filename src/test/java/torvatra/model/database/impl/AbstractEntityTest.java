package torvatra.model.database.impl;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torvatra.model.IModelVersion;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.ITable;
import torvatra.model.impl.ModelVersionImpl;
import torvatra.util.version.Version;

/**
 * Tests the clone of an entity.
 */
public class AbstractEntityTest
{
  /**
   * The clone owns copies of the attributes, and its primary key refers to these copies; the
   * original stays unchanged. Attributes are found without regard to case.
   */
  @Test
  public void testCloneRefersToOwnAttributes()
  {
    SchemaImpl schema = new SchemaImpl("S");
    ITable table = new TableImpl(schema, "T");
    IDBAttribute id = new DBAttributeImpl("ID");
    table.addAttribute(id);
    List<IDBRefAttribute> pk = new ArrayList<IDBRefAttribute>();
    pk.add(new DBRefAttributeImpl("ID", table, id));
    table.setPkAttributes(pk);

    ITable clone = table.clone();
    IDBAttribute cloneId = clone.getAttribute("id");
    assertSame(clone, cloneId.getParent());
    assertSame(cloneId, clone.getPkAttributes().get(0).getDBAttributeRef());
    assertSame(id, table.getPkAttributes().get(0).getDBAttributeRef());
    assertSame(table, id.getParent());
  }

  /**
   * A table without indices resolves no index, an exact index wins over a later one that does not
   * match, and a table is found through a named schema of the model that does not hold it.
   */
  @Test
  public void testResolveIndexAndFindTable()
  {
    SchemaImpl schema = new SchemaImpl("S");
    TableImpl table = new TableImpl(schema, "T");
    IDBAttribute a = new DBAttributeImpl("A");
    table.addAttribute(a);
    List<IDBAttribute> attributes = Arrays.asList(a);
    assertNull(table.resolveIndex(attributes));

    IndexImpl exact = new IndexImpl(table, "IDX_A");
    exact.addIndexColumn(new IndexColumnImpl(exact, "A", a));
    IndexImpl other = new IndexImpl(table, "IDX_B");
    other.addIndexColumn(new IndexColumnImpl(other, "B", new DBAttributeImpl("B")));
    table.addIndex(exact);
    table.addIndex(other);
    assertSame(exact, table.resolveIndex(attributes).getIndex());

    DatabaseModelImpl model = new DatabaseModelImpl(null, null, false);
    schema.addTable(table);
    model.addSchema(schema);
    model.addSchema(new SchemaImpl("R"));
    assertSame(table, model.getTable("R", "T"));
  }

  /**
   * Scripts of an entity that the compared entity lacks are reported as create scripts.
   */
  @Test
  public void testCompareReportsAddedEntityScripts()
  {
    IModelVersion v1 = new ModelVersionImpl(new Version(1, 0, 0), null, null, null, null);
    IModelVersion v2 = new ModelVersionImpl(new Version(2, 0, 0), null, null, null, null);
    TableImpl table = new TableImpl(new SchemaImpl("S"), "T");
    EntityScriptsImpl scripts = new EntityScriptsImpl(table);
    table.setEntityScripts(scripts);

    assertTrue(table.compareModel(new ModelElementCompareStatus(v1, v2), new TableImpl(new SchemaImpl("S"), "T")));
    String result = scripts.getModelElementVersionStatus(v2).get(0).toString();
    assertTrue(result, result.contains("CREATE_SCRIPTS"));
  }
}

package torvatra.model.database.impl;

import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.ITable;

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
}

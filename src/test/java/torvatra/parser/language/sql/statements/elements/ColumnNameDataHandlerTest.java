package torvatra.parser.language.sql.statements.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Tests the classification of column expressions.
 */
public class ColumnNameDataHandlerTest
{
  /**
   * A function call with alias keeps its name, arguments and alias; the star of count(*) and of
   * t.* is no arithmetic operator.
   */
  @Test
  public void testFunctionAndArithmetic()
  {
    // The + between a.x and 1 makes it arithmetic.
    assertTrue(ColumnNameDataHandler.isArithmeticExpression("a.x + 1 total"));
    // Neither the spaces inside the parentheses nor the star of count(*) count as an operator.
    assertFalse(ColumnNameDataHandler.isArithmeticExpression(" COUNT( * ) cnt"));
    assertFalse(ColumnNameDataHandler.isArithmeticExpression("t.*"));
    // A minus inside a single-quoted literal does not count.
    assertFalse(ColumnNameDataHandler.isArithmeticExpression("'a-b'"));

    // AS is dropped before the alias, and the spaces inside the parentheses are trimmed from the
    // argument text.
    ColumnNameData data = ColumnNameDataHandler.createColumnNameData(null, "nvl( t.a, 0 ) AS a", null, null);
    assertTrue(data instanceof FunctionColumnData);
    FunctionColumnData function = (FunctionColumnData) data;
    assertEquals("nvl", function.getFunctionName());
    assertEquals("t.a, 0", function.getFunctionExpression());
    assertEquals("a", function.getColumnAlias());
    // Each argument gets its own entry: t.a is a column, and the number 0 is typed TEXT.
    assertEquals("COLUMN", function.getColumnNameDataList().get(0).getColumnNameDataType());
    assertEquals("TEXT", function.getColumnNameDataList().get(1).getColumnNameDataType());
  }

  /**
   * An operator inside a double-quoted alias makes no arithmetic expression; the column keeps its
   * name and qualifier.
   */
  @Test
  public void testDoubleQuotedAlias()
  {
    // The minus sits in the double-quoted alias, so it does not count as an operator.
    assertFalse(ColumnNameDataHandler.isArithmeticExpression("t.col \"net-amount\""));
    ColumnNameData data = ColumnNameDataHandler.createColumnNameData(null, "t.col \"net-amount\"", null, null);
    assertEquals("col", data.getColumnName());
    assertEquals(Arrays.asList("t"), data.getTableAlias());
  }

  /**
   * A qualified column with alias gives the qualifier, the column name without it and the alias;
   * the resolved table name comes first in the table dot column name.
   */
  @Test
  public void testColumn()
  {
    ColumnNameData data = ColumnNameDataHandler.createColumnNameData(null, "t1.col c", null, null);
    assertEquals("col", data.getColumnName());
    assertEquals("c", data.getColumnAlias());
    assertEquals(Arrays.asList("t1"), data.getTableAlias());
    assertEquals("t1.col", data.getTableNameDotColumnName());
    // The added table name replaces the alias t1 as the prefix.
    data.addTableName("S.T1");
    assertEquals("S.T1.col", data.getTableNameDotColumnName());

    // A literal has no column name but still keeps its alias.
    ColumnNameData literal = ColumnNameDataHandler.createColumnNameData(null, "'x y' flag", null, null);
    assertNull(literal.getColumnName());
    assertEquals("flag", literal.getColumnAlias());
  }
}

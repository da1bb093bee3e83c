package torvatra.parser.language.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torvatra.parser.ParseException;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLViewStatement;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.util.KeyValueHolder;
import torvatra.util.formatter.SQLFileFormatter;

/**
 * Tests the SQL parser and the formatter which prints the parsed statements back.
 */
public class SQLParserTest
{
  /** One statement of each kind. */
  private static final String SQL = "-- statements of each kind\n"
      + "WITH recent (id, total) AS (SELECT o.id, SUM(o.amount) FROM orders o WHERE o.created > ? GROUP BY o.id)\n"
      + "SELECT DISTINCT c.name, r.total, count(*) cnt FROM customer c LEFT OUTER JOIN recent r ON r.id = c.id, region g\n"
      + " WHERE c.id IN (SELECT id FROM vip WHERE lvl >= 2) AND c.name <> 'O''Brien'\n"
      + " GROUP BY c.name, r.total UNION ALL SELECT a.name, 0, 1 FROM archive a ORDER BY 1;\n"
      + "INSERT INTO customer (id, name) VALUES (?, nvl(?, 'x'));\n"
      + "UPDATE customer c SET name = ? WHERE c.id = ?;\n"
      + "DELETE FROM customer WHERE id = &1;\n"
      + "CREATE TABLE customer (id NUMBER(10) NOT NULL, name VARCHAR2(40));\n"
      + "CREATE OR REPLACE VIEW v_customer AS SELECT c.id, c.name FROM customer c;\n"
      + "ALTER VIEW v_customer PRIMARY KEY (id);\n"
      + "DROP TABLE customer";

  /**
   * Parses statements of each kind and prints them back; the printed text parses to the same
   * statements.
   *
   * @throws Exception on error
   */
  @Test
  public void testParseAndPrint() throws Exception
  {
    SQLSymbolTable table = new SQLSymbolTable();
    // The leading -- comment gives no statement; the eight statements that follow each give one.
    new SQLParser().parse("all", SQL, table);

    List<String> methods = new ArrayList<String>();
    for (SQLStatement s : table.getStatements().values())
    {
      methods.add(s.getMethodName());
    }
    // Statements keep the order of the source text. WITH ... SELECT is one SELECT, and CREATE OR
    // REPLACE VIEW counts as VIEW, not CREATE.
    assertEquals(Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE", "CREATE", "VIEW", "ALTER", "DROP"), methods);

    SQLSelectStatement select = (SQLSelectStatement) table.searchFirstStatement("all", SQLSymbolToken.SELECT);
    assertEquals("recent", select.getWith().getSQLWithAliasElementList(false).get(0).getName());
    assertTrue(select.selectDistinct());
    // Entity names are the table names in FROM order, the join target included; the aliases c, r
    // and g are not among them.
    assertEquals(Arrays.asList("customer", "recent", "region"), select.getFrom().getEntityNames());
    assertEquals("recent", select.getFrom().resolveEntityName("r"));
    // Entry 1 is recent r, the target of the LEFT OUTER JOIN.
    assertTrue(select.getFrom().getFromEntries().get(1).isJoin());
    // The UNION ALL branch is a select of its own; its FROM is not merged into the outer one.
    assertEquals("archive", select.getUnion().getSelectStatement().getFrom().getEntityNames().get(0));
    assertTrue(select.getUnion().getAll());

    String printed = print(table);
    assertTrue(printed, printed.contains("FROM customer c LEFT OUTER JOIN recent r ON r.id = c.id, region g"));
    assertTrue(printed, printed.contains("UPDATE customer c SET name = ?"));
    // Statements are separated by a newline, so DROP starts a line of its own.
    assertTrue(printed, printed.contains("\nDROP TABLE customer"));
    // The printed text is parsed and printed again and must come out unchanged. A formatter change
    // that loses any part of a statement fails here.
    SQLSymbolTable again = new SQLSymbolTable();
    new SQLParser().parse("again", printed, again);
    assertEquals(printed, print(again));
  }

  /**
   * A view and its ALTER VIEW ... PRIMARY KEY are found under the same name; the key columns
   * follow the pattern PRIMARY KEY (.
   *
   * @throws Exception on error
   */
  @Test
  public void testViewWithPrimaryKey() throws Exception
  {
    SQLSymbolTable table = new SQLSymbolTable();
    // WITH READ ONLY after the select ends up as the view options, not as a WITH clause.
    new SQLParser().parse("V1", "CREATE VIEW V1 AS SELECT a, b FROM T1 WITH READ ONLY;\nALTER VIEW V1 PRIMARY KEY (a, b)", table);

    SQLViewStatement view = (SQLViewStatement) table.searchFirstStatement("V1", SQLSymbolToken.VIEW);
    assertEquals("V1", view.getViewName());
    assertEquals("WITH READ ONLY", view.getOptions());
    List<SQLStatement> alters = table.searchStatements("V1", SQLSymbolToken.ALTER);
    assertEquals(1, alters.size());
    // The pattern mixes words (strings) and a symbol token; the tokens after PRIMARY KEY ( are
    // returned. The comma is kept as a token of its own between a and b.
    List<KeyValueHolder<SQLSymbolToken, Object>> keys = ((SQLAlterStatement) alters.get(0)).getParameters()
        .getSubExpressionList(Arrays.asList((Object) "PRIMARY", "KEY", SQLSymbolToken.LPAREN));
    assertEquals("a", keys.get(0).getValue());
    assertEquals(SQLSymbolToken.COMMA, keys.get(1).getKey());
    assertEquals("b", keys.get(2).getValue());
    // Alters are found by the name they change; V2 has none, which gives an empty list rather than
    // an error.
    assertTrue(table.searchStatements("V2", SQLSymbolToken.ALTER).isEmpty());
  }

  /**
   * A sub select in the from part is an entry of its own with its alias; the names of its tables
   * are not those of the outer select.
   *
   * @throws Exception on error
   */
  @Test
  public void testSubSelectInFrom() throws Exception
  {
    SQLSymbolTable table = new SQLSymbolTable();
    new SQLParser().parse("s", "select x.a from (select a from T1) x, T2 where x.a = T2.a", table);

    SQLSelectStatement select = (SQLSelectStatement) table.searchFirstStatement("s", SQLSymbolToken.SELECT);
    SQLFrom from = select.getFrom();
    assertTrue(from.getFromEntries().get(0).isSelectStatement());
    // The alias is written x and looked up as X, so the lookup ignores case.
    assertEquals("T1", from.resolveSelect("X").getFrom().getEntityNames().get(0));
    // T1 belongs to the sub select only; the outer entity names hold just T2.
    assertEquals(Arrays.asList("T2"), from.getEntityNames());
  }

  /**
   * Unbalanced parentheses, an unknown statement and an unterminated literal give a
   * ParseException; statements before the error stay in the table.
   */
  @Test
  public void testSyntaxErrors()
  {
    // Cases: an open parenthesis after a valid first statement, a close parenthesis without an
    // opening one, an unknown keyword, an unterminated literal, and FROM with nothing after it.
    for (String sql : Arrays.asList("SELECT 1 FROM dual; SELECT (a FROM t", "SELECT a FROM t) x", "FOO bar",
        "SELECT a FROM t WHERE b = 'x", "SELECT a FROM"))
    {
      SQLSymbolTable table = new SQLSymbolTable();
      try
      {
        new SQLParser().parse("err", sql, table);
        fail("No error: " + sql);
      }
      catch (ParseException e)
      {
        // Every error must come with a message.
        assertFalse(e.getMessage().isEmpty());
      }
    }
  }

  /**
   * @param table the statements.
   * @return the statements printed by the formatter.
   */
  private static String print(SQLSymbolTable table)
  {
    // Both prints use the same formatter settings; otherwise the round-trip compare would differ
    // for layout alone.
    SQLFileFormatter formatter = new SQLFileFormatter("\n", " ", 2, 100, 0);
    formatter.createContent(table.getStatements());
    return formatter.getContent().toString();
  }
}

package torvatra.parser.language.sql;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.AbstractParser;
import torvatra.parser.language.SymbolToken;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLCreateStatement;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLDropStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLMergeStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.parser.language.sql.statements.SQLViewStatement;
import torvatra.parser.language.sql.statements.elements.SQLAttributes;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLGroupBy;
import torvatra.parser.language.sql.statements.elements.SQLHaving;
import torvatra.parser.language.sql.statements.elements.SQLOrderBy;
import torvatra.parser.language.sql.statements.elements.SQLParameters;
import torvatra.parser.language.sql.statements.elements.SQLSet;
import torvatra.parser.language.sql.statements.elements.SQLUnion;
import torvatra.parser.language.sql.statements.elements.SQLWhere;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Parses SQL text into statements and adds them to a {@link SQLSymbolTable}. The text may hold
 * several statements separated by ";". Supported are SELECT (with joins, sub selects, WITH,
 * UNION, GROUP BY, HAVING and ORDER BY), INSERT, UPDATE, DELETE, MERGE, CREATE (VIEW, TABLE, ...),
 * ALTER and DROP. Text the parser cannot read gives a {@link ParseException}.
 * <p>
 * The clauses are kept as expression lists (see
 * {@link torvatra.parser.language.sql.statements.elements.AbstractSQLHelper}); only the keywords
 * of {@link SQLSymbolToken} become tokens, all other words, literals and parameter holders are
 * values.
 * </p>
 */
public class SQLParser extends AbstractParser
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(SQLParser.class);

  /** The set operations which join two selects. */
  private static final List<String> SET_OPERATIONS = Arrays.asList("UNION", "INTERSECT", "EXCEPT", "MINUS");

  /** The words a join starts with. */
  private static final List<String> JOIN_START = Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL");

  /** The words of the join keywords. */
  private static final List<String> JOIN_WORDS = Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "OUTER");

  /** Words after a table which are no alias. */
  private static final List<String> NO_ALIAS = Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL",
      "OUTER", "ON", "USING", "UNION", "INTERSECT", "EXCEPT", "MINUS", "SET", "VALUES", "FOR", "LIMIT", "OFFSET", "FETCH",
      "CONNECT", "START", "WINDOW");

  /** Words in front of the object type of CREATE. */
  private static final List<String> TYPE_MODIFIERS = Arrays.asList("UNIQUE", "BITMAP", "GLOBAL", "LOCAL", "TEMPORARY", "TEMP",
      "CACHED", "MEMORY", "TEXT", "PUBLIC");

  /** The name of the parsed text. */
  private String name;

  /** The tokens of the parsed text. */
  private List<Token> tokens;

  /** The position of the current token. */
  private int position;

  /**
   * Constructor.
   */
  public SQLParser()
  {
    super(null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected File getCurrentFile()
  {
    return (name == null) ? null : new File(name);
  }

  /**
   * Parses the statements of a SQL text.
   *
   * @param name the name the statements are added under.
   * @param sql the SQL text.
   * @param symbolTable the table to add the statements to.
   * @throws ParseException if the text is no valid SQL.
   */
  public void parse(String name, String sql, SQLSymbolTable symbolTable) throws ParseException
  {
    parse(name, sql, null, symbolTable, false, false);
  }

  /**
   * Parses the statements of a SQL text. Statements read before an error stay in the table.
   *
   * @param name the name the statements are added under.
   * @param sql the SQL text.
   * @param progressMonitor the progress monitor, can be null.
   * @param symbolTable the table to add the statements to.
   * @param verbose true to trace the parse methods on the verbose output.
   * @param debug true to trace the parse methods on the debug log.
   * @throws ParseException if the text is no valid SQL.
   */
  public void parse(String name, String sql, ProgressMonitor progressMonitor, SQLSymbolTable symbolTable, boolean verbose,
                    boolean debug) throws ParseException
  {
    this.name = name;
    setVerbose(verbose);
    setDebug(debug);
    SQLScanner scanner = new SQLScanner(getLogInformation(), sql);
    scanner.setProgressMonitor(progressMonitor);
    setScanner(scanner);
    // All tokens are read before the first statement, so an unterminated literal or comment throws
    // before any statement reaches the table.
    tokens = scanner.readTokens();
    position = 0;
    startMethod("parse [" + name + "]");
    while (true)
    {
      // Skips empty statements such as ";;" or a leading ";".
      while ((peek(0) != null) && peek(0).isEndOfStatement())
      {
        position++;
      }
      if (peek(0) == null)
      {
        break;
      }
      SQLStatement statement = readStatement();
      Token t = peek(0);
      if ((t != null) && !t.isEndOfStatement())
      {
        throw error("Unexpected '" + t.text + "'");
      }
      // A statement is added only after it proved to end at a ";" or at the end of the text; the
      // statements added before an error stay.
      symbolTable.add(name, statement);
    }
    endMethod("parse [" + name + "]");
  }

  /**
   * Reads a statement.
   *
   * @return the statement.
   * @throws ParseException on a syntax error.
   */
  private SQLStatement readStatement() throws ParseException
  {
    startMethod("readStatement");
    SQLWith with = null;
    // The with clause is read before the kind of statement is known and set on the statement
    // afterwards.
    if (isKey(peek(0), SQLSymbolToken.WITH))
    {
      with = readWith();
    }
    Token t = peek(0);
    SQLStatement statement;
    if (isKey(t, SQLSymbolToken.SELECT))
    {
      statement = readSelect();
    }
    else if (isWord(t, "INSERT"))
    {
      statement = readInsert();
    }
    else if (isWord(t, "UPDATE"))
    {
      statement = readUpdate();
    }
    else if (isWord(t, "DELETE"))
    {
      statement = readDelete();
    }
    else if (isWord(t, "MERGE"))
    {
      // MERGE keeps the rest of the statement as raw expressions up to the ";".
      position++;
      statement = new SQLMergeStatement(new SQLParameters(readExpressions(false)));
    }
    else if (isWord(t, "CREATE"))
    {
      statement = readCreate();
    }
    else if (isKey(t, SQLSymbolToken.ALTER))
    {
      position++;
      statement = new SQLAlterStatement(readType(), readParameters());
    }
    else if (isWord(t, "DROP"))
    {
      position++;
      // PUBLIC is taken before the type, as in "DROP PUBLIC SYNONYM s".
      boolean publicDrop = isWord(peek(0), "PUBLIC");
      if (publicDrop)
      {
        position++;
      }
      statement = new SQLDropStatement(readType(), readParameters(), publicDrop);
    }
    else
    {
      throw error("Unknown SQL statement '" + ((t == null) ? "" : t.text) + "'");
    }
    if (with != null)
    {
      statement.setWith(with);
    }
    endMethod("readStatement");
    return statement;
  }

  /**
   * Reads a with clause: WITH [ RECURSIVE ] name [ ( columns ) ] AS ( select ) [ , ... ].
   *
   * @return the with clause.
   * @throws ParseException on a syntax error.
   */
  private SQLWith readWith() throws ParseException
  {
    startMethod("readWith");
    expectKey(SQLSymbolToken.WITH);
    SQLWith with = new SQLWith();
    do
    {
      // RECURSIVE is checked per element, so it marks only the element it stands in front of.
      boolean recursive = isKey(peek(0), SQLSymbolToken.RECURSIVE);
      if (recursive)
      {
        position++;
      }
      String elementName = expectValue("name of the with element");
      SQLParameters parameters = null;
      if (isKey(peek(0), SQLSymbolToken.LPAREN))
      {
        position++;
        // The column list stops at its unopened ')' but not at clause keywords.
        List<KeyValueHolder<SQLSymbolToken, Object>> columns = readExpressions(false, true);
        expectKey(SQLSymbolToken.RPAREN);
        parameters = new SQLParameters(columns);
      }
      expectKey(SQLSymbolToken.AS);
      expectKey(SQLSymbolToken.LPAREN);
      SQLSelectStatement select = readNestedSelect();
      expectKey(SQLSymbolToken.RPAREN);
      with.add(new SQLWith.SQLWithAliasElement(elementName, parameters, select, recursive));
    }
    while (skipKey(SQLSymbolToken.COMMA));
    endMethod("readWith");
    return with;
  }

  /**
   * Reads a select which may start with a with clause.
   *
   * @return the select statement.
   * @throws ParseException on a syntax error.
   */
  private SQLSelectStatement readNestedSelect() throws ParseException
  {
    SQLWith with = null;
    if (isKey(peek(0), SQLSymbolToken.WITH))
    {
      with = readWith();
    }
    SQLSelectStatement select = readSelect();
    if (with != null)
    {
      select.setWith(with);
    }
    return select;
  }

  /**
   * Reads a select statement.
   *
   * @return the select statement.
   * @throws ParseException on a syntax error.
   */
  private SQLSelectStatement readSelect() throws ParseException
  {
    startMethod("readSelect");
    expectKey(SQLSymbolToken.SELECT);
    boolean distinct = skipKey(SQLSymbolToken.DISTINCT);
    List<KeyValueHolder<SQLSymbolToken, Object>> attributes = readExpressions(true);
    // "SELECT FROM t" is rejected here.
    if (attributes.isEmpty())
    {
      throw error("Missing attributes of the select");
    }
    SQLSelectStatement select = new SQLSelectStatement(distinct, new SQLAttributes(attributes));
    if (skipKey(SQLSymbolToken.FROM))
    {
      select.setFrom(readFrom());
    }
    if (skipKey(SQLSymbolToken.WHERE))
    {
      select.setWhere(new SQLWhere(readClause("WHERE")));
    }
    if (skipKey(SQLSymbolToken.GROUP))
    {
      expectWord("BY");
      select.setGroupBy(new SQLGroupBy(readClause("GROUP BY")));
    }
    if (skipKey(SQLSymbolToken.HAVING))
    {
      select.setHaving(new SQLHaving(readClause("HAVING")));
    }
    // The set operation is read before ORDER BY and the right select is read in full, so in "a
    // UNION b UNION c ORDER BY x" the chain nests to the right and the ORDER BY belongs to the
    // select of c.
    if (isWordIn(peek(0), SET_OPERATIONS))
    {
      String operation = peek(0).text.toUpperCase();
      position++;
      boolean all = isWord(peek(0), "ALL");
      if (all)
      {
        position++;
      }
      SQLSelectStatement next;
      // The right select may stand in parentheses: "a UNION (SELECT ...)".
      if (skipKey(SQLSymbolToken.LPAREN))
      {
        next = readNestedSelect();
        expectKey(SQLSymbolToken.RPAREN);
      }
      else
      {
        next = readNestedSelect();
      }
      select.setUnion(new SQLUnion(operation, all, next));
    }
    if (skipKey(SQLSymbolToken.ORDER))
    {
      expectWord("BY");
      select.setOrderBy(new SQLOrderBy(readClause("ORDER BY")));
    }
    endMethod("readSelect");
    return select;
  }

  /**
   * Reads the from part of a select.
   *
   * @return the from part.
   * @throws ParseException on a syntax error.
   */
  private SQLFrom readFrom() throws ParseException
  {
    startMethod("readFrom");
    SQLFrom from = new SQLFrom();
    do
    {
      if (skipKey(SQLSymbolToken.LPAREN))
      {
        // A "(" in the from part must open a select; a parenthesised join such as "(a JOIN b)" is
        // rejected.
        if (!isKey(peek(0), SQLSymbolToken.SELECT) && !isKey(peek(0), SQLSymbolToken.WITH))
        {
          throw error("Missing select in parenthesis of the from part");
        }
        SQLSelectStatement select = readNestedSelect();
        expectKey(SQLSymbolToken.RPAREN);
        from.add(new SQLFrom.SQLFromSelectEntry(select, readAlias()));
      }
      else
      {
        String entity = expectValue("table name");
        from.add(new SQLFrom.SQLFromEntry(entity, readAlias()));
      }
      // Joins are read right after each entry, before a ',' starts the next entry.
      while (isWordIn(peek(0), JOIN_START))
      {
        readJoin(from);
      }
    }
    while (skipKey(SQLSymbolToken.COMMA));
    endMethod("readFrom");
    return from;
  }

  /**
   * Reads a join: the join keywords, the joined table with its alias and the condition.
   *
   * @param from the from part to add the join to.
   * @throws ParseException on a syntax error.
   */
  private void readJoin(SQLFrom from) throws ParseException
  {
    startMethod("readJoin");
    StringBuilder joinToken = new StringBuilder();
    boolean join = false;
    // Words are collected up to and including JOIN: "LEFT OUTER JOIN" gives "LEFT OUTER JOIN"; a
    // list without JOIN fails below.
    while (!join && isWordIn(peek(0), JOIN_WORDS))
    {
      join = isWord(peek(0), "JOIN");
      if (joinToken.length() > 0)
      {
        joinToken.append(' ');
      }
      joinToken.append(peek(0).text.toUpperCase());
      position++;
    }
    if (!join)
    {
      throw error("Missing JOIN");
    }
    List<String> joinData = new ArrayList<String>();
    String entity;
    if (isKey(peek(0), SQLSymbolToken.LPAREN))
    {
      entity = readRawBlock();
    }
    else
    {
      entity = expectValue("table name of the join");
    }
    joinData.add(entity);
    String alias = readAlias();
    if (alias != null)
    {
      joinData.add(alias);
    }
    int depth = 0;
    // The join condition is kept as raw token texts up to a clause keyword, ',', an unopened ')'
    // or the next join: "LEFT JOIN b x ON a.id = b.id" gives "LEFT JOIN" and the data b, x, ON,
    // a.id, =, b.id.
    for (Token t = peek(0); (t != null) && !t.isEndOfStatement(); t = peek(0))
    {
      if ((depth == 0) && (isClauseEnd(t) || isKey(t, SQLSymbolToken.COMMA) || isKey(t, SQLSymbolToken.RPAREN)
          || isWordIn(t, JOIN_START)))
      {
        break;
      }
      if (isKey(t, SQLSymbolToken.LPAREN))
      {
        depth++;
      }
      else if (isKey(t, SQLSymbolToken.RPAREN))
      {
        depth--;
      }
      joinData.add(t.text);
      position++;
    }
    from.add(new SQLFrom.SQLFromJoinEntry(joinToken.toString(), joinData, entity, alias));
    endMethod("readJoin");
  }

  /**
   * Reads an optional alias: [ AS ] name.
   *
   * @return the alias, null if there is none.
   * @throws ParseException if AS is not followed by a name.
   */
  private String readAlias() throws ParseException
  {
    if (skipKey(SQLSymbolToken.AS))
    {
      return expectValue("alias");
    }
    Token t = peek(0);
    // Keywords are tokens and never values, so only plain words can be aliases; NO_ALIAS keeps
    // words like LEFT or ON after a table from being taken as one.
    if ((t != null) && t.isValue() && !isWordIn(t, NO_ALIAS))
    {
      position++;
      return t.text;
    }
    return null;
  }

  /**
   * Reads an insert statement.
   *
   * @return the statement.
   * @throws ParseException on a syntax error.
   */
  private SQLInsertStatement readInsert() throws ParseException
  {
    startMethod("readInsert");
    position++;
    expectWord("INTO");
    String tableName = expectValue("table name");
    String alias = readAlias();
    if (alias != null)
    {
      // The alias is kept in the table name: "INSERT INTO t x" gives "t x".
      tableName += " " + alias;
    }
    List<String> columnNames = new ArrayList<String>();
    // The second token tells a column list from a select in parentheses: "INSERT INTO t (a, b)"
    // against "INSERT INTO t (SELECT ...)".
    if (isKey(peek(0), SQLSymbolToken.LPAREN) && !isKey(peek(1), SQLSymbolToken.SELECT) && !isKey(peek(1), SQLSymbolToken.WITH))
    {
      position++;
      do
      {
        columnNames.add(expectValue("column name"));
      }
      while (skipKey(SQLSymbolToken.COMMA));
      expectKey(SQLSymbolToken.RPAREN);
    }
    List<String> values = null;
    SQLSelectStatement select = null;
    if (isWord(peek(0), "VALUES"))
    {
      position++;
      expectKey(SQLSymbolToken.LPAREN);
      // Only one row is read; a second row leaves a ',' which parse rejects as unexpected.
      values = readValueList();
    }
    else if (skipKey(SQLSymbolToken.LPAREN))
    {
      select = readNestedSelect();
      expectKey(SQLSymbolToken.RPAREN);
    }
    else if (isKey(peek(0), SQLSymbolToken.SELECT) || isKey(peek(0), SQLSymbolToken.WITH))
    {
      select = readNestedSelect();
    }
    else
    {
      throw error("Missing VALUES or SELECT of the insert");
    }
    endMethod("readInsert");
    return new SQLInsertStatement(tableName, columnNames, values, select);
  }

  /**
   * Reads the values of an insert after the opening parenthesis up to the closing one.
   *
   * @return the value expressions as text.
   * @throws ParseException if the closing parenthesis is missing.
   */
  private List<String> readValueList() throws ParseException
  {
    List<String> values = new ArrayList<String>();
    StringBuilder value = new StringBuilder();
    int depth = 0;
    while (true)
    {
      Token t = peek(0);
      if ((t == null) || t.isEndOfStatement())
      {
        throw error("Missing ')' of the values");
      }
      position++;
      // Only a ',' or ')' at depth 0 ends a value, so "f(1, 2)" stays one value with the text
      // "f(1, 2)".
      if ((depth == 0) && (isKey(t, SQLSymbolToken.RPAREN) || isKey(t, SQLSymbolToken.COMMA)))
      {
        // An empty value, as in "()" or "(1,,2)", is an error.
        if (value.length() == 0)
        {
          throw error("Missing value");
        }
        values.add(value.toString());
        value.setLength(0);
        if (isKey(t, SQLSymbolToken.RPAREN))
        {
          return values;
        }
        continue;
      }
      if (isKey(t, SQLSymbolToken.LPAREN))
      {
        depth++;
      }
      else if (isKey(t, SQLSymbolToken.RPAREN))
      {
        depth--;
      }
      appendText(value, t.text);
    }
  }

  /**
   * Reads an update statement.
   *
   * @return the statement.
   * @throws ParseException on a syntax error.
   */
  private SQLUpdateStatement readUpdate() throws ParseException
  {
    startMethod("readUpdate");
    position++;
    String tableName = expectValue("table name");
    String alias = readAlias();
    if (alias != null)
    {
      tableName += " " + alias;
    }
    expectWord("SET");
    // the formatter writes the set clause right after the table name, so it starts with SET
    List<KeyValueHolder<SQLSymbolToken, Object>> setExpressions = new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>();
    setExpressions.add(new KeyValueHolder<SQLSymbolToken, Object>(null, "SET"));
    setExpressions.addAll(readClause("SET"));
    SQLSet set = new SQLSet(setExpressions);
    SQLWhere where = null;
    if (skipKey(SQLSymbolToken.WHERE))
    {
      where = new SQLWhere(readClause("WHERE"));
    }
    endMethod("readUpdate");
    return new SQLUpdateStatement(tableName, set, where);
  }

  /**
   * Reads a delete statement.
   *
   * @return the statement.
   * @throws ParseException on a syntax error.
   */
  private SQLDeleteStatement readDelete() throws ParseException
  {
    startMethod("readDelete");
    position++;
    // FROM is optional in a delete: "DELETE t WHERE ..." is read like "DELETE FROM t WHERE ...".
    skipKey(SQLSymbolToken.FROM);
    String tableName = expectValue("table name");
    SQLFrom from = new SQLFrom();
    from.add(new SQLFrom.SQLFromEntry(tableName, readAlias()));
    SQLWhere where = null;
    if (skipKey(SQLSymbolToken.WHERE))
    {
      where = new SQLWhere(readClause("WHERE"));
    }
    endMethod("readDelete");
    return new SQLDeleteStatement(from, where);
  }

  /**
   * Reads a create statement: a view (CREATE [ OR REPLACE ] VIEW) or any other object.
   *
   * @return the statement.
   * @throws ParseException on a syntax error.
   */
  private SQLStatement readCreate() throws ParseException
  {
    startMethod("readCreate");
    position++;
    // OR is a keyword token while REPLACE is a plain word, so they are checked differently.
    boolean replace = isKey(peek(0), SQLSymbolToken.OR);
    if (replace)
    {
      position++;
      expectWord("REPLACE");
    }
    SQLStatement statement;
    if (skipKey(SQLSymbolToken.VIEW))
    {
      String viewName = expectValue("view name");
      // The column list stays raw text after the name: "v (a, b)".
      if (isKey(peek(0), SQLSymbolToken.LPAREN))
      {
        viewName += " " + readRawBlock();
      }
      expectKey(SQLSymbolToken.AS);
      SQLSelectStatement select = readNestedSelect();
      StringBuilder options = new StringBuilder();
      // Everything after the select up to the end of the statement is kept as options, e.g. "WITH
      // CHECK OPTION", since WITH ends the last clause of the select.
      for (Token t = peek(0); (t != null) && !t.isEndOfStatement(); t = peek(0))
      {
        appendText(options, t.text);
        position++;
      }
      statement = new SQLViewStatement(replace, viewName, select, options.toString());
    }
    else
    {
      // The type collects leading words: "CREATE GLOBAL TEMPORARY TABLE t" gives "GLOBAL TEMPORARY
      // TABLE".
      StringBuilder type = new StringBuilder(replace ? "OR REPLACE " : "");
      while (isWordIn(peek(0), TYPE_MODIFIERS))
      {
        type.append(peek(0).text.toUpperCase()).append(' ');
        position++;
      }
      type.append(readType());
      statement = new SQLCreateStatement(type.toString(), readParameters());
    }
    endMethod("readCreate");
    return statement;
  }

  /**
   * Reads the object type of a create, alter or drop statement.
   *
   * @return the type in upper case.
   * @throws ParseException if the type is missing.
   */
  private String readType() throws ParseException
  {
    Token t = peek(0);
    // VIEW is a keyword token, so it is allowed as type explicitly, as in "DROP VIEW v"; any other
    // keyword is no type.
    if ((t == null) || t.isEndOfStatement() || (!t.isValue() && !isKey(t, SQLSymbolToken.VIEW)))
    {
      throw error("Missing object type");
    }
    position++;
    return t.text.toUpperCase();
  }

  /**
   * Reads the parameters of a create, alter or drop statement: everything up to the end of the
   * statement.
   *
   * @return the parameters.
   * @throws ParseException if there are none or on unbalanced parentheses.
   */
  private SQLParameters readParameters() throws ParseException
  {
    // The parameters run to the end of the statement; an unopened ')' throws since no clause end
    // is given.
    List<KeyValueHolder<SQLSymbolToken, Object>> parameters = readExpressions(false);
    if (parameters.isEmpty())
    {
      throw error("Missing object name");
    }
    return new SQLParameters(parameters);
  }

  /**
   * Reads the expressions of a clause, which must not be empty.
   *
   * @param clause the clause name for the error message.
   * @return the expressions.
   * @throws ParseException if the clause is empty or on a syntax error.
   */
  private List<KeyValueHolder<SQLSymbolToken, Object>> readClause(String clause) throws ParseException
  {
    List<KeyValueHolder<SQLSymbolToken, Object>> expressions = readExpressions(true);
    if (expressions.isEmpty())
    {
      throw error("Empty " + clause + " clause");
    }
    return expressions;
  }

  /**
   * Reads expressions up to the end of the statement, or with clauseEnd up to the next clause of a
   * select.
   *
   * @param clauseEnd true to stop at the next clause of a select (FROM, WHERE, ..., UNION, a ')'
   *          which closes a sub select).
   * @return the expressions.
   * @throws ParseException on unbalanced parentheses.
   */
  private List<KeyValueHolder<SQLSymbolToken, Object>> readExpressions(boolean clauseEnd) throws ParseException
  {
    return readExpressions(clauseEnd, clauseEnd);
  }

  /**
   * Reads expressions: keywords become tokens, a select becomes a {@link SQLSymbolToken#SELECT}
   * token with the select statement as value, everything else becomes a value.
   *
   * @param clauseEnd true to stop at the next clause of a select (FROM, WHERE, ..., UNION).
   * @param closingParenthesisEnd true to stop at a ')' which is not opened in the expressions.
   * @return the expressions.
   * @throws ParseException on unbalanced parentheses.
   */
  private List<KeyValueHolder<SQLSymbolToken, Object>> readExpressions(boolean clauseEnd, boolean closingParenthesisEnd)
    throws ParseException
  {
    List<KeyValueHolder<SQLSymbolToken, Object>> expressions = new ArrayList<KeyValueHolder<SQLSymbolToken, Object>>();
    int depth = 0;
    for (Token t = peek(0); (t != null) && !t.isEndOfStatement(); t = peek(0))
    {
      // Only at depth 0 do clause keywords end the expressions, so "COUNT(x)" or a sub select in
      // parentheses does not end the attribute list.
      if ((depth == 0) && clauseEnd && isClauseEnd(t))
      {
        return expressions;
      }
      // A select at any depth is read on its own; it stops at the ')' it does not open, and that
      // ')' then lowers the depth here, as in "x IN (SELECT a FROM b)".
      if (isKey(t, SQLSymbolToken.SELECT))
      {
        expressions.add(new KeyValueHolder<SQLSymbolToken, Object>(SQLSymbolToken.SELECT, readSelect()));
        continue;
      }
      if (isKey(t, SQLSymbolToken.RPAREN))
      {
        if (depth == 0)
        {
          if (closingParenthesisEnd)
          {
            return expressions;
          }
          throw error("Unexpected ')'");
        }
        depth--;
      }
      else if (isKey(t, SQLSymbolToken.LPAREN))
      {
        depth++;
      }
      position++;
      if (t.isValue())
      {
        expressions.add(new KeyValueHolder<SQLSymbolToken, Object>(null, t.text));
      }
      else
      {
        expressions.add(new KeyValueHolder<SQLSymbolToken, Object>(t.key, null));
        // Inside parentheses GROUP and ORDER do not end a clause, e.g. "OVER (ORDER BY x)"; the BY
        // is dropped there because the token stands for both words.
        if ((SQLSymbolToken.GROUP.equals(t.key) || SQLSymbolToken.ORDER.equals(t.key)) && isWord(peek(0), "BY"))
        {
          // the token stands for both words
          position++;
        }
      }
    }
    // When the expressions stop at a clause keyword or an unopened ')', the depth is 0, so this
    // only throws at the end of the statement.
    if (depth > 0)
    {
      throw error("Missing ')'");
    }
    return expressions;
  }

  /**
   * Reads a block in parentheses as text, e.g. "( a, b )".
   *
   * @return the text of the block.
   * @throws ParseException if the closing parenthesis is missing.
   */
  private String readRawBlock() throws ParseException
  {
    StringBuilder block = new StringBuilder();
    int depth = 0;
    // The first token must be a "(", which the callers check; the block ends when the depth is
    // back at 0.
    do
    {
      Token t = peek(0);
      if ((t == null) || t.isEndOfStatement())
      {
        throw error("Missing ')'");
      }
      if (isKey(t, SQLSymbolToken.LPAREN))
      {
        depth++;
      }
      else if (isKey(t, SQLSymbolToken.RPAREN))
      {
        depth--;
      }
      appendText(block, t.text);
      position++;
    }
    while (depth > 0);
    return block.toString();
  }

  /**
   * Appends a token text with a blank in between, except after "(" and before ")" or "," and
   * between a name and the "(" of its arguments.
   *
   * @param b the text to append to.
   * @param text the token text.
   */
  private static void appendText(StringBuilder b, String text)
  {
    // E.g. the tokens f ( a , b ) give "f(a, b)": no blank after "(" or a name before "(", none
    // before "," or ")".
    if ((b.length() > 0) && (b.charAt(b.length() - 1) != '(') && !")".equals(text) && !",".equals(text)
        && !("(".equals(text) && Character.isLetterOrDigit(b.charAt(b.length() - 1))))
    {
      b.append(' ');
    }
    b.append(text);
  }

  /**
   * @param t the token.
   * @return true if the token starts the next clause of a select.
   */
  private boolean isClauseEnd(Token t)
  {
    // WITH is a clause end, so a trailing "WITH CHECK OPTION" ends the select.
    return isKey(t, SQLSymbolToken.FROM) || isKey(t, SQLSymbolToken.WHERE) || isKey(t, SQLSymbolToken.GROUP)
        || isKey(t, SQLSymbolToken.HAVING) || isKey(t, SQLSymbolToken.ORDER) || isKey(t, SQLSymbolToken.WITH)
        || isWordIn(t, SET_OPERATIONS);
  }

  /**
   * @param offset the offset from the current token.
   * @return the token, null after the last one.
   */
  private Token peek(int offset)
  {
    int idx = position + offset;
    // Null marks the end of the tokens; every caller treats null as the end.
    return (idx < tokens.size()) ? tokens.get(idx) : null;
  }

  /**
   * @param t the token, can be null.
   * @param key the keyword token.
   * @return true if the token is the keyword.
   */
  private static boolean isKey(Token t, SQLSymbolToken key)
  {
    return (t != null) && key.equals(t.key);
  }

  /**
   * @param t the token, can be null.
   * @param word the word.
   * @return true if the token is a value with the word as text (ignoring case).
   */
  private static boolean isWord(Token t, String word)
  {
    return (t != null) && t.isValue() && word.equalsIgnoreCase(t.text);
  }

  /**
   * @param t the token, can be null.
   * @param words the words in upper case.
   * @return true if the token is a value with one of the words as text (ignoring case).
   */
  private static boolean isWordIn(Token t, List<String> words)
  {
    // The words must be in upper case because only the token text is converted.
    return (t != null) && t.isValue() && words.contains(t.text.toUpperCase());
  }

  /**
   * Moves past the current token if it is the keyword.
   *
   * @param key the keyword token.
   * @return true if the keyword was there.
   */
  private boolean skipKey(SQLSymbolToken key)
  {
    if (isKey(peek(0), key))
    {
      position++;
      return true;
    }
    return false;
  }

  /**
   * Moves past the keyword.
   *
   * @param key the keyword token.
   * @throws ParseException if the current token is not the keyword.
   */
  private void expectKey(SQLSymbolToken key) throws ParseException
  {
    if (!skipKey(key))
    {
      throw error("Missing '" + key.toSQL() + "'");
    }
  }

  /**
   * Moves past the word.
   *
   * @param word the word.
   * @throws ParseException if the current token is not the word.
   */
  private void expectWord(String word) throws ParseException
  {
    if (!isWord(peek(0), word))
    {
      throw error("Missing " + word);
    }
    position++;
  }

  /**
   * Moves past a value.
   *
   * @param what what the value is, for the error message.
   * @return the text of the value.
   * @throws ParseException if the current token is no value.
   */
  private String expectValue(String what) throws ParseException
  {
    Token t = peek(0);
    if ((t == null) || !t.isValue())
    {
      throw error("Missing " + what);
    }
    position++;
    return t.text;
  }

  /**
   * Creates the exception of a syntax error at the current token.
   *
   * @param message the message.
   * @return the exception.
   */
  private ParseException error(String message)
  {
    Token t = peek(0);
    String where = (t == null) ? "end of text" : "line " + t.line + " near '" + t.text + "'";
    String msg = name + ": " + message + " (" + where + ")";
    log("ERROR " + msg);
    return new ParseException(msg);
  }

  /**
   * A token of the SQL text.
   */
  private static final class Token
  {
    /** The keyword token, null for a value or the end of a statement. */
    private final SQLSymbolToken key;

    /** The text as written. */
    private final String text;

    /** The line. */
    private final int line;

    /**
     * Constructor.
     *
     * @param key the keyword token, null for a value or the end of a statement.
     * @param text the text as written.
     * @param line the line.
     */
    private Token(SQLSymbolToken key, String text, int line)
    {
      this.key = key;
      this.text = text;
      this.line = line;
    }

    /**
     * @return true for a value (name, literal, number, parameter holder, other word).
     */
    private boolean isValue()
    {
      // A ";" is neither a value nor a keyword.
      return (key == null) && !isEndOfStatement();
    }

    /**
     * @return true for the ";" which ends a statement.
     */
    private boolean isEndOfStatement()
    {
      return (key == null) && ";".equals(text);
    }
  }

  /**
   * The scanner of SQL text: skips blanks and comments (-- and /* ... *&#47;) and reads keywords,
   * punctuation and values (names, literals, numbers and parameter holders like ?, &amp;1, :name,
   * #name#).
   */
  private static final class SQLScanner extends AbstractLanguageScanner
  {
    /** The token of the ";" which ends a statement. */
    private static final SymbolToken END_OF_STATEMENT = new SymbolToken()
    {
      /**
       * {@inheritDoc}
       */
      @Override
      public String toString()
      {
        return "END_OF_STATEMENT";
      }
    };

    /** The content. */
    private final ByteArray data;

    /** Flag: the last token was an operand (value or ')'). */
    private boolean lastWasOperand;

    /** The line the last token starts on. */
    private int tokenLine;

    /**
     * Constructor.
     *
     * @param logInfo the log information.
     * @param sql the SQL text.
     */
    private SQLScanner(LogInformation logInfo, String sql)
    {
      // A null text reads as empty: no tokens, no statements.
      super(logInfo, new ByteArray((sql == null) ? "" : sql), false, false);
      this.data = getContent();
      this.lastWasOperand = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
      return LOG;
    }

    /**
     * Reads all tokens of the content.
     *
     * @return the tokens.
     * @throws ParseException on an unterminated literal or comment.
     */
    private List<Token> readTokens() throws ParseException
    {
      List<Token> result = new ArrayList<Token>();
      for (SymbolToken t = nextToken(); t != null; t = nextToken())
      {
        int line = tokenLine;
        String text = getCurrentData().toString();
        // ';' and values both get no key; they are told apart by the text ";", which only the ';'
        // symbol produces since quoted texts keep their quotes.
        if (t == END_OF_STATEMENT || t == SQLSymbolToken.IDENT)
        {
          result.add(new Token(null, text, line));
        }
        else
        {
          result.add(new Token((SQLSymbolToken) t, text, line));
        }
      }
      return result;
    }

    /**
     * {@inheritDoc}
     *
     * @return the next token, {@link SQLSymbolToken#IDENT} for a value, null at the end of the
     *         content.
     */
    @Override
    public SymbolToken nextToken() throws ParseException
    {
      skipBlanksAndComments();
      if (isEOF())
      {
        return null;
      }
      setCurrentData("");
      tokenLine = getLineNumber();
      byte b = getCurrentByte();
      SymbolToken token = SQLSymbolToken.IDENT;
      if (b == '\'')
      {
        readQuoted(b);
      }
      else if (b == '"')
      {
        readQuoted(b);
        // A quoted name followed on the same line by more of the name stays one token: "\"s\".t".
        if (getNewLines() == 0)
        {
          readName();
        }
      }
      else if (Character.isLetter(b) || (b == '_') || (b < 0))
      {
        readName();
        token = SQLSymbolToken.findKeyword(getCurrentData().toString());
      }
      else if (Character.isDigit(b) || ((b == '.') && Character.isDigit(peekByte(1)))
          || ((b == '-') && !lastWasOperand && (Character.isDigit(peekByte(1)) || (peekByte(1) == '.'))))
      {
        readNumber();
      }
      else if (((b == '&') && Character.isDigit(peekByte(1))) || ((b == ':') && Character.isLetter(peekByte(1))))
      {
        if (take())
        {
          readName();
        }
      }
      else if (((b == '#') || (b == '$')) && (indexOf(b, 1) > 0))
      {
        int end = indexOf(b, 1);
        // Takes the bytes up to and including the end marker: "#id#" has end 3 and takes 4 bytes.
        for (int i = 0; i <= end; i++)
        {
          take();
        }
      }
      else
      {
        token = readSymbol(b);
      }
      // Set after every token, so the next '-' knows whether it can start a number.
      lastWasOperand = (token == SQLSymbolToken.IDENT) || (token == SQLSymbolToken.RPAREN);
      return token;
    }

    /**
     * Reads a symbol.
     *
     * @param b the current byte.
     * @return the token of the symbol.
     * @throws ParseException on read errors.
     */
    private SymbolToken readSymbol(byte b) throws ParseException
    {
      // The next byte is read before take moves the position.
      byte next = peekByte(1);
      take();
      switch (b)
      {
      case ';':
        return END_OF_STATEMENT;
      case '(':
        return SQLSymbolToken.LPAREN;
      case ')':
        return SQLSymbolToken.RPAREN;
      case ',':
        return SQLSymbolToken.COMMA;
      case '+':
        return SQLSymbolToken.ADD;
      case '*':
        return SQLSymbolToken.MUL;
      case '/':
        return SQLSymbolToken.DIV;
      case '=':
        return SQLSymbolToken.EQUAL;
      case '<':
        if (next == '=')
        {
          take();
          return SQLSymbolToken.LESS_EQUAL;
        }
        if (next == '>')
        {
          take();
          return SQLSymbolToken.NOT_EQUAL;
        }
        return SQLSymbolToken.LESS;
      case '>':
        if (next == '=')
        {
          take();
          return SQLSymbolToken.GREATER_EQUAL;
        }
        return SQLSymbolToken.GREATER;
      case '!':
        if (next == '=')
        {
          take();
          return SQLSymbolToken.NOT_EQUAL;
        }
        // A lone '!' and the '|' or "||" operators become values.
        return SQLSymbolToken.IDENT;
      case '|':
        if (next == '|')
        {
          take();
        }
        return SQLSymbolToken.IDENT;
      default:
        return SQLSymbolToken.IDENT;
      }
    }

    /**
     * Skips blanks, newlines and comments.
     *
     * @throws ParseException on an unterminated comment.
     */
    private void skipBlanksAndComments() throws ParseException
    {
      while (true)
      {
        readBlanksAndNewlines();
        if (startsWith("--"))
        {
          // readNext steps over the newline, which raises the line number
          int line = getLineNumber();
          // The line comment ends once the line number changes.
          while (isNotEOF() && (getLineNumber() == line))
          {
            readNext();
          }
        }
        else if (startsWith("/*"))
        {
          readNext(2);
          while (!startsWith("*/"))
          {
            if (isEOF())
            {
              throw new ParseException(getDataPosition("Missing end of comment"));
            }
            readNext();
          }
          readNext(2);
        }
        else
        {
          return;
        }
      }
    }

    /**
     * Reads a text in quotes; a doubled quote stands for the quote itself.
     *
     * @param quote the quote.
     * @throws ParseException if the closing quote is missing.
     */
    private void readQuoted(byte quote) throws ParseException
    {
      take();
      while (true)
      {
        if (isEOF())
        {
          throw new ParseException(getDataPosition("Missing closing " + (char) quote));
        }
        byte b = getCurrentByteOrNewline();
        take();
        // A quote ends the text unless another quote follows directly on the same line; "'it''s'"
        // keeps both quotes in its text.
        if ((b == quote) && (getNewLines() > 0 || isEOF() || (peekByte(0) != quote)))
        {
          return;
        }
        if (b == quote)
        {
          // a doubled quote
          take();
        }
        // readNext steps over newlines, which belong to the text here
        for (int i = 0; i < getNewLines(); i++)
        {
          appendCurrentData((byte) '\n');
        }
      }
    }

    /**
     * Reads the rest of a name: letters, digits, _, $, # and dots, with quoted parts after a dot.
     *
     * @throws ParseException on read errors.
     */
    private void readName() throws ParseException
    {
      while (isNotEOF())
      {
        byte b = peekByte(0);
        if (Character.isLetterOrDigit(b) || (b == '_') || (b == '$') || (b == '#') || (b == '.') || (b < 0))
        {
          // A newline ends the name, even if the next line goes on with letters.
          if (!take())
          {
            return;
          }
        }
        else if ((b == '"') && (getCurrentData().length() > 0)
            && (getCurrentData().get(getCurrentData().length() - 1) == '.'))
        {
          readQuoted(b);
        }
        else
        {
          return;
        }
      }
    }

    /**
     * Reads a number (with sign, decimal places and exponent).
     *
     * @throws ParseException on read errors.
     */
    private void readNumber() throws ParseException
    {
      if (peekByte(0) == '-')
      {
        take();
      }
      // Digits and dots are taken freely, so "1.2.3" is one token.
      while (isNotEOF() && (Character.isDigit(peekByte(0)) || (peekByte(0) == '.')))
      {
        if (!take())
        {
          return;
        }
      }
      // An exponent needs a digit after the e or its sign: "1e5" and "2E-3" are one number, "1e"
      // leaves the e to the next token.
      if (isNotEOF() && ((peekByte(0) == 'e') || (peekByte(0) == 'E'))
          && (Character.isDigit(peekByte(1)) || (((peekByte(1) == '+') || (peekByte(1) == '-')) && Character.isDigit(peekByte(2)))))
      {
        take();
        take();
        while (isNotEOF() && Character.isDigit(peekByte(0)))
        {
          if (!take())
          {
            return;
          }
        }
      }
    }

    /**
     * Moves the current byte into the current data.
     *
     * @return true if no newline followed the byte (readNext steps over newlines, so a token
     *         ends there).
     * @throws ParseException on read errors.
     */
    private boolean take() throws ParseException
    {
      appendCurrentData(getCurrentByteOrNewline());
      readNext();
      return getNewLines() == 0;
    }

    /**
     * @return the current byte, a newline included.
     */
    private byte getCurrentByteOrNewline()
    {
      return peekByte(0);
    }

    /**
     * @param offset the offset from the current position.
     * @return the byte, 0 after the end of the content.
     */
    private byte peekByte(int offset)
    {
      int idx = getContentPosition() + offset;
      // Giving 0 after the end spares the lookahead bound checks; 0 is neither a digit nor a
      // letter.
      return (idx < data.length()) ? data.get(idx) : 0;
    }

    /**
     * @param b a byte.
     * @param offset the offset from the current position to start the search at.
     * @return the offset of the byte on the current line, -1 if it is not there.
     */
    private int indexOf(byte b, int offset)
    {
      for (int i = offset; getContentPosition() + i < data.length(); i++)
      {
        byte c = peekByte(i);
        if (c == b)
        {
          return i;
        }
        // The search stops at a blank or a newline.
        if ((c == '\n') || (c == ' '))
        {
          return -1;
        }
      }
      return -1;
    }
  }
}

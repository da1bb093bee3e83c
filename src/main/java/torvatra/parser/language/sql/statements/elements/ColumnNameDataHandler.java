package torvatra.parser.language.sql.statements.elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Classifies the text of a column expression (column, function call, arithmetic expression or
 * literal) and creates the matching {@link ColumnNameData}.
 */
public final class ColumnNameDataHandler
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ColumnNameDataHandler.class);

  /** An expression followed by "AS alias". */
  private static final Pattern AS_ALIAS = Pattern.compile("(?is)^(.*\\S)\\s+AS\\s+(\"[^\"]+\"|[\\w$#]+)$");

  /** An expression ending with a name, a literal or a parenthesis followed by a blank and an alias. */
  private static final Pattern ALIAS = Pattern.compile("(?s)^(.*[\\w'\")$#])\\s+(\"[^\"]+\"|[A-Za-z_][\\w$#]*)$");

  /** Words that end an expression and are no alias. */
  private static final List<String> NO_ALIAS = Arrays.asList("END", "NULL", "ASC", "DESC", "AND", "OR", "NOT");

  /** A number literal. */
  private static final Pattern NUMBER = Pattern.compile("^[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?$");

  /** The start of a function call: a name and an opening parenthesis. */
  private static final Pattern FUNCTION_START = Pattern.compile("^([A-Za-z_][\\w$#.]*)\\s*\\(");

  /**
   * No instances.
   */
  private ColumnNameDataHandler()
  {
  }

  /**
   * Creates the data of a column.
   *
   * @param logInfo the log information.
   * @param columnName the column name, optionally qualified by a table alias or name.
   * @param tableName the resolved table name, can be null.
   * @return the column data.
   */
  public static ColumnNameData createColumnNameData(LogInformation logInfo, String columnName, String tableName)
  {
    return createColumnNameData(logInfo, columnName, columnName, tableName);
  }

  /**
   * Creates the data of a column expression: a {@link FunctionColumnData} for a function call, an
   * arithmetic data without column name, a {@link TextColumnData} for a literal and else a column
   * with the table qualifier and the alias read from the statement.
   *
   * @param logInfo the log information.
   * @param statement the text of the expression, e.g. "t1.col AS c" or "max( t1.col )".
   * @param columnName the column name if already resolved (a qualifier is cut), else null.
   * @param tableName the resolved table name, can be null.
   * @return the column data.
   */
  public static ColumnNameData createColumnNameData(LogInformation logInfo, String statement, String columnName, String tableName)
  {
    // A null or empty statement falls through to a plain column with an empty name and no
    // qualifier.
    String text = (statement == null) ? "" : statement.trim();
    ColumnNameData data;
    // The order of the checks matters. Arithmetic comes before literal, so "'a' || 'b'" is
    // ARITHMETIC. A leading sign is not an operator, so "-1" is TEXT.
    if (isFunctionExpression(text))
    {
      Matcher m = FUNCTION_START.matcher(text);
      // The result is not checked because isFunctionExpression() matched the same pattern on the
      // same trimmed text. The call is still needed to fill the groups.
      m.find();
      // The pattern ends with the parenthesis: for "max( t1.col ) m" the match ends at 4, so open
      // is 3.
      int open = m.end() - 1;
      // Never -1 here, because isFunctionExpression() has already required a matching parenthesis.
      int close = findClosingParenthesis(text, open);
      String functionExpression = text.substring(open + 1, close).trim();
      List<ColumnNameData> arguments = new ArrayList<ColumnNameData>();
      for (String argument : splitArguments(functionExpression))
      {
        // Empty arguments and "*" are skipped, so "count(*)" and "f()" get no argument data. An
        // empty argument text splits into one empty string.
        if ((argument.length() > 0) && !"*".equals(argument))
        {
          // Arguments get no resolved column or table name. A nested call becomes a nested
          // FunctionColumnData.
          arguments.add(createColumnNameData(logInfo, argument, null, null));
        }
      }
      data = new FunctionColumnData(text, m.group(1), functionExpression, arguments, readAlias(text.substring(close + 1)));
      if (columnName != null)
      {
        // A resolved column name replaces the one read from the text, with its qualifier cut.
        data.setColumnName(cutQualifier(columnName));
      }
    }
    else if (isArithmeticExpression(text))
    {
      String[] parts = splitAlias(text);
      // Arithmetic has no column name, and the statement text keeps the alias.
      data = new ColumnNameData(ColumnNameData.ARITHMETIC, text, null, parts[1]);
    }
    else if (isTextExpression(text))
    {
      data = new TextColumnData(text, splitAlias(text)[1]);
    }
    else
    {
      String[] parts = splitAlias(text);
      // Only the last dot splits: "s.t.col" gives qualifier "s.t" and name "col".
      String qualifier = getQualifier(parts[0]);
      String name = cutQualifier(parts[0]);
      if (columnName != null)
      {
        // The resolved name wins; its qualifier is used only when the text had none.
        name = cutQualifier(columnName.trim());
        if (qualifier == null)
        {
          qualifier = getQualifier(columnName.trim());
        }
      }
      data = new ColumnNameData(text, name, parts[1]);
      // A null qualifier is ignored, so an unqualified column has an empty qualifier list.
      data.addTableAlias(qualifier);
    }
    data.addTableName(tableName);
    // The guard avoids building the message when debug output is off.
    if (LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "Column data of [" + statement + "]: " + data);
    }
    return data;
  }

  /**
   * Checks for an arithmetic expression: an operator (+, -, *, /, ||) outside of literals and
   * parentheses, not counting a leading sign and the star of "t.*".
   *
   * @param expression the expression text.
   * @return true for an arithmetic expression.
   */
  public static boolean isArithmeticExpression(String expression)
  {
    if (expression == null)
    {
      return false;
    }
    // Enclosing parentheses are removed first, so "(a + b)" counts; otherwise its operator would
    // be at depth 1.
    String text = stripOuterParentheses(expression.trim());
    int depth = 0;
    boolean quoted = false;
    boolean doubleQuoted = false;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // A double quote inside a literal is a plain character, and a single quote inside a quoted
      // name is too.
      if ((c == '\'') && !doubleQuoted)
      {
        quoted = !quoted;
      }
      else if ((c == '"') && !quoted)
      {
        doubleQuoted = !doubleQuoted;
      }
      else if (!quoted && (c == '('))
      {
        depth++;
      }
      else if (!quoted && (c == ')'))
      {
        depth--;
      }
      else if (!quoted && !doubleQuoted && (depth == 0) && (i > 0))
      {
        // A single | does not count; only "||" does.
        if ((c == '+') || (c == '-') || (c == '/') || ((c == '|') && (i + 1 < text.length()) && (text.charAt(i + 1) == '|')))
        {
          return true;
        }
        // A star right after a dot is "t.*". A bare "*" at position 0 is not counted either.
        if ((c == '*') && (text.charAt(i - 1) != '.'))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks for a function call: a name, its arguments in parentheses and optionally an alias.
   *
   * @param expression the expression text.
   * @return true for a function call.
   */
  public static boolean isFunctionExpression(String expression)
  {
    if (expression == null)
    {
      return false;
    }
    String text = expression.trim();
    Matcher m = FUNCTION_START.matcher(text);
    if (!m.find())
    {
      return false;
    }
    int close = findClosingParenthesis(text, m.end() - 1);
    if (close < 0)
    {
      return false;
    }
    String rest = text.substring(close + 1).trim();
    // Only an alias may follow the call, so "f(a) + 1" falls through to the arithmetic check.
    return (rest.length() == 0) || (readAlias(rest) != null);
  }

  /**
   * Checks for a literal: a text in single quotes or a number, optionally with an alias.
   *
   * @param expression the expression text.
   * @return true for a literal.
   */
  public static boolean isTextExpression(String expression)
  {
    if (expression == null)
    {
      return false;
    }
    // The alias is split off first, so "'x' label" and "1 AS n" count as literals.
    String text = splitAlias(expression.trim())[0];
    return text.startsWith("'") || NUMBER.matcher(text).matches();
  }

  /**
   * Splits an alias from the end of an expression.
   *
   * @param text the trimmed expression text.
   * @return the expression and the alias (null if there is none).
   */
  private static String[] splitAlias(String text)
  {
    // The AS form is tried first. The bare form is tried only without AS: "a AS b" and "a b" both
    // give ["a", "b"].
    Matcher m = AS_ALIAS.matcher(text);
    if (!m.matches())
    {
      m = ALIAS.matcher(text);
      // A bare last word is no alias if it is in NO_ALIAS (e.g. "a DESC", "x IS NOT NULL"). It is
      // also rejected when the text before it has an odd number of quotes, since the word would
      // then sit inside an open literal.
      if (!m.matches() || NO_ALIAS.contains(m.group(2).toUpperCase()) || (countQuotes(m.group(1)) % 2 != 0))
      {
        return new String[] {text, null};
      }
    }
    // A double-quoted alias keeps its quotes as written.
    return new String[] {m.group(1).trim(), m.group(2)};
  }

  /**
   * @param text a text.
   * @return the number of single quotes in it.
   */
  private static int countQuotes(String text)
  {
    int count = 0;
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == '\'')
      {
        count++;
      }
    }
    return count;
  }

  /**
   * @param rest the text after an expression.
   * @return the alias the text consists of ("alias" or "AS alias"), null if it is no alias.
   */
  private static String readAlias(String rest)
  {
    // The dummy "x " lets the rest parse as an alias. It is accepted only if nothing but "x" is
    // left in front: "AS m" gives "m", "+ 1" gives null.
    String[] parts = splitAlias("x " + rest.trim());
    return ((parts[1] != null) && "x".equals(parts[0])) ? parts[1] : null;
  }

  /**
   * @param name a name, optionally qualified.
   * @return the qualifier before the last dot, null if there is none.
   */
  private static String getQualifier(String name)
  {
    int idx = name.lastIndexOf('.');
    // A leading dot gives no qualifier.
    return (idx > 0) ? name.substring(0, idx) : null;
  }

  /**
   * @param name a name, optionally qualified.
   * @return the name after the last dot.
   */
  private static String cutQualifier(String name)
  {
    // Without a dot the whole name is returned.
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /**
   * @param text a text.
   * @param open the position of an opening parenthesis.
   * @return the position of the matching closing parenthesis (literals skipped), -1 if missing.
   */
  private static int findClosingParenthesis(String text, int open)
  {
    int depth = 0;
    boolean quoted = false;
    for (int i = open; i < text.length(); i++)
    {
      char c = text.charAt(i);
      // A doubled quote toggles twice, so "'it''s'" ends outside the literal.
      if (c == '\'')
      {
        quoted = !quoted;
      }
      else if (!quoted && (c == '('))
      {
        depth++;
      }
      else if (!quoted && (c == ')'))
      {
        depth--;
        if (depth == 0)
        {
          return i;
        }
      }
    }
    // -1 when the parentheses do not balance.
    return -1;
  }

  /**
   * @param text a text.
   * @return the text without parentheses that enclose all of it.
   */
  private static String stripOuterParentheses(String text)
  {
    String result = text;
    // Repeats, so "((a+b))" becomes "a+b". It stops at "(a) + (b)" because the first parenthesis
    // closes early.
    while (result.startsWith("(") && (findClosingParenthesis(result, 0) == result.length() - 1))
    {
      result = result.substring(1, result.length() - 1).trim();
    }
    return result;
  }

  /**
   * @param arguments the argument text of a function call.
   * @return the arguments, split at the commas outside of literals and parentheses, trimmed.
   */
  private static List<String> splitArguments(String arguments)
  {
    List<String> result = new ArrayList<String>();
    int depth = 0;
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < arguments.length(); i++)
    {
      char c = arguments.charAt(i);
      if (c == '\'')
      {
        quoted = !quoted;
      }
      else if (!quoted && (c == '('))
      {
        depth++;
      }
      else if (!quoted && (c == ')'))
      {
        depth--;
      }
      else if (!quoted && (depth == 0) && (c == ','))
      {
        // Splits only at commas outside literals and parentheses: "a, f(b, c)" gives "a" and "f(b,
        // c)".
        result.add(arguments.substring(start, i).trim());
        start = i + 1;
      }
    }
    // The last piece is always added, so an empty text gives one empty string.
    result.add(arguments.substring(start).trim());
    return result;
  }
}

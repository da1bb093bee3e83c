package torvatra.parser.language.sql;

import java.util.HashMap;
import java.util.Map;

import torvatra.parser.language.SymbolToken;
import torvatra.pattern.vo.type.AbstractType;

/**
 * Symbol tokens of the SQL parser: the keywords and punctuation the statement parts are built
 * from. {@link #toString()} gives the token name, {@link #toSQL()} its SQL text.
 */
public class SQLSymbolToken extends AbstractType implements SymbolToken
{
  /** Serial version UID. */
  private static final long serialVersionUID = 6271839028711340501L;

  /** The empty token (no token). */
  public static final SQLSymbolToken NULL = new SQLSymbolToken(0, "NULL", "");

  /** The identifier token (names, literals, numbers, parameter holders); in expression lists these are values without token. */
  public static final SQLSymbolToken IDENT = new SQLSymbolToken(1, "IDENT", "");

  /** The left parenthesis token. */
  public static final SQLSymbolToken LPAREN = new SQLSymbolToken(10, "LPAREN", "(");

  /** The right parenthesis token. */
  public static final SQLSymbolToken RPAREN = new SQLSymbolToken(11, "RPAREN", ")");

  /** The comma token. */
  public static final SQLSymbolToken COMMA = new SQLSymbolToken(12, "COMMA", ",");

  /** The plus token. */
  public static final SQLSymbolToken ADD = new SQLSymbolToken(20, "ADD", "+");

  /** The star token. */
  public static final SQLSymbolToken MUL = new SQLSymbolToken(21, "MUL", "*");

  /** The slash token. */
  public static final SQLSymbolToken DIV = new SQLSymbolToken(22, "DIV", "/");

  /** The equal token. */
  public static final SQLSymbolToken EQUAL = new SQLSymbolToken(30, "EQUAL", "=");

  /** The less token. */
  public static final SQLSymbolToken LESS = new SQLSymbolToken(31, "LESS", "<");

  /** The greater token. */
  public static final SQLSymbolToken GREATER = new SQLSymbolToken(32, "GREATER", ">");

  /** The less or equal token. */
  public static final SQLSymbolToken LESS_EQUAL = new SQLSymbolToken(33, "LESS_EQUAL", "<=");

  /** The greater or equal token. */
  public static final SQLSymbolToken GREATER_EQUAL = new SQLSymbolToken(34, "GREATER_EQUAL", ">=");

  /** The not equal token (&lt;&gt; or !=). */
  public static final SQLSymbolToken NOT_EQUAL = new SQLSymbolToken(35, "NOT_EQUAL", "<>");

  /** The select token; in expression lists its value is the sub select. */
  public static final SQLSymbolToken SELECT = new SQLSymbolToken(100, "SELECT", "SELECT");

  /** The from token. */
  public static final SQLSymbolToken FROM = new SQLSymbolToken(101, "FROM", "FROM");

  /** The where token. */
  public static final SQLSymbolToken WHERE = new SQLSymbolToken(102, "WHERE", "WHERE");

  /** The group by token. */
  public static final SQLSymbolToken GROUP = new SQLSymbolToken(103, "GROUP", "GROUP BY");

  /** The order by token. */
  public static final SQLSymbolToken ORDER = new SQLSymbolToken(104, "ORDER", "ORDER BY");

  /** The having token. */
  public static final SQLSymbolToken HAVING = new SQLSymbolToken(105, "HAVING", "HAVING");

  /** The with token. */
  public static final SQLSymbolToken WITH = new SQLSymbolToken(106, "WITH", "WITH");

  /** The recursive token. */
  public static final SQLSymbolToken RECURSIVE = new SQLSymbolToken(107, "RECURSIVE", "RECURSIVE");

  /** The distinct token. */
  public static final SQLSymbolToken DISTINCT = new SQLSymbolToken(108, "DISTINCT", "DISTINCT");

  /** The as token. */
  public static final SQLSymbolToken AS = new SQLSymbolToken(109, "AS", "AS");

  /** The and token. */
  public static final SQLSymbolToken AND = new SQLSymbolToken(110, "AND", "AND");

  /** The or token. */
  public static final SQLSymbolToken OR = new SQLSymbolToken(111, "OR", "OR");

  /** The in token. */
  public static final SQLSymbolToken IN = new SQLSymbolToken(112, "IN", "IN");

  /** The between token. */
  public static final SQLSymbolToken BETWEEN = new SQLSymbolToken(113, "BETWEEN", "BETWEEN");

  /** The view token. */
  public static final SQLSymbolToken VIEW = new SQLSymbolToken(120, "VIEW", "VIEW");

  /** The alter token. */
  public static final SQLSymbolToken ALTER = new SQLSymbolToken(121, "ALTER", "ALTER");

  /** The sum function token. */
  public static final SQLSymbolToken SUM = new SQLSymbolToken(130, "SUM", "SUM");

  /** The count function token. */
  public static final SQLSymbolToken COUNT = new SQLSymbolToken(131, "COUNT", "COUNT");

  /** The avg function token. */
  public static final SQLSymbolToken AVG = new SQLSymbolToken(132, "AVG", "AVG");

  /** The keywords (upper case) and their tokens. */
  private static final Map<String, SQLSymbolToken> KEYWORDS = new HashMap<String, SQLSymbolToken>();

  /**
   * Only single words are keys, so GROUP and ORDER are found by their first word and "BY" comes
   * back as IDENT. Punctuation, NULL and IDENT are not in the map.
   */
  static
  {
    KEYWORDS.put("SELECT", SELECT);
    KEYWORDS.put("FROM", FROM);
    KEYWORDS.put("WHERE", WHERE);
    KEYWORDS.put("GROUP", GROUP);
    KEYWORDS.put("ORDER", ORDER);
    KEYWORDS.put("HAVING", HAVING);
    KEYWORDS.put("WITH", WITH);
    KEYWORDS.put("RECURSIVE", RECURSIVE);
    KEYWORDS.put("DISTINCT", DISTINCT);
    KEYWORDS.put("AS", AS);
    KEYWORDS.put("AND", AND);
    KEYWORDS.put("OR", OR);
    KEYWORDS.put("IN", IN);
    KEYWORDS.put("BETWEEN", BETWEEN);
    KEYWORDS.put("VIEW", VIEW);
    KEYWORDS.put("ALTER", ALTER);
    KEYWORDS.put("SUM", SUM);
    KEYWORDS.put("COUNT", COUNT);
    KEYWORDS.put("AVG", AVG);
  }

  /** The token name. */
  private final String name;

  /** The SQL text. */
  private final String sql;

  /**
   * Constructor.
   *
   * @param id the type.
   * @param name the token name.
   * @param sql the SQL text.
   */
  private SQLSymbolToken(int id, String name, String sql)
  {
    // Every token has its own id: 0 and 1 for NULL and IDENT, 10s punctuation, 20s arithmetic, 30s
    // comparison, 100 and up keywords, 130s functions.
    super(id);
    this.name = name;
    this.sql = sql;
  }

  /**
   * @return the SQL text of the token, e.g. "GROUP BY" or "(".
   */
  public String toSQL()
  {
    // Empty for NULL and IDENT, so the text of an identifier comes from the holder's value, not
    // from its token.
    return sql;
  }

  /**
   * @return the token name, e.g. "GROUP" or "LPAREN".
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // Can differ from the SQL text: GROUP gives "GROUP" here but "GROUP BY" from toSQL().
    return name;
  }

  /**
   * Checks for the tokens of the aggregate functions (SUM, COUNT, AVG).
   *
   * @param token the token, can be null.
   * @return true for a function token.
   */
  public static boolean isFunctionToken(SQLSymbolToken token)
  {
    // The constants are on the left, so a null token gives false.
    return SUM.equals(token) || COUNT.equals(token) || AVG.equals(token);
  }

  /**
   * Finds the keyword token of a word (ignoring case).
   *
   * @param word the word.
   * @return the keyword token, {@link #IDENT} if the word is no keyword.
   */
  static SQLSymbolToken findKeyword(String word)
  {
    // A null word gives IDENT, the same as an unknown word. Upper-casing makes "select" and
    // "Select" match the same key.
    SQLSymbolToken token = (word == null) ? null : KEYWORDS.get(word.toUpperCase());
    return (token == null) ? IDENT : token;
  }
}

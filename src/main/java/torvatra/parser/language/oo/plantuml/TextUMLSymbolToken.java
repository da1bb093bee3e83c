package torvatra.parser.language.oo.plantuml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.parser.language.SymbolToken;
import torvatra.pattern.vo.type.AbstractType;
import torvatra.util.ByteArray;

/**
 * Symbol tokens for TextUML.
 * 
 */
public class TextUMLSymbolToken extends AbstractType implements SymbolToken
{
  /** Serial version UID. */
  private static final long serialVersionUID = 3070418344449358995L;

  /** The NULL token. */
  public static final TextUMLSymbolToken NULL = new TextUMLSymbolToken(0);

  /** The namespace token. */
  public static final TextUMLSymbolToken NAMESPACE = new TextUMLSymbolToken(10);

  /** The class token. */
  public static final TextUMLSymbolToken CLASS = new TextUMLSymbolToken(30);

  /** The interface token. */
  public static final TextUMLSymbolToken INTERFACE = new TextUMLSymbolToken(40);

  /** The enum token. */
  public static final TextUMLSymbolToken ENUM = new TextUMLSymbolToken(42);

  /** The ident token. */
  public static final TextUMLSymbolToken IDENT = new TextUMLSymbolToken(50);

  /** The annotation token. */
  public static final TextUMLSymbolToken ANNOTATION = new TextUMLSymbolToken(60);

  /** The annotation definition token. */
  public static final TextUMLSymbolToken ANNOTATION_DEFINITION = new TextUMLSymbolToken(61);

  /** The modifier token. */
  public static final TextUMLSymbolToken MODIFIER = new TextUMLSymbolToken(64);

  /** The field token. */
  public static final TextUMLSymbolToken FIELD = new TextUMLSymbolToken(70);

  /** The method token. */
  public static final TextUMLSymbolToken METHOD = new TextUMLSymbolToken(80);

  /** The separator token. */
  public static final TextUMLSymbolToken SEPARATOR = new TextUMLSymbolToken(90);

  /** The left parenthesis token. */
  public static final TextUMLSymbolToken LPAREN = new TextUMLSymbolToken(100);

  /** The right parenthesis token. */
  public static final TextUMLSymbolToken RPAREN = new TextUMLSymbolToken(101);

  /** The left brace token. */
  public static final TextUMLSymbolToken LBRACE = new TextUMLSymbolToken(110);

  /** The right brace token. */
  public static final TextUMLSymbolToken RBRACE = new TextUMLSymbolToken(111);

  /** The left brack token. */
  public static final TextUMLSymbolToken LBRACK = new TextUMLSymbolToken(120);

  /** The right brack token. */
  public static final TextUMLSymbolToken RBRACK = new TextUMLSymbolToken(121);

  /** The less token. */
  public static final TextUMLSymbolToken LESS = new TextUMLSymbolToken(130);

  /** The greater token. */
  public static final TextUMLSymbolToken GREATER = new TextUMLSymbolToken(131);

  /** The control token. */
  public static final TextUMLSymbolToken CONTROL = new TextUMLSymbolToken(160);

  /** The extends token. */
  public static final TextUMLSymbolToken EXTENDS = new TextUMLSymbolToken(170);

  /** The implements token. */
  public static final TextUMLSymbolToken IMPLEMENTS = new TextUMLSymbolToken(180);

  /** The comma token. */
  public static final TextUMLSymbolToken COMMA = new TextUMLSymbolToken(190);

  /** The primitive type token. */
  public static final TextUMLSymbolToken PTYPE = new TextUMLSymbolToken(200);

  /** The literal token. */
  public static final TextUMLSymbolToken LITERAL = new TextUMLSymbolToken(220);

  /** The number token. */
  public static final TextUMLSymbolToken NUMBER = new TextUMLSymbolToken(230);

  /** The assign token. */
  public static final TextUMLSymbolToken ASSIGN = new TextUMLSymbolToken(240);

  /** The comment token. */
  public static final TextUMLSymbolToken COMMENT = new TextUMLSymbolToken(260);

  /** The dot token. */
  public static final TextUMLSymbolToken CALL = new TextUMLSymbolToken(270);

  /** The undefined type token. */
  public static final TextUMLSymbolToken UNDEF = new TextUMLSymbolToken(999);

  /** The keyword hashtable. */
  private static Map<String, TextUMLSymbolToken> keywordTable = null;

  /**
   * Constructor.
   * 
   * @param id the type.
   */
  private TextUMLSymbolToken(int id)
  {
    super(id);
  }

  /**
   * @see Object#toString()
   */
  @Override
  public String toString()
  {
    // The case values must stay in step with the ids given to the constants above; unknown ids
    // fall back to the base type's string.
    switch (getType())
    {
    case 0:
      return "NULL";
    case 10:
      return "NAMESPACE";
    case 30:
      return "CLASS";
    case 40:
      return "INTERFACE";
    case 42:
      return "ENUM";
    case 50:
      return "IDENT";
    case 60:
      return "ANNOTATION";
    case 61:
      return "ANNOTATION_DEFINITION";
    case 64:
      return "MODIFIER";
    case 70:
      return "FIELD";
    case 80:
      return "METHOD";
    case 90:
      return "SEPARATOR";
    case 100:
      return "LPAREN";
    case 101:
      return "RPAREN";
    case 110:
      return "LBRACE";
    case 111:
      return "RBRACE";
    case 120:
      return "LBRACK";
    case 121:
      return "RBRACK";
    case 130:
      return "LESS";
    case 131:
      return "GREATER";
    case 160:
      return "CONTROL";
    case 170:
      return "EXTENDS";
    case 180:
      return "IMPLEMENTS";
    case 190:
      return "COMMA";
    case 200:
      return "PTYPE";
    case 220:
      return "LITERAL";
    case 230:
      return "NUMBER";
    case 240:
      return "ASSIGN";
    case 260:
      return "COMMENT";
    case 270:
      return "CALL";
    case 999:
      return "UNDEF";
    default:
      // Reached only by ids outside this list, which the private constructor prevents for
      // instances created outside this class.
      return getTypeAsString();
    }
  }

  /**
   * Find the keyword by the given name and return its token if it is one of the following:<br>
   * - Keyword<br>
   * - PrimitiveType<br>
   * - SPECIAL_CONSTANT<br>
   * IDENT is returned, if none of the above was found.
   * 
   * @param currentData the keyword.
   * @return the keyword token or ident.
   */
  public static synchronized SymbolToken findKeyword(ByteArray currentData)
  {
    String qname = "";
    if (currentData != null)
    {
      // A null input is looked up as the empty string, which is not a key, so it yields IDENT.
      qname = currentData.toString();
    }
    // The lookup is case sensitive, so "Class" is returned as IDENT.
    TextUMLSymbolToken token = (TextUMLSymbolToken)getKeywordTable().get(qname);
    if (token == null)
    {
      token = IDENT;
    }
    return token;
  }

  /**
   * Init the keyword table.
   * 
   * @return the keyword table.
   */
  private static Map getKeywordTable()
  {
    // Lazy setup without locking of its own; it relies on being called only from the synchronized
    // findKeyword.
    if (keywordTable == null)
    {
      keywordTable = new ConcurrentHashMap<>();
      keywordTable.put("namespace", NAMESPACE);
      keywordTable.put("class", CLASS);
      keywordTable.put("interface", INTERFACE);
      keywordTable.put("enum", ENUM);

      keywordTable.put("public", MODIFIER);
      keywordTable.put("protected", MODIFIER);
      keywordTable.put("private", MODIFIER);

      keywordTable.put("static", MODIFIER);
      keywordTable.put("abstract", MODIFIER);

      keywordTable.put("final", MODIFIER);
      keywordTable.put("native", MODIFIER);
      keywordTable.put("synchronized", MODIFIER);
      keywordTable.put("transient", MODIFIER);
      keywordTable.put("volatile", MODIFIER);
      keywordTable.put("strictfp", MODIFIER);
      keywordTable.put("if", CONTROL);
      keywordTable.put("else", CONTROL);
      keywordTable.put("case", CONTROL);
      // "default" maps to MODIFIER, not CONTROL, unlike "case".
      keywordTable.put("default", MODIFIER);
      keywordTable.put("while", CONTROL);
      keywordTable.put("for", CONTROL);
      keywordTable.put("continue", CONTROL);

      keywordTable.put("try", CONTROL);
      keywordTable.put("catch", CONTROL);
      keywordTable.put("finally", CONTROL);
      keywordTable.put("extends", EXTENDS);
      keywordTable.put("implements", IMPLEMENTS);

      keywordTable.put("void", PTYPE);
      keywordTable.put("boolean", PTYPE);
      keywordTable.put("byte", PTYPE);
      keywordTable.put("short", PTYPE);
      keywordTable.put("char", PTYPE);
      keywordTable.put("int", PTYPE);
      keywordTable.put("long", PTYPE);
      keywordTable.put("float", PTYPE);
      keywordTable.put("double", PTYPE);

      // true, false and null are reported as LITERAL, the same token as quoted strings and
      // characters.
      keywordTable.put("true", LITERAL);
      keywordTable.put("false", LITERAL);
      keywordTable.put("null", LITERAL);
    }
    return keywordTable;
  }

}

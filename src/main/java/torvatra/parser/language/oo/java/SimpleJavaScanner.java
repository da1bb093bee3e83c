package torvatra.parser.language.oo.java;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.SymbolToken;
import torvatra.util.ByteArray;

/**
 * Scanner of Java source code, returning {@link JavaSymbolToken}s. Qualified names such as
 * <code>java.util.List</code> and import names such as <code>java.util.*</code> are read as one identifier;
 * keywords are looked up with {@link JavaSymbolToken#findKeyword(ByteArray)}. Line and block comments are
 * returned as {@link JavaSymbolToken#COMMENT} with their delimiters, string and character constants as
 * {@link JavaSymbolToken#LITERAL}; operators without a token of their own are {@link JavaSymbolToken#UNDEF}.
 * The scanner records where each token starts, so a parser can cut out the text of a code block.
 */
public class SimpleJavaScanner extends AbstractLanguageScanner
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(SimpleJavaScanner.class);

  /** The scanned content. */
  private final byte[] data;

  /** The start position of the last token. */
  private int tokenStart;

  /** The line number of the last token. */
  private int tokenLineNumber;

  /**
   * Constructor.
   *
   * @param content the code to scan
   */
  public SimpleJavaScanner(String content)
  {
    this(null, content);
  }

  /**
   * Constructor.
   *
   * @param logInfo the log information
   * @param content the code to scan
   */
  public SimpleJavaScanner(LogInformation logInfo, String content)
  {
    super(logInfo, new ByteArray(content), false, false);
    // Positions and all texts are taken from this byte copy, so token positions are byte offsets.
    data = getContent().toBytes();
    tokenStart = 0;
    // Line numbers start with 1.
    tokenLineNumber = 1;
  }

  /**
   * Reads the next token.
   *
   * @return the token, {@link JavaSymbolToken#NULL} at the end of the content
   * @throws ParseException if a comment or a constant is not closed
   */
  @Override
  public SymbolToken nextToken() throws ParseException
  {
    while (isNotEOF())
    {
      byte b = getCurrentByte();
      if (Character.isWhitespace((char) b))
      {
        readNext();
        continue;
      }
      // The start is taken after the whitespace, so getText(getTokenStartPosition(),
      // getPosition()) gives the token text.
      tokenStart = getContentPosition();
      tokenLineNumber = getLineNumber();
      // Single byte tokens keep this text; longer tokens overwrite it.
      setCurrentData(String.valueOf((char) b));
      switch (b)
      {
        case '(':
          return single(JavaSymbolToken.LPAREN);
        case ')':
          return single(JavaSymbolToken.RPAREN);
        case '{':
          return single(JavaSymbolToken.LBRACE);
        case '}':
          return single(JavaSymbolToken.RBRACE);
        case '[':
          return single(JavaSymbolToken.LBRACK);
        case ']':
          return single(JavaSymbolToken.RBRACK);
        case '<':
          // Longer operators are checked first. "<<" is not an operator, so it yields two LESS
          // tokens.
          return startsWith("<<=") ? operator(3) : startsWith("<=") ? operator(2) : single(JavaSymbolToken.LESS);
        case '>':
          // ">>" and ">>>" are not operators, so "List<List<String>>" closes with two GREATER
          // tokens, as a generic type needs.
          return startsWith(">>>=") ? operator(4) : startsWith(">>=") ? operator(3)
            : startsWith(">=") ? operator(2) : single(JavaSymbolToken.GREATER);
        case ';':
          return single(JavaSymbolToken.SEPARATOR);
        case ',':
          return single(JavaSymbolToken.COMMA);
        case '?':
          return single(JavaSymbolToken.QUESTION);
        case '.':
          return single(JavaSymbolToken.CALL);
        case '&':
          // A single '&' is COMBINE, as in the bound "A & B".
          return startsWith("&&") || startsWith("&=") ? operator(2) : single(JavaSymbolToken.COMBINE);
        case '=':
          return startsWith("==") ? operator(2) : single(JavaSymbolToken.ASSIGN);
        case '"':
          readConstString('"');
          return JavaSymbolToken.LITERAL;
        case '\'':
          readConstString('\'');
          return JavaSymbolToken.LITERAL;
        case '@':
          // "@interfaceX" is an annotation; only "@interface" followed by a byte that is not part
          // of an identifier defines an annotation type.
          readNext();
          if (startsWith("interface") && !isIdentifierPart(tokenStart + 1 + "interface".length()))
          {
            readName(false);
            setCurrentData("@interface");
            return JavaSymbolToken.ANNOTATION_DEFINITION;
          }
          // Only the '@' is read; the annotation name comes as the next token.
          return JavaSymbolToken.ANNOTATION;
        case '/':
          if (startsWith("//"))
          {
            readLineComment();
            return JavaSymbolToken.COMMENT;
          }
          if (startsWith("/*"))
          {
            readUntil("*/");
            return JavaSymbolToken.COMMENT;
          }
          // This is '/' or "/=".
          return operator(withAssign(1));
        default:
          if (Character.isJavaIdentifierStart((char) b))
          {
            // Dotted names are read as one identifier, so "list.size" is one identifier as well.
            readName(true);
            return JavaSymbolToken.findKeyword(getCurrentData());
          }
          if (Character.isDigit((char) b))
          {
            // A number starting with a dot, as in ".5", comes as CALL and then NUMBER.
            readNumber();
            return JavaSymbolToken.NUMBER;
          }
          // Other operators are one byte, or two with '=', e.g. "+=". "->" gives "-" and then
          // GREATER, and "++" gives two tokens.
          return operator(withAssign(1));
      }
    }
    // At the end the token starts and ends at the end of the content, with empty text.
    tokenStart = getContentPosition();
    tokenLineNumber = getLineNumber();
    setCurrentData("");
    if (isVerbose() && LOG.isDebugEnabled())
    {
      LOG.debug(getLogInformation(), "End of content reached.");
    }
    return JavaSymbolToken.NULL;
  }

  /**
   * Gets the position in the content where the last token starts.
   *
   * @return the position
   */
  public int getTokenStartPosition()
  {
    return tokenStart;
  }

  /**
   * Gets the position in the content after the last token.
   *
   * @return the position
   */
  public int getPosition()
  {
    return getContentPosition();
  }

  /**
   * Gets the line number where the last token starts.
   *
   * @return the line number (starting with 1)
   */
  public int getTokenLineNumber()
  {
    return tokenLineNumber;
  }

  /**
   * Gets a part of the content.
   *
   * @param start the start position
   * @param end the end position (exclusive)
   * @return the text, empty for an invalid range
   */
  public String getText(int start, int end)
  {
    // The range is clamped to the content, e.g. (-3, 9) on 4 bytes gives all 4, and an end before
    // the start gives "".
    int s = Math.max(0, Math.min(start, data.length));
    int e = Math.max(s, Math.min(end, data.length));
    return new String(data, s, e - s);
  }

  /**
   * Gets the content that is not read yet, without its leading blanks and newlines.
   *
   * @return the rest of the content
   */
  public ByteArray getRemainingContent()
  {
    int s = getContentPosition();
    while (s < data.length && Character.isWhitespace((char) data[s]))
    {
      s++;
    }
    return new ByteArray(getText(s, data.length));
  }

  /**
   * Reads a token of one byte.
   *
   * @param token the token
   * @return the token
   * @throws ParseException on a read error
   */
  private JavaSymbolToken single(JavaSymbolToken token) throws ParseException
  {
    readNext();
    return token;
  }

  /**
   * Reads an operator without token of its own.
   *
   * @param length the number of bytes
   * @return {@link JavaSymbolToken#UNDEF}
   * @throws ParseException on a read error
   */
  private JavaSymbolToken operator(int length) throws ParseException
  {
    // The text is cut before reading; near the end it is clamped, and reading stops at the end.
    setCurrentData(getText(getContentPosition(), getContentPosition() + length));
    for (int i = 0; i < length && isNotEOF(); i++)
    {
      readNext();
    }
    return JavaSymbolToken.UNDEF;
  }

  /**
   * Gets the length of an operator, with a single equals sign that follows it.
   *
   * @param length the number of bytes without the equals sign
   * @return the number of bytes
   */
  private int withAssign(int length)
  {
    int pos = getContentPosition() + length;
    // One '=' is added only if another '=' does not follow it: "+=" gives 2, but '!' in "!=="
    // gives 1, so "==" stays whole.
    return pos < data.length && data[pos] == '=' && (pos + 1 >= data.length || data[pos + 1] != '=') ? length + 1 : length;
  }

  /**
   * Reads a name. A qualified name goes on over a dot that is followed by a name or, at the end, by
   * <code>*</code>.
   *
   * @param qualified true to read qualified names
   * @throws ParseException on a read error
   */
  private void readName(boolean qualified) throws ParseException
  {
    int start = getContentPosition();
    int end = start;
    while (isNotEOF())
    {
      int pos = getContentPosition();
      char c = (char) data[pos];
      if (Character.isJavaIdentifierPart(c))
      {
        end = pos + 1;
        readNext();
      }
      else if (qualified && c == '.' && pos + 1 < data.length
               && (Character.isJavaIdentifierStart((char) data[pos + 1]) || data[pos + 1] == '*'))
      {
        end = pos + 1;
        readNext();
        // A '*' ends the name, so "java.util.*" is one identifier. A dot that is not followed by a
        // name start ends it: "a." gives "a" and then CALL.
        if (data[pos + 1] == '*')
        {
          end = pos + 2;
          readNext();
          break;
        }
      }
      else
      {
        break;
      }
    }
    // reading steps over newlines, so the end is kept apart from the position
    setCurrentData(getText(start, end));
  }

  /**
   * Reads a numeric literal (decimal, hexadecimal, with fraction, exponent and suffix).
   *
   * @throws ParseException on a read error
   */
  private void readNumber() throws ParseException
  {
    int start = getContentPosition();
    int end = start;
    while (isNotEOF())
    {
      int pos = getContentPosition();
      char c = (char) data[pos];
      // The sign after e/E belongs to the number, as in "1e-5". In hexadecimal numbers 'e' is a
      // digit, so "0x1e+2" stops after "0x1e".
      boolean exponentSign = (c == '+' || c == '-') && pos > start && (data[pos - 1] == 'e' || data[pos - 1] == 'E')
                             && !(data[start] == '0' && pos > start + 1 && (data[start + 1] == 'x' || data[start + 1] == 'X'));
      // Letters take hex digits, 'x' and suffixes such as L or f, and '_' takes "1_000". A dot
      // counts only before a digit, so "1.5" is one number and "1." gives "1" and then CALL.
      if (Character.isLetterOrDigit(c) || c == '_' || exponentSign
          || (c == '.' && pos + 1 < data.length && Character.isDigit((char) data[pos + 1])))
      {
        end = pos + 1;
        readNext();
      }
      else
      {
        break;
      }
    }
    setCurrentData(getText(start, end));
  }

  /**
   * Reads a line comment up to the end of the line; the current data is the comment.
   *
   * @throws ParseException on a read error
   */
  private void readLineComment() throws ParseException
  {
    int start = getContentPosition();
    int end = start;
    // The end of the line is found in the bytes themselves; an unterminated last line ends at the
    // end of the content.
    while (end < data.length && data[end] != '\n')
    {
      end++;
    }
    // reading stops on the last byte of the line, since reading steps over the newlines on its own
    while (isNotEOF() && getContentPosition() < end)
    {
      readNext();
    }
    // Trimming also removes the '\r' of a CRLF line end.
    setCurrentData(getText(start, end).trim());
  }

  /**
   * Reads a block comment up to and with the given end text; the current data is the comment.
   *
   * @param end the end text
   * @throws ParseException if the end text is missing
   */
  private void readUntil(String end) throws ParseException
  {
    int start = getContentPosition();
    while (isNotEOF() && !startsWith(end))
    {
      readNext();
    }
    // An unclosed block comment reaches the end of the content and fails.
    if (isEOF())
    {
      throw new ParseException(getDataPosition("Missing end of comment '" + end + "'"));
    }
    for (int i = 0; i < end.length() && isNotEOF(); i++)
    {
      readNext();
    }
    setCurrentData(getText(start, getContentPosition()).trim());
  }

  /**
   * Checks whether the byte at the given position is part of an identifier.
   *
   * @param pos the position
   * @return true for an identifier part
   */
  private boolean isIdentifierPart(int pos)
  {
    // Past the end of the content nothing is part of an identifier.
    return pos < data.length && Character.isJavaIdentifierPart((char) data[pos]);
  }

  /**
   * @see torvatra.parser.language.AbstractLanguageScanner#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }
}

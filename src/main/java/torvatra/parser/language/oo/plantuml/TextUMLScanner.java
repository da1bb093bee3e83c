package torvatra.parser.language.oo.plantuml;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.EOLException;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.SymbolToken;
import torvatra.parser.language.oo.java.ContentStack;
import torvatra.util.ByteArray;

/**
 * Implementation of a {@code TextUML} scanner.
 * 
 */
public class TextUMLScanner extends AbstractLanguageScanner
{
  /** Logger references. */
  private static Logger log = Logger.getLogger(TextUMLScanner.class);

  /** The current symbol. */
  private TextUMLSymbolToken symbolToken;

  /** The code block stack. */
  private ContentStack codeBlockStack;

  /** The parenthesis stack. */
  private ContentStack parenthesisStack;

  /** The statement stack. */
  private ContentStack statementStack;

  /** The custom stack. */
  private ContentStack customStack;

  /**
   * Standard constructor.
   * 
   * @param content the code to scan.
   */
  public TextUMLScanner(String content)
  {
    // Delegates with a null LogInformation, so the superclass receives no log context from this
    // path.
    this(null, content);
  }

  /**
   * Constructor to define the LogInformation.
   * 
   * @param logInfo the log information to scan.
   * @param content the code to scan.
   */
  public TextUMLScanner(LogInformation logInfo, String content)
  {
    super(logInfo, new ByteArray(content), false, false);
    // All four stacks are built over the same content string, so positions recorded from
    // getContentPosition() index into the text the scanner reads.
    codeBlockStack = new ContentStack(content);
    parenthesisStack = new ContentStack(content);
    statementStack = new ContentStack(content);
    customStack = new ContentStack(content);
  }

  /**
   * Gets the last parsed code-block.
   * 
   * @param name the debug name.
   * @param ignoreBracketAtStartAndEnd ignore bracket at start and end.
   * @param ignoreHeadingAndTrailingNewlines ignore heading and trailing newlines.
   * @param ignoreHeadingAndTrailingCR ignore heading and trailing carriage returns.
   * @param ignoreHeadingAndTrailingTabs ignore heading and trailing tabs.
   * @param ignoreHeadingAndTrailingBlanks ignore heading and trailing blanks.
   * @return a code-block.
   */
  public String getLastCodeBlock(String name, boolean ignoreBracketAtStartAndEnd, boolean ignoreHeadingAndTrailingNewlines,
                                 boolean ignoreHeadingAndTrailingCR, boolean ignoreHeadingAndTrailingTabs, boolean ignoreHeadingAndTrailingBlanks)
  {
    startMethod("getLastCodeBlock [" + name + "]");
    ByteArray content = getContent();

    // An empty content or a stack that has never recorded a position yields the empty string
    // rather than a block.
    if (codeBlockStack.hasCurrentPosition() && content.length() > 0)
    {
      String result = codeBlockStack.getCurrentContentBlock(ignoreBracketAtStartAndEnd, ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
          ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks);
      endMethod("getLastCodeBlock [" + name + "]");
      return result;
    }
    endMethod("getLastCodeBlock [" + name + "]");
    return "";
  }

  /**
   * Gets the last parsed parenthesis code-block.
   * 
   * @param name the debug name.
   * @param ignoreBracketAtStartAndEnd ignore bracket at start and end.
   * @param ignoreHeadingAndTrailingNewlines ignore heading and trailing newlines.
   * @param ignoreHeadingAndTrailingCR ignore heading and trailing carriage returns.
   * @param ignoreHeadingAndTrailingTabs ignore heading and trailing tabs.
   * @param ignoreHeadingAndTrailingBlanks ignore heading and trailing blanks.
   * @return a code-block.
   */
  public String getLastParenthesisCodeBlock(String name, boolean ignoreBracketAtStartAndEnd, boolean ignoreHeadingAndTrailingNewlines,
                                            boolean ignoreHeadingAndTrailingCR, boolean ignoreHeadingAndTrailingTabs, boolean ignoreHeadingAndTrailingBlanks)
  {
    startMethod("getLastParenthesisCodeBlock [" + name + "]");
    ByteArray content = getContent();

    if (parenthesisStack.hasCurrentPosition() && content.length() > 0)
    {
      String result = parenthesisStack.getCurrentContentBlock(ignoreBracketAtStartAndEnd, ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
          ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks);
      endMethod("getLastParenthesisCodeBlock [" + name + "]");
      return result;
    }
    endMethod("getLastParenthesisCodeBlock [" + name + "]");
    return "";
  }

  /**
   * Gets the last parsed statement.
   * 
   * @param name the debug name.
   * @param ignoreBracketAtStartAndEnd ignore bracket at start and end.
   * @param ignoreHeadingAndTrailingNewlines ignore heading and trailing newlines.
   * @param ignoreHeadingAndTrailingCR ignore heading and trailing carriage returns.
   * @param ignoreHeadingAndTrailingTabs ignore heading and trailing tabs.
   * @param ignoreHeadingAndTrailingBlanks ignore heading and trailing blanks.
   * @return a statement.
   */
  public String getLastStatement(String name, boolean ignoreBracketAtStartAndEnd, boolean ignoreHeadingAndTrailingNewlines,
                                 boolean ignoreHeadingAndTrailingCR, boolean ignoreHeadingAndTrailingTabs, boolean ignoreHeadingAndTrailingBlanks)
  {
    startMethod("getLastStatement [" + name + "]");
    ByteArray content = getContent();

    // The guard checks the code block stack, not the statement stack, so a statement is only
    // returned once some brace has been opened; the text itself comes from statementStack.
    if (codeBlockStack.hasCurrentPosition() && content.length() > 0)
    {
      String result = statementStack.getCurrentContentBlock(ignoreBracketAtStartAndEnd, ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
          ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks);
      endMethod("getLastStatement [" + name + "]");
      return result;
    }
    endMethod("getLastStatement [" + name + "]");
    return "";
  }

  /**
   * Starts a new custom stack element.
   * 
   * @param name the debug name.
   */
  public void startCutsomStackElement(String name)
  {
    startMethod("startCutsomStackElement [" + name + "]");
    // Records the current scanner position as the start of a custom element; the matching end is
    // set by endCutsomStackElement, which must be called later for getLastFromCutsomStack to see a
    // complete block.
    customStack.start(getContentPosition());
    endMethod("startCutsomStackElement [" + name + "]");
  }

  /**
   * Ends a new custom stack element.
   * 
   * @param name the debug name.
   */
  public void endCutsomStackElement(String name)
  {
    startMethod("endCutsomStackElement [" + name + "]");
    customStack.end(getContentPosition());
    endMethod("endCutsomStackElement [" + name + "]");
  }

  /**
   * Gets the last parsed custom stack element.
   * 
   * @param name the debug name.
   * @param ignoreBracketAtStartAndEnd ignore bracket at start and end.
   * @param ignoreHeadingAndTrailingNewlines ignore heading and trailing newlines.
   * @param ignoreHeadingAndTrailingCR ignore heading and trailing carriage returns.
   * @param ignoreHeadingAndTrailingTabs ignore heading and trailing tabs.
   * @param ignoreHeadingAndTrailingBlanks ignore heading and trailing blanks.
   * @return a custom stack element.
   */
  public String getLastFromCutsomStack(String name, boolean ignoreBracketAtStartAndEnd, boolean ignoreHeadingAndTrailingNewlines,
                                       boolean ignoreHeadingAndTrailingCR, boolean ignoreHeadingAndTrailingTabs, boolean ignoreHeadingAndTrailingBlanks)
  {
    startMethod("getLastFromCutsomStack [" + name + "]");
    ByteArray content = getContent();

    if (customStack.hasCurrentPosition() && content.length() > 0)
    {
      String result = customStack.getCurrentContentBlock(ignoreBracketAtStartAndEnd, ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
          ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks);
      endMethod("getLastFromCutsomStack [" + name + "]");
      return result;
    }
    endMethod("getLastFromCutsomStack [" + name + "]");
    return "";
  }

  /**
   * Reads the next token.
   */
  @Override
  public SymbolToken nextToken() throws ParseException
  {
    // Stays -1 for tokens that do not record a stack position.
    int contentPos = -1;

    // Bytes that match no case fall through to the readNext() at the bottom of the loop and are
    // skipped; at EOF the NULL token is returned.
    while (isNotEOF())
    {
      switch (getCurrentByte())
      {
      case '\n':
        // Ignore newlines:
        readNext();
        break;

      case '(':
        symbolToken = TextUMLSymbolToken.LPAREN;
        contentPos = getContentPosition();
        parenthesisStack.start(contentPos);
        readNext();
        return symbolToken;

      case ',':
        symbolToken = TextUMLSymbolToken.COMMA;
        contentPos = getContentPosition();
        readNext();
        return symbolToken;

      case ')':
        symbolToken = TextUMLSymbolToken.RPAREN;
        // The end position is one past the ')' so the recorded block includes the closing bracket.
        contentPos = getContentPosition() + 1;
        readNext();
        // An unmatched ')' is still returned as RPAREN but does not touch the stack.
        if (!parenthesisStack.isEmpty())
        {
          parenthesisStack.end(contentPos);
        }
        return symbolToken;

      case '{':
        symbolToken = TextUMLSymbolToken.LBRACE;
        contentPos = getContentPosition();
        // When exactly one block is open (the type body), a '{' starts a new statement just after
        // it; nested braces do not start statements.
        if (codeBlockStack.size() == 1)
        {
          statementStack.start(contentPos + 1);
        }
        codeBlockStack.start(contentPos);
        readNext();
        return symbolToken;

      case '}':
        symbolToken = TextUMLSymbolToken.RBRACE;
        // The end position is one past the '}' so the block includes it; the statement end below
        // uses the position of the brace itself.
        contentPos = getContentPosition() + 1;
        readNext();
        if (!codeBlockStack.isEmpty())
        {
          codeBlockStack.end(contentPos);
        }
        // Checked after popping the block, so the statement closes when a member body returns to
        // the type-body level.
        if (codeBlockStack.size() == 1)
        {
          statementStack.end(contentPos - 1);
        }
        return symbolToken;

      case '@':
      {
        TextUMLSymbolToken annotation = TextUMLSymbolToken.ANNOTATION;
        readNext();

        // For "@interface" the recursive call scans the keyword and updates symbolToken, which
        // must then be INTERFACE; the pair is reported as a single ANNOTATION_DEFINITION token. A
        // plain '@' returns ANNOTATION without changing symbolToken.
        if (startsWith("interface"))
        {
          nextToken();
          if (!symbolToken.equals(TextUMLSymbolToken.INTERFACE))
          {
            throw new ParseException("Expected symbol " + TextUMLSymbolToken.ANNOTATION_DEFINITION + " instead of " + symbolToken + " after " + TextUMLSymbolToken.ANNOTATION + "!");
          }
          return TextUMLSymbolToken.ANNOTATION_DEFINITION;
        }
        return (annotation);
      }

      case '<':
        symbolToken = TextUMLSymbolToken.LESS;
        readNext();
        return symbolToken;

      case '>':
        symbolToken = TextUMLSymbolToken.GREATER;
        readNext();
        return symbolToken;

      case '[':
        symbolToken = TextUMLSymbolToken.LBRACK;
        // Brackets are appended to the current data instead of replacing it.
        appendCurrentData("[");
        readNext();
        return symbolToken;

      case ']':
        symbolToken = TextUMLSymbolToken.RBRACK;
        appendCurrentData("]");
        readNext();
        return symbolToken;

      case ';':
        symbolToken = TextUMLSymbolToken.SEPARATOR;
        contentPos = getContentPosition();
        // At type-body level a ';' ends one member, so the next statement starts right after it.
        if (codeBlockStack.size() == 1)
        {
          statementStack.start(contentPos + 1);
        }
        readNext();
        return symbolToken;

      case '=':
        symbolToken = TextUMLSymbolToken.ASSIGN;
        readNext();
        return symbolToken;

      case '"':
        symbolToken = TextUMLSymbolToken.LITERAL;
        readConstString('"');
        return symbolToken;

      case '\'':
        symbolToken = TextUMLSymbolToken.LITERAL;
        readConstCharacter();
        return symbolToken;

      case '/':
        symbolToken = TextUMLSymbolToken.COMMENT;
        readNext();
        if (getCurrentByte() == '/')
        {
          readLine();
          return symbolToken;
        }
        else if (getCurrentByte() == '*')
        {
          readComment();
          return symbolToken;
        }
        symbolToken = TextUMLSymbolToken.UNDEF;
        return symbolToken;

      case '+':
        // A '+' following a literal is read together with the next identifier and reported again
        // as LITERAL, so "a" + b is one literal run. Any other '+' falls through to the default
        // branch.
        if (TextUMLSymbolToken.LITERAL.equals(symbolToken))
        {
          // Concatenation after a literal:
          readNext();
          readBlanksAndNewlines();
          readIdent();
          return symbolToken;
        }

      default:
        // Identifiers are matched against the keyword table, and anything not found becomes IDENT.
        if (Character.isJavaIdentifierStart((char)getCurrentByte()))
        {
          readIdent();
          symbolToken = (TextUMLSymbolToken)TextUMLSymbolToken.findKeyword(getCurrentData());
          return symbolToken;
        }
        // A leading '.' is accepted here only if the '.' case below did not match first. Case
        // order in a switch does not matter, so '.' always yields CALL and never reaches this
        // branch.
        if (Character.isDigit((char)getCurrentByte()) || (char)getCurrentByte() == '.')
        {
          symbolToken = TextUMLSymbolToken.NUMBER;
          readNumber();
          return symbolToken;
        }
        break;

      case '.':
        symbolToken = TextUMLSymbolToken.CALL;
        readNext();
        return(symbolToken);

      }
      readNext();
    }
    if (isVerbose() && (log.isDebugEnabled()))
    {
      log.debug(getLogInformation(), "End of file reached.");
    }
    symbolToken = TextUMLSymbolToken.NULL;
    return symbolToken;
  }

  /**
   * Reads an identifier or converts it into a keyword-token.
   * 
   * @exception EOLException the exception.
   * @exception ParseException the exception.
   */
  private void readIdent() throws EOLException, ParseException
  {
    if (isNotEOF())
    {
      int newLines = 0;
      String qid = "";
      byte currentByte = getCurrentByte();
      // Qualified names and wildcards such as a.b.* are read as a single identifier. Reading stops
      // at the first newline because getNewLines() becomes positive.
      while (!isEOF() && newLines <= 0
          && (Character.isJavaIdentifierPart((char)currentByte) || (char)currentByte == '.' || (char)currentByte == '*'))
      {
        qid += (char)currentByte;
        currentByte = readNext();
        newLines = getNewLines();
      }
      setCurrentData(qid);
    }
  }

  /**
   * Reads a character constant including the delimiters.
   * 
   * @exception ParseException the exception.
   */
  private void readConstCharacter() throws ParseException
  {
    startMethod("readConstCharacter");

    if (isEOF())
    {
      endMethod("readConstCharacter");
      return;
    }
    byte currentByte = getCurrentByte();

    if (currentByte != '\'')
    {
      endMethod("readConstCharacter");
      return;
    }
    setCurrentData((char)currentByte + "");
    currentByte = readNext();
    if ((char)currentByte == '\\')
    {
      appendCurrentData(currentByte);

      // When a newline follows the backslash, the escaped byte is taken as 10 (line feed) rather
      // than read from the input.
      if (getNewLines() > 0)
      {
        currentByte = 10;
      }
      else
      {
        currentByte = readNext();
      }

      if ('u' == currentByte)
      {
        appendCurrentData(currentByte);
        currentByte = readNext();
        appendCurrentData(currentByte);
        currentByte = readNext();
        appendCurrentData(currentByte);
        currentByte = readNext();
        appendCurrentData(currentByte);
        currentByte = readNext();
      }
      appendCurrentData(currentByte);
      currentByte = readNext();
      appendCurrentData(currentByte);
    }
    else if ((char)currentByte == '\'')
    {
      // The empty character constant '' is stored with a "\r'" suffix and not as two quotes.
      appendCurrentData("\r'");
    }
    else
    {
      appendCurrentData(currentByte);
      appendCurrentData(readNext());
    }
    // The closing quote is only skipped when input remains.
    if (isNotEOF())
    {
      readNext();
    }
    endMethod("readConstCharacter");
  }

  /**
   * Reads a decimal or hexadecimal numeric literal.
   * 
   * @exception ParseException the exception.
   */
  private void readNumber() throws ParseException
  {
    startMethod("readNumber");
    setCurrentData("");
    byte currentByte = getCurrentByte();
    // Decimal literals with leading '.'
    if (currentByte == '.')
    {
      setCurrentData(readFloatingPointNumber());
      endMethod("readNumber");
      return;
    }

    appendCurrentData(currentByte);
    currentByte = readNext();

    // Hexadecimal
    if (currentByte == 'x' || currentByte == 'X')
    {
      appendCurrentData(currentByte);
      readNext();
      appendCurrentData(readHexNumber());
      endMethod("readNumber");
      return;
    }

    // Decimal literals
    while (Character.isDigit((char)currentByte))
    {
      appendCurrentData(currentByte);
      currentByte = readNext();
    }
    // Progression of decimal literals
    if (currentByte == '.')
    {
      appendCurrentData(readFloatingPointNumber());
      endMethod("readNumber");
      return;
    }
    // Exponents
    else if (currentByte == 'e' || currentByte == 'E')
    {
      appendCurrentData(readExponentNumberPart());

      // Float or double suffix:
      if (currentByte == 'f' || currentByte == 'F' || currentByte == 'd' || currentByte == 'D')
      {
        appendCurrentData(currentByte);
        currentByte = readNext();
      }
      endMethod("readNumber");
      return;
    }

    // Long suffix:
    else if (currentByte == 'l' || currentByte == 'L')
    {
      appendCurrentData(currentByte);
      currentByte = readNext();
    }

    endMethod("readNumber");
    return;
  }

  /**
   * Reads a floating point number:<br>
   * &nbsp;&nbsp;&nbsp;[0-9].[0-9]*([:e:|:E:][:+:|:-:]?[0-9]*)?<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;[fFdD]?
   * 
   * @return the floating point number.
   * @exception ParseException the exception.
   */
  private String readFloatingPointNumber() throws ParseException
  {
    startMethod("readFloatingPointNumber");
    String num = "";
    byte currentByte = getCurrentByte();
    num += (char)currentByte;
    currentByte = readNext();

    while (Character.isDigit((char)currentByte))
    {
      num += (char)currentByte;
      currentByte = readNext();
    }
    num += readExponentNumberPart();

    // Float or double suffix:
    if (currentByte == 'f' || currentByte == 'F' || currentByte == 'd' || currentByte == 'D')
    {
      num += (char)currentByte;
      currentByte = readNext();
    }
    endMethod("readFloatingPointNumber");
    return (num);
  }

  /**
   * Reads the exponent number:<br>
   * &nbsp;&nbsp;&nbsp;[:e:|:E:][:+:|:-:]?[0-9]*
   * 
   * @return the exponent number.
   * @exception ParseException the exception.
   */
  private String readExponentNumberPart() throws ParseException
  {
    startMethod("readExponentNumberPart");
    String num = "";
    byte currentByte = getCurrentByte();

    if (currentByte == 'e' || currentByte == 'E')
    {
      num += (char)currentByte;
      currentByte = readNext();

      if (currentByte == '-' || currentByte == '+')
      {
        num += (char)currentByte;
        currentByte = readNext();
      }
      while (Character.isDigit((char)currentByte))
      {
        num += (char)currentByte;
        currentByte = readNext();
      }
    }
    endMethod("readExponentNumberPart");
    return num;
  }

  /**
   * Reads the hexadecimal number.
   * 
   * @return the hexadecimal number.
   * @exception ParseException the exception.
   */
  private String readHexNumber() throws ParseException
  {
    startMethod("readHexNumber");
    String num = "";
    byte currentByte = getCurrentByte();

    // Reads the hex digits 0-9, a-f and A-F, followed by an optional L suffix.
    while (Character.isDigit((char)currentByte) || ((currentByte >= 'a' && currentByte <= 'f') || (currentByte >= 'A' && currentByte <= 'F')))
    {
      num += (char)currentByte;
      currentByte = readNext();
    }
    // Long suffix:
    if (currentByte == 'l' || currentByte == 'L')
    {
      num += (char)currentByte;
      currentByte = readNext();
    }

    endMethod("readHexNumber");
    return num;
  }

  /**
   * Reads a block comment.
   * 
   * @exception ParseException the exception.
   */
  private void readComment() throws ParseException
  {
    startMethod("readComment");
    setCurrentData("/" + (char)getCurrentByte());
    byte currentByte = readNext();

    byte lastByte = '/';
    while (!(lastByte == '*' && getNewLines() == 0 && currentByte == '/'))
    {
      appendCurrentData(currentByte);
      lastByte = currentByte;

      try
      {
        currentByte = readNext();
        for (int i = 0; i < getNewLines(); i++)
        {
          appendCurrentData("\n");
        }
      }
      catch (EOLException e)
      {
        // Though we encounter new line we continue reading:
        initNewLine();
        appendCurrentData("\n");
        if (!isEOF())
        {
          currentByte = getCurrentByte();
        }
      }
    }
    // Appends the final '/' and steps past it.
    appendCurrentData(currentByte);
    readNext();
    endMethod("readComment");
  }

  /**
   * @see torvatra.parser.language.AbstractLanguageScanner#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }

}

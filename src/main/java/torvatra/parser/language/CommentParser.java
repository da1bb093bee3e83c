package torvatra.parser.language;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.ICommentLine;
import torvatra.model.impl.CommentLineImpl;
import torvatra.parser.EOLException;
import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.util.ByteArray;
import torvatra.util.StringHelper;

/**
 * This parser parses JavaDoc comments separated by comment items separated by '@'.
 * First found text is the main comment (=> no '@' prefix), all other items are parsed as <{@link String}, {@link String}> tuples.
 * 
 * The text between {} will not be parsed for new tags ('@')
 */
public class CommentParser
{
  private static Logger log = Logger.getLogger(CommentParser.class);

  /** The blank byte. */
  private static final ByteArray BLANK_SEPARATOR = new ByteArray(" ");

  /** The tag start single byte "@". */
  private static final ByteArray AT_SEPARATOR = new ByteArray("@");

  /** The inline tag start single byte "{". */
  private static final ByteArray INLINETAG_START = new ByteArray("{");

  /** The newline. */
  private static final ByteArray NEWLINE_SEPARATOR = new ByteArray("\n");

  /** The simple comment start single byte "//". */
  private static final ByteArray START_SIMPLE_SEPARATOR = new ByteArray("//");

  /** The comment start single byte "/*". */
  private static final ByteArray START_SEPARATOR = new ByteArray("/*");

  /** The comment stop single byte "* /". */
  private static final ByteArray END_SEPARATOR = new ByteArray("*/");

  /** The comment separator single byte "*". */
  private static final ByteArray COMMENT_SEPARATOR = new ByteArray("*");

  /** The parser. */
  private StringParser parser;

  /** The current data. */
  private String currentData;

  /** The current separator */
  private ByteArray separator;

  /** Flag: is inside comment ["/*" to "* /"). */
  private boolean startComment;

  /** Flag: is after comment line. */
  private boolean startNewLine;

  /** The current tag to parse */
  private String currentTag;

  /** Flag: is single line comment. */
  private boolean singleLineComment = true;

  /** The error flag. */
  private boolean hasErrors = false;

  /**
   * Init.
   */
  public CommentParser()
  {
    parser = new StringParser();
  }

  /**
   * @return true on single line comments ("//" style)
   */
  public boolean isSingleLineComment()
  {
    return singleLineComment;
  }

  /**
   * @return true on parse errors.
   */
  public boolean hasErrors()
  {
    return hasErrors;
  }

  /**
   * Parses the given comment and returns all found items.
   * 
   * @param comment the comment to parses.
   * @return the list of comments.
   */
  public List<ICommentLine> parse(String comment)
  {
    List<ICommentLine> comments = new ArrayList<ICommentLine>();
    // Null or empty input returns an empty list without touching any state, so hasErrors and
    // isSingleLineComment keep the values from the previous call.
    if (comment == null || comment.length() <= 0)
    {
      // empty comment
      return comments;
    }
    String commentToParse = comment.trim();
    String rawComment = comment.trim();
    if (!rawComment.startsWith("//") && !rawComment.startsWith("/**") && !rawComment.startsWith("/*"))
    {
      commentToParse = "/*\n" + comment + "\n */";
    }

    // Every stop byte registered here needs a branch in parseComment; any other separator falls
    // through to readData.
    parser.init(commentToParse);
    parser.addStopBytes(START_SIMPLE_SEPARATOR);
    parser.addStopBytes(START_SEPARATOR);
    parser.addStopBytes(AT_SEPARATOR);
    parser.addStopBytes(BLANK_SEPARATOR);
    parser.addStopBytes(COMMENT_SEPARATOR);
    parser.addStopBytes(NEWLINE_SEPARATOR);
    parser.addStopBytes(INLINETAG_START);
    // The original text is passed only for the error log.
    parseComment(comment, comments);
    return comments;
  }

  /**
   * Runs the separator loop. All state is reset first, so one instance can parse several comments
   * one after another.
   */
  protected void parseComment(String comment, List<ICommentLine> comments)
  {
    boolean endParsing = false;
    currentData = "";
    hasErrors = false;
    separator = null;
    startComment = false;
    startNewLine = true;
    currentTag = null;
    while (!parser.isEOL() && !endParsing)
    {
      try
      {
        separator = parser.readSeparator();
        if (START_SIMPLE_SEPARATOR.equals(separator))
        {
          // Outside a block comment "//" starts a line comment; inside one it is kept as plain
          // text.
          if (!startComment)
          {
            endParsing = readSimpleComment(comments);
            continue;
          }
          currentData += "//";
          // " //  sss \n" is the found text between "//  " and "\n"
          // => due to the parser two comments "//" are found which have to be collected
          // => find next comment "//"
          String txt = parser.readText();
          if (!END_SEPARATOR.toString().equals(txt))
          {
            currentData += txt;
          }
          continue;
        }
        if (START_SEPARATOR.equals(separator))
        {
          initStartComment();
          continue;
        }

        if (COMMENT_SEPARATOR.equals(separator))
        {
          readCommentInComment(comments);
          continue;
        }

        if (NEWLINE_SEPARATOR.equals(separator))
        {
          readNewLine();
          continue;
        }

        if (AT_SEPARATOR.equals(separator))
        {
          readNewTag(comments);
          continue;
        }

        if (INLINETAG_START.equals(separator))
        {
          readInlineTag(comments);
          continue;
        }

        if (BLANK_SEPARATOR.equals(separator))
        {
          readData();
          continue;
        }
        readData();
      }
      catch (ParseException e)
      {
        // An error sets the flag but does not stop the loop; lines already found are kept.
        hasErrors = true;
        log.error("Parsing error occurs: [" + comment + "]", e);
      }
    }
  }

  /**
   * Parses the simple comment "//".
   * 
   * @param comments the found comments.
   * @return true if the parsing ends.
   */
  private boolean readSimpleComment(List<ICommentLine> comments)
  {
    // => return comment until EOL
    singleLineComment = true;
    // With a newline ahead, the trimmed line plus "\n" is appended and parsing goes on after the
    // newline (false). Without one, the trimmed rest is appended, one line is added and
    // parsing stops (true). An empty rest also stops parsing and adds nothing.
    String rest = parser.getRestData().toString();
    if (rest != null && rest.length() > 0)
    {
      for (int i = 0; i < rest.length(); i++)
      {
        if ('\n' == rest.charAt(i))
        {
          rest = rest.substring(0, i);
          currentData += rest.trim() + "\n";
          try
          {
            // Reaching the end right after the newline is not an error; the loop's isEOL check
            // then ends parsing.
            parser.readNext(i + 1);
          }
          catch (EOLException ignore)
          {

          }
          return false;
        }
      }

      // found no EOL => all the data until the end belongs to the comment
      currentData += rest.trim();
      comments.add(new CommentLineImpl(null, currentTag, currentData.trim(), null));
    }
    return true;
  }

  /**
   * After found "/*" => standard "/*..." comment= 
   * 
   * @throws EOLException
   */
  private void initStartComment() throws EOLException
  {
    // "/**...*/"
    singleLineComment = true;
    startComment = true;
    startNewLine = false;
    if (!parser.isEOL() && parser.getCurrentByte() == '*')
    {
      parser.readNext();
    }
  }

  /**
   * Closes an comment.
   * 
   * @param comments the found comments.
   */
  private void closeComment(List<ICommentLine> comments)
  {
    if (!startComment)
    {
      // closes a not started comment => ignore
      return;
    }
    startComment = false;
    startNewLine = false;

    // One entry is always added, even with empty text, so every closed comment yields at least one
    // line.
    if (currentData != null && currentData.length() > 0)
    {
      comments.add(new CommentLineImpl(null, currentTag, currentData.trim(), null));
    }
    else
    {
      comments.add(new CommentLineImpl(null, currentTag, "", null));
    }

    currentData = "";
    // Entries after a close carry tag "", while text before the first tag of a parse carries null.
    currentTag = "";
  }

  /**
   * Reads a comment in a comment. (Indented items.) e.g. 
   * 
   * <code>
   * * @exception java.rmi.RemoteException
   * </code>
   * 
   * @param comments the found comments.
   *  
   * @throws EOLException (should never occur)
   */
  private void readCommentInComment(List<ICommentLine> comments) throws EOLException
  {
    // read line start
    char currentCh = (char)parser.getCurrentByte();

    checkEndOfComment(comments, currentCh);

    char lastCh = '*';
    int count = 0;
    // Counts the stars after the separator. A leading " * " prefix gives count 0 and is dropped;
    // "*** " gives 2 here.
    while (!parser.isEOL() && currentCh == '*' && lastCh == '*')
    {
      // are no further data -> must be a comment
      count++;
      startNewLine = false;
      lastCh = currentCh;
      currentCh = (char)parser.readNext();
    }

    // The extra one stands for the consumed separator, so "*** " keeps 3 stars. "** " keeps only
    // 1.
    if (count > 1 && lastCh == '*' && currentCh == ' ')
    {
      // "\n *  *"
      count++;
    }

    if (count > 0)
    {
      currentData += StringHelper.getFormatedStringWidth("", count, '*', false);
    }
    checkEndOfComment(comments, currentCh);
  }

  /**
   * Reads a new line and add the newline to the current data when in a comment.
   */
  private void readNewLine()
  {
    startNewLine = true;
    // Any newline marks the comment as multi-line.
    singleLineComment = false;

    if (startComment)
    {
      // Newlines outside a block comment are not kept.
      currentData += separator;
    }

    String txt = parser.readText();
    if (txt != null && txt.length() > 0)
    {
      currentData += txt;
      // Text right after the newline means the next word needs a separating blank.
      startNewLine = false;
    }
  }

  /**
   * Reads a new tag. Ignore "@" => (e.g. "...@param.@param ..." {@link Boolean#FALSE}=.@param.@param /{@link Boolean#FALSE}).
   * Ignore "@" => (e.g. "...@param.@ param.yyy..." {@link Boolean#FALSE}).
   * 
   * @param comments the found comments.
   * @throws EOLException
   * @throws ParseException
   */
  private void readNewTag(List<ICommentLine> comments) throws EOLException, ParseException
  {
    // An '@' right after a non-blank character, e.g. "a@b", stays text instead of starting a tag.
    // This needs at least two collected characters; after a single one '@' still starts a tag.
    if (currentData != null && currentData.length() > 1)
    {
      int len = currentData.length();
      if (currentData.charAt(len - 1) != ' ' && currentData.charAt(len - 1) != '*' && currentData.charAt(len - 1) != '\n')
      {
        // Ignore "@" => override "@"
        startNewLine = true;
        currentData += AT_SEPARATOR;
        readData();
        return;
      }
    }

    // new tag
    if (startComment)
    {
      // Text collected so far is emitted under the previous tag before the new tag takes over.
      comments.add(new CommentLineImpl(null, currentTag, currentData.trim(), null));
    }

    currentData = "";
    if (!parser.isEOL())
    {
      // The tag keeps its '@', e.g. "@param".
      currentTag = separator + parser.readText();
    }
  }

  /**
   * Reads an inline tag.
   * 
   * @param comments the found comments.
   * @throws ParseException 
   */
  private void readInlineTag(List<ICommentLine> comments) throws ParseException
  {
    // accept all chars until "}"
    // => wait for EOL/EOF to get all multi-line inlines
    String inlineData = "";
    char last = '{';
    // Bytes are collected one by one, newlines included, until '}', so '@' inside braces never
    // starts a tag.
    char ch = (char)parser.getCurrentByte();
    while (!parser.isEOL() && ch != '}' && (last != '*' || ch == '/'))
    {
      try
      {
        inlineData += ch;
        if (!parser.isEOL())
        {
          ch = (char)parser.readNext();
        }
      }
      catch (ParseException ignore)
      {
        // dead, should never occur
      }
    }
    // Without a closing '}' the inline text is dropped, the pending text is emitted and hasErrors
    // is set.
    if (parser.isEOL() || (last == '*' && ch != '/'))
    {
      // missing inline tab "}"
      hasErrors = true;
      log.warn("Could not found closing '}' in inline tag: [" + parser.getParsedData() + "] => [" + currentData + "]");
      comments.add(new CommentLineImpl(null, currentTag, currentData.trim(), null));
    }
    else if (inlineData.length() > 0)
    {
      currentData += "{" + inlineData;
      if (!parser.isEOL())
      {
        currentData += parser.readBytes();
      }
    }
  }

  /**
   * Reads the data in the comment.
   * 
   * @throws EOLException on failure
   * @throws ParseException on failure
   */
  private void readData() throws EOLException, ParseException
  {
    // A blank before a newline or at the end adds nothing.
    if (parser.isEOL() || parser.getCurrentByte() == '\n')
    {
      // drop blank
      return;
    }

    // read all data until the separator
    if (!startNewLine)
    {
      currentData += " ";
    }
    if (startComment)
    {
      // add to current comments
      String txt = parser.readBytes().toString();
      if (!END_SEPARATOR.toString().equals(txt))
      {
        currentData += txt;
      }
    }
    startNewLine = false;
  }

  /**
   * Checks on end comment.
   * 
   * @param comments the found comments.
   * @param currentCh the current char.
   */
  private void checkEndOfComment(List<ICommentLine> comments, char currentCh)
  {
    if (currentCh == '/')
    {
      // end of comment
      separator = new ByteArray("*/");

      closeComment(comments);
      try
      {
        // Consumes the '/'. Hitting the end here is normal when the comment ends the input.
        parser.readNext();
      }
      catch (EOLException ignore)
      {

      }
      return;
    }
  }
}

package torvatra.util.formatter;

import java.util.List;

/**
 * Base of the formatters that build their output as text. It holds the content, the new line and
 * indent settings, the current indent level and the output settings (path, author, encoding), and
 * it lays lists of text elements out as indented, wrapped blocks.
 */
public abstract class AbstractStringFileFormatter implements Cloneable
{
  /** The default number of indent symbols per indent level. */
  private static final int DEFAULT_NUMBER_OF_INDENT_SYMBOLS = 4;

  /** The default maximum line length. */
  private static final int DEFAULT_LINE_MAX_LENGTH = 120;

  /** The new line string. */
  private String newLine;

  /** The indent symbol. */
  private String indentSymbol;

  /** The number of indent symbols per indent level. */
  private int numberOfIndentSymbols;

  /** The maximum line length; 0 or less means no limit. */
  private int lineMaxLength;

  /** The current indent level. */
  private int indentLevel;

  /** The content. */
  private StringBuilder content;

  /** The output path. */
  private String outputPath;

  /** The author. */
  private String author;

  /** The encoding of the written files. */
  private String encoding;

  /**
   * Creates a formatter with the line separator of the platform, four blanks per indent level,
   * a maximum line length of 120 and the indent level 0.
   */
  public AbstractStringFileFormatter()
  {
    // With a blank as indent symbol and four symbols per level, each level indents by four blanks.
    this(System.lineSeparator(), " ", DEFAULT_NUMBER_OF_INDENT_SYMBOLS, DEFAULT_LINE_MAX_LENGTH, 0);
  }

  /**
   * Constructor.
   *
   * @param nl the new line string
   * @param indent the indent symbol
   * @param num the number of indent symbols per indent level
   * @param max the maximum line length (0 or less for no limit)
   * @param initialIndentLevel the initial indent level
   */
  public AbstractStringFileFormatter(String nl, String indent, int num, int max, int initialIndentLevel)
  {
    this.newLine = nl;
    this.indentSymbol = indent;
    this.numberOfIndentSymbols = num;
    this.lineMaxLength = max;
    this.indentLevel = initialIndentLevel;
    // This call runs before the fields of a subclass are set, so an override of createNewContent
    // must not rely on them.
    this.content = createNewContent();
    this.outputPath = null;
    this.author = null;
    this.encoding = null;
  }

  /**
   * Creates a new, empty content.
   *
   * @return the new content
   */
  protected StringBuilder createNewContent()
  {
    return new StringBuilder();
  }

  /**
   * Appends text to the content.
   *
   * @param data the text, <code>null</code> is ignored
   */
  public void addContent(String data)
  {
    if (data != null)
    {
      content.append(data);
    }
  }

  /**
   * Returns the content.
   *
   * @return the content
   */
  public StringBuilder getContent()
  {
    // The live builder is returned, not a copy. Appending to it changes the content until
    // clearContent replaces it.
    return content;
  }

  /**
   * Removes the content.
   */
  public void clearContent()
  {
    // A new builder is created instead of emptying the old one, so a builder handed out by
    // getContent keeps its text.
    content = createNewContent();
  }

  /**
   * Returns the new line string.
   *
   * @return the new line string
   */
  public String getNewLine()
  {
    return newLine;
  }

  /**
   * Returns the indent of the current indent level.
   *
   * @return the indent
   */
  public String getIndent()
  {
    return getIndent(indentLevel);
  }

  /**
   * Returns the indent of the given indent level.
   *
   * @param level the indent level
   * @return the indent, empty for a level of 0 or less
   */
  protected String getIndent(int level)
  {
    StringBuilder b = new StringBuilder();
    // The symbol is repeated level times the count, e.g. level 2 with four blanks gives eight
    // blanks. A level of 0 or less gives no indent.
    for (int i = 0; i < level * numberOfIndentSymbols; i++)
    {
      b.append(indentSymbol);
    }
    return b.toString();
  }

  /**
   * Returns the current indent level.
   *
   * @return the indent level
   */
  public int getIndentLevel()
  {
    return indentLevel;
  }

  /**
   * Increases the indent level by one.
   */
  public void increaseIndention()
  {
    // There is no upper bound; each increase must be matched by a decrease.
    indentLevel++;
  }

  /**
   * Decreases the indent level by one; it never gets below 0.
   */
  public void decreaseIndention()
  {
    if (indentLevel > 0)
    {
      indentLevel--;
    }
  }

  /**
   * Returns the indent symbol.
   *
   * @return the indent symbol
   */
  public String getIndentSymbol()
  {
    return indentSymbol;
  }

  /**
   * Returns the number of indent symbols per indent level.
   *
   * @return the number of indent symbols
   */
  public int getNumberOfIndentSymbols()
  {
    return numberOfIndentSymbols;
  }

  /**
   * Returns the maximum line length.
   *
   * @return the maximum line length, 0 or less for no limit
   */
  public int getLineMaxLength()
  {
    return lineMaxLength;
  }

  /**
   * Sets the maximum line length.
   *
   * @param max the maximum line length, 0 or less for no limit
   */
  public void setLineMaxLength(int max)
  {
    this.lineMaxLength = max;
  }

  /**
   * Returns the output path.
   *
   * @return the output path
   */
  public String getOutputPath()
  {
    return outputPath;
  }

  /**
   * Sets the output path.
   *
   * @param outputPath the output path
   */
  public void setOutputPath(String outputPath)
  {
    this.outputPath = outputPath;
  }

  /**
   * Returns the author.
   *
   * @return the author
   */
  public String getAuthor()
  {
    return author;
  }

  /**
   * Sets the author.
   *
   * @param author the author
   */
  public void setAuthor(String author)
  {
    this.author = author;
  }

  /**
   * Returns the encoding.
   *
   * @return the encoding, <code>null</code> if none is set
   */
  public String getEncoding()
  {
    return encoding;
  }

  /**
   * Sets the encoding.
   *
   * @param encoding the encoding
   */
  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  /**
   * Lays a list of text elements out as a block. The result is the content, then the header, the
   * elements joined by the separator and finally the footer. Lines that are continued start with
   * the indent of indentLevel; the header and a footer on its own line use the level below.
   *
   * @param content the text before the block
   * @param header the block header, e.g. "SELECT "
   * @param footer the block footer, e.g. " )"
   * @param separator the text between two elements
   * @param list the elements (String)
   * @param max the maximum line length, 0 or less for no limit
   * @param indentLevel the indent level of continued lines
   * @param newLineBeforeHeader starts the header on a new line, unless the content is empty or ends with a new line
   * @param trimElements removes the leading white space of each element
   * @param wrapLines starts a new line before an element that would pass the maximum line length
   * @param elementPerLine puts every element after the first on a new line
   * @param footerOnNewLine puts the footer on a new line
   * @return the block
   */
  protected String createBlockIndention(String content, String header, String footer, String separator, List list,
                                        int max, int indentLevel, boolean newLineBeforeHeader, boolean trimElements,
                                        boolean wrapLines, boolean elementPerLine, boolean footerOnNewLine)
  {
    StringBuilder b = new StringBuilder();
    if (content != null)
    {
      b.append(content);
    }
    // The break is skipped for empty content or content already ending in a line break, so no
    // empty line appears before the header.
    if (newLineBeforeHeader && (b.length() > 0) && !endsWithNewLine(b))
    {
      // Trailing blanks and tabs are removed first, so that no line ends in white space.
      trimRightBlanks(b);
      // The header stands one level below the continued lines; for an indentLevel of 1 or less it
      // gets no indent.
      b.append(newLine).append(getIndent(indentLevel - 1));
    }
    if (header != null)
    {
      b.append(header);
    }

    boolean first = true;
    if (list != null)
    {
      for (Object o : list)
      {
        // Null elements are skipped entirely: they get no separator and do not count as the first
        // element.
        if (o == null)
        {
          continue;
        }
        String element = o.toString();
        if (trimElements)
        {
          element = element.stripLeading();
        }
        // The separator is added before the wrap test, so it stays at the end of the previous line
        // and counts toward its length.
        if (!first && (separator != null))
        {
          b.append(separator);
        }
        // The line length includes the indent and the separator. Only '\n' is searched, so text
        // using '\r' alone counts as one line.
        int lineLength = b.length() - lineStart(b);
        // The first element is never moved to a new line, so a line can pass max when that element
        // alone is too long. With 110 characters on the line, an element of 15 and max 120, 125 >
        // 120 and the element wraps.
        if (!first && (elementPerLine || (wrapLines && (max > 0) && (lineLength + element.length() > max))))
        {
          trimRightBlanks(b);
          b.append(newLine).append(getIndent(indentLevel));
        }
        b.append(element);
        first = false;
      }
    }

    // An empty footer adds nothing, even when footerOnNewLine is set.
    if ((footer != null) && (footer.length() > 0))
    {
      if (footerOnNewLine)
      {
        trimRightBlanks(b);
        // On its own line the footer loses its leading white space, so " )" becomes ")".
        b.append(newLine).append(getIndent(indentLevel - 1)).append(footer.stripLeading());
      }
      else
      {
        b.append(footer);
      }
    }
    return b.toString();
  }

  /**
   * Returns the position where the last line of the text starts.
   *
   * @param b the text
   * @return the position
   */
  private int lineStart(StringBuilder b)
  {
    int idx = b.lastIndexOf("\n");
    return (idx < 0) ? 0 : idx + 1;
  }

  /**
   * Checks whether the text ends with a new line.
   *
   * @param b the text
   * @return <code>true</code> if the text ends with a new line
   */
  private boolean endsWithNewLine(StringBuilder b)
  {
    // Both '\n' and '\r' count, so "\r\n" and "\r" endings are found.
    return (b.length() > 0) && ((b.charAt(b.length() - 1) == '\n') || (b.charAt(b.length() - 1) == '\r'));
  }

  /**
   * Removes blanks and tabs at the end of the text.
   *
   * @param b the text
   */
  private void trimRightBlanks(StringBuilder b)
  {
    // Line breaks are kept; only blanks and tabs are removed.
    while ((b.length() > 0) && ((b.charAt(b.length() - 1) == ' ') || (b.charAt(b.length() - 1) == '\t')))
    {
      b.setLength(b.length() - 1);
    }
  }

  /**
   * Clones the formatter; the clone has its own copy of the content.
   *
   * @return the clone
   */
  @Override
  public AbstractStringFileFormatter clone()
  {
    try
    {
      // super.clone copies the fields, so both formatters would share one builder; the clone gets
      // its own copy of the text instead.
      AbstractStringFileFormatter obj = (AbstractStringFileFormatter) super.clone();
      obj.content = createNewContent();
      obj.content.append(content);
      return obj;
    }
    catch (CloneNotSupportedException e)
    {
      // The class implements Cloneable, so this branch is not expected to run.
      throw new InternalError("Could not clone " + getClass().getName() + ": " + e.getMessage(), e);
    }
  }
}

package torvatra.util.generator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelRepository;
import torvatra.model.oo.IOOModelRepository;
import torvatra.parser.ParseException;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.ProgressMonitor;
import torvatra.util.formatter.JavaFileFormatter;

/**
 * Loads source files and has them parsed into a model repository by a language file parser. The
 * parser gets the file name and the loaded content:
 * <code>parser.parse(fileName, content, progressMonitor)</code>.
 * 
 * @param <C> the type of the loaded content
 * @param <M> the type of the model repository
 */
public abstract class SourceContentManager<C, M extends IModelRepository> implements SourceContentLocator
{
  /** The log information. */
  private final LogInformation logInfo;

  /** The parser. */
  private final LanguageFileParser<M> parser;

  /** The maximum number of parse errors, 0 for the parser default. */
  private int maxParseErrors;

  /** The verbose mode. */
  private boolean verbose;

  /**
   * Constructor.
   * 
   * @param logInfo the log information
   * @param parser the parser
   */
  public SourceContentManager(LogInformation logInfo, LanguageFileParser<M> parser)
  {
    this.logInfo = logInfo;
    this.parser = parser;
    this.maxParseErrors = 0;
    this.verbose = false;
  }

  /**
   * Parses a file.
   * 
   * @param fileName the file name
   * @return true if the file was parsed without errors
   */
  public boolean parse(String fileName)
  {
    return parse(fileName, (ProgressMonitor) null);
  }

  /**
   * Parses a file.
   * 
   * @param fileName the file name
   * @param progressMonitor the progress monitor or null
   * @return true if the file was parsed without errors
   */
  public boolean parse(String fileName, ProgressMonitor progressMonitor)
  {
    return parse(fileName, parser, progressMonitor);
  }

  /**
   * Parses a file with the given parser.
   * 
   * @param fileName the file name
   * @param p the parser
   * @param progressMonitor the progress monitor or null
   * @return true if the file was parsed without errors
   */
  @SuppressWarnings("rawtypes")
  protected boolean parse(String fileName, LanguageFileParser p, ProgressMonitor progressMonitor)
  {
    if (p == null)
    {
      // A missing parser is logged. An empty file name returns false without a message.
      getLogger().error(logInfo, "No parser available to parse " + fileName + "!");
      return false;
    }
    if (fileName == null || fileName.length() == 0)
    {
      return false;
    }

    Object content;
    try
    {
      content = loadFile(fileName);
    }
    catch (IOException e)
    {
      getLogger().error(logInfo, "Could not read file " + fileName + ": " + e.getMessage());
      return false;
    }

    // These values are set on every call because p may be a parser other than the own one.
    p.setSourceContentLocator(this);
    p.setVerbose(verbose);
    // 0 leaves the parser's own limit in place. A limit set earlier on the parser is never reset
    // here.
    if (maxParseErrors > 0)
    {
      p.setMaxParseErrors(maxParseErrors);
    }
    try
    {
      // loadFile may return any type whose toString() gives the text to parse.
      p.parse(fileName, content.toString(), progressMonitor);
    }
    catch (ParseException e)
    {
      // A ParseException ends parsing of this file. Other errors are left to the parser and
      // checked by hasErrors().
      getLogger().error(logInfo, "Could not parse file " + fileName + ": " + e.getMessage(), e);
      return false;
    }
    // The result is true only when the parser recorded no errors.
    return !p.hasErrors();
  }

  /**
   * Loads the content of a file in the platform encoding (as the scanners read it).
   * 
   * @param fileName the file name
   * @return the content as {@link StringBuilder}
   * @throws FileNotFoundException if the file does not exist
   * @throws IOException if the file cannot be read
   */
  protected Object loadFile(String fileName) throws FileNotFoundException, IOException
  {
    File file = new File(fileName);
    // isFile() is false for directories as well as missing files. Both become a
    // FileNotFoundException, which the parse method catches as an IOException.
    if (!file.isFile())
    {
      throw new FileNotFoundException("File " + fileName + " not found!");
    }
    // new String(byte[]) decodes with the platform default charset, so the same file can read
    // differently on another platform.
    return new StringBuilder(new String(Files.readAllBytes(file.toPath())));
  }

  /**
   * Writes the files of an object oriented model.
   * 
   * @param formatter the formatter
   * @param modelRepository the model repository
   * @return the output result
   * @throws IOException if a file cannot be written
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public FileOutputResult createFiles(JavaFileFormatter formatter, M modelRepository) throws IOException
  {
    // The repository must be an IOOModelRepository; any other type fails this cast with a
    // ClassCastException.
    return formatter.createFiles((IOOModelRepository) modelRepository, null);
  }

  /**
   * Gets the maximum number of parse errors.
   * 
   * @return the maximum, 0 for the parser default
   */
  public int getMaxParseErrors()
  {
    return maxParseErrors;
  }

  /**
   * Sets the maximum number of parse errors.
   * 
   * @param maxParseErrors the maximum
   */
  public void setMaxParseErrors(int maxParseErrors)
  {
    this.maxParseErrors = maxParseErrors;
    // The own parser gets the limit right away. Other parsers get it only when they are used in
    // parse.
    if (parser != null && maxParseErrors > 0)
    {
      parser.setMaxParseErrors(maxParseErrors);
    }
  }

  /**
   * Sets the verbose mode.
   * 
   * @param verbose true for verbose
   */
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Gets the model repository of the parser.
   * 
   * @return the model repository or null
   */
  public M getModelRepository()
  {
    if (parser == null)
    {
      return null;
    }
    return parser.getModelRepository();
  }

  /**
   * Gets the log information.
   * 
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Gets the logger.
   * 
   * @return the logger
   */
  protected abstract Logger getLogger();
}

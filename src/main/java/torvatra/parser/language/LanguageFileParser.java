package torvatra.parser.language;

import torvatra.model.IModelRepository;
import torvatra.parser.ParseException;
import torvatra.util.ProgressMonitor;
import torvatra.util.generator.SourceContentLocator;

/**
 * Interface for a parsers which reads from source files and build a model repository.
 *
 */
public interface LanguageFileParser<T extends IModelRepository> extends LanguageParser
{

  /**
   * Parses the given file and builds up the model repository.
   * 
   * @param fileName the file.
   * @param encoding the file encoding.
   * @throws ParseException in case of errors.
   */
  void parse(String fileName, String encoding) throws ParseException;

  /**
   * Parses the given file and builds up the model repository.
   * 
   * @param fileName the file.
   * @param encoding the file encoding.
   * @param progressMonitor a monitor watching the parsing (and the parsed bytes).
   * @throws ParseException in case of errors.
   */
  void parse(String fileName, String encoding, ProgressMonitor progressMonitor) throws ParseException;

  /**
   * @return the model repository.
   */
  T getModelRepository();

  /**
   * Allow to find the sources.
   * 
   * @param sourceContentLocator the locator.
   */
  void setSourceContentLocator(SourceContentLocator sourceContentLocator);

}

package torvatra.generator.dto.languagecontent;

/**
 * The file content.
 */
public interface ILanguageFileContent
{
  /**
   * Adds one content line.
   * @param line the line
   */
  void add(String line);
  
  /**
   * Adds key and value content line.
   * @param key the key
   * @param value the value
   */
  void add(String key, String value);
  
  /**
   * Gets the filename.
   * @return the filename.
   */
  String getFilename();
  
  /**
   * Gets the content.
   * @return the content.
   */
  String getContent();
}

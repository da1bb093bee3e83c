package torvatra.generator.reader;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import torvatra.generator.dto.excel.ISheet;
import torvatra.generator.dto.properties.ILanguageProperties;

/**
 * Reads the resource bundle definitions of an Excel file: it opens the file, hands out its sheets and passes the
 * languages, keys, values, text and reference lines of a sheet to an {@link ILanguageProperties}.
 */
public interface IResourcebundleExcelReader
{
  /**
   * Opens the Excel file.
   * @param filename the name of the Excel file
   * @throws IOException if the file could not be read
   */
  void open(String filename) throws IOException;

  /**
   * Closes the Excel file.
   * @throws IOException if the file could not be closed
   */
  void close() throws IOException;

  /**
   * Gets the name of the opened Excel file.
   * @return the file name, or null if no file is open
   */
  String getFilename();

  /**
   * Gets the timestamp (last modification) of the opened Excel file.
   * @return the timestamp, or null if no file is open
   */
  Date getFileTimestamp();

  /**
   * Gets the number of sheets of the opened Excel file.
   * @return the number of sheets, 0 if no file is open
   */
  int getNumberOfSheets();

  /**
   * Gets the sheets of the opened Excel file.
   * @return the sheets in their order in the file
   */
  List<ISheet> getSheets();

  /**
   * Passes the content of a sheet to the language properties: the languages of the header row, then each line
   * as key/values, text, reference or new line.
   * @param languageProperties the language properties to fill
   * @param sheet the sheet to read
   * @throws IOException if the sheet has no header row with a language
   */
  void processSheet(ILanguageProperties languageProperties, ISheet sheet) throws IOException;
}

package torvatra.generator.dto.excel;

/**
 * Internal DTO for this generator of an Excel sheet.
 */
public interface ISheet
{
  /**
   * Gets the name of the sheet.
   * @return the sheet name.
   */
  String getName();
  
  /**
   * Gets the number of rows in the sheet.
   * @return the number
   */
  int getNumberOfRows();
  
  /**
   * Gets a row by the given number.
   * @param rowNumber the number of the row to select
   * @return the selected row
   */
  IRow getRow(int rowNumber);
}

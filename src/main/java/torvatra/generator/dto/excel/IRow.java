package torvatra.generator.dto.excel;

/**
 * Internal DTO for an Excel row.
 */
public interface IRow
{
  /**
   * Gets a cell of the row by the given column position (no calculation from letters to a number). 
   * @param columnNumber the column (normal number iteration starting with 0), not Excel translation.
   * @return the cell from the row.
   */
  ICell getCell(int columnNumber);
  
  /**
   * Gets the number of cells.
   * @return the number.
   */
  int getNumberOfCells();
}

package torvatra.generator.dto.excel;

/**
 * Internal DTO for Excel cell.
 */
public interface ICell
{
  /**
   * Gets the content of the cell.
   * @return the content
   */
  String getContent();
}

package torvatra.resource.bulkservice.linebased;

/**
 * Defines some common line based resource information.
 */
public interface IBulkServiceDataRecordLineResourceInformation
{

  /**
   * Get the encoding.
   */
  public String getEncoding();

  /**
   * Get the data separator.
   */
  public String getDataSeparator();

  /**
   * Get the start line.
   */
  public String getStartLine();

  /**
   * Get the end line.
   */
  public String getEndLine();

}

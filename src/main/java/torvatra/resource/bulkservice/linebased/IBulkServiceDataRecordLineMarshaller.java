package torvatra.resource.bulkservice.linebased;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;

/**
 * Defines the interface to marshall (build) line from data records.
 *
 * @param <T> the record raw data type
 */
public interface IBulkServiceDataRecordLineMarshaller<T>
{
  /**
   * Get the bulk service data structure.
   */
  public IBulkServiceDataStructure getBulkServiceDataStructure();

  /**
   * Set the bulk service data structure.
   */
  public void setBulkServiceDataStructure(IBulkServiceDataStructure bulkServiceDataStructure);

  /**
   * Marshall (build) the given data record into raw data.
   * 
   * @param totalRecords the total number of already read records
   * @param dataRecord the data record
   * @return the raw data
   * @throws BulkServiceDataRecordException in case of error
   */
  public T marshallDataRecord(long totalRecords, IDataRecord dataRecord) throws BulkServiceDataRecordException;

  /**
   * Create the record for header line, from the defined data structure.
   */
  public IDataRecord createHeaderLine();
}

package torvatra.resource.bulkservice.linebased;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;

/**
 * Defines the interface to unmarshall (convert) line data records.
 *
 * @param <T> the record raw data type
 */
public interface IBulkServiceDataRecordLineUnmarshaller<T>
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
   * Unmarshall the data record from the given raw data.
   * 
   * @param totalRecords the total number of already read records
   * @param data the record raw data
   */
  public IDataRecord unmarshallDataRecord(long totalRecords, T data) throws BulkServiceDataRecordException;

}

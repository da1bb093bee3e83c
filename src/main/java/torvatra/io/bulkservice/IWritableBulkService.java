package torvatra.io.bulkservice;

import java.io.IOException;
import java.util.List;

import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * A bulk service to write records to.
 */
public interface IWritableBulkService extends IBulkService
{
    /**
     * Opens the service to write.
     *
     * @param appendData true to append to an existing resource
     * @throws IOException in case of an I/O error
     */
    void open(boolean appendData) throws IOException;

    /**
     * Writes all buffered records.
     *
     * @throws BulkServiceException in case of a service error
     */
    void flush() throws BulkServiceException;

    /**
     * Writes a record (it may be buffered); records which could not be written are found in
     * {@link #getFailedRecords()}.
     *
     * @param record the record
     * @throws BulkServiceException in case of a service error
     */
    void writeDataRecord(IDataRecord record) throws BulkServiceException;

    /**
     * Returns the records which failed since the last write call.
     *
     * @return the failed records
     */
    List<IFailedDataRecord> getFailedRecords();

    /**
     * Clears the failed records.
     */
    void clearFailedRecords();

    /**
     * Returns the number of written records.
     *
     * @return the number of written records
     */
    long getNumberOfWrittenRecords();

    /**
     * Returns the total number of failed records.
     *
     * @return the number of failed records
     */
    long getNumberOfTotalFailedRecords();
}

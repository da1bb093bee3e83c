package torvatra.io.bulkservice;

import java.io.IOException;
import java.util.List;

import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * A bulk service to read records from.
 */
public interface IReadableBulkService extends IBulkService
{
    /**
     * Opens the service to read.
     *
     * @throws IOException in case of an I/O error
     */
    void open() throws IOException;

    /**
     * Reads the next record.
     *
     * @return the record or <code>null</code> at the end
     * @throws BulkServiceDataRecordException if the record could not be read (the failed record is attached)
     * @throws BulkServiceException in case of a service error
     */
    IDataRecord readDataRecord() throws BulkServiceDataRecordException, BulkServiceException;

    /**
     * Reads the next block of records.
     *
     * @return the records or <code>null</code> at the end
     * @throws BulkServiceException in case of a service error
     */
    List<IDataRecord> readDataRecords() throws BulkServiceException;

    /**
     * Tells if the end of the resource is reached.
     *
     * @return true at the end
     */
    boolean isEnd();

    /**
     * Returns the number of read records (header and ignored records included).
     *
     * @return the number of read records
     */
    long getNumberOfReadRecords();

    /**
     * Returns the number of header records.
     *
     * @return the number of header records
     */
    long getNumberOfHeaderRecords();

    /**
     * Returns the number of ignored records (e.g. empty or comment lines).
     *
     * @return the number of ignored records
     */
    long getNumberOfIgnoredRecords();

    /**
     * Tells if {@link #getTotalRecords()} is exact or an estimate.
     *
     * @return true if the total is exact
     */
    boolean isTotalRecordsExact();
}

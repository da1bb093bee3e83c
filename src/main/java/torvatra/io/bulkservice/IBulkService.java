package torvatra.io.bulkservice;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * The common part of all bulk services: a named resource which is read or written record by record.
 */
public interface IBulkService
{
    /**
     * Returns the name of the service.
     *
     * @return the name
     */
    String getName();

    /**
     * Returns the name of the resource the service works on.
     *
     * @return the resource name
     */
    String getResourceName();

    /**
     * Aborts the service; buffered records are dropped.
     *
     * @throws IOException in case of an I/O error
     */
    void abort() throws IOException;

    /**
     * Closes the service.
     *
     * @throws IOException in case of an I/O error
     */
    void close() throws IOException;

    /**
     * Tells if the service is open and can be used.
     *
     * @return true if the service is ready
     */
    boolean isReady();

    /**
     * Returns the number of records which are processed as one block.
     *
     * @return the record buffer size
     */
    int getRecordBufferSize();

    /**
     * Returns the number of records which are currently buffered.
     *
     * @return the number of buffered records
     */
    long getNumberOfBufferedRecords();

    /**
     * Returns the total number of records (read: known or estimated, write: received).
     *
     * @return the total number of records
     */
    long getTotalRecords();

    /**
     * Reads the data structure of the resource.
     *
     * @return the data structure or <code>null</code> if none is known
     * @throws BulkServiceException if the structure could not be read
     */
    IBulkServiceDataStructure readDataStructure() throws BulkServiceException;

    /**
     * Returns the checksums of the processed data, one entry per message digest algorithm.
     *
     * @return the checksums
     */
    Properties getChecksum();

    /**
     * Sets the message digests which get the processed bytes.
     *
     * @param messageDigestList the message digest list
     */
    void setMessageDigestList(List<MessageDigest> messageDigestList);

    /**
     * Sets the verbose mode.
     *
     * @param verbose true for verbose logging
     */
    void setVerbose(boolean verbose);
}

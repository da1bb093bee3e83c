package torvatra.io.bulkservice;

import java.util.Date;

/**
 * A record which could not be processed, with the reason.
 */
public interface IFailedDataRecord
{
    /**
     * The kind of failure.
     */
    enum DataRecordFailureStatus
    {
        /** The record could not be converted from its raw data. */
        UNMARSHALLING,

        /** The record could not be converted into its raw data. */
        MARSHALLING,

        /** A field of the record could not be converted (or decrypted). */
        CONVERSION,

        /** The record could not be written. */
        WRITE_ERROR
    }

    /**
     * Returns the time of the failure.
     *
     * @return the timestamp
     */
    Date getTimestamp();

    /**
     * Returns the identification of the client (service) which failed.
     *
     * @return the client identification
     */
    String getBulkServiceClientIdentification();

    /**
     * Sets the identification of the client (service) which failed.
     *
     * @param bulkServiceClientIdentification the client identification
     */
    void setBulkServiceClientIdentification(String bulkServiceClientIdentification);

    /**
     * Returns the identification of the source (resource).
     *
     * @return the source identification
     */
    String getBulkServiceSourceIdentification();

    /**
     * Sets the identification of the source (resource).
     *
     * @param bulkServiceSourceIdentification the source identification
     */
    void setBulkServiceSourceIdentification(String bulkServiceSourceIdentification);

    /**
     * Returns the failed record.
     *
     * @return the record or <code>null</code>
     */
    IDataRecord getFailedDataRecord();

    /**
     * Returns the number of the failed record.
     *
     * @return the record number
     */
    long getRecordNumber();

    /**
     * Returns the number of the failed field, -1 if the failure is not bound to a field.
     *
     * @return the field number
     */
    int getFieldNumber();

    /**
     * Returns the failed field.
     *
     * @return the field or <code>null</code>
     */
    IDataField getFailedDataField();

    /**
     * Returns the kind of failure.
     *
     * @return the status
     */
    DataRecordFailureStatus getDataRecordFailureStatus();

    /**
     * Returns the error message.
     *
     * @return the error message
     */
    String getErrorMessage();
}

package torvatra.io.bulkservice.dto;

import java.io.Serializable;
import java.util.Date;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;

/**
 * A record which could not be processed, with the reason.
 */
public class FailedDataRecord implements IFailedDataRecord, Serializable
{
    private static final long serialVersionUID = 4385926616403432380L;

    /** The time of the failure. */
    private Date timestamp;

    /** The client identification. */
    private String bulkServiceClientIdentification;

    /** The source identification. */
    private String bulkServiceSourceIdentification;

    /** The failed record. */
    private IDataRecord failedDataRecord;

    /** The failed field number. */
    private int fieldNumber;

    /** The failed field. */
    private IDataField failedDataField;

    /** The status. */
    private DataRecordFailureStatus dataRecordFailureStatus;

    /** The error message. */
    private String errorMessage;

    /**
     * Constructor of a failure which is not bound to a field.
     *
     * @param timestamp the time of the failure
     * @param bulkServiceClientIdentification the client identification
     * @param bulkServiceSourceIdentification the source identification
     * @param failedDataRecord the failed record
     * @param dataRecordFailureStatus the status
     * @param errorMessage the error message
     */
    public FailedDataRecord(Date timestamp, String bulkServiceClientIdentification, String bulkServiceSourceIdentification,
        IDataRecord failedDataRecord, DataRecordFailureStatus dataRecordFailureStatus, String errorMessage)
    {
        // Field number -1 and a null field mark a failure of the whole record rather than of one
        // field.
        this(timestamp, bulkServiceClientIdentification, bulkServiceSourceIdentification, failedDataRecord, -1, null, dataRecordFailureStatus,
            errorMessage);
    }

    /**
     * Constructor.
     *
     * @param timestamp the time of the failure
     * @param bulkServiceClientIdentification the client identification
     * @param bulkServiceSourceIdentification the source identification
     * @param failedDataRecord the failed record
     * @param fieldNumber the failed field number
     * @param failedDataField the failed field
     * @param dataRecordFailureStatus the status
     * @param errorMessage the error message
     */
    public FailedDataRecord(Date timestamp, String bulkServiceClientIdentification, String bulkServiceSourceIdentification,
        IDataRecord failedDataRecord, int fieldNumber, IDataField failedDataField, DataRecordFailureStatus dataRecordFailureStatus,
        String errorMessage)
    {
        // Every argument is stored as given. The identifications may be replaced later through
        // their setters.
        this.timestamp = timestamp;
        this.bulkServiceClientIdentification = bulkServiceClientIdentification;
        this.bulkServiceSourceIdentification = bulkServiceSourceIdentification;
        this.failedDataRecord = failedDataRecord;
        this.fieldNumber = fieldNumber;
        this.failedDataField = failedDataField;
        this.dataRecordFailureStatus = dataRecordFailureStatus;
        this.errorMessage = errorMessage;
    }

    /** {@inheritDoc} */
    @Override
    public Date getTimestamp()
    {
        return timestamp;
    }

    /** {@inheritDoc} */
    @Override
    public String getBulkServiceClientIdentification()
    {
        return bulkServiceClientIdentification;
    }

    /** {@inheritDoc} */
    @Override
    public void setBulkServiceClientIdentification(String bulkServiceClientIdentification)
    {
        // The identification may be set after construction, e.g. once the failure reaches the
        // client side.
        this.bulkServiceClientIdentification = bulkServiceClientIdentification;
    }

    /** {@inheritDoc} */
    @Override
    public String getBulkServiceSourceIdentification()
    {
        return bulkServiceSourceIdentification;
    }

    /** {@inheritDoc} */
    @Override
    public void setBulkServiceSourceIdentification(String bulkServiceSourceIdentification)
    {
        // The identification may be set after construction, in the same way as the client
        // identification.
        this.bulkServiceSourceIdentification = bulkServiceSourceIdentification;
    }

    /** {@inheritDoc} */
    @Override
    public IDataRecord getFailedDataRecord()
    {
        return failedDataRecord;
    }

    /** {@inheritDoc} */
    @Override
    public long getRecordNumber()
    {
        // Without a record there is no number, so this returns -1, the same marker used for the
        // field number.
        if (failedDataRecord == null)
        {
            return -1;
        }
        return failedDataRecord.getRecordNumber();
    }

    /** {@inheritDoc} */
    @Override
    public int getFieldNumber()
    {
        return fieldNumber;
    }

    /** {@inheritDoc} */
    @Override
    public IDataField getFailedDataField()
    {
        return failedDataField;
    }

    /** {@inheritDoc} */
    @Override
    public DataRecordFailureStatus getDataRecordFailureStatus()
    {
        return dataRecordFailureStatus;
    }

    /** {@inheritDoc} */
    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // A record-level failure prints "field -1", and missing identifications print as "null".
        return dataRecordFailureStatus + " (" + bulkServiceClientIdentification + "/" + bulkServiceSourceIdentification + ", field "
            + fieldNumber + "): " + errorMessage + " " + failedDataRecord;
    }
}

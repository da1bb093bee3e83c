/*
 * Checked exception that carries the data record that failed, plus an optional message and cause.
 * A handler gets the record back from getFailedDataRecord. All four constructors store the record
 * reference as given, null included, and pass the message and cause, where supplied, to the
 * parent.
 */
package torvatra.io.bulkservice.exception;

import torvatra.io.bulkservice.IFailedDataRecord;

public class BulkServiceDataRecordException extends BulkServiceException
{
    private static final long serialVersionUID = -1725043238374766040L;

    private IFailedDataRecord failedDataRecord;

    /**
     * Uses the no-argument parent constructor, so getMessage and getCause both return null.
     */
    public BulkServiceDataRecordException(IFailedDataRecord failedDataRecord)
    {
        this.failedDataRecord = failedDataRecord;
    }

    public BulkServiceDataRecordException(String msg, IFailedDataRecord failedDataRecord)
    {
        super(msg);
        this.failedDataRecord = failedDataRecord;
    }

    public BulkServiceDataRecordException(String msg, Throwable cause, IFailedDataRecord failedDataRecord)
    {
        super(msg, cause);
        this.failedDataRecord = failedDataRecord;
    }

    public BulkServiceDataRecordException(Throwable cause, IFailedDataRecord failedDataRecord)
    {
        super(cause);
        this.failedDataRecord = failedDataRecord;
    }

    public IFailedDataRecord getFailedDataRecord()
    {
        return failedDataRecord;
    }
}

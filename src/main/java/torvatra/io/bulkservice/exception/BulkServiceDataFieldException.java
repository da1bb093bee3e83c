/*
 * Checked exception for a failure tied to one data field. Beside the usual message and cause, it
 * carries the field's position number and the field object itself, so a handler can report which
 * field failed. Each of the four constructors stores both extra values, and passes the message and
 * cause, where given, to the parent.
 */
package torvatra.io.bulkservice.exception;

import torvatra.io.bulkservice.IDataField;

public class BulkServiceDataFieldException extends BulkServiceException
{
    private static final long serialVersionUID = 6765903704969596425L;

    /**
     * Stored exactly as passed, with no range check, so zero or negative numbers reach
     * getFieldNumner unchanged.
     */
    private int fieldNumber;

    /**
     * The reference is kept as given, including null.
     */
    private IDataField failedDataField;

    /**
     * With no message or cause, getMessage on this exception yields null.
     */
    public BulkServiceDataFieldException(int fieldNumber, IDataField failedDataField)
    {
        this.fieldNumber = fieldNumber;
        this.failedDataField = failedDataField;
    }

    public BulkServiceDataFieldException(String msg, int fieldNumber, IDataField failedDataField)
    {
        super(msg);
        this.fieldNumber = fieldNumber;
        this.failedDataField = failedDataField;
    }

    public BulkServiceDataFieldException(String msg, Throwable cause, int fieldNumber,
        IDataField failedDataField)
    {
        super(msg, cause);
        this.fieldNumber = fieldNumber;
        this.failedDataField = failedDataField;
    }

    public BulkServiceDataFieldException(Throwable cause, int fieldNumber, IDataField failedDataField)
    {
        super(cause);
        this.fieldNumber = fieldNumber;
        this.failedDataField = failedDataField;
    }

    public int getFieldNumner()
    {
        return fieldNumber;
    }

    public IDataField getFailedDataField()
    {
        return failedDataField;
    }
}

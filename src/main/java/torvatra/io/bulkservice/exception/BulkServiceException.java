/*
 * Root checked exception of the bulk service, based on IOException so that code catching I/O
 * failures also catches it. Each constructor passes its message and cause straight through.
 */
package torvatra.io.bulkservice.exception;

import java.io.IOException;

public class BulkServiceException extends IOException
{
    private static final long serialVersionUID = 3913789837491801186L;

    public BulkServiceException()
    {
    }

    public BulkServiceException(String msg)
    {
        super(msg);
    }

    public BulkServiceException(String msg, Throwable cause)
    {
        super(msg, cause);
    }

    public BulkServiceException(Throwable cause)
    {
        super(cause);
    }
}

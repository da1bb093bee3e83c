/*
 * Forwards every IWritableBulkService call to one wrapped writable bulk service, so a subclass can
 * override selected calls and inherit the rest. The constructor installs the delegate through
 * setWritableBulkService, which rejects null. Every method still checks the getter for null and
 * then falls back to doing nothing or returning a neutral value: null for objects, zero for
 * counts, false for isReady. All access goes through the protected getter, so overriding it
 * redirects every forwarded call.
 */
package torvatra.io.bulkservice.impl;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * A default base implementation for a {@link IWritableBulkService}.
 */
public abstract class AbstractWritableBulkServiceWrapper implements IWritableBulkService
{
    /**
     * Private, and assigned only in setWritableBulkService, which refuses null.
     */
    private IWritableBulkService writableBulkService;

    /**
     * Constructor.
     * 
     * @param writableBulkService the bulk service as writable implementation.
     * @throws BulkServiceException if no valid writable bulk service was stored.
     */
    public AbstractWritableBulkServiceWrapper(IWritableBulkService writableBulkService)
        throws BulkServiceException
    {
        // Uses the protected setter so the null check applies. A subclass override of the setter
        // runs here, before the subclass's constructor body.
        setWritableBulkService(writableBulkService);
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getName()
     */
    public String getName()
    {
        // The null fallback needs a getter that yields no delegate, which only a subclass override
        // of getWritableBulkService can produce.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getName();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#abort()
     */
    public void abort() throws IOException
    {
        // With no delegate, abort is a silent no-op.
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().abort();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#close()
     */
    public void close() throws IOException
    {
        // With no delegate, close neither acts nor throws.
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().close();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#isReady()
     */
    public boolean isReady()
    {
        // No delegate means the service reports itself as not ready.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().isReady();
        }
        return false;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getRecordBufferSize()
     */
    public int getRecordBufferSize()
    {
        // A missing delegate gives a buffer size of zero.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getRecordBufferSize();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#readDataStructure()
     */
    public IBulkServiceDataStructure readDataStructure() throws BulkServiceException
    {
        // Any BulkServiceException raised by the delegate passes through unchanged.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().readDataStructure();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#open(boolean)
     */
    public void open(boolean appendData) throws IOException
    {
        // The append flag reaches the delegate untouched; without a delegate nothing is opened.
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().open(appendData);
        }
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#flush()
     */
    public void flush() throws BulkServiceException
    {
        // With no delegate, flush returns without writing or throwing.
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().flush();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#writeDataRecord(torvatra.io.bulkservice.IDataRecord)
     */
    public void writeDataRecord(IDataRecord record) throws BulkServiceException
    {
        // Without a delegate the record is dropped silently, and no counter below changes because
        // all of them return zero.
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().writeDataRecord(record);
        }
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#getFailedRecords()
     */
    public List<IFailedDataRecord> getFailedRecords()
    {
        // The fallback is null rather than an empty list, so callers must check before iterating.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getFailedRecords();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#getNumberOfWrittenRecords()
     */
    public long getNumberOfWrittenRecords()
    {
        // Each count returns zero when no delegate exists.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getNumberOfWrittenRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#getNumberOfBufferedRecords()
     */
    public long getNumberOfBufferedRecords()
    {
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getNumberOfBufferedRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#getNumberOfTotalFailedRecords()
     */
    public long getNumberOfTotalFailedRecords()
    {
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getNumberOfTotalFailedRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IWritableBulkService#getTotalRecords()
     */
    public long getTotalRecords()
    {
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getTotalRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getChecksum()
     */
    public Properties getChecksum()
    {
        // The checksum falls back to null when there is no delegate.
        if (getWritableBulkService() != null)
        {
            return getWritableBulkService().getChecksum();
        }
        return null;
    }

    /**
     * The single access point for every forwarding method; overriding it changes the target of all
     * of them.
     */
    protected IWritableBulkService getWritableBulkService()
    {
        return writableBulkService;
    }

    protected void setWritableBulkService(IWritableBulkService writableBulkService)
        throws BulkServiceException
    {
        // A null argument throws and keeps the earlier delegate. A non-null argument replaces it,
        // so subsequent writes go to the new service.
        if (writableBulkService == null)
        {
            throw new BulkServiceException("Invalid writable bulk service!");
        }
        this.writableBulkService = writableBulkService;
    }
}

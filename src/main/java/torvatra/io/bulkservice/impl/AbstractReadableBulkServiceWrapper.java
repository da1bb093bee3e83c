/*
 * Forwards every IReadableBulkService call to one wrapped readable bulk service, so a subclass can
 * override only the calls it needs to change and inherit the rest. The constructor stores the
 * delegate through setReadableBulkService, which rejects null. Every forwarding method still
 * checks the getter for null and then returns a neutral fallback: null for objects, zero for
 * numbers, false for isReady, and true for isEnd and isTotalRecordsExact. All calls reach the
 * delegate through the protected getter, so a subclass that overrides getReadableBulkService
 * redirects every one of them.
 */
package torvatra.io.bulkservice.impl;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * A default base implementation for a {@link IReadableBulkService}.
 */
public abstract class AbstractReadableBulkServiceWrapper implements IReadableBulkService
{
    /**
     * Private, and assigned only in setReadableBulkService, which never stores null.
     */
    private IReadableBulkService readableBulkService;

    /**
     * Constructor.
     * 
     * @param readableBulkService the bulk service as readable implementation.
     * @throws BulkServiceException if no valid readable bulk service was stored.
     */
    public AbstractReadableBulkServiceWrapper(IReadableBulkService readableBulkService)
        throws BulkServiceException
    {
        // Goes through the protected setter so the null check runs. A subclass override of that
        // setter is therefore called here, before the subclass's own constructor body.
        setReadableBulkService(readableBulkService);
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getName()
     */
    public String getName()
    {
        // The null fallback is reached only if the getter yields no delegate, which can happen
        // only through a subclass override of getReadableBulkService.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getName();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#abort()
     */
    public void abort() throws IOException
    {
        // Without a delegate, abort neither acts nor throws.
        if (getReadableBulkService() != null)
        {
            getReadableBulkService().abort();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#close()
     */
    public void close() throws IOException
    {
        // Without a delegate, close is a silent no-op.
        if (getReadableBulkService() != null)
        {
            getReadableBulkService().close();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#isReady()
     */
    public boolean isReady()
    {
        // With no delegate, the service reports itself as not ready.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().isReady();
        }
        return false;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getRecordBufferSize()
     */
    public int getRecordBufferSize()
    {
        // A missing delegate gives a buffer size of zero.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getRecordBufferSize();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#readDataStructure()
     */
    public IBulkServiceDataStructure readDataStructure() throws BulkServiceException
    {
        // Any BulkServiceException from the delegate propagates unchanged.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().readDataStructure();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#open()
     */
    public void open() throws IOException
    {
        // Without a delegate, open does nothing, so later reads fall back to the defaults below.
        if (getReadableBulkService() != null)
        {
            getReadableBulkService().open();
        }
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#readDataRecord()
     */
    public IDataRecord readDataRecord() throws BulkServiceDataRecordException, BulkServiceException
    {
        // A BulkServiceDataRecordException from the delegate passes through to the caller with its
        // failed record intact.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().readDataRecord();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#readDataRecords()
     */
    public List<IDataRecord> readDataRecords() throws BulkServiceException
    {
        // The fallback is null, not an empty list, so callers must test for null.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().readDataRecords();
        }
        return null;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#isEnd()
     */
    public boolean isEnd()
    {
        // Reports the end as reached when there is no delegate, so a loop that tests isEnd would
        // stop instead of reading from nothing.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().isEnd();
        }
        return true;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#getNumberOfReadRecords()
     */
    public long getNumberOfReadRecords()
    {
        // Counts fall back to zero when no delegate exists.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getNumberOfReadRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#getNumberOfHeaderRecords()
     */
    public long getNumberOfHeaderRecords()
    {
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getNumberOfHeaderRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#getNumberOfIgnoredRecords()
     */
    public long getNumberOfIgnoredRecords()
    {
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getNumberOfIgnoredRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#getTotalRecords()
     */
    public long getTotalRecords()
    {
        // Zero here, together with true from isTotalRecordsExact, describes an empty source.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getTotalRecords();
        }
        return 0;
    }

    /**
     * @see torvatra.io.bulkservice.IReadableBulkService#isTotalRecordsExact()
     */
    public boolean isTotalRecordsExact()
    {
        // Claims an exact total without a delegate, consistent with getTotalRecords returning
        // zero.
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().isTotalRecordsExact();
        }
        return true;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getChecksum()
     */
    public Properties getChecksum()
    {
        if (getReadableBulkService() != null)
        {
            return getReadableBulkService().getChecksum();
        }
        return null;
    }

    /**
     * The single access point that every forwarding method uses. Overriding it swaps the delegate
     * for all of them at once.
     */
    protected IReadableBulkService getReadableBulkService()
    {
        return readableBulkService;
    }

    protected void setReadableBulkService(IReadableBulkService readableBulkService)
        throws BulkServiceException
    {
        // A null argument throws and leaves any earlier delegate in place. A non-null one replaces
        // it, so later calls go to the new service.
        if (readableBulkService == null)
        {
            throw new BulkServiceException("Invalid readable bulk service!");
        }
        this.readableBulkService = readableBulkService;
    }
}

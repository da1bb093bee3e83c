package torvatra.io.bulkservice.impl;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.converter.impl.DataRecordEncryptConverterRegistryImpl;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;

/**
 * This implementation encrypts the record data of a writable bulk service.<br>
 * 
 *
 */
public class CryptoWritableBulkServiceImpl extends AbstractWritableBulkServiceWrapper
{
    /** The class logger. */
    private static final Logger log = Logger.getLogger(CryptoWritableBulkServiceImpl.class);

    /** The data record encrypt registry. */
    private IBulkServiceQueueConverterRegistry<IDataRecord> registry;

    /** The list of failed records. */
    private List<IFailedDataRecord> failureDataRecordList = null;


    /**
     * Default constructor.
     * 
     * @param writableBulkService the sub writer.(mandatory).
     * @param prop the properties used for the converter.
     * @throws BulkServiceException on errors.
     */
    public CryptoWritableBulkServiceImpl(IWritableBulkService writableBulkService, Properties prop)
    	throws BulkServiceException
    {
        super(writableBulkService);

        this.registry = new DataRecordEncryptConverterRegistryImpl<IDataRecord>(prop);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void open(boolean appendData)
    	throws IOException
    {
    	super.open(appendData);
    	
        // The failure list exists only after open; abort, flush, writeDataRecord and
        // getFailedRecords rely on it being set.
        this.failureDataRecordList = new ArrayList<IFailedDataRecord>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void abort()
    	throws IOException
    {
    	try
    	{
    		super.abort();
    	}
    	finally
    	{
    		// Local failures are cleared even when the sub writer's abort throws.
    		this.failureDataRecordList.clear();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void flush()
    	throws BulkServiceException
    {
    	try
    	{
    		super.flush();
    	}
    	finally
    	{
    		// Local failures are cleared even when the sub writer's flush throws.
    		this.failureDataRecordList.clear();
    	}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public void writeDataRecord(IDataRecord record)
    	throws BulkServiceException
    {
        // The list is cleared on every write, so it only ever holds the failure of the most recent
        // record.
        this.failureDataRecordList.clear();
        try
        {
        	// Any exception from encryption or from the sub writer is recorded as a failed record
        	// and not rethrown.
        	IDataRecord r = this.registry.convert(record);
            getWritableBulkService().writeDataRecord(r);
        }
        catch(Exception e)
        {
            log.debug("Error occured: " + e.getMessage());
            // mark this as error (store it)
            String bulkServiceClientIdentification = "";
            String bulkServiceSourceIdentification = "n/a";
            // The failed entry keeps the record as passed in, before encryption, together with the
            // exception message.
            this.failureDataRecordList.add(new FailedDataRecord(new Date(), bulkServiceClientIdentification, bulkServiceSourceIdentification, record, IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR, e.getMessage()));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public List<IFailedDataRecord> getFailedRecords()
    {
        // This returns a copy of the internal list, with the sub writer's failures added
        // to it.
        List<IFailedDataRecord> result = new ArrayList<IFailedDataRecord>(this.failureDataRecordList);

        if (getWritableBulkService() != null)
        {
            result.addAll(getWritableBulkService().getFailedRecords());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearFailedRecords()
    {
        // The local list and the sub writer's failures are cleared here; the local list is also
        // cleared by the next write, flush or abort.
        synchronized (this)
        {
            if (this.failureDataRecordList != null)
            {
                this.failureDataRecordList.clear();
            }
        }
        if (getWritableBulkService() != null)
        {
            getWritableBulkService().clearFailedRecords();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResourceName()
    {
        return getWritableBulkService().getResourceName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVerbose(boolean verbose)
    {
        getWritableBulkService().setVerbose(verbose);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageDigestList(List<MessageDigest> messageDigestList)
    {
        getWritableBulkService().setMessageDigestList(messageDigestList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfBufferedRecords()
    {
        return getWritableBulkService().getNumberOfBufferedRecords();
    }
}

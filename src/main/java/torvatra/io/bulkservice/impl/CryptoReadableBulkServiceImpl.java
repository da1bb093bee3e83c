/*
 * Wraps another readable bulk service and runs each record it reads through a converter registry
 * built from the given properties. Only readDataRecord changes anything; every other method passes
 * straight through to the wrapped reader.
 */
package torvatra.io.bulkservice.impl;

import java.security.MessageDigest;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.converter.impl.DataRecordDecryptConverterRegistryImpl;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * This implementation decrypts the record data of a readable bulk service.<br>
 * 
 *
 */
public class CryptoReadableBulkServiceImpl extends AbstractReadableBulkServiceWrapper
{
    /** The data record decrypt registry. */
    private DataRecordDecryptConverterRegistryImpl<IDataRecord> registry;

    /**
     * Default constructor.
     * 
     * @param readableBulkService the sub reader.(mandatory).
     * @param prop the properties used for the converter.
     * @throws BulkServiceException on errors.
     */
    public CryptoReadableBulkServiceImpl(IReadableBulkService readableBulkService, Properties prop)
    	throws BulkServiceException
    {
        super(readableBulkService);
        // Built once here and reused for every record read.
        this.registry = new DataRecordDecryptConverterRegistryImpl<IDataRecord>(prop);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    synchronized public IDataRecord readDataRecord()
        throws BulkServiceDataRecordException, BulkServiceException
    {
        // With no sub reader there is nothing to read, so null is returned without calling the
        // registry.
        if (getReadableBulkService() == null)
        {
            return null;
        }
        // Reading and converting both happen inside this synchronized method, so concurrent
        // callers are serialized on this wrapper.
        return registry.convert(getReadableBulkService().readDataRecord());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResourceName()
    {
        // The name reported is the sub reader's, not this wrapper's.
        return getReadableBulkService().getResourceName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMessageDigestList(List<MessageDigest> messageDigestList)
    {
        getReadableBulkService().setMessageDigestList(messageDigestList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVerbose(boolean verbose)
    {
        getReadableBulkService().setVerbose(verbose);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfBufferedRecords()
    {
        // This wrapper keeps no buffer of its own, so the count is the sub reader's.
        return getReadableBulkService().getNumberOfBufferedRecords();
    }
}

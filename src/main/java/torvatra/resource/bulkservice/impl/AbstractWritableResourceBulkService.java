package torvatra.resource.bulkservice.impl;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.resource.ResourceException;
import torvatra.util.formatter.HexFormatter;

/**
 * Abstract implementation of the {@link IWritableBulkService}. Offers methods to implement the write to service.
 * 
 */
public abstract class AbstractWritableResourceBulkService<T> implements IWritableBulkService, Serializable
{
    private static final long serialVersionUID = 2899686900070585205L;

    /**
     * Null until open gets past openWriter. Close checks for null before ending the transaction.
     */
    private ResourceTransactionMonitor transactionMonitor;

    /**
     * Records per block. A positive value writes once the received count reaches a multiple of it.
     * Zero writes only on flush or close.
     */
    private volatile int serviceBlockSize;

    /**
     * Counts every record handed to writeDataRecord, including those that fail marshalling,
     * because it is incremented before marshalling.
     */
    private volatile long totalRecordCount;

    private volatile long writtenRecords;

    private volatile long failedRecords;

    /**
     * Null until open. After that it is a FIFO queue that writeBlockSize drains with poll.
     */
    private Queue<WriteDataRecord> entryStack;

    /**
     * Holds only the failures of the latest writeDataRecord call, because that method clears it on
     * entry. Being copy-on-write, it can be iterated by callers of getFailedRecords while it
     * changes.
     */
    private List<IFailedDataRecord> failureDataRecordList;

    private boolean isNewResource;

    private boolean hasHeaderLine;

    private volatile boolean ready;

    private String name;

    private String resourceName;

    private volatile boolean verbose;

    /**
     * May stay null. getChecksum then returns empty properties.
     */
    private List<MessageDigest> messageDigestList;

    /**
     * The constructor.
     * 
     * @param name The service instance name. If null, a generated name will be used.
     * @param resourceName The resource name to add the data.
     * @param serviceBlockSize Buffer size of the entry stack. Before the data are written to the resource, the service collect these
     *        serviceBlockSize data records. If zero given, the buffered data records are not written before a flush.
     * @param isNewResource This flag describes if the resource will be filled. If TRUE, the resource will be initialized. If FALSE, the
     *        existing resource will be extended.
     * @param hasHeaderLine Flag describes if the resource has a header line or not.
     * @throws IOException Thrown if the persistence service could not be initialized.
     * @throws ResourceException Thrown if the service could accessed to the resource.
     * @throws BulkServiceException Thrown if the resource name is null.
     */
    public AbstractWritableResourceBulkService(
        String name,
        String resourceName,
        int serviceBlockSize,
        boolean isNewResource,
        boolean hasHeaderLine) throws IOException, ResourceException, BulkServiceException
    {
        // A null resource name is rejected first, so the generated name below always has a
        // resource part.
        if (resourceName == null)
        {
            throw new BulkServiceException("Invalid resource name!");
        }
        if (name == null)
        {
            // For example, class a.B with resource "data" gives the name "a.B-data".
            this.name = this.getClass().getName() + "-" + resourceName;
        }
        else
        {
            this.name = name;
        }
        this.serviceBlockSize = serviceBlockSize;
        this.totalRecordCount = 0;
        this.writtenRecords = 0;
        // There is no buffer before open, so getNumberOfBufferedRecords reports 0.
        this.entryStack = null;
        this.failureDataRecordList = new CopyOnWriteArrayList<IFailedDataRecord>();
        this.ready = false;
        this.isNewResource = isNewResource;
        this.hasHeaderLine = hasHeaderLine;
        this.resourceName = resourceName;
        this.verbose = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void open(boolean appendData) throws IOException
    {
        Logger log = this.getLogger();
        // A second open on a ready service does nothing, and appendData is then ignored.
        if (this.isReady())
        {
            log.info("Resource '" + this.getResourceName() + "' is already open to write in.");
            return;
        }
        log.info("Open resource '" + this.getResourceName() + "' to write in...");
        log.increaseHierarchyLevel();
        try
        {
            // The writer opens first, so an IOException leaves ready false and the counters
            // untouched.
            this.openWriter(appendData);
            transactionMonitor = new ResourceTransactionMonitor();
            transactionMonitor.startTransaction();
            // This is a second level beyond the one above. Close undoes both with its two
            // decreaseHierarchyLevel calls.
            log.increaseHierarchyLevel();
            totalRecordCount = 0;
            writtenRecords = 0;
            entryStack = new ConcurrentLinkedQueue<WriteDataRecord>();
            failureDataRecordList.clear();
            // Set last, so records are accepted only after every step above succeeded.
            this.ready = true;
        }
        catch (IOException e)
        {
            log.debug("Could not create resource bulk service. " + e.getMessage(), e);
            try
            {
                // Abort failures are swallowed so the caller sees the open failure.
                this.abort();
            }
            catch (Exception e1)
            {
                // do nothing
            }
            throw new BulkServiceException("Could not open resource bulk service. " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void abort() throws BulkServiceException
    {
        Logger log = this.getLogger();
        log.debug("Abort bulk write service ...");
        try
        {
            this.closeWriter();
        }
        finally
        {
            this.ready = false;
            failureDataRecordList.clear();
            transactionMonitor.abortTransaction();
            // Recomputed from the counters, replacing the per-record count. Everything received
            // but not written counts, including still-buffered records: 10 received and 6 written
            // gives 4.
            failedRecords = totalRecordCount - writtenRecords;
            log.info("Service aborted (" + this.getTotalRecords() + " received data records, " + this.getNumberOfWrittenRecords()
                + " commited records, " + failedRecords + " failed data record).");
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void flush() throws BulkServiceException
    {
        Logger log = this.getLogger();
        log.debug("Flush write bulk service...");
        // Write data into the resource
        try
        {
            // A block size of -1 writes every buffered entry regardless of block boundaries.
            // Errors are only logged, so close still reaches closeWriter.
            writeBlockSize(-1);
        }
        catch (BulkServiceException e)
        {
            // Only log the error, do not propagate it
            log.warn("Could not write open stack elements: " + e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void close() throws BulkServiceException
    {
        Logger log = this.getLogger();
        log.debug("Close service...");
        try
        {
            // Flush must precede closeWriter so buffered entries still reach an open writer.
            this.flush();
            this.closeWriter();
        }
        finally
        {
            this.ready = false;
            try
            {
                // Null when open never got past openWriter.
                if (transactionMonitor != null)
                {
                    transactionMonitor.endTransaction();
                }
            }
            finally
            {
                log.decreaseHierarchyLevel();
            }
            // Includes records that failed marshalling, failed to write or stayed buffered: 50
            // received and 47 written gives 3 skipped.
            long lostEntries = totalRecordCount - writtenRecords;
            log.info(
                "Total " + writtenRecords + " records added, " + lostEntries + " records skipped (" + transactionMonitor
                    + ")!");

            // Pairs with the second increase in open.
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void writeDataRecord(IDataRecord dataRecord) throws BulkServiceException
    {
        if (dataRecord == null)
        {
            throw new BulkServiceException("Invalid input record!");
        }
        // Do we have a ready service?
        if (ready == false)
        {
            throw new BulkServiceException(
                "The service is not ready to use: Either the service had problems during initialisation or the service is already closed.");
        }
        // Check if we need to write the header line
        if (totalRecordCount == 0 && hasHeaderLine && isNewResource())
        {
            // The header is derived from the first record and is written only before it, and only
            // for a new resource. Appending to an existing resource never writes it.
            appendHeaderline(dataRecord);
        }
        Logger log = getLogger();
        log.debug("Write data record #" + dataRecord.getRecordNumber() + "...");
        log.increaseHierarchyLevel();
        // Clear the failure buffer
        failureDataRecordList.clear();
        // The failure list was just cleared, so getFailedRecords reflects this call only. Counting
        // before marshalling makes failed records advance the block trigger too: with block size
        // 100, the 100th received record triggers a write even when fewer are buffered.
        totalRecordCount++;
        try
        {
            // Marshall the data record and add it into the entry stack to persist it
            T result = this.marshallDataRecord(dataRecord.getRecordNumber(), dataRecord);
            StringBuilder str = new StringBuilder("Add data record #" + dataRecord.getRecordNumber() + " to buffer");
            if (verbose == true)
            {
                str.append(": " + dataRecord);
            }
            // The counters shown are received/failed/written/buffered/block size.
            str.append(
                "; (" + this.getTotalRecords() + "/" + this.getNumberOfTotalFailedRecords() + "/" + this.getNumberOfWrittenRecords() + "/" + this.getNumberOfBufferedRecords() + "/" + serviceBlockSize
                    + ")");
            log.debug(str.toString());
            // The record number and field list travel with the marshalled result so a later write
            // failure can be reported against the record.
            entryStack.add(
                new WriteDataRecord(
                    dataRecord.getRecordNumber(),
                    dataRecord.getRecordFieldList(),
                    result));

            // Check if we need to write data block entries to resource.
            writeBlockSize(serviceBlockSize);
        }
        catch (BulkServiceDataRecordException e)
        {
            // add failure
            IFailedDataRecord f = e.getFailedDataRecord();
            // Keeps timestamp, field number, field, status and message from the exception, but
            // uses this service's name and resource and the incoming record.
            failureDataRecordList.add(
                new FailedDataRecord(
                    f.getTimestamp(),
                    this.getName(),
                    this.getResourceName(),
                    dataRecord,
                    f.getFieldNumber(),
                    f.getFailedDataField(),
                    f.getDataRecordFailureStatus(),
                    f.getErrorMessage()));
            // The record never entered the buffer, so it will not be written.
            failedRecords++;
            StringBuilder str = new StringBuilder("Add data record #" + dataRecord.getRecordNumber() + " to failure buffer");
            if (verbose == true)
            {
                str.append(": " + dataRecord);
            }
            str.append(
                "; (" + this.getTotalRecords() + "/" + this.getNumberOfTotalFailedRecords() + "/" + this.getNumberOfWrittenRecords() + "/" + this.getNumberOfBufferedRecords() + "/" + serviceBlockSize
                    + ")");
            log.debug(str.toString());
        }
        catch (RuntimeException e)
        {
            // Runtime failures from marshalling or the block write are recorded as WRITE_ERROR and
            // logged, not rethrown.
            String errorMessage = "Could not write data (record:" + dataRecord.getRecordNumber() + "): " + e.getMessage()
                + "!\n" + dataRecord;
            // add failure
            failureDataRecordList.add(
                new FailedDataRecord(
                    new Date(),
                    this.getName(),
                    this.getResourceName(),
                    dataRecord,
                    IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR,
                    errorMessage));
            failedRecords++;
            StringBuilder str = new StringBuilder("Add data record #" + dataRecord.getRecordNumber() + " to failure buffer");
            if (verbose == true)
            {
                str.append(": " + dataRecord);
            }
            str.append(
                "; (" + this.getTotalRecords() + "/" + this.getNumberOfTotalFailedRecords() + "/" + this.getNumberOfWrittenRecords() + "/" + this.getNumberOfBufferedRecords() + "/" + serviceBlockSize
                    + ")");
            log.debug(str.toString());
            log.warn(errorMessage, e);
        }
        finally
        {
            // Balances the increase before the try on every path.
            log.decreaseHierarchyLevel();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized List<IFailedDataRecord> getFailedRecords()
    {
        // Returns the live list, not a copy. It is cleared by the next writeDataRecord, open or
        // abort.
        return this.failureDataRecordList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearFailedRecords()
    {
        if (failureDataRecordList != null)
        {
            failureDataRecordList.clear();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReady()
    {
        return ready;
    }

    /**
     * Sets the ready state of the service.
     * 
     * @param ready TRUE if the service is ready, FALSE otherwise.
     */
    public void setReady(boolean ready)
    {
        // False makes writeDataRecord reject records. Buffered entries stay queued.
        this.ready = ready;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRecordBufferSize()
    {
        return this.serviceBlockSize;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTotalRecords()
    {
        return totalRecordCount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized long getNumberOfBufferedRecords()
    {
        // Before the first open.
        if (entryStack == null)
        {
            return 0;
        }
        return this.entryStack.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfWrittenRecords()
    {
        return writtenRecords;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfTotalFailedRecords()
    {
        return failedRecords;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Returns true if the implementation must more verbose.
     * 
     * @return TRUE if the implementation must more verbose, FALSE otherwise.
     */
    protected boolean isVerbose()
    {
        return verbose;
    }

    /**
     * Returns the list of message digests used for the checksum.
     * 
     * @return The list of message digests, may be null.
     */
    protected List<MessageDigest> getMessageDigestList()
    {
        return messageDigestList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setMessageDigestList(List<MessageDigest> messageDigestList)
    {
        this.messageDigestList = messageDigestList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Properties getChecksum()
    {
        Properties prop = new Properties();
        if (messageDigestList != null)
        {
            for (MessageDigest digest : messageDigestList)
            {
                // MessageDigest.digest() completes and resets each digest, so a second call only
                // covers data fed after the first. Keys are algorithm names and values are
                // lower-case hex.
                prop.setProperty(digest.getAlgorithm(), HexFormatter.toHex(digest.digest()).toLowerCase());
            }

        }
        return prop;
    }

    /**
     * Overwrite this method in order to implement the marshall part of a data record. The return object depends implementation.
     * 
     * @param recordNumber Current record number.
     * @param dataRecord The data record to marshall.
     * @return Returns the marshalled data record depends on the implementation.
     * @throws BulkServiceDataRecordException Throws an exception if the data structure of the data record is not valid.
     */
    protected abstract T marshallDataRecord(long recordNumber, IDataRecord dataRecord) throws BulkServiceDataRecordException;

    /**
     * Implements how write a block size into the resource.
     * 
     * @param blockSize The block size to write into the resource.
     * @throws BulkServiceException Thrown if the block size could not persisted.
     */
    protected void writeBlockSize(int blockSize) throws BulkServiceException
    {
        Logger log = getLogger();
        // start bulk service
        try
        {
            // A false start leaves all buffered entries queued and skips the block check.
            if (this.startBulkTransaction() == false)
            {
                return;
            }
        }
        catch (IOException e)
        {
            log.debug("Could not create start bulk service transaction. " + e.getMessage(), e);
            try
            {
                // Abort failures are swallowed so the start failure is reported.
                this.abort();
            }
            catch (Exception e1)
            {
                // do nothing
            }
            throw new BulkServiceException("Could not start bulk service transaction. " + e.getMessage());
        }

        // With a positive size, entries are written only at exact multiples of the received count:
        // block 100 writes at record 200 and returns at 250. The guard also keeps zero out of the
        // modulo.
        if (blockSize > 0)
        {
            // Do we have an full block of data to persist?
            if (totalRecordCount % blockSize != 0)
            {
                return;
            }
        }
        // A zero block size ends here, so entries are then written only by flush with -1.
        if (entryStack == null || entryStack.isEmpty() || blockSize == 0)
        {
            log.debug("No entries to write.");
            return;
        }
        log.debug("Persiste to file '" + resourceName + "' entrie(s)...");
        log.increaseHierarchyLevel();
        try
        {
            WriteDataRecord record = null;
            // Get the correct number of records we are able to persist
            int b = blockSize;
            if (b < 0)
            {
                // A negative size drains the queue, bounded by its size at this moment.
                b = entryStack.size();
            }
            // The loop ends early once poll returns null on an empty queue.
            for (int i = 0; i <= b; i++)
            {
                record = entryStack.poll();
                if (record == null)
                {
                    break;
                }
                if (verbose == true)
                {
                    log.debug("Write entry " + record);
                }
                // writeEntry records per-entry failures itself, so one bad entry does not stop the
                // block.
                this.writeEntry(record);
            }
            // end bulk service
            try
            {
                // Called once per block, after all of its entries.
                this.endBulkTransaction();
            }
            catch (IOException e)
            {
                log.debug("Could not create end bulk service transaction. " + e.getMessage(), e);
                try
                {
                    this.abort();
                }
                catch (Exception e1)
                {
                    // do nothing
                }
                throw new BulkServiceException("Could not open resource bulk service. " + e.getMessage());
            }
        }
        finally
        {
            log.decreaseHierarchyLevel();
        }
        // Only block-triggered writes, not flush, end the monitor's transaction and start the next
        // one. The log level is stepped down and back up so the hierarchy stays where open left
        // it.
        if (blockSize > 0)
        {
            log.decreaseHierarchyLevel();
            transactionMonitor.endTransaction();
            transactionMonitor.startTransaction();
            log.increaseHierarchyLevel();
        }
    }

    /**
     * Implements how write the entry into the resource. Inside this method, the method:
     * {@link #writeBulkTransaction(Object)} is called with the converted record as parameter.
     * 
     * @param dataRecord The buffered data record with its marshalled data.
     * @throws BulkServiceException Thrown if the line data could not persisted without error.
     */
    protected void writeEntry(WriteDataRecord dataRecord) throws BulkServiceException
    {
        Logger log = getLogger();
        T rawData = dataRecord.getConvertedRecord();
        // Null marshalled data is reported as a marshalling failure and never passed to
        // writeBulkTransaction.
        if (rawData != null)
        {
            try
            {
                log.debug("Write data record #" + dataRecord.getLineNumber() + "...");

                this.writeBulkTransaction(rawData);
                // Counted only after writeBulkTransaction returns. A failed entry shows up only in
                // total minus written.
                writtenRecords++;
            }
            catch (Exception e)
            {
                // add failure
                String errorMessage = "Could not write data (record:" + dataRecord.getLineNumber() + "): " + e.getMessage()
                    + "!\n" + dataRecord;

                // Recorded, not rethrown, so the remaining entries of the block are still written.
                failureDataRecordList.add(
                    new FailedDataRecord(
                        new Date(),
                        this.getName(),
                        this.getResourceName(),
                        dataRecord,
                        IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR,
                        errorMessage));
                log.debug(errorMessage);
            }
        }
        else
        {
            // has a marshall problem
            String errorMessage = "Could not write data (record:" + dataRecord.getLineNumber()
                + "): because of marshall problem!\n" + dataRecord;
            failureDataRecordList.add(
                new FailedDataRecord(
                    new Date(),
                    this.getName(),
                    this.getResourceName(),
                    dataRecord,
                    IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR,
                    errorMessage));
            log.debug(errorMessage);
        }
    }

    /**
     * Overwrite this method to implement the logic to open a write stream to the resource.
     * 
     * @param appendData TRUE if input data of the resource will be appended, FALSE if the input data will replace existing one.
     * @throws IOException Thrown if the opening to the resource could not be establish.
     */
    protected abstract void openWriter(boolean appendData) throws IOException;

    /**
     * Overwrite this method if, the begin of a transaction must handled in a different way. The method must return TRUE if the
     * transaction can be handled. It must return FALSE if the transaction will rollback and the transaction process sould be finished.
     * 
     * @return Must return TRUE if the transaction sequence should be count , FALSE otherwise.
     * @throws IOException Thrown if the transaction could not be started.
     */
    protected abstract boolean startBulkTransaction() throws IOException;

    /**
     * This method will be called for each record which has to persist.
     * 
     * @param rawData The data which must be persisted.
     * @throws IOException Thrown if the data could not persisted.
     */
    protected abstract void writeBulkTransaction(T rawData) throws IOException;

    /**
     * This method will be called if the end of a transaction must be guarantee. If some data must removed or filtered, wait until all
     * confirmation has be received or nothing transacted status must be guarantee, then handle this transaction in a different way.
     * 
     * @throws IOException Thrown if the service could not guarantee the end of the transaction.
     */
    protected abstract void endBulkTransaction() throws IOException;

    /**
     * Overwrite this method to implement the logic to close a write stream to the resource.
     * 
     * @throws BulkServiceException Thrown if the resource could not be closed.
     */
    protected abstract void closeWriter() throws BulkServiceException;

    /**
     * Appends the header line to the resource. The header line describes the data structure of a file.
     * 
     * @throws BulkServiceException Thrown if the header line could not appended.
     * @param joinedDataRecord The identifier of the header line which has to append
     */
    protected abstract void appendHeaderline(IDataRecord joinedDataRecord) throws BulkServiceException;

    /**
     * This class extends the {@link DataRecord} with a field, which saves the converted information of the current data record.
     * 
     */
    class WriteDataRecord extends DataRecord
    {
        /**
         * Non-static so it can use the service's type parameter T. Each instance therefore holds a
         * reference to its enclosing service.
         */
        private static final long serialVersionUID = -6918314628950447194L;

        /**
         * The result of marshallDataRecord. It may be null, which writeEntry reports as a
         * marshalling failure.
         */
        private T convertedRecord;

        /**
         * The constructor.
         * 
         * @param lineNumber Number of the current line.
         * @param recordFieldList The list of data fields. Each field contains some meta information and the data information.
         * @param convertedRecord The converted information depends on the implementation.
         */
        public WriteDataRecord(
            long lineNumber,
            List<IDataField> recordFieldList,
            T convertedRecord)
        {
            super(lineNumber, recordFieldList);
            this.convertedRecord = convertedRecord;
        }

        /**
         * Returns the line number.
         * 
         * @return The line number.
         */
        public Long getLineNumber()
        {
            // The same value as getRecordNumber.
            return getRecordNumber();
        }

        /**
         * Returns the converted information of this data record.
         * 
         * @return The converted information of this data record.
         */
        public T getConvertedRecord()
        {
            return convertedRecord;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return "WriteDataRecord #" + this.getRecordNumber() + ", " + super.toString();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getResourceName()
    {
        return resourceName;
    }

    /**
     * Returns TRUE if the resource is a new one.
     * 
     * @return TRUE if the resource is a new one, FALSE otherwise (i.e. if resource will be update or extend).
     */
    protected boolean isNewResource()
    {
        return isNewResource;
    }

    /**
     * Sets a flag if the resource is a new one or not.
     * 
     * @param isNewResource TRUE if the resource is a new one, FALSE otherwise (i.e. if resource will be update or extend).
     */
    protected void setIsNewResouce(boolean isNewResource)
    {
        // Only consulted while no record has been received since open, to decide on the header
        // line.
        this.isNewResource = isNewResource;
    }

    /**
     * Overwrite this method to return you used logger.
     * 
     * @return The used logger.
     */
    protected abstract Logger getLogger();
}

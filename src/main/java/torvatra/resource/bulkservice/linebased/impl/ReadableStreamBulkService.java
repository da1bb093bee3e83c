package torvatra.resource.bulkservice.linebased.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import torvatra.io.DigestInputStream;
import torvatra.io.UnicodeBOMInputStream;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineResourceInformation;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineUnmarshaller;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;

/**
 * The bulk service data service to read data from an input stream.
 * 
 */
public class ReadableStreamBulkService
    extends AbstractReadableLineResourceBulkService
{
    /** Generated serial version UID */
    private static final long serialVersionUID = -5012134346487602775L;

    /** The logger */
    private static final Logger log = Logger.getLogger(ReadableStreamBulkService.class);

    /** The stream */
    private InputStream inputStream = null;

    /** The total record size */
    private volatile long totalRecordSize;

    /**
     * Constructor for class ReadableStreamBulkService.
     * 
     * @param name The bulk service name.
     * @param resourceName The resource name.
     * @param encoding The file encoding.
     * @param fetchSize The fetch size.
     * @param recordFetchSize The record fetch size.
     * @param inputStream The input stream to read.
     * @param totalRecordSize The absolute record size.
     * @param ignoreEmptyLine true if empty lines should be ignored; false otherwise.
     * @param hasHeaderLine true if the read data has a header line; false otherwise.
     * @param ignoreCommentLine true if comment lines should be ignored; false otherwise.
     * @param commentLineExpression The expression to detect a comment line (by starting line).
     * @param unmarshaller The line unmarshaller (converter).
     * @param lineResourceInformation Optional resource line information to manipulate the unmarshalled object.
     * @param rowOffset The row offset.
     * @param maxRow The max row size.
     * @throws BulkServiceException in case of an error.
     */
    public ReadableStreamBulkService(String name, String resourceName, String encoding, int fetchSize,
        int recordFetchSize, InputStream inputStream, long totalRecordSize, boolean ignoreEmptyLine,
        boolean hasHeaderLine, boolean ignoreCommentLine, String commentLineExpression,
        IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller,
        IBulkServiceDataRecordLineResourceInformation lineResourceInformation, long rowOffset, long maxRow)
        throws BulkServiceException
    {
        super(name, resourceName, encoding, fetchSize, recordFetchSize, ignoreEmptyLine, hasHeaderLine,
            ignoreCommentLine, commentLineExpression, unmarshaller, lineResourceInformation, rowOffset, maxRow);
        this.inputStream = inputStream;
        // The caller's total is only a starting value. read() raises it whenever more records have
        // been read.
        this.totalRecordSize = totalRecordSize;
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#getTotalRecords()
     */
    @Override
    public long getTotalRecords()
    {
        // Returns the supplied total, or the number of records read so far if that is larger.
        return totalRecordSize;
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#isTotalRecordsExact()
     */
    @Override
    public boolean isTotalRecordsExact()
    {
        // The total counts as exact only after the end of the stream is reached.
        if (isEnd())
        {
            return true;
        }
        return false;
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#getInputStreamReader(java.lang.String)
     */
    @Override
    protected InputStreamReader getInputStreamReader(String encoding)
        throws IOException
    {
        // The digest stream wraps the raw input, so the message digests cover the bytes as read
        // from the stream. Byte order mark handling is applied after that.
        return new InputStreamReader(new UnicodeBOMInputStream(new DigestInputStream(inputStream, getMessageDigestList()), true), encoding);
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#read()
     */
    @Override
    protected KeyValueHolder<ByteArray, Boolean> read()
        throws IOException
    {
        KeyValueHolder<ByteArray, Boolean> result = super.read();
        // totalRecordSize is kept at least equal to the read count, so getTotalRecords() never
        // reports fewer records than were read. The field is volatile, so other threads calling
        // getTotalRecords() see the update.
        if (getNumberOfReadRecords() > totalRecordSize)
        {
            totalRecordSize = getNumberOfReadRecords();
        }
        return result;
    }

    /**
     * Returns the logger.
     * 
     * @return the logger
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }
}

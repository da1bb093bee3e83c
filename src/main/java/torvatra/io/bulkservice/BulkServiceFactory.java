package torvatra.io.bulkservice;

import java.io.IOException;

import torvatra.resource.ResourceException;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineResourceInformation;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineUnmarshaller;
import torvatra.resource.bulkservice.linebased.impl.ReadableResourceBulkService;
import torvatra.resource.bulkservice.linebased.impl.WritableResourceBulkService;
import torvatra.util.ByteArray;

/**
 * Creates the bulk services of line files.
 */
public final class BulkServiceFactory
{
    /** The instance. */
    private static final BulkServiceFactory INSTANCE = new BulkServiceFactory();

    /**
     * Constructor.
     */
    private BulkServiceFactory()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static BulkServiceFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates a service which reads the lines of a file (empty lines are skipped; a zip archive is read as
     * <code>archive.zip#regex</code>).
     *
     * @param name the service name
     * @param fileName the file name
     * @param encoding the encoding
     * @param fetchSize the read buffer size
     * @param recordFetchSize the number of records read as one block
     * @param hasHeaderLine true if the file starts with a header line
     * @param unmarshaller the line unmarshaller
     * @param lineResourceInformation the line settings (end line)
     * @return the service
     * @throws IOException if the service could not be created
     */
    public IReadableBulkService getReadableFileBulkService(String name, String fileName, String encoding, int fetchSize, int recordFetchSize,
        boolean hasHeaderLine, IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller,
        IBulkServiceDataRecordLineResourceInformation lineResourceInformation) throws IOException
    {
        return new ReadableResourceBulkService(name, fileName, encoding, fetchSize, recordFetchSize, true, hasHeaderLine, false, null, unmarshaller,
            lineResourceInformation, -1, -1);
    }

    /**
     * Creates a service which writes lines into a file (without append an existing file is kept and the next free name
     * <code>name_N.ext</code> is taken).
     *
     * @param name the service name
     * @param fileName the file name
     * @param encoding the encoding
     * @param blockSize the number of records written as one block
     * @param hasHeaderLine true to write a header line
     * @param marshaller the line marshaller
     * @return the service
     * @throws IOException if the service could not be created
     */
    public IWritableBulkService getWritableFileBulkService(String name, String fileName, String encoding, int blockSize, boolean hasHeaderLine,
        IBulkServiceDataRecordLineMarshaller<String> marshaller) throws IOException
    {
        try
        {
            return new WritableResourceBulkService(name, fileName, encoding, blockSize, hasHeaderLine, marshaller);
        }
        catch (ResourceException e)
        {
            throw new IOException("Could not create the bulk service of " + fileName + ": " + e.getMessage(), e);
        }
    }
}

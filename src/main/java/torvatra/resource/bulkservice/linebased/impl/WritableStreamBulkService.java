package torvatra.resource.bulkservice.linebased.impl;

import java.io.IOException;
import java.io.OutputStream;

import torvatra.io.DigestOutputStream;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.resource.ResourceException;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;

/**
 * The bulk service data service to write data to a stream.
 * 
 */
public class WritableStreamBulkService
     extends AbstractWritableLineResourceBulkService
{
    /** Generated serial version UID */
    private static final long serialVersionUID = -160211842720358822L;

    private static Logger log = Logger.getLogger(WritableStreamBulkService.class);

    /** The stream */
    private OutputStream outputStream = null;

    /**
     * Constructor for class WritableStreamBulkService.  
     * 
     * @param name The bulk service name.
     * @param resourceName The resource name.
     * @param encoding The encoding.
     * @param serviceBlockSize The service block size.
     * @param outputStream The output stream.
     * @param isNewResource true if the resource is new; false otherwise.
     * @param hasHeaderLine true if a header line exist; false otherwise.
     * @param lineMarshaller The line marshaller.
     */
    public WritableStreamBulkService(String name, String resourceName, String encoding, int serviceBlockSize, OutputStream outputStream, boolean isNewResource, boolean hasHeaderLine, IBulkServiceDataRecordLineMarshaller<String> lineMarshaller) 
        throws IOException, ResourceException, BulkServiceException
    {        
        // Unlike the resource variant, newness is not derived from the target here. The caller's
        // flag is passed on unchanged.
        super(name, resourceName, encoding, serviceBlockSize, isNewResource, hasHeaderLine, lineMarshaller);
        this.outputStream = outputStream;
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractWritableLineResourceBulkService#getOutputStream(boolean)
     */
    @Override
    protected OutputStream getOutputStream(boolean appendData) 
        throws IOException
    {
        // appendData is not used. Each call wraps the same supplied stream in a new digest stream,
        // so the digests cover what is written through it.
        return new DigestOutputStream(outputStream, getMessageDigestList());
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

/*
 * Opens the output stream for writing records to a resource whose name is mapped through
 * ResourceManager. When the mapped file already exists and append is false, a free name is found
 * by raising a trailing "_N" counter in the base name or by adding "_1". Whether the chosen file
 * is new is passed to setIsNewResouce before opening. The opened stream is wrapped so message
 * digests are computed over every written byte.
 */
package torvatra.resource.bulkservice.linebased.impl;

import java.io.IOException;
import java.io.OutputStream;

import torvatra.io.DigestOutputStream;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceConfig;
import torvatra.resource.ResourceException;
import torvatra.resource.ResourceManager;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;
import torvatra.validation.ValidationType;
import torvatra.validation.impl.Validator;

/**
 * The bulk service data service to write data to a resource.
 * 
 */
public class WritableResourceBulkService
    extends AbstractWritableLineResourceBulkService
{
    /** Generated serial version UID */
    private static final long serialVersionUID = -160211842720358822L;

    private static Logger log = Logger.getLogger(WritableResourceBulkService.class);

    /**
     * Constructor for class WritableResourceBulkService.
     * 
     * @param name The bulk service name.
     * @param resourceName The resource name.
     * @param encoding The encoding.
     * @param serviceBlockSize The service block size.
     * @param hasHeaderLine true if a header line exist; false otherwise.
     * @param lineMarshaller The line marshaller.
     * @throws IOException
     * @throws ResourceException
     */
    public WritableResourceBulkService(String name, String resourceName, String encoding, int serviceBlockSize,
        boolean hasHeaderLine, IBulkServiceDataRecordLineMarshaller<String> lineMarshaller)
        throws IOException, ResourceException, BulkServiceException
    {
        // The new-resource flag is fixed at false here; getOutputStream sets the real value after
        // checking the mapped file.
        super(name, resourceName, encoding, serviceBlockSize, false, hasHeaderLine, lineMarshaller);
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractWritableLineResourceBulkService#getOutputStream(boolean)
     */
    @Override
    protected OutputStream getOutputStream(boolean append)
        throws IOException
    {
        ResourceConfig config = new ResourceConfig();
        // The append mode reaches the resource manager only through this config property, as the
        // string "true" or "false".
        config.setProperty("resource.appendFile", "" + append);

        String name = getResourceName();
        log.info("Prepare resource '" + name + "' to write (append=" + append + ")...");

        if (name == null || name.trim().isEmpty())
        {
            throw new IOException("No valid resource name found!");
        }

        OutputStream out = null;
        String realResourcename = ResourceManager.getInstance().getMappedResourceName(name);
        // Computed before the loop so that in append mode it still records whether the file
        // existed.
        boolean isNewResource = !FileAccess.getInstance().existFile(realResourcename);
        // Repeats until an unused name is found, so each pass tries the next counter: data_3.csv,
        // then data_4.csv, and so on.
        while (FileAccess.getInstance().existFile(realResourcename) && !append)
        {
            String ext = "";
            int idx = realResourcename.lastIndexOf('.');
            if (idx >= 0)
            {
                ext = realResourcename.substring(idx);
                realResourcename = realResourcename.substring(0, idx);
            }

            // The counter must follow the last underscore of the name without its extension; a
            // name such as data.csv has none and cannot be renamed.
            idx = realResourcename.lastIndexOf('_');
            if (idx < 0)
            {
                throw new IOException("The file " + realResourcename + " already exist!");
            }

            String possibleCounter = realResourcename.substring(idx + 1);
            String counter;
            // A numeric suffix is incremented, so data_3.csv becomes data_4.csv; a non-numeric one
            // is kept and extended, so data_x.csv becomes data_x_1.csv.
            if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(possibleCounter)))
            {
                counter = "_" + (Integer.parseInt(possibleCounter) + 1);
                realResourcename = realResourcename.substring(0, idx) + counter + ext;
            }
            else
            {
                counter = "_1";
                realResourcename += counter + ext;
            }
            isNewResource = !FileAccess.getInstance().existFile(realResourcename);
        }

        try
        {
            log.debug("Open resource '" + realResourcename + "' (new=" + isNewResource + ")...");
            setIsNewResouce(isNewResource);
            out = ResourceManager.getInstance().getOutputStream(realResourcename, null, config);

            // wrap the stream to compute the message digests
            out = new DigestOutputStream(out, getMessageDigestList());
        }
        catch (IllegalArgumentException e)
        {
            log.warn("Could not get resource: '" + realResourcename + "': " + e.getMessage(), e);
            // Converts the resource manager's IllegalArgumentException into the IOException this
            // method declares, keeping its message.
            throw new IOException("Could not get resource: '" + realResourcename + "': " + e.getMessage());
        }
        return out;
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

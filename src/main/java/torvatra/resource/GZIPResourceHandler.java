package torvatra.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import torvatra.io.GZIPInputStream;
import torvatra.io.GZIPOutputStream;
import torvatra.util.ProgressMonitor;

/**
 * The gzip resource handler must support the following parameter: "filename."
 *
 */
public class GZIPResourceHandler extends FileResourceHandler
{
    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.FileResourceHandler#getInputStream(java.lang.String, torvatra.util.ProgressMonitor, torvatra.resource.ResourceConfig)
     */
    @Override
    public InputStream getInputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig params) throws FileNotFoundException, IOException
    {
        // The progress monitor wraps the file stream beneath decompression, so it counts
        // compressed bytes.
        return new GZIPInputStream(super.getInputStream(resourceName, progressMonitor, params), null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.FileResourceHandler#getOutputStream(java.lang.String, torvatra.util.ProgressMonitor,
     * torvatra.resource.ResourceConfig)
     */
    @Override
    public OutputStream getOutputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig params)
        throws FileNotFoundException, IOException
    {
        // The same holds for writing: progress counts the compressed bytes leaving the compressor.
        return new GZIPOutputStream(super.getOutputStream(resourceName, progressMonitor, params));
    }

    /**
     * Detects if the given InputStream is GZIP compressed or not.
     * If it is compressed, a {@link GZIPInputStream} is returned - else not.
     *
     * @param is the input stream to check
     * @return either a GZIP aware input stream (decorator) or the unchanged stream.
     * @throws IOException if an I/0-error occurs.
     */
    public static InputStream detectGzip(InputStream is) throws IOException
    {
        return detectGzip(is, null);
    }
    
    public static InputStream detectGzip(InputStream is, Long maxSize) throws IOException
    {
        // check for gzip format
        PushbackInputStream pb = new PushbackInputStream(is, 2);
        // read may return fewer than two bytes. Unfilled slots stay 0, so a stream of one byte or
        // none is never taken as gzip.
        byte[] signature = new byte[2];
        int num = pb.read(signature);
  
        if (num > 0)
        {
           // Push the bytes back so the returned stream still starts at the first byte. The
           // pushback buffer of 2 holds exactly these.
           pb.unread(signature, 0, num);
        }
  
        // check the two byte magic value from the gzip-specification and return new input stream with this detection info
        if (signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b)
        {
           return new GZIPInputStream(pb, maxSize);
        }
        else
        {
           // Not gzip: return the pushback stream, not the original, since it holds the bytes
           // already read.
           return pb;
        }
     }
}

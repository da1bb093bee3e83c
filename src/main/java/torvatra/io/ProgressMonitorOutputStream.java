package torvatra.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import torvatra.util.ProgressMonitor;

/**
 * Output stream decorator which reports the number of written bytes to a progress monitor.
 *
 */
public class ProgressMonitorOutputStream extends FilterOutputStream
{
    /** the progress monitor */
    private ProgressMonitor progressMonitor;

    /** the total number of bytes, negative if unknown */
    private long totalSize;

    /** the number of written bytes */
    private long writtenBytes;

    /**
     * Creates a progress monitor stream.
     *
     * @param progressMonitor the progress monitor
     * @param out the underlying output stream
     * @param totalSize the total number of bytes, negative if unknown
     */
    public ProgressMonitorOutputStream(ProgressMonitor progressMonitor, OutputStream out, long totalSize)
    {
        super(out);
        this.progressMonitor = progressMonitor;
        this.totalSize = totalSize;
        this.writtenBytes = 0;
    }

    /**
     * @see java.io.FilterOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        update(1);
    }

    /**
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        update(len);
    }

    /**
     * Adds the given number of bytes and informs the progress monitor.
     *
     * @param n the number of bytes
     */
    private void update(long n)
    {
        writtenBytes += n;
        if (progressMonitor != null)
        {
            progressMonitor.doSpin(writtenBytes, totalSize, false, false, false);
        }
    }
}

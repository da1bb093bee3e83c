package torvatra.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import torvatra.util.ProgressMonitor;

/**
 * Input stream decorator which reports the number of read bytes to a progress monitor.
 *
 */
public class ProgressMonitorInputStream extends FilterInputStream
{
    /** the progress monitor */
    private ProgressMonitor progressMonitor;

    /** the total number of bytes, negative if unknown */
    private long totalSize;

    /** the number of read bytes */
    private long readBytes;

    /**
     * Creates a progress monitor stream.
     *
     * @param progressMonitor the progress monitor
     * @param in the underlying input stream
     * @param totalSize the total number of bytes, negative if unknown
     */
    public ProgressMonitorInputStream(ProgressMonitor progressMonitor, InputStream in, long totalSize)
    {
        super(in);
        this.progressMonitor = progressMonitor;
        this.totalSize = totalSize;
        this.readBytes = 0;
    }

    /**
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException
    {
        int b = in.read();
        if (b >= 0)
        {
            update(1);
        }
        return b;
    }

    /**
     * @see java.io.FilterInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);
        if (n > 0)
        {
            update(n);
        }
        return n;
    }

    /**
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException
    {
        long skipped = in.skip(n);
        if (skipped > 0)
        {
            update(skipped);
        }
        return skipped;
    }

    /**
     * Mark and reset would count bytes twice, therefore mark is not supported.
     *
     * @see java.io.FilterInputStream#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Adds the given number of bytes and informs the progress monitor.
     *
     * @param n the number of bytes
     */
    private void update(long n)
    {
        readBytes += n;
        if (progressMonitor != null)
        {
            progressMonitor.doSpin(readBytes, totalSize, false, false, false);
        }
    }
}

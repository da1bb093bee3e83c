package torvatra.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * Input stream decorator which updates a list of message digests with every byte read.
 *
 */
public class DigestInputStream extends FilterInputStream
{
    /** the message digests, may be null */
    private List<MessageDigest> messageDigestList;

    /**
     * Creates a digest stream on top of the given stream.
     *
     * @param in the underlying input stream
     * @param messageDigestList the message digests to update or null
     */
    public DigestInputStream(InputStream in, List<MessageDigest> messageDigestList)
    {
        super(in);
        this.messageDigestList = messageDigestList;
    }

    /**
     * @see java.io.FilterInputStream#read()
     */
    @Override
    public int read() throws IOException
    {
        int b = in.read();
        if (b >= 0 && messageDigestList != null)
        {
            for (MessageDigest digest : messageDigestList)
            {
                digest.update((byte)b);
            }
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
        if (n > 0 && messageDigestList != null)
        {
            for (MessageDigest digest : messageDigestList)
            {
                digest.update(b, off, n);
            }
        }
        return n;
    }

    /**
     * Skips by reading, so the skipped bytes are part of the digests.
     *
     * @see java.io.FilterInputStream#skip(long)
     */
    @Override
    public long skip(long n) throws IOException
    {
        byte[] buffer = new byte[(int)Math.min(8192, Math.max(n, 1))];
        long skipped = 0;
        while (skipped < n)
        {
            int r = read(buffer, 0, (int)Math.min(buffer.length, n - skipped));
            if (r < 0)
            {
                break;
            }
            skipped += r;
        }
        return skipped;
    }

    /**
     * A reset would digest bytes twice, therefore mark is not supported.
     *
     * @see java.io.FilterInputStream#markSupported()
     */
    @Override
    public boolean markSupported()
    {
        return false;
    }
}

package torvatra.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * Output stream decorator which updates a list of message digests with every byte written.
 *
 */
public class DigestOutputStream extends FilterOutputStream
{
    /** the message digests, may be null */
    private List<MessageDigest> messageDigestList;

    /**
     * Creates a digest stream on top of the given stream.
     *
     * @param out the underlying output stream
     * @param messageDigestList the message digests to update or null
     */
    public DigestOutputStream(OutputStream out, List<MessageDigest> messageDigestList)
    {
        super(out);
        this.messageDigestList = messageDigestList;
    }

    /**
     * @see java.io.FilterOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        if (messageDigestList != null)
        {
            for (MessageDigest digest : messageDigestList)
            {
                digest.update((byte)b);
            }
        }
    }

    /**
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        if (messageDigestList != null)
        {
            for (MessageDigest digest : messageDigestList)
            {
                digest.update(b, off, len);
            }
        }
    }
}

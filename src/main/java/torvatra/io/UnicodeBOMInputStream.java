package torvatra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Input stream which detects a unicode byte order mark (BOM) at the start of the data and can skip it,
 * so a reader does not see the BOM as a character.
 *
 */
public class UnicodeBOMInputStream extends PushbackInputStream
{
    /** the known byte order marks, longest first */
    private static final byte[][] BOMS = {
        {(byte)0x00, (byte)0x00, (byte)0xFE, (byte)0xFF}, // UTF-32BE
        {(byte)0xFF, (byte)0xFE, (byte)0x00, (byte)0x00}, // UTF-32LE
        {(byte)0xEF, (byte)0xBB, (byte)0xBF}, // UTF-8
        {(byte)0xFE, (byte)0xFF}, // UTF-16BE
        {(byte)0xFF, (byte)0xFE} // UTF-16LE
    };

    /**
     * Creates the stream and reads the byte order mark if there is one.
     *
     * @param in the underlying input stream
     * @param skipBOM true to skip a detected byte order mark, false to keep it in the data
     * @throws IOException if the start of the stream could not be read
     */
    public UnicodeBOMInputStream(InputStream in, boolean skipBOM) throws IOException
    {
        super(in, 4);

        byte[] head = new byte[4];
        int n = 0;
        while (n < head.length)
        {
            int r = super.read(head, n, head.length - n);
            if (r < 0)
            {
                break;
            }
            n += r;
        }

        byte[] bom = new byte[0];
        for (byte[] candidate : BOMS)
        {
            if (n >= candidate.length && startsWith(head, candidate))
            {
                bom = candidate;
                break;
            }
        }

        int keepFrom = skipBOM ? bom.length : 0;
        if (n > keepFrom)
        {
            unread(head, keepFrom, n - keepFrom);
        }
    }

    /**
     * Checks if data starts with prefix.
     *
     * @param data the data
     * @param prefix the prefix
     * @return true if it starts with the prefix
     */
    private static boolean startsWith(byte[] data, byte[] prefix)
    {
        for (int i = 0; i < prefix.length; i++)
        {
            if (data[i] != prefix[i])
            {
                return false;
            }
        }
        return true;
    }
}

/*
 * Checks three stream wrappers against data built in memory: a stream that drops a leading UTF-8
 * byte order mark unless told to keep it, a zip reader that gives the lines of one selected entry
 * at a time, and a gzip stream that refuses more uncompressed bytes than a given limit.
 */
package torvatra.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Tests the rules of the io streams and readers.
 */
public class StreamsTest
{
    /**
     * A UTF-8 byte order mark is skipped, or kept if asked.
     *
     * @throws Exception on error
     */
    @Test
    public void unicodeBOMIsSkipped() throws Exception
    {
        // The first three bytes are the UTF-8 byte order mark, so skipping leaves "ab" and keeping
        // leaves all five bytes.
        byte[] data = {(byte)0xEF, (byte)0xBB, (byte)0xBF, 'a', 'b'};
        assertEquals("ab", new String(new UnicodeBOMInputStream(new ByteArrayInputStream(data), true).readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(5, new UnicodeBOMInputStream(new ByteArrayInputStream(data), false).readAllBytes().length);
        // Input shorter than the mark must come through whole, not be swallowed while the mark is
        // looked for.
        assertEquals("a", new String(new UnicodeBOMInputStream(new ByteArrayInputStream(new byte[] {'a'}), true).readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The zip reader delivers the lines of each entry after selecting it.
     *
     * @throws Exception on error
     */
    @Test
    public void zipReaderReadsEntries() throws Exception
    {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip))
        {
            // The directory entry has no content; the first getNextEntry returning one.txt shows
            // it is passed over.
            out.putNextEntry(new ZipEntry("dir/"));
            out.putNextEntry(new ZipEntry("one.txt"));
            out.write("first\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("two.txt"));
            out.write("second\n".getBytes(StandardCharsets.UTF_8));
        }

        ZipInputReader reader = new ZipInputReader(new ZipInputStream(new ByteArrayInputStream(zip.toByteArray())), "UTF-8");
        // The BufferedReader wraps the zip reader itself, so it reads from whichever entry was
        // selected last.
        BufferedReader lines = new BufferedReader(reader);
        assertEquals("one.txt", reader.getNextEntry().getFilename());
        assertEquals("first", lines.readLine());
        // End of stream comes at the end of each entry, not of the whole zip, until the next entry
        // is selected.
        assertNull(lines.readLine());
        assertEquals("two.txt", reader.getNextEntry().getFilename());
        assertEquals("second", lines.readLine());
        assertNull(reader.getNextEntry());
    }

    /**
     * Uncompressed data beyond the maximum size is refused.
     *
     * @throws Exception on error
     */
    @Test
    public void gzipMaxSizeIsEnforced() throws Exception
    {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz))
        {
            out.write(new byte[100]);
        }
        // A limit of 100 equals the uncompressed size and passes; at 99 reading must fail with an
        // IOException.
        assertEquals(100, new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray()), 100L).readAllBytes().length);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray()), 99L))
        {
            in.readAllBytes();
            fail("maximum size not enforced");
        }
        catch (IOException e)
        {
            // expected
        }
    }
}

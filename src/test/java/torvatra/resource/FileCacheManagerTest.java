package torvatra.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.ByteArray;

/**
 * Tests getting and putting file contents through the {@link FileCacheManager} and the
 * {@link PropertiesManager}.
 */
public class FileCacheManagerTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Bytes and properties are written and read back.
     *
     * @throws Exception on error
     */
    @Test
    public void putAndGetBytesAndProperties() throws Exception
    {
        String dataFile = new File(tmp.getRoot(), "sub/data.txt").getPath();
        FileCacheManager manager = new FileCacheManager();
        assertEquals(3L, manager.putFile(dataFile, new ByteArray("abc")));
        assertEquals("abc", ((ByteArray)manager.getFile(dataFile)).toString());

        String propFile = new File(tmp.getRoot(), "test.properties").getPath();
        Properties prop = new Properties();
        prop.setProperty("key", "value");
        long size = new PropertiesManager().putFile(propFile, prop);
        assertEquals(new File(propFile).length(), size);
        assertEquals("value", ((Properties)new PropertiesManager().getFile(propFile)).getProperty("key"));
    }

    /**
     * A ".gz" resource is written compressed and read uncompressed.
     *
     * @throws Exception on error
     */
    @Test
    public void gzipResourceIsCompressed() throws Exception
    {
        String gzFile = new File(tmp.getRoot(), "data.txt.gz").getPath();
        FileCacheManager manager = new FileCacheManager();
        manager.putFile(gzFile, "hello");

        byte[] raw = Files.readAllBytes(new File(gzFile).toPath());
        assertEquals((byte)0x1f, raw[0]);
        assertEquals((byte)0x8b, raw[1]);
        assertEquals("hello", manager.getFile(gzFile).toString());
    }

    /**
     * Putting a file through a caching manager replaces the cached content.
     *
     * @throws Exception on error
     */
    @Test
    public void putReplacesCachedContent() throws Exception
    {
        String dataFile = new File(tmp.getRoot(), "cached.txt").getPath();
        FileCacheManager manager = new FileCacheManager(5);
        manager.putFile(dataFile, "first");
        assertEquals("first", manager.getFile(dataFile).toString());
        manager.putFile(dataFile, "second");
        assertEquals("second", manager.getFile(dataFile).toString());
    }
}

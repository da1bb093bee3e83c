package torvatra.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the path rules of the {@link FileAccess}.
 */
public class FileAccessTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths are simplified: separators, "." and ".." names.
     */
    @Test
    public void simplifyPath()
    {
        FileAccess access = FileAccess.getInstance();
        assertEquals("a/b/d", access.simplifyPath("a\\b/./c/../d/"));
        assertEquals("/b.txt", access.simplifyPath("//x/../b.txt"));
        assertEquals("../a", access.simplifyPath("./../a"));
        assertEquals(".", access.simplifyPath("./"));
        assertNull(access.simplifyPath(" "));
    }

    /**
     * A path with an extension gets its parent directories, a path without one becomes a directory.
     *
     * @throws Exception on error
     */
    @Test
    public void createFilePath() throws Exception
    {
        File file = new File(tmp.getRoot(), "a/b/data.txt");
        FileAccess.getInstance().createFilePath(file);
        assertTrue(file.getParentFile().isDirectory());
        assertFalse(file.exists());

        File dir = new File(tmp.getRoot(), "c/d");
        FileAccess.getInstance().createFilePath(dir);
        assertTrue(dir.isDirectory());
    }
}

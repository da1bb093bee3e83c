package torvatra.resource;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the name mapping of the {@link ResourceManager}.
 */
public class ResourceManagerTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A name mapped in the global configuration is read from the mapped file.
     *
     * @throws Exception on error
     */
    @Test
    public void mappedNameIsReadFromMappedFile() throws Exception
    {
        File target = tmp.newFile("real.txt");
        Files.write(target.toPath(), "content".getBytes(StandardCharsets.UTF_8));
        String alias = new File(tmp.getRoot(), "alias.txt").getPath();
        String key = ResourceManager.MAPPING_PREFIX + alias;

        Configurator.getInstance().getConfig().setProperty(key, target.getPath());
        try
        {
            assertEquals(target.getPath(), ResourceManager.getInstance().getMappedResourceName(alias));
            assertEquals("other.txt", ResourceManager.getInstance().getMappedResourceName("other.txt"));
            assertEquals("content", new FileCacheManager().getFile(alias).toString());
        }
        finally
        {
            Configurator.getInstance().getConfig().remove(key);
        }
    }
}

/*
 * Drives directory and zip repositories from FileRepositoryFactory through writing, listing,
 * reading, closing and importing. Listed names are full file names with a leading slash, compared
 * in iteration order, and directories appear only when the filter asks for them. The zip test
 * writes into an archive, closes it, then opens it again with extraction into a temporary
 * directory that close(true) deletes. The import test checks that an ignore pattern on the source
 * keeps matching files out of the target.
 */
package torvatra.repository.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.IFileRepository;
import torvatra.util.ByteArray;

/**
 * Lists, reads and writes files of a directory and a zip file repository.
 */
public class FileRepositoryTest
{
    /**
     * Each test gets a fresh root folder that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes, lists and reads files in a directory; no overwrite without force; no writing when read only.
     * @throws Exception in case of an error
     */
    @Test
    public void testDirectoryRepository() throws Exception
    {
        // The repo directory does not exist yet; the writes below must still succeed.
        String path = new File(folder.getRoot(), "repo").getPath();
        IFileRepository repository = FileRepositoryFactory.getInstance().getRepository(path, false, false);
        // Names are accepted with or without a leading slash; "/sql/a.sql" creates the sql
        // subdirectory.
        assertTrue(repository.updateFile(new FileId("/sql/a.sql", null, null, false, false), new ByteArray("select 1"), false));
        assertTrue(repository.updateFile(new FileId("b.txt", null, null, false, false), new ByteArray("text"), false));
        // Without force, writing an existing file returns false and leaves the old content,
        // checked later as "text".
        assertFalse(repository.updateFile(new FileId("b.txt", null, null, false, false), new ByteArray("new"), false));

        // The two-argument filter lists matching files only.
        assertEquals("[/sql/a.sql]", names(repository.getFiles(new FileIdFilter(".*\\.sql$", null))));
        // With both flags true the listing also includes the /sql directory, ordered before its
        // file.
        assertEquals("[/b.txt, /sql, /sql/a.sql]", names(repository.getFiles(new FileIdFilter(".*", null, true, true, null))));
        FileId id = repository.getFiles(new FileIdFilter(".*\\.sql$", null)).iterator().next();
        assertEquals(new ByteArray("select 1"), repository.getFile(id));
        // The base path joined with the full file name must be the file's location on disk.
        assertEquals(new File(repository.getId().getBasePath() + id.getFullFilename()).getCanonicalPath(),
            new File(path, "sql/a.sql").getCanonicalPath());
        assertEquals(new ByteArray("text"), repository.getFile(new FileId("b.txt", null, null, false, false)));
        repository.close(false);

        // Reopened with both flags true, the repository refuses even a forced write with an
        // IOException.
        IFileRepository readOnly = FileRepositoryFactory.getInstance().getRepository(path, true, true);
        try
        {
            readOnly.updateFile(new FileId("c.txt", null, null, false, false), new ByteArray("c"), true);
            fail("written into a read only repository");
        }
        catch (IOException expected)
        {
            // read only
        }
    }

    /**
     * Lists and reads a zip file, writes a file back into it, and extracts it into a temporary directory.
     * @throws Exception in case of an error
     */
    @Test
    public void testZipRepository() throws Exception
    {
        // Only file entries are stored in the zip; the listing below must still show /model and
        // /model/sql derived from their paths.
        File zip = folder.newFile("model.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("model/sql/create.sql"));
            out.write("create table t".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("model/x.properties"));
            out.write("a=b".getBytes(StandardCharsets.UTF_8));
        }

        IFileRepository repository = FileRepositoryFactory.getInstance().getRepository(zip.getPath(), true, false);
        assertEquals("[/model, /model/sql, /model/sql/create.sql, /model/x.properties]", names(repository.getFiles(new FileIdFilter(".*", null, true, true, null))));
        // A name without a leading slash finds the same entry.
        assertEquals(new ByteArray("a=b"), repository.getFile(new FileId("model/x.properties", null, null, false, false)));
        // The written file stays in the archive after close(false), since the extracted copy below
        // contains it.
        repository.updateFile(new FileId("/new.txt", null, null, false, false), new ByteArray("new"), false);
        repository.close(false);

        // The extra true flag extracts the zip into a directory on disk, whose base path is
        // checked below.
        IFileRepository extracted = FileRepositoryFactory.getInstance().getRepository(zip.getPath(), true, true, true);
        List<String> dirs = new ArrayList<String>();
        // The alternation matches the sql directory and any .txt file, so exactly those two
        // entries are collected.
        for (FileId id : extracted.getFiles(new FileIdFilter("(.*/sql$)|(.*\\.txt$)", null, true, true, null)))
        {
            dirs.add(id.getFullFilename());
        }
        assertEquals("[/model/sql, /new.txt]", dirs.toString());
        File base = new File(extracted.getId().getBasePath());
        assertTrue(new File(base, "model/sql/create.sql").isFile());
        assertEquals(new ByteArray("new"), extracted.getFile(new FileId("/new.txt", null, null, false, false)));
        // close(true) deletes the extracted directory, as the next check confirms.
        extracted.close(true);
        assertFalse(base.exists());
    }

    /**
     * Importing from a repository with an ignore pattern copies the other files and skips the ignored one.
     * @throws Exception in case of an error
     */
    @Test
    public void testImportSkipsIgnoredFiles() throws Exception
    {
        IFileRepository source = FileRepositoryFactory.getInstance().getRepository(new File(folder.getRoot(), "src").getPath(), false, false);
        source.updateFile(new FileId("a.txt", null, null, false, false), new ByteArray("a"), false);
        source.updateFile(new FileId("b.bak", null, null, false, false), new ByteArray("b"), false);
        // The glob "*.bak" marks b.bak as ignored for later imports.
        source.addIgnorePattern("*.bak");
        IFileRepository target = FileRepositoryFactory.getInstance().getRepository(new File(folder.getRoot(), "dst").getPath(), false, false);

        // All files of the source that are not ignored are copied into the target.
        target.importFiles(source, null, false);
        // A null filter lists everything in the target, which holds only a.txt.
        assertEquals("[/a.txt]", names(target.getFiles(null)));
    }

    /**
     * Collects the full names in iteration order, so the expected strings depend on the
     * repository's listing order.
     */
    private static String names(Iterable<FileId> ids)
    {
        List<String> result = new ArrayList<String>();
        for (FileId id : ids)
        {
            result.add(id.getFullFilename());
        }
        return result.toString();
    }
}

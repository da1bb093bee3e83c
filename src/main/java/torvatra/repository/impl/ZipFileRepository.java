package torvatra.repository.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.FileRepositoryId;
import torvatra.resource.FileAccess;
import torvatra.util.ByteArray;

/**
 * A file repository over a zip file. The entries are read into memory on open; changes are
 * written back into the zip file on close.<br>
 * With extraction the entries are also written into a temporary directory, which is then the
 * base path of the repository (so a file can be opened as base path + full filename); the
 * directory is removed on close.
 */
public class ZipFileRepository extends AbstractFileRepository
{
    private static final Logger LOG = Logger.getLogger(ZipFileRepository.class);

    /** True if the entries are extracted into a temporary directory */
    private final boolean extract;

    /** The zip file */
    private File zipFile;

    /** The temporary directory of the extracted entries or null */
    private File extractDirectory;

    /** The file entries by full filename */
    private Map<String, Entry> entries = new TreeMap<String, Entry>();

    /** True if an entry was changed */
    private boolean modified;

    /**
     * Constructor.
     * @param extract true to extract the entries into a temporary directory
     */
    public ZipFileRepository(boolean extract)
    {
        this.extract = extract;
    }

    /**
     * {@inheritDoc}
     * The url is the path of the zip file. A missing zip file is created on close, unless the
     * access is read only.
     */
    @Override
    public void open(String url, boolean readOnly, boolean overwrite) throws IOException
    {
        // Absolute, so later changes of the working directory do not move the zip file.
        zipFile = new File(url).getAbsoluteFile();
        // Reset, so reopening does not mix in the entries or changes of an earlier open.
        entries.clear();
        modified = false;
        if (zipFile.exists())
        {
            read();
        }
        else if (readOnly)
        {
            // A missing zip opened for writing starts empty. It is only created on close, and only
            // if something was written or removed.
            throw new FileNotFoundException("Zip file " + url + " not found!");
        }
        String basePath = FileAccess.getInstance().simplifyPath(zipFile.getPath());
        if (extract)
        {
            // Created even for an empty zip; close removes it.
            extractDirectory = Files.createTempDirectory("torvatra-zip").toFile();
            // The base path becomes the temporary directory, so every FileId carries it instead of
            // the zip path.
            basePath = FileAccess.getInstance().simplifyPath(extractDirectory.getPath());
            for (Map.Entry<String, Entry> e : entries.entrySet())
            {
                writeExtracted(e.getKey(), e.getValue());
            }
        }
        init(new FileRepositoryId(zipFile.getName(), basePath), readOnly, overwrite);
        LOG.debug(getLogInformation(), "Opened zip repository " + zipFile + " with " + entries.size() + " entries (read only: " + readOnly + ", base path: " + basePath + ").");
    }

    /**
     * {@inheritDoc}
     * Changes are written into the zip file, unless the access is read only.
     */
    @Override
    public void close(boolean ignoreErrors) throws IOException
    {
        try
        {
            // modified is only set by writeFile and deleteFile, which run after checkWriteAccess.
            if (modified && !isReadOnly())
            {
                write();
            }
        }
        catch (IOException e)
        {
            // With ignoreErrors the write failure is only logged, and the unwritten changes are
            // lost.
            if (!ignoreErrors)
            {
                throw e;
            }
            LOG.warn(getLogInformation(), "Could not write zip file " + zipFile + ": " + e.getMessage(), e);
        }
        finally
        {
            // Runs even when writing fails: the temporary directory is removed and the base close
            // makes the repository read only.
            modified = false;
            if (extractDirectory != null)
            {
                FileAccess.getInstance().removeDirectory(extractDirectory);
                extractDirectory = null;
            }
            super.close(ignoreErrors);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastModified()
    {
        if (zipFile == null || !zipFile.exists())
        {
            return null;
        }
        return new Date(zipFile.lastModified());
    }

    /**
     * {@inheritDoc}
     * Directories are also found if the zip file only holds files below them.
     */
    @Override
    public boolean exists(String filename)
    {
        String name = normalizeName(filename);
        if (entries.containsKey(name))
        {
            return true;
        }
        for (String key : entries.keySet())
        {
            // The trailing '/' keeps "/a" from matching a key such as "/ab/x".
            if (key.startsWith(name + "/"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<FileId> listFileIds()
    {
        List<FileId> result = new ArrayList<FileId>();
        Map<String, Long> directories = new TreeMap<String, Long>();
        for (Map.Entry<String, Entry> e : entries.entrySet())
        {
            Entry entry = e.getValue();
            // Null data marks a directory entry.
            if (entry.data == null)
            {
                directories.put(e.getKey(), entry.time);
            }
            else
            {
                // Zip entries are never reported as hidden.
                result.add(new FileId(getBasePath(), e.getKey(), Long.valueOf(entry.data.length()), entry.time, false, false));
            }
            // the parent directories, even without entries of their own
            for (int idx = e.getKey().lastIndexOf('/'); idx > 0; idx = e.getKey().lastIndexOf('/', idx - 1))
            {
                String dir = e.getKey().substring(0, idx);
                if (!directories.containsKey(dir))
                {
                    // Keys are sorted, so a directory's own entry is usually stored before its
                    // children. The check keeps that time; a directory without an entry gets a
                    // null time.
                    directories.put(dir, entries.containsKey(dir) ? entries.get(dir).time : null);
                }
            }
        }
        for (Map.Entry<String, Long> dir : directories.entrySet())
        {
            result.add(new FileId(getBasePath(), dir.getKey(), null, dir.getValue(), false, true));
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteArray readFile(String name) throws IOException
    {
        Entry entry = entries.get(name);
        if (entry == null || entry.data == null)
        {
            throw new FileNotFoundException("File " + name + " not found in zip file " + zipFile + "!");
        }
        return new ByteArray(entry.data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeFile(String name, ByteArray data) throws IOException
    {
        // The modification time is set to now; null data is stored as an empty file.
        Entry entry = new Entry(data == null ? new ByteArray() : new ByteArray(data), Long.valueOf(System.currentTimeMillis()));
        entries.put(name, entry);
        modified = true;
        if (extractDirectory != null)
        {
            // Keeps the temporary directory in step with the entries.
            writeExtracted(name, entry);
        }
    }

    /**
     * {@inheritDoc}
     * A directory is removed with all its files.
     */
    @Override
    protected boolean deleteFile(String name) throws IOException
    {
        boolean removed = entries.remove(name) != null;
        // Iterates over a copy of the keys, so removing entries does not break the iteration.
        List<String> keys = new ArrayList<String>(entries.keySet());
        for (String key : keys)
        {
            // Also removes the entries below the name, so removing a directory removes all of its
            // files.
            if (key.startsWith(name + "/"))
            {
                entries.remove(key);
                removed = true;
            }
        }
        if (removed)
        {
            modified = true;
            if (extractDirectory != null)
            {
                File file = new File(extractDirectory, name.substring(1));
                if (file.isDirectory())
                {
                    FileAccess.getInstance().removeDirectory(file);
                }
                else
                {
                    FileAccess.getInstance().removeFile(file);
                }
            }
        }
        return removed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
        return LOG;
    }

    /**
     * Reads the entries of the zip file.
     * @throws IOException on any error
     */
    private void read() throws IOException
    {
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in))
        {
            ZipEntry zipEntry;
            while ((zipEntry = zip.getNextEntry()) != null)
            {
                // Normalized so the keys match getName. If two entries have the same name, the
                // later one replaces the earlier.
                String name = normalizeName(zipEntry.getName());
                // A time of 0 or less, including -1 for an unset time, is stored as null.
                Long time = zipEntry.getTime() > 0 ? Long.valueOf(zipEntry.getTime()) : null;
                // readAllBytes reads only the rest of the current entry.
                entries.put(name, new Entry(zipEntry.isDirectory() ? null : new ByteArray(zip.readAllBytes()), time));
            }
        }
    }

    /**
     * Writes the entries into the zip file.
     * @throws IOException on any error
     */
    private void write() throws IOException
    {
        LOG.debug(getLogInformation(), "Write zip file " + zipFile + " (" + entries.size() + " entries).");
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
        {
            throw new IOException("Could not create directory " + parent + "!");
        }
        // Opening the stream truncates the existing zip, so every entry is written again from
        // memory.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile)))
        {
            for (Map.Entry<String, Entry> e : entries.entrySet())
            {
                Entry entry = e.getValue();
                // Drops the leading '/' and marks directories with a trailing '/', e.g. "/sql"
                // becomes "sql/". Sorted keys put parents before their children.
                ZipEntry zipEntry = new ZipEntry(e.getKey().substring(1) + (entry.data == null ? "/" : ""));
                // Without a time the entry keeps the ZipEntry default.
                if (entry.time != null)
                {
                    zipEntry.setTime(entry.time.longValue());
                }
                zip.putNextEntry(zipEntry);
                if (entry.data != null)
                {
                    zip.write(entry.data.toBytes());
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Writes an entry into the temporary directory.
     * @param name the full filename
     * @param entry the entry
     * @throws IOException on any error
     */
    private void writeExtracted(String name, Entry entry) throws IOException
    {
        File file = new File(extractDirectory, name.substring(1));
        if (entry.data == null)
        {
            // Directory entries only create the directory; a failure of mkdirs is not checked
            // here.
            file.mkdirs();
            return;
        }
        File parent = file.getParentFile();
        // The parent is never null, because the name has at least one segment below the temporary
        // directory.
        if (!parent.isDirectory() && !parent.mkdirs())
        {
            throw new IOException("Could not create directory " + parent + "!");
        }
        Files.write(file.toPath(), entry.data.toBytes());
    }

    /**
     * A zip entry: the data (null for a directory) and the modification time.
     */
    private static final class Entry
    {
        /** The data or null for a directory */
        private final ByteArray data;

        /** The modification time or null */
        private final Long time;

        /**
         * Constructor.
         * @param data the data or null for a directory
         * @param time the modification time or null
         */
        private Entry(ByteArray data, Long time)
        {
            this.data = data;
            this.time = time;
        }
    }
}

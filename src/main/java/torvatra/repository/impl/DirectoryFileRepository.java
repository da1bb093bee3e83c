/*
 * Maps the repository's full filenames onto a directory tree on disk. open checks or creates the
 * directory and passes its id and flags to init. After that, the base class's filtering, ignore
 * and write checks call listFileIds, readFile, writeFile and deleteFile here, and each resolves a
 * name through toFile against baseDirectory. Before open, baseDirectory is null, so exists returns
 * false and the listing is empty.
 */
package torvatra.repository.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.FileRepositoryId;
import torvatra.resource.FileAccess;
import torvatra.util.ByteArray;

/**
 * A file repository over a directory, including its sub directories.
 */
public class DirectoryFileRepository extends AbstractFileRepository
{
    private static final Logger LOG = Logger.getLogger(DirectoryFileRepository.class);

    /** The base directory */
    private File baseDirectory;

    /**
     * {@inheritDoc}
     * The url is the path of the directory. A missing directory is created, unless the access is
     * read only.
     */
    @Override
    public void open(String url, boolean readOnly, boolean overwrite) throws IOException
    {
        File dir = new File(url);
        // A missing directory is an error for read only access; otherwise it is created together
        // with any missing parents.
        if (!dir.exists())
        {
            if (readOnly)
            {
                throw new FileNotFoundException("Directory " + url + " not found!");
            }
            if (!dir.mkdirs())
            {
                throw new IOException("Could not create directory " + url + "!");
            }
        }
        // Also rejects a url that names an existing plain file.
        if (!dir.isDirectory())
        {
            throw new IOException(url + " is not a directory!");
        }
        // The absolute path fixes where toFile resolves names; the simplified form becomes the
        // base path used in file ids and messages.
        baseDirectory = dir.getAbsoluteFile();
        String basePath = FileAccess.getInstance().simplifyPath(baseDirectory.getPath());
        init(new FileRepositoryId(dir.getName(), basePath), readOnly, overwrite);
        LOG.debug(getLogInformation(), "Opened directory repository " + basePath + " (read only: " + readOnly + ", overwrite: " + overwrite + ").");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getLastModified()
    {
        // Null before open, or if the directory no longer exists.
        if (baseDirectory == null || !baseDirectory.exists())
        {
            return null;
        }
        return new Date(baseDirectory.lastModified());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists(String filename)
    {
        // Normalizing first lets callers pass names with or without a leading '/'.
        return baseDirectory != null && toFile(normalizeName(filename)).exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getFileAsStream(FileId fileId) throws IOException, FileNotFoundException
    {
        String name = getName(fileId);
        // Streams straight from disk instead of loading the whole file through getFile;
        // directories and ignored names count as not found.
        if (isIgnored(name) || !toFile(name).isFile())
        {
            throw new FileNotFoundException("File " + name + " not found in repository " + getBasePath() + "!");
        }
        return new FileInputStream(toFile(name));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<FileId> listFileIds()
    {
        List<FileId> result = new ArrayList<FileId>();
        if (baseDirectory != null)
        {
            // An empty starting path yields names such as "/a" and "/a/b".
            list(baseDirectory, "", result);
        }
        return result;
    }

    /**
     * Adds the files of the directory and its sub directories.
     * @param dir the directory
     * @param path the full filename of the directory
     * @param result the list to add to
     */
    private void list(File dir, String path, List<FileId> result)
    {
        File[] files = dir.listFiles();
        // listFiles gives null if the directory cannot be read, and that subtree is then skipped
        // without an error.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            String name = path + "/" + file.getName();
            boolean directory = file.isDirectory();
            // Directories get a null size, and each directory is added before its children;
            // processFiles sorts the list afterwards anyway.
            result.add(new FileId(getBasePath(), name, directory ? null : Long.valueOf(file.length()), Long.valueOf(file.lastModified()), file.isHidden(), directory));
            if (directory)
            {
                list(file, name, result);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteArray readFile(String name) throws IOException
    {
        File file = toFile(name);
        if (!file.isFile())
        {
            throw new FileNotFoundException("File " + name + " not found in repository " + getBasePath() + "!");
        }
        // The whole file is read into memory.
        return new ByteArray(Files.readAllBytes(file.toPath()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void writeFile(String name, ByteArray data) throws IOException
    {
        File file = toFile(name);
        File parent = file.getParentFile();
        // Missing parents are created first, so writing "/sql/create.sql" into an empty repository
        // creates the sql directory.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
        {
            throw new IOException("Could not create directory " + parent + "!");
        }
        Files.write(file.toPath(), data == null ? new byte[0] : data.toBytes());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean deleteFile(String name) throws IOException
    {
        File file = toFile(name);
        // A directory is removed together with its content.
        if (file.isDirectory())
        {
            return FileAccess.getInstance().removeDirectory(file);
        }
        return FileAccess.getInstance().removeFile(file);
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
     * Gets the file of a full filename.
     * @param name the full filename
     * @return the file
     */
    private File toFile(String name)
    {
        // Drops the leading '/' so that the name resolves below baseDirectory instead of as an
        // absolute path: "/sql/create.sql" becomes baseDirectory/sql/create.sql.
        return new File(baseDirectory, name.substring(1));
    }
}

package torvatra.repository.impl;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.FileIdComparator;
import torvatra.repository.FileIdFilter;
import torvatra.repository.FileRepositoryId;
import torvatra.repository.IFileRepository;
import torvatra.repository.IFileRepositoryUserInteraction;
import torvatra.resource.FileAccess;
import torvatra.util.ByteArray;
import torvatra.util.RegularExpressionHolder;

/**
 * Base class of the file repositories: it holds the flags and checks the access, the
 * implementations read, write, list and remove the files.<br>
 * A file is named by its full filename relative to the repository, starting with '/'
 * (e.g. <code>/sql/create.sql</code>).
 */
public abstract class AbstractFileRepository implements IFileRepository
{
    /** The repository id */
    private FileRepositoryId id;

    /** True means read only */
    private boolean readOnly = true;

    /** True means existing files are overwritten */
    private boolean overwrite;

    /** The patterns of the files which are not read, written or removed */
    private List<RegularExpressionHolder> ignorePatternList = new ArrayList<RegularExpressionHolder>();

    /** The user interaction or null */
    private IFileRepositoryUserInteraction userInteraction;

    /** The log information */
    private LogInformation logInformation;

    /**
     * Sets the flags and the id, called by the implementations on open.
     * @param repositoryId the repository id
     * @param readOnlyAccess true means read only
     * @param overwriteFiles true means existing files are overwritten
     */
    protected void init(FileRepositoryId repositoryId, boolean readOnlyAccess, boolean overwriteFiles)
    {
        // Until this runs, id is null, getBasePath returns null and the repository stays read
        // only.
        this.id = repositoryId;
        this.readOnly = readOnlyAccess;
        this.overwrite = overwriteFiles;
    }

    /**
     * Lists all files and directories of the repository.
     * @return the file ids
     */
    protected abstract List<FileId> listFileIds();

    /**
     * Reads a file.
     * @param name the full filename
     * @return the data
     * @throws IOException on any error
     */
    protected abstract ByteArray readFile(String name) throws IOException;

    /**
     * Writes a file.
     * @param name the full filename
     * @param data the data
     * @throws IOException on any error
     */
    protected abstract void writeFile(String name, ByteArray data) throws IOException;

    /**
     * Removes a file or directory.
     * @param name the full filename
     * @return true if it was removed
     * @throws IOException on any error
     */
    protected abstract boolean deleteFile(String name) throws IOException;

    /**
     * Gets the logger of the implementation.
     * @return the logger
     */
    protected abstract Logger getLogger();

    /**
     * {@inheritDoc}
     */
    @Override
    public void close(boolean ignoreErrors) throws IOException
    {
        // After close every write fails in checkWriteAccess; the id is kept.
        readOnly = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FileRepositoryId getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<FileId> getFiles(FileIdFilter filter)
    {
        // The comparator also decides uniqueness, so ids it finds equal are kept only once.
        final Set<FileId> result = new TreeSet<FileId>(new FileIdComparator());
        processFiles(filter, new IFileIdProcessor()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void processFileId(FileId fileId)
            {
                result.add(fileId);
            }
        });
        return result;
    }

    /**
     * {@inheritDoc}
     * Without filter all files (no directories) are processed. The file size limit of the filter
     * is not applied.
     * @return the number of processed file ids
     */
    @Override
    public long processFiles(FileIdFilter filter, IFileIdProcessor processor)
    {
        FileIdFilter f = filter;
        // A null filter becomes a default filter, which selects files but not directories.
        if (f == null)
        {
            f = new FileIdFilter();
        }
        List<FileId> list = listFileIds();
        // Sorts in place, so listFileIds must return a modifiable list; the processor then sees
        // the ids in comparator order.
        list.sort(new FileIdComparator());
        long counter = 0;
        for (FileId fileId : list)
        {
            boolean typeSelected = fileId.isDirectory() ? f.selectDirectories() : f.selectFiles();
            // Ignore patterns are checked against the normalized name, but the filter gets the raw
            // full filename. The filter's size limit is never checked here.
            if (typeSelected && !isIgnored(getName(fileId)) && f.isSelected(fileId.getFullFilename()) && f.isSelected(fileId.getLastModified()))
            {
                processor.processFileId(fileId);
                counter++;
            }
        }
        return counter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteArray getFile(FileId fileId) throws IOException, FileNotFoundException
    {
        String name = getName(fileId);
        // An ignored file is reported as not found, exactly like a missing one.
        if (isIgnored(name) || !exists(name))
        {
            throw new FileNotFoundException("File " + name + " not found in repository " + getBasePath() + "!");
        }
        return readFile(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream getFileAsStream(FileId fileId) throws IOException, FileNotFoundException
    {
        // The whole file is read into memory first.
        return new ByteArrayInputStream(getFile(fileId).toBytes());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeFile(FileId fileId, FileIdFilter filter, boolean force) throws IOException, FileNotFoundException
    {
        // Checked before anything else, so a read only repository throws even for ignored or
        // missing files.
        checkWriteAccess();
        String name = getName(fileId);
        // Here the filter gets the normalized name, unlike in processFiles.
        if (isIgnored(name) || (filter != null && !filter.isSelected(name)))
        {
            return false;
        }
        if (!exists(name))
        {
            throw new FileNotFoundException("File " + name + " not found in repository " + getBasePath() + "!");
        }
        // Removal needs the overwrite mode, or force, or the user's consent. Without a user
        // interaction and with neither flag set, nothing is removed.
        if (!overwrite && !force && (userInteraction == null || !userInteraction.doRemoveFile(fileId.getFilename(), fileId.getPath())))
        {
            getLogger().debug(logInformation, "File " + name + " is not removed (no overwrite mode).");
            return false;
        }
        getLogger().debug(logInformation, "Remove file " + name + ".");
        return deleteFile(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean updateFile(FileId fileId, ByteArray data, boolean force) throws IOException
    {
        checkWriteAccess();
        String name = getName(fileId);
        if (isIgnored(name))
        {
            return false;
        }
        // A new file is always written; only an existing one needs the overwrite mode, force or
        // consent.
        if (exists(name) && !overwrite && !force
            && (userInteraction == null || !userInteraction.doOverwriteFile(fileId.getFilename(), fileId.getPath())))
        {
            getLogger().debug(logInformation, "File " + name + " is not overwritten (no overwrite mode).");
            return false;
        }
        getLogger().debug(logInformation, "Write file " + name + ".");
        writeFile(name, data);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void importFiles(IFileRepository source, FileIdFilter filter, boolean overwriteImport) throws IOException
    {
        for (FileId fileId : source.getFiles(filter))
        {
            // Directories are skipped; writeFile creates the parent directories it needs.
            if (!fileId.isDirectory())
            {
                // The last modified time is left null, so the target sets its own time. The source
                // file is read even if the update is refused.
                updateFile(new FileId(fileId.getFullFilename(), fileId.getSize(), null, fileId.isHidden(), false), source.getFile(fileId), overwriteImport);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFileContentEquals(FileId fileId, ByteArray content) throws IOException
    {
        String name = getName(fileId);
        if (!exists(name))
        {
            return false;
        }
        ByteArray data = readFile(name);
        // Null content matches only null data.
        return content == null ? data == null : content.equals(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists(FileId fileId)
    {
        return exists(getName(fileId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOverwrite()
    {
        return overwrite;
    }

    /**
     * {@inheritDoc}
     * A leading '*' stands for any characters, otherwise it is a regular expression which must
     * match the full filename.
     */
    @Override
    public void addIgnorePattern(String ignorePattern)
    {
        String p = ignorePattern;
        // Example: "*.bak" becomes ".*.bak". The rest stays a regular expression, so its '.' still
        // matches any character.
        if (p.startsWith("*"))
        {
            p = "." + p;
        }
        ignorePatternList.add(new RegularExpressionHolder(p));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserInteraction(IFileRepositoryUserInteraction interaction)
    {
        this.userInteraction = interaction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogInformation(LogInformation logInformation)
    {
        this.logInformation = logInformation;
    }

    /**
     * Gets the log information.
     * @return the log information or null
     */
    protected LogInformation getLogInformation()
    {
        return logInformation;
    }

    /**
     * Gets the full filename of a file id, relative to the repository and starting with '/'.
     * @param fileId the file id
     * @return the full filename
     */
    protected String getName(FileId fileId)
    {
        return normalizeName(fileId.getFullFilename());
    }

    /**
     * Normalizes a filename: '/' separated, starting with '/'.
     * @param filename the filename
     * @return the normalized name
     */
    protected String normalizeName(String filename)
    {
        // The '/' prefix gives relative names a leading slash, e.g. "sql/a.sql" becomes
        // "/sql/a.sql". A null result from simplifyPath is mapped to the root "/".
        String name = FileAccess.getInstance().simplifyPath("/" + filename);
        return name == null ? "/" : name;
    }

    /**
     * Checks if the file is ignored by an ignore pattern.
     * @param name the full filename
     * @return true if the file is ignored
     */
    protected boolean isIgnored(String name)
    {
        // The first matching pattern wins; with an empty list nothing is ignored.
        for (RegularExpressionHolder pattern : ignorePatternList)
        {
            if (pattern.match(name))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws an exception if the repository is read only.
     * @throws IOException if the repository is read only
     */
    protected void checkWriteAccess() throws IOException
    {
        if (readOnly)
        {
            throw new IOException("The repository " + getBasePath() + " is read only!");
        }
    }

    /**
     * Gets the base path of the repository.
     * @return the base path or null if not opened
     */
    protected String getBasePath()
    {
        // Null before open, so messages show "null" for a repository that was never opened.
        return id == null ? null : id.getBasePath();
    }
}

package torvatra.repository.impl;

import java.io.File;
import java.io.IOException;

import torvatra.repository.IFileRepository;

/**
 * Creates and opens the file repositories: a zip file gives a {@link ZipFileRepository}, anything
 * else a {@link DirectoryFileRepository}.
 */
public final class FileRepositoryFactory
{
    /** The instance */
    private static final FileRepositoryFactory INSTANCE = new FileRepositoryFactory();

    /**
     * Constructor, this implements the singleton pattern.
     */
    private FileRepositoryFactory()
    {
    }

    /**
     * Gets the instance.
     * @return the instance
     */
    public static FileRepositoryFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Opens a repository.
     * @param url the path of the directory or zip file
     * @param overwrite true means that existing files will be overwritten
     * @param readOnly true means the access is read only
     * @return the opened repository
     * @throws IOException if the repository could not be opened
     */
    public IFileRepository getRepository(String url, boolean overwrite, boolean readOnly) throws IOException
    {
        // Without extraction.
        return getRepository(url, overwrite, readOnly, false);
    }

    /**
     * Opens a repository.
     * @param url the path of the directory or zip file
     * @param overwrite true means that existing files will be overwritten
     * @param readOnly true means the access is read only
     * @param extract true to extract a zip file into a temporary directory, which is then the base
     *        path of the repository until it is closed; no effect on a directory
     * @return the opened repository
     * @throws IOException if the repository could not be opened
     */
    public IFileRepository getRepository(String url, boolean overwrite, boolean readOnly, boolean extract) throws IOException
    {
        IFileRepository repository;
        if (isZipFile(url))
        {
            repository = new ZipFileRepository(extract);
        }
        else
        {
            repository = new DirectoryFileRepository();
        }
        // If open throws, no repository is returned.
        repository.open(url, readOnly, overwrite);
        return repository;
    }

    /**
     * Checks if the url names a zip file: an existing file, or a missing one with the extension
     * zip or jar.
     * @param url the url
     * @return true for a zip file
     */
    private boolean isZipFile(String url)
    {
        File file = new File(url);
        if (file.exists())
        {
            // An existing path decides by type: any regular file is treated as a zip, whatever its
            // extension, and a directory is treated as a directory.
            return file.isFile();
        }
        // A missing path decides by extension, ignoring case: "Data.JAR" gives a zip, "out" gives
        // a new directory.
        String name = file.getName().toLowerCase();
        return name.endsWith(".zip") || name.endsWith(".jar");
    }
}

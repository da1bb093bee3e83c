package torvatra.repository;

/**
 * Interface to interact with the user for file operations.
 */
public interface IFileRepositoryUserInteraction
{
    /**
     * Ask the user for overwriting an existing file.
     * @param filename the filename to overwrite
     * @param path the path
     * @return true if the user wants to overwrite the file
     */
    public boolean doOverwriteFile(String filename, String path);

    /**
     * Ask the user for removing an existing file.
     * @param filename the filename to remove
     * @param path the path
     * @return true if the user wants to remove the file
     */
    public boolean doRemoveFile(String filename, String path);
}

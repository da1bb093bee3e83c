package torvatra.repository;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.util.ByteArray;

/**
 * Common interface for all FileRepository implementations. 
 * A file repository is a representation of a file directory ("file system").
 */
public interface IFileRepository
{
    /**
     * Open the file access.
     * @param url the url to open. Note: the url is specific to the implementation
     * @param readOnly true means the access is readonly
     * @param overwrite true means that existing files will be overwritten
     * @throws IOException on any error
     */
    public void open(String url, boolean readOnly, boolean overwrite) throws IOException;

    /**
     * Close the file access, this will set the read only flag to true. <br>
     * Note: Calling this method 2+ times has no effect.
     * @param ignoreErrors true means that all errors will be ignored (and logged)
     * @throws IOException on any error
     */
    public void close(boolean ignoreErrors) throws IOException;
    
    /**
     * Get the last modified date of the repository.
     * @return Date - the last modified date or <i>null</i> if it is not possible to get this information
     */
    public Date getLastModified();

    /**
     * @return the repository id
     */
    public FileRepositoryId getId();

    /**
     * Get a list of file ids of this repository. The data is ordered by alphabetically order.
     * @param filter filter to select a subset of the complete list
     * @return the list of FileId (or an empty list)
     */
    public Set<FileId> getFiles(FileIdFilter filter);

    /**
     * Process the files of the repository. The data of every file id is ordered by alphabetically order.
     * @param filter filter to select a subset of the complete list
     * @param processor the processor for the file ids
     */
    public long processFiles(FileIdFilter filter, IFileIdProcessor processor);

    /**
     * Get the data of the specified filename.
     * @param id the file id
     * @return the file (e.g. a byte array)
     * @throws IOException on any error
     * @throws FileNotFoundException if the file is not found
     */
    public ByteArray getFile(FileId id) throws IOException, FileNotFoundException;

    /**
     * Get the data of the specified file id.
     * @param id the file id
     * @return the file as a stream
     * @throws IOException on any error
     * @throws FileNotFoundException if the file is not found
     */
    public InputStream getFileAsStream(FileId id) throws IOException, FileNotFoundException;

    /**
     * Remove a file.
     * @param id the filename to remove
     * @param filter the options to remove a file
     * @param force if true the file will be overwritten, even if overwrite flag is set to false
     * @return true means file was removed
     * @throws FileNotFoundException if the file was not found
     * @throws IOException on any error
     */
    public boolean removeFile(FileId id, FileIdFilter filter, boolean force) throws IOException, FileNotFoundException;

    /**
     * Update a file with the specified data.
     * @param id the file id
     * @param data the data as a byte array
     * @param force if true the file will be overwritten, even if overwrite flag is set to false
     * @return true means the file was updated, false the file was not updated
     * @throws IOException on any error
     */
    public boolean updateFile(FileId id, ByteArray data, boolean force) throws IOException;

    /**
     * Import the files of the specified source repository.
     * @param source the file repository where we import the data
     * @param filter the file repository filter
     * @param overwriteImport if true all files in this file repository will be overwritten
     * @throws IOException on any error
     */
    public void importFiles(IFileRepository source, FileIdFilter filter, boolean overwriteImport) throws IOException;

    /**
     * Check if the file content of the specified filename is equals to the given data.
     * @param id the file id
     * @param content the content to compare
     * @return true if the file content is equals to the given data
     * @throws IOException on any error
     */
    public boolean isFileContentEquals(FileId id, ByteArray content) throws IOException;

    /**
     * Check if the specified filename exists in the file repository.
     * @param id the file id
     * @return true means the file exsits
     */
    public boolean exists(FileId id);

    /**
     * Check if the specified filename exists in the file repository.
     * @param filename the filename
     * @return true means the file exsits
     */
    public boolean exists(String filename);

    /**
     * @return boolean - true means read only
     */
    public boolean isReadOnly();
    
    /**
     * @return boolean - true means overwrite mode
     */
    public boolean isOverwrite();
    
    /**
     * Add the specified ignorePattern for the updateFile(), removeFile() and getFile() methods.
     * Note: The pattern for update, remove, etc. is a *, {}, [], () aware pattern.
     * @param ignorePattern the ignorePattern to add
     */
    public void addIgnorePattern(String ignorePattern);

    /**
     * Set the user interaction callback.
     * @param interaction the interaction implementation (or null)
     */
    public void setUserInteraction(IFileRepositoryUserInteraction interaction);

    /**
     * Set the log information.
     * @param logInformation the log information (or null)
     */
    public void setLogInformation(LogInformation logInformation);
    
    /**
     * File id processor interface for streaming access.
     */
    public interface IFileIdProcessor
    {
        /**
         * Process the specified FileId.
         * @param id the id to process
         */
        public void processFileId(FileId id);
    }
}

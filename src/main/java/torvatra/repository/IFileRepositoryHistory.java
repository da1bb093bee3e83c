package torvatra.repository;

import java.util.List;

/**
 * Interface for a file repository history.
 */
public interface IFileRepositoryHistory
{
    /**
     * The actions which can be recorded in the history.
     */
    public enum FileHistoryAction
    {
        /**
         * The declaration order fixes ordinal() and the natural order of these constants.
         * Inserting or reordering constants changes how actions sort.
         */
        IGNORE, ADD, UPDATE, REMOVE;
    }

    /**
     * Add a new file history entry.
     * @param id the file id
     * @param action the performed action
     * @param repositoryId the file repository id
     */
    public void addEntry(FileId id, FileHistoryAction action, FileRepositoryId repositoryId);

    /**
     * Get the file history entries or an empty list.
     * @param repositoryId the optional repository id (or null for all repositories)
     * @return the list of history events
     */
    public List<FileHistoryEntry> getHisotryList(FileRepositoryId repositoryId);

    /**
     * Get the file history as a string or an empty string.
     * @param repositoryId the optional repository id (or null for all repositories)
     * @return the history events as string
     */
    public String getHisotryListAsString(FileRepositoryId repositoryId);
}

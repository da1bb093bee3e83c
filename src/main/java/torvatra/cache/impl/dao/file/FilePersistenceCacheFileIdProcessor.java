package torvatra.cache.impl.dao.file;

import java.io.IOException;

import torvatra.logger.Logger;
import torvatra.repository.FileId;
import torvatra.repository.IFileRepository;

/**
 * Helper fileid processore.
 *
 * @see torvatra.repository.IFileRepository.IFileIdProcessor
 */
public class FilePersistenceCacheFileIdProcessor implements IFileRepository.IFileIdProcessor
{
    /** @see Logger */
    private static final Logger log = Logger.getLogger(FilePersistenceCacheFileIdProcessor.class);

    /** @see IFileRepository */
    private IFileRepository fileRepository = null;

    /** Counter for valid files */
    private long validFileCounter = 0;

    /** Counter for removed files */
    private long removedFileCounter = 0;

    /**
     * The constructor.
     *
     * @param fileRepository the filerepository
     */
    FilePersistenceCacheFileIdProcessor(IFileRepository fileRepository)
    {
        // All counters start at zero, so the getters report only files seen by this processor
        // instance.
        this.fileRepository = fileRepository;
        this.validFileCounter = 0;
        this.removedFileCounter = 0;
    }

    /**
     * Process (filter) files.<br>
     *
     * @see IFileRepository.IFileIdProcessor#processFileId
     * @see FileId
     */
    public void processFileId(FileId fileId)
    {
        // A null identifier means only the validity range encoded in the filename is checked, not
        // its identifier part.
        if (!FilePersistenceCacheHelper.getInstance().isValidFile(fileId, null)) {
            log.debug("Remove invalid file: " + fileId.getFullFilename());
            try {
                fileRepository.removeFile(fileId, null, true);
                // Counted only when removeFile returns normally. A failed deletion is logged and
                // is counted in neither counter.
                removedFileCounter++;
            }
            catch (IOException e) {
                log.info("Could not delete file: " + fileId.getFullFilename() + ": " + e.getMessage());
            }
        }
        else {
            this.validFileCounter++;
        }
    }

    /**
     * Gets the valid file counter.
     *
     * @return the valid file counter
     */
    long getValidFileCounter()
    {
        return validFileCounter;
    }

    /**
     * Gets the removed file counter.
     *
     * @return the removed file counter
     */
    long getRemovedFileCounter()
    {
        return removedFileCounter;
    }
}

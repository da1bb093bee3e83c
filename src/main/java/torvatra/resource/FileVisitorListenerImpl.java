package torvatra.resource;

import java.io.File;
import java.util.Date;

import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.FileRepositoryId;
import torvatra.repository.IFileRepository;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;

/**
 * Default file visitor handler implementation.
 *
 */
public class FileVisitorListenerImpl implements FileVisitorListener
{
    /** the file repository id */
    private FileRepositoryId fileRepositoryId;

    /** ignore expression */
    private RegularExpressionHolder ignoreRegExp;

    /** the filter */
    private FileIdFilter filter;

    /** the processing handler */
    private IFileRepository.IFileIdProcessor fileIdProcessor;
    
    /** counter */
    private long counter;
    
    /**
     * Creates the default file visitor handler implementation.
     * 
     * @param fileRepositoryId the file repository id
     * @param filter the filter 
     * @param fileIdProcessor the processing handler
     * @param ignoreRegExp ignore expression
     */
    public FileVisitorListenerImpl(FileRepositoryId fileRepositoryId, FileIdFilter filter, IFileRepository.IFileIdProcessor fileIdProcessor, RegularExpressionHolder ignoreRegExp)
    {
        this.fileRepositoryId = fileRepositoryId;
        this.filter = filter;
        this.fileIdProcessor = fileIdProcessor;
        this.ignoreRegExp = ignoreRegExp;
        counter = 0;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.FileVisitorListener#process(java.io.File)
     */
    @Override
    public boolean process(File file)
    {
        // Reset on every call, so the counter is only ever 0 or 1 and tells whether the last file
        // was handed on.
        counter = 0;
        // Without a filter every entry qualifies. Otherwise directories and files each need their
        // own switch.
        if ((this.filter == null) 
            || (file.isDirectory() && this.filter.selectDirectories())
            || (file.isFile() && this.filter.selectFiles())
            )
        {
            // The ignore expression sees only the file name, not the path.
            if (!doIgnore(file.getName()))
            {
                // Path relative to the repository base, with forward slashes and a leading slash.
                // For example, base "C:/repo" and file "C:\repo\a\b.txt" give "/a/b.txt", and the
                // base itself gives "/".
                String path = StringHelper.replace(StringHelper.replace(file.getPath(), "\\", "/"), this.fileRepositoryId.getBasePath(), "");
                if ((path == null) || (path.length() == 0))
                {
                    path = "/";
                }
                else
                {
                    if (!path.startsWith("/"))
                    {
                        path = "/" + path;
                    }
                }
    
                // Both the modification date and the relative path must pass the filter.
                if ((this.filter == null) || (this.filter.isSelected(new Date(file.lastModified())) && this.filter.isSelected(path)))
                {
                    counter++;
                    this.fileIdProcessor.processFileId(new FileId(this.fileRepositoryId.getBasePath()
                        , path
                        , file.length()
                        , file.lastModified()
                        , file.isHidden()
                        , file.isDirectory())
                    );
                }
            }
        }

        // continue with other file entries.
        return true;
    }

    /**
     * Returns the number of processed file id's of the last process call. 
     * 
     * @return the number of processed file id's of the last process call. 
     */
    public long getProcessedFileIdCounter()
    {
        return counter;
    }
    
    /**
     * Match the given file name to the ignore expression.
     * 
     * @param filename the filename to match
     * @return true if ignore expression match, otherwise false
     */
    protected boolean doIgnore(String filename)
    {
        if (ignoreRegExp == null)
        {
            return false;
        }
        return ignoreRegExp.match(filename);
    }
    
}

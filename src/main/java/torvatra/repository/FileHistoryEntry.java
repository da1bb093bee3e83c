/*
 * Records one action applied to a file in a named repository, copying the file's name, path,
 * modification date and hidden flag out of a FileId when built. Equality, hashing and ordering all
 * work over these copied fields plus whatever the superclass adds, and clone rebuilds the same
 * field set on the superclass copy.
 */
package torvatra.repository;

import java.io.Serializable;
import java.util.Date;

import torvatra.pattern.vo.AbstractValueObject;

/**
 * Implementation of a single file history entry.
 * @see IFileRepositoryHistory
 */
public class FileHistoryEntry extends AbstractValueObject implements Serializable, Comparable, Cloneable
{
    /** The serial version id */
    private static final long serialVersionUID = -1694877069152831258L;
    private String filename;
    private String path;
    private Date lastModified;
    private boolean isHidden;
    private IFileRepositoryHistory.FileHistoryAction action;
    private String fileRepositoryName;

    /**
     * Default initializer
     */
    private FileHistoryEntry()
    {
    }

    /**
     * Constructor with filename, path and action.
     * @param id the file id
     * @param action the performed file action
     * @param fileRepositoryName the file repository name
     */
    public FileHistoryEntry(FileId id, IFileRepositoryHistory.FileHistoryAction action, String fileRepositoryName)
    {
        // Fields are read from id at once, so a null id throws NullPointerException; size,
        // directory flag and repository path of the FileId are not kept.
        this();
        this.filename = id.getFilename();
        this.path = id.getPath();
        // This is the same Date object the FileId holds, not a new one.
        this.lastModified = id.getLastModified();
        this.isHidden = id.isHidden();
        this.action = action;
        this.fileRepositoryName = fileRepositoryName;
    }

    /**
     * Get the full filename of the file.
     * @return String - the full filename.
     */
    public String getFullFilename()
    {
        // Falls back to the root when path is null or empty, so path null with filename "a.txt"
        // gives "/a.txt".
        String f = "/";
        if (path != null && path.length() > 0)
        {
            f = path;
        }
        // Adds a separator only when the path lacks one: path "docs" gives "docs/a.txt" and path
        // "docs/" also gives "docs/a.txt".
        if (f.length() > 0 && f.endsWith("/") == false)
        {
            f = f + "/";
        }
        return f + filename;
    }

    /**
     * Get the filename of the file.
     * @return String - the filename.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Get the full path.
     * @return String - the path.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Get the last modified date.
     * @return Date - the last modified date.
     */
    public Date getLastModified()
    {
        return lastModified;
    }

    /**
     * Check if this is a hidden file.
     * @return boolean - true means a hidden file.
     */
    public boolean getIsHidden()
    {
        return isHidden;
    }

    /**
     * Get the file history action
     * @return action
     */
    public IFileRepositoryHistory.FileHistoryAction getAction()
    {
        return action;
    }

    /**
     * Get the file repository name.
     * @return String - the file repository name
     */
    public String getFileRepositoryName()
    {
        return fileRepositoryName;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        // Each non-null field multiplies the running value by PRIME before adding its own hash;
        // null fields are skipped rather than counted as zero.
        int result = super.hashCode();
        if (filename != null)
        {
            result = PRIME * result + filename.hashCode();
        }
        if (path != null)
        {
            result = PRIME * result + path.hashCode();
        }
        if (lastModified != null)
        {
            result = PRIME * result + lastModified.hashCode();
        }
        // isHidden is not mixed in, which still keeps equal entries hashing alike because equals
        // checks a superset of these fields.
        if (action != null)
        {
            result = PRIME * result + action.hashCode();
        }
        if (fileRepositoryName != null)
        {
            result = PRIME * result + fileRepositoryName.hashCode();
        }
        return result;
    }

    @Override
    public boolean equals(Object oth)
    {
        if (this == oth)
        {
            return true;
        }
        if (oth == null)
        {
            return false;
        }
        // Exact class match, so a subclass instance is never equal to a plain entry even with the
        // same fields.
        if (oth.getClass() != this.getClass())
        {
            return false;
        }
        if (!super.equals(oth))
        {
            return false;
        }

        final FileHistoryEntry other = (FileHistoryEntry) oth;
        if (!equalsObjectHelper(filename, other.filename))
        {
            return false;
        }
        if (!equalsObjectHelper(path, other.path))
        {
            return false;
        }
        if (!equalsObjectHelper(lastModified, other.lastModified))
        {
            return false;
        }
        if (isHidden != other.isHidden)
        {
            return false;
        }
        // Identity comparison is enough here because action is an enum constant.
        if (action != other.action)
        {
            return false;
        }
        if (!equalsObjectHelper(fileRepositoryName, other.fileRepositoryName))
        {
            return false;
        }
        return true;
    }

    /**
     * Fields are compared in the same order as in equals, and the first non-zero result decides.
     */
    @Override
    public int compareTo(Object oth)
    {
        if (this == oth)
        {
            return 0;
        }
        // Null and objects of another class both sort after this entry, so the result is -1
        // whichever side is called.
        if (oth == null)
        {
            return -1;
        }
        if (oth.getClass() != this.getClass())
        {
            return -1;
        }

        int result = -1;
        final FileHistoryEntry other = (FileHistoryEntry) oth;
        result = compareToObjectHelper(filename, other.filename);
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(path, other.path);
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(lastModified, other.lastModified);
        if (result != 0)
        {
            return result;
        }
        // A visible entry sorts before a hidden one, e.g. false against true gives -1.
        result = isHidden == other.isHidden ? 0 : !isHidden ? -1 : 1;
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(action, other.action);
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(fileRepositoryName, other.fileRepositoryName);
        if (result != 0)
        {
            return result;
        }

        return result;
    }

    @Override
    public String toString()
    {
        return "FileId: " + "\n" + "full filename: '" + getFullFilename() + "'" + "\n" + "filename: '" + filename + "'" + "\n" + "path: '" + path + "'" + "\n" + "lastModified: '" + lastModified + "'" + "\n" + "isHidden: '" + isHidden + "'" + "\n" + "action: '"+action+"'" + "\n" + "fileRepositoryName: '"+fileRepositoryName+"'" + "\n"  + super.toString();
    }

    @Override
    public FileHistoryEntry clone()
    {
        // The superclass copy is taken first, then every field of this class is assigned onto it.
        FileHistoryEntry obj = (FileHistoryEntry) super.clone();
        obj.filename = (String) cloneHelper(filename);
        obj.path = (String) cloneHelper(path);
        // The clone shares the same Date object as the original.
        obj.lastModified = lastModified;
        obj.isHidden = isHidden;
        obj.action = action;
        obj.fileRepositoryName = fileRepositoryName;
        return obj;
    }
    
}

package torvatra.repository;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import torvatra.pattern.vo.AbstractValueObject;
import torvatra.resource.FileAccess;

/**
 * Implementation of a file identification.
 */
public class FileId extends AbstractValueObject implements Serializable, Comparable, Cloneable
{
    /** The serial version id */
    private static final long serialVersionUID = 9217792110550608331L;
    /**
     * This is null when no repository path was given or when it was blank.
     */
    private String repositoryPath;
    private String filename;
    private String path;
    private Long size;
    private Date lastModified;
    private boolean isHidden;
	private boolean isDirectory;
    
    /**
     * Constructor with all values.
     * @param repositoryPath the repository path
     * @param filename  the full filename
     * @param size the file size
     * @param lastModified the last modified date
     * @param isHidden true if the file is hidden
     * @param isDirectory true if the file is a directory
     */
    public FileId(String repositoryPath, String filename, Long size, Long lastModified, boolean isHidden, boolean isDirectory)
    {
        init(repositoryPath, filename, size, lastModified, isHidden, isDirectory);
    }
    
    /**
     * Constructor with all values.
     * @param filename  the full filename
     * @param size the file size
     * @param lastModified the last modified date
     * @param isHidden true if the file is hidden
     * @param isDirectory true if the file is a directory
     */
    public FileId(String filename, Long size, Long lastModified, boolean isHidden, boolean isDirectory)
    {
        init(null, filename, size, lastModified, isHidden, isDirectory);
    }
    
    /**
     * Default initializer
     */
    public FileId()
    {
        // With an empty path and filename, getFullFilename returns "/" and getFileExtension
        // returns null.
        this.filename = "";
        this.path = "";
        this.size = null;
        this.lastModified = null;
        this.isHidden = false;
        this.isDirectory = false;
    }
    
    /**
     * Get the full filename of the file.
     * @return String - the full filename.
     */
    public String getFullFilename()
    {
        // For example, path "a/b" and filename "c.txt" give "a/b/c.txt", and an empty path gives
        // "/c.txt".
        String f = "/";
        if (path != null && path.length() > 0)
        {
            f = path;
        }
        if (f.length() > 0 && f.endsWith("/") == false)
        {
            f = f+"/";
        }
        return f+filename;
    }

    /**
     * Get the full filename of the file including the repository path.
     * @return String - the absolute full filename.
     */
    public String getAbsoluteFullFilename()
    {
        // For example, repository "/repo", path "a" and filename "b.txt" give "/repo/a/b.txt".
        // Without a repository path the result is just the full filename.
        String f = "";
        if(repositoryPath != null && repositoryPath.length() > 0)
        {
            f = repositoryPath;
        }
        String fullName = getFullFilename();
        if (f.length() > 0 && f.endsWith("/") == false && fullName.startsWith("/") == false)
        {
            f = f+"/";
        }
        return f+fullName;
    }
    
    /**
     * Get the file.
     * @return File - the file of the absolute full filename.
     */
    public File getFile()
    {
        // Creating the File object does not touch the disk, so this does not check whether the
        // file exists.
        return new File(getAbsoluteFullFilename());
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
     * Get the filename extension of the file, if available.
     * @return String - the file extension or null.
     */
    public String getFileExtension()
    {
        String f = getFilename();
        if(f == null || f.length() == 0)
        {
            return null;
        }
        // idx > 0 means a name with only a leading dot, such as ".profile", has no extension.
        // "a.tar.gz" gives "gz" and "name." gives an empty string.
        int idx = f.lastIndexOf('.');
        if(idx > 0)
        {
            return f.substring(idx+1);
        }
        return null;
    }
    
    /**
     * Set the filename. Not allowed when the file id is read only!
     * @param filename the filename to set
     * @throws IllegalStateException if value object is read only
     */
    public void setFilename(String filename) 
    {
        checkReadOnlyMode();
        this.filename = filename;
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
     * Set the path. Not allowed when the file id is read only!
     * @param path the path to set
     * @throws IllegalStateException if value object is read only
     */
    public void setPath(String path) 
    {
        checkReadOnlyMode();
        this.path = path;
    }
    
    /**
     * Get the file size or null.
     * @return long - the filesize
     */
    public Long getSize()
    {
        return size;
    }

    /**
     * Set the size. Not allowed when the file id is read only!
     * @param size the size to set
     * @throws IllegalStateException if value object is read only
     */
    public void setSize(Long size) 
    {
        checkReadOnlyMode();
        this.size = size;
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
     * Set the lastModified date. Not allowed when the file id is read only!
     * @param lastModified the lastModified date to set
     * @throws IllegalStateException if value object is read only
     */
    public void setLastModified(Date lastModified) 
    {
        checkReadOnlyMode();
        this.lastModified = lastModified;
    }
    
    /**
     * Check if this is a hidden file.
     * @return boolean - true means a hidden file.
     */
    public boolean isHidden()
    {
        return isHidden;
    }
    
    /**
     * Set the hidden flag. Not allowed when the file id is read only!
     * @param isHidden flag for the hidden file
     * @throws IllegalStateException if value object is read only
     */
    public void setIsHidden(boolean isHidden) 
    {
        checkReadOnlyMode();
        this.isHidden = isHidden;
    }
    
    /**
     * Check if this is a directory.
     * @return boolean - true means a directory.
     */
	public boolean isDirectory() {
		return isDirectory;
	}
    
    /**
     * Set the directory flag. Not allowed when the file id is read only!
     * @param isDirectory flag for the directory.
     * @throws IllegalStateException if value object is read only
     */
	public void setIsDirectory(boolean isDirectory) {
        checkReadOnlyMode();
		this.isDirectory = isDirectory;
	}
    
   @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        // Null fields are skipped.
        int result = super.hashCode();
        if(repositoryPath != null)
        {
            result = PRIME * result + repositoryPath.hashCode();
        }
        if(filename != null)
        {
            result = PRIME * result + filename.hashCode();
        }
        if(path != null)
        {
            result = PRIME * result + path.hashCode();
        }
        if(size != null)
        {
            result = PRIME * result + size.hashCode();
        }
        if(lastModified != null)
        {
            result = PRIME * result + lastModified.hashCode();
        }
        // The multiply happens whether or not the flag is set, so each boolean always takes its
        // own position in the hash. That way the hidden and directory flags still shift the hash
        // differently.
        result = PRIME * result;
        if (isHidden)
        {
            result = result + 1;
        }
        result = PRIME * result;
        if (isDirectory)
        {
            result = result + 1;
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
        if (oth.getClass() != this.getClass())
        {
            return false;
        }
        if (!super.equals(oth))
        {
            return false;
        }

        final FileId other = (FileId) oth;
        if(!equalsObjectHelper(repositoryPath, other.repositoryPath))
        {
            return false;
        }
        if(!equalsObjectHelper(filename, other.filename))
        {
            return false;
        }
        if(!equalsObjectHelper(path, other.path))
        {
            return false;
        }
        if(!equalsObjectHelper(size, other.size))
        {
            return false;
        }
        if(!equalsObjectHelper(lastModified, other.lastModified))
        {
            return false;
        }
        if (isHidden != other.isHidden)
        {
            return false;
        }
        if (isDirectory != other.isDirectory)
        {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(Object oth)
    {
        if (this == oth)
        {
            return 0;
        }
        if (oth == null)
        {
            return -1;
        }
        if (oth.getClass() != this.getClass())
        {
            return -1;
        }

        // Fields are compared in this order: repository path, filename, path, size, date, hidden,
        // directory. Because filename comes before path, files with the same name in different
        // folders sort next to each other. FileIdComparator orders by full filename instead.
        int result = -1;
        final FileId other = (FileId) oth;
        result = compareToObjectHelper(repositoryPath, other.repositoryPath);
        if (result != 0)
        {
            return result;
        }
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
        result = compareToObjectHelper(size, other.size);
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(lastModified, other.lastModified);
        if (result != 0)
        {
            return result;
        }
        // false sorts before true, for both this flag and the directory flag.
        result = this.isHidden == other.isHidden ? 0 : !this.isHidden ? -1 : 1;
        if (result != 0)
        {
            return result;
        }
        result = this.isDirectory == other.isDirectory ? 0 : !this.isDirectory ? -1 : 1;
        if (result != 0)
        {
            return result;
        }

        return result;
    }

    @Override
    public String toString()
    {
        return "FileId: " + "\n" + "repositoryPath: '"+repositoryPath+"'" + "\n" + "full filename: '"+getFullFilename()+"'" + "\n" + "filename: '" + filename + "'" + "\n" + "size: '" + size + "'" + "\n" + "path: '" + path + "'" + "\n" + "lastModified: '" + lastModified + "'" + "\n" + "isHidden: '" + isHidden + "'" + "\n" + "isDirectory: '" + isDirectory + "'" + "\n" + super.toString();
    }
    
    @Override
    public FileId clone()
    {
        // Size and Date are shared with the original rather than copied.
        FileId obj = (FileId) super.clone();
        obj.repositoryPath = (String) cloneHelper(repositoryPath);
        obj.filename = (String) cloneHelper(filename);
        obj.path = (String) cloneHelper(path);
        obj.size = size;
        obj.lastModified = lastModified;
        obj.isHidden = isHidden;
        obj.isDirectory = isDirectory;
        return obj;
    }
    

    private void init(String r, String file, Long s, Long modified, boolean hidden, boolean directory)
    {
        // Null or empty names are rejected before any path handling, so filename is never null
        // after construction.
        if (file == null || file.length() == 0)
        {
            throw new IllegalArgumentException("Invalid file name");
        }
        this.repositoryPath = FileAccess.getInstance().simplifyPath(r);
        // A blank repository path is stored as null, so blank and missing compare and hash the
        // same.
        if (this.repositoryPath != null && this.repositoryPath.trim().length() == 0)
        {
            this.repositoryPath = null;
        }
        String p = FileAccess.getInstance().simplifyPath(file);
        // The split happens at the last slash after simplification. For example, "docs/a/b.txt"
        // gives path "docs/a" and filename "b.txt", "/b.txt" gives path "" and filename "b.txt",
        // and a name with no slash gives an empty path.
        int idx = p.lastIndexOf('/');
        if (idx >= 0)
        {
            this.path = p.substring(0, idx);
            this.filename = p.substring(idx + 1);
        }
        else
        {
            this.path = "";
            this.filename = p;
        }
        // A null, zero or negative timestamp leaves lastModified null, which means unknown.
        if(modified != null && modified > 0)
        {
            this.lastModified = new Date(modified);
        }
        this.size = s;
        this.isHidden = hidden;
        this.isDirectory = directory;
    }
}

package torvatra.repository;

import java.io.Serializable;

import torvatra.pattern.vo.AbstractValueObject;

/**
 * Implementation of a file repository identification.
 */
public class FileRepositoryId extends AbstractValueObject implements Serializable, Comparable, Cloneable
{
    /** The serial version id */
    private static final long serialVersionUID = -7481632227675925713L;
    private long id;
    private String name;
    private String basePath;

    /**
     * Constructor with name and base path
     * @param name the name of the repository
     * @param basePath the repository base path (url)
     */
    public FileRepositoryId(String name, String basePath)
    {
        super();
        // The id comes from the identity hash code of a throwaway Object. It changes between runs
        // and always lies within int range, possibly negative.
        this.id = Integer.valueOf(new Object().hashCode()).longValue();
        this.name = name;
        this.basePath = basePath;
    }

    /**
     * Get the unique id
     * @return the id
     */
    public long getId()
    {
        return id;
    }

    /**
     * set the id. Not allowed when the value object is read only!
     * @param id the id to set
     * @throws IllegalStateException if value object is read only
     */
    public void setId(long id) 
    {
        checkReadOnlyMode();
        this.id = id;
    }

    /**
     * Get the name.
     * @return the name to get
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name. Not allowed when the value object is read only!
     * @param name the name to set
     * @throws IllegalStateException if value object is read only
     */
    public void setName(String name) 
    {
        checkReadOnlyMode();
        this.name = name;
    }

    /**
     * Get the basePath.
     * @return the basePath to get
     */
    public String getBasePath()
    {
        return basePath;
    }

    /**
     * Set the basePath. Not allowed when the value object is read only!
     * @param basePath the basePath to set
     * @throws IllegalStateException if value object is read only
     */
    public void setBasePath(String basePath) 
    {
        checkReadOnlyMode();
        this.basePath = basePath;
    }

    @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        int result = 0;
        // Both 32-bit halves of the long id go into the hash. For example, id 5 contributes a high
        // part of 0 and a low part of 5.
        result = PRIME * result + (int) (id >>> 32);
        // Casting to int keeps the low 32 bits of the id.
        result = PRIME * result + (int) (id & 0xFFFFFFFF);
        if(name != null)
        {
            result = PRIME * result + name.hashCode();
        }
        if(basePath != null)
        {
            result = PRIME * result + basePath.hashCode();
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

        // Unlike FileId, this compares only id, name and base path and does not call super.equals.
        final FileRepositoryId other = (FileRepositoryId) oth;
        if(id != other.id)
        {
            return false;
        }
        if(!equalsObjectHelper(name, other.name))
        {
            return false;
        }
        if(!equalsObjectHelper(basePath, other.basePath))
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

        int result = -1;
        final FileRepositoryId other = (FileRepositoryId) oth;

        // Ids are compared with explicit comparisons rather than subtraction, so large or negative
        // longs cannot overflow the result.
        result = id < other.id ? -1 : id > other.id ? 1 : 0;
        if (result != 0)
        {
            return result;
        }
        
        result = compareToObjectHelper(name, other.name);
        if (result != 0)
        {
            return result;
        }
        result = compareToObjectHelper(basePath, other.basePath);
        if (result != 0)
        {
            return result;
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "RepositoryId: " + "\n" + "id: '" + id + "'" + "\n" + "name: '"+name+"'" + "\n" + "basePath: '" + basePath + "'" + "\n" + super.toString();
    }

    @Override
    public FileRepositoryId clone()
    {
        FileRepositoryId obj = (FileRepositoryId) super.clone();
        obj.id = id;
        // The long id is copied by value, and the strings go through cloneHelper.
        obj.name = (String) cloneHelper(name);
        obj.basePath = (String) cloneHelper(basePath);
        return obj;
    }
    
}

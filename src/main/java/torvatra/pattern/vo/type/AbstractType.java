package torvatra.pattern.vo.type;

import java.io.Serializable;

import torvatra.pattern.vo.ValueObject;

/**
 * This class is an abstract implementation of a type value object.
 */
public abstract class AbstractType implements ValueObject, Serializable, Comparable, Cloneable
{
    /** The serial version id */
    private static final long serialVersionUID = 7444397593608810795L;

    /**
     * The type number is the only state used by hashCode, equals and compareTo, so two instances
     * with the same type are interchangeable as keys.
     */
    private int type;

    private boolean readOnly;

    /**
     * Default initializer is not allowed
     */
    private AbstractType()
    {
        readOnly();
    }

    /**
     * Constructor with all values.
     * 
     * @param type the type
     */
    protected AbstractType(int type)
    {
        this.type = type;
    }

    /**
     * {@inheritDoc}
     * @see torvatra.pattern.vo.ValueObject#readOnly()
     */
    @Override
    public void readOnly()
    {
        this.readOnly = true;
    }

    /**
     * {@inheritDoc}
     * @see torvatra.pattern.vo.ValueObject#isReadOnly()
     */
    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    /**
     * {@inheritDoc}
     * @see java.lang.Object#toString()
     */
    @Override
    public abstract String toString();

    @Override
    public int hashCode()
    {
        // Returning the type itself keeps hashCode consistent with equals, which compares nothing
        // else.
        return type;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o1)
    {
        // Any AbstractType is accepted here, even from another subclass, while equals also
        // requires the exact same class. Two different subclasses with the same type therefore
        // compare as 0 but are not equal.
        if (o1 instanceof AbstractType)
        {
            int t1 = getType();
            int t2 = ((AbstractType) o1).getType();

            if (t1 < t2)
            {
                return -1;
            }
            if (t1 > t2)
            {
                return 1;
            }
            return 0;
        }
        else
        {
            // Null fails the instanceof test too, so null also ends up here as a
            // ClassCastException.
            throw new ClassCastException();
        }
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
        // Subclasses never equal each other, even when their type numbers match.
        if (oth.getClass() != this.getClass())
        {
            return false;
        }

        final AbstractType other = (AbstractType) oth;
        if (type != other.type)
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     * @see torvatra.pattern.vo.ValueObject#clone()
     */
    @Override
    public AbstractType clone()
    {
        AbstractType t = null;
        try
        {
            t = (AbstractType) super.clone();
            t.type = type;
        }
        catch (CloneNotSupportedException e)
        {
            /* not possible */
        }
        return t;
    }
    
    /**
     * Get the internal type
     * @return int - the type
     */
    protected int getType()
    {
        return type;
    }

    /**
     * @return String - the type as string
     */
    protected String getTypeAsString()
    {
        // For example, type 7 gives "unknown type: 7".
        return "unknown type: "+getType();
    }

}

package torvatra.pattern.vo;

import java.io.Serializable;
import java.util.Date;

import torvatra.exception.ReadOnlyModeException;

/**
 * Base class for value objects: read only mode, and null-safe helpers for equals, compareTo and
 * clone of the fields of subclasses. The read only mode is no part of the value: it is ignored
 * by equals and hashCode.
 */
public abstract class AbstractValueObject implements ValueObject, Serializable, Cloneable
{
    /** The serial version id */
    private static final long serialVersionUID = -3506329817205471939L;

    /**
     * Not part of the value: equals and hashCode ignore it, but it is serialized and copied by
     * clone.
     */
    private boolean readOnly = false;

    /**
     * {@inheritDoc}
     */
    public void readOnly()
    {
        readOnly = true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Checks that the value object may be changed; setters call it first.
     * 
     * @throws ReadOnlyModeException (an IllegalStateException) if the value object is read only
     */
    protected void checkReadOnlyMode()
    {
        if (readOnly)
        {
            // Uses the runtime class name, so the message names the concrete subclass.
            throw new ReadOnlyModeException(getClass().getName() + " is in read only mode!");
        }
    }

    /**
     * Null-safe equals of two field values.
     * 
     * @param o1 the first value
     * @param o2 the second value
     * @return true if both are null or equal
     */
    protected boolean equalsObjectHelper(Object o1, Object o2)
    {
        // Also covers both values being null.
        if (o1 == o2)
        {
            return true;
        }
        if (o1 == null || o2 == null)
        {
            return false;
        }
        return o1.equals(o2);
    }

    /**
     * Null-safe compare of two comparable field values; a null value sorts after any other value.
     * 
     * @param o1 the first value
     * @param o2 the second value
     * @return a negative number, zero or a positive number as o1 is less than, equal to or
     *         greater than o2
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected int compareToObjectHelper(Object o1, Object o2)
    {
        if (o1 == o2)
        {
            return 0;
        }
        // Null sorts last: a null o1 against a non-null o2 gives 1, and the reverse gives -1.
        if (o1 == null)
        {
            return 1;
        }
        if (o2 == null)
        {
            return -1;
        }
        // Throws ClassCastException if o1 is not Comparable; compareTo itself may throw if o2 is
        // of an unrelated type.
        return ((Comparable)o1).compareTo(o2);
    }

    /**
     * Copies a field value for a clone: dates and value objects are cloned, any other value
     * (e.g. a string, which is immutable) is returned as it is.
     * 
     * @param value the value
     * @return the copy
     */
    protected Object cloneHelper(Object value)
    {
        if (value instanceof Date)
        {
            // Dates are mutable, so the clone gets its own instance rather than sharing one with
            // the original.
            return ((Date)value).clone();
        }
        if (value instanceof AbstractValueObject)
        {
            // The nested clone is itself shallow and keeps the read only mode of the nested value
            // object.
            return ((AbstractValueObject)value).clone();
        }
        return value;
    }

    /**
     * Value objects are equal if they have the same class; subclasses compare their fields on
     * top of it.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a base instance and equals stays symmetric.
        return obj != null && obj.getClass() == getClass();
    }

    /**
     * The hash code of the class name, so that it fits equals.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // All instances of a class share this hash code unless a subclass adds its fields; it
        // stays consistent with equals because equal objects have the same class.
        return getClass().getName().hashCode();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "readOnly: '" + readOnly + "'\n";
    }

    /**
     * Returns a shallow copy, in the same read only mode.
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public AbstractValueObject clone()
    {
        try
        {
            // Copies the readOnly flag as well, so a clone of a read only object is read only too.
            // Subclasses copy mutable fields with cloneHelper.
            return (AbstractValueObject)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // cannot happen: this class is Cloneable
            throw new IllegalStateException(e);
        }
    }
}

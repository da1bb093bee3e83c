package torvatra.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds a key and a value.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class KeyValueHolder<K, V> implements Serializable
{
    private static final long serialVersionUID = -3870410520318125474L;

    /** The key. */
    private K key;

    /** The value. */
    private V value;

    /**
     * Constructor.
     *
     * @param key the key
     * @param value the value
     */
    public KeyValueHolder(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the key.
     *
     * @return the key
     */
    public K getKey()
    {
        return key;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public V getValue()
    {
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value the value
     */
    public void setValue(V value)
    {
        this.value = value;
    }

    /**
     * Two holders are equal when key and value are equal.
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
        if (!(obj instanceof KeyValueHolder))
        {
            return false;
        }
        KeyValueHolder<?, ?> other = (KeyValueHolder<?, ?>)obj;
        // Null keys or values compare equal to null, so two holders of null and null are equal. A
        // subclass instance can equal a plain holder, since the check is instanceof.
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses the same fields as equals. setValue changes the hash, so a holder kept in a hash
        // set or used as a map key must not get a new value while it is held there.
        return Objects.hash(key, value);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return key + "=" + value;
    }
}

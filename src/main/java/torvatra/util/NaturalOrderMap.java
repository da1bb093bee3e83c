package torvatra.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map which keeps its entries in insertion order. Keys need no natural order (no Comparable), only equals and
 * hashCode. Its {@link #keySet()} is a {@link NaturalOrderSet}.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class NaturalOrderMap<K, V> extends LinkedHashMap<K, V>
{
    private static final long serialVersionUID = -1289411764727346873L;

    /**
     * Constructor of an empty map.
     */
    public NaturalOrderMap()
    {
        super();
    }

    /**
     * Constructor with the entries of a map, in its iteration order.
     *
     * @param map the entries
     */
    public NaturalOrderMap(Map<? extends K, ? extends V> map)
    {
        super(map);
    }

    /**
     * Returns the keys in insertion order. The set is a copy: changing it does not change the map.
     *
     * @return the keys
     */
    @Override
    public NaturalOrderSet<K> keySet()
    {
        return new NaturalOrderSet<K>(super.keySet());
    }

    /**
     * Returns the values in insertion order. The list is a copy: changing it does not change the map.
     *
     * @return the values
     */
    @Override
    public List<V> values()
    {
        return new ArrayList<V>(super.values());
    }

    /**
     * Replaces a key by a new key with the given value, at the position of the old key. If the old key is not
     * held, the new entry is added at the end.
     *
     * @param oldKey the key to replace
     * @param newKey the new key
     * @param value the value of the new key
     */
    public void replaceKey(K oldKey, K newKey, V value)
    {
        // When the old key is absent, put appends the new key. If the new key is already held, put
        // instead changes its value at its current position.
        if (!containsKey(oldKey))
        {
            put(newKey, value);
            return;
        }
        // The entries are copied first, because clear() empties the entry set view being read.
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(entrySet().size());
        for (Map.Entry<K, V> e : entrySet())
        {
            // Example: {a=1, b=2, c=3} with replaceKey(c, a, 9) gives {b=2, a=9}. The new key's
            // earlier entry is dropped, so the key sits only at the old key's place. With oldKey
            // equal to newKey, the value is replaced in place.
            if (java.util.Objects.equals(e.getKey(), oldKey))
            {
                entries.add(new java.util.AbstractMap.SimpleEntry<K, V>(newKey, value));
            }
            else if (!java.util.Objects.equals(e.getKey(), newKey))
            {
                entries.add(new java.util.AbstractMap.SimpleEntry<K, V>(e.getKey(), e.getValue()));
            }
        }
        clear();
        for (Map.Entry<K, V> e : entries)
        {
            put(e.getKey(), e.getValue());
        }
    }
}

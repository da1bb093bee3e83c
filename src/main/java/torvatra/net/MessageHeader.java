package torvatra.net;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered list of header fields (key and value) of a HTTP request or response. The keys are
 * compared without case; a key may occur more than once.
 */
public class MessageHeader
{
    /** The keys. */
    private List<String> keys;

    /** The values, at the index of their key. */
    private List<String> values;

    /**
     * Constructor of an empty header.
     */
    public MessageHeader()
    {
        keys = new ArrayList<String>();
        values = new ArrayList<String>();
    }

    /**
     * Returns the number of fields.
     *
     * @return the number of fields
     */
    public synchronized int size()
    {
        return keys.size();
    }

    /**
     * Returns the key of the n-th field.
     *
     * @param n the index
     * @return the key, null if there is no such field
     */
    public synchronized String getKey(int n)
    {
        if ((n < 0) || (n >= keys.size()))
        {
            return null;
        }
        return keys.get(n);
    }

    /**
     * Returns the value of the n-th field.
     *
     * @param n the index
     * @return the value, null if there is no such field
     */
    public synchronized String getValue(int n)
    {
        if ((n < 0) || (n >= values.size()))
        {
            return null;
        }
        return values.get(n);
    }

    /**
     * Returns the value of the first field with the key.
     *
     * @param key the key (any case)
     * @return the value, null if there is no such field
     */
    public synchronized String getValue(String key)
    {
        int idx = indexOf(key);
        if (idx < 0)
        {
            return null;
        }
        return values.get(idx);
    }

    /**
     * Returns the values of all fields with the key.
     *
     * @param key the key (any case)
     * @return the values in their order, null if there is no such field
     */
    public synchronized List<String> getValues(String key)
    {
        // An unknown or null key gives null, not an empty list.
        List<String> result = null;
        for (int i = 0; i < keys.size(); i++)
        {
            if (keys.get(i).equalsIgnoreCase(key))
            {
                if (result == null)
                {
                    result = new ArrayList<String>();
                }
                result.add(values.get(i));
            }
        }
        return result;
    }

    /**
     * Sets the value of the first field with the key, or adds a field at the end if there is none.
     *
     * @param key the key
     * @param value the value
     */
    public synchronized void set(String key, String value)
    {
        int idx = indexOf(key);
        if (idx < 0)
        {
            // A missing key is added at the end with the spelling given, so the order of the
            // fields is kept.
            keys.add(key);
            values.add(value);
        }
        else
        {
            values.set(idx, value);
        }
    }

    /**
     * Sets the key and value of the n-th field; an index at or after the end adds a field at the end.
     *
     * @param n the index
     * @param key the key
     * @param value the value
     */
    public synchronized void set(int n, String key, String value)
    {
        // A negative index or one past the end appends a field instead of failing, and it does not
        // check for an existing key.
        if ((n < 0) || (n >= keys.size()))
        {
            keys.add(key);
            values.add(value);
        }
        else
        {
            keys.set(n, key);
            values.set(n, value);
        }
    }

    /**
     * Tells if a field with the key exists.
     *
     * @param key the key (any case)
     * @return true if it exists
     */
    public synchronized boolean exist(String key)
    {
        return indexOf(key) >= 0;
    }

    /**
     * Returns the fields as map of each key (as first written) to its values, in the order of the
     * fields.
     *
     * @return the unmodifiable map
     */
    public synchronized Map<String, List<String>> getFields()
    {
        // Keys that differ only in case are merged under their first spelling. For example,
        // "Accept: a" then "accept: b" give {"Accept"=[a, b]}.
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < keys.size(); i++)
        {
            String key = keys.get(i);
            String found = null;
            // Keys already in result are unique regardless of case, so at most one of them can
            // match.
            for (String k : result.keySet())
            {
                if (k.equalsIgnoreCase(key))
                {
                    found = k;
                }
            }
            if (found == null)
            {
                result.put(key, new ArrayList<String>());
                found = key;
            }
            result.get(found).add(values.get(i));
        }
        for (Map.Entry<String, List<String>> e : result.entrySet())
        {
            // setValue only changes the entry's value, so it is allowed while iterating a
            // LinkedHashMap.
            e.setValue(Collections.unmodifiableList(e.getValue()));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++)
        {
            // Each field is written as "key: value" and a newline, in order, with duplicates
            // included.
            sb.append(keys.get(i)).append(": ").append(values.get(i)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the index of the first field with the key.
     *
     * @param key the key (any case)
     * @return the index, -1 if none
     */
    private int indexOf(String key)
    {
        // A null key is never found, so set(null, ...) always appends.
        if (key == null)
        {
            return -1;
        }
        for (int i = 0; i < keys.size(); i++)
        {
            if (key.equalsIgnoreCase(keys.get(i)))
            {
                return i;
            }
        }
        return -1;
    }
}

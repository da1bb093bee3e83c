/*
 * Keeps the stop sequences a Parser checks while reading, and answers whether a byte, or the end
 * of some collected bytes, matches one of them. Membership and removal go by ByteArray equality,
 * duplicates are allowed, and remove takes out one matching entry.
 */
package torvatra.parser;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import torvatra.util.ByteArray;

public class StopBytes implements Serializable
{
    private static final long serialVersionUID = 3546079168237287477L;

    public static final String VERSION = "$Revision: 1.8 $";

    private List<ByteArray> currentStopBytes = new CopyOnWriteArrayList<ByteArray>();

    public StopBytes()
    {
        super();
    }

    /**
     * Each byte in the set becomes a one-byte stop; a null set leaves the list empty.
     */
    public StopBytes(Set<Byte> byteList)
    {
        this();
        if (byteList != null)
        {
            for (byte b: byteList)
            {
                addStopBytes(ByteArray.createByteArray(b, 1));
            }
        }
    }
    
    public boolean isEmpty()
    {
        return currentStopBytes.isEmpty();
    }

    public void addStopBytes(final String moreStopBytes)
    {
        addStopBytes(new ByteArray(moreStopBytes));
    }

    public void addStopBytes(final ByteArray moreStopBytes)
    {
        currentStopBytes.add(moreStopBytes);
    }

    public void removeStopBytes(final String stopBytesToDelete)
    {
        removeStopBytes(new ByteArray(stopBytesToDelete));
    }

    public void removeStopBytes(final ByteArray stopBytesToDelete)
    {
        currentStopBytes.remove(stopBytesToDelete);
    }

    /**
     * Data of length one must equal a stop exactly, and the data itself is returned. Longer data
     * returns the first stop, in insertion order, that it ends with: with "->" added before ">",
     * the data "a->" yields "->". Null, empty data or an empty list give null.
     */
    public ByteArray isPartOf(final ByteArray data)
    {
        if ((isEmpty() == true) || (data == null) || (data.length() == 0))
        {
            return null;
        }

        if (data.length() == 1)
        {
            if (currentStopBytes.contains(data))
            {
                return data;
            }
            return null;
        }
        for (ByteArray s : currentStopBytes)
        {
            if ((s != null) && (data.endsWith(s)))
            {
                return s;
            }
        }
        return null;
    }

    /**
     * Multi-byte stops never match here; a hit returns the new one-byte array, not the stored
     * entry.
     */
    public ByteArray isPartOf(final byte b)
    {
        if (isEmpty() == true)
        {
            return null;
        }
        ByteArray testData = ByteArray.createByteArray(b, 1);
        if (currentStopBytes.contains(testData))
        {
            return testData;
        }
        return null;
    }

    public boolean isStopByte(final ByteArray data)
    {
        if (isEmpty() == true)
        {
            return false;
        }
        return isPartOf(data) != null;
    }

    /**
     * Copies the list so stops added to or removed from the clone leave this instance unchanged;
     * the ByteArray entries are shared.
     */
    @Override
    public Object clone()
    {
        StopBytes inst = new StopBytes(); 
        inst.currentStopBytes = (currentStopBytes == null) ? null : new CopyOnWriteArrayList<ByteArray>(currentStopBytes);
        
        return inst;        
    }
    
    /**
     * Puts longer sequences before shorter ones and nulls last; when the second argument has
     * length one, the first is always ranked ahead, so compare("c", "d") gives -1.
     */
    class ByteArrayComparator implements Comparator<ByteArray>
    {
        @Override
        public int compare(ByteArray o1, ByteArray o2)
        {
            if (o1 == null)
            {
                return 1;
            }
            if (o2 == null)
            {
                return -1;
            }
            if (o2.length() == 1)
            {
                return -1;
            }
            if (o1.length() == o2.length())
            {
                return 0;
            }
            if (o1.length() > o2.length())
            {
                return -1;
            }
            return 1;
        }
    }
}

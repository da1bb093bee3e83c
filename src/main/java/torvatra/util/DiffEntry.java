package torvatra.util;

/**
 * The DiffEntry class hold the results of a diff run:<br>
 * It contains the start and the end position of the difference in two different buffers and the contents of
 * both buffers at that position.
 */
public class DiffEntry 
{
    /** The torvatra version. */
    public static final String VERSION = "$Revision: 1.5 $";
    
    /** The start position in the first buffer. */
    int start1;

    /** The end position in the first buffer. */
    int end1;

    /** The difference in the first buffer. */
    private ByteArray buffer1;

    /** The start position in the second buffer. */
    int start2;

    /** The end position in the second buffer. */
    int end2;

    /** The difference in the second buffer. */
    private ByteArray buffer2;

    /**
     * Default Constructor.
     * @param start1 the start position in the first buffer.
     * @param end1 the end position in the first buffer.
     * @param buffer1 the difference in the first buffer.
     * @param start2 the start position in the second buffer.
     * @param end2 the end position in the second buffer.
     * @param buffer2 the difference in the second buffer.
     */
    public DiffEntry(int start1, int end1, ByteArray buffer1, int start2, int end2, ByteArray buffer2) {
        // Diff builds each buffer from getBytes(start, end). For a side with nothing skipped,
        // start equals end and the buffer is null.
        this.start1 = start1;
        this.end1 = end1;
        this.buffer1 = buffer1;

        this.start2 = start2;
        this.end2 = end2;
        this.buffer2 = buffer2;
    }

    /**
     * Returns the difference of the first buffer.
     * @return the buffer or <code>null</code> if no differences in the first buffer has been found.
     */
    public ByteArray getBuffer1() {
        return buffer1;
    }

    /**
     * Returns the difference of the second buffer.
     * @return the buffer or <code>null</code> if no differences in the second buffer has been found.
     */
    public ByteArray getBuffer2() {
        return buffer2;
    }

    /**
     * Returns the start position of the first buffer.
     * @return the start position.
     */
    public int getStart1() {
        return start1;
    }

    /**
     * Returns the start position of the second buffer.
     * @return the start position.
     */
    public int getStart2() {
        return start2;
    }

    /**
     * Returns the end position of the first buffer.
     * @return the end position.
     */
    public int getEnd1() {
        return end1;
    }

    /**
     * Returns the end position of the second buffer.
     * @return the end position.
     */
    public int getEnd2() {
        return end2;
    }

    /**
     * Checks if the other object is the same.
     * @param other the other object.
     * @return <code>true</code> if the objects are the same.
     */
    @Override
	public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        // Because of the getClass comparison, a subclass instance never equals a plain DiffEntry.
        if (other.getClass() != getClass())
        {
            return false;
        }
        
        DiffEntry d2 = (DiffEntry) other;
        
        if (this.start1 != d2.start1)
        {
            return false;
        }
        if (this.end1 != d2.end1)
        {
            return false;
        }
        if (this.start2 != d2.start2)
        {
            return false;
        }
        if (this.end2 != d2.end2)
        {
            return false;
        }
        // Buffers are compared with ByteArray.equals after the positions match. Two null buffers
        // count as equal.
        if (buffer1 == null)
        {
            if (d2.buffer1 != null)
            {
                return false;
            }
        }
        else
        {
            if (!buffer1.equals(d2.buffer1))
            {
                return false;
            }
        }
        if (buffer2 == null)
        {
            if (d2.buffer2 != null)
            {
                return false;
            }
        }
        else
        {
            if (!buffer2.equals(d2.buffer2))
            {
                return false;
            }            
        }
        return true;
    }
    
    /**
     * Returns a String representation of the difference.
     * @return the string.
     */
    @Override
	public String toString()
    {
        // A missing buffer prints as "null".
        return "DiffEntry:\n" + start1 + " - " + end1 + ": [" + buffer1 + "]\n" + start2 + " - " + end2 + ": [" + buffer2 + "]";
    }
}

package torvatra.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growing array of bytes. Strings are converted with the platform default charset.
 */
public class ByteArray implements Serializable
{
    private static final long serialVersionUID = 2484718526416263591L;

    /** A carriage return. */
    public static final ByteArray CR = new ByteArray("\r");

    /** A new line. */
    public static final ByteArray NL = new ByteArray("\n");

    /** A tabulator. */
    public static final ByteArray TAB = new ByteArray("\t");

    /** A space. */
    public static final ByteArray SPACE = new ByteArray(" ");

    /** A dot. */
    public static final ByteArray DOT = new ByteArray(".");

    /** The empty byte array. */
    public static final ByteArray EMPTY = new ByteArray();

    /** The buffer; only the first {@link #length} bytes are used. */
    private byte[] data;

    /** The number of used bytes. */
    private int length;

    /**
     * Constructor of an empty byte array.
     */
    public ByteArray()
    {
        this.data = new byte[16];
        this.length = 0;
    }

    /**
     * Constructor with the bytes of a string.
     *
     * @param data the string; <code>null</code> gives an empty byte array.
     */
    public ByteArray(String data)
    {
        // String.getBytes() uses the default charset. A null string reaches the byte[] constructor
        // as null and gives an empty array.
        this(data == null ? null : data.getBytes());
    }

    /**
     * Constructor with a copy of the given bytes.
     *
     * @param data the bytes; <code>null</code> gives an empty byte array.
     */
    public ByteArray(byte[] data)
    {
        if (data == null)
        {
            this.data = new byte[16];
            this.length = 0;
        }
        else
        {
            // The bytes are copied, so later changes to the caller's array do not show here. The
            // capacity is at least 16.
            this.data = Arrays.copyOf(data, Math.max(16, data.length));
            this.length = data.length;
        }
    }

    /**
     * Constructor with a copy of another byte array.
     *
     * @param data the byte array to copy; <code>null</code> gives an empty byte array.
     */
    public ByteArray(ByteArray data)
    {
        // Only the used bytes of the other array are copied, not its spare capacity.
        this(data == null ? null : data.toBytes());
    }

    /**
     * Creates a byte array which holds the given byte count times.
     *
     * @param b the byte
     * @param count the number of bytes
     * @return the new byte array
     */
    public static ByteArray createByteArray(byte b, int count)
    {
        // A negative count gives an empty array.
        byte[] bytes = new byte[Math.max(0, count)];
        Arrays.fill(bytes, b);
        return new ByteArray(bytes);
    }

    /**
     * Creates an empty byte array with the given initial capacity.
     *
     * @param size the initial capacity
     * @return the new, empty byte array
     */
    public static ByteArray createByteArrayWithSize(int size)
    {
        ByteArray result = new ByteArray();
        // Only the buffer is replaced, so the length stays 0.
        result.data = new byte[Math.max(16, size)];
        return result;
    }

    /**
     * Copies a block of bytes from one array into another.
     *
     * @param src the source
     * @param srcPos the start position in the source
     * @param dest the destination
     * @param destPos the start position in the destination
     * @param len the number of bytes to copy
     */
    public static void copyBlock(byte[] src, int srcPos, byte[] dest, int destPos, int len)
    {
        System.arraycopy(src, srcPos, dest, destPos, len);
    }

    /**
     * Converts an integer into 4 bytes, least significant byte first (little endian).
     *
     * @param value the value
     * @return the 4 bytes
     */
    public static byte[] toBytes(int value)
    {
        // The bytes come out lowest first, so 0x01020304 gives {0x04, 0x03, 0x02, 0x01}. The >>>
        // shift fills with zeros, and each cast keeps the low 8 bits.
        return new byte[] {(byte)value, (byte)(value >>> 8), (byte)(value >>> 16), (byte)(value >>> 24)};
    }

    /**
     * Converts up to 4 bytes, least significant byte first (little endian), into an integer.
     *
     * @param bytes the bytes
     * @return the value
     */
    public static int toInteger(byte[] bytes)
    {
        int result = 0;
        // At most the first 4 bytes are read, and an empty array gives 0. With 4 bytes whose last
        // one has its high bit set, the result is negative.
        for (int i = Math.min(4, bytes.length) - 1; i >= 0; i--)
        {
            // The & 0xFF stops sign extension: {0x04, 0x03, 0x02, 0x01} gives 0x01020304.
            result = (result << 8) | (bytes[i] & 0xFF);
        }
        return result;
    }

    /**
     * Appends a byte.
     *
     * @param b the byte
     * @return this byte array
     */
    public ByteArray append(byte b)
    {
        ensureCapacity(length + 1);
        data[length++] = b;
        return this;
    }

    /**
     * Appends bytes.
     *
     * @param bytes the bytes; <code>null</code> appends nothing
     * @return this byte array
     */
    public ByteArray append(byte[] bytes)
    {
        if (bytes != null)
        {
            append(bytes, 0, bytes.length);
        }
        return this;
    }

    /**
     * Appends a part of the given bytes.
     *
     * @param bytes the bytes
     * @param offset the start position in bytes
     * @param len the number of bytes to append
     * @return this byte array
     */
    public ByteArray append(byte[] bytes, int offset, int len)
    {
        // The capacity is grown before the copy. System.arraycopy throws if offset or len leave
        // the source, and length only grows after the copy has succeeded.
        ensureCapacity(length + len);
        System.arraycopy(bytes, offset, data, length, len);
        length += len;
        return this;
    }

    /**
     * Appends the bytes of a string.
     *
     * @param str the string; <code>null</code> appends nothing
     * @return this byte array
     */
    public ByteArray append(String str)
    {
        if (str != null)
        {
            append(str.getBytes());
        }
        return this;
    }

    /**
     * Appends another byte array.
     *
     * @param other the byte array; <code>null</code> appends nothing
     * @return this byte array
     */
    public ByteArray append(ByteArray other)
    {
        if (other != null)
        {
            // Only other.length bytes are taken from the other buffer. Appending an array to
            // itself works, because the old buffer still holds the bytes while they are copied
            // into the grown one.
            append(other.data, 0, other.length);
        }
        return this;
    }

    /**
     * Returns the byte at the given position.
     *
     * @param pos the position
     * @return the byte
     * @throws ArrayIndexOutOfBoundsException if the position is outside the used bytes
     */
    public byte get(int pos)
    {
        // The check is against length, not the buffer size: bytes past length are left over from
        // chops or are spare capacity.
        if (pos < 0 || pos >= length)
        {
            throw new ArrayIndexOutOfBoundsException(pos);
        }
        return data[pos];
    }

    /**
     * Returns the number of bytes.
     *
     * @return the length
     */
    public int length()
    {
        return length;
    }

    /**
     * Returns the bytes from start (inclusive) to end (exclusive) as a new byte array.
     *
     * @param start the start position
     * @param end the end position (exclusive)
     * @return the part; a range reaching outside the used bytes is cut to them (empty if nothing is left)
     */
    public ByteArray getBytes(int start, int end)
    {
        // The range is clamped to the used bytes. For a length of 5, getBytes(-2, 10) gives bytes
        // 0 to 5, and getBytes(4, 2) gives an empty array.
        int from = Math.max(0, start);
        int to = Math.min(length, end);
        if (from >= to)
        {
            return new ByteArray();
        }
        return new ByteArray(Arrays.copyOfRange(data, from, to));
    }

    /**
     * Same as {@link #getBytes(int, int)}.
     *
     * @param start the start position
     * @param end the end position (exclusive)
     * @return the part
     */
    public ByteArray toByteArray(int start, int end)
    {
        return getBytes(start, end);
    }

    /**
     * Returns a copy of the used bytes.
     *
     * @return the bytes
     */
    public byte[] toBytes()
    {
        // The returned array is a copy, so changing it does not change this array.
        return Arrays.copyOf(data, length);
    }

    /**
     * Searches the first occurrence of the given bytes.
     *
     * @param search the bytes to search
     * @return the position or -1 if not found
     */
    public int indexOf(ByteArray search)
    {
        if (search == null)
        {
            return -1;
        }
        // An empty search array matches at position 0.
        for (int i = 0; i + search.length <= length; i++)
        {
            if (regionMatches(i, search))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests if this byte array starts with the given bytes.
     *
     * @param prefix the bytes
     * @return <code>true</code> if it starts with them
     */
    public boolean startsWith(ByteArray prefix)
    {
        return prefix != null && prefix.length <= length && regionMatches(0, prefix);
    }

    /**
     * Tests if this byte array ends with the given bytes.
     *
     * @param suffix the bytes
     * @return <code>true</code> if it ends with them
     */
    public boolean endsWith(ByteArray suffix)
    {
        return suffix != null && suffix.length <= length && regionMatches(length - suffix.length, suffix);
    }

    /**
     * Removes the given number of bytes at the beginning.
     *
     * @param count the number of bytes; more than the length empties the array
     */
    public void chopLeft(int count)
    {
        // The count is clamped to 0..length. The remaining bytes are moved to the front, and the
        // old bytes past the new length stay in the buffer.
        int n = Math.min(Math.max(0, count), length);
        System.arraycopy(data, n, data, 0, length - n);
        length -= n;
    }

    /**
     * Removes the given number of bytes at the end.
     *
     * @param count the number of bytes; more than the length empties the array
     */
    public void chopRight(int count)
    {
        // Only the length shrinks; the buffer keeps its bytes and its capacity.
        length -= Math.min(Math.max(0, count), length);
    }

    /**
     * Returns a new byte array with the bytes in reverse order.
     *
     * @return the reversed byte array
     */
    public ByteArray reverse()
    {
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++)
        {
            result[i] = data[length - 1 - i];
        }
        return new ByteArray(result);
    }

    /**
     * Reads the bytes as a decimal number text.
     *
     * @return the number
     * @throws NumberFormatException if the text is not a number
     */
    public long toLong()
    {
        // Surrounding white space is trimmed before parsing, so " 42\n" gives 42.
        return Long.parseLong(toString().trim());
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof ByteArray))
        {
            return false;
        }
        ByteArray other = (ByteArray)obj;
        // Only the used bytes are compared, so arrays of different capacity can be equal.
        return other.length == length && regionMatches(0, other);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int result = 1;
        for (int i = 0; i < length; i++)
        {
            // This is the same formula as Arrays.hashCode(byte[]) applied to the used bytes, which
            // keeps it consistent with equals.
            result = 31 * result + data[i];
        }
        return result;
    }

    /**
     * Returns the bytes as string (platform default charset).
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return new String(data, 0, length);
    }

    /**
     * Tests if the given bytes are found at the given position.
     */
    private boolean regionMatches(int pos, ByteArray other)
    {
        for (int i = 0; i < other.length; i++)
        {
            // Callers make sure pos + other.length <= length, so no index here leaves the used
            // bytes.
            if (data[pos + i] != other.data[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Grows the buffer to hold at least the given number of bytes.
     */
    private void ensureCapacity(int size)
    {
        if (size > data.length)
        {
            // The buffer at least doubles: a capacity of 16 that needs 17 grows to 32, and one
            // that needs 40 grows to 40.
            data = Arrays.copyOf(data, Math.max(size, data.length * 2));
        }
    }
}

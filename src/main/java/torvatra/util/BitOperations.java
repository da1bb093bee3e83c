package torvatra.util;

import java.io.Serializable;

/**
 * A set of up to 64 bits. Given as bytes, the first byte holds the lowest bits (little endian).
 */
public class BitOperations implements Serializable
{
    private static final long serialVersionUID = -2361934510347052791L;

    /** The bits. */
    private long value;

    /**
     * Constructor with the bits of a number.
     *
     * @param value the bits
     */
    public BitOperations(long value)
    {
        this.value = value;
    }

    /**
     * Constructor with the bits of up to 8 bytes, the first byte holding the lowest bits.
     *
     * @param bytes the bytes
     */
    public BitOperations(byte[] bytes)
    {
        long v = 0;
        // At most the first 8 bytes are used, and an empty array gives 0. Going from the last byte
        // down leaves the first byte lowest: {0x01, 0x02} gives 0x0201 = 513.
        for (int i = Math.min(8, bytes.length) - 1; i >= 0; i--)
        {
            // The & 0xFFL keeps a negative byte from sign-extending over the higher bits.
            v = (v << 8) | (bytes[i] & 0xFFL);
        }
        this.value = v;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof BitOperations && ((BitOperations)obj).value == value;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return Long.hashCode(value);
    }

    /**
     * Returns the bits in binary form.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return Long.toBinaryString(value);
    }
}

package torvatra.util;

import java.security.SecureRandom;

/**
 * Creates random strings, bytes and numbers (from a {@link SecureRandom}).
 */
public final class RandomGenerator
{
    /** The digits and the lower and upper case letters a to z. */
    public static final char[] validNumberLetterCharacters =
        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /** The instance. */
    private static final RandomGenerator INSTANCE = new RandomGenerator();

    /** The random source. */
    private final SecureRandom random = new SecureRandom();

    /**
     * Hidden constructor: use {@link #getInstance()}.
     */
    private RandomGenerator()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static RandomGenerator getInstance()
    {
        // One shared instance for all callers. SecureRandom may be used from several threads.
        return INSTANCE;
    }

    /**
     * Creates a random string of digits and letters.
     *
     * @param length the length
     * @return the string
     */
    public String getRandomString(int length)
    {
        return getRandomString(length, validNumberLetterCharacters);
    }

    /**
     * Creates a random string of the given characters.
     *
     * @param length the length
     * @param validCharacters the characters to choose from
     * @return the string
     */
    public String getRandomString(int length, char[] validCharacters)
    {
        // Math.max keeps a negative length from throwing in the StringBuilder. The loop then adds
        // nothing, giving an empty string.
        StringBuilder result = new StringBuilder(Math.max(0, length));
        for (int i = 0; i < length; i++)
        {
            // nextInt(bound) picks each character with equal chance. With the 62 default
            // characters and length 8 there are 62^8 possible strings. An empty array throws when
            // length is above zero.
            result.append(validCharacters[random.nextInt(validCharacters.length)]);
        }
        return result.toString();
    }

    /**
     * Creates random bytes.
     *
     * @param length the number of bytes
     * @return the bytes
     */
    public ByteArray getRandomByteArray(int length)
    {
        // A negative length throws NegativeArraySizeException. Zero gives no bytes.
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return new ByteArray(bytes);
    }

    /**
     * Creates a random number.
     *
     * @return the number
     */
    public long getLongRandom()
    {
        return random.nextLong();
    }
}

package torvatra.security.messagedigest;

/**
 * Turns numbers into short, id safe strings (letters and digits), e.g. to make an id unique
 * by an appendix. The alphabet is shuffled by a salt, so the same salt always gives the same
 * string for a number and different numbers always give different strings.
 */
public final class HashId
{
    /** The default salt. */
    private static final String DEFAULT_SALT = "torvatra";

    /** The characters of the created strings. */
    private static final String DEFAULT_ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** The alphabet, shuffled by the salt. */
    private final char[] alphabet;

    /**
     * Constructor.
     * @param salt the salt to shuffle the alphabet
     */
    private HashId(String salt)
    {
        // Each instance gets its own copy of the alphabet, which is then shuffled in place.
        alphabet = DEFAULT_ALPHABET.toCharArray();
        // deterministic shuffle of the alphabet, driven by the salt characters
        for (int i = alphabet.length - 1, v = 0, p = 0; i > 0; i--, v++)
        {
            // v cycles through the salt characters and p is their running sum, so each swap
            // depends on all salt characters used so far. An empty salt would divide by zero.
            v %= salt.length();
            int c = salt.charAt(v);
            p += c;
            // With salt "torvatra" the first step has i = 61, c = 't' = 116, p = 116, and j = (116
            // + 0 + 116) % 61 = 49, so '9' and 'X' swap places. j is always below i, like in a
            // Fisher-Yates shuffle.
            int j = (c + v + p) % i;
            char tmp = alphabet[i];
            alphabet[i] = alphabet[j];
            alphabet[j] = tmp;
        }
    }

    /**
     * Creates a hash id with the default salt.
     * @return the hash id
     */
    public static HashId createHashId()
    {
        return new HashId(DEFAULT_SALT);
    }

    /**
     * Encodes the number. Negative numbers are taken as their unsigned 32 bit value.
     * @param number the number
     * @return the encoded string, never empty
     */
    public String encrypt(int number)
    {
        // The mask gives the unsigned value, e.g. -1 becomes 4294967295.
        long value = number & 0xFFFFFFFFL;
        StringBuilder result = new StringBuilder();
        // Base 62 with the most significant digit first. The do loop writes one character for 0
        // (alphabet[0]), and 4294967295 gives 6 characters because 62^5 < 2^32 <= 62^6.
        do
        {
            result.insert(0, alphabet[(int) (value % alphabet.length)]);
            value = value / alphabet.length;
        }
        while (value > 0);
        return result.toString();
    }
}

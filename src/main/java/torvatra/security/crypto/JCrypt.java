package torvatra.security.crypto;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * The traditional Unix crypt (DES based), as used in htpasswd files.
 * The work is done by commons-codec's {@link UnixCrypt}.
 */
public final class JCrypt
{
    /**
     * Constructor.
     */
    private JCrypt()
    {
    }

    /**
     * Crypts a password with the given salt.
     * @param salt the salt, two characters of <code>[a-zA-Z0-9./]</code>
     * @param password the password
     * @return the crypted password: the salt followed by 11 characters
     */
    public static String crypt(String salt, String password)
    {
        // commons-codec takes the password first and the salt second, the reverse of this method's
        // parameters.
        return UnixCrypt.crypt(password, salt);
    }
}

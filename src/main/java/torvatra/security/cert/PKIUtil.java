package torvatra.security.cert;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Converts keys given as text into key objects. A key is the Base64 text of its encoded form
 * (PKCS#8 for private keys, X.509 for public keys), optionally in PEM form with
 * <code>-----BEGIN ...-----</code> and <code>-----END ...-----</code> lines.
 */
public class PKIUtil
{
    private static final Logger LOG = Logger.getLogger(PKIUtil.class);

    /** The log information. */
    private LogInformation logInformation;

    /**
     * Constructor.
     */
    public PKIUtil()
    {
        // Without log information the debug messages are logged without it.
        this(null);
    }

    /**
     * Constructor.
     * @param logInformation the log information
     */
    public PKIUtil(LogInformation logInformation)
    {
        this.logInformation = logInformation;
    }

    /**
     * Gets a RSA private key.
     * @param key the Base64 (or PEM) text of the PKCS#8 encoded key
     * @return the private key
     * @throws NoSuchAlgorithmException if RSA is not available
     * @throws InvalidKeySpecException if the key is invalid
     */
    public PrivateKey getRSAPrivateKey(ByteArray key) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        return getPrivateKey("RSA", key);
    }

    /**
     * Gets a DSA private key.
     * @param key the Base64 (or PEM) text of the PKCS#8 encoded key
     * @return the private key
     * @throws NoSuchAlgorithmException if DSA is not available
     * @throws InvalidKeySpecException if the key is invalid
     */
    public PrivateKey getDSAPrivateKey(ByteArray key) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        return getPrivateKey("DSA", key);
    }

    /**
     * Gets a RSA public key.
     * @param key the Base64 (or PEM) text of the X.509 encoded key
     * @return the public key
     * @throws NoSuchAlgorithmException if RSA is not available
     * @throws InvalidKeySpecException if the key is invalid
     */
    public PublicKey getRSAPublicKey(ByteArray key) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInformation, "Convert RSA public key.");
        }
        // X509EncodedKeySpec expects the SubjectPublicKeyInfo structure, the content of a "BEGIN
        // PUBLIC KEY" block.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(key)));
    }

    /**
     * Gets a private key.
     * @param algorithm the key algorithm
     * @param key the Base64 (or PEM) text of the PKCS#8 encoded key
     * @return the private key
     * @throws NoSuchAlgorithmException if the algorithm is not available
     * @throws InvalidKeySpecException if the key is invalid
     */
    private PrivateKey getPrivateKey(String algorithm, ByteArray key) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInformation, "Convert " + algorithm + " private key.");
        }
        // PKCS8EncodedKeySpec expects the PKCS#8 structure, the content of a "BEGIN PRIVATE KEY"
        // block.
        return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(decode(key)));
    }

    /**
     * Decodes the key text: PEM lines and white space are dropped, the rest is Base64 decoded.
     * @param key the key text
     * @return the encoded key
     * @throws InvalidKeySpecException if there is no key text
     */
    private byte[] decode(ByteArray key) throws InvalidKeySpecException
    {
        // Null and empty input are both reported as an invalid key, the same as undecodable text.
        if (key == null || key.length() == 0)
        {
            throw new InvalidKeySpecException("Empty key!");
        }
        StringBuilder text = new StringBuilder();
        // Splitting on an optional carriage return handles both LF and CRLF line ends.
        for (String line : new String(key.toBytes(), StandardCharsets.US_ASCII).split("\\r?\\n"))
        {
            // Header and footer lines are dropped whatever their label, also when they are
            // indented.
            if (!line.trim().startsWith("-----"))
            {
                // White space inside a line is removed as well, so Base64 text with spaces or tabs
                // still decodes.
                text.append(line.replaceAll("\\s", ""));
            }
        }
        try
        {
            return Base64.getInstance().decode(text.toString().getBytes(StandardCharsets.US_ASCII));
        }
        catch (RuntimeException e)
        {
            // Decoder failures are turned into InvalidKeySpecException, so callers only handle the
            // checked key exceptions.
            throw new InvalidKeySpecException("Invalid key text: " + e.getMessage(), e);
        }
    }
}

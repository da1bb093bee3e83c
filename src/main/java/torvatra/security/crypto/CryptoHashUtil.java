package torvatra.security.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Creates hash values of data.
 */
public final class CryptoHashUtil
{
	// this implements the singelton pattern
	private static final CryptoHashUtil INSTANCE = new CryptoHashUtil();

	/**
	 * Constructor, this implements the singelton pattern.
	 */
	private CryptoHashUtil()
	{
	}

	/**
	 * This method returns the instance of this class.
	 * @return the instance
	 */
	public static CryptoHashUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates the SHA-256 hash of the data.
	 * @param data the data
	 * @return the hash (32 bytes)
	 * @throws NoSuchAlgorithmException if SHA-256 is not available
	 */
	public byte[] sha256(byte[] data)
	throws NoSuchAlgorithmException
	{
		// A new digest on each call, because a MessageDigest keeps state between updates and must
		// not be shared between threads.
		return MessageDigest.getInstance("SHA-256").digest(data);
	}
}

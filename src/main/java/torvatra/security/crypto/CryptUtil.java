package torvatra.security.crypto;

import javax.crypto.spec.SecretKeySpec;

/**
 * Helper methods for the crypt classes.
 */
public final class CryptUtil
{
	/**
	 * Constructor, only static methods.
	 */
	private CryptUtil()
	{
	}

	/**
	 * Creates a secret key of the given bytes. A transformation such as AES/CBC/PKCS5Padding
	 * gives a key of its algorithm part (AES).
	 * @param key the key bytes
	 * @param algorithm the algorithm or transformation
	 * @return the secret key
	 */
	public static SecretKeySpec createSecretKeySpec(byte[] key, String algorithm)
	{
		String keyAlgorithm = algorithm;
		int idx = algorithm.indexOf('/');
		// idx > 0 keeps the whole string when it starts with "/". "AES/CBC/PKCS5Padding" gives the
		// key algorithm "AES".
		if (idx > 0)
		{
			keyAlgorithm = algorithm.substring(0, idx);
		}
		return new SecretKeySpec(key, keyAlgorithm);
	}
}

package torvatra.security.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * This class is a wrapper to encrypt/decrypt content with an asymmetric key pair (e.g. RSA):
 * encrypted with the public key, decrypted with the private key.<br>
 * The cipher algorithm is the algorithm of the key (e.g. RSA).
 */
public class CryptDataAsymetric
extends AbstractCrypt
{
	// static logger instance
	private static final Logger LOG = Logger.getLogger(CryptDataAsymetric.class);

	/**
	 * Constructor.
	 * @param provider the provider name or null for the default provider
	 */
	public CryptDataAsymetric(String provider)
	{
		super(provider);
	}

	/**
	 * This method encrypts the data with the public key.
	 * @param publicKey the public key
	 * @param data the data
	 * @return the crypted data or null if the data is null
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong provider
	 * @throws NoSuchPaddingException in case of a wrong padding
	 * @throws IllegalBlockSizeException in case of data too long for the key
	 * @throws BadPaddingException in case of a wrong padding
	 */
	public ByteArray encrypt(PublicKey publicKey, ByteArray data)
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{
		if (data == null)
		{
			return null;
		}
		String algorithm = publicKey.getAlgorithm();
		// The transformation is only the key algorithm, so mode and padding are the provider's
		// defaults for it. Both sides need the same provider setup to decrypt.
		Cipher cipher = getCipher(getProvider(), algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		// The envelope is added after encryption, so it does not count toward the data size the
		// key can encrypt.
		return wrapUpData(algorithm, cipher.doFinal(data.toBytes()));
	}

	/**
	 * This method decrypts the data with the private key.
	 * @param privateKey the private key
	 * @param data the crypted data
	 * @return the decrypted data or null if the data is null
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong provider
	 * @throws NoSuchPaddingException in case of a wrong padding
	 * @throws IllegalBlockSizeException in case of a wrong block size
	 * @throws BadPaddingException in case of a wrong key or corrupt data
	 */
	public ByteArray decrypt(PrivateKey privateKey, ByteArray data)
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException
	{
		if (data == null)
		{
			return null;
		}
		String algorithm = privateKey.getAlgorithm();
		ByteArray dat = new ByteArray();
		// The envelope is removed even when the name does not match; only the remaining bytes are
		// decrypted.
		String guessedAlgo = unWrapData(data, dat);
		// A missing or different envelope name only gives a warning. Decryption always uses the
		// algorithm of the private key.
		if (isEnvelopeEnabled() && (guessedAlgo == null || !algorithm.equalsIgnoreCase(guessedAlgo)))
		{
			LOG.warn(getLogInformation(), "The envelope algorithm name does not match to the key algorithm: [" + algorithm + "] != [" + guessedAlgo + "]!");
		}
		Cipher cipher = getCipher(getProvider(), algorithm);
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new ByteArray(cipher.doFinal(dat.toBytes()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Logger getLogger()
	{
		return LOG;
	}
}

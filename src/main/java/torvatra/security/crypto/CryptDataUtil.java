package torvatra.security.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.RandomGenerator;
import torvatra.util.encoding.Base64;

/**
 * This class is a dataUtil to encrypt/decrypt data. 
 */
public final class CryptDataUtil
{
	// the used logger
	private static final Logger log = Logger.getLogger(CryptDataUtil.class);
	/**
	 * The key part before the separator is Base64 text, which contains neither '@' nor '|'. So the
	 * first match of the separator always ends the key part, even if the content after it holds
	 * the same bytes.
	 */
	private static final ByteArray SEPARATOR = new ByteArray("@|@");
	
	// this implements the singelton pattern
	private static CryptDataUtil instance;
	
	/**
	 * Constructor, this implements the singelton pattern.
	 */
	private CryptDataUtil()
	{
	}
	
	/**
	 * This method returns the instance of this class.
	 * @return the instance
	 */
	public static CryptDataUtil getInstance()
	{
		// The instance is created lazily on first use. The class has no instance fields, so every
		// call works only on its arguments.
		if (instance == null)
		{
			instance = new CryptDataUtil();
		}
		return instance;
	}
	
	/**
	 * This method encrypts data using an public key. For this we generate a random symmetric key (as AES 256 key) 
	 * and crypt using this key a given content and crypt this key using publickey and concatenated to protect the content.
	 * @param publicKey the public key
	 * @param content the content to crypt/protect
	 * @return the crypred and protected data
	 * @throws InvalidKeyException in case of a invalid key
	 * @throws NoSuchAlgorithmException in case of a algorithm problem
	 * @throws NoSuchProviderException in case of a algorithm problem
	 * @throws NoSuchPaddingException in case of a algorithm problem
	 * @throws IllegalStateException in case of a crypt problem
	 * @throws IllegalBlockSizeException in case of a crypt problem
	 * @throws BadPaddingException in case of a crypt problem
	 * @throws InvalidAlgorithmParameterException in case of a crypt problem
	 */
	public ByteArray encrypt(PublicKey publicKey, ByteArray content) 
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalStateException, 
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		// This uses 32 random bytes, which is a 256-bit AES key, with the default provider.
		return encrypt(publicKey, 32, null, "AES", content);
	}

	/**
	 * This method encrypts data using an public key. For this we generate a random symmetric key of the given size 
	 * and crypt using this key a given content and crypt this key using publickey and concatenated to protect the content.
	 * @param publicKey the public key
	 * @param keySize the key size
	 * @param provider the ecryption provider, if null default one is used
	 * @param algorithm the algorithm 
	 * @param content the content to crypt/protect
	 * @return the crypred and protected data
	 * @throws InvalidKeyException in case of a invalid key
	 * @throws NoSuchAlgorithmException in case of a algorithm problem
	 * @throws NoSuchProviderException in case of a algorithm problem
	 * @throws NoSuchPaddingException in case of a algorithm problem
	 * @throws IllegalStateException in case of a crypt problem
	 * @throws IllegalBlockSizeException in case of a crypt problem
	 * @throws BadPaddingException in case of a crypt problem
	 * @throws InvalidAlgorithmParameterException in case of a crypt problem
	 */
	public ByteArray encrypt(PublicKey publicKey, int keySize, String provider, String algorithm, ByteArray content) 
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalStateException, 
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		// generate random symetric key
		ByteArray symetricKey = RandomGenerator.getInstance().getRandomByteArray(keySize);
		// keySize counts bytes. For AES it must be 16, 24 or 32.
		SecretKeySpec cryptKey = CryptUtil.createSecretKeySpec(symetricKey.toBytes(), algorithm);
		
		// The transformation is the key's algorithm name, so decrypt must build its key with the
		// same algorithm string.
		CryptDataSymetric cryptDataSymetric = new CryptDataSymetric(cryptKey);
		// The envelope must be enabled on both sides, because decrypt unwraps it before
		// deciphering.
		cryptDataSymetric.enableEnvelope(true);
		ByteArray crypredContent = cryptDataSymetric.encrypt(content);
		
		
		// the combined content
		ByteArray rawContent = new ByteArray();
		
		// crypt the symetric key with the public key
		CryptDataAsymetric cryptDataAsymetric = new CryptDataAsymetric(provider);
		// Only the short symmetric key goes through the public key, so the content length is not
		// bounded by the asymmetric key size.
		ByteArray cryptedSymetricKey = cryptDataAsymetric.encrypt(publicKey, symetricKey);
		// Only the length and hash code are logged, never the key bytes.
		log.debug("Crypted symetric key ("+cryptedSymetricKey.length()+"): "+cryptedSymetricKey.hashCode());
		
		// write content
		log.debug("Crypted content hashcode ("+crypredContent.length()+"): "+crypredContent.hashCode());
		
		// the crypted key is stored base64 encoded, followed by the separator and the crypted content
		rawContent.append(Base64.getInstance().encode(cryptedSymetricKey));
		// The separator sits between the Base64 key part and the raw enveloped content. For
		// example, a 256-byte encrypted key becomes 344 Base64 bytes, followed by 3 separator
		// bytes.
		rawContent.append(SEPARATOR);
		rawContent.append(crypredContent);
		
		// The outer Base64 makes the whole result text. decrypt removes this layer first.
		return Base64.getInstance().encode(rawContent);
	}

	/**
	 * This method decrypts data using an private key.
	 * @param privateKey the private key
	 * @param cryprtedContent the crypted content 
	 * @return the decrypred content
	 * @throws InvalidKeyException in case of a invalid key
	 * @throws NoSuchAlgorithmException in case of a algorithm problem
	 * @throws NoSuchProviderException in case of a algorithm problem
	 * @throws NoSuchPaddingException in case of a algorithm problem
	 * @throws IllegalStateException in case of a crypt problem
	 * @throws IllegalBlockSizeException in case of a crypt problem
	 * @throws BadPaddingException in case of a crypt problem
	 * @throws InvalidAlgorithmParameterException in case of a crypt problem
	 */
	public ByteArray decrypt(PrivateKey privateKey, ByteArray cryprtedContent) 
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalStateException, 
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		return decrypt(privateKey, null, "AES", cryprtedContent);
	}

	/**
	 * This method decrypts data using an private key.
	 * @param privateKey the private key
	 * @param provider the ecryption provider, if null default one is used
	 * @param algorithm the algorithm 
	 * @param cryprtedContent the crypted content
	 * @return the decrypred content
	 * @throws InvalidKeyException in case of a invalid key
	 * @throws NoSuchAlgorithmException in case of a algorithm problem
	 * @throws NoSuchProviderException in case of a algorithm problem
	 * @throws NoSuchPaddingException in case of a algorithm problem
	 * @throws IllegalStateException in case of a crypt problem
	 * @throws IllegalBlockSizeException in case of a crypt problem
	 * @throws BadPaddingException in case of a crypt problem
	 * @throws InvalidAlgorithmParameterException in case of a crypt problem
	 */
	public ByteArray decrypt(PrivateKey privateKey, String provider, String algorithm, ByteArray cryprtedContent) 
	throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalStateException, 
			IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException
	{
		// This undoes the outer Base64 layer added by encrypt.
		ByteArray rawContent = Base64.getInstance().decode(cryprtedContent);
		
		// read content
		int idx = rawContent.indexOf(SEPARATOR);
		// idx is the first separator, which is the end of the Base64 key part.
		ByteArray cryptedSymetricKey =  Base64.getInstance().decode(rawContent.getBytes(0, idx));
		// The content starts right after the 3 separator bytes and runs to the end.
		ByteArray crypredContent = rawContent.getBytes(idx+SEPARATOR.length(), rawContent.length());
		
		// decrypt symetric key
		CryptDataAsymetric cryptDataAsymetric = new CryptDataAsymetric(provider);
		ByteArray symetricKey = cryptDataAsymetric.decrypt(privateKey, cryptedSymetricKey);
		
		log.debug("Crypted symetric key ("+cryptedSymetricKey.length()+"): "+cryptedSymetricKey.hashCode());
		log.debug("Crypted content hashcode ("+crypredContent.length()+"): "+crypredContent.hashCode());
		
		// The algorithm must equal the one used in encrypt. Both default overloads use "AES".
		SecretKeySpec cryptKey = CryptUtil.createSecretKeySpec(symetricKey.toBytes(), algorithm);
		CryptDataSymetric cryptDataSymetric = new CryptDataSymetric(cryptKey);
		cryptDataSymetric.enableEnvelope(true);
		
		// The envelope is enabled to match encrypt, so the payload is unwrapped before
		// deciphering.
		return cryptDataSymetric.decrypt(crypredContent);
	}
}

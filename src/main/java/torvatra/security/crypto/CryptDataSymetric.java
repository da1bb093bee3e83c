package torvatra.security.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * This class is a wrapper to encrypt/decrypt content.<br>
 * This class can handle different symmetric algorithm.<br> 
 * 
 */
public class CryptDataSymetric
extends AbstractCrypt
{
	// static logger instance
	private static Logger log = Logger.getLogger(CryptDataSymetric.class);

	/** The serialVersionUID. */
	private static final long serialVersionUID = -3738139085735775522L;
	
	// members
	private Cipher encryptCipher;
	/**
	 * Encryption and decryption each get their own Cipher, because a Cipher holds only one mode at
	 * a time. Both are reused for every call, so one instance must not be used by several threads
	 * at once.
	 */
	private Cipher decryptCipher;
	private SecretKey key;
	private String algorithm;

	/**
	 * The private constructor. 
	 */
	private CryptDataSymetric()
	{
		super(null);
	}
	
	/**
	 * This method creates a new encryption/decryption instance.
	 * @param key the symetric key
	 * @param algorithm the used algorithm, e.g: AES/CBC/NoPadding
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm 
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
	public static CryptDataSymetric createCryptDataSymetric(byte[] key, String algorithm)
	throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
    	// No IV is passed, so both ciphers are initialized with the key alone.
    	return new CryptDataSymetric(CryptUtil.createSecretKeySpec(key, algorithm), null, null, algorithm);	
	}

	/**
	 * This method creates a new encryption/decryption instance.
	 * @param key the symetric key
	 * @param algorithm the used algorithm, e.g: AES/CBC/NoPadding
	 * @param provider the name of the provider
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm 
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
	public static CryptDataSymetric createCryptDataSymetric(byte[] key, String provider, String algorithm)
	throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
    	return new CryptDataSymetric(CryptUtil.createSecretKeySpec(key, algorithm), null, provider, algorithm);	
	}

	/**
	 * This method creates a new encryption/decryption instance.
	 * @param key the symetric key
	 * @param iv the initializing vector
	 * @param algorithm the used algorithm, e.g: AES/CBC/NoPadding
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm 
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
	public static CryptDataSymetric createCryptDataSymetric(byte[] key, byte[] iv, String algorithm)
	throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
    	// A null iv falls back to initializing with the key alone, as the two-argument factory
    	// does.
    	return new CryptDataSymetric(CryptUtil.createSecretKeySpec(key, algorithm), iv == null ? null : new IvParameterSpec(iv), null, algorithm);	
	}
	
	/**
	 * This method creates a new encryption/decryption instance.
	 * @param key the symetric key
	 * @param iv the initializing vector
	 * @param provider the name of the provider
	 * @param algorithm the used algorithm, e.g: AES/CBC/NoPadding
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm 
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
	public static CryptDataSymetric createCryptDataSymetric(byte[] key, byte[] iv, String provider, String algorithm)
	throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
    	// A null iv falls back to initializing with the key alone.
    	return new CryptDataSymetric(CryptUtil.createSecretKeySpec(key, algorithm), iv == null ? null : new IvParameterSpec(iv), provider, algorithm);	
	}
	
	/**
	 * This method creates a new encryption/decryption instance.
	 * @param algorithm the algorithm name (e.g. PBEWithMD5AndDES)
	 * @param salt the salt
	 * @param iterationCount the loops for the algorithm
	 * @param passPhrase the passphrase
	 * @throws InvalidKeySpecException in case of a wrong key
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
    public static CryptDataSymetric createCryptDataSymetric(String algorithm, byte[] salt, int iterationCount, char[] passPhrase) 
    throws InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
        // KeySpec
        KeySpec keySpec = new PBEKeySpec(passPhrase, salt, iterationCount);
        
        // Create Key
        SecretKey key = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);

        // Create Algorithm spec
        AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);
        
    	// The cipher is looked up by the generated key's algorithm name. The same salt and
    	// iteration count go into both the key spec and the parameter spec.
    	return new CryptDataSymetric(key, paramSpec, null, key.getAlgorithm());
    }
    
    /**
     * This constructor creates the symmetrical  encryption/decryption instances.
     * @param key the crypt key
     * @throws InvalidKeyException in case of a wrong key
     * @throws InvalidAlgorithmParameterException in case of a wrong algorithm
     * @throws NoSuchAlgorithmException in case of a wrong algorithm
     * @throws NoSuchProviderException in case of a wrong algorithm
     * @throws NoSuchPaddingException in case of a wrong algorithm/padding
     */
    public CryptDataSymetric(SecretKey key)
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
        // The key's algorithm name, for example "AES", becomes the transformation, so the
        // provider's default mode and padding apply.
        this(key, null, null, key.getAlgorithm());
    }
    
    /**
     * This constructor creates the symmetrical  encryption/decryption instances.
     * @param key the crypt key
     * @param provider the provider name
     * @throws InvalidKeyException in case of a wrong key
     * @throws InvalidAlgorithmParameterException in case of a wrong algorithm
     * @throws NoSuchAlgorithmException in case of a wrong algorithm
     * @throws NoSuchProviderException in case of a wrong algorithm
     * @throws NoSuchPaddingException in case of a wrong algorithm/padding
     */
    public CryptDataSymetric(SecretKey key, String provider)
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
        // The transformation is the key's algorithm name, so the provider's default mode and
        // padding apply.
        this(key, null, provider, key.getAlgorithm());
    }

    /**
     * This constructor creates the symmetrical  encryption/decryption instances.
     * @param key the crypt key
     * @param provider the provider name
     * @param algorithm the algorithm and padding (e.g. AES/CBC/NoPadding)
     * @throws InvalidKeyException in case of a wrong key
     * @throws InvalidAlgorithmParameterException in case of a wrong algorithm
     * @throws NoSuchAlgorithmException in case of a wrong algorithm
     * @throws NoSuchProviderException in case of a wrong algorithm
     * @throws NoSuchPaddingException in case of a wrong algorithm/padding
     */
    public CryptDataSymetric(SecretKey key, String provider, String algorithm)
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
        this(key, null, provider, algorithm);
    }
    
	/**
	 * This constructor creates the symmetrical  encryption/decryption instances.
	 * @param key the crypt key
	 * @param spec the algorithm parameter
	 * @param provider the provider name
	 * @param algorithm the algorithm and padding (e.g. AES/CBC/NoPadding)
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws InvalidAlgorithmParameterException in case of a wrong algorithm
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong algorithm
	 * @throws NoSuchPaddingException in case of a wrong algorithm/padding
	 */
    public CryptDataSymetric(SecretKey key, AlgorithmParameterSpec spec, String provider, String algorithm)
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException 
    {
    	// The provider is handed both to the base class and to getCipher below.
    	super(provider);
    	this.algorithm = algorithm;
    	this.key = key;
    	
		// Both ciphers come from the same provider and transformation, so data encrypted here can
		// be decrypted by the same instance.
		encryptCipher = getCipher(provider, algorithm);
		decryptCipher = getCipher(provider, algorithm);

		// The spec is either a PBEParameterSpec or an IvParameterSpec, depending on the factory
		// used. Both ciphers get the same spec.
		if (spec != null)
		{
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, spec);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, spec);
		}
		else
		{
			// With no spec, both ciphers are initialized with the key only.
			encryptCipher.init(Cipher.ENCRYPT_MODE, key);
			decryptCipher.init(Cipher.DECRYPT_MODE, key);
		}
    }

	
    /**
     * This method return the used algorithm.
     * @return the used algorithm
     */
    public String getAlgorithm()
    {
    	return algorithm;
    }
    
    /**
     * This method return the used secret key.
     * @return the secretkey
     */
    public SecretKey getSecretKey()
    {
    	// This is the key object passed in, not a copy.
    	return key;
    }

	/**
     * This method crypt the input data
     * @param data the data
     * @return the cypred data
     * @throws IllegalStateException in case of a illegal state
     * @throws IllegalBlockSizeException in case of a wrong block size
     * @throws BadPaddingException in case of a wrong padding
     */
    public byte[] encrypt(byte[] data)
    throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
		// This goes through the ByteArray overload so that the envelope handling applies here too.
		ByteArray result = encrypt(new ByteArray(data));
		return result.toBytes();
    }

	/**
     * This method decrypt the input data
     * @param data the data
     * @return the decypred data
     * @throws IllegalStateException in case of a illegal state
     * @throws IllegalBlockSizeException in case of a wrong block size
     * @throws BadPaddingException in case of a wrong padding
     */
    public byte[] decrypt(byte[] data)
    throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
		// This goes through the ByteArray overload so that the envelope is removed before
		// decrypting.
		ByteArray result = decrypt(new ByteArray(data));
		return result.toBytes();
    }

    /**
     * This method crypt the input data
     * @param data the data
     * @return the cypred data
     * @throws IllegalStateException in case of a illegal state
     * @throws IllegalBlockSizeException in case of a wrong block size
     * @throws BadPaddingException in case of a wrong padding
     */
    public ByteArray encrypt(ByteArray data) 
    throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
    	// A null input gives null back rather than an exception.
    	if (data == null)
    	{
    		return null;
    	}
		// doFinal handles the whole input in one call and returns the cipher to its initialized
		// state for the next call.
		byte[] result = encryptCipher.doFinal(data.toBytes());
		
    	// check if we should use an envelope? 
    	return wrapUpData(algorithm, result);
    }

    /**
     * This method decrypt the input data
     * @param data the data
     * @return the decypred data
     * @throws IllegalStateException in case of a illegal state
     * @throws IllegalBlockSizeException in case of a wrong block size
     * @throws BadPaddingException in case of a wrong padding
     */
    public ByteArray decrypt(ByteArray data) 
    throws IllegalStateException, IllegalBlockSizeException, BadPaddingException
    {
    	// A null input gives null back rather than an exception.
    	if (data == null)
    	{
    		return null;
    	}
    	
    	// unwrap data from envelope, -> if available
    	ByteArray dat = new ByteArray();
    	// unWrapData fills dat with the payload and returns the algorithm name from the envelope,
    	// which may be null.
    	String guessedAlgo = unWrapData(data, dat);
    	// A name mismatch is only logged, and only when the envelope is enabled. Decryption still
    	// runs with this instance's configured cipher.
    	if (isEnvelopeEnabled() && (guessedAlgo == null || ! algorithm.equalsIgnoreCase(guessedAlgo)))
    	{
    		log.warn(getLogInformation(), "The envelope algorithm name does not match to the initialized algorithm: ["+algorithm+"] != ["+guessedAlgo+"]!");
    	}
    	
		// This decrypts the unwrapped payload in dat, not the original input.
		return new ByteArray(decryptCipher.doFinal(dat.toBytes()));
    }

    /**
     * This method decrypt the data from input stream and writes to output stream. 
     * @param outputStream the output stream
     * @param inputStream the input stream
     * @return the number of crypted bytes
     * @throws IllegalStateException in case of a illegal state
     * @throws IOException in case of a IO problem
     */
    public int decrypt(OutputStream outputStream, InputStream inputStream)
    throws IllegalStateException, IOException
    {
        // Only the private constructor leaves this cipher null. Every public constructor
        // initializes both ciphers.
        if (decryptCipher == null)
        {
            throw new IllegalStateException("Cipher is not initialized!");
        }
        
        // Closing the CipherInputStream also closes inputStream. outputStream is only flushed, so
        // the caller still owns it.
        CipherInputStream cis = new CipherInputStream(inputStream, decryptCipher);
        
		// read bytes from stream
		int cryptedBytes = 0;
		int result = 0;
		if (log.isDebugEnabled()) log.debug(getLogInformation(), "Starting decrypt data, using '"+algorithm+"'...");
		// This reads one byte at a time. The count is of decrypted bytes written, which can be
		// fewer than the bytes read once padding is removed.
		while ((result = cis.read()) != -1)
		{
			cryptedBytes++;
			outputStream.write(result);
		}
		cis.close();
		
		if (log.isDebugEnabled())
		{
			log.debug(getLogInformation(), "Data successfull decrypted ("+cryptedBytes+" bytes), flush stream...");
		}
		
		// outputStream is flushed but not closed.
		outputStream.flush();
		return cryptedBytes;
    }
    
    /**
     * This method encrypt the data from input stream and writes to output stream. 
     * @param outputStream the output stream 
     * @param inputStream the input stream
     * @return the number of crypted bytes
     * @throws IllegalStateException in case of a illegal state
     * @throws IOException in case of a IO problem
     */
    public int encrypt(OutputStream outputStream, InputStream inputStream)
    throws IllegalStateException, IOException
    {
        // Only the private constructor leaves this cipher null.
        if (encryptCipher == null)
        {
            throw new IllegalStateException("Cipher is not initialized!");
        }
        
        // Closing the CipherInputStream also closes inputStream. outputStream is only flushed.
        CipherInputStream cis = new CipherInputStream(inputStream, encryptCipher);
        
		// read bytes from stream
		int cryptedBytes = 0;
		int result = 0;
		if (log.isDebugEnabled()) log.debug(getLogInformation(), "Starting encrypt data, using '"+algorithm+"'...");
		// The count is of encrypted bytes written, padding included. For example, with a 16-byte
		// block and PKCS5 padding, 20 input bytes give 32.
		while ((result = cis.read()) != -1)
		{
			cryptedBytes++;
			outputStream.write(result);
		}
		cis.close();
			
		if (log.isDebugEnabled())
		{
			log.debug(getLogInformation(), "Data successfull encrypted ("+cryptedBytes+" bytes), flush stream...");
		}
		outputStream.flush();
		return cryptedBytes;
    }

    /**
     * {@inheritDoc} 
     */
	@Override
	protected Logger getLogger()
	{
		return log;
	}
}

package torvatra.security.crypto;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import torvatra.logger.Level;
import torvatra.util.ExceptionWrapper;
import torvatra.util.RandomGenerator;
import torvatra.util.StringHelper;
import torvatra.util.encoding.Base64;
import torvatra.util.formatter.HexFormatter;

/**
 * This class is a wrapper to provide simple password encryption/decryption.<br>
 * This class can handle different symmetric algorithm as AES, BLOWFISH ...
 * 
 */
public class CryptPassword 
{
    private CryptDataSymetric cryptdataSymetric;

	/**
     * This constructor sets the key to use with algorithm AES and key length 16.
     * @param inputKey the crypt key, it is normalized to the key length
     * @throws InvalidKeyException in case of wrong key
     * @throws InvalidAlgorithmParameterException in case of wrong algorithm
     * @throws NoSuchAlgorithmException in case of wrong algorithm
     * @throws NoSuchProviderException in case of wrong algorithm
     * @throws NoSuchPaddingException in case of wrong algorithm
     */
    public CryptPassword(String inputKey) 
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
    	// These are AES defaults. The actual key bytes are whatever normalizeKey returns for
    	// length 16.
    	this(inputKey, "AES", 16);
    }

    /**
     * This constructor sets the key to use.
     * @param inputKey the crypt key, it is normalized to the key length
     * @param algorithm the used algorithm (e.g. AES, BLOWFISH,...)
     * @param keyLength the key length
     * @throws InvalidKeyException in case of wrong key
     * @throws InvalidAlgorithmParameterException in case of wrong algorithm
     * @throws NoSuchAlgorithmException in case of wrong algorithm
     * @throws NoSuchProviderException in case of wrong algorithm
     * @throws NoSuchPaddingException in case of wrong algorithm
     */
    public CryptPassword(String inputKey, String algorithm, int keyLength) 
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
    	// The input key is always hashed first, so any passphrase length gives a key of a fixed
    	// length.
    	String key = normalizeKey(keyLength, inputKey);
    	// The normalized key is hex text, so getBytes with the platform charset gives the same
    	// ASCII bytes everywhere.
    	cryptdataSymetric = CryptDataSymetric.createCryptDataSymetric(key.getBytes(), algorithm);
    }

    /**
     * This constructor sets the key to use.
     * @param key the crypt key
     * @param provider the provider name
     * @param algorithm the used algorithm (e.g. AES, BLOWFISH,...)
     * @throws InvalidKeyException in case of wrong key
     * @throws InvalidAlgorithmParameterException in case of wrong algorithm
     * @throws NoSuchAlgorithmException in case of wrong algorithm
     * @throws NoSuchProviderException in case of wrong algorithm
     * @throws NoSuchPaddingException in case of wrong algorithm
     */
    public CryptPassword(String key, String provider, String algorithm)  
    throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
    {
    	// This key is used as is, without normalizing. Its byte length under the platform charset
    	// must already suit the algorithm.
    	cryptdataSymetric = CryptDataSymetric.createCryptDataSymetric(key.getBytes(), provider, algorithm);
    }

    /**
     * This method crypt the data an encodes the result with base64.
     * @param data the data to crypt
     * @return the cypred and encoded data (BASE64)
     * @throws IOException in case of a error
     */
    public String encrypt(String data) 
    throws IOException
    {
    	if (data == null)
    	{
    		return null;
    	}
    	// An empty string comes back unchanged and unencrypted, so decrypt("") returns "" as well.
    	if (data.length() == 0)
    	{
    		return data;
    	}
    	// UTF-8 is fixed here and in decrypt, so text round-trips independently of the platform
    	// charset.
    	byte[] encodedData = Base64.getInstance().encode(encrypt(data.getBytes("UTF-8")));
		// Base64 output is ASCII, so the platform charset does not change the string.
		return new String(encodedData);
    }
    
    /**
     * This method crypts the data.
     * @param data the data to cypt
     * @return the crypred data
     * @throws IOException in case of a error
     */
    public byte[] encrypt(byte[] data)
    throws IOException
    {
    	if (data == null)
    	{
    		return null;
    	}
    	// An empty array comes back as the same instance, unencrypted.
    	if (data.length == 0)
    	{
    		return data;
    	}
    	byte[] result;
    	try
    	{
			result = cryptdataSymetric.encrypt(data);
		}
    	catch (IllegalStateException e)
    	{
    		// Every cipher failure reaches callers as an IOException, so they handle a single
    		// exception type.
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	catch (IllegalBlockSizeException e)
    	{
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	catch (BadPaddingException e)
    	{
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	return result;
    }

    /**
     * This method decrypt the data. 
     * @param data the data as base64 encoded data
     * @return the cleared data
     * @throws IOException in case of a error
     */
    public String decrypt(String data) 
    throws IOException
    {
    	if (data == null)
    	{
    		return null;
    	}
    	if (data.length() == 0)
    	{
    		return data;
    	}
		// The Base64 text is ASCII, so the platform charset gives the same bytes here.
		byte[] decodedData = decrypt(Base64.getInstance().decode(data.getBytes()));
		// This uses UTF-8 to match encrypt(String).
		return new String(decodedData, "UTF-8");
    }
    
    /**
     * This method decrypt the data. 
     * @param data the data to decrypt
     * @return the cleared data
     * @throws IOException in case of a error
     */
    public byte[] decrypt(byte[] data)
    throws IOException
    {
    	if (data == null)
    	{
    		return null;
    	}
    	// An empty array comes back unchanged, which mirrors encrypt.
    	if (data.length == 0)
    	{
    		return data;
    	}
    	byte[] result;
    	try
    	{
			result = cryptdataSymetric.decrypt(data);
		}
    	catch (IllegalStateException e)
    	{
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	catch (IllegalBlockSizeException e)
    	{
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	catch (BadPaddingException e)
    	{
    		throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.DEBUG);
		}
    	return result;
    }

    
    /**
     * This method is used to generate a simple base64 key for given length {@link #normalizeKey(int, String)}.
     * @param keyLength the key length
     * @return the key (base64)
     */
    public static String createRandomKey(int keyLength) 
    {
    	// The random string is Base64 encoded and then normalized, so the result has the same form
    	// as any normalized key. Passing it to a constructor normalizes it once more.
    	return normalizeKey(keyLength, Base64.getInstance().encode(RandomGenerator.getInstance().getRandomString(keyLength)));
	}

    /**
     * This method normalizes the given key: the SHA256 hash of the key is cut to the key length <br>
     * and formatted as hex string. If hashing fails, the hash code of the key is cut or padded <br>
     * with '0' to the key length.
     * @param keyLength the key length
     * @param inputKey the input key
     * @return the normalized key
     */
    protected static String normalizeKey(int keyLength, String inputKey) 
    {
		try 
		{
			// Arrays.copyOf keeps the first keyLength hash bytes. Beyond 32 it pads with zero
			// bytes, so 40 gives 32 hash bytes plus 8 zeros. Hex formatting then turns those bytes
			// into text.
			return HexFormatter.toHex(Arrays.copyOf(CryptoHashUtil.getInstance().sha256(inputKey.getBytes("UTF-8")), keyLength));
		} 
		catch (Exception e) 
		{
			// In the fallback, the decimal hash code may start with '-', and the result always has
			// exactly keyLength characters. For example, a hash code of -12345 with keyLength 8
			// gives "-1234500".
			String result = ""+inputKey.hashCode();
			if (result.length() >= keyLength)
			{
				return result.substring(0, keyLength);
			}
			return result+StringHelper.prepareString(keyLength-result.length(), '0');
		}
	}
}

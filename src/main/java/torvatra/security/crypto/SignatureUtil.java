package torvatra.security.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signs data with a private key and verifies the signature with the public key.
 */
public final class SignatureUtil
{
	// this implements the singelton pattern
	private static final SignatureUtil INSTANCE = new SignatureUtil();

	/**
	 * Constructor, this implements the singelton pattern.
	 */
	private SignatureUtil()
	{
	}

	/**
	 * This method returns the instance of this class.
	 * @return the instance
	 */
	public static SignatureUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Signs the data.
	 * @param algorithm the signature algorithm, e.g. SHA256withRSA
	 * @param privateKey the private key
	 * @param data the data to sign
	 * @return the signature
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws SignatureException in case the data could not be signed
	 */
	public byte[] sign(String algorithm, PrivateKey privateKey, byte[] data)
	throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		// A new Signature object on each call, because it keeps state between init, update and
		// sign.
		Signature signature = Signature.getInstance(algorithm);
		signature.initSign(privateKey);
		signature.update(data);
		return signature.sign();
	}

	/**
	 * Verifies the signature of the data.
	 * @param algorithm the signature algorithm, e.g. SHA256withRSA
	 * @param publicKey the public key
	 * @param data the signed data
	 * @param signatureData the signature
	 * @return true if the signature belongs to the data and the key
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws InvalidKeyException in case of a wrong key
	 * @throws SignatureException in case of a malformed signature
	 */
	public boolean verify(String algorithm, PublicKey publicKey, byte[] data, byte[] signatureData)
	throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
	{
		Signature signature = Signature.getInstance(algorithm);
		signature.initVerify(publicKey);
		signature.update(data);
		// A signature that does not match gives false; only a malformed signature throws.
		return signature.verify(signatureData);
	}
}

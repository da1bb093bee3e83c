package torvatra.security.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.GeneralSecurityException;

import org.junit.BeforeClass;
import org.junit.Test;

import torvatra.security.cert.PKIUtil;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Encrypts and decrypts with the crypt classes and signs with the {@link SignatureUtil}.
 */
public class CryptoTest
{
	private static KeyPair keyPair;
	private static KeyPair otherKeyPair;

	/**
	 * Creates the RSA key pairs.
	 * @throws Exception in case of an error
	 */
	@BeforeClass
	public static void createKeys() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		otherKeyPair = generator.generateKeyPair();
	}

	/**
	 * A password is encrypted and decrypted back; another password does not give the input.
	 * @throws Exception in case of an error
	 */
	@Test
	public void testCryptPassword() throws Exception
	{
		String crypted = new CryptPassword("secret").encrypt("The message äöü");
		assertNotEquals("The message äöü", crypted);
		assertEquals("The message äöü", new CryptPassword("secret").decrypt(crypted));
		try
		{
			assertNotEquals("The message äöü", new CryptPassword("wrong").decrypt(crypted));
		}
		catch (IOException expected)
		{
			// wrong padding
		}
	}

	/**
	 * Symmetric encryption with and without envelope gives the input back; the envelope names the algorithm.
	 * @throws Exception in case of an error
	 */
	@Test
	public void testCryptDataSymetricEnvelope() throws Exception
	{
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		ByteArray data = new ByteArray("some data to crypt");

		CryptDataSymetric cbc = CryptDataSymetric.createCryptDataSymetric(key, new byte[16], "AES/CBC/PKCS5Padding");
		assertEquals(data, cbc.decrypt(cbc.encrypt(data)));

		CryptDataSymetric plain = CryptDataSymetric.createCryptDataSymetric(key, "AES");
		ByteArray crypted = plain.encrypt(data);
		assertEquals(data, plain.decrypt(crypted));

		CryptDataSymetric envelope = CryptDataSymetric.createCryptDataSymetric(key, "AES");
		envelope.enableEnvelope(true);
		ByteArray wrapped = envelope.encrypt(data);
		assertTrue(wrapped.startsWith(new ByteArray("CRYPT{AES}")));
		assertEquals(crypted.length() + "CRYPT{AES}".length(), wrapped.length());
		assertEquals(data, envelope.decrypt(wrapped));
		// data without envelope is still decrypted
		assertEquals(data, envelope.decrypt(crypted));
	}

	/**
	 * RSA + AES encrypts and decrypts back to the input; another private key fails.
	 * @throws Exception in case of an error
	 */
	@Test
	public void testCryptDataUtil() throws Exception
	{
		ByteArray content = new ByteArray("A longer content, protected by a random AES key which is crypted with RSA.");
		ByteArray crypted = CryptDataUtil.getInstance().encrypt(keyPair.getPublic(), content);
		assertEquals(content, CryptDataUtil.getInstance().decrypt(keyPair.getPrivate(), crypted));
		try
		{
			CryptDataUtil.getInstance().decrypt(otherKeyPair.getPrivate(), crypted);
			fail("decrypted with the wrong key");
		}
		catch (GeneralSecurityException expected)
		{
			// wrong key
		}
	}

	/**
	 * Keys given as Base64 text sign and verify; a changed message or another key fails to verify.
	 * @throws Exception in case of an error
	 */
	@Test
	public void testSignatureWithKeysFromText() throws Exception
	{
		PKIUtil pkiUtil = new PKIUtil();
		String privateText = "-----BEGIN PRIVATE KEY-----\n" + new String(Base64.getInstance().encode(keyPair.getPrivate().getEncoded()), StandardCharsets.US_ASCII) + "\n-----END PRIVATE KEY-----\n";
		PrivateKey privateKey = pkiUtil.getRSAPrivateKey(new ByteArray(privateText));
		PublicKey publicKey = pkiUtil.getRSAPublicKey(new ByteArray(Base64.getInstance().encode(keyPair.getPublic().getEncoded())));
		assertArrayEquals(keyPair.getPrivate().getEncoded(), privateKey.getEncoded());

		byte[] message = "hello".getBytes(StandardCharsets.UTF_8);
		byte[] signature = SignatureUtil.getInstance().sign("SHA256withRSA", privateKey, message);
		assertTrue(SignatureUtil.getInstance().verify("SHA256withRSA", publicKey, message, signature));
		assertFalse(SignatureUtil.getInstance().verify("SHA256withRSA", publicKey, "hellO".getBytes(StandardCharsets.UTF_8), signature));
		assertFalse(SignatureUtil.getInstance().verify("SHA256withRSA", otherKeyPair.getPublic(), message, signature));
	}
}

package torvatra.security.crypto;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;

/**
 * Base class of the crypt wrappers: it creates the ciphers and handles the optional envelope.<br>
 * With the envelope enabled the crypted data is prefixed by the algorithm name, so a receiver can
 * check which algorithm was used: <code>CRYPT{algorithm}data</code>.
 */
public abstract class AbstractCrypt
{
	/** The envelope start marker. */
	private static final ByteArray ENVELOPE_START = new ByteArray("CRYPT{");

	/** The envelope end marker of the algorithm name. */
	private static final ByteArray ENVELOPE_END = new ByteArray("}");

	/** The provider name or null for the default provider. */
	private String provider;

	/** True if the crypted data is wrapped in an envelope. */
	private boolean envelopeEnabled;

	/** The log information. */
	private LogInformation logInformation;

	/**
	 * Constructor.
	 * @param provider the provider name or null for the default provider
	 */
	protected AbstractCrypt(String provider)
	{
		this.provider = provider;
		// The envelope is off until enableEnvelope(true) is called, so crypted data is plain
		// cipher output by default.
		this.envelopeEnabled = false;
	}

	/**
	 * Gets the provider name.
	 * @return the provider name or null for the default provider
	 */
	public String getProvider()
	{
		return provider;
	}

	/**
	 * Enables or disables the envelope around the crypted data.
	 * @param enable true to wrap crypted data in an envelope
	 */
	public void enableEnvelope(boolean enable)
	{
		this.envelopeEnabled = enable;
	}

	/**
	 * Returns if the envelope is enabled.
	 * @return true if the crypted data is wrapped in an envelope
	 */
	public boolean isEnvelopeEnabled()
	{
		return envelopeEnabled;
	}

	/**
	 * Gets the log information.
	 * @return the log information, can be null
	 */
	public LogInformation getLogInformation()
	{
		return logInformation;
	}

	/**
	 * Sets the log information.
	 * @param logInformation the log information
	 */
	public void setLogInformation(LogInformation logInformation)
	{
		this.logInformation = logInformation;
	}

	/**
	 * Creates a cipher.
	 * @param provider the provider name or null for the default provider
	 * @param algorithm the algorithm (transformation), e.g. AES/CBC/PKCS5Padding
	 * @return the cipher
	 * @throws NoSuchAlgorithmException in case of a wrong algorithm
	 * @throws NoSuchProviderException in case of a wrong provider
	 * @throws NoSuchPaddingException in case of a wrong padding
	 */
	protected Cipher getCipher(String provider, String algorithm)
	throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
	{
		// A blank provider name is handled like null and gives the default provider.
		if (provider == null || provider.trim().length() == 0)
		{
			return Cipher.getInstance(algorithm);
		}
		return Cipher.getInstance(algorithm, provider);
	}

	/**
	 * Wraps the crypted data in an envelope, if the envelope is enabled.
	 * @param algorithm the used algorithm
	 * @param data the crypted data
	 * @return the data, in an envelope if enabled
	 */
	protected ByteArray wrapUpData(String algorithm, byte[] data)
	{
		if (!envelopeEnabled)
		{
			// Without the envelope only the cipher output is returned, so a receiver cannot tell
			// the algorithm from the data.
			return new ByteArray(data);
		}
		// For algorithm "RSA" the result is the bytes of "CRYPT{RSA}" followed by the crypted
		// data.
		ByteArray result = new ByteArray(ENVELOPE_START);
		result.append(new ByteArray(algorithm.getBytes(StandardCharsets.UTF_8)));
		result.append(ENVELOPE_END);
		result.append(data);
		return result;
	}

	/**
	 * Takes the crypted data out of its envelope. With the envelope disabled, or for data without
	 * an envelope, the data is copied unchanged.
	 * @param data the data, in an envelope or not
	 * @param result the crypted data without envelope is appended here
	 * @return the algorithm name of the envelope or null if there is none
	 */
	protected String unWrapData(ByteArray data, ByteArray result)
	{
		// The envelope is only removed when it is enabled here as well. With it disabled, data
		// starting with "CRYPT{" is passed on unchanged, prefix included.
		if (envelopeEnabled && data.startsWith(ENVELOPE_START))
		{
			int idx = data.indexOf(ENVELOPE_END);
			// The start marker holds no "}", so the first "}" ends the algorithm name. For
			// "CRYPT{RSA}..." idx is 9, the name lies between index 6 and 9 and the data starts at
			// index 10. Without a "}" the data is copied whole.
			if (idx > 0)
			{
				String algorithm = new String(data.getBytes(ENVELOPE_START.length(), idx).toBytes(), StandardCharsets.UTF_8);
				result.append(data.getBytes(idx + ENVELOPE_END.length(), data.length()));
				if (getLogger().isDebugEnabled())
				{
					getLogger().debug(getLogInformation(), "Envelope found with algorithm '" + algorithm + "'.");
				}
				return algorithm;
			}
		}
		result.append(data);
		return null;
	}

	/**
	 * Gets the logger of the implementation.
	 * @return the logger
	 */
	protected abstract Logger getLogger();
}

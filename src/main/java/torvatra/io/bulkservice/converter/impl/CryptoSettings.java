package torvatra.io.bulkservice.converter.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.security.crypto.CryptDataSymetric;
import torvatra.util.StringHelper;
import torvatra.util.encoding.Base64;

/**
 * The crypto settings of the encrypt and decrypt registries, read from the <code>crypto.*</code> keys of a connection (prefix
 * removed):
 * <ul>
 * <li><code>key</code>: the secret key, Base64 (e.g. 16 bytes for AES-128), required</li>
 * <li><code>algorithm</code>: the cipher algorithm, default AES</li>
 * <li><code>fields</code>: the comma separated names of the fields to encrypt; empty or missing for all fields</li>
 * </ul>
 */
final class CryptoSettings
{
    /** The default algorithm. */
    private static final String DEFAULT_ALGORITHM = "AES";

    /** The cipher. */
    private final CryptDataSymetric crypt;

    /** The field names. */
    private final List<String> fieldNames;

    /**
     * Constructor.
     *
     * @param prop the settings
     * @throws BulkServiceException if the key is missing or the cipher could not be created
     */
    CryptoSettings(Properties prop) throws BulkServiceException
    {
        // A null prop fails here as a missing key, so the later prop.getProperty calls never see
        // null.
        String key = (prop == null) ? null : prop.getProperty("key");
        if (key == null || key.trim().isEmpty())
        {
            throw new BulkServiceException("Missing crypto setting 'key'!");
        }
        // The default applies only when the key is absent; a blank value stays blank after
        // trimming.
        String algorithm = prop.getProperty("algorithm", DEFAULT_ALGORITHM).trim();
        try
        {
            // Any failure, such as bad Base64 or an unknown algorithm, is rethrown below with the
            // cause kept.
            crypt = CryptDataSymetric.createCryptDataSymetric(Base64.getInstance().decode(key.trim().getBytes()), algorithm);
        }
        catch (Exception e)
        {
            throw new BulkServiceException("Could not create cipher " + algorithm + ": " + e.getMessage(), e);
        }
        fieldNames = new ArrayList<String>();
        String fields = prop.getProperty("fields", "");
        for (String name : StringHelper.splitAsList(fields, ","))
        {
            // Blank entries are skipped, so " Name , ,ID" gives [name, id].
            if (!name.trim().isEmpty())
            {
                fieldNames.add(name.trim().toLowerCase());
            }
        }
    }

    /**
     * Returns the cipher.
     *
     * @return the cipher
     */
    CryptDataSymetric getCrypt()
    {
        return crypt;
    }

    /**
     * Returns the names (lower case) of the fields to encrypt.
     *
     * @return the names, empty for all fields
     */
    List<String> getFieldNames()
    {
        return fieldNames;
    }

    /**
     * Tells if a field is encrypted.
     *
     * @param fieldName the field name
     * @return true if the field is encrypted
     */
    boolean isSelected(String fieldName)
    {
        // An empty list selects every field, even one without a name; otherwise a null name is
        // never selected.
        return fieldNames.isEmpty() || (fieldName != null && fieldNames.contains(fieldName.toLowerCase()));
    }
}

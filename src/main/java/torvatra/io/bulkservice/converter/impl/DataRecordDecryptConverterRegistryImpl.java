package torvatra.io.bulkservice.converter.impl;

import java.util.Properties;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * Decrypts the selected fields of the records (settings see {@link CryptoSettings}), which hold the Base64 text of the encrypted
 * bytes as written by {@link DataRecordEncryptConverterRegistryImpl}: the result is the decrypted text, or, for a mapped field (see
 * {@link #setDataFieldMapping(IDataField, Class)}), the decrypted value in the mapped type. Empty values stay empty.
 *
 * @param <T> the record type
 */
public class DataRecordDecryptConverterRegistryImpl<T> extends DataRecordConverterRegistryImpl<T>
{
    /** The settings. */
    private CryptoSettings settings;

    /** The converter of the selected fields which are not mapped. */
    private AbstractDataFieldConverter<?> stringConverter;

    /**
     * Constructor.
     *
     * @param prop the crypto settings
     * @throws BulkServiceException if the settings are not valid
     */
    public DataRecordDecryptConverterRegistryImpl(Properties prop) throws BulkServiceException
    {
        super();
        settings = new CryptoSettings(prop);
        stringConverter = createConverter(String.class);
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractDataFieldConverter<?> getConverter(String fieldName)
    {
        AbstractDataFieldConverter<?> converter = super.getConverter(fieldName);
        // Only unmapped fields fall back to text. Selected ones decrypt to a String, and
        // unselected ones keep a null converter.
        if (converter == null && settings.isSelected(fieldName))
        {
            converter = stringConverter;
        }
        return converter;
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractDataFieldConverter<?> createConverter(Class<?> dataType)
    {
        AbstractDataFieldConverter<?> converter = super.createConverter(dataType);
        if (converter != null)
        {
            // Every converter this registry creates, mapped types included, is given the
            // decryption and the selected field names.
            converter.setDecryption(settings.getCrypt(), settings.getFieldNames());
        }
        return converter;
    }
}

package torvatra.io.bulkservice.converter.impl;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Encrypts the selected fields of the records (settings see {@link CryptoSettings}): a value is taken as text (see
 * {@link DataFieldStringConverterImpl}, byte arrays as they are), encrypted and replaced by the Base64 text of the encrypted bytes.
 * Mapped fields (see {@link #setDataFieldMapping(IDataField, Class)}) are converted before. Empty values stay empty.
 *
 * @param <T> the record type
 */
public class DataRecordEncryptConverterRegistryImpl<T> extends DataRecordConverterRegistryImpl<T>
{
    /** The settings. */
    private CryptoSettings settings;

    /** The converter of values into text. */
    private DataFieldStringConverterImpl stringConverter;

    /**
     * Constructor.
     *
     * @param prop the crypto settings
     * @throws BulkServiceException if the settings are not valid
     */
    public DataRecordEncryptConverterRegistryImpl(Properties prop) throws BulkServiceException
    {
        super();
        settings = new CryptoSettings(prop);
        stringConverter = new DataFieldStringConverterImpl();
    }

    /** {@inheritDoc} */
    @Override
    protected IDataField convertField(long recordNumber, int fieldNumber, IDataField field) throws BulkServiceException
    {
        // Mapped fields are converted first, so the text that gets encrypted is that of the
        // converted value.
        IDataField result = super.convertField(recordNumber, fieldNumber, field);
        // A null result, empty data or an unselected field passes through unchanged, so empty
        // values are never encrypted.
        if (result == null || result.getData() == null || !settings.isSelected(result.getFieldName()))
        {
            return result;
        }
        byte[] plain;
        if (result.getData() instanceof ByteArray)
        {
            // Byte arrays are encrypted as their raw bytes, not through their text form.
            plain = ((ByteArray)result.getData()).toBytes();
        }
        else
        {
            // Every other value is encrypted as the UTF-8 bytes of its text form.
            plain = ((String)stringConverter.convert(recordNumber, fieldNumber, result).getData()).getBytes(StandardCharsets.UTF_8);
        }
        try
        {
            ByteArray encrypted = settings.getCrypt().encrypt(new ByteArray(plain));
            // The copy keeps the name, sizes and static and default data. The class becomes String
            // because the value is now Base64 text.
            DataFieldDefinition definition = new DataFieldDefinition(result);
            definition.setDataObjectType(String.class);
            return new DataField(definition, Base64.getInstance().encode(encrypted).toString());
        }
        catch (Exception e)
        {
            // Any failure, unchecked ones included, is wrapped with the field name and record
            // number.
            throw new BulkServiceException("Could not encrypt field " + result.getFieldName() + " of record " + recordNumber + ": " + e.getMessage(), e);
        }
    }
}

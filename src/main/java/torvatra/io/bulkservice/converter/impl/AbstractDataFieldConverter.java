package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.security.crypto.CryptDataSymetric;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Base class of the field converters: {@link #convert(long, int, IDataField)} dispatches on the class of the field value to the
 * convert method of that type, which returns the value in the type of the converter.<br>
 * Values which are read as text (strings and byte arrays) pass {@link #decrypt(String, String)} first: if a decryption is set for
 * the field, the text is taken as Base64 of the encrypted bytes and decrypted, else it is returned as it is.
 *
 * @param <T> the type the values are converted into
 */
public abstract class AbstractDataFieldConverter<T>
{
    /** The date format of dates as text. */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The type the values are converted into. */
    private Class<T> dataType;

    /** The size of converted fields which have none. */
    private int defaultSize;

    /** The data type size of converted fields. */
    private int defaultDataTypeSize;

    /** The date format. */
    private DateFormat dateFormat;

    /** The decimal format. */
    private DecimalFormat decimalFormat;

    /** The decryption, <code>null</code> for none. */
    private CryptDataSymetric decryption;

    /** The names (lower case) of the fields to decrypt; empty for all fields. */
    private Set<String> decryptFieldNames;

    /**
     * Constructor.
     *
     * @param dataType the type the values are converted into
     * @param defaultSize the size of converted fields which have none
     * @param defaultDataTypeSize the data type size of converted fields
     */
    protected AbstractDataFieldConverter(Class<T> dataType, int defaultSize, int defaultDataTypeSize)
    {
        this.dataType = dataType;
        this.defaultSize = defaultSize;
        this.defaultDataTypeSize = defaultDataTypeSize;
        // SimpleDateFormat is not thread-safe, so a converter shared by several threads must not
        // format dates with it at the same time.
        this.dateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Locale.ENGLISH gives '.' as decimal point on every platform; up to ten fraction digits
        // are kept and trailing zeros dropped, e.g. 12.50 becomes "12.5" and 1/3 becomes
        // "0.3333333333".
        this.decimalFormat = new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Grouping stays off, so 1234567 is written "1234567" and not "1,234,567".
        this.decimalFormat.setGroupingUsed(false);
        // No decryption by default; an empty name set means "all fields" only once a decryption is
        // set.
        this.decryption = null;
        this.decryptFieldNames = new HashSet<String>();
    }

    /**
     * Returns the type the values are converted into.
     *
     * @return the data type
     */
    public Class<T> getDataType()
    {
        return dataType;
    }

    /**
     * Converts a field into a field of the type of this converter.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number (0-based)
     * @param dataField the field
     * @return the converted field (its definition names the type of this converter)
     * @throws BulkServiceException if the value could not be converted
     */
    public IDataField convert(long recordNumber, int fieldNumber, IDataField dataField) throws BulkServiceException
    {
        // The result gets a new definition, so setting its type leaves the definition of the
        // incoming field as it is.
        DataFieldDefinition definition = new DataFieldDefinition(dataField);
        definition.setDataObjectType(dataType);
        // A null field or null value calls no convert method; the result then holds null in the
        // type of this converter.
        Object data = (dataField == null) ? null : dataField.getData();
        T result = null;
        // Date is tested first, so subclasses such as java.sql.Timestamp also go to convertDate.
        if (data instanceof Date)
        {
            result = convertDate(recordNumber, fieldNumber, (Date)data, definition);
        }
        else if (data instanceof Boolean)
        {
            result = convertBoolean(recordNumber, fieldNumber, (Boolean)data, definition);
        }
        else if (data instanceof Byte)
        {
            result = convertByte(recordNumber, fieldNumber, (Byte)data, definition);
        }
        else if (data instanceof Character)
        {
            result = convertCharacter(recordNumber, fieldNumber, (Character)data, definition);
        }
        else if (data instanceof Float)
        {
            result = convertFloat(recordNumber, fieldNumber, (Float)data, definition);
        }
        else if (data instanceof Double)
        {
            result = convertDouble(recordNumber, fieldNumber, (Double)data, definition);
        }
        else if (data instanceof BigDecimal)
        {
            result = convertBigDecimal(recordNumber, fieldNumber, (BigDecimal)data, definition);
        }
        else if (data instanceof Short)
        {
            result = convertShort(recordNumber, fieldNumber, (Short)data, definition);
        }
        else if (data instanceof Integer)
        {
            result = convertInteger(recordNumber, fieldNumber, (Integer)data, definition);
        }
        else if (data instanceof Long)
        {
            result = convertLong(recordNumber, fieldNumber, (Long)data, definition);
        }
        else if (data instanceof BigInteger)
        {
            result = convertBigInteger(recordNumber, fieldNumber, (BigInteger)data, definition);
        }
        else if (data instanceof String)
        {
            result = convertString(recordNumber, fieldNumber, (String)data, definition);
        }
        else if (data instanceof ByteArray)
        {
            result = convertByteArray(recordNumber, fieldNumber, (ByteArray)data, definition);
        }
        else if (data != null)
        {
            // Any other class, other Number types such as AtomicLong too, goes to
            // convertUserDefinedObject.
            result = convertUserDefinedObject(recordNumber, fieldNumber, data, definition);
        }
        // A positive size of the field is kept, otherwise defaultSize is used; e.g. size 0 with
        // defaultSize 255 gives 255. The data type size is always defaultDataTypeSize, whatever
        // the field had.
        long size = definition.getSize() > 0 ? definition.getSize() : defaultSize;
        return new DataField(definition, result, defaultDataTypeSize, (int)size);
    }

    /**
     * Sets the decryption of the text values.
     *
     * @param decryption the decryption, <code>null</code> for none
     * @param fieldNames the names of the fields to decrypt; empty or <code>null</code> for all fields
     */
    void setDecryption(CryptDataSymetric decryption, Collection<String> fieldNames)
    {
        this.decryption = decryption;
        // A new set on every call, so names from an earlier call never remain and the caller's
        // collection is not kept.
        this.decryptFieldNames = new HashSet<String>();
        if (fieldNames != null)
        {
            for (String name : fieldNames)
            {
                // Lower-cased so that matching ignores case, e.g. "Name" and "NAME" select the
                // same field.
                decryptFieldNames.add(name.toLowerCase());
            }
        }
    }

    /**
     * Decrypts a text value if a decryption is set for the field: the text is the Base64 form of the encrypted bytes, the result
     * the decrypted bytes as UTF-8 text.
     *
     * @param fieldName the field name
     * @param data the value
     * @return the decrypted value or the value itself
     * @throws BulkServiceException if the value could not be decrypted
     */
    protected String decrypt(String fieldName, String data) throws BulkServiceException
    {
        // Null stays null even when a decryption is set.
        if (data == null || !isDecrypted(fieldName))
        {
            return data;
        }
        // Base64 text is plain ASCII, so it is taken as US-ASCII bytes; the decrypted bytes are
        // read as UTF-8, so the writing side must have encoded the text as UTF-8.
        return new String(decrypt(fieldName, new ByteArray(data.getBytes(StandardCharsets.US_ASCII))).toBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Decrypts a value if a decryption is set for the field: the bytes are the Base64 form of the encrypted bytes, the result the
     * decrypted bytes.
     *
     * @param fieldName the field name
     * @param data the value
     * @return the decrypted value or the value itself
     * @throws BulkServiceException if the value could not be decrypted
     */
    protected ByteArray decrypt(String fieldName, ByteArray data) throws BulkServiceException
    {
        if (data == null || !isDecrypted(fieldName))
        {
            return data;
        }
        try
        {
            // Any failure, malformed Base64 or a failed decryption, becomes a BulkServiceException
            // that names the field but not the value.
            return decryption.decrypt(Base64.getInstance().decode(data));
        }
        catch (Exception e)
        {
            throw new BulkServiceException("Could not decrypt field " + fieldName + ": " + e.getMessage(), e);
        }
    }

    /**
     * Tells if the field is decrypted.
     *
     * @param fieldName the field name
     * @return true if a decryption is set for the field
     */
    private boolean isDecrypted(String fieldName)
    {
        // An empty name set selects every field; with names set, a field without a name is never
        // decrypted. Example: names {"card"} decrypt "Card" but not "number".
        return decryption != null && (decryptFieldNames.isEmpty() || (fieldName != null && decryptFieldNames.contains(fieldName.toLowerCase())));
    }

    /**
     * Returns the format of dates as text.
     *
     * @return the date format
     */
    protected DateFormat getDateFormat()
    {
        // Returns the shared instance, not a copy: a change to its pattern or time zone affects
        // all conversions of this converter.
        return dateFormat;
    }

    /**
     * Returns the format of numbers as text (no grouping, '.' as decimal point).
     *
     * @return the decimal format
     */
    protected DecimalFormat getDecimalFormat()
    {
        // Also shared: a change to it affects every number later formatted by this converter, and
        // DecimalFormat is not synchronized.
        return decimalFormat;
    }

    /**
     * Converts a date.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a boolean.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a byte.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a character.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a float.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a double.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a big decimal.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a short.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts an integer.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a long.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a big integer.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a string.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a byte array.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;

    /**
     * Converts a value of any other type.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param data the value
     * @param dataFieldDefinition the field definition
     * @return the converted value
     * @throws BulkServiceException if the value could not be converted
     */
    protected abstract T convertUserDefinedObject(long recordNumber, int fieldNumber, Object data, IDataFieldDefinition dataFieldDefinition)
        throws BulkServiceException;
}

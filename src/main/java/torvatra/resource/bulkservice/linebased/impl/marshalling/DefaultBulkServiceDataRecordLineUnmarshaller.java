package torvatra.resource.bulkservice.linebased.impl.marshalling;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.exception.BulkServiceDataFieldException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.StackTraceLogger;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineUnmarshaller;
import torvatra.util.ByteArray;
import torvatra.util.DateHelper;
import torvatra.util.StringHelper;
import torvatra.util.encoding.Base64;

/**
 * This unmarshaller class converts the raw field data of a line into typed data fields. Byte arrays 
 * (binary data) are taken without any conversion or, if configured, decoded from base64.
 * 
 */
public class DefaultBulkServiceDataRecordLineUnmarshaller extends AbstractBulkServiceDataRecordLineUnmarshaller implements
    IBulkServiceDataRecordLineUnmarshaller<ByteArray>
{
    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineUnmarshaller using the default parameters: <br>
     * <ul>
     * <li>separator = "|"</li>
     * <li>Start and end line, start and end field = null</li>
     * <li>timestamp format = "yyyy-MM-dd HH:mm:ss"</li>
     * <li>locale = OS default</li>
     * <li>convert byte array into base64 = true</li>
     * <li>quote new line = false</li>
     * <li>double quote = true</li>
     * </ul>
     */
    public DefaultBulkServiceDataRecordLineUnmarshaller()
    {
        // Defaults for this constructor are: `|` separator, no delimiters, the OS locale, base64
        // decoding on, newline restoring off and delimiter collapsing on.
        super(null, "|", null, null, null, null, 
              "yyyy-MM-dd HH:mm:ss", Locale.getDefault(), true, false, true);
    }

    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineUnmarshaller using the given parameters: <br>
     * <ul>
     * <li>timestamp format = "yyyy-MM-dd HH:mm:ss"</li>
     * <li>Start and end line, start and end field = null</li>
     * <li>locale = OS default</li>
     * <li>convert byte array into base64 = true</li>
     * <li>quote new line = false</li>
     * <li>double quote = true</li>
     * </ul>
     * 
     * @param separator the column separator.
     */
    public DefaultBulkServiceDataRecordLineUnmarshaller(String separator)
    {
        super(null, separator, null, null, null, null, 
              "yyyy-MM-dd HH:mm:ss", Locale.getDefault(), true, false, true);
    }

    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineUnmarshaller using the given parameters: <br>
     * 
     * @param encoding the encoding the unmarshaller should use, may be null.
     * @param separator the column separator.
     * @param startLine the start identifier for a line, may be null.
     * @param endLine the end identifier for a line, may be null.
     * @param startField the start identifier for a field, may be null.
     * @param endField the end identifier for a field, may be null.
     * @param timeStampFormat The timestamp format.
     * @param locale the locale to be used to format the timestamp.
     * @param convertByteArrayIntoBase64 decode byte arrays from base64 while unmarshalling.
     * @param removeLFCR replace the quoted '\r' and '\n' with the real characters while unmarshalling.
     * @param removeDoubleDelimiter remove double delimiter characters for fields ("" => ")
     */
    public DefaultBulkServiceDataRecordLineUnmarshaller(String encoding, String separator, String startLine, String endLine,
                                                        String startField, String endField, String timeStampFormat,
                                                        Locale locale, boolean convertByteArrayIntoBase64,
                                                        boolean removeLFCR, boolean removeDoubleDelimiter)
    {
        // The last three flags map onto base64 decoding, newline restoring and delimiter
        // collapsing, in that order.
        super(encoding, separator, startLine, endLine, startField, endField, timeStampFormat, locale,
              convertByteArrayIntoBase64, removeLFCR, removeDoubleDelimiter);
    }

    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineUnmarshaller using the given parameters: <br>
     * 
     * @param processor the data record processor to be used.
     */
    public DefaultBulkServiceDataRecordLineUnmarshaller(AbstractBulkServiceDataRecordLineProcessor processor)
    {
        // All settings come from the given processor, so the same configuration can be shared with
        // a marshaller.
        super(processor);
    }

    /**
     * Converts and creates a data field: <br>
     * 
     * @param fieldNumber the number of the field.
     * @param dataField the data field content.
     * @param fieldDefinition the object describing the field.
     * @return the data field instance.
     * @throws BulkServiceDataFieldException on any error.
     */
    @Override
    protected IDataField convertData(final int fieldNumber, final ByteArray dataField, 
                                     final IDataFieldDefinition fieldDefinition)
        throws BulkServiceDataFieldException
    {
        // Null input and zero-length input are treated alike as a null value. For a non-nullable
        // definition this is an error; with no definition, a null field is always accepted.
        if (dataField == null || dataField.length() == 0)
        {
            if (fieldDefinition != null && !fieldDefinition.isNullable())
            {
                // Column numbers in unmarshaller messages are 1-based (fieldNumber + 1), while
                // marshaller messages show fieldNumber unchanged. The raw text stored with the
                // error is built by concatenation, so null input appears as `null`.
                throw new BulkServiceDataFieldException("Error in data feed. Expected a non nullable filed but " +
                                                        "received null (column: " + (fieldNumber + 1) + ")!", 
                                                        fieldNumber, 
                                                        new DataField(fieldDefinition, "" + dataField));
            }
            // A nullable empty field yields a DataField with null data, not an empty string. This
            // holds even for String and ByteArray types.
            return new DataField(fieldDefinition, null); 
        }
        
        Object data = null;
        if (fieldDefinition == null || fieldDefinition.getDataObjectType() == null)
        {
            // Without a definition or a declared type, no conversion is done. The raw bytes are
            // kept and the field is named after its 0-based field number.
            return new DataField("" + fieldNumber, dataField, dataField.length(), -1L, -1L, false);
        }
        
        try
        {
            // Only java.util.Date is matched here, while the marshaller also accepts
            // java.sql.Date. A java.sql.Date definition falls through to convertUserDefinedObject
            // and fails.
            if (Date.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertDate(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Boolean.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertBoolean(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Byte.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertByte(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Character.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertCharacter(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Double.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertDouble(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Float.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertFloat(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Long.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertLong(fieldNumber, dataField, fieldDefinition);
            } 
            else if (Integer.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertInteger(fieldNumber, dataField, fieldDefinition);
            } 
            else if (BigInteger.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertBigInteger(fieldNumber, dataField, fieldDefinition);
            } 
            else if (BigDecimal.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertBigDecimal(fieldNumber, dataField, fieldDefinition);
            } 
            else if (String.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertString(fieldNumber, dataField, fieldDefinition);
            } 
            else if (ByteArray.class.equals(fieldDefinition.getDataObjectType()))
            {
                data = convertByteArray(fieldNumber, dataField, fieldDefinition);
            } 
            else 
            {
                // Types that are not listed always fail, because convertUserDefinedObject throws.
                data = convertUserDefinedObject(fieldNumber, dataField, fieldDefinition);
            }
            return new DataField(fieldDefinition, data);
        }
        catch (BulkServiceException e)
        {
            // Conversion failures are rethrown as a field exception that keeps the field number
            // and the raw text. The original exception type is not kept.
            throw new BulkServiceDataFieldException(e.getMessage(), 
                                                    fieldNumber, 
                                                    new DataField(fieldDefinition, "" + dataField));
        }
    }
    
    /**
     * Converts the data into a date value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the date.
     * @throws BulkServiceException on any error.
     */
    public Date convertDate(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Dates are parsed by DateHelper, not with this instance's timestamp format and
            // locale.
            return DateHelper.getInstance().parseDate(dataField.toString());
        }
        catch (RuntimeException e)
        {
            throw new BulkServiceException("Could not convert date (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a boolean value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the boolean.
     * @throws BulkServiceException on any error.
     */
    public Boolean convertBoolean(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        final String data = dataField.toString();
        // These case-insensitive tokens mean true: `1`, `on`, `yes`, `y`, `j`, `ja` and `true`.
        // Every other text, including unknown or misspelled text, gives FALSE and never an error.
        if ("1".equals(data) || "on".equalsIgnoreCase(data) || "yes".equalsIgnoreCase(data) ||  "y".equalsIgnoreCase(data) ||
            "j".equalsIgnoreCase(data) || "ja".equalsIgnoreCase(data) || Boolean.TRUE.toString().equalsIgnoreCase(data))
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Converts the data into a byte value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the byte.
     * @throws BulkServiceException on any error.
     */
    public Byte convertByte(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Byte accepts only -128 to 127, so `200` fails with a BulkServiceException.
            return Byte.parseByte(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert byte (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a character value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the character.
     * @throws BulkServiceException on any error.
     */
    public Character convertCharacter(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Only the first character is kept; for example, `ab` reads as `a`.
            return dataField.toString().charAt(0);
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert character (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a double value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the double.
     * @throws BulkServiceException on any error.
     */
    public Double convertDouble(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Double.parseDouble accepts Java literal syntax such as `1.5` or `1e3`, but not
            // grouping separators or a comma as the decimal point.
            return Double.parseDouble(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert double (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a float value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the float.
     * @throws BulkServiceException on any error.
     */
    public Float convertFloat(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            return Float.parseFloat(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert float (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a long value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the long.
     * @throws BulkServiceException on any error.
     */
    public Long convertLong(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Long.parseLong accepts only an optional sign and digits, so text like `1,000` or
            // `1.0` fails.
            return Long.parseLong(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert long (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into an integer value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the integer.
     * @throws BulkServiceException on any error.
     */
    public Integer convertInteger(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // Values outside the int range, such as 2147483648, fail here instead of wrapping
            // around.
            return Integer.parseInt(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert integer (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a big integer value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the big integer.
     * @throws BulkServiceException on any error.
     */
    public BigInteger convertBigInteger(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            return new BigInteger(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert big integer (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a big decimal value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the big decimal.
     * @throws BulkServiceException on any error.
     */
    public BigDecimal convertBigDecimal(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (dataField == null)
        {
            return null;
        }
        try
        {
            // The scale is kept as written, so `1.50` keeps scale 2.
            return new BigDecimal(dataField.toString());
        }
        catch (NumberFormatException e)
        {
            throw new BulkServiceException("Could not convert big decimal (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a string value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the string.
     * @throws BulkServiceException on any error.
     */
    public String convertString(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        try
        {
            // Newline restoring runs before delimiter collapsing, which is the reverse of the
            // order the marshaller applies them.
            String result = convertToString(dataField);
            if (quoteNewline())
            {
                // Literal backslash sequences `\r` and `\n` are turned back into real CR and LF
                // characters. This only happens when quoteNewline is on, and the default
                // constructors here turn it off, unlike the marshaller's defaults.
                result = StringHelper.replace(StringHelper.replace(result, "\\r", "\r"), "\\n", "\n");
            }
            if (doubleQuote())
            {
                if (getStartField() != null && getStartField().length() > 0)
                {
                    // This reverses the marshaller's doubling, so for startField `"` the text
                    // `a""b` reads as `a"b`. The condition for each delimiter must stay identical
                    // to the one in the marshaller, or round trips change the text.
                    result = StringHelper.replace(result, getStartField() + getStartField(), getStartField());
                }
                if (getEndField() != null && getEndField().length() > 0 && 
                    (getStartField() == null || getStartField().length() == 0 || 
                     (getStartField() != null && getStartField().length() > 0 && !getEndField().equals(getStartField()))))
                {
                    // The end delimiter is collapsed only when it differs from the start
                    // delimiter. When they are equal, the start-field step has already collapsed
                    // every pair.
                    result = StringHelper.replace(result, getEndField() + getEndField(), getEndField());
                }            
            }
            return result;
        }
        catch (RuntimeException e)
        {
            throw new BulkServiceException("Could not convert raw data (column: " + (fieldNumber + 1) + "): " + 
                                           e.getMessage() + "(" + dataField + ")");
        }
    }

    /**
     * Converts the data into a byte array value.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return the byte array.
     * @throws BulkServiceException on any error.
     */
    public ByteArray convertByteArray(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
        throws BulkServiceException
    {
        if (convertByteArrayIntoBase64()) 
        {
            try
            {
                // Base64 decoding is on by default for this class. Input that is not valid base64
                // is reported with the raw text included in the message.
                return Base64.getInstance().decode(dataField);
            }
            catch (RuntimeException e)
            {
                throw new BulkServiceException("Could not convert raw data (column: " + (fieldNumber + 1) + "): " + 
                                               e.getMessage() + "(" + dataField + ")");
            }
        }
        // With base64 off, the input bytes are returned as they are.
        return dataField;
    }

    /**
     * Handles data of an unknown object type; always fails.
     *
     * @param fieldNumber the column.
     * @param dataField the data field.
     * @param fieldDefinition the field definition
     * @return never returns normally.
     * @throws BulkServiceException always, the object type is unknown.
     */
    public Object convertUserDefinedObject(final int fieldNumber, final ByteArray dataField, final IDataFieldDefinition fieldDefinition)
    throws BulkServiceException
    {
        // convertData only calls this method with a non-null definition that has a type, so the
        // message always names the type.
        String msg = "Unknown object type: " + fieldDefinition.getDataObjectType() + " (column: " + (fieldNumber + 1) + ")";
        // The message is logged first so that the unknown type is recorded even if the caller
        // discards the exception.
        StackTraceLogger.getInstance().log(msg);
        
        throw new BulkServiceException(msg);
    }
}

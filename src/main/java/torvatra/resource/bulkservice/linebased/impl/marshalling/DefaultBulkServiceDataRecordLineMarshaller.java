package torvatra.resource.bulkservice.linebased.impl.marshalling;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.logger.StackTraceLogger;
import torvatra.util.ByteArray;
import torvatra.util.StringHelper;
import torvatra.util.encoding.Base64;

/**
 * This marshaller class converts the fields of a data record into strings. Byte arrays (binary data) 
 * are written without any conversion or, if configured, converted into base64.
 *  
 */
public class DefaultBulkServiceDataRecordLineMarshaller
    extends AbstractBulkServiceDataRecordLineMarshaller
{   
    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineMarshaller using the default parameters: <br>
     * <ul>
     * <li>separator = "|"</li>
     * <li>newline = "\n"</li>
     * <li>start and end line, start and end field = null</li>
     * <li>timestamp format = "yyyy-MM-dd HH:mm:ss"</li>
     * <li>locale = OS default</li>
     * <li>convert byte array into base64 = false</li>
     * <li>quote newline = true</li>
     * <li>doubleQuote = true</li>
     * </ul>
     *
     */
    public DefaultBulkServiceDataRecordLineMarshaller()
    {        
        // Defaults for this constructor are: no encoding, `|` separator, no line or field
        // delimiters, `\n` newline, the OS locale, no base64, newline quoting on and delimiter
        // doubling on.
        super(null, "|", null, null, null, null, "\n", 
              "yyyy-MM-dd HH:mm:ss", Locale.getDefault(), false, true, true);
    }
    
    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineMarshaller using the given parameters: <br>
     * <ul>
     * <li>timestamp format = "yyyy-MM-dd HH:mm:ss"</li>
     * <li>start and end line, start and end field = null</li>
     * <li>locale = OS default</li>
     * <li>convert byte array into base64 = false</li>
     * <li>quote newline = true</li>
     * <li>doubleQuote = true</li>
     * </ul>
     * 
     * @param dataSeparator the column separator.
     * @param newline the newline.
     */
    public DefaultBulkServiceDataRecordLineMarshaller(String dataSeparator, String newline)
    {
        // Same defaults as the no-argument constructor, except that the separator and newline are
        // supplied by the caller.
        super(null, dataSeparator, null, null, null, null, newline, 
              "yyyy-MM-dd HH:mm:ss", Locale.getDefault(), false, true, true);
    }
    
    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineMarshaller using the given parameters: <br>
     * 
     * @param encoding the encoding the marshaller should use, may be null.
     * @param dataSeparator the column separator.     
     * @param newline the newline.
     * @param timeStampFormat The timestamp format.
     * @param locale the locale to be used to format the timestamp.
     * @param convertByteArrayIntoBase64 convert byte array into base64 while marshalling
     * @param quoteNewline if true, the newline gets replaced with its quoted form
     * @param doubleQuote if true and field delimiter is inside field, the delimiter is doubled
     */
    public DefaultBulkServiceDataRecordLineMarshaller(String encoding, String dataSeparator, String newline, String timeStampFormat,
                                                      Locale locale, boolean convertByteArrayIntoBase64, boolean quoteNewline, boolean doubleQuote)
    {
        // Line and field delimiters are always null here, so delimiter doubling in convertString
        // has nothing to double.
        super(encoding, dataSeparator, null, null, null, null, newline, timeStampFormat, locale, convertByteArrayIntoBase64, quoteNewline, doubleQuote);
    }

    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineMarshaller using the given parameters: <br>
     * 
     * @param encoding the encoding the marshaller should use, may be null.
     * @param dataSeparator the column separator.     
     * @param startLine the start identifier for a line, may be null.
     * @param endLine the end identifier for a line, may be null.
     * @param startField the start identifier for a field, may be null.
     * @param endField the end identifier for a field, may be null.
     * @param newline the newline.
     * @param timeStampFormat The timestamp format.
     * @param locale the locale to be used to format the timestamp.
     * @param convertByteArrayIntoBase64 convert byte array into base64 while marshalling
     * @param quoteNewline if true, the newline gets replaced with its quoted form
     * @param doubleQuote if true and field delimiter is inside field, the delimiter is doubled
     */
    public DefaultBulkServiceDataRecordLineMarshaller(String encoding, String dataSeparator, 
                                                      String startLine, String endLine, String startField, String endField, 
                                                      String newline, String timeStampFormat, Locale locale, 
                                                      boolean convertByteArrayIntoBase64, boolean quoteNewline, boolean doubleQuote)
    {
        super(encoding, dataSeparator, startLine, endLine, startField, endField, newline, timeStampFormat, locale, convertByteArrayIntoBase64, quoteNewline, doubleQuote);
    }
   
    /**
     * Creates an instance of class DefaultBulkServiceDataRecordLineMarshaller using the given parameters: <br>
     * 
     * @param processor the data record processor to be used.
     * @param newline the newline.
     */
    public DefaultBulkServiceDataRecordLineMarshaller(AbstractBulkServiceDataRecordLineProcessor processor, String newline)
    {
        // All settings come from the given processor, so the same configuration can be shared with
        // an unmarshaller.
        super(processor, newline);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String createDataRow(final long recordNumber, final int fieldNumber, 
                                   final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        // A missing field and a null value are both written as an empty string. The unmarshaller
        // reads an empty field back as null, or rejects it if the field is not nullable.
        if (dataField == null)
        {
            return "";
        }
        Object value = dataField.getData();
        
        // check data object to be NULL!
        if (value == null)
        {
            return "";
        }
        
        try 
        {
            // Dispatch is by the field's declared object type, not by the runtime class of the
            // value. A value that does not match its declared type fails the cast with a
            // ClassCastException, which the catch below turns into a MARSHALLING failure.
            // Subclasses that are not listed, such as java.sql.Timestamp, match no branch and go
            // to convertUserDefinedObject.
            if (Date.class.equals(dataField.getDataObjectType()) ||
                java.sql.Date.class.equals(dataField.getDataObjectType()))
            {
                return convertDate(recordNumber, fieldNumber, (Date)value, dataRecord, dataField);
            } 
            else if (Boolean.class.equals(dataField.getDataObjectType()))
            {
                return convertBoolean(recordNumber, fieldNumber, (Boolean)value, dataRecord, dataField);
            } 
            else if (Byte.class.equals(dataField.getDataObjectType()))
            {
                return convertByte(recordNumber, fieldNumber, (Byte)value, dataRecord, dataField);
            } 
            else if (Character.class.equals(dataField.getDataObjectType()))
            {
                return convertCharacter(recordNumber, fieldNumber, (Character)value, dataRecord, dataField);
            } 
            else if (Double.class.equals(dataField.getDataObjectType()))
            {
                return convertDouble(recordNumber, fieldNumber, (Double)value, dataRecord, dataField);
            } 
            else if (Float.class.equals(dataField.getDataObjectType()))
            {
                return convertFloat(recordNumber, fieldNumber, (Float)value, dataRecord, dataField);
            } 
            else if (Long.class.equals(dataField.getDataObjectType()))
            {
                return convertLong(recordNumber, fieldNumber, (Long)value, dataRecord, dataField);
            } 
            else if (Integer.class.equals(dataField.getDataObjectType()))
            {
                return convertInteger(recordNumber, fieldNumber, (Integer)value, dataRecord, dataField);
            } 
            else if (BigInteger.class.equals(dataField.getDataObjectType()))
            {
                return convertBigInteger(recordNumber, fieldNumber, (BigInteger)value, dataRecord, dataField);
            } 
            else if (BigDecimal.class.equals(dataField.getDataObjectType()))
            {
                return convertBigDecimal(recordNumber, fieldNumber, (BigDecimal)value, dataRecord, dataField);
            } 
            else if (String.class.equals(dataField.getDataObjectType()))
            {
                return convertString(recordNumber, fieldNumber, (String)value, dataRecord, dataField);
            }
            else if (ByteArray.class.equals(dataField.getDataObjectType()))
            {
                return convertByteArray(recordNumber, fieldNumber, (ByteArray)value, dataRecord, dataField);
            }               
            // Declared types that match no branch end here, and convertUserDefinedObject always
            // throws. A new supported type therefore needs its own branch above this line.
            return convertUserDefinedObject(recordNumber, fieldNumber, dataRecord, dataField);
        } 
        catch (RuntimeException e)
        {
            // Only RuntimeExceptions are wrapped here, and this message carries no record or
            // column. The per-type converters build their own MARSHALLING failure with both
            // numbers.
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert: " + e.getMessage()));
        }
    }

    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertDate(final long recordNumber, final int fieldNumber, 
                                 final Date value, final IDataRecord dataRecord, final IDataField dataField)
        throws BulkServiceDataRecordException
    {
        // A null date gives an empty field, matching the null handling in createDataRow.
        if (value == null)
        {
            return "";
        }
        
        try 
        {
            // The date format is built from the configured timestamp format and locale. The
            // unmarshaller does not parse with this format; it uses DateHelper instead.
            return getDateFormat().format(value);
        } 
        catch (RuntimeException e)
        {
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert to date (record: " + recordNumber + 
                                                                          ", column: " + 
                                                                          fieldNumber + "): " + 
                                                                          e.getMessage()));
        }
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertBoolean(final long recordNumber, final int fieldNumber, 
                                    final Boolean value, final IDataRecord dataRecord, final IDataField dataField)
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        // Booleans are written as `1` or `0`. The unmarshaller reads `1` as TRUE and any other
        // text, including `0`, as FALSE, so both values survive a round trip.
        if (value.booleanValue())
        {
            return "1";
        }
        return "0";                                    
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertByte(final long recordNumber, final int fieldNumber, 
                                 final Byte value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        return value.toString();                                 
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertCharacter(final long recordNumber, final int fieldNumber, 
                                      final Character value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        return value.toString();                                 
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertDouble(final long recordNumber, final int fieldNumber, 
                                   final Double value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        try 
        {
            // Doubles are formatted with the configured decimal format, while Integer, BigInteger
            // and Byte use plain toString. The unmarshaller parses with Double.parseDouble, so the
            // value only reads back if the format produces plain Java number syntax.
            return getDecimalFormat().format(value);
        } 
        catch (RuntimeException e)
        {
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert to double (record: " + recordNumber + 
                                                                          ", column: " + 
                                                                          fieldNumber + "): " + 
                                                                          e.getMessage()));
        }                                                                      
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertFloat(final long recordNumber, final int fieldNumber, 
                                  final Float value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        try 
        {
            // Floats use the same configured decimal format as doubles, and the same round-trip
            // rule on reading applies.
            return getDecimalFormat().format(value);
        } 
        catch (RuntimeException e)
        {
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert to float (record: " + recordNumber + 
                                                                          ", column: " + 
                                                                          fieldNumber + "): " + 
                                                                          e.getMessage()));
        }                                                                      
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertLong(final long recordNumber, final int fieldNumber, 
                                  final Long value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        try 
        {
            // Longs also go through the decimal format, unlike Integer. The unmarshaller reads
            // them with Long.parseLong, which accepts only optional sign and digits.
            return getDecimalFormat().format(value);
        } 
        catch (RuntimeException e)
        {
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert to long (record: " + recordNumber + 
                                                                          ", column: " + 
                                                                          fieldNumber + "): " + 
                                                                          e.getMessage()));
        }                                                                      
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertInteger(final long recordNumber, final int fieldNumber, 
                                    final Integer value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        return value.toString();                                 
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertBigInteger(final long recordNumber, final int fieldNumber, 
                                       final BigInteger value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        return value.toString();                                 
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertBigDecimal(final long recordNumber, final int fieldNumber, 
                                       final BigDecimal value, final IDataRecord dataRecord, final IDataField dataField) 
        throws BulkServiceDataRecordException
    {
        if (value == null)
        {
            return "";
        }
        // Trailing zeros are stripped and the result is written without exponent notation. For
        // example, 1.500 becomes `1.5` and 1E+3 becomes `1000`. The output can be read back by
        // `new BigDecimal(String)` in the unmarshaller, although the original scale is lost.
        return value.stripTrailingZeros().toPlainString();                                 
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertString(final long recordNumber, final int fieldNumber, 
                                   final String value, final IDataRecord dataRecord, final IDataField dataField)
        throws BulkServiceDataRecordException
    {
        // There is no null check here, unlike the other converters. createDataRow already returns
        // early on a null value.
        String result = value;
        
        if (quoteNewline())
        {
            // Newlines are quoted before delimiters are doubled, so a raw newline inside a value
            // cannot end the output line early. This step runs whenever quoteNewline is on, and
            // the default constructors turn it on.
            result = StringHelper.replace(result, getNewline(), getQuotedNewline());
        }
        if (doubleQuote())
        {
            if (getStartField() != null &&
                getStartField().length() > 0)
            {
                // With doubling on, each start-field delimiter inside the value is written twice
                // so a reader can tell it from the real field end. For example, with startField
                // `"`, the value `a"b` becomes `a""b`. The unmarshaller's convertString undoes
                // this with the same rule.
                result = StringHelper.replace(result, getStartField(), getStartField() + getStartField());    
            }
            if (getEndField() != null && 
                getEndField().length() > 0 &&
                (getStartField() == null || getStartField().length() == 0 || 
                 (getStartField() != null && getStartField().length() > 0 && !getEndField().equals(getStartField()))))
            {
                // The end delimiter is doubled only when it differs from the start delimiter. If
                // both are `"`, the start-field step has already doubled every `"`, and doubling
                // again would turn `a"b` into `a""""b`. The unmarshaller uses the same condition,
                // so a round trip returns the original value.
                result = StringHelper.replace(result, getEndField(), getEndField() + getEndField());
            }            
        }
        
        return result;
    }
    
    /**
     * Converts the data into a string for output stream.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param value the value to be converted.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return the converted value.
     * @throws BulkServiceDataRecordException on any error.
     */
    protected String convertByteArray(final long recordNumber, final int fieldNumber, 
                                      final ByteArray value, final IDataRecord dataRecord, final IDataField dataField)
        throws BulkServiceDataRecordException
    {
        try 
        {
            if (super.convertByteArrayIntoBase64()) 
            {
                // Base64 output is used only when the option is on. The default marshaller
                // constructors leave it off, while the default unmarshaller constructors turn
                // decoding on, so the two defaults do not read back each other's binary fields.
                return Base64.getInstance().encode(value).toString();
            }
            // Without base64, the bytes are written as text via convertToString. This means the
            // separator or newline bytes inside binary data are not escaped.
            return convertToString(value);
        } 
        catch (RuntimeException e)
        {
            throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                          null,
                                                                          null,
                                                                          dataRecord, 
                                                                          fieldNumber, 
                                                                          dataField, 
                                                                          IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                          "Could not convert to string (record: " + recordNumber + 
                                                                          ", column: " + 
                                                                          fieldNumber + "): " + 
                                                                          e.getMessage()));
        }
    }
    
    /**
     * Handles data of an unknown object type; always fails.
     * 
     * @param recordNumber the current record number.
     * @param fieldNumber the current field number.
     * @param dataRecord the data record.
     * @param dataField the data field.
     * @return never returns normally.
     * @throws BulkServiceDataRecordException always, the object type is unknown.
     */
    protected String convertUserDefinedObject(final long recordNumber, final int fieldNumber, 
                                              final IDataRecord dataRecord, final IDataField dataField)
    throws BulkServiceDataRecordException
    {
        String msg = "Unknown object type: " + dataField.getDataObjectType() + 
                     " (record: " + recordNumber + ", column: " + fieldNumber + ")";
        // The unknown type is logged before throwing, so it is recorded even if the caller drops
        // the failed record.
        StackTraceLogger.getInstance().log(msg);
        
        throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(),
                                                                      null,
                                                                      null,
                                                                      dataRecord, 
                                                                      fieldNumber, 
                                                                      dataField, 
                                                                      IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, 
                                                                      msg));
    }
}

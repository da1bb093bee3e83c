/*
 * Turns field values of each supported source type into a ByteArray. Dates are formatted with the
 * inherited date format and numbers with the inherited decimal format, booleans become "1" or "0",
 * and characters and other objects become their text. Each of these results is wrapped in a
 * ByteArray and routed through convertByteArray, which hands it to the inherited decrypt keyed by
 * the field name. Strings take a separate path: after decrypt they are Base64-encoded instead of
 * being returned as raw bytes. Null input gives null throughout.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Converter for <code>ByteArray</code> values.<br>
 * If it is not possible to convert the data, the convert methods return NULL.
 * 
 */
public class DataFieldByteArrayConverterImpl
  extends AbstractDataFieldConverter<ByteArray>
{
  
  public DataFieldByteArrayConverterImpl()
  {
    super(ByteArray.class, 1, 1);
  }
  
  @Override
  protected ByteArray convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The formatted date text, not the millisecond value, becomes the bytes, so the output depends
    // on the pattern held by getDateFormat.
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDateFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // true becomes the one-character text "1" and false becomes "0", matching the 1 and 0 used by
    // the numeric converters.
    if (data.booleanValue() == true)
    {
      return this.convertByteArray(recordNumber, fieldNumber, new ByteArray("1"), dataFieldDefinition);
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray("0"), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Every numeric width is rendered by the same inherited getDecimalFormat before its text is
    // wrapped into bytes.
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertCharacter(long recordNumber, int fieldNumber, Character data,
                                       IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Concatenation with an empty string turns the character into one-character text.
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray("" + data), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertBigInteger(long recordNumber, int fieldNumber, BigInteger data,
                                        IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray(this.getDecimalFormat().format(data)), dataFieldDefinition);
  }
  
  @Override
  protected ByteArray convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }

    String r = this.decrypt(dataFieldDefinition.getFieldName(), data);
    if(r == null) return null;
    
    // Only this path Base64-encodes: the decrypted text is wrapped in a ByteArray and run through
    // the package Base64 encoder, whereas every other source type returns its bytes after decrypt
    // alone.
    return Base64.getInstance().encode(new ByteArray(r));
  }
  
  @Override
  protected ByteArray convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }

    // Every non-string path ends here, so decrypt is applied once per conversion, and its result,
    // possibly null, is returned directly.
    return this.decrypt(dataFieldDefinition.getFieldName(), data);
  }
  
  @Override
  protected ByteArray convertUserDefinedObject(long recordNumber, int fieldNumber, Object data,
                                               IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The object's text form from string concatenation becomes the bytes, so unlike a String input
    // it is not Base64-encoded.
    return this.convertByteArray(recordNumber, fieldNumber, new ByteArray("" + data), dataFieldDefinition);
  }
  
}

/*
 * Converts field values of each supported source type into BigInteger, with one protected method
 * per source type, each of which returns null for null input. Numeric inputs are widened or
 * truncated through long or BigDecimal, a date becomes its millisecond count, and a boolean
 * becomes 1 or 0. Text-bearing inputs (String, ByteArray, and any other object via toString) first
 * go through the inherited decrypt, keyed by the field name, and are then parsed as base-10 text.
 * A parse failure is rethrown as a BulkServiceException that carries a one-based column number.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>Big Integer</code> fields.<br>
 * If it is not possible to convert the data, the convert methods will throw a {@link BulkServiceException}.<br>
 * If the data is null, NULL will be returned.
 * 
 */
public class DataFieldBigIntegerConverterImpl
  extends AbstractDataFieldConverter<BigInteger>
{
  
  public DataFieldBigIntegerConverterImpl()
  {
    super(BigInteger.class, 56, 1);
  }
  
  @Override
  protected BigInteger convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Uses milliseconds since the epoch, so a date one second after the epoch gives 1000.
    return BigInteger.valueOf(data.getTime());
  }
  
  @Override
  protected BigInteger convertBoolean(long recordNumber, int fieldNumber, Boolean data,
                                      IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // true maps to 1 and false to 0, the same codes the byte and byte-array converters in this
    // package use for booleans.
    if (data.booleanValue() == true)
    {
      return BigInteger.valueOf(1);
    }
    return BigInteger.valueOf(0);
  }
  
  @Override
  protected BigInteger convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return BigInteger.valueOf(data.intValue());
  }
  
  @Override
  protected BigInteger convertCharacter(long recordNumber, int fieldNumber, Character data,
                                        IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    try
    {
      // Only a single digit character parses: '7' gives 7, while 'x' or '-' throws
      // NumberFormatException and is rethrown below.
      return BigInteger.valueOf(Long.parseLong(data.toString()));
    }
    catch (NumberFormatException e)
    {
      // fieldNumber is zero-based, so the message adds one: field 0 is reported as column 1.
      throw new BulkServiceException("Could not convert character (column: " + (fieldNumber + 1)+")"
                                     + ": " + e.getMessage() + "(" + data + ")");
    }
  }
  
  @Override
  protected BigInteger convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // longValue drops the fraction toward zero, so 3.9f gives 3 and -3.9f gives -3; values beyond
    // the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE, and NaN gives 0.
    return BigInteger.valueOf(data.longValue());
  }
  
  @Override
  protected BigInteger convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Same truncation as the float case: 2.5 gives 2.
    return BigInteger.valueOf(data.longValue());
  }
  
  @Override
  protected BigInteger convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data,
                                         IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // toBigInteger discards the fractional part without rounding, so 12.75 gives 12 and -12.75
    // gives -12, and unlike the float and double paths no long range limit applies.
    return data.toBigInteger();
  }
  
  @Override
  protected BigInteger convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return BigInteger.valueOf(data.shortValue());
  }
  
  @Override
  protected BigInteger convertInteger(long recordNumber, int fieldNumber, Integer data,
                                      IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return BigInteger.valueOf(data.intValue());
  }
  
  @Override
  protected BigInteger convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return BigInteger.valueOf(data.longValue());
  }
  
  @Override
  protected BigInteger convertBigInteger(long recordNumber, int fieldNumber, BigInteger data,
                                         IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Returned as the same instance, without a copy.
    return data;
  }
  
  @Override
  protected BigInteger convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    try
    {
      // The raw string passes through decrypt, keyed by the field name, before parsing; a null
      // result ends the conversion with null rather than an error.
      String r = this.decrypt(dataFieldDefinition.getFieldName(), data);
      if(r == null) return null;
      
      // Parses base-10 text with an optional sign, so "-42" gives -42, while surrounding spaces or
      // a decimal point such as "4.0" throw NumberFormatException.
      return new BigInteger(r);
    }
    catch (NumberFormatException e)
    {
      // The message quotes the original input, not the decrypted text.
      throw new BulkServiceException("Could not convert string (column: " + (fieldNumber + 1)+")"
                                     + ": " + e.getMessage() + "(" + data + ")");
    }
  }
  
  @Override
  protected BigInteger convertByteArray(long recordNumber, int fieldNumber, ByteArray data,
                                        IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    try
    {
      ByteArray r = this.decrypt(dataFieldDefinition.getFieldName(), data);
      if(r == null) return null;

      // The decrypted array is turned back into text through its toString and then gets the same
      // base-10 parse as the string path.
      return new BigInteger(r.toString());
    }
    catch (NumberFormatException e)
    {
      throw new BulkServiceException("Could not convert byte array (column: " + (fieldNumber + 1)+")"
                                     + ": " + e.getMessage() + "(" + data + ")");
    }
  }
  
  @Override
  protected BigInteger convertUserDefinedObject(long recordNumber, int fieldNumber, Object data,
                                                IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    try
    {
      // Any other object is handled through its toString, so it gets the same decrypt and parse as
      // a plain string.
      return this.convertString(recordNumber, fieldNumber, data.toString(), dataFieldDefinition);
    }
    catch (NumberFormatException e)
    {
      throw new BulkServiceException("Could not convert string (column: " + (fieldNumber + 1)+")"
                                     + ": " + e.getMessage() + "(" + data + ")");
    }
  }

}

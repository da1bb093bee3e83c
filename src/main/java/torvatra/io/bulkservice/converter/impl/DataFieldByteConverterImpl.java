/*
 * Narrows field values of each supported source type to a single Byte. Numeric inputs use
 * byteValue, which drops any fraction and keeps only the low eight bits; booleans become 1 or 0,
 * and characters are cast to their low eight bits. Strings and byte arrays pass through the
 * inherited decrypt, keyed by the field name, and only the first character or byte is kept; other
 * objects go through the string path via toString. Dates always give null, and null or empty input
 * gives null.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>Byte</code> fields.<br>
 * If it is not possible to convert the data, the convert methods return NULL.
 * 
 */
public class DataFieldByteConverterImpl
  extends AbstractDataFieldConverter<Byte>
{
  
  public DataFieldByteConverterImpl()
  {
    super(Byte.class, 1, 1);
  }
  
  @Override
  protected Byte convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    // a date does not fit into a byte
    return null;
  }
  
  @Override
  protected Byte convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    if (data.booleanValue() == true)
    {
      return Byte.valueOf((byte) 1);
    }
    return Byte.valueOf((byte) 0);
  }

  @Override
  protected Byte convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data;
  }
  
  @Override
  protected Byte convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The cast keeps the low eight bits of the character code, so '1' gives 49 rather than 1, and
    // 'A' gives 65.
    return (byte) data.charValue();
  }

  @Override
  protected Byte convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The fraction is dropped and then only the low eight bits are kept: 300.7f becomes 300 and
    // then 44.
    return data.byteValue();
  }
  
  @Override
  protected Byte convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.byteValue();
  }
  
  @Override
  protected Byte convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.byteValue();
  }
  
  @Override
  protected Byte convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.byteValue();
  }
  
  @Override
  protected Byte convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Values outside -128..127 wrap around: 200 gives -56 and 256 gives 0.
    return data.byteValue();
  }
  
  @Override
  protected Byte convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.byteValue();
  }
  
  @Override
  protected Byte convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.byteValue();
  }
  
  @Override
  protected Byte convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    // The blank check runs on the raw input before decrypt, so "  " gives null without being
    // decrypted.
    if (data == null || data.trim().length() == 0)
    {
      return null;
    }
    else
    {
      String r = this.decrypt(dataFieldDefinition.getFieldName(), data);
      if(r == null) return null;
      
      // Only the first decrypted character is kept, as its low eight bits: "7" gives 55 and "12"
      // gives 49.
      return (byte) r.charAt(0);
    }
  }

  @Override
  protected Byte convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    // An empty array is rejected before decrypt, and the decrypted result is checked again below.
    if (data == null || data.length() == 0)
    {
      return null;
    }
    else
    {
      ByteArray r = this.decrypt(dataFieldDefinition.getFieldName(), data);
      if(r == null || r.length() == 0) return null;

      // Only the first byte of the decrypted array is returned; later bytes are ignored.
      return r.get(0);
    }
  }
  
  @Override
  protected Byte convertUserDefinedObject(long recordNumber, int fieldNumber, Object data,
                                          IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    // Goes through convertString, so the object's text is decrypted and reduced to its first
    // character.
    return this.convertString(recordNumber, fieldNumber, data.toString(), dataFieldDefinition);
  }
  
}

/*
 * Maps values of each supported source type onto Boolean using fixed truth codes. Float, double,
 * short, long, BigInteger and BigDecimal inputs are narrowed to int and handed to convertInteger,
 * where only the value 1 is true. Characters are true only for '1', 'y', 'Y', 'j' or 'J'. Strings,
 * byte arrays and other objects (via toString) first pass through the inherited decrypt, keyed by
 * the field name, and then only their first character or byte is judged by convertCharacter. Null
 * input mostly gives null, but a null date gives false.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>Boolean</code> fields.<br>
 * <b>Note</b>: There are a lot of TRUE or YES conditions.<br>
 * If it is not possible to convert the data, the convert methods return NULL.
 * 
 */
public class DataFieldBooleanConverterImpl
  extends AbstractDataFieldConverter<Boolean>
{
  
  public DataFieldBooleanConverterImpl()
  {
    super(Boolean.class, 1, 1);
  }
  
  @Override
  protected Boolean convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      // Unlike the other source types, a null date yields false, and any non-null date yields true
      // whatever its value.
      return false;
    }
    else
    {
      return true;
    }
  }
  
  @Override
  protected Boolean convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    // Passed through as is, so null stays null.
    return data;
  }
  
  @Override
  protected Boolean convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Accepts both the numeric value 1 and the character codes of '1', 'y', 'Y', 'j' and 'J', so
    // byte 1 and byte 49 both give true while byte 0 gives false.
    if (data.byteValue() == 1 || data.byteValue() == '1' || data.byteValue() == 'y' || data.byteValue() == 'Y'
        || data.byteValue() == 'j' || data.byteValue() == 'J')
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  protected Boolean convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Any other character, including 't', 'T' or '0', gives false rather than null.
    if (data.charValue() == '1' || data.charValue() == 'y' || data.charValue() == 'Y' || data.charValue() == 'j'
        || data.charValue() == 'J')
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  @Override
  protected Boolean convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    // intValue truncates first, so 1.9f becomes 1 and gives true, while 0.9f becomes 0 and gives
    // false.
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data,
                                      IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Only exactly 1 is true; 2 or -1 give false.
    return (data.intValue() == 1);
  }
  
  @Override
  protected Boolean convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    // intValue keeps only the low 32 bits, so 4294967297L becomes 1 and gives true.
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertBigInteger(long recordNumber, int fieldNumber, BigInteger data,
                                      IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    return this.convertInteger(recordNumber, fieldNumber, data.intValue(), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Decrypt runs before the emptiness check, so an empty or null decrypted result gives null.
    String r = this.decrypt(dataFieldDefinition.getFieldName(), data);
    if(r == null || r.length() == 0) return null;
    
    // Only the first character is judged: "yes" gives true, "true" starts with 't' and gives
    // false, and "10" starts with '1' and gives true.
    return this.convertCharacter(recordNumber, fieldNumber, r.charAt(0), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }

    ByteArray r = this.decrypt(dataFieldDefinition.getFieldName(), data);
    if(r == null || r.length() == 0) return null;

    // The first byte is read as a character, so one byte of 'Y' gives true; an empty array gives
    // null.
    return this.convertCharacter(recordNumber, fieldNumber, (char) r.get(0), dataFieldDefinition);
  }
  
  @Override
  protected Boolean convertUserDefinedObject(long recordNumber, int fieldNumber, Object data,
                                             IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    
    // The object's toString goes through the string path, so it is decrypted and judged by its
    // first character.
    return this.convertString(recordNumber, fieldNumber, data.toString(), dataFieldDefinition);
  }
}

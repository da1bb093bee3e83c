/*
 * Turns each field value into text. Dates use the inherited date format, numbers the inherited
 * decimal format, booleans become "1" or "0", and characters and other objects use their toString
 * text. Strings and byte arrays first pass the inherited decrypt, so an encrypted field arrives as
 * its decrypted text. Byte arrays are then read as UTF-8.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;
import java.nio.charset.StandardCharsets;

/**
 * Converter for <code>String</code> values: numbers are written without grouping and with '.' as decimal point,
 * dates in the converter's date format, booleans as 1 or 0; text values pass the decryption of the field.
 */
public class DataFieldStringConverterImpl
  extends AbstractDataFieldConverter<String>
{
  /**
   * Constructor.
   */
  public DataFieldStringConverterImpl()
  {
    // Fields without a positive size keep -1 as their size in convert; the data type size is 1.
    super(String.class, -1, 1);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The pattern yyyy-MM-dd HH:mm:ss drops milliseconds. It uses the default time zone of
    // SimpleDateFormat, since the base constructor sets no zone on the format.
    return getDateFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.booleanValue() ? "1" : "0";
  }

  /** {@inheritDoc} */
  @Override
  protected String convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The pattern 0.########## writes no grouping, at most ten fraction digits and no trailing
    // zeros, so the byte 12 gives "12".
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return "" + data;
  }

  /** {@inheritDoc} */
  @Override
  protected String convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The float is formatted as its double value, so 0.1f, really 0.100000001490116..., is rounded
    // to ten fraction digits and gives "0.1000000015".
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Values are rounded to ten fraction digits with the format's half-even rounding, so 1.0/3
    // gives "0.3333333333" and 1e20 gives "100000000000000000000" with no exponent.
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The full integer part is written, but the scale is not kept: 2.50 gives "2.5".
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Longs are formatted exactly, so 12345678901 gives "12345678901".
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return getDecimalFormat().format(data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Without a decryption for this field, the string is returned as it is.
    return decrypt(dataFieldDefinition.getFieldName(), data);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    ByteArray r = decrypt(dataFieldDefinition.getFieldName(), data);
    // decrypt returns the array itself when the field is not decrypted, so plain byte arrays are
    // also read here as UTF-8 text.
    return new String(r.toBytes(), StandardCharsets.UTF_8);
  }

  /** {@inheritDoc} */
  @Override
  protected String convertUserDefinedObject(long recordNumber, int fieldNumber, Object data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Unlike the string and byte array paths, other objects are not decrypted.
    return "" + data;
  }
}

/*
 * Turns each field value into a BigDecimal. Numeric types are rebuilt from their decimal text,
 * dates become epoch milliseconds and booleans become 1 or 0. Characters, strings, byte arrays and
 * other objects are parsed as number text by parse. Strings and byte arrays first pass the
 * inherited decrypt, so an encrypted field is Base64-decoded and decrypted before it is parsed. A
 * parse failure becomes a BulkServiceException that names the 1-based column.
 */
package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>BigDecimal</code> values; text is parsed as decimal number with '.' as decimal point.
 */
public class DataFieldBigDecimalConverterImpl
  extends AbstractDataFieldConverter<BigDecimal>
{
  /**
   * Constructor.
   */
  public DataFieldBigDecimalConverterImpl()
  {
    // A size of -1 is what convert stores for fields whose definition has no positive size; every
    // converted field gets data type size 1.
    super(BigDecimal.class, -1, 1);
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    // convert never passes null here, since its instanceof tests fail for null; the null checks in
    // this class serve direct calls such as the one convertDate makes to convertLong.
    if (data == null)
    {
      return null;
    }
    // The date becomes milliseconds since the epoch, passed to convertLong as an autoboxed long;
    // one second after the epoch gives 1000.
    return convertLong(recordNumber, fieldNumber, data.getTime(), dataFieldDefinition);
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return data.booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // The character is parsed as one-character text, so '7' gives 7 and a letter fails in parse.
    return parse(fieldNumber, "" + data);
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Going through Float.toString keeps the shortest decimal form, so 0.1f becomes 0.1 rather
    // than the exact 0.100000001490116119384765625 that new BigDecimal(double) would give;
    // exponent forms such as 1.0E10 are accepted too.
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Rebuilding from toString gives an equal value with the same scale, so 2.50 stays 2.50.
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return new BigDecimal(data.toString());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Decryption runs before the blank check, since an encrypted value is Base64 text whose
    // content only shows once it is decrypted.
    String r = decrypt(dataFieldDefinition.getFieldName(), data);
    // Blank text maps to null instead of failing the parse; other text is trimmed, so " 12.50 "
    // gives 12.50 with scale 2.
    if (r == null || r.trim().isEmpty())
    {
      return null;
    }
    return parse(fieldNumber, r.trim());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    ByteArray r = decrypt(dataFieldDefinition.getFieldName(), data);
    // Unlike convertString, only a zero-length array maps to null here; any other content goes to
    // parse.
    if (r == null || r.length() == 0)
    {
      return null;
    }
    return parse(fieldNumber, r.toString().trim());
  }

  /** {@inheritDoc} */
  @Override
  protected BigDecimal convertUserDefinedObject(long recordNumber, int fieldNumber, Object data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    // Other objects are parsed from their trimmed toString text, with no decryption.
    return parse(fieldNumber, ("" + data).trim());
  }

  /**
   * Parses a text value.
   *
   * @param fieldNumber the field number
   * @param value the text
   * @return the value
   * @throws BulkServiceException if the text is no valid number
   */
  private BigDecimal parse(int fieldNumber, String value)
    throws BulkServiceException
  {
    try
    {
      // The BigDecimal(String) constructor takes an optional sign, decimal point and exponent, so
      // "-1.5E3" gives -1.5E+3.
      return new BigDecimal(value);
    }
    catch (NumberFormatException e)
    {
      // The column in the message is 1-based, so fieldNumber 0 reports column 1; the
      // NumberFormatException is not attached as the cause.
      throw new BulkServiceException("Could not convert to bigdecimal (column: " + (fieldNumber + 1) + "): " + e.getMessage() + "(" + value + ")");
    }
  }
}

package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>Integer</code> values; fractions are cut off, text is parsed as decimal number.
 */
public class DataFieldIntegerConverterImpl
  extends AbstractDataFieldConverter<Integer>
{
  /**
   * Constructor.
   */
  public DataFieldIntegerConverterImpl()
  {
    super(Integer.class, 10, 1);
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return convertLong(recordNumber, fieldNumber, data.getTime(), dataFieldDefinition);
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(data.booleanValue() ? 1 : 0);
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return parse(fieldNumber, "" + data);
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Integer.valueOf(((Number)data).intValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    String r = decrypt(dataFieldDefinition.getFieldName(), data);
    if (r == null || r.trim().isEmpty())
    {
      return null;
    }
    return parse(fieldNumber, r.trim());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    ByteArray r = decrypt(dataFieldDefinition.getFieldName(), data);
    if (r == null || r.length() == 0)
    {
      return null;
    }
    return parse(fieldNumber, r.toString().trim());
  }

  /** {@inheritDoc} */
  @Override
  protected Integer convertUserDefinedObject(long recordNumber, int fieldNumber, Object data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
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
  private Integer parse(int fieldNumber, String value)
    throws BulkServiceException
  {
    try
    {
      return Integer.valueOf(new BigDecimal(value).setScale(0, RoundingMode.DOWN).intValueExact());
    }
    catch (NumberFormatException | ArithmeticException e)
    {
      throw new BulkServiceException("Could not convert to integer (column: " + (fieldNumber + 1) + "): " + e.getMessage() + "(" + value + ")");
    }
  }
}

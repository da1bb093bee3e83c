package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converter for <code>Double</code> values; text is parsed as decimal number with '.' as decimal point.
 */
public class DataFieldDoubleConverterImpl
  extends AbstractDataFieldConverter<Double>
{
  /**
   * Constructor.
   */
  public DataFieldDoubleConverterImpl()
  {
    super(Double.class, -1, 1);
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertDate(long recordNumber, int fieldNumber, Date data, IDataFieldDefinition dataFieldDefinition)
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
  protected Double convertBoolean(long recordNumber, int fieldNumber, Boolean data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(data.booleanValue() ? 1d : 0d);
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertByte(long recordNumber, int fieldNumber, Byte data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertCharacter(long recordNumber, int fieldNumber, Character data, IDataFieldDefinition dataFieldDefinition)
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
  protected Double convertFloat(long recordNumber, int fieldNumber, Float data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertDouble(long recordNumber, int fieldNumber, Double data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertBigDecimal(long recordNumber, int fieldNumber, BigDecimal data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertShort(long recordNumber, int fieldNumber, Short data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertInteger(long recordNumber, int fieldNumber, Integer data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertLong(long recordNumber, int fieldNumber, Long data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertBigInteger(long recordNumber, int fieldNumber, BigInteger data, IDataFieldDefinition dataFieldDefinition)
    throws BulkServiceException
  {
    if (data == null)
    {
      return null;
    }
    return Double.valueOf(((Number)data).doubleValue());
  }

  /** {@inheritDoc} */
  @Override
  protected Double convertString(long recordNumber, int fieldNumber, String data, IDataFieldDefinition dataFieldDefinition)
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
  protected Double convertByteArray(long recordNumber, int fieldNumber, ByteArray data, IDataFieldDefinition dataFieldDefinition)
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
  protected Double convertUserDefinedObject(long recordNumber, int fieldNumber, Object data, IDataFieldDefinition dataFieldDefinition)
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
  private Double parse(int fieldNumber, String value)
    throws BulkServiceException
  {
    try
    {
      return Double.valueOf(value);
    }
    catch (NumberFormatException e)
    {
      throw new BulkServiceException("Could not convert to double (column: " + (fieldNumber + 1) + "): " + e.getMessage() + "(" + value + ")");
    }
  }
}

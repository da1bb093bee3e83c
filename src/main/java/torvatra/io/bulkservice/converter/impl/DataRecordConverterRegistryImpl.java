package torvatra.io.bulkservice.converter.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ByteArray;

/**
 * Converts the mapped fields of the records (see {@link #setDataFieldMapping(IDataField, Class)}) into their mapped type; other
 * fields and records which are no {@link IDataRecord} pass unchanged.<br>
 * Supported types: String, BigDecimal, BigInteger, Boolean, Byte and ByteArray.
 *
 * @param <T> the record type
 */
public class DataRecordConverterRegistryImpl<T> implements IBulkServiceQueueConverterRegistry<T>
{
    /** The converters by field name (lower case). */
    private Map<String, AbstractDataFieldConverter<?>> fieldConverterMap;

    /**
     * Constructor.
     */
    public DataRecordConverterRegistryImpl()
    {
        // Keys are lower case, so mapping and lookup ignore the case of field names.
        fieldConverterMap = new HashMap<String, AbstractDataFieldConverter<?>>();
    }

    /** {@inheritDoc} */
    @Override
    public void setDataFieldMapping(IDataField dataField, Class<?> dataType)
    {
        // An unsupported type fails when the mapping is set, not later during conversion.
        AbstractDataFieldConverter<?> converter = createConverter(dataType);
        if (converter == null)
        {
            throw new IllegalArgumentException("No converter for data type " + dataType + " (field " + dataField.getFieldName() + ")!");
        }
        // Mapping a name again, in any case, replaces its earlier converter.
        fieldConverterMap.put(dataField.getFieldName().toLowerCase(), converter);
    }

    /**
     * {@inheritDoc} A field which cannot be converted fails the record: the {@link BulkServiceDataRecordException} holds the record.
     */
    @SuppressWarnings("unchecked")
    @Override
    public T convert(T record) throws BulkServiceException
    {
        // Other record types and records without a field list are returned as they are.
        if (!(record instanceof IDataRecord) || ((IDataRecord)record).getRecordFieldList() == null)
        {
            return record;
        }
        IDataRecord dataRecord = (IDataRecord)record;
        // A new list is built, so the field list of the incoming record is never changed.
        List<IDataField> fieldList = new ArrayList<IDataField>(dataRecord.getRecordFieldList().size());
        boolean changed = false;
        for (int i = 0; i < dataRecord.getRecordFieldList().size(); i++)
        {
            IDataField field = dataRecord.getRecordFieldList().get(i);
            IDataField result;
            try
            {
                result = convertField(dataRecord.getRecordNumber(), i, field);
            }
            catch (BulkServiceDataRecordException e)
            {
                // This exception already holds its failed record and passes unchanged, without
                // being wrapped a second time.
                throw e;
            }
            catch (BulkServiceException e)
            {
                // The first field that fails stops the record, and later fields are not converted.
                // The failure keeps the 0-based field index, the original field and status
                // CONVERSION.
                throw new BulkServiceDataRecordException(e.getMessage(), e, new FailedDataRecord(new Date(), null, null, dataRecord, i, field,
                    IFailedDataRecord.DataRecordFailureStatus.CONVERSION, e.getMessage()));
            }
            // This is an identity check: a converter that returns the same field instance counts
            // as no change.
            changed = changed || (result != field);
            fieldList.add(result);
        }
        if (!changed)
        {
            // With no changed field the caller gets the very same record object back.
            return record;
        }
        // The new record is built from the record number and the new field list only.
        return (T)new DataRecord(dataRecord.getRecordNumber(), fieldList);
    }

    /**
     * Converts a field with the converter of its name (see {@link #getConverter(String)}).
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number
     * @param field the field
     * @return the converted field or the field itself if it has no converter
     * @throws BulkServiceException if the field could not be converted
     */
    protected IDataField convertField(long recordNumber, int fieldNumber, IDataField field) throws BulkServiceException
    {
        if (field == null)
        {
            // A null field stays null in the new list.
            return null;
        }
        AbstractDataFieldConverter<?> converter = getConverter(field.getFieldName());
        if (converter == null)
        {
            // An unmapped field returns the same instance, so it does not count as a change.
            return field;
        }
        return converter.convert(recordNumber, fieldNumber, field);
    }

    /**
     * Returns the converter of a field.
     *
     * @param fieldName the field name
     * @return the converter or <code>null</code>
     */
    protected AbstractDataFieldConverter<?> getConverter(String fieldName)
    {
        if (fieldName == null)
        {
            // Fields without a name are never converted.
            return null;
        }
        return fieldConverterMap.get(fieldName.toLowerCase());
    }

    /**
     * Creates the converter of a data type.
     *
     * @param dataType the data type
     * @return the converter or <code>null</code> if the type is not supported
     */
    protected AbstractDataFieldConverter<?> createConverter(Class<?> dataType)
    {
        // Only these six classes match; primitive classes such as boolean.class are not equal to
        // their wrappers and give null.
        if (String.class.equals(dataType))
        {
            return new DataFieldStringConverterImpl();
        }
        if (BigDecimal.class.equals(dataType))
        {
            return new DataFieldBigDecimalConverterImpl();
        }
        if (BigInteger.class.equals(dataType))
        {
            return new DataFieldBigIntegerConverterImpl();
        }
        if (Boolean.class.equals(dataType))
        {
            return new DataFieldBooleanConverterImpl();
        }
        if (Byte.class.equals(dataType))
        {
            return new DataFieldByteConverterImpl();
        }
        if (ByteArray.class.equals(dataType))
        {
            return new DataFieldByteArrayConverterImpl();
        }
        return null;
    }
}

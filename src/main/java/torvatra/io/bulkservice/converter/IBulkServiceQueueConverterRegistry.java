package torvatra.io.bulkservice.converter;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * Converts the records taken from the transfer queue, field by field.
 *
 * @param <T> the record type
 */
public interface IBulkServiceQueueConverterRegistry<T>
{
    /**
     * Converts a record.
     *
     * @param record the record
     * @return the converted record
     * @throws BulkServiceException if a field could not be converted
     */
    T convert(T record) throws BulkServiceException;

    /**
     * Maps a field (by its name) to the data type it is converted into.
     *
     * @param dataField the field (only its name is used)
     * @param dataType the data type
     */
    void setDataFieldMapping(IDataField dataField, Class<?> dataType);
}

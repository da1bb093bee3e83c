package torvatra.io.bulkservice;

import java.util.List;

/**
 * A record: its number and its fields.
 */
public interface IDataRecord
{
    /**
     * Returns the record number.
     *
     * @return the record number
     */
    long getRecordNumber();

    /**
     * Returns the fields.
     *
     * @return the field list
     */
    List<IDataField> getRecordFieldList();
}

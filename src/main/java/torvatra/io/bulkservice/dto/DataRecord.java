package torvatra.io.bulkservice.dto;

import java.io.Serializable;
import java.util.List;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;

/**
 * A record: its number and its fields.
 */
public class DataRecord implements IDataRecord, Serializable
{
    private static final long serialVersionUID = -7630829385716093541L;

    /** The record number. */
    private long recordNumber;

    /** The fields. */
    private List<IDataField> recordFieldList;

    /**
     * Constructor.
     *
     * @param recordNumber the record number
     * @param recordFieldList the fields
     */
    public DataRecord(long recordNumber, List<IDataField> recordFieldList)
    {
        this.recordNumber = recordNumber;
        // The list is kept as given, so changes the caller makes to it later show in this record.
        this.recordFieldList = recordFieldList;
    }

    /** {@inheritDoc} */
    @Override
    public long getRecordNumber()
    {
        return recordNumber;
    }

    /** {@inheritDoc} */
    @Override
    public List<IDataField> getRecordFieldList()
    {
        return recordFieldList;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // For example, "#5 [a=1, b=x]", since DataField prints as name=data.
        return "#" + recordNumber + " " + recordFieldList;
    }
}

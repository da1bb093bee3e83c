package torvatra.resource.bulkservice.excel.impl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.resource.bulkservice.excel.IExcelRowMarshaller;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Writes the fields of a record into consecutive cells: numbers (BigInteger as text, to keep all digits) as numeric cells, dates
 * as numeric cells with a date format, booleans as boolean cells, byte arrays as Base64 text and all other values as text; empty
 * values leave the cell blank.
 */
public class DefaultExcelRowMarshaller implements IExcelRowMarshaller
{
    /** The Excel format of dates. */
    private static final String DATE_FORMAT = "yyyy-mm-dd hh:mm:ss";

    /** The data structure. */
    private IBulkServiceDataStructure bulkServiceDataStructure;

    /** The workbook of the date style. */
    private Workbook dateStyleWorkbook;

    /** The date style. */
    private CellStyle dateStyle;

    /**
     * Constructor.
     */
    public DefaultExcelRowMarshaller()
    {
        bulkServiceDataStructure = null;
    }

    /** {@inheritDoc} */
    @Override
    public IBulkServiceDataStructure getBulkServiceDataStructure()
    {
        return bulkServiceDataStructure;
    }

    /** {@inheritDoc} */
    @Override
    public void setBulkServiceDataStructure(IBulkServiceDataStructure bulkServiceDataStructure)
    {
        this.bulkServiceDataStructure = bulkServiceDataStructure;
    }

    /** {@inheritDoc} */
    @Override
    public IDataRecord createHeaderLine()
    {
        if (bulkServiceDataStructure == null)
        {
            return null;
        }
        List<IDataField> fieldList = new ArrayList<IDataField>();
        for (int i = 0; i < bulkServiceDataStructure.getNumberOfDataFields(); i++)
        {
            String name = bulkServiceDataStructure.getDataFieldDefinition(i).getFieldName();
            fieldList.add(new DataField(new DataFieldDefinition(name, true, String.class), name));
        }
        // The header record has number 0 and one String field per definition, holding the field
        // name.
        return new DataRecord(0, fieldList);
    }

    /** {@inheritDoc} */
    @Override
    public void marshallDataRecord(int rowNumber, Row row, int cellOffset, int cellEnd, IDataRecord dataRecord)
        throws BulkServiceDataRecordException
    {
        List<IDataField> fieldList = dataRecord.getRecordFieldList();
        // A negative offset starts at the first cell.
        int start = Math.max(cellOffset, 0);
        for (int i = 0; fieldList != null && i < fieldList.size(); i++)
        {
            int column = start + i;
            // cellEnd is exclusive: offset 2 with cellEnd 5 writes fields 0 to 2 into columns 2 to
            // 4, and the rest are dropped.
            if (cellEnd >= 0 && column >= cellEnd)
            {
                break;
            }
            IDataField field = fieldList.get(i);
            // The cell is created even for a null value, so it exists but stays blank.
            Cell cell = row.createCell(column);
            try
            {
                setCellValue(cell, field == null ? null : field.getData());
            }
            catch (RuntimeException e)
            {
                // The message gives a 1-based column; the field index passed is 0-based.
                throw new BulkServiceDataRecordException(new FailedDataRecord(new Date(), null, null, dataRecord, i, field,
                    IFailedDataRecord.DataRecordFailureStatus.MARSHALLING, "Could not write cell (row: " + rowNumber + ", column: " + (column + 1)
                        + "): " + e.getMessage()));
            }
        }
    }

    /**
     * Sets the value of a cell.
     *
     * @param cell the cell
     * @param value the value
     */
    protected void setCellValue(Cell cell, Object value)
    {
        if (value == null)
        {
            return;
        }
        if (value instanceof BigInteger)
        {
            // BigInteger goes in as text because a double keeps about 15 to 17 digits:
            // 9007199254740993 would become 9007199254740992.
            cell.setCellValue(value.toString());
        }
        else if (value instanceof Number)
        {
            // All other numbers, long and BigDecimal too, go through double and can lose digits
            // the same way.
            cell.setCellValue(((Number)value).doubleValue());
        }
        else if (value instanceof Date)
        {
            cell.setCellValue((Date)value);
            // Without a date format the cell shows the date as a plain serial number.
            cell.setCellStyle(getDateStyle(cell.getSheet().getWorkbook()));
        }
        else if (value instanceof Boolean)
        {
            cell.setCellValue(((Boolean)value).booleanValue());
        }
        else if (value instanceof ByteArray)
        {
            cell.setCellValue(Base64.getInstance().encode((ByteArray)value).toString());
        }
        else
        {
            cell.setCellValue("" + value);
        }
    }

    /**
     * Returns the date style of a workbook (created once per workbook).
     *
     * @param workbook the workbook
     * @return the date style
     */
    private CellStyle getDateStyle(Workbook workbook)
    {
        // Styles belong to one workbook, and a workbook holds a limited number of styles. The
        // style is made once per workbook (compared by identity) and remade when the workbook
        // changes.
        if (dateStyle == null || dateStyleWorkbook != workbook)
        {
            dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat(DATE_FORMAT));
            dateStyleWorkbook = workbook;
        }
        return dateStyle;
    }
}

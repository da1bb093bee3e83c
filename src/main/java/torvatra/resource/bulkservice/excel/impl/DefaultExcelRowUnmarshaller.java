package torvatra.resource.bulkservice.excel.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.resource.bulkservice.excel.IExcelRowUnmarshaller;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;

/**
 * Turns the cells of a row into a record. A cell gives a String (text), Double (number), Date (number with date format) or Boolean;
 * with a data structure the value is converted into the type of the field definition of the same position (numbers without
 * fraction become text without ".0"; Base64 text becomes a byte array), else the field is named by its position. A blank cell
 * gives an empty field, which fails for a field that is not nullable.
 */
public class DefaultExcelRowUnmarshaller implements IExcelRowUnmarshaller
{
    /** The data structure. */
    private IBulkServiceDataStructure bulkServiceDataStructure;

    /**
     * Constructor.
     */
    public DefaultExcelRowUnmarshaller()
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
    public IDataRecord unmarshallDataRecord(long rowNumber, Row row, int cellOffset, int cellEnd) throws BulkServiceDataRecordException
    {
        // A negative offset starts at the first column. Without an explicit end, the row's last
        // cell number bounds the range. POI reports -1 for a row without cells, so taking the max
        // with start gives no fields rather than a negative end.
        int start = Math.max(cellOffset, 0);
        int end = (cellEnd >= 0) ? cellEnd : Math.max(row.getLastCellNum(), start);
        // With a data structure and no explicit end, the structure sets the range instead of the
        // row, so trailing blank cells still give fields. For example, offset 2 and 5 fields read
        // columns 2 to 6.
        if (bulkServiceDataStructure != null && cellEnd < 0)
        {
            end = start + bulkServiceDataStructure.getNumberOfDataFields();
        }
        List<IDataField> fieldList = new ArrayList<IDataField>();
        for (int column = start; column < end; column++)
        {
            // The field number counts from the first column read, so definition 0 belongs to
            // column cellOffset.
            int fieldNumber = column - start;
            IDataFieldDefinition definition = (bulkServiceDataStructure == null) ? null : bulkServiceDataStructure.getDataFieldDefinition(fieldNumber);
            Object value = getCellValue(row.getCell(column));
            try
            {
                if (definition == null)
                {
                    // Without a definition the field is named by its position ("0", "1" and so on)
                    // and keeps the raw cell value.
                    fieldList.add(new DataField("" + fieldNumber, value, -1L, -1L, -1L, true));
                }
                else if (value == null && !definition.isNullable())
                {
                    throw new IllegalArgumentException("expected a non nullable field but received null");
                }
                else
                {
                    fieldList.add(new DataField(definition, convert(value, definition.getDataObjectType())));
                }
            }
            catch (RuntimeException e)
            {
                String msg = "Could not convert cell (row: " + (rowNumber + 1) + ", column: " + (column + 1) + "): " + e.getMessage() + "(" + value + ")";
                // The failed record holds only the fields converted before this column. The
                // failing value is kept as text.
                throw new BulkServiceDataRecordException(msg, new FailedDataRecord(new Date(), null, null, new DataRecord(rowNumber, fieldList),
                    fieldNumber, new DataField(definition, "" + value), IFailedDataRecord.DataRecordFailureStatus.UNMARSHALLING, msg));
            }
        }
        return new DataRecord(rowNumber, fieldList);
    }

    /**
     * Returns the value of a cell (the cached result for a formula).
     *
     * @param cell the cell, may be <code>null</code>
     * @return a String, Double, Date, Boolean or <code>null</code> for a blank or error cell
     */
    protected Object getCellValue(Cell cell)
    {
        if (cell == null)
        {
            return null;
        }
        CellType type = cell.getCellTypeEnum();
        if (type == CellType.FORMULA)
        {
            // Formulas are not evaluated here; the result cached in the file decides the type.
            type = cell.getCachedFormulaResultTypeEnum();
        }
        switch (type)
        {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell))
                {
                    return cell.getDateCellValue();
                }
                return Double.valueOf(cell.getNumericCellValue());
            case BOOLEAN:
                return Boolean.valueOf(cell.getBooleanCellValue());
            // Blank, error and any other cell types read as null.
            default:
                return null;
        }
    }

    /**
     * Converts a cell value into a type.
     *
     * @param value the value
     * @param type the type, <code>null</code> to keep the value
     * @return the converted value
     * @throws RuntimeException if the value cannot be converted
     */
    protected Object convert(Object value, Class<?> type)
    {
        // Null, and values already of the target type, return unchanged. A Boolean cell for a
        // Boolean field or a dated cell for a Date field never goes through text.
        if (value == null || type == null || type.isInstance(value))
        {
            return value;
        }
        // Doubles become plain text, so a String field gets "12" rather than "12.0". Other values
        // are trimmed.
        String text = (value instanceof Double) ? toPlainString((Double)value) : ("" + value).trim();
        // Only a blank text cell becomes null; a Double never gives empty text.
        if (value instanceof String && text.isEmpty())
        {
            return null;
        }
        if (String.class.equals(type))
        {
            return text;
        }
        if (Integer.class.equals(type))
        {
            // The exact conversions throw ArithmeticException on a fraction or on overflow instead
            // of cutting the value. For example, "12.5" or 3000000000 fails for Integer.
            return Integer.valueOf(new BigDecimal(text).intValueExact());
        }
        if (Long.class.equals(type))
        {
            return Long.valueOf(new BigDecimal(text).longValueExact());
        }
        if (Short.class.equals(type))
        {
            return Short.valueOf(new BigDecimal(text).shortValueExact());
        }
        if (Byte.class.equals(type))
        {
            return Byte.valueOf(new BigDecimal(text).byteValueExact());
        }
        if (Double.class.equals(type))
        {
            return Double.valueOf(text);
        }
        if (Float.class.equals(type))
        {
            return Float.valueOf(text);
        }
        if (BigDecimal.class.equals(type))
        {
            return new BigDecimal(text);
        }
        if (BigInteger.class.equals(type))
        {
            return new BigDecimal(text).toBigIntegerExact();
        }
        if (Boolean.class.equals(type))
        {
            // Only "1" and "true" in any case are true. Every other text, "yes" included, is
            // false.
            return Boolean.valueOf("1".equals(text) || "true".equalsIgnoreCase(text));
        }
        // Only a number without a date format converts into a Date, read as an Excel serial date.
        // Text for a Date field ends in the exception below.
        if (Date.class.equals(type) && value instanceof Double)
        {
            return DateUtil.getJavaDate(((Double)value).doubleValue());
        }
        // Only the first character is kept; the rest of the text is dropped.
        if (Character.class.equals(type) && !text.isEmpty())
        {
            return Character.valueOf(text.charAt(0));
        }
        if (ByteArray.class.equals(type))
        {
            return Base64.getInstance().decode(new ByteArray(text));
        }
        // The caller turns this exception into a failed record.
        throw new IllegalArgumentException("cannot convert into " + type.getName());
    }

    /**
     * Returns a number as text, without ".0" for whole numbers.
     *
     * @param value the number
     * @return the text
     */
    private static String toPlainString(Double value)
    {
        // Going through Double.toString keeps the shortest decimal form, so 0.1 stays "0.1".
        // Stripping zeros and plain output then turn 12.0 into "12" and 1.0E10 into "10000000000".
        return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
    }
}

package torvatra.resource.bulkservice.excel;

import org.apache.poi.ss.usermodel.Row;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;

/**
 * Writes a record into a row of an Excel sheet.
 */
public interface IExcelRowMarshaller
{
    /**
     * Returns the data structure of the written records.
     *
     * @return the data structure or <code>null</code>
     */
    IBulkServiceDataStructure getBulkServiceDataStructure();

    /**
     * Sets the data structure of the written records.
     *
     * @param bulkServiceDataStructure the data structure
     */
    void setBulkServiceDataStructure(IBulkServiceDataStructure bulkServiceDataStructure);

    /**
     * Creates the header record from the data structure.
     *
     * @return the header record (the field names) or <code>null</code> if no data structure is set
     */
    IDataRecord createHeaderLine();

    /**
     * Writes a record into a row.
     *
     * @param rowNumber the row number (1-based)
     * @param row the row
     * @param cellOffset the first cell (0-based), &lt; 0 for the first
     * @param cellEnd the cell after the last cell, &lt; 0 for no limit
     * @param dataRecord the record
     * @throws BulkServiceDataRecordException if a field could not be written
     */
    void marshallDataRecord(int rowNumber, Row row, int cellOffset, int cellEnd, IDataRecord dataRecord) throws BulkServiceDataRecordException;
}

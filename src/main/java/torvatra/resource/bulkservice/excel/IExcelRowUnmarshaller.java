package torvatra.resource.bulkservice.excel;

import org.apache.poi.ss.usermodel.Row;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;

/**
 * Turns a row of an Excel sheet into a record.
 */
public interface IExcelRowUnmarshaller
{
    /**
     * Returns the data structure the cells are converted into.
     *
     * @return the data structure or <code>null</code>
     */
    IBulkServiceDataStructure getBulkServiceDataStructure();

    /**
     * Sets the data structure the cells are converted into.
     *
     * @param bulkServiceDataStructure the data structure or <code>null</code> to take the cell values as they are
     */
    void setBulkServiceDataStructure(IBulkServiceDataStructure bulkServiceDataStructure);

    /**
     * Turns a row into a record.
     *
     * @param rowNumber the row number (the record number)
     * @param row the row
     * @param cellOffset the first cell (0-based), &lt; 0 for the first
     * @param cellEnd the cell after the last cell, &lt; 0 for the last cell of the row
     * @return the record
     * @throws BulkServiceDataRecordException if a cell could not be converted
     */
    IDataRecord unmarshallDataRecord(long rowNumber, Row row, int cellOffset, int cellEnd) throws BulkServiceDataRecordException;
}

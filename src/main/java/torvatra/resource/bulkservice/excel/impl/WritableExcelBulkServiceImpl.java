package torvatra.resource.bulkservice.excel.impl;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.io.DigestOutputStream;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceException;
import torvatra.resource.ResourceManager;
import torvatra.resource.bulkservice.excel.IExcelRowMarshaller;
import torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService;
import torvatra.util.ExceptionWrapper;
import torvatra.util.KeyValueHolder;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Implementation for a excel (row based) file bulk service.
 * 
 * @see torvatra.resource.bulkservice.excel.IExcelRowUnmarshaller
 * @see torvatra.resource.bulkservice.excel.IExcelRowMarshaller
 */
public class WritableExcelBulkServiceImpl extends AbstractWritableResourceBulkService<IDataRecord>
{
    /** serial */
    private static final long serialVersionUID = -2205002875165567493L;

    /** The timestamp default format. */
    private static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy_MM_dd";

    /** The logger */
    private final static Logger log = Logger.getLogger(WritableExcelBulkServiceImpl.class);

    /** The marshaller */
    private IExcelRowMarshaller rowMarshaller;

    /** The output stream */
    private OutputStream outputStream;

    /** The workbook */
    private Workbook workbook;

    /** The worksheet */
    private Sheet worksheet;

    /** The formatter for the date. */
    private SimpleDateFormat formatter;

    /** The row offset */
    private int rowOffset;

    /** The row end */
    private int rowEnd;

    /** The cell offset */
    private int cellOffset;

    /** The cell end */
    private int cellEnd;

    /** The current line number */
    private int rowNumber;

    /**
     * The constructor.
     * 
     * @param providerKey the provider key
     * @param resourceName the resource name
     * @param serviceBlockSize the service block size
     * @param hasHeaderLine has the given resource a header line?
     * @param rowMarshaller the marshaller (with bulk data structure description)
     * @throws ResourceException on any access error
     * @throws IOException found any io error
     * @throws BulkServiceException if any unexpected error occurs
     */
    public WritableExcelBulkServiceImpl(String providerKey, String resourceName, boolean hasHeaderLine, int serviceBlockSize, IExcelRowMarshaller rowMarshaller)
            throws IOException, ResourceException, BulkServiceException
    {
        // Every range bound is passed as -1, which means no row or cell window, so writing starts
        // at row 0, plus one row when there is a header.
        this(providerKey, resourceName, hasHeaderLine, serviceBlockSize, rowMarshaller, -1, -1, -1, -1);
    }

    /**
     * The constructor.
     * 
     * @param providerKey the provider key
     * @param resourceName the resource name
     * @param serviceBlockSize the service block size
     * @param hasHeaderLine has the given resource a header line?
     * @param rowMarshaller the marshaller (with bulk data structure description)
     * @param rowOffset the row offset
     * @param rowEnd the row end
     * @param cellOffset the cell offset
     * @param cellEnd the cell end
     * @throws ResourceException on any access error
     * @throws IOException found any io error
     * @throws BulkServiceException if any unexpected error occurs
     */
    public WritableExcelBulkServiceImpl(String providerKey, String resourceName, boolean hasHeaderLine, int serviceBlockSize, IExcelRowMarshaller rowMarshaller, int rowOffset,
            int rowEnd, int cellOffset, int cellEnd) throws IOException, ResourceException, BulkServiceException
    {
        super(providerKey, resourceName, serviceBlockSize, false, hasHeaderLine);
        
        this.rowMarshaller = rowMarshaller;
        formatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);

        this.rowOffset = rowOffset;
        this.rowEnd = rowEnd;
        this.cellOffset = cellOffset;
        this.cellEnd = cellEnd;
        // A negative offset is clamped to 0 before the header row is reserved.
        if (this.rowOffset < 0)
        {
            this.rowOffset = 0;
        }
        // reserve one row for the header line
        if (hasHeaderLine)
        {
            // For example, offset 2 with a header gives rowNumber 3. The header lands on sheet row
            // 2, which is zero-based.
            this.rowOffset++;
        }
        // rowNumber is one-based. writeBulkTransaction writes to sheet index rowNumber - 1.
        this.rowNumber = hasHeaderLine ? this.rowOffset : this.rowOffset + 1;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.io.bulkservice.impl.AbstractBulkService#readDataStructure()
     */
    public synchronized IBulkServiceDataStructure readDataStructure() throws BulkServiceException
    {
        return rowMarshaller.getBulkServiceDataStructure();
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#openWriter(boolean)
     */
    @Override
    protected void openWriter(boolean appendData) throws IOException
    {
        KeyValueHolder<String, String> fileNameSplit = getRealFilename();
        String fileName = fileNameSplit.getKey();

        boolean doAppend = false;
        if (FileAccess.getInstance().existReadableFile(fileName))
        {
            if (appendData == false)
            {
                // the existing workbook is read below and the sheet is overwritten
                log.info("Overwrite existing file " + fileName + ".");

                setIsNewResouce(true);
            }
            else
            {
                log.info("Append existing file " + fileName + ".");
                doAppend = true;
            }

            // read the existing file
            try
            {
                InputStream inputStream = new FileInputStream(fileName);
                // The existing workbook is loaded fully into memory before the output stream below
                // truncates the same file. This order matters: reversing it would erase the data
                // before reading it.
                workbook = WorkbookFactory.create(inputStream);
                inputStream.close();
            }
            catch (InvalidFormatException e)
            {
                throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.INFO,
                        "Could not read " + getResourceName() + ": " + e.getMessage());
            }

            outputStream = new BufferedOutputStream(new DigestOutputStream(new FileOutputStream(fileName), getMessageDigestList()),
                    8192);

            // check sheet name - if not found, create the sheet
            String sheetName = WorkbookUtil.createSafeSheetName(fileNameSplit.getValue());
            log.debug("Check sheet name [" + sheetName + "]");
            worksheet = workbook.getSheet(sheetName);
            if (worksheet == null)
            {
                log.debug("Could not found sheet [" + sheetName + "], create the sheet.");
                worksheet = workbook.createSheet(sheetName);
                setIsNewResouce(true);
            }
            else if (doAppend)
            {
                // In append mode no rows are reserved. Writing continues after the sheet's last row.
                log.debug("Sheet [" + sheetName + "] found, last row num is: " + worksheet.getLastRowNum());
                if (worksheet.getPhysicalNumberOfRows() > 0)
                {
                    rowNumber = Math.max(rowNumber, worksheet.getLastRowNum() + 2);
                }
            }
            else
            {
                log.debug("Start to overwrite Sheet [" + sheetName + "].");
                for (int i = worksheet.getLastRowNum(); i >= 0; i--)
                {
                    Row oldRow = worksheet.getRow(i);
                    if (oldRow != null)
                    {
                        worksheet.removeRow(oldRow);
                    }
                }
            }
        }
        else
        {
            log.info("Create new file " + fileName + ".");
            outputStream = new BufferedOutputStream(new DigestOutputStream(new FileOutputStream(fileName), getMessageDigestList()),
                    8192);
            setIsNewResouce(true);

            // The format is picked from the extension. Only ".xlsx" produces XSSF, and every other
            // name produces the older HSSF format.
            workbook = openWorkbook(fileName);
            worksheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(fileNameSplit.getValue()));
        }

        // Leading empty rows are created only when not appending. When appending, rowNumber starts
        // after the existing rows.
        if (doAppend == false)
        {
            // The loop reserves rowNumber rows, indexes 0 to rowNumber - 1. The first record then
            // calls createRow on index rowNumber - 1 again.
            handleRowOffset(worksheet, rowNumber);
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#startBulkTransaction()
     */
    @Override
    protected boolean startBulkTransaction()
    {
        return (workbook != null);
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#writeBulkTransaction(torvatra.io.bulkservice.IDataRecord)
     */
    @Override
    protected void writeBulkTransaction(IDataRecord dataRecord) throws IOException
    {
        if (dataRecord == null)
        {
            throw new BulkServiceException("Invalid input record!");
        }
        // do we have still space?
        if ((rowEnd > 0) && (rowNumber > rowEnd))
        {
            return;
        }

        // write one row
        Row row = worksheet.createRow(rowNumber - 1);
        // Blank cells fill columns 0 to offset - 1 before the marshaller writes from the offset
        // onward.
        handleCellOffset(row, cellOffset);
        rowMarshaller.marshallDataRecord(rowNumber, row, cellOffset, cellEnd, dataRecord);

        rowNumber++;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractResourceBulkService#marshallDataRecord(long,
       torvatra.io.bulkservice.IDataRecord)
     */
    @Override
    protected IDataRecord marshallDataRecord(long recordNumber, IDataRecord dataRecord) throws BulkServiceDataRecordException
    {
        return dataRecord;
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#endBulkTransaction()
     */
    @Override
    protected void endBulkTransaction() throws IOException
    {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#closeWriter()
     */
    @Override
    protected void closeWriter() throws BulkServiceException
    {
        if (workbook != null)
        {
            try
            {
                // Nothing reaches the file until close. The whole workbook is written to the
                // stream in one call.
                workbook.write(outputStream);
                workbook = null;
            }
            catch (IOException e)
            {
                throw new BulkServiceException("Could not close excel bulk service for resource: " + getResourceName() + "!", e);
            }
        }

        // If the workbook write throws, the stream is never flushed or closed here.
        if (outputStream != null)
        {
            try
            {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            catch (IOException e)
            {
                throw new BulkServiceException("Could not close excel bulk service for resource: " + getResourceName() + "!", e);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService#appendHeaderline(torvatra.io.bulkservice.IDataRecord)
     */
    @Override
    protected void appendHeaderline(IDataRecord dataRecord) throws BulkServiceException
    {
        try
        {
            IDataRecord headerLine = null;

            // get datastructure
            IBulkServiceDataStructure dataStructure = rowMarshaller.getBulkServiceDataStructure();
            // With no structure on the marshaller, the incoming record's fields are used. That
            // result is not used any further in this method.
            if (dataStructure == null)
            {
                // use the "source" datastructure
                dataStructure = new BulkServiceDataStructureImpl(true, dataRecord.getRecordFieldList());
            }

            // create the header line
            IDataRecord headerLineDataRecord = rowMarshaller.createHeaderLine();
            if (headerLineDataRecord != null)
            {
                // marshall the header data record
                headerLine = marshallDataRecord(0, headerLineDataRecord);
            }

            // create a default header line record
            if (headerLine == null)
            {
                // If the marshaller gives no header, a single-column record with the text "header"
                // is written instead.
                String headerMsg = "header"; // just add one column as header
                List<IDataField> recordFieldList = new ArrayList<IDataField>();
                recordFieldList.add(new DataField(null, headerMsg, headerMsg.length(), -1, -1, false));
                headerLine = marshallDataRecord(0, new DataRecord(0, recordFieldList));
            }

            // write the record
            StringBuilder str = new StringBuilder("Add file header");
            str.append("; (" + getTotalRecords() + "/" + getNumberOfTotalFailedRecords() + "/" + getNumberOfWrittenRecords() + "/" + getNumberOfBufferedRecords() + ")");
            getLogger().debug(str.toString());
            // The header goes through the same row path as data, so it uses the reserved row and
            // consumes one rowNumber.
            writeBulkTransaction(headerLine);
        }
        catch (IOException e)
        {
            throw ExceptionWrapper.getInstance().convertException(e, BulkServiceException.class, Level.WARN, "Could not write file header, abort.");
        }
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractResourceBulkService#getLogger()
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Open a workbook
     * 
     * @param fileName the file name
     * @return a new Workbook
     */
    protected Workbook openWorkbook(String fileName)
    {
        if (fileName.endsWith(".xlsx"))
        {
            return new XSSFWorkbook();
        }

        // Any name that does not end in ".xlsx", including a name with no extension, gives an HSSF
        // workbook.
        return new HSSFWorkbook();
    }

    /**
     * Get the real file name [name]#[sheet]
     * 
     * @return the file name
     */
    protected KeyValueHolder<String, String> getRealFilename()
    {
        String fileName = getResourceName();
        // The default sheet name carries the current date in the form yyyy_MM_dd, so runs on
        // different days write to different sheets.
        String sheetName = "export_" + formatter.format(new Date());

        // usual syntax <filename>#<sheetname>
        int idx = fileName.indexOf("#");
        if (idx > 0)
        {
            sheetName = fileName.substring(idx + 1);
            fileName = fileName.substring(0, idx);
        }

        // handle file mapping
        fileName = ResourceManager.getInstance().getMappedResourceName(fileName);

        return new KeyValueHolder<String, String>(fileName, sheetName);
    }

    /**
     * Handle the row offset
     * 
     * @param sheet the sheet
     * @param offset the row offset
     */
    protected void handleRowOffset(Sheet sheet, int offset)
    {
        if (sheet == null)
        {
            return;
        }

        if (offset >= 0)
        {
            // write n rows without any data
            log.debug("Handle row offset: " + offset);
            // Rows 0 to offset - 1 are created empty. Zero creates none.
            for (int i = 0; i < offset; i++)
            {
                sheet.createRow(i);
            }
        }
    }

    /**
     * Handle the cell offset
     * 
     * @param row the row
     * @param offset the cell offset
     */
    protected void handleCellOffset(Row row, int offset)
    {
        if (row == null)
        {
            return;
        }

        if (offset >= 0)
        {
            log.debug("Handle cell offset: " + offset);

            // write n columns without any data
            for (int i = 0; i < offset; i++)
            {
                row.createCell(i);
            }
        }
    }
}

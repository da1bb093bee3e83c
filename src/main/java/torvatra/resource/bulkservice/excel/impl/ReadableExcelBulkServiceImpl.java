package torvatra.resource.bulkservice.excel.impl;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import torvatra.io.DigestInputStream;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.resource.bulkservice.excel.IExcelRowUnmarshaller;
import torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService;
import torvatra.util.ExceptionWrapper;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Implementation for a excel file bulk service.<br>
 * The mapping of the columns must have the same order then the order of the 
 * {@link torvatra.io.bulkservice.dto.DataField} objects in the {@link IDataRecord} ({@link torvatra.io.bulkservice.dto.DataRecord}).
 * 
 * @see torvatra.resource.bulkservice.excel.IExcelRowUnmarshaller
 * @see torvatra.resource.bulkservice.excel.IExcelRowMarshaller
 */
public class ReadableExcelBulkServiceImpl extends AbstractReadableResourceBulkService<Row>
{
    /** Serial */
    private static final long serialVersionUID = -3772370729935902588L;

    /** The logger */
    private final static Logger log = Logger.getLogger(ReadableExcelBulkServiceImpl.class);

    /**
     * List of sheet names which will be ignored!
     */
    private final static List<String> IGNORE_SHEETNAMES = new ArrayList<String>(Arrays.asList(new String[] { "Overview"}));

    /** The file Stream */
    private InputStream inputStream = null;

    /** The workbook */
    private Workbook workbook = null;

    /** The unmarshaller */
    private IExcelRowUnmarshaller unmarshaller;

    /** The sheet */
    private Sheet worksheet;

    /** The current row */
    private int currentRow;

    /** Remember further sheet names */
    private Stack<String> sheetNames;

    /** Cached value of total count records */
    private volatile long totalCount;

    /** Found invalid lines */
    private volatile long ignoreCount;

    /** The row offset */
    private int rowOffset;

    /** The row end */
    private int rowEnd;

    /** The cell offset */
    private int cellOffset;

    /** The cell end */
    private int cellEnd;

    /** Ignore empty lines */
    private boolean ignoreEmptyLine;
    
    /** Ignore comment lines */
    private boolean ignoreCommentLine;
    
    /** The comment line expression */
    private RegularExpressionHolder commentLineExpression;
    
    /** The comment line counter */
    private volatile long commentLineCounter;

    /**
     * The constructor.
     * 
     * @param providerKey the provider key
     * @param resourceName the resource name
     * @param fetchSize the fetch size
     * @param recordFetchSize the record buffer size
     * @param ignoreEmptyLine ignore empty lines
     * @param hasHeaderLine has the given resource a header line?
     * @param unmarshaller the unmarshaller
     * @throws BulkServiceException on any error
     */
    public ReadableExcelBulkServiceImpl(String providerKey, String resourceName, int fetchSize, int recordFetchSize,
            boolean ignoreEmptyLine, boolean hasHeaderLine, IExcelRowUnmarshaller unmarshaller) throws BulkServiceException
    {
        // Every range bound is passed as -1, so no row or cell window applies, comment lines are
        // not ignored and no comment expression is set.
        this(providerKey, resourceName, fetchSize, recordFetchSize, ignoreEmptyLine, hasHeaderLine, false, null, unmarshaller, -1, -1, -1, -1);
    }

    /**
     * The constructor.
     * 
     * @param providerKey the provider key
     * @param resourceName the resource name
     * @param fetchSize the fetch size
     * @param recordFetchSize the record buffer size
     * @param ignoreEmptyLine ignore empty lines
     * @param hasHeaderLine has the given resource a header line?
     * @param ignoreCommentLine do we ignore comment lines
     * @param commentLineExpression the comment line expression (or null)
     * @param unmarshaller the unmarshaller
     * @param rowOffset the row offset
     * @param rowEnd the row end
     * @param cellOffset the cell offset
     * @param cellEnd the cell end
     * @throws BulkServiceException on any error
     */
    public ReadableExcelBulkServiceImpl(String providerKey, String resourceName, int fetchSize, int recordFetchSize,
            boolean ignoreEmptyLine, boolean hasHeaderLine, boolean ignoreCommentLine, String commentLineExpression, IExcelRowUnmarshaller unmarshaller, int rowOffset, int rowEnd,
            int cellOffset, int cellEnd) throws BulkServiceException
    {
        // The header flag is handed to the base class. read() compares it with rowOffset to decide
        // which row is the header.
        super(providerKey, resourceName, fetchSize, recordFetchSize, hasHeaderLine);
        this.unmarshaller = unmarshaller;
        this.worksheet = null;
        this.currentRow = 0;
        this.totalCount = 0;
        this.ignoreCount = 0;
        this.sheetNames = null;
        this.rowOffset = rowOffset;
        this.rowEnd = rowEnd;
        this.cellOffset = cellOffset;
        this.cellEnd = cellEnd;
        this.ignoreEmptyLine = ignoreEmptyLine;
        this.ignoreCommentLine = ignoreCommentLine;
        this.commentLineExpression = null;
        // With a null expression no cell is ever treated as a comment, even when ignoreCommentLine
        // is true.
        if (commentLineExpression != null)
        {
            this.commentLineExpression = new RegularExpressionHolder(commentLineExpression);
        }
        this.commentLineCounter = 0;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractResourceBulkService#getTotalRecords()
     */
    public synchronized long getTotalRecords()
    {
        // Once a sheet is open, the cached count is recomputed from the sheet's last row index
        // minus one. Before that, the value read() last stored is returned.
        if (worksheet != null)
        {
            // read out the amount of records from the sheet
            totalCount = worksheet.getLastRowNum() - 1;
        }

        return totalCount;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractResourceBulkService#isTotalRecordsExact()
     */
    public boolean isTotalRecordsExact()
    {
        // Always reported as exact, even though read() keeps raising totalCount as rows come in.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.io.bulkservice.impl.AbstractBulkService#getNumberOfIgnoredRecords()
     */
    @Override
    public long getNumberOfIgnoredRecords()
    {
        return ignoreCount;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.io.bulkservice.impl.AbstractBulkService#getNumberOfBufferedRecords()
     */
    @Override
    public long getNumberOfBufferedRecords()
    {
        // always none
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService#getNumberOfCommentLines()
     */
    protected long getNumberOfCommentLines()
    {
        return commentLineCounter;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService#openReader()
     */
    @Override
    protected void openReader() throws IOException
    {
        // The key is the mapped file path and the value is the text after '#'. The value is null
        // when the resource name has no '#' past its first character.
        KeyValueHolder<String, String> fileNameSplit = getRealFilename();

        // open the file
        inputStream = new BufferedInputStream(new DigestInputStream(new FileInputStream(fileNameSplit.getKey()), getMessageDigestList()), 8192);

        // Reset here so that reopening a resource starts again from the top before the offset is
        // applied.
        currentRow = 0;
        try
        {
            // WorkbookFactory chooses the workbook format from the stream content, not from the
            // file extension.
            workbook = WorkbookFactory.create(inputStream);
        }
        catch (InvalidFormatException e)
        {
            throw ExceptionWrapper.getInstance().convertException(e, IOException.class, Level.INFO,
                    "Could not read " + getResourceName() + ": " + e.getMessage());
        }

        // A comma-separated sheet list after '#' limits reading to those sheets. Otherwise every
        // sheet not in IGNORE_SHEETNAMES is collected.
        String sheetNameList = fileNameSplit.getValue();
        sheetNames = new Stack<String>();
        if ((sheetNameList != null) && (sheetNameList.length() > 0))
        {
            // The names go onto a stack, so the last name listed is popped first. For "a,b" sheet
            // "b" is read first, then "a".
            List<String> sheetList = StringHelper.splitAsList(sheetNameList, ",");
            for (String sheetName : sheetList)
            {
                sheetNames.push(sheetName);
            }
        }
        else
        {
            // collect all sheets
            for (int sheetNumber = 0; sheetNumber < workbook.getNumberOfSheets(); sheetNumber++)
            {
                Sheet sheet = workbook.getSheetAt(sheetNumber);
                // Sheets named in IGNORE_SHEETNAMES are skipped, but only when no explicit list is
                // given. An explicit list can still name them.
                if ((sheet != null) && (IGNORE_SHEETNAMES.contains(sheet.getSheetName()) == false))
                {
                    sheetNames.push(sheet.getSheetName());
                }
            }
        }

        // The top of the stack is opened here; read() pops the next name when a sheet is read. An
        // empty stack makes pop() throw EmptyStackException. An unknown name leaves worksheet null.
        worksheet = workbook.getSheet(sheetNames.pop());

        // handle offset
        currentRow = 0;
        // A negative or zero offset starts at row 0. A positive offset skips that many leading
        // rows.
        if (rowOffset > 0)
        {
            currentRow = rowOffset;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService#read()
     */
    @Override
    protected KeyValueHolder<Row, Boolean> read() throws IOException
    {
        // A sheet read to its end (or to the row end) is followed by the next sheet of the stack,
        // whose header row is skipped. Unknown sheet names are passed over.
        while ((worksheet != null) && ((currentRow > worksheet.getLastRowNum()) || ((rowEnd >= 0) && (rowEnd <= currentRow))) && !sheetNames.isEmpty())
        {
            Sheet nextSheet = workbook.getSheet(sheetNames.pop());
            if (nextSheet != null)
            {
                worksheet = nextSheet;
                currentRow = Math.max(rowOffset, 0);
                if (hasHeaderLine)
                {
                    currentRow++;
                    totalHeaderRecords++;
                }
            }
        }

        // are there any data records left?
        if ((worksheet != null) && (currentRow > worksheet.getLastRowNum()))
        {
            // Row indexes are zero-based and getLastRowNum() is inclusive, so reading stops only
            // after the last index has been consumed.
            return null;
        }

        // check if the current read row is the header
        boolean isHeaderRow = hasHeaderLine && (currentRow == rowOffset);

        // reached the row end?
        if ((rowEnd >= 0) && (rowEnd <= currentRow))
        {
            // done!
            return null;
        }

        // read one row
        Row row = worksheet.getRow(currentRow++);
        // A row without cells is not stored in the sheet; an empty row stands in for it.
        if (row == null)
        {
            row = worksheet.createRow(currentRow - 1);
        }

        // has any values given?
        Boolean isValid = validateRow(row, cellOffset, cellEnd, ignoreEmptyLine);
        // A header row that validates as empty is still not counted as ignored. The row is
        // returned either way, along with its flag.
        if (isValid == Boolean.FALSE && !isHeaderRow)
        {
            // count the ignored row
            ignoreCount++;
        }

        // the amount of records in a worksheet is not known in advance,
        // so the "total count" value is always updated
        if (getNumberOfReadRecords() > totalCount)
        {
            // The count is raised to whichever is larger, the records read or the zero-based row
            // index. It never goes down.
            totalCount = getNumberOfReadRecords();
        }
        if (row.getRowNum() > totalCount)
        {
            totalCount = row.getRowNum();
        }

        // Logged at info level once for every row read.
        log.info("Total count: " + totalCount + "/" + row.getRowNum() + "/" + getNumberOfReadRecords() + "/" + getNumberOfHeaderRecords() + "/" + getNumberOfIgnoredRecords());

        return new KeyValueHolder<Row, Boolean>(row, isValid);
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractResourceBulkService#unmarshallDataRecord
       (long, java.lang.Object)
     */
    @Override
    protected IDataRecord unmarshallDataRecord(long totalRecords, Row rawRecord) throws BulkServiceDataRecordException
    {
        // The zero-based sheet row index is passed as the record number, not a running counter of
        // records.
        return unmarshaller.unmarshallDataRecord(rawRecord.getRowNum(), rawRecord, cellOffset, cellEnd);
    }

    /*
     * (non-Javadoc)
     * @see
       torvatra.resource.bulkservice.impl.AbstractResourceBulkService#unmarshallDataRecord
       (long, java.lang.Object)
     */
    @Override
    protected IDataRecord unmarshallHeaderDataRecord(long totalRecords, Row rawRecord) throws BulkServiceDataRecordException
    {
        // read the header line with a temporary data structure, the original one is restored afterwards
        IBulkServiceDataStructure backupStructure = unmarshaller.getBulkServiceDataStructure();
        // A null structure leaves the unmarshaller's structure as it is. The header is then
        // unmarshalled with the normal field types.
        if (backupStructure != null)
        {
            // change all data types to strings
            List<IDataFieldDefinition> fieldList = new ArrayList<IDataFieldDefinition>();
            for (int i = 0; i < backupStructure.getNumberOfDataFields(); i++)
            {
                // Each definition is copied so that changing its type does not touch the data
                // structure that will be restored.
                DataFieldDefinition def = new DataFieldDefinition(backupStructure.getDataFieldDefinition(i));
                def.setDataType("VARCHAR");
                def.setDataObjectType(String.class);
                // Decimal fields get room for every digit as text. For example, size 5 and scale 2
                // become size 8: 5 + 2 + 1 for the dot.
                if (def.getScale() > 0L)
                {
                    // we need additional space for the dot!
                    def.setSize(def.getSize() + def.getScale() + 1L);
                    def.setScale(-1L);
                }
                fieldList.add(def);
            }
            unmarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, fieldList));
        }
        // If this call throws, the next line never runs and the temporary all-VARCHAR structure
        // stays installed.
        IDataRecord result = unmarshaller.unmarshallDataRecord(rawRecord.getRowNum(), rawRecord, cellOffset, cellEnd);
        // Restoring the original structure here makes the following data rows unmarshal with their
        // real types again.
        unmarshaller.setBulkServiceDataStructure(backupStructure);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService#closeReader()
     */
    @Override
    protected void closeReader() throws IOException
    {
        if (inputStream != null)
        {
            try
            {
                // The workbook and worksheet references are not cleared here, so isReaderReady()
                // stays true after close.
                inputStream.close();
                inputStream = null;
            }
            catch (RuntimeException e)
            {
                // ignore
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService#isReaderReady()
     */
    @Override
    protected boolean isReaderReady()
    {
        // Readiness depends only on whether a sheet was resolved. A sheet name that was not found
        // leaves it false.
        return worksheet != null;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.resource.bulkservice.impl.AbstractResourceBulkService#getLogger()
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Get the real file name [name]#[sheet]
     * 
     * @return the file name
     * @throws FileNotFoundException if no resource exists
     */
    protected KeyValueHolder<String, String> getRealFilename() throws FileNotFoundException
    {
        String fileName = getResourceName();
        String sheetName = null;

        // usual syntax <filename>#<sheetname>
        int idx = fileName.indexOf("#");
        // A '#' at position 0 is not treated as a separator, so the whole name is kept as the file
        // name.
        if (idx > 0)
        {
            sheetName = fileName.substring(idx + 1);
            fileName = fileName.substring(0, idx);
        }

        // handle file mapping
        fileName = ResourceManager.getInstance().getMappedResourceName(fileName);

        // check, if the resource is readable
        if (!FileAccess.getInstance().existReadableFile(fileName))
        {
            // This is checked after mapping, so the file that must exist is the mapped path.
            throw new FileNotFoundException("File " + fileName + " could not be found!");
        }

        // The sheet part may be null, or the raw comma-separated list.
        return new KeyValueHolder<String, String>(fileName, sheetName);
    }

    /**
     * Check, if a line must be ignored
     * 
     * @param row the row to check
     * @param offset the cell offset
     * @param end the cell end
     * @param ignoreFullEmptyLine mark as invalid??
     * @return false, if the line is empty and can be ignored (outside the offset!)
     */
    protected Boolean validateRow(Row row, int offset, int end, boolean ignoreFullEmptyLine)
    {
        // When emptiness is not checked, every row is valid, including comment rows.
        if (ignoreFullEmptyLine == true)
        {
            int countEmptyFields = 0;

            // A positive offset is the first column checked. Otherwise checking starts at the
            // row's first cell index.
            int start = row.getFirstCellNum();
            int endColumn = end;
            if (offset > 0)
            {
                start = offset;
            }
            // A negative end means "up to the last cell". getLastCellNum() is already one past the
            // last index, so the loop bound is exclusive.
            if (endColumn < 0)
            {
                endColumn = row.getLastCellNum();
            }
            for (int i = start; i < endColumn; i++)
            {
                if (row.getCell(i) == null)
                {
                    countEmptyFields++;
                }
                else
                {
                    try
                    {
                        boolean isEmpty = false;

                        // ignore empty string cell?
                        switch (row.getCell(i).getCellType())
                        {
                            // A whitespace-only string counts as empty. A string matching the
                            // comment expression also counts as empty, but only when comment lines
                            // are ignored.
                            case Cell.CELL_TYPE_STRING:
                                isEmpty = row.getCell(i).getStringCellValue() != null && row.getCell(i).getStringCellValue().trim().isEmpty();
                                if (!isEmpty)
                                {
                                    // a comment cell counts as empty
                                    isEmpty = ignoreCommentLine && commentLineExpression != null && commentLineExpression.match(row.getCell(i).getStringCellValue());
                                }
                                break;

                            // A formula cell counts as empty only if its formula text is blank.
                            // The computed value is not looked at.
                            case Cell.CELL_TYPE_FORMULA:
                                isEmpty = row.getCell(i).getCellFormula() != null && row.getCell(i).getCellFormula().trim().isEmpty();
                                break;

                            case Cell.CELL_TYPE_BLANK:
                                isEmpty = true;
                                break;

                            default:
                                isEmpty = false;
                                break;
                        }

                        if (isEmpty)
                        {
                            countEmptyFields++;
                        }
                    }
                    catch (RuntimeException e)
                    {
                        // A cell that throws while being checked is logged and not counted as
                        // empty, so that row is kept as valid.
                        getLogger().warn("Error found while validate row, " + row.getRowNum() + ":" + e.getMessage(), e);
                    }
                }
            }

            // are all fields empty?
            if (countEmptyFields == (endColumn - start))
            {
                // A row with no cells in range has a difference of zero, so it is reported as
                // empty.
                getLogger().debug("Empty row found:" + row.getRowNum() + ".");

                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }
}

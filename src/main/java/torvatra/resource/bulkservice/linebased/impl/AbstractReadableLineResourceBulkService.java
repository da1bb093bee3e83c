package torvatra.resource.bulkservice.linebased.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import torvatra.io.CharsetUtil;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.resource.bulkservice.impl.AbstractReadableResourceBulkService;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineResourceInformation;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineUnmarshaller;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.statistic.StatisticCounter;

/**
 * Base class for all readable line resource bulk services.
 */
public abstract class AbstractReadableLineResourceBulkService
    extends AbstractReadableResourceBulkService<ByteArray>
{
  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 6801801374587878094L;

  // resource encoding
  private String encoding;

  private BufferedReader reader;

  // is empty line ignored?
  private boolean ignoreEmptyLine;

  private boolean ignoreCommentLine;

  private RegularExpressionHolder commentLineExpression;

  // counter for empty lines
  private volatile long emptyLineCounter;

  // counter number of comment lines
  private volatile long commentLineCounter;

  // how much rows from begin should be skipped
  private long rowOffset;

  // the max. number of rows to read
  private long maxRow;

  private IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller;

  private IBulkServiceDataRecordLineResourceInformation lineResourceInformation;

  private StatisticCounter lineSizeStatistic;

  /**
   * Constructor
   * 
   * @param name the bulk service name
   * @param resourceName the resource name
   * @param encoding the file encoding
   * @param fetchSize the reader block size (block size for read operations)
   * @param recordFetchSize if ResultSet is used for local statement and the record fetch size is
   *          greater than 0, then this ResultSet fetchSize will be set.
   * @param ignoreEmptyLine is empty line ignored
   * @param hasHeaderLine the header line
   * @param unmarshaller the unmarshaller
   * @param lineResourceInformation the line resource information
   * @param dataStructure the data structure
   */
  public AbstractReadableLineResourceBulkService(String name, String resourceName, String encoding, int fetchSize,
                                                 int recordFetchSize, boolean ignoreEmptyLine, boolean hasHeaderLine,
                                                 IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller,
                                                 IBulkServiceDataRecordLineResourceInformation lineResourceInformation,
                                                 IBulkServiceDataStructure dataStructure) throws BulkServiceException
  {
    // Comment filtering is off, and -1 disables both the row offset and the row limit.
    this(name, resourceName, encoding, fetchSize, recordFetchSize, ignoreEmptyLine, hasHeaderLine, false, null,
         unmarshaller, lineResourceInformation, -1, -1);
  }

  /**
   * Constructor
   * 
   * @param name the bulk service name
   * @param resourceName the resource name
   * @param encoding the file encoding
   * @param fetchSize the reader block size (block size for read operations)
   * @param recordFetchSize if ResultSet is used for local statement and the record fetch size is
   *          greater than 0, then this ResultSet fetchSize will be set.
   * @param ignoreEmptyLine is empty line ignored
   * @param hasHeaderLine the header line
   * @param ignoreCommentLine is comment line ignored
   * @param commentLineExpression the regular expression of a comment line
   * @param unmarshaller the unmarshaller
   * @param lineResourceInformation the line resource information
   * @param rowOffset the number of rows to skip
   * @param maxRow the max. number of rows to read
   */
  public AbstractReadableLineResourceBulkService(String name, String resourceName, String encoding, int fetchSize,
                                                 int recordFetchSize, boolean ignoreEmptyLine, boolean hasHeaderLine,
                                                 boolean ignoreCommentLine, String commentLineExpression,
                                                 IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller,
                                                 IBulkServiceDataRecordLineResourceInformation lineResourceInformation,
                                                 long rowOffset, long maxRow) throws BulkServiceException
  {
    super(name, resourceName, fetchSize, recordFetchSize, hasHeaderLine);
    this.encoding = encoding;
    if (unmarshaller == null)
    {
      throw new BulkServiceException("The given un marshaller is not valid!");
    }
    else
    {
      this.unmarshaller = unmarshaller;
    }

    this.lineResourceInformation = lineResourceInformation;

    // A null or blank encoding falls back to the platform default encoding.
    if (this.encoding == null || this.encoding.trim().length() == 0)
    {
      this.encoding = CharsetUtil.getInstance().getDefaultEncoding();
    }

    this.ignoreCommentLine = ignoreCommentLine;
    this.commentLineExpression = null;
    if (commentLineExpression != null)
    {
      this.commentLineExpression = new RegularExpressionHolder(commentLineExpression);
    }

    this.ignoreEmptyLine = ignoreEmptyLine;
    this.emptyLineCounter = 0L;
    this.commentLineCounter = 0L;
    this.rowOffset = rowOffset;
    this.maxRow = maxRow;
    this.lineSizeStatistic = new StatisticCounter();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized long getNumberOfIgnoredRecords()
  {
    // Ignored records are comment lines plus empty lines.
    return getNumberOfCommentLines() + getNumberOfEmptyLines();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getNumberOfBufferedRecords()
  {
    // Lines are read one at a time, so no records are ever buffered.
    return 0;
  }

  /**
   * Get the number of read empty lines.
   */
  protected long getNumberOfEmptyLines()
  {
    return emptyLineCounter;
  }

  /**
   * Get the number of skipped comment lines.
   */
  protected long getNumberOfCommentLines()
  {
    return commentLineCounter;
  }

  /**
   * Get the encoding.
   */
  protected String getEncoding()
  {
    return encoding;
  }

  /**
   * @return the reader to read the data.
   */
  protected abstract InputStreamReader getInputStreamReader(String encoding) throws IOException;

  /**
   * {@inheritDoc}
   */
  @Override
  protected void openReader() throws IOException
  {
    // The fetch size sets the buffer size of the reader, in characters.
    reader = new BufferedReader(getInputStreamReader(encoding), getFetchSize());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected KeyValueHolder<ByteArray, Boolean> read() throws IOException
  {
    if (isVerbose())
    {
      getLogger().debug("Read line...");
    }
    if (!isReady())
    {
      return null;
    }
    String strLine = reader.readLine();
    if (strLine == null)
    {
      if (isVerbose())
      {
        getLogger().debug("No data, return null.");
      }
      return null;
    }
    if (isVerbose())
    {
      getLogger().debug("Received data.");
    }

    // The line just read is dropped, and then rowOffset more lines are read. The last of these
    // becomes the current line. For example, with rowOffset 2, lines 1 and 2 are skipped and line
    // 3 is processed. This only happens when isNewFile() reports a new file.
    if (rowOffset > 0 && isNewFile())
    {
      // ignore only for new file.
      getLogger().info("Process row offset (" + rowOffset + ") in '" + getResourceName() + "'...");
      for (long i = 0; i < rowOffset; i++)
      {
        strLine = reader.readLine();
        if (strLine == null)
        {
          return null;
        }
      }
    }

    // This check runs after a line has been read, so that line is consumed and not returned. A
    // negative maxRow means no limit, and a maxRow of 0 ends the read on the first call.
    if (maxRow >= 0 && getNumberOfReadRecords() >= maxRow)
    {
      getLogger().info("Max row (" + getNumberOfReadRecords() + ">=" + maxRow + ") reached in '" + getResourceName() + "'.");
      return null;
    }

    if (isVerbose())
    {
      getLogger().debug("Process record line...");
    }
    boolean isValidLine = true;
    // lineResourceInformation is read here without a null check, so it must be set before reading.
    String endLine = lineResourceInformation.getEndLine();
    if (endLine != null && !endLine.isEmpty())
    {
      if (isVerbose())
      {
        getLogger().debug("Process to end line...");
      }
      String nextLine = null;
      // The count == 0 test makes the first pass run even though nextLine is still null. Lines are
      // joined with "\n" until one ends with the end line. If the stream ends first, the joined
      // text is returned without the end line.
      for (long count = 0; count == 0 || nextLine != null; count++)
      {
        if (strLine.endsWith(endLine))
        {
          break;
        }
        
        nextLine = reader.readLine();
        if (nextLine != null)
        {
          strLine += "\n" + nextLine;
          if (isVerbose())
          {
            getLogger().debug("Process to end line " + count + ": " + strLine);
          }
        }
      }
    }
    if (isVerbose())
    {
      getLogger().debug("End line found.");
    }

    // Empty and comment checks run on the joined record, not on single physical lines. An ignored
    // empty line counts only as empty. With ignoreEmptyLine false, an empty line may still match
    // the comment expression.
    if (strLine.isEmpty() && ignoreEmptyLine)
    {
      isValidLine = false;
      emptyLineCounter++;
    }
    else if (ignoreCommentLine)
    {
      if (commentLineExpression != null && commentLineExpression.match(strLine))
      {
        isValidLine = false;
        commentLineCounter++;
      }
    }
    // Ignored lines are still returned, marked invalid, so the caller can skip them. Only a null
    // result ends reading. The text is encoded with the resource encoding.
    return new KeyValueHolder<ByteArray, Boolean>(new ByteArray(strLine.getBytes(encoding)), isValidLine);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void closeReader() throws IOException
  {
    if (reader != null)
    {
      try
      {
        reader.close();
        // The reader is nulled only after a successful close, and isReaderReady() reports this. An
        // IOException from close propagates.
        reader = null;
      }
      catch (RuntimeException e)
      {
        // nothing to do here
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isReaderReady()
  {
    return reader != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected IDataRecord unmarshallDataRecord(long totalReadRecords, ByteArray rawRecord) throws BulkServiceDataRecordException
  {
    // The statistic records byte length, not character count.
    lineSizeStatistic.add(rawRecord.length());
    return unmarshaller.unmarshallDataRecord(totalReadRecords, rawRecord);
  }

  @Override
  protected IDataRecord unmarshallHeaderDataRecord(long totalRecords, ByteArray rawRecord) throws BulkServiceDataRecordException
  {
    lineSizeStatistic.add(rawRecord.length());
    // The unmarshaller's structure is swapped for a temporary copy while the header is read and
    // put back afterwards, so data lines still use the real field types. The header text is never
    // parsed as numbers or dates.
    IBulkServiceDataStructure backupStructure = unmarshaller.getBulkServiceDataStructure();
    if (backupStructure != null)
    {
      List<IDataFieldDefinition> dataFieldList = new ArrayList<IDataFieldDefinition>();
      for (int i = 0; i < backupStructure.getNumberOfDataFields(); i++)
      {
        // interpret all data fields as String;
        DataFieldDefinition def = new DataFieldDefinition(backupStructure.getDataFieldDefinition(i));
        def.setDataType("VARCHAR"); //$NON-NLS-1$
        def.setDataObjectType(String.class);
        if (def.getScale() > 0)
        {
          // A field with a scale is widened to hold its digits, the separator and the fraction.
          // For example, size 5 and scale 2 become size 8, and the scale is then cleared to -1.
          def.setSize(def.getSize() + def.getScale() + 1);
          def.setScale(-1);
        }
        dataFieldList.add(def);
      }
      unmarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, dataFieldList));
    }

    IDataRecord result = unmarshaller.unmarshallDataRecord(totalRecords, rawRecord);

    unmarshaller.setBulkServiceDataStructure(backupStructure);
    return result;
  }

  protected double getLineSizeAverage()
  {
    return lineSizeStatistic.getAverage();
  }
}

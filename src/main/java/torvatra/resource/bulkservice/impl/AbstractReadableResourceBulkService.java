package torvatra.resource.bulkservice.impl;

import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.resource.bulkservice.IBulkServiceHeaderLineParser;
import torvatra.util.ExceptionWrapper;
import torvatra.util.KeyValueHolder;
import torvatra.util.formatter.HexFormatter;

/**
 * The class AbstractReadableResourceBulkService.<br>
 * This class handles the resource bulk service.
 *
 * @param <T> the resource type.
 *
 */
public abstract class AbstractReadableResourceBulkService<T> implements IReadableBulkService, Serializable
{
  /**
   * The Constant serialVersionUID.
   */
  private static final long serialVersionUID = 3411964692328450125L;

  /**
   * The default char buffer size.
   */
  private static final int defaultCharBufferSize = 8192;

  /**
   * The service name.
   */
  private String name;

  /**
   * The resource name.
   */
  private String resourceName;

  /**
   * The fetch size.
   */
  private int fetchSize;

  /**
   * The record fetch size.
   */
  private volatile int recordFetchSize;

  /**
   * The total bulk read records.
   */
  private volatile long totalReadRecords;

  /**
   * The total bulk header records.
   */
  protected volatile long totalHeaderRecords;

  /**
   * The flag for end reached.
   */
  private volatile boolean isEnd;

  /**
   * The flag for has header line.
   */
  protected boolean hasHeaderLine;

  /**
   * The message digest list.
   */
  private List<MessageDigest> messageDigestList;

  /**
   * The data structure.
   */
  protected IBulkServiceDataStructure fileDataStructure;

  /**
   * The flag for verbose output.
   */
  private volatile boolean verbose;

  /**
   * The header line parser.
   */
  private IBulkServiceHeaderLineParser headerlineParser;

  /**
   * The record failure that ended a block after records had been read; the next block call throws it.
   */
  private BulkServiceDataRecordException pendingRecordFailure;

  /**
   * Constructor.
   *
   * @param name the service name; if null, a name is derived from the class and resource name
   * @param resourceName the resource name
   * @param fetchSize the fetch size, at least the default char buffer size
   * @param recordFetchSize the number of records read at once, at least 1
   * @param hasHeaderLine true if the resource starts with a header line
   * @throws BulkServiceException if the resource name is null
   */
  public AbstractReadableResourceBulkService(String name, String resourceName, int fetchSize, int recordFetchSize, boolean hasHeaderLine)
    throws BulkServiceException
  {
    if (resourceName == null)
    {
      throw new BulkServiceException("Invalid resource name!");
    }
    if (name == null)
    {
      // The fallback name is the class name and the resource name joined by "-".
      this.name = getClass().getName() + "-" + resourceName;
    }
    else
    {
      this.name = name;
    }
    this.resourceName = resourceName;
    this.fetchSize = fetchSize;
    this.recordFetchSize = recordFetchSize;
    this.fileDataStructure = null;

    // The fetch size is raised to at least the default char buffer size, for example 1000 becomes
    // 8192.
    if (fetchSize < defaultCharBufferSize)
    {
      this.fetchSize = defaultCharBufferSize;
    }
    // At least one record is fetched per readDataRecords call.
    if (recordFetchSize < 1)
    {
      this.recordFetchSize = 1;
    }

    totalReadRecords = 0;
    totalHeaderRecords = 0;
    isEnd = false;
    this.hasHeaderLine = hasHeaderLine;
    // A default parser is installed. Setting it to null later disables header parsing.
    headerlineParser = new BulkServiceHeaderLineParser();
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#getName()
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#open()
   */
  @Override
  public synchronized void open()
    throws IOException
  {
    // Counters and the end flag are only reset when the reader is actually (re)opened. isReady is
    // also false after end of input, so opening again then reopens the reader and restarts
    // counting. fileDataStructure is reset as well, so the header line is read again.
    if (!isReady())
    {
      getLogger().info("Open resource '" + getResourceName() + "' to read from...");
      openReader();
      totalReadRecords = 0;
      totalHeaderRecords = 0;
      isEnd = false;
      fileDataStructure = null;
    }
    else
    {
      getLogger().info("Resource '" + getResourceName() + "' is already open to read from.");
    }
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#abort()
   */
  @Override
  public synchronized void abort()
    throws IOException
  {
    getLogger().debug("Abort service...");
    // The count is logged after closing; closing does not reset it.
    closeReader();
    getLogger().info("Abort with currently " + getNumberOfReadRecords() + " records!");
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#close()
   */
  @Override
  public synchronized void close()
    throws IOException
  {
    getLogger().debug("Close service...");
    closeReader();
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#isReady()
   */
  @Override
  public synchronized boolean isReady()
  {
    // Reaching end of input makes the service not ready even while the reader is still open.
    if (isReaderReady() && !isEnd)
    {
      return true;
    }
    return false;
  }

  /**
   * Checks if is new file.
   *
   * @return true, if is new file
   */
  protected boolean isNewFile()
  {
    // True only before any record, header or data, has been consumed. This is what gates reading
    // the header.
    return totalReadRecords == 0;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#isEnd()
   */
  @Override
  public boolean isEnd()
  {
    return isEnd;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#getRecordBufferSize()
   */
  @Override
  public int getRecordBufferSize()
  {
    return recordFetchSize;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#readDataRecord()
   */
  @Override
  public synchronized IDataRecord readDataRecord()
    throws BulkServiceDataRecordException, BulkServiceException
  {
    if (isEnd)
    {
      if (isVerbose())
      {
        getLogger().debug("End reached, return null.");
      }
      return null;
    }
    // The header must be consumed before the first data record. readDataStructure reads it only
    // while nothing has been counted yet, so later calls do nothing here.
    if (hasHeaderLine)
    {
      readDataStructure();
    }
    try
    {
      KeyValueHolder<T, Boolean> rawRecord = null;
      boolean isValidLine = true;
      // Invalid lines are skipped silently. The loop ends on the first valid record or on end of
      // input.
      do
      {
        if (isVerbose())
        {
          getLogger().debug("Read...");
        }
        rawRecord = read();
        if (rawRecord == null)
        {
          // Once end of input is seen, the flag makes every later call return null without
          // touching the reader.
          isEnd = true;
          if (isVerbose())
          {
            getLogger().debug("End reached, return null.");
          }
          return null;
        }
        isValidLine = rawRecord.getValue().booleanValue();
        if (isVerbose())
        {
          getLogger().debug("Received data.");
        }
        // Every raw record is counted, including skipped invalid lines and the header line. The
        // number passed to unmarshalling is therefore the physical position in the resource: with
        // a header, one invalid line and then a valid one, the valid record gets number 3.
        totalReadRecords++;
      } while (isValidLine == false);

      // The counter was already incremented, so a failure while unmarshalling reports the number
      // of the failing record. isEnd stays false, so the next call continues with the following
      // record.
      IDataRecord result = unmarshallDataRecord(totalReadRecords, rawRecord.getKey());
      if (getLogger().isDebugEnabled() && isVerbose())
      {
        getLogger().debug("Read (id:" + Thread.currentThread().getId() + "): [" + result + "]");
      }
      return result;
    }
    catch (BulkServiceDataRecordException e)
    {
      String msg = "";
      if (e.getMessage() != null)
      {
        msg = " (" + e.getMessage() + ")";
      }
      getLogger().debug("Error occured by read record number " + totalReadRecords + msg + ": " + (e.getFailedDataRecord() != null ? e.getFailedDataRecord().getErrorMessage() : null), e);
      IFailedDataRecord failedDataRecord = e.getFailedDataRecord();
      if (failedDataRecord != null)
      {
        // Identification is only filled in where the record left it empty. Values set by the
        // unmarshaller are kept.
        if (failedDataRecord.getBulkServiceClientIdentification() == null || failedDataRecord.getBulkServiceClientIdentification().isEmpty())
        {
          failedDataRecord.setBulkServiceClientIdentification(getName());
        }
        if (failedDataRecord.getBulkServiceSourceIdentification() == null || failedDataRecord.getBulkServiceSourceIdentification().isEmpty())
        {
          failedDataRecord.setBulkServiceSourceIdentification(getResourceName());
        }
      }
      throw e;
    }
    catch (IOException e)
    {
      // IO errors are rethrown as BulkServiceException, logged at WARN level, with the current
      // record number.
      throw ExceptionWrapper.getInstance().convertException(e, BulkServiceException.class, Level.WARN, "Error occured by read record number " + totalReadRecords);
    }
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#getNumberOfHeaderRecords()
   */
  @Override
  public long getNumberOfHeaderRecords()
  {
    return totalHeaderRecords;
  }

  /**
   * Sets the bulk service header line parser.
   *
   * @param headerlineParser the new bulk service header line parser
   */
  public void setBulkServiceHeaderlineParser(IBulkServiceHeaderLineParser headerlineParser)
  {
    this.headerlineParser = headerlineParser;
  }

  /**
   * Gets the message digest list.
   *
   * @return the message digest list.
   */
  protected List<MessageDigest> getMessageDigestList()
  {
    return messageDigestList;
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#setMessageDigestList(java.util.List)
   */
  @Override
  public synchronized void setMessageDigestList(List<MessageDigest> messageDigestList)
  {
    this.messageDigestList = messageDigestList;
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#getChecksum()
   */
  @Override
  public synchronized Properties getChecksum()
  {
    Properties prop = new Properties();
    if (messageDigestList != null)
    {
      for (MessageDigest digest : messageDigestList)
      {
        // MessageDigest.digest() resets the digest, so a second call returns the checksum of empty
        // input. Digests with the same algorithm name overwrite each other's entry.
        prop.setProperty(digest.getAlgorithm(), HexFormatter.toHex(digest.digest()).toLowerCase());
      }
    }
    return prop;
  }

  /**
   * Parses the header line.
   *
   * @param rawRecord the record
   * @return the bulk service data structure.
   * @throws BulkServiceDataRecordException the bulk service data record exception
   * @throws BulkServiceException the bulk service exception
   */
  protected IBulkServiceDataStructure parseHeaderLine(T rawRecord)
    throws BulkServiceDataRecordException, BulkServiceException
  {
    IBulkServiceDataStructure bulkServiceDataStructure = null;
    // Without a parser the header line is still consumed, but no structure is built and null is
    // returned.
    if (headerlineParser != null)
    {
      IDataRecord dataRecord = unmarshallHeaderDataRecord(totalReadRecords, rawRecord);
      getLogger().info("Read and parse header line...");
      getLogger().increaseHierarchyLevel();
      try
      {
        bulkServiceDataStructure = headerlineParser.parse(dataRecord);
      }
      finally
      {
        // This also runs when parsing throws, in which case it logs a null structure.
        getLogger().info(" => definitionFieldList:" + bulkServiceDataStructure);
        getLogger().decreaseHierarchyLevel();
      }
    }
    return bulkServiceDataStructure;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#readDataRecords()
   */
  @Override
  public synchronized List<IDataRecord> readDataRecords()
    throws BulkServiceException
  {
    if (pendingRecordFailure != null)
    {
      BulkServiceDataRecordException e = pendingRecordFailure;
      pendingRecordFailure = null;
      throw e;
    }
    if (isEnd)
    {
      return null;
    }
    List<IDataRecord> result = new ArrayList<IDataRecord>();
    // The list has recordFetchSize entries. Once end is reached inside the loop, the remaining
    // entries are null. A record that fails after others were read ends the list early: they are
    // returned and the failure is thrown by the next call. The method returns null itself only if
    // end was already reached before the call.
    for (int i = 0; i < recordFetchSize; i++)
    {
      try
      {
        result.add(readDataRecord());
      }
      catch (BulkServiceDataRecordException e)
      {
        if (result.isEmpty())
        {
          throw e;
        }
        pendingRecordFailure = e;
        break;
      }
    }
    return result;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#getNumberOfReadRecords()
   */
  @Override
  public long getNumberOfReadRecords()
  {
    return totalReadRecords;
  }

  /**
   * @see torvatra.io.bulkservice.IReadableBulkService#getTotalRecords()
   */
  @Override
  public abstract long getTotalRecords();

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#readDataStructure()
   */
  @Override
  public synchronized IBulkServiceDataStructure readDataStructure()
    throws BulkServiceException
  {
    if (fileDataStructure == null && hasHeaderLine && !isEnd)
    {
      // The header is only read while no record has been consumed. If parsing fails, the counters
      // have already moved past the header, so the header is never retried. The next read then
      // continues with the data lines, and the structure stays null.
      if (isNewFile())
      {
        try
        {
          KeyValueHolder<T, Boolean> rawRecord = null;
          if (isVerbose())
          {
            getLogger().debug("Read header line...");
          }
          rawRecord = read();
          if (rawRecord == null)
          {
            isEnd = true;
            if (isVerbose())
            {
              getLogger().debug("End reached, return null.");
            }
            return null;
          }
          if (isVerbose())
          {
            getLogger().debug("Received header line data.");
          }
          // The header counts both as a header record and as a read record, so data records start
          // at number 2.
          totalHeaderRecords++;
          totalReadRecords++;
          getLogger().debug("Read header line (" + totalHeaderRecords + "/" + totalReadRecords + "): " + rawRecord);
          fileDataStructure = parseHeaderLine(rawRecord.getKey());
        }
        catch (BulkServiceDataRecordException e)
        {
          String msg = "";
          if (e.getMessage() != null)
          {
            msg = " (" + e.getMessage() + ")";
          }
          getLogger().debug("Error occured by read record number " + totalReadRecords + msg + ": " + (e.getFailedDataRecord() != null ? e.getFailedDataRecord().getErrorMessage() : null), e);
          IFailedDataRecord failedDataRecord = e.getFailedDataRecord();
          if (failedDataRecord != null)
          {
            if (failedDataRecord.getBulkServiceClientIdentification() == null || failedDataRecord.getBulkServiceClientIdentification().isEmpty())
            {
              failedDataRecord.setBulkServiceClientIdentification(getName());
            }
            if (failedDataRecord.getBulkServiceSourceIdentification() == null || failedDataRecord.getBulkServiceSourceIdentification().isEmpty())
            {
              failedDataRecord.setBulkServiceSourceIdentification(getResourceName());
            }
          }
          throw e;
        }
        catch (IOException e)
        {
          throw ExceptionWrapper.getInstance().convertException(e, BulkServiceException.class, Level.WARN, "Error occured by read record number " + totalReadRecords);
        }
      }
    }
    return fileDataStructure;
  }

  /**
   * @see torvatra.io.bulkservice.IBaseBulkService#getResourceName()
   */
  @Override
  public String getResourceName()
  {
    return resourceName;
  }

  /**
   * Sets the verbose.
   *
   * @param verbose the verbose.
   *
   * @see torvatra.io.bulkservice.IBaseBulkService#setVerbose(boolean)
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Checks if is verbose.
   *
   * @return true, if is verbose.
   */
  protected boolean isVerbose()
  {
    return verbose;
  }

  /**
   * Gets the fetch size.
   *
   * @return the fetch size.
   */
  protected int getFetchSize()
  {
    return fetchSize;
  }

  /**
   * Gets the record fetch size.
   *
   * @return the record fetch size.
   */
  protected int getRecordFetchSize()
  {
    return recordFetchSize;
  }

  /**
   * Gets the logger.
   *
   * @return the logger.
   */
  protected abstract Logger getLogger();

  /**
   * Open the reader.
   *
   * @throws IOException if any error occurred.
   */
  protected abstract void openReader()
    throws IOException;

  /**
   * Read the next record.
   *
   * @return the read record and a flag if the record is a valid record or not. If the record is invalid, it should be skipped by the parsing.
   * @throws IOException if any IO error occurred.
   */
  protected abstract KeyValueHolder<T, Boolean> read()
    throws IOException;

  /**
   * Unmarshall the data record.
   *
   * @return the data record.
   * @throws BulkServiceDataRecordException the bulk service data record exception
   */
  protected abstract IDataRecord unmarshallDataRecord(long recordNumber, T rawRecord)
    throws BulkServiceDataRecordException;

  /**
   * Unmarshall the header record.
   *
   * @return the data record.
   * @throws BulkServiceDataRecordException the BulkServiceDataRecordException
   */
  protected abstract IDataRecord unmarshallHeaderDataRecord(long recordNumber, T rawRecord)
    throws BulkServiceDataRecordException;

  /**
   * Close the reader.
   *
   * @throws IOException if any IO error occurred.
   */
  protected abstract void closeReader()
    throws IOException;

  /**
   * Checks if is reader ready.
   *
   * @return true, if is reader ready.
   */
  protected abstract boolean isReaderReady();
}

/*
 * Turns data records into text lines through the line marshaller and writes them, in the
 * configured encoding, to an output stream that the subclass supplies. openWriter must run first:
 * startBulkTransaction reports false until then, and writeBulkTransaction uses the writer without
 * a check. Text is held in two buffers and reaches the stream through the flush in
 * endBulkTransaction or closeWriter; closeWriter also closes and clears both streams. The header
 * line is built from the marshaller's data structure, taken from the first record when none is
 * set, with a fallback one-field header when the marshaller yields none.
 */
package torvatra.resource.bulkservice.linebased.impl;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import torvatra.io.CharsetUtil;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.logger.Level;
import torvatra.logger.StackTraceLogger;
import torvatra.resource.ResourceException;
import torvatra.resource.bulkservice.impl.AbstractWritableResourceBulkService;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;
import torvatra.util.ExceptionWrapper;

/**
 * Base class for all writable line resource bulk services.
 */
public abstract class AbstractWritableLineResourceBulkService
    extends AbstractWritableResourceBulkService<String>
{
  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = 6174827527850878369L;

  // the data marshaller
  private IBulkServiceDataRecordLineMarshaller<String> lineMarshaller;

  // the file encoding
  private String encoding;

  // append data to resource
  private boolean appendResource;

  // the output stream
  private OutputStream workStream;

  // the writer
  private Writer writer;

  /**
   * Constructor
   * 
   * @param name the bulk service name
   * @param resourceName the resource name
   * @param encoding the file encoding
   * @param serviceBlockSize max. bulk service data blocks (records are in the memory)
   * @param isNewResource is new resource
   * @param hasHeaderLine true if you want header line
   * @param lineMarshaller the marshaller
   */
  public AbstractWritableLineResourceBulkService(String name, String resourceName, String encoding,
                                                 int serviceBlockSize, boolean isNewResource,
                                                 boolean hasHeaderLine,
                                                 IBulkServiceDataRecordLineMarshaller<String> lineMarshaller)
      throws IOException, ResourceException, BulkServiceException
  {
    super(name, resourceName, serviceBlockSize, isNewResource, hasHeaderLine);

    // Rejecting a null marshaller here lets every later method call lineMarshaller without a null
    // check.
    if (lineMarshaller == null)
    {
      throw new BulkServiceException("The given marshaller is not valid!");
    }
    this.lineMarshaller = lineMarshaller;
    this.encoding = encoding;
    this.workStream = null;
    this.writer = null;

    // A null, empty or blank encoding such as "  " is replaced by CharsetUtil's default, so
    // openWriter always passes a usable charset name to OutputStreamWriter.
    if (this.encoding == null || this.encoding.trim().length() == 0)
    {
      this.encoding = CharsetUtil.getInstance().getDefaultEncoding();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized IBulkServiceDataStructure readDataStructure() throws BulkServiceException
  {
    // May return null until appendHeaderline fills in a structure taken from a record.
    return lineMarshaller.getBulkServiceDataStructure();
  }

  /**
   * @return OutputStream to write data to.
   */
  protected abstract OutputStream getOutputStream(boolean appendData) throws IOException;

  /**
   * @return Append data to resource.
   */
  protected boolean appendResource()
  {
    return appendResource;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void openWriter(boolean appendData) throws IOException
  {
    // Kept so that appendResource() reports how the current writer was opened.
    appendResource = appendData;

    // Output is buffered twice: 8192 bytes on the stream and a BufferedWriter over the encoder, so
    // text is only visible in the resource after a flush.
    workStream = new BufferedOutputStream(getOutputStream(appendResource), 8192);
    writer = new BufferedWriter(new OutputStreamWriter(workStream, encoding));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean startBulkTransaction() throws IOException
  {
    // True only between openWriter and a successful closeWriter, which clears the writer.
    return writer != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void writeBulkTransaction(String content) throws IOException
  {
    // The marshalled text is written as given; no line separator is added here.
    writer.write(content);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String marshallDataRecord(long totalRecords, IDataRecord dataRecord) throws BulkServiceDataRecordException
  {
    return lineMarshaller.marshallDataRecord(totalRecords, dataRecord);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void endBulkTransaction() throws IOException
  {
    if (writer != null)
    {
      try
      {
        writer.flush();
      }
      catch (IOException e)
      {
        // ignore
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void closeWriter() throws BulkServiceException
  {
    // Cleared before closing, so the service is marked not ready even if closing then fails.
    setReady(false);
    if (writer != null && workStream != null)
    {
      try
      {
        // Fields are cleared only when every flush and close succeeds; on an IOException they stay
        // set and the failure is rethrown with the resource name.
        workStream.flush();
        writer.flush();
        workStream.close();
        writer.close();
        writer = null;
        workStream = null;
      }
      catch (IOException e)
      {
        throw new BulkServiceException("Could not close bulk service for resource: " + getResourceName() + "!", e);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void appendHeaderline(IDataRecord dataRecord) throws BulkServiceException
  {
    try
    {
      String headerLine = null;

      IBulkServiceDataStructure dataStructure = lineMarshaller.getBulkServiceDataStructure();
      // With no structure set, the record's own field list becomes the structure and stays on the
      // marshaller for all later records.
      if (dataStructure == null)
      {
        dataStructure = new BulkServiceDataStructureImpl(true, dataRecord.getRecordFieldList());
        getLogger().info("No bulk service data structure found, take from record: " + dataStructure);
        lineMarshaller.setBulkServiceDataStructure(dataStructure);
      }

      // createHeaderLine may return null; a header record that exists is marshalled as record
      // number 0.
      IDataRecord headerLineDataRecord = lineMarshaller.createHeaderLine();
      if (headerLineDataRecord != null)
      {
        headerLine = marshallDataRecord(0, headerLineDataRecord);
      }
      if (headerLine == null)
      {
        StackTraceLogger.getInstance().log(Level.DEBUG, "Marshaller could not create headerline!");
        getLogger().warn("Marshaller could not create headerline!");

        // create a default one.
        String headerMsg = "header";
        // Fallback header: one field holding the text "header" with its length, 6, marshalled as
        // record 0.
        List<IDataField> recordFieldList = new ArrayList<IDataField>();
        recordFieldList.add(new DataField(null, headerMsg, headerMsg.length(), -1, -1, false));
        headerLine = marshallDataRecord(0, new DataRecord(0, recordFieldList));
      }
      StringBuilder messageBuilder = new StringBuilder("Add file header");
      // The counts appear in the order total / failed / written / buffered.
      messageBuilder.append("; (" + getTotalRecords() + "/" + getNumberOfTotalFailedRecords() + "/"
                            + getNumberOfWrittenRecords() + "/" + getNumberOfBufferedRecords() + ")");
      getLogger().debug(messageBuilder.toString());
      // The header uses the same buffered write path as records, so it is written ahead of any
      // record data.
      writeBulkTransaction(headerLine);
    }
    catch (IOException e)
    {
      // An IOException from writing is converted into a BulkServiceException at WARN level, so
      // callers see only the bulk service exception type.
      throw ExceptionWrapper.getInstance().convertException(e, BulkServiceException.class, Level.WARN, "Could not write file header, abort.");
    }
  }
}

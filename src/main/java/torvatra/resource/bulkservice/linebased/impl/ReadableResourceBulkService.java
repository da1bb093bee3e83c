package torvatra.resource.bulkservice.linebased.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import torvatra.io.ZipInputReader;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineResourceInformation;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineUnmarshaller;
import torvatra.util.ArchiveUtil;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.RoundUtil;
import torvatra.util.ZipEntryInformation;
import torvatra.util.formatter.ByteDifferenceFormatter;
import torvatra.util.statistic.StatisticCounter;

/**
 * The bulk service data service to read data from a resource.
 * 
 */
public class ReadableResourceBulkService
    extends AbstractReadableLineResourceBulkService
{
    /** Generated serial version UID */
    private static final long serialVersionUID = 668391015020842303L;

    /** The logger */
    private static final Logger log = Logger.getLogger(ReadableResourceBulkService.class);

    /** The file size */
    private Long fileSize = null;

    /**
     * Set only when the opened resource is a zip archive. read() uses it to go on to further
     * entries once the current entry is exhausted.
     */
    private ZipInputReader zipInputReader = null;

    /**
     * The archive entry currently being read. It is null once the archive has no more entries.
     */
    private ZipEntryInformation zipInfo = null;

    /**
     * Pattern taken from the part of the resource name after '#'. Entries whose file name does not
     * match it are skipped. It stays null when the name has no such part.
     */
    private RegularExpressionHolder zipFilePattern = null;

    /**
     * The constructor for the class ReadableResourceBulkService
     * 
     * @param name The bulk service name.
     * @param resourceName The resource name.
     * @param encoding The file encoding.
     * @param fetchSize The fetch size.
     * @param recordFetchSize The record fetch size.
     * @param ignoreEmptyLine true if empty lines should be ignored; false otherwise.
     * @param hasHeaderLine true if the read data has a header line; false otherwise.
     * @param ignoreCommentLine true if comment lines should be ignored; false otherwise.
     * @param commentLineExpression The expression to detect a comment line (by starting line).
     * @param unmarshaller The line unmarshaller (converter).
     * @param lineResourceInformation Optional resource line information to manipulate the unmarshalled object.
     * @param rowOffset The row offset.
     * @param maxRow The max row size.
     * @throws BulkServiceException in case of an error.
     */
    public ReadableResourceBulkService(String name, String resourceName, String encoding, int fetchSize,
        int recordFetchSize, boolean ignoreEmptyLine, boolean hasHeaderLine, boolean ignoreCommentLine,
        String commentLineExpression, IBulkServiceDataRecordLineUnmarshaller<ByteArray> unmarshaller,
        IBulkServiceDataRecordLineResourceInformation lineResourceInformation, long rowOffset, long maxRow)
        throws BulkServiceException
    {
        super(name, resourceName, encoding, fetchSize, recordFetchSize, ignoreEmptyLine, hasHeaderLine,
            ignoreCommentLine, commentLineExpression, unmarshaller, lineResourceInformation, rowOffset, maxRow);
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#getInputStreamReader(java.lang.String)
     */
    @Override
    protected InputStreamReader getInputStreamReader(String encoding)
        throws IOException
    {
        // The resource name may carry an entry pattern after '#'. The file opened is the part
        // before it, mapped and checked for readability.
        String name = getRealFilename();
        log.debug("Prepare resource '" + name + "' to read with encoding " + encoding + "...");
        InputStreamReader reader = ArchiveUtil.openFile(new File(name), encoding, true, getMessageDigestList());

        // For an archive, reading is positioned on the first entry whose name matches the pattern.
        // Without a pattern, the first entry is read as is.
        if (reader instanceof ZipInputReader)
        {
            zipInputReader = (ZipInputReader)reader;
            zipInfo = zipInputReader.getNextEntry();
            String fileName = getResourceName();

            // found the correct entry...
            int idx = fileName.indexOf("#");
            // idx > 0 needs at least one character before '#', so a name starting with '#' is used
            // unsplit. Example: "data.zip#.*\.csv" gives the pattern ".*\.csv".
            if (idx > 0)
            {
                zipFilePattern = new RegularExpressionHolder(fileName.substring(idx + 1));
                while (zipInfo != null && !zipFilePattern.match(zipInfo.getFilename()))
                {
                    zipInfo = zipInputReader.getNextEntry();
                }

                // No entry matched the pattern, so the method fails rather than read an unrelated
                // entry.
                if (zipInfo == null)
                {
                    throw new IOException("Could not find file " + fileName + " in archive file " + getResourceName());
                }
            }
            else
            {
                // set filename post information (used only for information)
                fileName += "#" + zipInfo.getFilename();
            }
            log.debug("Found file " + fileName + " in archive file " + getResourceName());
        }

        return reader;
    }

    /**
     * @see torvatra.resource.bulkservice.linebased.impl.AbstractReadableLineResourceBulkService#read()
     */
    @Override
    protected KeyValueHolder<ByteArray, Boolean> read()
        throws IOException
    {
        if (isVerbose())
        {
            getLogger().debug("Read...");
        }
        KeyValueHolder<ByteArray, Boolean> result = super.read();
        if (result != null && isVerbose())
        {
            getLogger().debug("Data received (id:" + Thread.currentThread().getId() + "): [" + result + "]");
        }
        // A null result means the current entry is finished. For an archive, entries whose name
        // does not match the pattern are skipped before reading again.
        while (result == null && zipInputReader != null && zipInfo != null)
        {
            if (isVerbose())
            {
                getLogger().debug("Read next file from zip content...");
            }
            // read next entry
            zipInfo = zipInputReader.getNextEntry();
            while (zipInfo != null && zipFilePattern != null && !zipFilePattern.match(zipInfo.getFilename()))
            {
                zipInfo = zipInputReader.getNextEntry();
            }
            result = super.read();

            // AbstractReadableLineResourceBulkService does not know of packet zips.. so-> the
            // position header line must readed separate here
            if (hasHeaderLine && result != null)
            {
                getLogger().debug("Read header line: " + result);
                totalHeaderRecords++;
                IBulkServiceDataStructure newFileDataStructure = parseHeaderLine(result.getKey());
                if (!fileDataStructure.equals(newFileDataStructure)){
                    log.warn("Incompatible header line in file "+zipInfo.getFilename()+"!\nExpected structure: "+fileDataStructure+"\n File structure: "+newFileDataStructure);
                }
                result = super.read();
            }
        }
        if (isVerbose())
        {
            getLogger().debug("Return data.");
        }
        return result;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#getTotalRecords()
     */
    @Override
    public synchronized long getTotalRecords()
    {
        // Once the end is reached, the number of records read is exact.
        if (isEnd())
        {
            return getNumberOfReadRecords();
        }
        double recordNumbers = 0;

        // The first call estimates the total as file size divided by the average line length
        // sampled from the start. The size is cached, so later calls only divide by the running
        // line size average.
        if (fileSize == null)
        {
            // guess the size from the file size and the current reader...
            BufferedReader reader = null;
            try
            {
                ByteDifferenceFormatter byteDifferenceFormatter = new ByteDifferenceFormatter();
                String realFilename = getRealFilename();
                // determine the file size!
                boolean isCompressed = false;
                fileSize = new File(realFilename).length();
                long realFileSize = fileSize;
                log.debug("The file " + realFilename + " has size of "
                    + byteDifferenceFormatter.formatAsString(fileSize));

                if (fileSize > 0)
                {
                    StatisticCounter lineSizeStatistic = new StatisticCounter();

                    // A second reader is opened only to sample lines. For an archive, this call
                    // also reassigns zipInputReader and zipInfo: those of the reader in use are kept.
                    ZipInputReader usedZipInputReader = zipInputReader;
                    ZipEntryInformation usedZipInfo = zipInfo;
                    InputStreamReader inputReader = getInputStreamReader(getEncoding());
                    zipInputReader = usedZipInputReader;
                    zipInfo = usedZipInfo;

                    reader = new BufferedReader(inputReader, getFetchSize());

                    String line = reader.readLine();
                    // At most twice the record fetch size of lines is sampled. A failing readLine
                    // keeps the previous line, so the loop still stops at the limit.
                    for (int i = 0; i < (2 * getRecordFetchSize()) && line != null; i++)
                    {
                        lineSizeStatistic.add(line.length());
                        try
                        {
                            line = reader.readLine();
                        }
                        catch (Exception e)
                        {
                            // ignore possible errors
                        }
                    }

                    // A reported stream size larger than the file size is taken as the
                    // uncompressed length and replaces the on-disk size.
                    if (torvatra.io.InputStreamReader.class.isAssignableFrom(inputReader.getClass()))
                    {
                        long streamReaderFileSize = ((torvatra.io.InputStreamReader)inputReader).getSize();
                        if (streamReaderFileSize > fileSize)
                        {
                            fileSize = streamReaderFileSize;
                            isCompressed = true;
                            log
                                .debug("The file " + realFilename + " has approximately size of "
                                    + byteDifferenceFormatter.formatAsString(fileSize));
                        }
                    }
                    else if (ZipInputReader.class.isAssignableFrom(inputReader.getClass()))
                    {
                        fileSize = ((ZipInputReader)inputReader).getSize();
                        isCompressed = true;
                        realFilename +="#"+((ZipInputReader)inputReader).getCurrentZipEntry().getFilename();
                        log.debug("The file " + realFilename + " is in a zip archive and has approximately size of "
                            + byteDifferenceFormatter.formatAsString(fileSize));                        
                    }
                    // Characters per line stand in for bytes, so this is an estimate. Example:
                    // 2,000,000 bytes at an average of 80 per line gives 25,000 records.
                    recordNumbers = (double)fileSize / lineSizeStatistic.getAverage();
                    String compressInfo = "";
                    if (isCompressed){
                        compressInfo=" (approximately uncompressed "+byteDifferenceFormatter.formatAsString(fileSize)+")";
                    }
                    log.info("The file " + realFilename + " has a file size of "
                        + byteDifferenceFormatter.formatAsString(realFileSize)+compressInfo+" with approximately " + RoundUtil.getInstance().roundToLong(recordNumbers)
                        + " record(s).");

                }
                else
                {
                    recordNumbers = 0;
                    fileSize = 0L;
                    log.debug("Empty resource!");
                }
            }
            catch (Exception e)
            {
                // could not guess it!
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (Exception e)
                    {
                        // ignore this error
                    }
                }
            }
        }
        else
        {
            // we know the file size, we need only the previous defined average.
            recordNumbers = (double)fileSize / getLineSizeAverage();
        }

        // The estimate never falls below the records already read. If estimation failed,
        // recordNumbers stays 0 and the read count is returned.
        long result = RoundUtil.getInstance().roundToLong(recordNumbers);
        long numberOfReadRecords = getNumberOfReadRecords();
        if (result > numberOfReadRecords)
        {
            return result;
        }
        return numberOfReadRecords;
    }

    /**
     * @see torvatra.io.bulkservice.IBulkService#isTotalRecordsExact()
     */
    @Override
    public boolean isTotalRecordsExact()
    {
        // getTotalRecords() is exact only after the end is reached.
        if (isEnd())
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the logger.
     * 
     * @return the logger
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Returns the real filename.
     * 
     * @return Returns the real filename.
     * @throws FileNotFoundException if the file could not be found.
     */
    protected String getRealFilename()
        throws FileNotFoundException
    {
        String fileName = getResourceName();

        // found the correct entry...
        int idx = fileName.indexOf("#");
        // The archive entry pattern is stripped using the same idx > 0 rule as in
        // getInputStreamReader.
        if (idx > 0)
        {
            fileName = fileName.substring(0, idx);
        }

        // The mapped name is what gets checked and opened, not the configured one.
        fileName = ResourceManager.getInstance().getMappedResourceName(fileName);

        if (!FileAccess.getInstance().existReadableFile(fileName))
        {
            throw new FileNotFoundException("File " + fileName + " could not be found!");
        }
        return fileName;
    }
}

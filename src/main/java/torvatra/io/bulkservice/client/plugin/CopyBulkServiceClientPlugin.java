/*
 * Copies records from one named connection to another through a bulk service client, sending
 * rejected records to a connection that must be named "failure". The execute method first checks
 * the two parameters against the loaded connection configuration. It then builds read, write and
 * failure services that all share the data structure read from the source. Next it optionally
 * wraps the read and write services in crypto services and registers column type mappings, and
 * creates the client with processing settings taken mostly from the source configuration. After
 * optional bandwidth throttling it runs the transfer, closes the services and may delete an empty
 * failure file. Every path returns false, so the console keeps running.
 */
package torvatra.io.bulkservice.client.plugin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IDataStructureComparator;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.client.BulkServiceClientFactory;
import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;
import torvatra.io.bulkservice.client.BulkServiceConsoleMonitor;
import torvatra.io.bulkservice.client.IBulkServiceSynchronousClient;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.converter.impl.DataRecordConverterRegistryImpl;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;
import torvatra.io.bulkservice.enrich.impl.BulkServiceDataRecordEnricherImpl;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkServiceClientConfig;
import torvatra.io.bulkservice.impl.CryptoReadableBulkServiceImpl;
import torvatra.io.bulkservice.impl.CryptoWritableBulkServiceImpl;
import torvatra.io.bulkservice.impl.DataStructureComparator;
import torvatra.logger.Logger;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.resource.FileAccess;
import torvatra.util.ClassInstance;
import torvatra.util.Duration;
import torvatra.util.StringHelper;
import torvatra.util.formatter.TimeDifferenceFormatter;

/**
 * This is a client plugin to copy data from the source to the destination (with
 * streaming) and throttle the data.<br>
 * <br>
 * See {@linkplain AbstractBulkServiceConsoleClientPlugin} to know which
 * configuration is needed.
 *
 */
public class CopyBulkServiceClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{

    /** The logger instance */
    private static final Logger log = Logger.getLogger(CopyBulkServiceClientPlugin.class);

    /** The date format to print */
    private SimpleDateFormat TIMEDATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    /**
     * The constructor.
     */
    public CopyBulkServiceClientPlugin()
    {
        super("copy", "c", "Copy data from the source to the destination.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        // check parameters
        if ((parameter == null) || (parameter.size() != 2))
        {
            // Exactly two parameters are needed, the source connection name first and the
            // destination second; a null list is rejected here too, so the get(0) and get(1) calls
            // below cannot go out of range.
            logToConsole("\nInvalid parameter, expected source and desitionation!" + parameter, true);
            return false;
        }

        String sourceName = parameter.get(0);
        // Connection names are looked up as keys of the connection configuration map that the load
        // command fills, so an unknown name stops the copy before anything is opened.
        if (!context.getConfiguration().getConnectionConfiguration().containsKey(sourceName))
        {
            logToConsole("\nInvalid parameter, could not found source '" + sourceName + "' in the connection configuration!", true);
            return false;
        }

        String destName = parameter.get(1);
        if (!context.getConfiguration().getConnectionConfiguration().containsKey(destName))
        {
            logToConsole("\nInvalid parameter, could not found destination '" + destName + "' in the connection configuration!", true);
            return false;
        }

        // The failure service is always built from a connection named "failure", so without that
        // entry the command aborts before any service is created.
        if (!context.getConfiguration().getConnectionConfiguration().containsKey("failure"))
        {
            logToConsole("\nInvalid configuration, could not found failure connection configuration!", true);
            return false;
        }

        // The start time is taken before any service is set up, so the reported duration also
        // covers service creation and closing, not only the transfer.
        Date startDate = Calendar.getInstance().getTime();
        try
        {
            // initialize
            String processName = "copy"; // this is our logical process name: copy from 'sourceName' to 'destName'

            // read the configuration
            Configuration sourceConfig = getConfiguration(context.getConfiguration(), sourceName);
            Configuration destConfig = getConfiguration(context.getConfiguration(), destName);
            Configuration failureConfig = getConfiguration(context.getConfiguration(), "failure");

            // read the data structure
            IBulkServiceDataStructure readDataStructure = readDataStructure(sourceConfig);
            // This one structure, read from the source configuration, is passed to the read, write
            // and failure services, so the destination and failure outputs are built with the
            // source's field layout.
            log.debug("Data structure: " + readDataStructure);

            // get the read service
            IReadableBulkService readBulkService = getReadableBulkService(processName, sourceConfig, readDataStructure);
            // get the write service
            IWritableBulkService writeBulkService = getWritableBulkService(processName, destConfig, readDataStructure);
            // The comparator that follows reads its flags from the destination configuration:
            // field names, sizes and scales are compared by default, while data type, data type
            // size and ignoring case stay off unless set.
            IWritableBulkService failureBulkService = getWritableBulkService(processName, failureConfig, readDataStructure);

            // the data structure comparator: do we have compatibility problems?
            IDataStructureComparator dataStructureComparator = new DataStructureComparator(
                destConfig.getPropertyAsBoolean("compareFieldName", "true"), // boolean compareFieldName
                destConfig.getPropertyAsBoolean("compareSize", "true"), // boolean compareSize
                destConfig.getPropertyAsBoolean("compareScale", "true"), // boolean compareScale
                destConfig.getPropertyAsBoolean("compareDataType", "false"), // boolean compareDataType
                destConfig.getPropertyAsBoolean("compareDataTypeSize", "false"), // boolean compareDataTypeSize
                destConfig.getPropertyAsBoolean("ignoreCase", "false") // boolean ignoreCase
            );
            // the data record enricher: e.g. for hooking into the process.
            IBulkServiceDataRecordEnricher<IDataRecord> dataRecordEnricher = new BulkServiceDataRecordEnricherImpl<IDataRecord>();
            // the data record converter registry: if we need a user mapping, here is the place to add the converter.
            IBulkServiceQueueConverterRegistry<IDataRecord> dataRecordConverterRegistry = new DataRecordConverterRegistryImpl<IDataRecord>();

            // Set only when a mapped column class cannot be loaded. In that case process() is
            // skipped, but the services are still closed and the end-of-transfer message is still
            // printed.
            boolean failed = false;

            // check if we need a crypt service
            Properties sourceCryptProp = Configurator.getSubConfig(sourceConfig.getProperties(), "crypto.", true);
            log.debug("Source crypt information:" + sourceConfig);
            // Any non-empty set of "crypto." properties wraps the read service, and the wrapper
            // replaces the variable, so the progress monitor, the client and the close call all
            // use the wrapped service.
            if ((sourceCryptProp != null) && !sourceCryptProp.isEmpty())
            {
                // wrap the read service with a crypt service
                readBulkService = new CryptoReadableBulkServiceImpl(readBulkService, sourceCryptProp);
            }
            // check if we need a crypt service
            Properties destCryptProp = Configurator.getSubConfig(destConfig.getProperties(), "crypto.", true);
            log.debug("Dest crypt information:" + destCryptProp);
            // Only the main write service is wrapped; the failure service always writes without
            // the crypto layer.
            if ((destCryptProp != null) && !destCryptProp.isEmpty())
            {
                // wrap the write service with a crypt service
                writeBulkService = new CryptoWritableBulkServiceImpl(writeBulkService, destCryptProp);
            }

            // check if we need a field mapping for some columns (for values)
            Properties prop = Configurator.getSubConfig(destConfig.getProperties(), "column.", true);
            // Each "column." entry maps one destination field to a value class: the entry key
            // becomes the field name and the value is loaded as a class name.
            if ((prop != null) && !prop.isEmpty())
            {
                // The header shows how many mapping entries were found, including any whose class
                // later fails to load.
                logToConsole(StringHelper.getFormatedHeaderData("", "initialize column mapping", 34, "" + prop.size(), 50, false, false, false), true);
                for (Map.Entry<Object, Object> e : prop.entrySet())
                {
                    // Entries with a null value are skipped without a warning and do not set the
                    // failed flag.
                    if (e.getValue() != null)
                    {
                        try
                        {
                            // Concatenating with "" turns the key into a non-null string, so the
                            // null check below only filters a null class result.
                            String fieldName = "" + e.getKey();
                            Class<?> mappedDataType = ClassInstance.getClassObject("" + e.getValue());
                            if ((fieldName != null) && (mappedDataType != null))
                            {
                                // Registers the field in the converter registry, so that values of
                                // this field are converted to the mapped class during the
                                // transfer.
                                dataRecordConverterRegistry.setDataFieldMapping(new DataField(fieldName, null, 1L, -1L, -1L, true), mappedDataType);
                            }
                        }
                        catch (ClassNotFoundException ex)
                        {
                            // One unresolvable class does not stop the loop; the remaining
                            // mappings are still registered, but the failed flag prevents the
                            // transfer.
                            log.warn("Could not found class " + e.getValue() + "!");
                            failed = true;
                        }
                    }
                }
            }

            // create the client
            IBulkServiceSynchronousClient client = BulkServiceClientFactory.getInstance().createBulkServiceSynchronousClient(
                processName, // the logical client name
                Arrays.asList(readBulkService), // the list of read sources
                Arrays.asList(writeBulkService), // the list of write destinations
                failureBulkService, // the failure destination
                dataRecordEnricher, // for additional hooking
                dataRecordConverterRegistry, // for columns mapping
                null, // dataRecordFilterRegistry, not needed here
                dataStructureComparator, // to compare source with destination
                new BulkServiceClientConfig( // the default processing configuration
                    sourceConfig.getPropertyAsInteger("progressMonitorInterval", "50"), // int progressMonitorInterval
                    sourceConfig.getPropertyAsInteger("queueSize", "512"), // int queueSize
                    sourceConfig.getPropertyAsInteger("maxTriesAfterReadFailures", "5"), // int maxTriesAfterReadFailures
                    sourceConfig.getPropertyAsInteger("maxTriesAfterWriteFailures", "5"), // int maxTriesAfterWriteFailures
                    sourceConfig.getPropertyAsInteger("sleepTimeIfQueueIsFull", "10"), // int sleepTimeIfQueueIsFull
                    sourceConfig.getPropertyAsInteger("sleepTimeIfServiceNotReady", "10"), // int sleepTimeIfServiceNotReady
                    sourceConfig.getPropertyAsInteger("readErrorPercentageThreshold", "5"), // int readErrorPercentageThreshold
                    sourceConfig.getPropertyAsInteger("writeErrorPercentageThreshold", "5"), // int writeErrorPercentageThreshold
                    destConfig.getPropertyAsBoolean("append", "false"), // boolean appendMode
                    failureConfig.getPropertyAsBoolean("append", "false"), // boolean appendModeFailure
                    sourceConfig.getPropertyAsLong("queueMaxWaitTimeToWarn", "1000"),
                    sourceConfig.getPropertyAsLong("queueMaxWaitTimeToAbort", "60000")));

            // adding the progress monitor
            client.addProgressMonitor(new BulkServiceConsoleMonitor("start transfer: " + TIMEDATE_FORMAT.format(startDate), readBulkService, client
                .getReadStatistic(), writeBulkService, client.getWriteStatistic(), failureBulkService, client.getFailureStatistic()));

            // bandwidth throttling?
            if (sourceConfig.exist("readBandwidth"))
            {
                // Throttling is set on the client after it is created. Each bandwidth is applied
                // only when its key exists in the source configuration, so the "-1" default is
                // never used here.
                client.getReadBandwidthThrottling().setBandwidth(sourceConfig.getPropertyAsLong("readBandwidth", "-1"));
            }
            if (sourceConfig.exist("writeBandwidth"))
            {
                client.getWriteBandwidthThrottling().setBandwidth(sourceConfig.getPropertyAsLong("writeBandwidth", "-1"));
            }
            if (sourceConfig.exist("updateInterval"))
            {
                // This has no default because it is read only after the existence check; the same
                // interval is applied to both the read and the write throttling.
                int updateInterval = sourceConfig.getPropertyAsInteger("updateInterval");
                client.getReadBandwidthThrottling().setUpdateInterval(updateInterval);
                client.getWriteBandwidthThrottling().setUpdateInterval(updateInterval);
            }

            // process...
            if (!failed)
            {
                // The services are closed only after process() returns.
                client.process();
            }

            // close the services
            readBulkService.close();
            // These close calls act on the possibly crypto-wrapped services created above.
            writeBulkService.close();
            if (failureBulkService != null)
            {
                failureBulkService.close();
                // An empty failure file is removed only when the failure connection sets
                // removeIfEmpty to true and its resource name exists as a file.
                if (failureConfig.getPropertyAsBoolean("removeIfEmpty", "false") && FileAccess.getInstance().existFile(failureBulkService.getResourceName()))
                {
                    File failureFile = new File(failureBulkService.getResourceName());
                    // Only a zero-length file is removed. A failure file in append mode that
                    // already holds earlier content is kept, even if this run added nothing.
                    if (failureFile.length() == 0)
                    {
                        // no failures, thus the created file is empty.. removed it
                        logToConsole("No failure reported, remove empty failure file.", true);
                        FileAccess.getInstance().removeFile(failureFile);
                    }
                }
            }
        }
        catch (BulkServiceException e)
        {
            // Both handlers behave the same way: the stack trace goes only to the debug log, the
            // console gets the message, and the command returns without printing a duration.
            String msg = "Could not copy data from '" + sourceName + "' to '" + destName + "'. " + e.getMessage();
            log.debug(msg, e);
            logToConsole("\n\n" + msg, true);
            return false;
        }
        catch (Exception e)
        {
            String msg = "Could not copy data from '" + sourceName + "' to '" + destName + "'. " + e.getMessage();
            log.debug(msg, e);
            logToConsole("\n\n" + msg, true);
            return false;
        }

        // The duration runs from the captured start to now, and its end time is printed with the
        // same date format used for the monitor's start label.
        Duration duration = new Duration(startDate, new Date());
        logToConsole("\nTransfer ended (" + TIMEDATE_FORMAT.format(duration.getEnd()) + "): " + new TimeDifferenceFormatter().formatAsString(duration) + "\n",
            true);

        // Returning false keeps the console client running after a completed copy, as the
        // interface defines true as the shutdown signal.
        return false;
    }

}

/*
 * Runs a multi-threaded transfer that moves data records from readable bulk services to writable
 * ones through a bounded record queue, and sends failed records through a second queue to an
 * optional failure service. The constructor builds the queues, statistics, thread groups and a
 * chained progress monitor. startTransfer then opens each read/write pair, validates data
 * structures, and starts producer, consumer and failure consumer threads per pair, followed by a
 * daemon monitoring thread. That thread polls isEnd, raises warning and error flags from failure
 * counts, and spins the monitors. endProcess interrupts the workers, gathers abort messages,
 * closes the services and logs the toString report.
 */
package torvatra.io.bulkservice.client.impl;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.io.bulkservice.IBulkService;
import torvatra.io.bulkservice.IBulkServiceClientConfig;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IBulkServiceStatistic;
import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IDataStructureComparator;
import torvatra.io.bulkservice.IFailedBulkServiceListener;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.client.IBulkServiceClient;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.dto.BulkServiceStatistic;
import torvatra.io.bulkservice.dto.ProcessBandwidthThrottling;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;
import torvatra.io.bulkservice.enrich.IBulkServiceDataStructureEnricher;
import torvatra.io.bulkservice.enrich.impl.BulkServiceDataStructureEnricherImpl;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.io.bulkservice.impl.BulkFailureServiceConsumer;
import torvatra.io.bulkservice.impl.BulkServiceConsumer;
import torvatra.io.bulkservice.impl.BulkServiceListUtil;
import torvatra.io.bulkservice.impl.BulkServiceProducer;
import torvatra.io.bulkservice.impl.BulkServiceQueue;
import torvatra.logger.Level;
import torvatra.logger.LogProgressMonitor;
import torvatra.logger.Logger;
import torvatra.logger.StackTraceLogger;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;
import torvatra.util.ProgressMonitorChain;
import torvatra.util.RemainingTimeCalculator;
import torvatra.util.RoundUtil;
import torvatra.util.StringHelper;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.memory.MemoryUtil;

/**
 * Abstract bulk service client.
 */
public abstract class AbstractBulkServiceClient implements IBulkServiceClient
{
  // [[Constants]] ==============================================================================
  /** Flag if the error data field is added or not. */
  private final static boolean APPEND_ERROR_DATAFIELD = false;

  /** The output string. */
  private static final String DOTED_LINE =
      StringHelper.getFormatedStringWidth("", 85, '.', false);

  /** The newline string. */
  private static final String NEWLINE = "\n";
  
  // [[Variables]] ==============================================================================
  
  /** The logger. */
  private final static Logger log = Logger.getLogger(AbstractBulkServiceClient.class);

  /** The name of the client. */
  private String clientName;

  /** The start date. */
  Date startDate;

  /** The end date. */
  Date endDate;

  /** The input bulk service. */
  List<IReadableBulkService> readBulkServiceList;

  /** The output bulk service list. */
  List<IWritableBulkService> writeBulkServiceList;

  /** The failure bulk service. */
  IWritableBulkService failureBulkService;
  
  /** The read statistic counter. */
  IBulkServiceStatisticUpdater readStatistic;

  /** The write statistic counter. */
  IBulkServiceStatisticUpdater writeStatistic;

  /** The failure statistic counter. */
  IBulkServiceStatisticUpdater failureStatistic;

  /** The data record enricher. */
  private IBulkServiceDataRecordEnricher<IDataRecord> bulkServiceDataRecordEnricher;
  
  /** The data structure enricher. */
  private IBulkServiceDataStructureEnricher bulkServiceDataStructureEnricher;

  /** Flag if the error data field is added or not. */
  private boolean appendErrorDataField;

  /** The data structure comparator. */
  private IDataStructureComparator dataStructureComparator;

  /** Flag which indicates if the transfer has warnings. */
  volatile boolean hasWarn;

  /** Flag which indicates if the transfer has error. */
  volatile boolean hasError;

  /** Flag which indicates if the transfer has fatal errors. */
  volatile boolean hasFatalError;
 
  /** Flag which indicates if the services are close to abort because of an unexpected behaviour. */
  private volatile boolean isAbort;

  /** The abort message (set if the transfer failed or was aborted). */
  private String abortMessage;

  /** The failed bulk service listener. */
  private IFailedBulkServiceListener failedBulkServiceListener;

  /** The read bandwidth throttling. */
  private IProcessBandwidthThrottling readBandwidthThrottling;

  /** The write bandwidth throttling. */
  private IProcessBandwidthThrottling writeBandwidthThrottling;
  
  /** The config. */
  IBulkServiceClientConfig bulkServiceClientConfig;

  /** The progress monitor. */
  ProgressMonitor progressMonitor;
  
  /** The progress monitor list. */
  List<ProgressMonitor> progressMonitorList;

  /** The remaining time calculator. */
  RemainingTimeCalculator remainingTimeCalculator;

  /** The queue. */
  BulkServiceQueue<IDataRecord>queue;
  
  /** The failure queue. */
  BulkServiceQueue<IFailedDataRecord> failureQueue;

  /** Thread group for data transportation. */
  ThreadGroup producerThreadGroup;
  
  /** Thread group for data transportation. */
  ThreadGroup consumerThreadGroup;
  
  /** Thread group for failure transportation. */
  ThreadGroup failureConsumerGroup;
  
  /** The producer service list. */
  private List<BulkServiceProducer> producerList;

  /** The consumer service list. */
  private List<BulkServiceConsumer> consumerList;

  /** The failure consumer service list. */
  private List<BulkFailureServiceConsumer> failureConsumerList;

  /** The date formatter. */
  private SimpleDateFormat dateFormatter;

  /** The decimal formatter. */
  private DecimalFormat decimalFormatter;

  /** The {@link TimeDifferenceFormatter}. */
  private TimeDifferenceFormatter timeDifferenceFormatter;

  /** The optional required read data structure. */
  private IBulkServiceDataStructure readRequiredDataStructure;

  /** The optional required write data structure. */
  private IBulkServiceDataStructure writeRequiredDataStructure;

  /** The verbose flag. */
  private boolean verbose;
  
  // [[Constructors]] ===========================================================================
  /**
   * Constructor.
   *
   * @param clientName the client name
   * @param readBulkServiceList the read bulk service list
   * @param writeBulkServiceList the write bulk service list
   * @param failureBulkService the failure bulk service (optional, can be 'null')
   * @param failedBulkServiceListener the listener for failed bulk service records
   * @param dataStructureComparator the data structure comparator
   * @param bulkServiceClientConfig the client configuration, which controls the thread management, queue size and
   *        logging.
   */
  public AbstractBulkServiceClient(String clientName, List<IReadableBulkService> readBulkServiceList,
      List<IWritableBulkService> writeBulkServiceList, IWritableBulkService failureBulkService,
      IFailedBulkServiceListener failedBulkServiceListener, IDataStructureComparator dataStructureComparator,
      IBulkServiceClientConfig bulkServiceClientConfig)
  {
    // Passes null for both the record enricher and the converter registry. With no record
    // enricher, startTransfer never calls validateDataStructure, so a client built this way runs
    // without any read/write structure comparison. The required structures set through the setters
    // then have no effect.
    this(clientName, readBulkServiceList, writeBulkServiceList, failureBulkService, null, null, failedBulkServiceListener,
        dataStructureComparator, bulkServiceClientConfig);
  }
  
  /**
   * Constructor.
   *
   * @param clientName the client name
   * @param readBulkServiceList the read bulk service list
   * @param writeBulkServiceList the write bulk service list
   * @param failureBulkService the failure bulk service (optional, can be 'null')
   * @param bulkServiceDataRecordEnricher the data record enricher
   * @param dataRecordConverterRegistry the registry, which contains all available data record converters.
   * @param failedBulkServiceListener the listener for failed bulk service records
   * @param dataStructureComparator the data structure comparator
   * @param bulkServiceClientConfig the client configuration, which controls the thread management, queue size and
   *        logging.
   */
  public AbstractBulkServiceClient(String clientName, List<IReadableBulkService> readBulkServiceList,
      List<IWritableBulkService> writeBulkServiceList, IWritableBulkService failureBulkService,
      IBulkServiceDataRecordEnricher<IDataRecord> bulkServiceDataRecordEnricher,
      IBulkServiceQueueConverterRegistry<IDataRecord> dataRecordConverterRegistry,
      IFailedBulkServiceListener failedBulkServiceListener, IDataStructureComparator dataStructureComparator,
      IBulkServiceClientConfig bulkServiceClientConfig)
  {
    this.clientName = clientName;
    // The pattern is day.month.year hour:minute:second.millisecond. toString uses it for the start
    // time, the end time and the expected end time.
    dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

    // Allows up to ten integer digits and at most two fraction digits. With the two lines below,
    // 12.3456 prints as 12.35, 3.0 as 3 and 12345.5 as 12345.5, with no grouping separators. It
    // formats counts, records per second and throttling averages in toString.
    decimalFormatter = new DecimalFormat("#########0.00");
    decimalFormatter.setMinimumFractionDigits(0);
    decimalFormatter.setGroupingUsed(false);
    // The config is kept by reference, and the constructor later writes a corrected progress
    // monitor interval back into this same object.
    this.bulkServiceClientConfig = bulkServiceClientConfig;
    timeDifferenceFormatter = new TimeDifferenceFormatter();
    this.readBulkServiceList = readBulkServiceList;
    this.writeBulkServiceList = writeBulkServiceList;
    this.failureBulkService = failureBulkService;
    this.failedBulkServiceListener = failedBulkServiceListener;
    // Always false, because the constant is fixed. The value is handed unchanged to every
    // BulkFailureServiceConsumer created in startTransfer.
    this.appendErrorDataField = APPEND_ERROR_DATAFIELD;
    this.dataStructureComparator = dataStructureComparator;
    // Both throttlers are created with -1. toString prints its bandwidth throttling block only
    // while one of them reports a positive bandwidth, so the block stays hidden otherwise.
    readBandwidthThrottling = new ProcessBandwidthThrottling(-1);
    writeBandwidthThrottling = new ProcessBandwidthThrottling(-1);
    // Three separate statistic objects. startTransfer hands readStatistic to producers,
    // writeStatistic to consumers and failureStatistic to failure consumers. The getters expose
    // these same objects, so values read through them keep changing while workers run.
    readStatistic = new BulkServiceStatistic();
    writeStatistic = new BulkServiceStatistic();
    failureStatistic = new BulkServiceStatistic();
    // Links each statistic to the sleep counter of its throttler, so the throttling block in
    // toString reads sleep averages from the statistics. The failure statistic gets no such link,
    // and there is no failure throttler.
    readStatistic.setBandwidthThrottlingWaitStatistic(readBandwidthThrottling.getSleepStatisticCounter());
    writeStatistic.setBandwidthThrottlingWaitStatistic(writeBandwidthThrottling.getSleepStatisticCounter());

    // init the queue
    int queueSize = bulkServiceClientConfig.getQueueSize();
    getLogger().debug("The queue size: " + queueSize);
    this.bulkServiceDataRecordEnricher = bulkServiceDataRecordEnricher;
    // The default structure enricher. setBulkServiceDataStructureEnricher can replace it before
    // startTransfer. If it is set to null, validateDataStructure skips enrichment and returns the
    // plain write structure.
    this.bulkServiceDataStructureEnricher = new BulkServiceDataStructureEnricherImpl();
    // The main record queue, shared by every producer and consumer thread. Its capacity counts
    // records, not bytes. The record enricher and converter registry go with the queue, together
    // with the config's wait limits for warning and for aborting. isEnd also reads its aborted
    // state.
    queue = new BulkServiceQueue<IDataRecord>(clientName + "#dataQueue",
                                              queueSize, // the size of the queue in count of records
                                              bulkServiceDataRecordEnricher,
                                              dataRecordConverterRegistry,
                                              bulkServiceClientConfig.getQueueMaxWaitTimeToWarn(),
                                              bulkServiceClientConfig.getQueueMaxWaitTimeToAbort()
                                             );
    
    // Each kind of worker runs in its own thread group. This lets isEnd test through activeCount
    // whether all workers of a kind have finished, and lets endThread interrupt them together.
    producerThreadGroup = new ThreadGroup(AbstractBulkServiceClient.class.getName() + ": producer threads");
    producerList = new ArrayList<BulkServiceProducer>();
    
    consumerThreadGroup = new ThreadGroup(AbstractBulkServiceClient.class.getName() + ": consumer threads");
    consumerList = new ArrayList<BulkServiceConsumer>();
    
    // The failure group, failure queue and failure consumer list exist only when a failure service
    // is given. Otherwise they stay null, which isEnd, toString, endProcess and endTransfer check
    // before use. Producers and consumers then receive a null failure queue.
    if (failureBulkService != null)
    {
      failureConsumerGroup = new ThreadGroup(AbstractBulkServiceClient.class.getName() + ": failure consumer threads");
      // Uses the same record capacity as the data queue, but -1 for both wait limits instead of
      // the config values. It gets no enricher and no converter registry.
      failureQueue = new BulkServiceQueue<IFailedDataRecord>(clientName + "#failureQueue",
                                                             queueSize, // the size of the queue in count of records
                                                             -1,
                                                             -1
                                                            );
      failureConsumerList = new ArrayList<BulkFailureServiceConsumer>();
    }
    // progressMonitor is a chain built over progressMonitorList, the list that addProgressMonitor
    // appends to. Every doSpin call from endProcess and from the monitoring thread goes through
    // this chain.
    progressMonitorList = new ArrayList<ProgressMonitor>();
    progressMonitor = new ProgressMonitorChain(progressMonitorList);
    
    remainingTimeCalculator = new RemainingTimeCalculator();
    // Registers the default log monitor, which draws a bar of '=' inside brackets at INFO level.
    // Its detail text comes from getProgressMonitorLogMessageDetail, which appends the full
    // statistic report, so each spin logs the complete table.
    addProgressMonitor(new LogProgressMonitor("Bulk service progress: [", // prefix
                                              "]", //suffix
                                              '=',  // character /bar content
                                              Level.INFO, // the output level
                                              new LogProgressMonitor.LogMessageDetail()
                                              {
                                                @Override
                                                public String getLogMessageDetail(int percentage, long totalProcessSize, long totalMaxSize,
                                                    boolean hasWarnings, boolean hasErrors, boolean hasFatals,
                                                char fillChar)
                                                {
                                                  // Delegates to the outer instance's overridable
                                                  // method, so a subclass can change the detail text
                                                  // without replacing this monitor.
                                                  return AbstractBulkServiceClient.this.
                                                    getProgressMonitorLogMessageDetail(percentage, totalProcessSize, totalMaxSize,
                                                        hasWarnings, hasErrors, hasFatals, fillChar);
                                                }
                                              }) );
    // The monitoring thread passes this interval to Thread.sleep, which rejects negative values. A
    // zero or negative interval is therefore replaced by 50 ms. The change is written into the
    // caller's config object, so an interval of 0 reads as 50 afterwards.
    if (bulkServiceClientConfig.getProgressMonitorInterval() <= 0)
    {
      bulkServiceClientConfig.setProgressMonitorInterval(50);
    }

    // Resets flags and dates. startDate stays null until startTransfer runs, which keeps
    // isProcessing false and makes toString print 'not started!'.
    isAbort = false; 
    hasWarn = false;
    hasError = false;
    hasFatalError = false;
    startDate = null;
    readRequiredDataStructure = null;
    writeRequiredDataStructure = null;
    verbose = false;

  }

  // [[Methods]] ================================================================================
  /* (non-Javadoc)
   * @see torvatra.io.bulkservice.client.IBulkServiceClient#addProgressMonitor(torvatra.util.ProgressMonitor)
   */
  @Override
  public void addProgressMonitor(ProgressMonitor p)
  {
    // The list is the one the chain was built over in the constructor, so the added monitor takes
    // part in later doSpin calls.
    progressMonitorList.add(p);
  }

  /* (non-Javadoc)
   * @see torvatra.io.bulkservice.client.IBulkServiceClient#setRequiredReadDataStructure(torvatra.io.bulkservice.IBulkServiceDataStructure)
   */
  /** {@inheritDoc} */
  @Override
  public void setRequiredReadDataStructure(IBulkServiceDataStructure readRequiredDataStructure)
  {
    // Only consulted in validateDataStructure, which startTransfer calls only while the record
    // enricher has no reference structure. Set it before the transfer starts for it to have an
    // effect. It is ignored when no comparator was given.
    this.readRequiredDataStructure = readRequiredDataStructure;
  }

  /** {@inheritDoc} */
  public IBulkServiceDataStructure getRequiredReadDataStructure()
  {
    return readRequiredDataStructure;
  }

  /* (non-Javadoc)
   * @see torvatra.io.bulkservice.client.IBulkServiceClient#setRequiredWriteDataStructure(torvatra.io.bulkservice.IBulkServiceDataStructure)
   */
  /** {@inheritDoc} */
  @Override
  public void setRequiredWriteDataStructure(IBulkServiceDataStructure writeRequiredDataStructure)
  {
    // Checked against the write service's structure in validateDataStructure. Like the read
    // requirement, it is ignored when there is no comparator or no record enricher.
    this.writeRequiredDataStructure = writeRequiredDataStructure;
  }


  /* (non-Javadoc)
   * @see torvatra.io.bulkservice.client.IBulkServiceClient#setBulkServiceDataStructureEnricher(torvatra.io.bulkservice.enrich.IBulkServiceDataStructureEnricher)
   */
  /** {@inheritDoc} */
  @Override
  public void setBulkServiceDataStructureEnricher(IBulkServiceDataStructureEnricher bulkServiceDataStructureEnricher)
  {
    // Setting null disables the enrichment step in validateDataStructure, which then returns the
    // plain write structure.
    this.bulkServiceDataStructureEnricher = bulkServiceDataStructureEnricher;
  }

  /** {@inheritDoc} */
  public IBulkServiceDataStructure getRequiredWriteDataStructure()
  {
    return writeRequiredDataStructure;
  }
  
  /**
   * Do the transfer end.
   *
   * @throws BulkServiceException in case of a bulk service error
   */
  protected void endProcess() throws BulkServiceException
  {
    // Summarises and tears down a run: flags are updated, workers interrupted, services closed, a
    // final spin sent and the report logged. errorMsg is never assigned afterwards and serves only
    // as fallback text when abortMessage is null.
    log.info("End of processing reached.");
    String errorMsg = "";
    
    // check if failure counter has increased at last
    if ((failureStatistic != null) && (failureStatistic.getFailedRecords() > 0))
    {
      this.hasError = true;
    }

    // stop transfers
    endTransfer();
    
    // endTransfer above interrupts every worker group before results are collected. endDate is set
    // only afterwards, so isProcessing turns false and toString uses the fixed start-to-end
    // duration.
    endDate = new Date();
    
    // check the consumer services
    try
    {
      // Each aborted consumer adds a line to abortMessage, joined by newlines. A consumer abort
      // 'x' followed by a producer abort 'y' gives 'write failed: x' and 'read failed: y' on two
      // lines. Any abort also sets isAbort, which later empties the queues.
      for (BulkServiceConsumer consumer : consumerList)
      {
        if (consumer.isAborted())
        {
          hasFatalError = true;
          log.debug("Bulk service consumer failed.");
          if ((abortMessage != null) && (!abortMessage.isEmpty()))
          {
            abortMessage += "\n";
          }
          else
          {
            abortMessage = "";
          }
          abortMessage += "write failed: " + consumer.getAbortMessage();
        }
        hasFatalError = hasFatalError || (consumer.isAborted());
        isAbort = isAbort || (consumer.isAborted());
      }
      // Clearing the list means a repeated endProcess call finds no consumers to report again.
      // This block closes the read services; the producer block below closes the write services.
      consumerList.clear();
      // closeServiceList catches and logs failures per service, so the surrounding catch only sees
      // exceptions from the consumer loop.
      closeServiceList(readBulkServiceList);
    }
    catch (Exception e)
    {
      getLogger().info("Could not close read bulk service: " + e.getMessage());
    }

    // check the producer services
    try
    {
      // The same collection as for consumers, with a 'read failed:' prefix for each aborted
      // producer.
      for (BulkServiceProducer producer : producerList)
      {
        if (producer.isAborted())
        {
          hasFatalError = true;
          log.debug("Bulk service producer failed.");
          if ((abortMessage != null) && (!abortMessage.isEmpty()))
          {
            abortMessage += "\n";
          }
          else
          {
            abortMessage = "";
          }
          abortMessage += "read failed: " + producer.getAbortMessage();
        }
        hasFatalError = hasFatalError || (producer.isAborted());
        isAbort = isAbort || (producer.isAborted());
      }
      producerList.clear();

      closeServiceList(writeBulkServiceList);
    }
    catch (Exception e)
    {
      getLogger().info("Could not close write bulk service: " + e.getMessage());
    }

    // failureConsumerList is null without a failure service, so this guard must enclose the loop.
    // A failing close of the failure service is logged, not rethrown.
    if (failureBulkService != null)
    {
      // check the failure consumer services
      for (BulkFailureServiceConsumer consumer : failureConsumerList)
      {
        if (consumer.isAborted())
        {
          hasFatalError = true;
          log.debug("Bulk failure consumer failed.");
          if ((abortMessage != null) && (!abortMessage.isEmpty()))
          {
            abortMessage += "\n";
          }
          else
          {
            abortMessage = "";
          }
          abortMessage += "failure consumer failed: " + consumer.getAbortMessage();
        }
        hasFatalError = hasFatalError || (consumer.isAborted());
        isAbort = isAbort || (consumer.isAborted());
      }
      failureConsumerList.clear();
      
      try
      {
        failureBulkService.close();
      }
      catch (Exception e)
      {
        getLogger().info("Could not close failure bulk service: " + e.getMessage());
      }
    }
      
    // count if process aborted
    long headerRecords = readStatistic.getNumberOfHeaderRecords();
    long ignoredRecords = readStatistic.getNumberOfIgnoredRecords();
    long size = writeStatistic.getTotalProcessedRecords()+ headerRecords + ignoredRecords;
    if (failureStatistic != null)
    {
      size += failureStatistic.getTotalProcessedRecords();
    }

    // update the process output with the final size
    if (progressMonitor != null)
    {
      // A final spin, because the monitoring thread may have stopped before the last counts came
      // in. It reports the run-wide flags, unlike the per-round flags the monitoring thread sends.
      progressMonitor.doSpin(size,
                             BulkServiceListUtil.getInstance().getReadbleBulkServiceListTotalRecords(readBulkServiceList).getKey(),
                             hasWarn,
                             hasError,
                             hasFatalError);
    }
    // Logs the full report from toString(), now with endDate set.
    getLogger().info(this.toString());

    
    if (isAbort)
    {
      // On abort, records still waiting in either queue are removed and their counts are logged,
      // for example 'queue: 12, failure queue: 0'.
      long queueSize = queue.size();
      queue.clear();
      long failureQueueSize = 0;
      if (failureQueue != null)
      {
        failureQueueSize = failureQueue.size();
        failureQueue.clear();
      }
      getLogger().warn("Abort bulk service client (removed all records from queue: " + queueSize + ", failure queue: " + failureQueueSize + ")!");
    }

    // An error raised only by failure counts or thresholds leaves abortMessage null, so the logged
    // message ends right after the prefix.
    if (hasError || hasFatalError)
    {
      // errorMsg is always empty here; the details are in abortMessage.
      String msg = "Error occured: " + (abortMessage != null ? abortMessage : errorMsg);
      getLogger().error(msg);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEnd()
  {
    // The monitoring thread calls this on each loop. An abort request or an interrupt of the
    // calling thread ends the run at once. The monitoring thread re-raises an interrupt from its
    // sleep precisely so that this check stops its loop.
    if (isAbort || Thread.currentThread().isInterrupted())
    {
      getLogger().debug( "Check isEnd: " + isAbort);
      return true;
    }
    // A null group counts as not ended. failureConsumerGroup is null without a failure service, so
    // failureGroupHasEnded is then always false and only the fallback branch below can return
    // true.
    boolean producerGroupHasEnded = (producerThreadGroup != null) && (producerThreadGroup.activeCount() == 0);
    boolean consumerGroupHasEnded = (consumerThreadGroup != null) && (consumerThreadGroup.activeCount() == 0);
    boolean failureGroupHasEnded = (failureConsumerGroup != null) && (failureConsumerGroup.activeCount() == 0);

    boolean hasNoElementsInQueue = queue.isEmpty();
    boolean isQueueAborted = queue.isAborted();
    boolean hasNoElementsInFailureQueue = (failureQueue == null) || failureQueue.isEmpty();
    boolean isFailureQueueAborted = (failureQueue != null) && failureQueue.isAborted();
    
    // An aborted queue ends the run, whatever the state of the threads and queues.
    boolean result = isQueueAborted || isFailureQueueAborted;
    if (!result)
    {
      // All three worker groups are empty, so the run is over. If either queue still holds records
      // at this point, no thread is left to deliver them, so the run is marked aborted; endProcess
      // then drains the queues.
      result = producerGroupHasEnded && consumerGroupHasEnded && failureGroupHasEnded;
      if (result)
      {
        // all threads are ended (but have some entries in queues), set error
        if (!hasNoElementsInQueue || !hasNoElementsInFailureQueue)
        {
          isAbort = true;
        }
      }
      else
      {
        // Fallback end condition: every reader and writer has finished and both queues are
        // drained, even if failure consumer threads are still alive. This is the path taken when
        // no failure service exists.
        result = producerGroupHasEnded && consumerGroupHasEnded && hasNoElementsInQueue && hasNoElementsInFailureQueue;
      }
    }
    if (isVerbose())
    {
      getLogger().debug( "Check isEnd: " + producerGroupHasEnded + "/" + consumerGroupHasEnded + "/" + failureGroupHasEnded + "/" +
                   hasNoElementsInQueue + "/" + hasNoElementsInFailureQueue + "/"+ isQueueAborted + "/" + isFailureQueueAborted +
                  ": " + result);
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isAbort()
  {
    return isAbort;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasWarn()
  {
    return hasWarn;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasError()
  {
    return hasError;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasFatalError()
  {
    return hasFatalError;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isProcessing()
  {
    // True only between startTransfer setting startDate and endProcess setting endDate. It is
    // false before the start and after the end.
    return ((startDate != null) && (endDate == null));
  }

  /** {@inheritDoc} */
  @Override
  public void doAbort()
  {
    // Only raises the flag; no worker is interrupted here. isEnd then returns true on its next
    // call, which stops the monitoring loop. endProcess treats the run as aborted and clears the
    // queues.
    isAbort = true;
    StackTraceLogger.getInstance().log(Level.INFO, "Request to abort bulk service client, stopping transactions...");
  }

  /**
   * Returns the abort message.
   *
   * @return the abort message (or 'null')
   */
  @Override
  public String getAbortMessage()
  {
    // Null until validation or endProcess records a reason. endProcess joins several reasons with
    // newlines.
    return abortMessage;
  }

  /** {@inheritDoc} */
  @Override
  public IProcessBandwidthThrottling getReadBandwidthThrottling()
  {
    return readBandwidthThrottling;
  }

  /** {@inheritDoc} */
  @Override
  public IProcessBandwidthThrottling getWriteBandwidthThrottling()
  {
    return writeBandwidthThrottling;
  }

  /** {@inheritDoc} */
  @Override
  public IBulkServiceStatistic getReadStatistic()
  {
    return readStatistic;
  }

  /** {@inheritDoc} */
  @Override
  public IBulkServiceStatistic getWriteStatistic()
  {
    return writeStatistic;
  }


  /** {@inheritDoc} */
  @Override
  public IBulkServiceStatistic getFailureStatistic()
  {
    return failureStatistic;
  }

  /** {@inheritDoc} */
  @Override
  public IBulkServiceClientConfig getClientConfig()
  {
    // This is the same config object into which the constructor may have written the corrected
    // progress interval.
    return bulkServiceClientConfig;
  }

  /** {@inheritDoc} */
  @Override
  public Long calculateRestTime()
  {
    // find out the number of records
    long totalProcessed = 0;
    // Processed counts come from the services themselves: the totals of all write services plus
    // the failure service. The expected total is the largest single read service total, not a sum.
    // Read totals of 1000 and 400 with 250 processed give 25 percent.
    if (writeBulkServiceList != null)
    {
      for (IWritableBulkService writeBulkService : writeBulkServiceList)
      {
        totalProcessed += writeBulkService.getTotalRecords();
      }
    }
    if (failureBulkService != null)
    {
      totalProcessed += failureBulkService.getTotalRecords();
    }
    
    long totalRecords = 0;
    if (readBulkServiceList != null)
    {
      for (IReadableBulkService readBulkService : readBulkServiceList)
      {
        long result = readBulkService.getTotalRecords();
        if (result > totalRecords)
        {
          totalRecords = result;
        }
      }
    }
    // check process percentage
    double processPercentage = (100.0 * totalProcessed / (1.0 * totalRecords));
    // Below a rounded whole percent no estimate is made and null is returned, which toString
    // prints as 'n/a'. For example, 4 of 1000 records (0.4 percent) gives null.
    if (RoundUtil.getInstance().roundToInt(processPercentage) == 0)
    {
      return null;
    }
    // calculate rest time and averages if the start is done, only
    return remainingTimeCalculator.calculateRemainingTime(processPercentage);
  }

  /** {@inheritDoc} */
  @Override
  public void setVerbose(boolean verbose)
  {
    // startTransfer copies the flag into each producer and consumer when it builds them, so a
    // change affects only workers created afterwards. isEnd and the monitoring thread read it on
    // every call.
    this.verbose = verbose;
  }

  /**
   * Returns true, if the client is in a verbose mode.
   *
   * @return true if in a verbose mode (debug prints other log level)
   */
  protected boolean isVerbose()
  {
    return verbose;
  }

  /**
   * Returns the system status string.
   *
   * @return the system status string.
   */
  @Override
  public String toString()
  {
    // Builds a title that carries the client name in quotes when the name is not blank, underlined
    // with '-' of the same length. It then delegates with a four-space indent. For the name abc,
    // the 35-character title gets 35 dashes.
    String title = "Bulk service client statistic";
    if ((clientName != null) && (clientName.trim().length() > 0))
    {
      title += " '"+clientName+"'";
    }
    StringBuilder b = new StringBuilder();
    b.append(title);
    b.append(NEWLINE);
    b.append(StringHelper.getFormatedStringWidth("", title.length(), '-', false));
    
    return toString(b.toString(), "    ");
  }

  /**
   * Returns the system status string.
   *
   * @param title the title
   * @param indent the indent of each line
   * @return the system status string.
   */
  public String toString(String title, String indent)
  {
    // Renders the report as fixed-width columns, most cells 15 characters wide and the buffer
    // counts 10 and 2. It reads live statistics, thread counts and queue sizes, so it can run
    // while workers are active; the default monitor calls it on every spin.
    StringBuilder b = new StringBuilder();
    b.append(title);
    b.append(NEWLINE);

    // data output:
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);

    b.append(indent);

    // find out the number of records
    long totalProcessed = writeStatistic.getTotalRecords();
    if (failureBulkService != null)
    {
      totalProcessed += failureStatistic.getTotalRecords();
    }
    
    // The key is the read services' total and the value tells whether that total is exact. An
    // inexact positive total marks the total, progress and remaining counts with '~'.
    KeyValueHolder<Long, Boolean> totalCount = BulkServiceListUtil.getInstance().getReadbleBulkServiceListTotalRecords(readBulkServiceList);
    long totalRecords = totalCount.getKey();
    String recordCountPrefix = "";
    if ((!totalCount.getValue().booleanValue()) && (totalRecords > 0))
    {
      recordCountPrefix="~";
    }
    
    long headerRecords = readStatistic.getNumberOfHeaderRecords();
    long ignoredRecords = readStatistic.getNumberOfIgnoredRecords();
    // Remaining records are the total minus header, ignored and processed records, never below 0.
    // For 1000 total, 1 header, 9 ignored and 600 processed, 390 remain.
    long toProcess = totalRecords - headerRecords - ignoredRecords - totalProcessed;
    if (toProcess < 0)
    {
      toProcess = 0;
    }
    
    // calculate the duration:
    long duration = 0;

    b.append("          start time: ");
    // duration runs to endDate once the run has ended, otherwise to now. It stays 0 before the
    // start, which makes performance show 'n/a' later.
    if (startDate != null)
    {
      if (endDate != null)
      {
        duration = endDate.getTime() - startDate.getTime();
      }
      else
      {
        duration = System.currentTimeMillis() - startDate.getTime();
      }
      b.append(dateFormatter.format(startDate));
    }
    else
    {
      b.append("not started!");
    }
    b.append(NEWLINE);
    b.append(indent);

    // calculate time, if the start is done, only
    Long restTime = null;
    // Before the start this line prints the placeholder text, and after the end it prints the real
    // end time. Only while the run is going is calculateRestTime called, and its result is reused
    // for the rest time line.
    if (startDate == null)
    {
      b.append("   expected end time: ");
      b.append("... (still running)");
    }
    else if (endDate != null)
    {
      b.append("            end time: ");
      b.append(dateFormatter.format(endDate));
    }
    else
    {
      b.append("   expected end time: ");
      restTime = calculateRestTime();
      if ((restTime != null) && (restTime > 0))
      {
        // The expected end is the current time plus the estimated rest time in milliseconds.
        b.append(dateFormatter.format(Long.valueOf(System.currentTimeMillis() + restTime)));
      }
      else
      {
        b.append("n/a");
      }
    }
    b.append(NEWLINE);
    b.append(indent);

    b.append("      total duration: ");
    if (startDate == null)
    {
      b.append("n/a");
    }
    else if (endDate == null)
    {
      b.append(timeDifferenceFormatter.formatAsString(duration));
    }
    else
    {
      b.append(timeDifferenceFormatter.formatAsString(endDate.getTime() - startDate.getTime()));
    }
    b.append(NEWLINE);
    b.append(indent);

    b.append("           rest time: ");
    if ((restTime != null) && (restTime > 0))
    {
      b.append("~");
      b.append(timeDifferenceFormatter.formatAsString(restTime));
    }
    else
    {
      b.append("n/a");
    }
    // Progress relates the remaining records to the processable ones. With the numbers above, 100
    // * (1 - 390/990) rounds to 60.61 percent. The result is then capped at 100.
    double progress = RoundUtil.getInstance().round(100 *(1-(1.0/((totalRecords - headerRecords - ignoredRecords)) * toProcess)), 2);
    if (progress > 100.0)
    {
      progress = 100.0;
    }
    b.append(NEWLINE);
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);

    b.append(indent);
    b.append("       total records: ");
    b.append(StringHelper.getFormatedStringWidthLeft(recordCountPrefix+totalRecords, 15, ' '));
    b.append("|");
    b.append("                header records: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+headerRecords, 15, ' '));
    b.append(NEWLINE);
    b.append(indent);

    b.append("            progress: ");
    b.append(StringHelper.getFormatedStringWidthLeft(recordCountPrefix+progress+"%", 15, ' '));
    b.append("|");
    b.append("               ignored records: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+ignoredRecords, 15, ' '));
    b.append(NEWLINE);

    b.append(indent);

    b.append("           consumers: ");
    // Live thread counts of the worker groups. They fall to 0 as workers finish, and endThread
    // tries to destroy the groups at the end.
    b.append(StringHelper.getFormatedStringWidthLeft(""+consumerThreadGroup.activeCount(), 15, ' '));
    b.append("|");
    b.append("                  data records: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+totalProcessed, 15, ' '));
    b.append(NEWLINE);
    b.append(indent);

    b.append("           producers: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+producerThreadGroup.activeCount(), 15, ' '));
    b.append("|");
    
    b.append("            records to process: ");
    b.append(StringHelper.getFormatedStringWidthLeft(recordCountPrefix+toProcess, 15, ' '));
    b.append(NEWLINE);
    b.append(indent);

    b.append("    failure consumer: ");
    // Without a failure group the count shows 0.
    b.append(StringHelper.getFormatedStringWidthLeft(""+(failureConsumerGroup != null ? failureConsumerGroup.activeCount() : 0), 15, ' '));
    b.append(NEWLINE);
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);

    b.append(indent);
    b.append("bulk process        :         records|     total size|  rec. size avg| rec. buf. size");
    b.append(NEWLINE);
    b.append(indent);
    b.append("                read: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+readStatistic.getTotalProcessedRecords(), 15, ' '));
    b.append("|");
    
    // A byte column needs MemoryUtil to be enabled and a size statistic to exist; otherwise it
    // shows 'n/a'. The double sum and average are truncated to long byte counts before
    // pretty-printing.
    boolean memoryUtilEnabled = MemoryUtil.getInstance().isEnabled();
    if ((readStatistic.getProcessedSizeStatistic() != null) && (memoryUtilEnabled))
    {
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
          Double.valueOf(readStatistic.getProcessedSizeStatistic().getSum()).longValue()), 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
          Double.valueOf(readStatistic.getProcessedSizeStatistic().getAverage()).longValue()), 15, ' '));
      b.append("|");
    }
    else
    {
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
      b.append("|");
    }
    // The last column shows the records currently buffered by the read services, followed by their
    // buffer size in parentheses.
    b.append(StringHelper.getFormatedStringWidthLeft(""+BulkServiceListUtil.getInstance().getNumberOfBufferedRecords(readBulkServiceList), 10, ' '));
    b.append(" ("+StringHelper.getFormatedStringWidthLeft(""+BulkServiceListUtil.getInstance().getRecordBufferSize(readBulkServiceList), 2, ' ')+")");
    
    b.append(NEWLINE);
    b.append(indent);

    b.append("               write: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+writeStatistic.getTotalProcessedRecords(), 15, ' '));
    b.append("|");
    if ((writeStatistic.getProcessedSizeStatistic() != null)  && (memoryUtilEnabled))
    {
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
          Double.valueOf(writeStatistic.getProcessedSizeStatistic().getSum()).longValue()), 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(writeStatistic.getProcessedSizeStatistic().getAverage()).longValue()), 15, ' '));
      b.append("|");
    }
    else
    {
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
      b.append("|");
    }
    b.append(StringHelper.getFormatedStringWidthLeft(""+BulkServiceListUtil.getInstance().getNumberOfBufferedRecords(writeBulkServiceList), 10, ' '));
    b.append(" ("+StringHelper.getFormatedStringWidthLeft(""+BulkServiceListUtil.getInstance().getRecordBufferSize(writeBulkServiceList), 2, ' ')+")");
    
    // The constructor always creates failureStatistic, so this row is printed even without a
    // failure service. The buffer column is then left blank.
    if (failureStatistic != null)
    {
      b.append(NEWLINE);
      b.append(indent);
  
      b.append("             failure: ");
      b.append(StringHelper.getFormatedStringWidthLeft(""+failureStatistic.getTotalProcessedRecords(), 15, ' '));
      b.append("|");
      if ((failureStatistic.getProcessedSizeStatistic() != null) && (memoryUtilEnabled))
      {
        b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
          Double.valueOf(failureStatistic.getProcessedSizeStatistic().getSum()).longValue()), 15, ' '));
        b.append("|");
        b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(failureStatistic.getProcessedSizeStatistic().getAverage()).longValue()), 15, ' '));
        b.append("|");
      }
      else
      {
        b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
        b.append("|");
        b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
        b.append("|");
      }
      if (failureBulkService != null)
      {
        b.append(StringHelper.getFormatedStringWidthLeft(""+failureBulkService.getNumberOfBufferedRecords(), 10, ' '));
        b.append(" ("+StringHelper.getFormatedStringWidthLeft(""+failureBulkService.getRecordBufferSize(), 2, ' ')+")");
      }
      else
      {
        b.append(StringHelper.getFormatedStringWidthLeft("", 15, ' '));
      }
    }
    b.append(NEWLINE);
    b.append(indent);

    b.append("         performance: ");
    // Throughput uses the finished records counted above over the duration in seconds. 600 records
    // in 4000 ms give 150 records/seconds.
    if (duration == 0)
    {
      b.append("n/a");
    }
    else
    {
      b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(totalProcessed / (duration / 1000d)), 15, ' '));
    }
    b.append(" records/seconds");
    b.append(NEWLINE);
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);
    b.append(indent);

    b.append("queue information   :         records|       max size");
    b.append(indent);
    b.append(NEWLINE);
    b.append(indent);

    // A snapshot of the current queue fill against capacity. Without a failure service, the
    // failure row shows 0 and 0.
    b.append("                data: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+queue.size(), 15, ' '));
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(""+queue.getMaxSize(), 15, ' '));
    b.append(NEWLINE);
    b.append(indent);

    b.append("             failure: ");
    b.append(StringHelper.getFormatedStringWidthLeft(""+(failureQueue != null ? failureQueue.size() : 0), 15, ' '));
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(""+(failureQueue != null ? failureQueue.getMaxSize() : 0), 15, ' '));
    b.append(NEWLINE);
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);
    b.append(indent);

    b.append("read/write velocity :         records|records/seconds|  bytes/seconds|  wait to queue");
    b.append(NEWLINE);
    b.append(indent);

    b.append("            read avg: ");
    // The records column runs the processed count through the decimal formatter, so whole counts
    // show no fraction. The next columns show the average throughput in records, in bytes, and the
    // average wait time to the queue.
    b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(readStatistic.getTotalProcessedRecords()), 15, ' '));
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(readStatistic.getThroughputRecordStatistic().getAverage()), 15, ' '));
    b.append("|");
    if (memoryUtilEnabled)
    {
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
          Double.valueOf(readStatistic.getThroughputByteStatistic().getAverage()).longValue()), 15, ' '));
    }
    else
    {
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
    }
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(timeDifferenceFormatter.formatAsString(readStatistic.getWaitTime().getAverage()), 15, ' '));
    b.append(NEWLINE);

    b.append(indent);

    b.append("           write avg: ");
    b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(writeStatistic.getTotalProcessedRecords()), 15, ' '));
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(writeStatistic.getThroughputRecordStatistic().getAverage()), 15, ' '));
    b.append("|");
    if (memoryUtilEnabled)
    {
      b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(Double.valueOf(writeStatistic.getThroughputByteStatistic().getAverage()).longValue()), 15, ' '));
    }
    else
    {
      b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
    }
    b.append("|");
    b.append(StringHelper.getFormatedStringWidthLeft(timeDifferenceFormatter.formatAsString(writeStatistic.getWaitTime().getAverage()), 15, ' '));
    if (failureStatistic != null)
    {
      b.append(NEWLINE);
      b.append(indent);
  
      b.append("         failure avg: ");
      b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(failureStatistic.getTotalProcessedRecords()), 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(failureStatistic.getThroughputRecordStatistic().getAverage()), 15, ' '));
      b.append("|");
      if (memoryUtilEnabled)
      {
        b.append(StringHelper.getFormatedStringWidthLeft(MemoryUtil.getInstance().prettyPrintBytes(
            Double.valueOf(failureStatistic.getThroughputByteStatistic().getAverage()).longValue()), 15, ' '));
      }
      else
      {
        b.append(StringHelper.getFormatedStringWidthLeft("n/a", 15, ' '));
      }
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(timeDifferenceFormatter.formatAsString(failureStatistic.getWaitTime().getAverage()), 15, ' '));
    }
    
    // The throttling block appears only when either throttler reports a positive bandwidth. Its
    // columns show the throttler's bandwidth average and the sleep average kept in the linked
    // statistic.
    if ((readBandwidthThrottling.getBandwidth() > 0) || (writeBandwidthThrottling.getBandwidth() > 0))
    {
      b.append(NEWLINE);
      b.append(indent);
      b.append(DOTED_LINE);
      b.append(NEWLINE);
      b.append(indent);
  
      b.append("bandwidth throttling: records/seconds|          sleep");
      b.append(NEWLINE);
      b.append(indent);

      b.append("            read avg: ");
      b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(readBandwidthThrottling.getBandwidthStatisticCounter().getAverage()), 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(timeDifferenceFormatter.formatAsString(readStatistic.getBandwidthThrottlingWaitStatistic().getAverage()), 15, ' '));
      b.append(NEWLINE);
      b.append(indent);

      b.append("           write avg: ");
      b.append(StringHelper.getFormatedStringWidthLeft(decimalFormatter.format(writeBandwidthThrottling.getBandwidthStatisticCounter().getAverage()), 15, ' '));
      b.append("|");
      b.append(StringHelper.getFormatedStringWidthLeft(timeDifferenceFormatter.formatAsString(writeStatistic.getBandwidthThrottlingWaitStatistic().getAverage()), 15, ' '));
    }
    b.append(NEWLINE);
    b.append(indent);
    b.append(DOTED_LINE);
    b.append(NEWLINE);

    return b.toString();
  }
  

  /**
   * Returns the string with the progress monitor's logging output.
   *
   * @param percentage the percentage
   * @param totalProcessSize the total process size (size)
   * @param totalMaxSize the total max size
   * @param hasWarnings flag if there are warnings present
   * @param hasErrors flag if there are errors present
   * @param hasFatals flag if there are fatals present
   * @param fillChar the filled character
   * @return the string with the progress monitor's logging output
   */
  protected String getProgressMonitorLogMessageDetail(int percentage, long totalProcessSize, long totalMaxSize,
      boolean hasWarnings, boolean hasErrors, boolean hasFatals, char fillChar)
  {
    // Called on each spin of the default log monitor. It puts processed/maximum in front, for
    // example ' (600/1000)', then appends the whole report without title or indent, so every spin
    // recomputes the statistics.
    StringBuilder builder = new StringBuilder();
    builder.append(" (" + totalProcessSize + "/" + totalMaxSize + ")");
    builder.append(toString("", ""));
    return builder.toString();
  }

  
  // [[Control methods]] =======================================================================
  
  /**
   * Do the data transfer.
   *
   * @throws IOException if an I/O error occurs reading from or writing to a file
   */
  protected void startTransfer() throws IOException
  {
    // Starts the remaining-time clock and sets startDate first, so isProcessing and toString
    // already see a running transfer while services are still being opened.
    remainingTimeCalculator.start();
    startDate = new Date();
    
    List<IReadableBulkService> producerServiceList = getProducerServiceList();
    List<IWritableBulkService> consumerServiceList = getConsumerServiceList();
    
    // One pairing is made per index up to the longer list, reusing the shorter list round-robin.
    // With 3 read and 2 write services the pairs are (r0,w0), (r1,w1) and (r2,w0), so w0 gets two
    // consumer threads. If exactly one list is empty, the modulo divides by zero and throws
    // ArithmeticException.
    int  count = producerServiceList.size();
    if (consumerServiceList.size() > count)
    {
      count = consumerServiceList.size();
    }
    
    // The queue is told the number of services, not the number of threads. In the example above it
    // learns of 3 producers and 2 consumers, although 3 consumer threads run.
    queue.setProducers(producerServiceList.size());
    queue.setConsumers(consumerServiceList.size());
    
    // startup the transfers
    log.info("Bulk processing started.");
    
    int producerCounter = 0;
    int consumerCounter = 0;
    for (int i = 0; i < count; i++)
    {
      // find producer and consumer number
      if (i < producerServiceList.size())
      {
        producerCounter = i;
      }
      else
      {
        producerCounter = i % producerServiceList.size();
      }
      if (i < consumerServiceList.size())
      {
        consumerCounter = i;
      }
      else
      {
        consumerCounter = i % consumerServiceList.size();
      }
      startTransfer(producerServiceList.get(producerCounter), consumerServiceList.get(consumerCounter));
    }
    
    log.info("Start client controlling...");
    // The monitoring thread begins only after every pair has been started. This keeps isEnd from
    // seeing empty groups merely because later pairs have not yet been launched.
    startMonitoringThread();
  }

  /**
   * Starting the transfer thread between the read and write bulk service.<br>
   * The read service will be used by the {@link BulkServiceProducer}.<br>
   * The write service will be used by the {@link BulkServiceConsumer} and {@link BulkFailureServiceConsumer}
   * if one is necessary.
   *
   * @param readBulkService the read bulk service
   * @param writeBulkService the write bulk service
   * @throws IOException if an I/O error occurs reading from or writing to a file
   */
  protected void startTransfer(IReadableBulkService readBulkService, IWritableBulkService writeBulkService) throws IOException
  {
    // Both services are opened before any thread exists. An IOException from open propagates and
    // leaves the later pairs unstarted. The write service is opened with the config's append flag.
    getLogger().debug("Open read bulk service: ");
    readBulkService.open();

    getLogger().debug("Open write bulk service: ");
    writeBulkService.open(bulkServiceClientConfig.appendWriteBulkService());
    
    // Validation runs only while the record enricher has no reference structure. Once a pair has
    // set a non-null reference structure, later pairs skip this block and are neither compared nor
    // enriched.
    if ((bulkServiceDataRecordEnricher != null) && (bulkServiceDataRecordEnricher.getReferenceDataStructure() == null))
    {
      // validate read and write data structure
      IBulkServiceDataStructure readEnrichedStructure = validateDataStructure(readBulkService,
                                                                              getRequiredReadDataStructure(),
                                                                              writeBulkService,
                                                                              getRequiredWriteDataStructure());
      log.info("Set enriched read data structure: " + readEnrichedStructure);
      bulkServiceDataRecordEnricher.setReferenceDataStructure(readEnrichedStructure);
    }

    if (failureBulkService != null)
    {
      // The failure service is shared by all pairs, so it is opened only by the pair that first
      // finds it not ready.
      if (!failureBulkService.isReady())
      {
        getLogger().debug("Open failure bulk service: ");
        failureBulkService.open(bulkServiceClientConfig.appendFailureBulkService());
      }
    }

    // A fatal error or error flag, whether from this validation or from an earlier pair, stops
    // this pair before any of its threads is created and marks the run aborted.
    if (hasFatalError() || hasError())
    {
      isAbort = true;

      // ends..
      return;
    }
    
    getLogger().info("The data structures are valid and compatible.");

    getLogger().debug("Start process...");

    // Start possible consumer group
    getLogger().debug("Start producer thread...");
    getLogger().increaseHierarchyLevel();
    try
    {
      // The producer receives the data queue, the failure queue (null without a failure service),
      // its read service, the shared read statistic, the retry and sleep settings, and the shared
      // read throttler.
      BulkServiceProducer producer = new BulkServiceProducer(queue,
                                                             failureQueue,
                                                             readBulkService,
                                                             readStatistic,
                                                             bulkServiceClientConfig.getMaxTriesAfterReadFailures(),
                                                             bulkServiceClientConfig.getSleepTimeIfServiceNotReady(),
                                                             readBandwidthThrottling);
      producer.setVerbose(isVerbose());
      // Registered before its thread starts, so endProcess can inspect its abort state even if the
      // thread ends at once.
      producerList.add(producer);
      // Thread names use the group's current active count, so a name can repeat once earlier
      // threads have ended.
      Thread producerThread = new Thread(producerThreadGroup,
                                producer,
                                AbstractBulkServiceClient.class.getName() + ": producer thread - " + producerThreadGroup.activeCount()
                               );
      producerThread.start();
    }
    finally
    {
      // Restores the log hierarchy level even if building or starting the worker throws.
      getLogger().decreaseHierarchyLevel();
    }
    
    
    // Start consumer group
    getLogger().debug("Start consumer thread...");
    getLogger().increaseHierarchyLevel();
    try
    {
      // All consumers share writeStatistic and writeBandwidthThrottling, so statistics and
      // throttling cover all write services together.
      BulkServiceConsumer consumer = new BulkServiceConsumer(queue,
                                                             failureQueue,
                                                             writeBulkService,
                                                             writeStatistic,
                                                             bulkServiceClientConfig.getMaxTriesAfterWriteFailures(),
                                                             bulkServiceClientConfig.getSleepTimeIfServiceNotReady(),
                                                             writeBandwidthThrottling);
      consumer.setVerbose(isVerbose());
      consumerList.add(consumer);
      Thread consumerThread = new Thread(consumerThreadGroup,
                                         consumer,
                                         AbstractBulkServiceClient.class.getName() + ": consumer thread - " + consumerThreadGroup.activeCount()
                               );
      consumerThread.start();
    }
    finally
    {
      getLogger().decreaseHierarchyLevel();
    }
    
    
    // One failure consumer thread is started per pair, and all of them write to the same failure
    // service from the same failure queue.
    if (failureBulkService != null)
    {
      getLogger().debug("Start failure consumer thread. ");
      getLogger().increaseHierarchyLevel();
      try
      {
        BulkFailureServiceConsumer failureConsumer = new BulkFailureServiceConsumer(failureQueue,
                                                                                    failureBulkService,
                                                                                    failedBulkServiceListener,
                                                                                    failureStatistic,
                                                                                    bulkServiceClientConfig.getMaxTriesAfterWriteFailures(),
                                                                                    bulkServiceClientConfig.getSleepTimeIfServiceNotReady(),
                                                                                    appendErrorDataField);
        failureConsumer.setVerbose(isVerbose());
        failureConsumerList.add(failureConsumer);
        Thread failureThread = new Thread(failureConsumerGroup,
                                          failureConsumer,
                                          AbstractBulkServiceClient.class.getName() + ": failure thread - " + failureConsumerGroup.activeCount()
                                 );
        failureThread.start();
      }
      finally
      {
        getLogger().decreaseHierarchyLevel();
      }
    }
  }

  /** Starting the client control thread. */
  protected void startMonitoringThread()
  {
    // The constructor sets progressMonitor, so this guard matters only if it is cleared later. In
    // that case no monitoring thread runs, and nothing here polls isEnd.
    if (progressMonitor == null)
    {
      // no control thread required!
      return;
    }
    getLogger().debug("Prepare monitoring thread...");
    Thread monitoringThread = new Thread(AbstractBulkServiceClient.class.getName() + ": Client controlling thread")
    {
      @Override
      public void run()
      {
        // These three flags are per round: only the round that detects a change reports it to
        // doSpin, while hasWarn and hasError hold the run-wide state. hasFatals is never set in
        // this loop.
        boolean hasWarnings = false;
        boolean hasErrors = false;
        boolean hasFatals = false;
        // The last seen failure counts. The escalation below runs only in rounds where either
        // count has grown since the previous one.
        long readFailureCounter = 0;
        long writeFailureCounter = 0;
        while (!isEnd())
        {
          hasWarnings = false;
          hasErrors = false;
          hasFatals = false;
          if ((readStatistic.getFailedRecords() > readFailureCounter) || (writeStatistic.getFailedRecords() > writeFailureCounter))
          {
            // check percentage:
            if (!hasError && !hasWarn)
            {
              // only set the warnings
              hasWarnings = true;
              // The first new failure only sets the warning, both for this round and run-wide.
              // Percentages are checked from the next increase on.
              hasWarn = true;
            }
            else if (!hasError)
            {
              // The failure share in whole percent, capped at 100. 4 failed out of 50 read give
              // 100/50*4 = 8, which exceeds a read threshold of 5 and raises the error. Once
              // hasError is set, this branch no longer runs.
              int readFailedPercentage = RoundUtil.getInstance().roundToInt(100.0 / readStatistic.getTotalRecords() * readStatistic.getFailedRecords());
              if (readFailedPercentage > 100)
              {
                readFailedPercentage = 100;
              }
              // The same calculation for the write side, checked against its own threshold.
              int writeFailedPercentage = RoundUtil.getInstance().roundToInt(100.0 / writeStatistic.getTotalRecords() * writeStatistic.getFailedRecords());
              if (writeFailedPercentage > 100)
              {
                writeFailedPercentage = 100;
              }
              
              // must be calculated by each loop step!
              hasErrors = (readFailedPercentage > bulkServiceClientConfig.getReadErrorPercentageThreshold()) || 
                          (writeFailedPercentage > bulkServiceClientConfig.getWriteErrorPercentageThreshold());
              hasError = hasError || hasErrors; // set the central indicator only
            }
            // Remembering the current counts keeps the same failures from being escalated again in
            // the next round.
            if ((readFailureCounter != readStatistic.getFailedRecords()))
            {
              readFailureCounter = readStatistic.getFailedRecords();
            }
            if ((writeFailureCounter != writeStatistic.getFailedRecords()))
            {
              writeFailureCounter = writeStatistic.getFailedRecords();
            }
          }
          
          // The bar's counter is the records held by the write services, plus header and ignored
          // records from the readers, plus the failure service's records. Like the final spin in
          // endProcess, it is compared with the read total.
          long headerRecords = BulkServiceListUtil.getInstance().getNumberOfHeaderRecords(readBulkServiceList);
          long ignoredRecords = BulkServiceListUtil.getInstance().getNumberOfIgnoredRecords(readBulkServiceList);
          long counter =  BulkServiceListUtil.getInstance().getWriteableBulkServiceListTotalRecords(writeBulkServiceList) +
              headerRecords + ignoredRecords;
          if (failureBulkService != null)
          {
            counter += failureBulkService.getTotalRecords();
          }
          progressMonitor.doSpin(counter,
                                 BulkServiceListUtil.getInstance().getReadbleBulkServiceListTotalRecords(readBulkServiceList).getKey(),
                                 hasWarnings,
                                 hasErrors,
                                 hasFatals);
          try
          {
            if (isVerbose())
            {
              StackTraceLogger.getInstance().log("Progress monitor, wait ("+bulkServiceClientConfig.getProgressMonitorInterval()+"msec.)");
            }
            else
            {
              getLogger().debug("Progress monitor, wait ("+bulkServiceClientConfig.getProgressMonitorInterval()+"msec.)");
            }
            // Pauses between rounds. An interrupt during the sleep is re-raised below, so the next
            // isEnd call returns true and the loop exits.
            Thread.sleep(bulkServiceClientConfig.getProgressMonitorInterval());
          }
          catch (InterruptedException e)
          {
            getLogger().debug("Monitoring thread interrupt.");
            // Restoring the flag is what ends the loop, because isEnd tests the current thread's
            // interrupt state.
            Thread.currentThread().interrupt();
          }
        }
        getLogger().debug("Progress monitor ended.");
      }
    };
    // A daemon thread, so a monitoring thread that is still polling cannot keep the JVM alive.
    monitoringThread.setDaemon(true);
    monitoringThread.start();
  }

  /**
   * Validate the data structures.
   *
   * @param readBulkService the read bulk service
   * @param requiredInputDataStructure the required read {@link IBulkServiceDataStructure}
   * @param writeBulkService the write bulk service
   * @param requiredOutputDataStructure the required write {@link IBulkServiceDataStructure}
   * @return the enriched bulk service data structure (if it could be guaranteed by an {@link IBulkServiceDataStructureEnricher})
   * @throws BulkServiceException the bulk service exception
   * @throws IOException if an I/O error occurs reading from or writing to a file
   */
  protected IBulkServiceDataStructure validateDataStructure(IReadableBulkService readBulkService, IBulkServiceDataStructure requiredInputDataStructure,
                                                  IWritableBulkService writeBulkService, IBulkServiceDataStructure requiredOutputDataStructure)
    throws BulkServiceException, IOException
  {
    // Reads both structures and checks each against its required structure with the comparator. It
    // then enriches the write structure with the read structure and checks the result against the
    // write structure. Failures only set flags and abortMessage; startTransfer reacts to them.
    getLogger().info("Compare data structures...");
    getLogger().increaseHierarchyLevel();
    IBulkServiceDataStructure readEnrichedStructure = null;
    IBulkServiceDataStructure readStructure = null;
    IBulkServiceDataStructure writeStructure = null;
    try
    {
      try
      {
        log.debug("Read the read structure information...");
        log.increaseHierarchyLevel();
        // If reading this structure throws, hasFatalError is set but isAbort is not. Enrichment
        // below then still runs with a null read structure, and startTransfer aborts because of
        // the fatal flag.
        readStructure = readBulkService.readDataStructure();
        log.debug("Read structure: " + readStructure);
        // Without a comparator or a required structure, the read side is accepted as it is.
        if ((dataStructureComparator != null) && (requiredInputDataStructure != null))
        {
          log.debug("Required read structure: " + requiredInputDataStructure);
          if (!dataStructureComparator.validateDataStructure(requiredInputDataStructure, readStructure))
          {
            getLogger().info("The read data structures is not compatible with the required data structure:"+
                             "\nExpected: structure: " + requiredInputDataStructure +
                             "\nRead structure: " + readStructure);
            hasFatalError = true;
            isAbort = true;
          }
        }
      }
      catch (BulkServiceException e)
      {
        getLogger().info("Could not read read-bulk-service data structure:" + e.getMessage());
        hasFatalError = true;
      }
      finally
      {
        log.decreaseHierarchyLevel();
      }
      
      try
      {
        log.debug("Read the write structure information...");
        log.increaseHierarchyLevel();
        writeStructure = writeBulkService.readDataStructure();
        log.debug("Write structure: " + writeStructure);
        if ((dataStructureComparator != null) && (requiredOutputDataStructure != null))
        {
          log.debug("Required read structure: " + requiredOutputDataStructure);
          if (!dataStructureComparator.validateDataStructure(requiredOutputDataStructure, writeStructure))
          {
            getLogger().info("The write data structures is not compatible with the required data structure!");
            hasFatalError = true;
            isAbort = true;
          }
        }
      }
      catch (BulkServiceException e)
      {
        getLogger().info("Could not read write-bulk-service data structure:" + e.getMessage());
        hasFatalError = true;
      }
      finally
      {
        log.decreaseHierarchyLevel();
      }
      log.debug("Compare structure information...");
      log.increaseHierarchyLevel();
      // By default the result is the write structure itself. It is returned when the run is
      // already aborted or no structure enricher is set.
      readEnrichedStructure = writeStructure;
      if (!isAbort && (bulkServiceDataStructureEnricher != null))
      {
        // The enriched structure must still satisfy the write structure; otherwise the run is
        // aborted. This is the only validation failure that also writes abortMessage.
        readEnrichedStructure = bulkServiceDataStructureEnricher.enrich(writeStructure, readStructure);
        try
        {
          if ((dataStructureComparator != null) && (!dataStructureComparator.validateDataStructure(readEnrichedStructure, writeStructure)))
          {
            String msg = "The read and write data structures are not compatible!";
            abortMessage = msg;
            isAbort = true;
            hasFatalError = true;
            getLogger().debug(msg);
          }
        }
        finally
        {
          log.decreaseHierarchyLevel();
        }

      }
      // startTransfer stores the returned structure as the record enricher's reference structure.
      return readEnrichedStructure;
    }
    finally
    {
      getLogger().decreaseHierarchyLevel();
    }
  }
  
  /** Stop the transfer immediatley. */
  protected void endTransfer()
  {
    // Interrupts producers first, then consumers, then failure consumers. Nothing waits for the
    // threads to end between the groups.
    endThread(producerThreadGroup);
    endThread(consumerThreadGroup);
    if (failureBulkService != null)
    {
      endThread(failureConsumerGroup);
    }
  }

  /**
   * Ends a thread group.
   *
   * @param group the thread group
   */
  @SuppressWarnings("deprecation")
  protected void endThread(ThreadGroup group)
  {
    // Interrupts every live thread of the group and then tries to destroy the group.
    getLogger().debug("Stop thread group " + group.getName() +" (active threads:"+group.activeCount()+")");
    getLogger().increaseHierarchyLevel();
    // An empty group is left as it is and not destroyed.
    if (group.activeCount() == 0)
    {
      getLogger().debug("Thread group " + group.getName() + " already destroyed.");
      getLogger().decreaseHierarchyLevel();
      return;
    }
    getLogger().debug("Destroy thread group " + group.getName() + "...");
    if (group.activeCount() > 0)
    {
      // The array is sized from an estimate taken just before. enumerate may fill fewer slots as
      // threads end, and the null slots are skipped.
      Thread[] list = new Thread[group.activeCount()];
      group.enumerate(list);
      
      // interrupt
      for (int i = 0; i < list.length; i++)
      {
        if (list[i] != null)
        {
          getLogger().debug("Interup thread " + list[i].getName());
          try
          {
            list[i].interrupt();
          }
          catch (Exception e)
          {
            getLogger().debug("Error occured while intterrupt thread " + list[i].getName() + ": " + e.getMessage());
          }
        }
      }
    }
    try
    {
      // ThreadGroup.destroy throws IllegalThreadStateException while interrupted threads are still
      // finishing, or if the group was already destroyed. The exception is caught and logged at
      // debug level, so this call does not wait for the workers.
      group.destroy();
    }
    catch (Exception e)
    {
      getLogger().debug("Could not destroy thread group " + group.getName()+ ": " + e.getMessage(), e);
    }
    finally
    {
      getLogger().debug("Destroyed thread group " + group.getName() + " (active threads:"+group.activeCount()+")");
      getLogger().decreaseHierarchyLevel();
    }
    
  }

  /**
   * Returns the producer service list.
   *
   * @return the producer service list
   */
  protected List<IReadableBulkService> getProducerServiceList()
  {
    // startTransfer pairs the services returned here, which by default is the constructor's read
    // list. Subclasses can return a different list.
    return readBulkServiceList;
  }

  /**
   * Returns the consumer service list.
   *
   * @return the consumer service list
   */
  protected List<IWritableBulkService> getConsumerServiceList()
  {
    // The counterpart for consumers, returning the constructor's write list by default.
    return writeBulkServiceList;
  }

  /**
   * Closes the bulk service list; errors while closing are logged.
   *
   * @param serviceList the service list
   */
  protected void closeServiceList(List<? extends IBulkService> serviceList)
  {
    // A null list is ignored. Each service is closed on its own: a failing close is logged and the
    // remaining services are still closed.
    if (serviceList == null)
    {
      return;
    }
    for (IBulkService service : serviceList)
    {
      try
      {
        getLogger().debug("Close service '" + service.getName() + "'...");
        // there are the producer/consumer threads inside, which could be aborted from outside (abort/interrupt)
        // so we must close the service now
        service.close(); 
      }
      catch (Exception e)
      {
        getLogger().info("Could not close bulk service (" + service.getClass().getName() + "): " + e.getMessage());
        continue;
      }
    }
  }

  /**
   * Returns the logger.
   *
   * @return the logger
   */
  protected Logger getLogger()
  {
    // getLogger calls reach the class-wide static logger unless a subclass overrides this method.
    // The places that use log directly bypass such an override.
    return log;
  }

}

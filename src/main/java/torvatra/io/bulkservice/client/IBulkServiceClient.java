package torvatra.io.bulkservice.client;

import torvatra.io.bulkservice.IBulkServiceClientConfig;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IBulkServiceStatistic;
import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.io.bulkservice.enrich.IBulkServiceDataStructureEnricher;
import torvatra.util.ProgressMonitor;

/**
 * A client which transfers the records of readable bulk services into writable bulk services.
 */
public interface IBulkServiceClient
{
    /**
     * Adds a progress monitor.
     *
     * @param progressMonitor the progress monitor
     */
    void addProgressMonitor(ProgressMonitor progressMonitor);

    /**
     * Sets the data structure the read services must have.
     *
     * @param readRequiredDataStructure the data structure
     */
    void setRequiredReadDataStructure(IBulkServiceDataStructure readRequiredDataStructure);

    /**
     * Sets the data structure the write services must have.
     *
     * @param writeRequiredDataStructure the data structure
     */
    void setRequiredWriteDataStructure(IBulkServiceDataStructure writeRequiredDataStructure);

    /**
     * Sets the enricher of the read data structure.
     *
     * @param bulkServiceDataStructureEnricher the enricher
     */
    void setBulkServiceDataStructureEnricher(IBulkServiceDataStructureEnricher bulkServiceDataStructureEnricher);

    /**
     * Tells if the transfer has ended.
     *
     * @return true at the end
     */
    boolean isEnd();

    /**
     * Tells if the transfer was aborted.
     *
     * @return true if aborted
     */
    boolean isAbort();

    /**
     * Tells if the transfer has warnings.
     *
     * @return true if it has warnings
     */
    boolean hasWarn();

    /**
     * Tells if the transfer has errors.
     *
     * @return true if it has errors
     */
    boolean hasError();

    /**
     * Tells if the transfer has fatal errors.
     *
     * @return true if it has fatal errors
     */
    boolean hasFatalError();

    /**
     * Tells if the transfer is running.
     *
     * @return true while running
     */
    boolean isProcessing();

    /**
     * Requests to abort the transfer.
     */
    void doAbort();

    /**
     * Returns the abort message.
     *
     * @return the abort message or <code>null</code>
     */
    String getAbortMessage();

    /**
     * Returns the bandwidth throttling of the read side.
     *
     * @return the bandwidth throttling
     */
    IProcessBandwidthThrottling getReadBandwidthThrottling();

    /**
     * Returns the bandwidth throttling of the write side.
     *
     * @return the bandwidth throttling
     */
    IProcessBandwidthThrottling getWriteBandwidthThrottling();

    /**
     * Returns the statistic of the read side.
     *
     * @return the statistic
     */
    IBulkServiceStatistic getReadStatistic();

    /**
     * Returns the statistic of the write side.
     *
     * @return the statistic
     */
    IBulkServiceStatistic getWriteStatistic();

    /**
     * Returns the statistic of the failure side.
     *
     * @return the statistic
     */
    IBulkServiceStatistic getFailureStatistic();

    /**
     * Returns the client configuration.
     *
     * @return the configuration
     */
    IBulkServiceClientConfig getClientConfig();

    /**
     * Calculates the remaining time.
     *
     * @return the remaining time (ms) or <code>null</code> if it cannot be estimated yet
     */
    Long calculateRestTime();

    /**
     * Sets the verbose mode.
     *
     * @param verbose true for verbose logging
     */
    void setVerbose(boolean verbose);
}

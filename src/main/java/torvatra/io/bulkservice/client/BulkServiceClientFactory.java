package torvatra.io.bulkservice.client;

import java.util.List;

import torvatra.io.bulkservice.IBulkServiceClientConfig;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IDataStructureComparator;
import torvatra.io.bulkservice.IFailedBulkServiceListener;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.client.impl.BulkServiceSynchronousClient;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;

/**
 * Creates the bulk service clients.
 */
public final class BulkServiceClientFactory
{
    /** The instance. */
    private static final BulkServiceClientFactory INSTANCE = new BulkServiceClientFactory();

    /**
     * Constructor.
     */
    private BulkServiceClientFactory()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static BulkServiceClientFactory getInstance()
    {
        // Created eagerly when the class is loaded, so every caller shares this one factory and no
        // locking is needed.
        return INSTANCE;
    }

    /**
     * Creates a synchronous client.
     *
     * @param clientName the client name
     * @param readBulkServiceList the read services
     * @param writeBulkServiceList the write services
     * @param failureBulkService the failure service, may be <code>null</code>
     * @param bulkServiceDataRecordEnricher the record enricher, may be <code>null</code>
     * @param dataRecordConverterRegistry the converter registry, may be <code>null</code>
     * @param failedBulkServiceListener the listener of failed records, may be <code>null</code>
     * @param dataStructureComparator the data structure comparator, may be <code>null</code>
     * @param bulkServiceClientConfig the client configuration
     * @return the client
     */
    public IBulkServiceSynchronousClient createBulkServiceSynchronousClient(String clientName, List<IReadableBulkService> readBulkServiceList,
        List<IWritableBulkService> writeBulkServiceList, IWritableBulkService failureBulkService,
        IBulkServiceDataRecordEnricher<IDataRecord> bulkServiceDataRecordEnricher,
        IBulkServiceQueueConverterRegistry<IDataRecord> dataRecordConverterRegistry, IFailedBulkServiceListener failedBulkServiceListener,
        IDataStructureComparator dataStructureComparator, IBulkServiceClientConfig bulkServiceClientConfig)
    {
        // Each call builds a new client. All arguments are passed on unchanged and in the same
        // order, including those that may be null.
        return new BulkServiceSynchronousClient(clientName, readBulkServiceList, writeBulkServiceList, failureBulkService,
            bulkServiceDataRecordEnricher, dataRecordConverterRegistry, failedBulkServiceListener, dataStructureComparator,
            bulkServiceClientConfig);
    }
}

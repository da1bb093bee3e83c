package torvatra.io.bulkservice.client.impl;

import java.io.IOException;
import java.util.List;

import torvatra.io.bulkservice.IBulkServiceClientConfig;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IDataStructureComparator;
import torvatra.io.bulkservice.IFailedBulkServiceListener;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.client.IBulkServiceSynchronousClient;
import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.util.ExceptionWrapper;

/**
 * The synchronous bulk service client: {@link #process()} starts the transfer threads, waits until the transfer has ended (all
 * records read, the writers done and the failures written by the failure writer) and ends the transfer.
 */
public class BulkServiceSynchronousClient extends AbstractBulkServiceClient implements IBulkServiceSynchronousClient
{
    /** The wait time (ms) between two end checks. */
    private static final long END_CHECK_INTERVAL = 10;

    /**
     * Constructor.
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
     */
    public BulkServiceSynchronousClient(String clientName, List<IReadableBulkService> readBulkServiceList,
        List<IWritableBulkService> writeBulkServiceList, IWritableBulkService failureBulkService,
        IBulkServiceDataRecordEnricher<IDataRecord> bulkServiceDataRecordEnricher,
        IBulkServiceQueueConverterRegistry<IDataRecord> dataRecordConverterRegistry, IFailedBulkServiceListener failedBulkServiceListener,
        IDataStructureComparator dataStructureComparator, IBulkServiceClientConfig bulkServiceClientConfig)
    {
        super(clientName, readBulkServiceList, writeBulkServiceList, failureBulkService, bulkServiceDataRecordEnricher,
            dataRecordConverterRegistry, failedBulkServiceListener, dataStructureComparator, bulkServiceClientConfig);
    }

    /** {@inheritDoc} */
    @Override
    public void process() throws BulkServiceException
    {
        try
        {
            startTransfer();
            // Polls every END_CHECK_INTERVAL ms instead of blocking, because the end depends on
            // several thread groups at once (see hasEnded).
            while (!hasEnded())
            {
                Thread.sleep(END_CHECK_INTERVAL);
            }
        }
        catch (InterruptedException e)
        {
            getLogger().info("Interrupted, end the transfer.");
            // An interrupt aborts the transfer, then the interrupt flag is set again so that
            // callers further up still see it.
            doAbort();
            Thread.currentThread().interrupt();
        }
        catch (IOException e)
        {
            // An IOException from starting the transfer is wrapped, because BulkServiceException
            // is the only checked exception process declares.
            throw ExceptionWrapper.getInstance().convertException(e, BulkServiceException.class);
        }
        finally
        {
            // Runs on every path, after a normal end, an interrupt or a failed start, so the
            // transfer is always ended.
            endProcess();
        }
    }

    /**
     * Tells if the transfer has ended: {@link #isEnd()} and, unless aborted, the writers are done and the failure writer has written
     * all failures and ended.
     *
     * @return true at the end
     */
    protected boolean hasEnded()
    {
        if (!isEnd())
        {
            return false;
        }
        // After an abort the threads are not waited for.
        if (isAbort())
        {
            return true;
        }
        // Without a consumer group there are no writer threads to wait for.
        boolean consumersEnded = (consumerThreadGroup == null) || (consumerThreadGroup.activeCount() == 0);
        // Once this holds, the call is repeated at each check until the failure writer has ended,
        // so producerHasEnded has to be harmless when called again.
        if (consumersEnded && (failureQueue != null) && (producerThreadGroup.activeCount() == 0))
        {
            // no thread adds failures any more: the failure writer writes the queued ones and ends
            failureQueue.producerHasEnded();
        }
        // Without a failure consumer group there is no failure writer to wait for.
        boolean failuresWritten = (failureConsumerGroup == null) || (failureConsumerGroup.activeCount() == 0);
        return consumersEnded && failuresWritten;
    }
}

package torvatra.io.bulkservice.client;

import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * A bulk service client whose transfer runs in the calling thread's time: {@link #process()} returns when it has ended.
 */
public interface IBulkServiceSynchronousClient extends IBulkServiceClient
{
    /**
     * Runs the transfer and waits for its end (the services are closed at the end).
     *
     * @throws BulkServiceException if the transfer could not be started
     */
    void process() throws BulkServiceException;
}

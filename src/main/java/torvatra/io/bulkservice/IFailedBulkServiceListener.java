package torvatra.io.bulkservice;

/**
 * Gets each failed record after it was written to the failure service.
 */
public interface IFailedBulkServiceListener
{
    /**
     * Processes a failed record.
     *
     * @param failedDataRecord the failed record
     */
    void process(IFailedDataRecord failedDataRecord);
}

package torvatra.resource.bulkservice.impl;

import torvatra.logger.Logger;
import torvatra.util.RandomGenerator;

/**
 * Helping class for monitoring the writing into a sync resource.
 * 
 */
public class ResourceTransactionMonitor
{
    /**
     * Static, so all monitors share this logger's hierarchy level. Each start must be paired with
     * exactly one end or abort.
     */
    private static Logger log = Logger.getLogger(ResourceTransactionMonitor.class);

    private long id;

    /**
     * The constructor.
     * 
     */
    public ResourceTransactionMonitor()
    {
        // do nothing
    }

    /**
     * Starts a new transaction.
     */
    public void startTransaction()
    {
        this.generateTransactionId();
        log.debug("Start transaction (" + this.toString() + ")...");
        log.increaseHierarchyLevel();
    }

    /**
     * Aborts an active transaction.
     */
    public void abortTransaction()
    {
        log.decreaseHierarchyLevel();
        log.debug("Abort transaction (" + this.toString() + ")!");
    }

    /**
     * Ends an active transaction.
     */
    public void endTransaction()
    {
        log.decreaseHierarchyLevel();
        log.debug("End transaction (" + this.toString() + ") successful.");
    }

    /**
     * The current generated transaction identifier.
     * 
     * @return The current generated transaction identifier.
     */
    public long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // For example, id 255 gives "TRX-FF".
        return "TRX-" + Long.toHexString(id).toUpperCase();
    }

    /**
     * Generates a valid transaction identifier.
     */
    protected void generateTransactionId()
    {
        // Draws until the value is positive. Once id is positive, later calls keep it, so all
        // transactions of one monitor share one id.
        while (id <= 0)
        {
            id = RandomGenerator.getInstance().getLongRandom();
        }
    }
}

package torvatra.io.bulkservice.enrich;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * Data record enricher.
 *
 * @param <T> data
 */
public interface IBulkServiceDataRecordEnricher<T>
{

    /**
     * Get data structure.
     *
     * @return IBulkServiceDataStructure
     */
    public IBulkServiceDataStructure getReferenceDataStructure();


    /**
     * Set the delivered data structure.
     *
     * @param dataStructure - data structure
     */
    public void setReferenceDataStructure(IBulkServiceDataStructure dataStructure);


    /**
     * Enrich the data.
     *
     * @param record - T object
     * @return T enriched object
     * @throws BulkServiceException
     */
    public T enrich(T record)
        throws BulkServiceException;

}

package torvatra.resource.bulkservice;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceException;

/**
 * Turns the header record of a resource into its data structure.
 */
public interface IBulkServiceHeaderLineParser
{
    /**
     * Parses the header record.
     *
     * @param dataRecord the header record
     * @return the data structure or <code>null</code> for an empty record
     * @throws BulkServiceException if the header could not be parsed
     */
    IBulkServiceDataStructure parse(IDataRecord dataRecord) throws BulkServiceException;
}

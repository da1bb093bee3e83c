package torvatra.io.bulkservice.enrich;

import torvatra.io.bulkservice.IBulkServiceDataStructure;

/**
 * Interface for enrich a data structure.
 *
 */
public interface IBulkServiceDataStructureEnricher
{

    /**
     * Enrich an data structure with an reference data structure. Add missing data fields with static or default values, so the result data structure contains
     * all data fields and if located it uses the data structure in the order, as described in the reference data structure.
     *
     * @param refDataStructure - reference data structure, to enrich data structure to this type
     * @param inputDataStructure - input data structure
     * @return new data structure
     */
    public IBulkServiceDataStructure enrich(IBulkServiceDataStructure refDataStructure, IBulkServiceDataStructure inputDataStructure);
}

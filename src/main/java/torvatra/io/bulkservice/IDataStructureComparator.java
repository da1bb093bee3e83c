package torvatra.io.bulkservice;

/**
 * Compares data structures and field definitions.
 */
public interface IDataStructureComparator
{
    /**
     * Tells if the read structure can be written into the write structure.
     *
     * @param readStructure the read structure
     * @param writeStructure the write structure
     * @return true if both are compatible
     */
    boolean validateDataStructure(IBulkServiceDataStructure readStructure, IBulkServiceDataStructure writeStructure);

    /**
     * Tells if two field definitions are compatible.
     *
     * @param readFieldDataStructure the read field definition
     * @param writeFieldDataStructure the write field definition
     * @return true if both are compatible
     */
    boolean compare(IDataFieldDefinition readFieldDataStructure, IDataFieldDefinition writeFieldDataStructure);
}

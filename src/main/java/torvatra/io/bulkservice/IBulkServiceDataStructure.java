package torvatra.io.bulkservice;

/**
 * The data structure of a bulk service: the ordered list of its field definitions.
 */
public interface IBulkServiceDataStructure
{
    /**
     * Tells if the fields are matched by position (true) or by name (false).
     *
     * @return true for a strict sort order
     */
    boolean hasStrictSortOrder();

    /**
     * Returns the number of fields.
     *
     * @return the number of fields
     */
    int getNumberOfDataFields();

    /**
     * Returns the field definition at the given position.
     *
     * @param idx the position (0-based)
     * @return the field definition or <code>null</code>
     */
    IDataFieldDefinition getDataFieldDefinition(int idx);

    /**
     * Returns the field definition with the given name (case is ignored).
     *
     * @param name the field name
     * @return the field definition or <code>null</code>
     */
    IDataFieldDefinition getDataFieldDefinition(String name);
}

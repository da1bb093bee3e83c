package torvatra.io.bulkservice;

/**
 * A field of a record: its definition and its data.
 */
public interface IDataField extends IDataFieldDefinition
{
    /**
     * Returns the data.
     *
     * @return the data or <code>null</code>
     */
    Object getData();
}

package torvatra.io.bulkservice;

/**
 * The definition of a field of a record.
 */
public interface IDataFieldDefinition
{
    /**
     * Returns the field name.
     *
     * @return the field name
     */
    String getFieldName();

    /**
     * Returns the size (e.g. the number of characters or digits), -1 if unknown.
     *
     * @return the size
     */
    long getSize();

    /**
     * Returns the scale (number of decimal places), -1 if unknown.
     *
     * @return the scale
     */
    long getScale();

    /**
     * Returns the size of the data type (e.g. in bytes), -1 if unknown.
     *
     * @return the data type size
     */
    long getDataTypeSize();

    /**
     * Tells if the field may be empty.
     *
     * @return true if the field is nullable
     */
    boolean isNullable();

    /**
     * Returns the name of the data type, e.g. VARCHAR.
     *
     * @return the data type or <code>null</code>
     */
    String getDataType();

    /**
     * Returns the class of the field values.
     *
     * @return the data object type or <code>null</code>
     */
    Class<?> getDataObjectType();

    /**
     * Returns the data which is always filled into the field (a marker such as the counter is replaced by its value).
     *
     * @return the static data or <code>null</code>
     */
    Object getStaticData();

    /**
     * Returns the data which is filled into the field if it is empty.
     *
     * @return the default data or <code>null</code>
     */
    Object getDefaultData();
}

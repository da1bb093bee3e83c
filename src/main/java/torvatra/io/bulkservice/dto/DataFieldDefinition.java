package torvatra.io.bulkservice.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import torvatra.io.bulkservice.IDataFieldDefinition;

/**
 * The definition of a field of a record.
 */
public class DataFieldDefinition implements IDataFieldDefinition, Serializable
{
    /** The record number marker: a field with this static data gets the record number. */
    public static final DataFieldDefinition RECORDNUMBER_DATAFIELD = new DataFieldDefinition("recordNumber", Long.class, "${recordNumber}");

    /** The counter marker: a field with this static data gets a counter (1, 2, ...) over all enriched records. */
    public static final DataFieldDefinition COUNTER_DATAFIELD = new DataFieldDefinition("counter", Long.class, "${counter}");

    /** The field counter marker: a field with this static data gets its own position (1-based). */
    public static final DataFieldDefinition FIELD_COUNTER_DATAFIELD = new DataFieldDefinition("fieldCounter", Integer.class, "${fieldCounter}");

    /** The timestamp marker: a field with this static data gets the current time. */
    public static final DataFieldDefinition TIMESTAMP_DATAFIELD = new DataFieldDefinition("timestamp", Date.class, "${timestamp}");

    /**
     * Keep this value unchanged so that serialized definitions stay readable.
     */
    private static final long serialVersionUID = 2176448431750224473L;

    /** The field name. */
    private String fieldName;

    /** The size. */
    private long size;

    /** The scale. */
    private long scale;

    /** The size of the data type. */
    private long dataTypeSize;

    /** The nullable flag. */
    private boolean nullable;

    /** The name of the data type. */
    private String dataType;

    /** The class of the values. */
    private Class<?> dataObjectType;

    /** The static data. */
    private Object staticData;

    /** The default data. */
    private Object defaultData;

    /**
     * Constructor.
     *
     * @param fieldName the field name
     * @param nullable true if the field may be empty
     * @param dataObjectType the class of the values
     */
    public DataFieldDefinition(String fieldName, boolean nullable, Class<?> dataObjectType)
    {
        // -1 marks an unknown size or scale.
        this(fieldName, -1, -1, nullable, dataObjectType);
    }

    /**
     * Constructor.
     *
     * @param fieldName the field name
     * @param size the size
     * @param nullable true if the field may be empty
     * @param dataObjectType the class of the values
     */
    public DataFieldDefinition(String fieldName, long size, boolean nullable, Class<?> dataObjectType)
    {
        this(fieldName, size, -1, nullable, dataObjectType);
    }

    /**
     * Constructor.
     *
     * @param fieldName the field name
     * @param size the size
     * @param scale the scale
     * @param nullable true if the field may be empty
     * @param dataObjectType the class of the values
     */
    public DataFieldDefinition(String fieldName, long size, long scale, boolean nullable, Class<?> dataObjectType)
    {
        this(fieldName, size, scale, -1, nullable, dataObjectType);
    }

    /**
     * Copy constructor.
     *
     * @param definition the definition to copy (<code>null</code> gives an empty definition)
     */
    public DataFieldDefinition(IDataFieldDefinition definition)
    {
        // Start from the empty definition (no name, -1 sizes, nullable, no class), which is the
        // result for a null argument.
        this(null, -1, -1, -1, true, null);
        if (definition != null)
        {
            // Unlike the protected constructor, the copy also takes the type name and the static
            // and default data.
            fieldName = definition.getFieldName();
            size = definition.getSize();
            scale = definition.getScale();
            dataTypeSize = definition.getDataTypeSize();
            nullable = definition.isNullable();
            dataType = definition.getDataType();
            dataObjectType = definition.getDataObjectType();
            staticData = definition.getStaticData();
            defaultData = definition.getDefaultData();
        }
    }

    /**
     * Constructor.
     *
     * @param fieldName the field name
     * @param size the size
     * @param scale the scale
     * @param dataTypeSize the size of the data type
     * @param nullable true if the field may be empty
     * @param dataObjectType the class of the values
     */
    protected DataFieldDefinition(String fieldName, long size, long scale, long dataTypeSize, boolean nullable, Class<?> dataObjectType)
    {
        this.fieldName = fieldName;
        this.size = size;
        this.scale = scale;
        this.dataTypeSize = dataTypeSize;
        this.nullable = nullable;
        this.dataObjectType = dataObjectType;
        // Only the copy constructor, the marker constructor and setDataType ever set these.
        this.dataType = null;
        this.staticData = null;
        this.defaultData = null;
    }

    /**
     * Constructor of a marker definition.
     *
     * @param fieldName the field name
     * @param dataObjectType the class of the values
     * @param staticData the marker
     */
    private DataFieldDefinition(String fieldName, Class<?> dataObjectType, String staticData)
    {
        // Markers are not nullable and have unknown sizes. Their static data is the placeholder
        // text that the record processing recognises.
        this(fieldName, -1, -1, -1, false, dataObjectType);
        this.staticData = staticData;
    }

    /** {@inheritDoc} */
    @Override
    public String getFieldName()
    {
        return fieldName;
    }

    /** {@inheritDoc} */
    @Override
    public long getSize()
    {
        return size;
    }

    /**
     * Sets the size.
     *
     * @param size the size
     */
    public void setSize(long size)
    {
        this.size = size;
    }

    /** {@inheritDoc} */
    @Override
    public long getScale()
    {
        return scale;
    }

    /**
     * Sets the scale.
     *
     * @param scale the scale
     */
    public void setScale(long scale)
    {
        this.scale = scale;
    }

    /** {@inheritDoc} */
    @Override
    public long getDataTypeSize()
    {
        return dataTypeSize;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isNullable()
    {
        return nullable;
    }

    /** {@inheritDoc} */
    @Override
    public String getDataType()
    {
        return dataType;
    }

    /**
     * Sets the name of the data type.
     *
     * @param dataType the data type, e.g. VARCHAR
     */
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    /** {@inheritDoc} */
    @Override
    public Class<?> getDataObjectType()
    {
        return dataObjectType;
    }

    /**
     * Sets the class of the values.
     *
     * @param dataObjectType the class
     */
    public void setDataObjectType(Class<?> dataObjectType)
    {
        this.dataObjectType = dataObjectType;
    }

    /** {@inheritDoc} */
    @Override
    public Object getStaticData()
    {
        return staticData;
    }

    /** {@inheritDoc} */
    @Override
    public Object getDefaultData()
    {
        return defaultData;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // The hash uses a subset of the fields that equals compares, so equal definitions always
        // have equal hashes.
        return Objects.hash(fieldName, size, scale, dataObjectType);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Because classes are compared exactly, a definition never equals a DataField with the
        // same settings. DataField.equals relies on this for its cast.
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        DataFieldDefinition other = (DataFieldDefinition)obj;
        return Objects.equals(fieldName, other.fieldName) && size == other.size && scale == other.scale && dataTypeSize == other.dataTypeSize
            && nullable == other.nullable && Objects.equals(dataType, other.dataType) && Objects.equals(dataObjectType, other.dataObjectType)
            && Objects.equals(staticData, other.staticData) && Objects.equals(defaultData, other.defaultData);
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // An unknown size shows as -1, e.g. "name(-1,-1):String", and a missing class shows as
        // n/a.
        return fieldName + "(" + size + "," + scale + "):" + (dataObjectType == null ? "n/a" : dataObjectType.getSimpleName());
    }
}

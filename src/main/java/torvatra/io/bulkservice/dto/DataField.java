package torvatra.io.bulkservice.dto;

import java.util.Objects;

import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;

/**
 * A field of a record: its definition and its data.
 */
public class DataField extends DataFieldDefinition implements IDataField
{
    /** An empty field without definition and data. */
    public static final DataField EMPTY_DATAFIELD = new DataField(null, null, -1L, -1L, -1L, true);

    private static final long serialVersionUID = -2953404632170389565L;

    /** The data. */
    private Object data;

    /**
     * Constructor.
     *
     * @param definition the definition (<code>null</code> gives an empty definition)
     * @param data the data
     */
    public DataField(IDataFieldDefinition definition, Object data)
    {
        // A null definition gives no name, -1 sizes and nullable true.
        super(definition);
        this.data = data;
        // The class comes from the data only when the definition gives none, so a class set in the
        // definition wins.
        if (getDataObjectType() == null && data != null)
        {
            setDataObjectType(data.getClass());
        }
    }

    /**
     * Constructor.
     *
     * @param definition the definition
     * @param data the data
     * @param dataTypeSize the size of the data type
     * @param size the size of the data
     */
    public DataField(IDataFieldDefinition definition, Object data, int dataTypeSize, int size)
    {
        // Size and data type size come from the arguments, not the definition. A null definition
        // gives no name, scale -1, nullable true and no class.
        super(definition == null ? null : definition.getFieldName(), size, definition == null ? -1 : definition.getScale(), dataTypeSize,
            definition == null || definition.isNullable(), definition == null ? null : definition.getDataObjectType());
        this.data = data;
        if (definition != null)
        {
            // The super constructor does not take the type name, so it is copied here. Static and
            // default data are not copied by this constructor.
            setDataType(definition.getDataType());
        }
        if (getDataObjectType() == null && data != null)
        {
            setDataObjectType(data.getClass());
        }
    }

    /**
     * Constructor; the class of the values is taken from the data.
     *
     * @param fieldName the field name
     * @param data the data
     * @param size the size
     * @param scale the scale
     * @param dataTypeSize the size of the data type
     * @param nullable true if the field may be empty
     */
    public DataField(String fieldName, Object data, long size, long scale, long dataTypeSize, boolean nullable)
    {
        super(fieldName, size, scale, dataTypeSize, nullable, data == null ? null : data.getClass());
        this.data = data;
    }

    /** {@inheritDoc} */
    @Override
    public Object getData()
    {
        return data;
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Equal fields have equal definitions and equal data, so this hash agrees with equals.
        return 31 * super.hashCode() + Objects.hashCode(data);
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj)
    {
        // The cast holds because super.equals is only true when both objects have the same class.
        return super.equals(obj) && Objects.equals(data, ((DataField)obj).data);
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return getFieldName() + "=" + data;
    }
}

/*
 * Holds a database domain: a named type with a type name, precision, scale, check constraint and
 * default value, whose base class parent is its schema. Every setter passes through
 * checkReadOnlyMode before it writes. getSchemaDotName qualifies the name with the schema's name
 * when the schema has a non-empty name. equals, hashCode, toString and clone extend the base class
 * versions with these five fields. compareModel records an added domain when the counterpart is
 * null; otherwise it reports differences property by property through ModelCompareHelper.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBDomain;
import torvatra.model.database.ISchema;

/**
 * This class defines a database domain.
 */
public class DBDomainImpl extends AbstractBaseObject implements IDBDomain
{
    private static final long serialVersionUID = -5537107006427747689L;
    /**
     * All five properties are nullable and start as null, since the constructor sets none of them.
     */
    private String            typeName;
    private Long              precision;
    private Long              scale;
    private String            checkConstraint;
    private String            defaultValue;

    /**
     * Constructor.
     * 
     * @param schema The schema.
     * @param domainIdentifier The domain identifier.
     */
    public DBDomainImpl(ISchema schema, String domainIdentifier)
    {
        // The schema becomes the base class parent, which getSchema casts back to ISchema.
        super(domainIdentifier, schema);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISchema getSchema()
    {
        // The cast depends on the stored parent being the ISchema given to the constructor.
        ISchema schema = (ISchema)getParent();
        return schema;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSchemaDotName()
    {
        ISchema schema = getSchema();
        String result = getName();
        // An empty schema name keeps the bare name. Schema "public" with domain "money" gives
        // "public.money"; schema name "" gives "money"; no schema also gives "money".
        if(schema != null && schema.getName().length() > 0)
        {
            result = "" + schema.getName() + "." + getName();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeName()
    {
        return typeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTypeName(String typeName)
    {
        // As in every setter here, the read-only check comes before the assignment.
        checkReadOnlyMode();
        this.typeName = typeName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getPrecision()
    {
        return precision;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPrecision(Long precision)
    {
        checkReadOnlyMode();
        this.precision = precision;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getScale()
    {
        return scale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setScale(Long scale)
    {
        checkReadOnlyMode();
        this.scale = scale;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCheckConstraint()
    {
        return checkConstraint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCheckConstraint(String checkConstraint)
    {
        checkReadOnlyMode();
        this.checkConstraint = checkConstraint;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefaultValue(String defaultValue)
    {
        checkReadOnlyMode();
        this.defaultValue = defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Base class equality must hold first; the exact class check that follows keeps subclass
        // instances unequal.
        if (!super.equals(o)) return false;

        if(o == null) return false;
        if(o.getClass() != getClass()) return false;

        final DBDomainImpl castedObj = (DBDomainImpl)o;
        // Each nullable field matches when both sides are null or equals() holds.
        return
        (typeName == null ? castedObj.typeName == null : typeName.equals(castedObj.typeName)) &&
        (precision == null ? castedObj.precision == null : precision.equals(castedObj.precision)) &&
        (scale == null ? castedObj.scale == null : scale.equals(castedObj.scale)) &&
        (checkConstraint == null ? castedObj.checkConstraint == null : checkConstraint.equals(castedObj.checkConstraint)) &&
        (defaultValue == null ? castedObj.defaultValue == null : defaultValue.equals(castedObj.defaultValue));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Multiplies by 1000003 and adds each field's hash, in the order equals checks the fields.
        // Null counts as 0 and int overflow wraps, so equal domains hash alike when the base class
        // pair is consistent.
        final int PRIME = 1000003;
        int hashCode = super.hashCode();
        hashCode = PRIME * hashCode + (typeName == null ? 0 : typeName.hashCode());
        hashCode = PRIME * hashCode + (precision == null ? 0 : precision.hashCode());
        hashCode = PRIME * hashCode + (scale == null ? 0 : scale.hashCode());
        hashCode = PRIME * hashCode + (checkConstraint == null ? 0 : checkConstraint.hashCode());
        hashCode = PRIME * hashCode + (defaultValue == null ? 0 : defaultValue.hashCode());
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        final StringBuilder buffer = new StringBuilder();
        buffer.append("DBDomainImpl:\n");
        buffer.append(super.toString());

        // Only fields that are set are printed, and defaultValue comes last with no newline after
        // it.
        if (typeName != null)
        {
            buffer.append("  typeName: " + typeName + "\n");

        }

        if (precision != null)
        {
            buffer.append("  precision: " + precision + "\n");
        }

        if (scale != null)
        {
            buffer.append("  scale: " + scale + "\n");
        }
        
        if (checkConstraint != null)
        {
            buffer.append("  checkConstraint: " + checkConstraint + "\n");
        }

        if (defaultValue != null) buffer.append("  defaultValue: " + defaultValue);

        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DBDomainImpl clone()
    {
        // create new object with cloned super attributes
        final DBDomainImpl sym = (DBDomainImpl)super.clone();

        // copy the attributes of the current object
        if (typeName != null)
        {
            sym.typeName = typeName;
        }
        if (precision != null)
        {
            // The value is unboxed and boxed again. Null fields are skipped, leaving whatever
            // super.clone set.
            sym.precision = precision.longValue();
        }
        if (scale != null)
        {
            sym.scale = scale.longValue();
        }
        
        // Strings are immutable, so the clone can share the references.
        sym.checkConstraint = checkConstraint;
        sym.defaultValue = defaultValue;

        return sym;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        return super.getReferences();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readOnly()
    {
        super.readOnly();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // handle not existing object
        if(modelElement == null)
        {
            // A missing counterpart yields one DOMAIN result carrying status.getStatusAdded1(),
            // with this domain first and null second, and the method returns true at once.
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.DOMAIN, this, null));
            return true;
        }

        // check input object type
        if(modelElement.getClass() != getClass()) throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");

        // The result starts from the base class comparison and only ever turns true below. It ends
        // true when the base comparison or any of the five helper calls returns true.
        boolean result = super.compareModel(status, modelElement);
        final IDBDomain element = (IDBDomain)modelElement;


        // check more detail settings
        if (ModelCompareHelper.getInstance().compare(status, this, getTypeName(), element, (element == null ? null : element.getTypeName()),
                        DatabaseModelCompareElementType.TYPE))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getPrecision(), element, (element == null ? null : element.getPrecision()),
                        DatabaseModelCompareElementType.PRECISION))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getScale(), element, (element == null ? null : element.getScale()),
                        DatabaseModelCompareElementType.SCALE))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getCheckConstraint(), element, (element == null ? null : element.getCheckConstraint()),
                        DatabaseModelCompareElementType.CHECK_CONSTRAINT))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getDefaultValue(), element, (element == null ? null : element.getDefaultValue()),
                        DatabaseModelCompareElementType.DEFAULT_VALUE))
        {
            result = true;
        }
        
        return result;
    }
}

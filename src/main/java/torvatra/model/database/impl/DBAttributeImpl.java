/*
 * Holds the metadata of one database column: its type information, nullability, key flags,
 * sequence, trigger, constraints, default value and mapped object type. Naming, the parent link
 * and read-only mode come from AbstractBaseObject. Every setter here calls checkReadOnlyMode
 * before it writes. The parent is kept by the base class and read back as an IEntity, which the
 * dotted-name methods use to build qualified names. equals, hashCode, toString and clone extend
 * the base class versions with this class's fields. compareModel passes the properties one at a
 * time to ModelCompareHelper to report how this attribute differs from another.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IEntity;

/**
 * This class defines a database attribute.
 */
public class DBAttributeImpl extends AbstractBaseObject implements IDBAttribute
{
	private static final long		serialVersionUID			= 6871765880824580143L;

	/**
	 * Nullable: null means no JDBC type code is set, which is the state the identifier
	 * constructors leave it in.
	 */
	private Integer					jdbcType;
	private String					typeName;
	private Long					precision;
	private Long					scale;
	/**
	 * Starts as true in the identifier constructors, so a new attribute counts as NOT NULL until
	 * setIsNotNull(false) is called.
	 */
	private boolean					notNull;

	private boolean					isAutoIncrement;
	private boolean					isCaseSensitive;
	/**
	 * Separate from the base class read-only mode: setIsAttributeReadOnly only changes this flag
	 * and never calls readOnly().
	 */
	private boolean					isAttrReadOnly;

	private boolean					isPrimaryKeyAttribute;
	private boolean					isForeignKeyAttribute;

	private String					sequenceName;
	/**
	 * Nullable like the other object-typed fields; toString prints it only when set.
	 */
	private Integer					triggerId;

	private String					checkConstraint;
	private String					checkConstraintName;
	private String					notNullConstraintName;

	private String					defaultValue;

	private String					mappedObjectType;

	/**
	 * Constructor.
	 * 
	 * @param identifier The attributes identifier.
	 */
	public DBAttributeImpl(final String identifier)
	{
		// Delegates with a null parent, so the attribute starts without an entity and the
		// dotted-name methods fall back to the bare name until setParent is called.
		this(identifier, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param identifier The attributes identifier (=name).
	 * @param parent The parent entity.
	 */
	public DBAttributeImpl(final String identifier, final IEntity parent)
	{
		super(identifier, parent);
		jdbcType = null;
		typeName = null;
		precision = null;
		scale = null;
		notNull = true;
		isAutoIncrement = false;

		isCaseSensitive = false;
		isAttrReadOnly = false;

		sequenceName = null;
		triggerId = null;
		checkConstraint = null;
		checkConstraintName = null;
		notNullConstraintName = null;
		defaultValue = null;

		mappedObjectType = null;

		isPrimaryKeyAttribute = false;
		isForeignKeyAttribute = false;
	}

	/**
	 * Constructor.
	 * 
	 * @param attr The attribute which should be cloned.
	 */
	public DBAttributeImpl(final IDBAttribute attr)
	{
		// Reads every property from any IDBAttribute implementation through its getters, so the
		// source does not have to be a DBAttributeImpl.
		super(attr.getName(), attr.getParent());
		jdbcType = attr.getJDBCType();
		typeName = attr.getTypeName();
		precision = attr.getPrecision();
		scale = attr.getScale();
		notNull = attr.isNotNull();

		isAutoIncrement = attr.isAutoIncrement();
		isCaseSensitive = attr.isCaseSensitive();
		isAttrReadOnly = attr.isAttributeReadOnly();

		sequenceName = attr.getAttributeSequenceName();
		triggerId = attr.getAttributeTriggerId();
		checkConstraint = attr.getCheckConstraint();
		checkConstraintName = attr.getCheckConstraintName();
		notNullConstraintName = attr.getNotNullConstraintName();
		defaultValue = attr.getDefaultValue();
		mappedObjectType = attr.getMappedObjectType();

		isPrimaryKeyAttribute = attr.isPrimaryKeyAttribute();
		isForeignKeyAttribute = attr.isForeignKeyAttribute();

		// The base class values are set through setters. This must happen before the read-only
		// switch below, because the setters on this class call checkReadOnlyMode first.
		setId(attr.getId());
		setSortOrder(attr.getSortOrder());
		setAlias(attr.getAlias());
		setDescription(attr.getDescription());
		setIsCaseSensitive(attr.isCaseSensitive());

		// The copy becomes read-only only if the source is read-only, and only after all values
		// are in place.
		if(attr.isReadOnly())
		{
			readOnly();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IEntity getParent()
	{
		// The cast depends on the stored parent being an IEntity, which holds when the parent is
		// set through this class's constructors and setParent(IEntity).
		return (IEntity) super.getParent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setParent(final IEntity parent)
	{
		// The read-only check runs before the base class changes the parent.
		checkReadOnlyMode();
		super.setParent(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParentDotAttributeName()
	{
		final IEntity parent = getParent();
		if(parent != null)
		{
			// If parent.getSchemaDotName() returns "sales.orders" and the name is "id", the result
			// is "sales.orders.id". The leading empty string forces string concatenation.
			return "" + parent.getSchemaDotName() + "." + getName();
		}
		return getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParentAliasDotAttributeName()
	{
		final IEntity parent = getParent();
		// With no parent, or a parent with no alias, the method falls back to the schema-qualified
		// form, so no part of the result is taken from a null alias.
		if(parent == null || parent.getAlias() == null)
		{
			return getParentDotAttributeName();
		}
		// With parent alias "o" and attribute name "id", the result is "o.id".
		return "" + parent.getAlias() + "." + getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getJDBCType()
	{
		return jdbcType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setJDBCType(final Integer jdbcType)
	{
		// Every setter in this class runs the same read-only check before it assigns; the getters
		// do no checks.
		checkReadOnlyMode();
		this.jdbcType = jdbcType;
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
	public void setTypeName(final String typeName)
	{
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
	public void setPrecision(final Long precision)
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
	public void setScale(final Long scale)
	{
		checkReadOnlyMode();
		this.scale = scale;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNotNull()
	{
		return notNull;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsNotNull(final boolean notNull)
	{
		checkReadOnlyMode();
		this.notNull = notNull;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPrimaryKeyAttribute()
	{
		return isPrimaryKeyAttribute;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsPrimaryKeyAttribute(final boolean isPrimaryKeyAttribute)
	{
		checkReadOnlyMode();
		this.isPrimaryKeyAttribute = isPrimaryKeyAttribute;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isForeignKeyAttribute()
	{
		return isForeignKeyAttribute;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsForeignKeyAttribute(final boolean isForeignKeyAttribute)
	{
		checkReadOnlyMode();
		this.isForeignKeyAttribute = isForeignKeyAttribute;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAutoIncrement()
	{
		return isAutoIncrement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsAutoIncrement(final boolean isAutoIncrement)
	{
		checkReadOnlyMode();
		this.isAutoIncrement = isAutoIncrement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCaseSensitive()
	{
		return isCaseSensitive;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsCaseSensitive(final boolean isCaseSensitive)
	{
		checkReadOnlyMode();
		this.isCaseSensitive = isCaseSensitive;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAttributeReadOnly()
	{
		return isAttrReadOnly;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsAttributeReadOnly(final boolean isReadOnly)
	{
		checkReadOnlyMode();

		this.isAttrReadOnly = isReadOnly;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAttributeSequenceName()
	{
		return sequenceName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributeSequenceName(final String sequenceName)
	{
		checkReadOnlyMode();
		this.sequenceName = sequenceName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getAttributeTriggerId()
	{
		return triggerId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAttributeTriggerId(final Integer id)
	{
		checkReadOnlyMode();
		triggerId = id;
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
	public void setCheckConstraint(final String checkConstraint)
	{
		checkReadOnlyMode();
		this.checkConstraint = checkConstraint;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCheckConstraintName()
	{
		return checkConstraintName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCheckConstraintName(final String checkConstraintName)
	{
		checkReadOnlyMode();
		this.checkConstraintName = checkConstraintName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getNotNullConstraintName()
	{
		return notNullConstraintName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setNotNullConstraintName(final String notNullConstraintName)
	{
		checkReadOnlyMode();
		this.notNullConstraintName = notNullConstraintName;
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
	public void setDefaultValue(final String defaultValue)
	{
		checkReadOnlyMode();
		this.defaultValue = defaultValue;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMappedObjectType()
	{
		return mappedObjectType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMappedObjectType(final String objectType)
	{
		checkReadOnlyMode();
		mappedObjectType = objectType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object o)
	{
		// The identity short cut comes first. After that the base class comparison must hold
		// before any field of this class is examined.
		if(this == o)
			return true;
		if(!super.equals(o))
			return false;
		if(o == null)
			return false;
		// An exact class match, not instanceof, so a subclass instance never equals a
		// DBAttributeImpl and the relation stays symmetric.
		if(o.getClass() != getClass())
			return false;

		final DBAttributeImpl castedObj = (DBAttributeImpl) o;
		// Each nullable field matches when both sides are null or equals() holds: typeName null
		// against null matches, null against "INTEGER" does not. The primitive flags are compared
		// with ==.
		return (jdbcType == null ? castedObj.jdbcType == null : jdbcType.equals(castedObj.jdbcType)) && (typeName == null ? castedObj.typeName == null : typeName.equals(castedObj.typeName))
				&& (precision == null ? castedObj.precision == null : precision.equals(castedObj.precision))
				&& (scale == null ? castedObj.scale == null : scale.equals(castedObj.scale)) && notNull == castedObj.notNull
				&& isPrimaryKeyAttribute == castedObj.isPrimaryKeyAttribute && isForeignKeyAttribute == castedObj.isForeignKeyAttribute
				&& isAutoIncrement == castedObj.isAutoIncrement && isCaseSensitive == castedObj.isCaseSensitive && isAttrReadOnly == castedObj.isAttrReadOnly
				&& (sequenceName == null ? castedObj.sequenceName == null : sequenceName.equals(castedObj.sequenceName))
				&& (triggerId == null ? castedObj.triggerId == null : triggerId.equals(castedObj.triggerId))
				&& (checkConstraint == null ? castedObj.checkConstraint == null : checkConstraint.equals(castedObj.checkConstraint))
				&& (checkConstraintName == null ? castedObj.checkConstraintName == null : checkConstraintName.equals(castedObj.checkConstraintName))
				&& (notNullConstraintName == null ? castedObj.notNullConstraintName == null : notNullConstraintName.equals(castedObj.notNullConstraintName))
				&& (defaultValue == null ? castedObj.defaultValue == null : defaultValue.equals(castedObj.defaultValue))
				&& (mappedObjectType == null ? castedObj.mappedObjectType == null : mappedObjectType.equals(castedObj.mappedObjectType));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// Mixes in the same fields that equals compares, in the same order, so equal attributes
		// hash alike as long as the base class pair is consistent. Each step multiplies by 1000003
		// and adds the field hash, and int overflow simply wraps.
		final int PRIME = 1000003;
		int hashCode = super.hashCode();
		hashCode = PRIME * hashCode + (jdbcType == null ? 0 : jdbcType.hashCode());
		hashCode = PRIME * hashCode + (typeName == null ? 0 : typeName.hashCode());
		hashCode = PRIME * hashCode + (precision == null ? 0 : precision.hashCode());
		hashCode = PRIME * hashCode + (scale == null ? 0 : scale.hashCode());
		// Booleans contribute 1231 for true and 1237 for false, the values Boolean.hashCode
		// returns. Null fields above and below contribute 0.
		hashCode = PRIME * hashCode + (notNull ? 1231 : 1237);
		hashCode = PRIME * hashCode + (isPrimaryKeyAttribute ? 1231 : 1237);
		hashCode = PRIME * hashCode + (isForeignKeyAttribute ? 1231 : 1237);
		hashCode = PRIME * hashCode + (isAutoIncrement ? 1231 : 1237);
		hashCode = PRIME * hashCode + (isCaseSensitive ? 1231 : 1237);
		hashCode = PRIME * hashCode + (isAttrReadOnly ? 1231 : 1237);
		hashCode = PRIME * hashCode + (sequenceName == null ? 0 : sequenceName.hashCode());
		hashCode = PRIME * hashCode + (triggerId == null ? 0 : triggerId.hashCode());
		hashCode = PRIME * hashCode + (checkConstraint == null ? 0 : checkConstraint.hashCode());
		hashCode = PRIME * hashCode + (checkConstraintName == null ? 0 : checkConstraintName.hashCode());
		hashCode = PRIME * hashCode + (notNullConstraintName == null ? 0 : notNullConstraintName.hashCode());
		hashCode = PRIME * hashCode + (defaultValue == null ? 0 : defaultValue.hashCode());
		hashCode = PRIME * hashCode + (mappedObjectType == null ? 0 : mappedObjectType.hashCode());
		return hashCode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();
		// Writes a class header, then the base class text, then one indented "name: value" line
		// per field.
		buffer.append("DBAttributeImpl:\n");
		buffer.append(super.toString());

		// Nullable fields appear only when set, while the boolean flags below are always printed.
		if(typeName != null)
		{
			buffer.append("  typeName: " + typeName + "\n");

		}

		if(jdbcType != null)
		{
			buffer.append("  jdbcType: " + jdbcType + "\n");
		}
		if(precision != null)
		{
			buffer.append("  precision: " + precision + "\n");
		}

		if(scale != null)
		{
			buffer.append("  scale: " + scale + "\n");
		}

		if(mappedObjectType != null)
		{
			buffer.append("  mappedObjectType: " + mappedObjectType + "\n");
		}

		buffer.append("  notNull: " + notNull + "\n");

		buffer.append("  isPrimaryKeyAttribute: " + isPrimaryKeyAttribute + "\n");
		buffer.append("  isForeignKeyAttribute: " + isForeignKeyAttribute + "\n");

		buffer.append("  isAutoIncrement: " + isAutoIncrement + "\n");
		buffer.append("  isCaseSensitive: " + isCaseSensitive + "\n");
		buffer.append("  isAttrReadOnly: " + isAttrReadOnly + "\n");

		if(sequenceName != null)
		{
			buffer.append("  sequenceName: " + sequenceName + "\n");
		}

		if(triggerId != null)
		{
			buffer.append("  triggerId: " + triggerId + "\n");
		}

		if(checkConstraint != null)
		{
			buffer.append("  checkConstraint: " + checkConstraint + "\n");
		}

		if(checkConstraintName != null)
		{
			buffer.append("  checkConstraintName: " + checkConstraintName + "\n");
		}

		if(notNullConstraintName != null)
		{
			buffer.append("  notNullConstraintName: " + notNullConstraintName + "\n");
		}

		if(defaultValue != null)
		{
			// defaultValue is appended last and without a trailing newline.
			buffer.append("  defaultValue: " + defaultValue);
		}

		return buffer.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DBAttributeImpl clone()
	{
		// create new object with cloned super attributes
		final DBAttributeImpl sym = (DBAttributeImpl) super.clone();

		// copy the attributes of the current object
		if(jdbcType != null)
		{
			// The value is unboxed and boxed again, so the clone holds an equal number. Null
			// fields are skipped, leaving whatever super.clone set.
			sym.jdbcType = jdbcType.intValue();
		}
		if(typeName != null)
		{
			sym.typeName = typeName;
		}
		if(precision != null)
		{
			sym.precision = precision.longValue();
		}
		if(scale != null)
		{
			sym.scale = scale.longValue();
		}
		sym.notNull = notNull;

		sym.isPrimaryKeyAttribute = isPrimaryKeyAttribute;
		sym.isForeignKeyAttribute = isForeignKeyAttribute;
		sym.isAttrReadOnly = isAttrReadOnly;

		sym.isAutoIncrement = isAutoIncrement;
		sym.isCaseSensitive = isCaseSensitive;

		// Strings and the Integer trigger id are immutable, so sharing the references with the
		// clone is enough.
		sym.sequenceName = sequenceName;
		sym.triggerId = triggerId;

		sym.checkConstraint = checkConstraint;
		sym.checkConstraintName = checkConstraintName;
		sym.notNullConstraintName = notNullConstraintName;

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
	public boolean compareModel(final ModelElementCompareStatus status, final IModelComparableElement modelElement)
	{
		// handle not existing object
		if(modelElement == null)
		{
			// A missing counterpart is recorded as one ATTRIBUTE result carrying
			// status.getStatusAdded1(), with this attribute first and null second. The method then
			// returns true without comparing any property.
			addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.ATTRIBUTE, this, null));
			return true;
		}

		// check input object type
		if(modelElement.getClass() != getClass())
		{
			// A counterpart of any other runtime class, even another IDBAttribute implementation,
			// is rejected with an IllegalArgumentException.
			throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
		}

		// The result starts from the base class comparison and is only ever switched to true
		// below. So it ends true when the base comparison or any helper call returns true.
		boolean result = super.compareModel(status, modelElement);
		final IDBAttribute element = (IDBAttribute) modelElement;

		// check more detail settings
		if(ModelCompareHelper.getInstance().compare(status, this, getTypeName(), element, (element == null ? null : element.getTypeName()),
				DatabaseModelCompareElementType.TYPE))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getJDBCType(), element, (element == null ? null : element.getJDBCType()),
				DatabaseModelCompareElementType.JDBC_TYPE))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getMappedObjectType(), element, (element == null ? null : element.getMappedObjectType()),
				DatabaseModelCompareElementType.MAPPED_OBJECT_TYPE))
		{
			result = true;
		}

		if(ModelCompareHelper.getInstance().compare(status, this, getDefaultValue(), element, (element == null ? null : element.getDefaultValue()),
				DatabaseModelCompareElementType.DEFAULT_VALUE))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getCheckConstraint(), element, (element == null ? null : element.getCheckConstraint()),
				DatabaseModelCompareElementType.CHECK_CONSTRAINT))
		{
			result = true;
		}
		// The check constraint name here, and the not-null constraint name next, are reported
		// under the same CHECK_CONSTRAINT type as the constraint text itself.
		if(ModelCompareHelper.getInstance().compare(status, this, getCheckConstraintName(), element, (element == null ? null : element.getCheckConstraintName()),
				DatabaseModelCompareElementType.CHECK_CONSTRAINT))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getNotNullConstraintName(), element,
				(element == null ? null : element.getNotNullConstraintName()), DatabaseModelCompareElementType.CHECK_CONSTRAINT))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getAttributeTriggerId(), element, (element == null ? null : element.getAttributeTriggerId()),
				DatabaseModelCompareElementType.ATTRIBUTE_TRIGGER_ID))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getAttributeSequenceName(), element,
				(element == null ? null : element.getAttributeSequenceName()), DatabaseModelCompareElementType.ATTRIBUTE_SEQUENCE_NAME))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getScale(), element, (element == null ? null : element.getScale()),
				DatabaseModelCompareElementType.SCALE))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getPrecision(), element, (element == null ? null : element.getPrecision()),
				DatabaseModelCompareElementType.PRECISION))
		{
			result = true;
		}

		// Only the properties passed to the helper above, plus whatever the base class compares,
		// affect the result; notNull and the other boolean flags are not compared here.
		return result;
	}
}

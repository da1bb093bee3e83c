/*
 * Holds a database sequence: its seed, increment, minimum and maximum, cycle and order flags, and
 * cache settings, with the owning schema kept as the parent. The numeric values are nullable Longs
 * that stay null until set, while hasCycle and hasOrder start as true. Each setter calls
 * checkReadOnlyMode before assigning. equals, hashCode, clone and compareModel each handle the
 * sequence's own fields after their inherited counterparts.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;

/**
 * Holding an database/data model sequence.
 */
public class SequenceImpl
    extends AbstractBaseObject
    implements ISequence
{
  /** The serial id. */
  private static final long  serialVersionUID = -8868455821036194481L;

  /** The sequence seed value. */
  private Long               seed             = null;

  /** The sequence increment value. */
  private Long               increment        = null;

  /** The sequence minimum value. */
  private Long               minValue         = null;

  /** The sequence maximum value. */
  private Long               maxValue         = null;

  /** If sequence has a cycle. */
  private boolean            hasCycle         = true;

  /** If sequence has a order. */
  private boolean            hasOrder         = true;

  /** The sequence cacheType value. */
  private CacheType          cacheType        = null;

  /** The sequence cache data. */
  private String             cacheData        = null;

  /**
   * Constructor for Sequence. Creates a new Database sequence.
   * 
   * @param schema The schema of the sequence, used as parent reference.
   * @param identifier The name of the sequence.
   */
  public SequenceImpl(ISchema schema, String identifier)
  {
    // The schema becomes the parent, which is where getSchema reads it back from.
    super(identifier, schema);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISchema getSchema()
  {
    // The parent is cast to ISchema, so a parent of another type makes this throw
    // ClassCastException; a null parent gives null.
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
    // The name is qualified only when the schema has a non-empty name: schema "SALES" with
    // sequence "ORDER_SEQ" gives "SALES.ORDER_SEQ", while a null or unnamed schema gives just
    // "ORDER_SEQ".
    if (schema != null && schema.getName() != null && schema.getName().length() > 0)
    {
      result = "" + schema.getName() + "." + getName();
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Long getSeed()
  {
    return seed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSeed(Long seed)
  {
    // As in every setter here, checkReadOnlyMode runs before the assignment, so whatever it does
    // for a frozen sequence happens before any state changes.
    checkReadOnlyMode();
    this.seed = seed;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Long getIncrement()
  {
    return increment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIncrement(Long increment)
  {
    checkReadOnlyMode();
    this.increment = increment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Long getMinValue()
  {
    return minValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMinValue(Long minValue)
  {
    checkReadOnlyMode();
    this.minValue = minValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Long getMaxValue()
  {
    return maxValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMaxValue(Long maxValue)
  {
    checkReadOnlyMode();
    this.maxValue = maxValue;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CacheType getCacheType()
  {
    return cacheType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCacheType(CacheType cacheType)
  {
    checkReadOnlyMode();
    this.cacheType = cacheType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCacheData()
  {
    return cacheData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCacheData(String cacheData)
  {
    checkReadOnlyMode();
    this.cacheData = cacheData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasCycle()
  {
    return hasCycle;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setHasCycle(boolean cycle)
  {
    checkReadOnlyMode();
    this.hasCycle = cycle;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasOrder()
  {
    return hasOrder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setHasOrder(boolean order)
  {
    checkReadOnlyMode();
    hasOrder = order;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Registers nothing of its own and returns the inherited list.
    return super.getReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("Sequence:\n");
    buffer.append(super.toString() + "\n");

    // Every field is printed, unset ones as "null", and the last line has no trailing newline.
    buffer.append("  seed: " + seed + "\n");
    buffer.append("  increment: " + increment + "\n");
    buffer.append("  minValue: " + minValue + "\n");
    buffer.append("  maxValue: " + maxValue + "\n");
    buffer.append("  hasCycle: " + hasCycle + "\n");
    buffer.append("  hasOrder: " + hasOrder + "\n");
    buffer.append("  cacheType: " + cacheType + "\n");
    buffer.append("  cacheData: " + cacheData);

    return buffer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // The inherited comparison runs first and the exact class is checked next, so a subclass
    // instance never compares equal.
    if (!super.equals(o))
    {
      return false;
    }

    if (o == null)
    {
      return false;
    }

    if (o.getClass() != getClass())
    {
      return false;
    }

    // All eight fields must match, and two nulls count as equal for the nullable ones.
    SequenceImpl castedObj = (SequenceImpl)o;

    // check fields
    return (seed == null ? castedObj.seed == null : seed.equals(castedObj.seed))
        && (increment == null ? castedObj.increment == null : increment.equals(castedObj.increment))
        && (minValue == null ? castedObj.minValue == null : minValue.equals(castedObj.minValue))
        && (maxValue == null ? castedObj.maxValue == null : maxValue.equals(castedObj.maxValue)) && hasCycle == castedObj.hasCycle
        && hasOrder == castedObj.hasOrder
        && (cacheType == null ? castedObj.cacheType == null : cacheType.equals(castedObj.cacheType))
        && (cacheData == null ? castedObj.cacheData == null : cacheData.equals(castedObj.cacheData));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Values are folded in with the prime 1000003, starting from the inherited hash and using 0
    // for a null; cacheType contributes the hash of its string form.
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    hashCode = PRIME * hashCode + (seed == null ? 0 : seed.hashCode());
    hashCode = PRIME * hashCode + (increment == null ? 0 : increment.hashCode());
    hashCode = PRIME * hashCode + (minValue == null ? 0 : minValue.hashCode());
    hashCode = PRIME * hashCode + (maxValue == null ? 0 : maxValue.hashCode());
    hashCode = PRIME * hashCode + (increment == null ? 0 : increment.hashCode());
    hashCode = PRIME * hashCode + (cacheType == null ? 0 : ("" + cacheType).hashCode());
    hashCode = PRIME * hashCode + (cacheData == null ? 0 : cacheData.hashCode());
    // The flags add 0 when true and 31 or 43 when false, so the default true values contribute 0.
    hashCode = PRIME * hashCode + (hasCycle ? 0 : 31);
    hashCode = PRIME * hashCode + (hasOrder ? 0 : 43);
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SequenceImpl clone()
  {
    // The Long fields are re-boxed from their primitive values, giving equal values. The flags are
    // copied, and cacheType and cacheData are assigned as the same references.
    SequenceImpl sym = (SequenceImpl)super.clone();
    if (seed != null)
    {
      sym.seed = seed.longValue();
    }
    if (seed != null)
    {
      sym.seed = seed.longValue();
    }
    if (increment != null)
    {
      sym.increment = increment.longValue();
    }
    if (minValue != null)
    {
      sym.minValue = minValue.longValue();
    }
    if (maxValue != null)
    {
      sym.maxValue = maxValue.longValue();
    }
    sym.hasCycle = hasCycle;
    sym.hasOrder = hasOrder;
    sym.cacheType = cacheType;
    sym.cacheData = cacheData;
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readOnly()
  {
    // Only the inherited read-only switch is applied, since a sequence holds plain values and no
    // child elements.
    super.readOnly();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // A missing counterpart is recorded as an added SEQUENCE result and reported as true without
    // comparing any fields.
    if (modelElement == null)
    {
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.SEQUENCE, this, null));
      return true;
    }

    // A counterpart of another class throws IllegalArgumentException naming that class.
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }

    // Each of the eight properties is compared in turn through ModelCompareHelper with its own
    // compare type. result becomes true if the inherited comparison or any property comparison
    // returns true, and no comparison is skipped.
    boolean result = super.compareModel(status, modelElement);
    ISequence element = (ISequence)modelElement;

    if (ModelCompareHelper.getInstance().compare(status, this, this.getSeed(), element, element == null ? null : element.getSeed(),
        DatabaseModelCompareElementType.SEED))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getIncrement(), element, element == null ? null : element.getIncrement(),
        DatabaseModelCompareElementType.INCREMENT))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getMinValue(), element, element == null ? null : element.getMinValue(),
        DatabaseModelCompareElementType.MIN_VALUE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getMaxValue(), element, element == null ? null : element.getMaxValue(),
        DatabaseModelCompareElementType.MAX_VALUE))
    {
      result = true;
    }
    // The flags are passed as booleans, boxed for the helper call, and cacheType is passed as the
    // object itself.
    if (ModelCompareHelper.getInstance().compare(status, this, this.hasCycle(), element, element == null ? null : element.hasCycle(),
        DatabaseModelCompareElementType.HAS_CYCLE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.hasOrder(), element, element == null ? null : element.hasOrder(),
        DatabaseModelCompareElementType.HAS_ORDER))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getCacheType(), element, element == null ? null : element.getCacheType(),
        DatabaseModelCompareElementType.CACHE_TYPE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getCacheData(), element, element == null ? null : element.getCacheData(),
        DatabaseModelCompareElementType.CACHE_DATA))
    {
      result = true;
    }

    return result;
  }
}

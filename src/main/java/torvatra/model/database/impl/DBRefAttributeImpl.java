/*
 * Holds a reference to a database attribute plus an optional constraint options string, and
 * compares such references for equality and for model differences. Setters pass through the
 * read-only check before writing. equals and hashCode build on the base object's values.
 * compareModel reports differences through the shared compare helper, and it matches the
 * referenced attribute by its parent dot attribute name instead of by object.
 */
package torvatra.model.database.impl;

import torvatra.model.IModelElement;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;

/**
 * A reference to a database attribute, e.g. in a primary key, a constraint or an index.
 */
public class DBRefAttributeImpl extends AbstractBaseObject implements IDBRefAttribute
{
  /** The serial version UID. */
  private static final long serialVersionUID = 4460710993213427611L;

  /** The referenced attribute. */
  private IDBAttribute dbAttributeRef;

  /** The constraint options. */
  private String constraintOptions;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param parent the parent (an entity, an index or null)
   * @param dbAttributeRef the referenced attribute
   */
  public DBRefAttributeImpl(String name, IModelElement parent, IDBAttribute dbAttributeRef)
  {
    // The referenced attribute may be null; toString, equals and compareModel each handle a null
    // reference.
    super(name, parent);
    this.dbAttributeRef = dbAttributeRef;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBAttribute getDBAttributeRef()
  {
    return dbAttributeRef;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDBAttributeRef(IDBAttribute attribute)
  {
    // The read-only check runs before the field changes, so the reference is only replaced once
    // that check returns.
    checkReadOnlyMode();
    this.dbAttributeRef = attribute;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConstraintOptions()
  {
    return constraintOptions;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setConstraintOptions(String constraintOptions)
  {
    checkReadOnlyMode();
    this.constraintOptions = constraintOptions;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(super.toString());
    if (dbAttributeRef != null)
    {
      // The attribute is printed by its parent dot attribute name rather than in full, and each
      // line appears only when its value is non-null.
      buffer.append("  dbAttributeRef: " + dbAttributeRef.getParentDotAttributeName() + "\n");
    }
    if (constraintOptions != null)
    {
      buffer.append("  constraintOptions: " + constraintOptions + "\n");
    }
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
    if (!super.equals(o))
    {
      return false;
    }
    // The cast throws ClassCastException if super.equals ever accepts an object of another class.
    DBRefAttributeImpl other = (DBRefAttributeImpl) o;
    // Unlike compareModel, this compares the attribute with its own equals, not by name.
    return (dbAttributeRef == null ? other.dbAttributeRef == null : dbAttributeRef.equals(other.dbAttributeRef))
        && (constraintOptions == null ? other.constraintOptions == null : constraintOptions.equals(other.constraintOptions));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    // Only the options are mixed in, and null adds 0, so with null options the result is
    // super.hashCode() * 1000003, wrapping on int overflow. Objects equal by equals have equal
    // options, so their hash codes match.
    hashCode = PRIME * hashCode + (constraintOptions == null ? 0 : constraintOptions.hashCode());
    return hashCode;
  }

  /**
   * The clone refers to the same attribute; an entity clone points it to its own attribute copy.
   * 
   * @return the clone
   */
  @Override
  public DBRefAttributeImpl clone()
  {
    return (DBRefAttributeImpl) super.clone();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    if (modelElement == null)
    {
      // With no counterpart, the element is recorded as added with a null partner, and true is
      // returned without comparing any field.
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.CONSTRAINT_ATTRIBUTE, this, null));
      return true;
    }
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    boolean result = super.compareModel(status, modelElement);
    IDBRefAttribute element = (IDBRefAttribute) modelElement;
    // Both sides are reduced to parent dot attribute names, with null for no reference, so two
    // distinct attribute objects with the same name compare as the same.
    String refName = dbAttributeRef == null ? null : dbAttributeRef.getParentDotAttributeName();
    String otherRefName = element.getDBAttributeRef() == null ? null : element.getDBAttributeRef().getParentDotAttributeName();
    // result only ever moves to true: it is true when super.compareModel or either compare call
    // returns true.
    if (ModelCompareHelper.getInstance().compare(status, this, refName, element, otherRefName, DatabaseModelCompareElementType.CONSTRAINT_ATTRIBUTE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getConstraintOptions(), element, element.getConstraintOptions(), DatabaseModelCompareElementType.OPTIONS))
    {
      result = true;
    }
    return result;
  }
}

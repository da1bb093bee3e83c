/*
 * Models a link between two database table attributes: one on the foreign-key side and one on the
 * parent-key side, held as a model element reference with a name and a parent. The
 * case-sensitivity flag is copied from the parent whenever setParent receives an
 * IDBModelElementReference, and equals uses it to decide whether names must match exactly. Setters
 * call checkReadOnlyMode before changing state. getReferences registers both attributes before
 * returning the internal list, and compareModel goes through the inherited fields, both attributes
 * and the flag via ModelCompareHelper.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBModelElementReference;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.impl.AbstractModelElementReferenceImpl;

/**
 * Holding the helper object between two linked database table attributes.
 */
public class LinkedDBAttributesImpl
    extends AbstractModelElementReferenceImpl
    implements ILinkedDBAttributes
{
  /** generated serial version UID */
  private static final long        serialVersionUID      = 9089905685567315317L;

  /** the foreign key attribute */
  private IDBRefAttribute          foreignKeyAttribute   = null;

  /** the parent key attribute */
  private IDBRefAttribute          parentKeyAttribute    = null;
  
  /** Define if we have some case sensitive behavior. */
  private boolean isCaseSensitive;
  
  /**
   * Constructor for LinkedAttribute. Creates a new Database
   * entry with <code>null</code> name. You should always set a name.
   * 
   * @param parent The parent object reference for this attribute, can be <code>null</code>.
   */
  public LinkedDBAttributesImpl(IModelElement parent)
  {
    // The name is passed as null, so a new link starts unnamed and equals matches it only with
    // another unnamed link that has matching attributes.
    super(null, parent);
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
  public void setIsCaseSensitive(boolean enable)
  {
    checkReadOnlyMode();
    this.isCaseSensitive = enable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelElement setParent(IModelElement parent)
  {
    // Only a parent that is an IDBModelElementReference supplies a case-sensitivity setting; any
    // other parent, or null, leaves the current flag as it is. When it applies, it overwrites a
    // value set earlier through setIsCaseSensitive.
    if (parent != null && parent instanceof IDBModelElementReference)
    {
      isCaseSensitive = ((IDBModelElementReference)parent).isCaseSensitive();
    }
    return super.setParent(parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBRefAttribute getForeignKeyAttribute()
  {
    return foreignKeyAttribute;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setForeignKeyAttribute(IDBRefAttribute refAttr)
  {
    checkReadOnlyMode();
    foreignKeyAttribute = refAttr;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBRefAttribute getParentKeyAttribute()
  {
    return parentKeyAttribute;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParentKeyAttribute(IDBRefAttribute refAttr)
  {
    checkReadOnlyMode();
    parentKeyAttribute = refAttr;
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

    if (o == null) 
    {
      return false;
    }

    // The runtime classes must be exactly the same, so a subclass instance never equals this one,
    // even with the same name and attributes.
    if (o.getClass() != getClass()) 
    {
      return false;
    }

    LinkedDBAttributesImpl castedObj = (LinkedDBAttributesImpl)o;

    // Check super class fields.
    String name = getName();
    // Names are compared using only this object's flag: with it off, "FK_ORDER" and "fk_order"
    // match, and with it on they differ. The other object's flag is not consulted.
    if (name == null)
    {
      if (castedObj.getName() != null)
      {
        return false;
      }
    }
    else if (isCaseSensitive)
    {
      if (!name.equals(castedObj.getName()))
      {
        return false;
      }
    }
    else
    {
      if (!name.equalsIgnoreCase(castedObj.getName()))
      {
        return false;
      }
    }
    
    // Each attribute is compared with its own equals, and two nulls count as equal; the
    // case-sensitivity flag itself takes no part.
    return (foreignKeyAttribute == null ? castedObj.foreignKeyAttribute == null : foreignKeyAttribute
        .equals(castedObj.foreignKeyAttribute))
        && (parentKeyAttribute == null ? castedObj.parentKeyAttribute == null : parentKeyAttribute.equals(castedObj.parentKeyAttribute));
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Starts from the inherited hash and mixes in a fixed constant, then folds in each attribute
    // with multiplier 31, using 0 for a null attribute.
    int hashCode = super.hashCode();
    hashCode = 31 * hashCode - 131151750;
    hashCode = 31 * hashCode + (foreignKeyAttribute == null ? 0 : foreignKeyAttribute.hashCode());
    hashCode = 31 * hashCode + (parentKeyAttribute == null ? 0 : parentKeyAttribute.hashCode());
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() 
  {
    StringBuilder buffer = new StringBuilder();

    // Only the parts that are set are printed, each on its own indented line, with the parent
    // shown by name; a link with nothing set gives an empty string.
    if (getParent() != null)
    {
      buffer.append("  parent: " + getParent().getName() + "\n");
    }
    if (foreignKeyAttribute != null)
    {
      buffer.append("  foreignKeyAttribute: " + foreignKeyAttribute + "\n");
    }
    if (parentKeyAttribute != null)
    {
      buffer.append("  parentKeyAttribute: " + parentKeyAttribute + "\n");
    }
    
    return buffer.toString();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public LinkedDBAttributesImpl clone() 
  {
    // The copy shares the same two attribute objects as this link.
    LinkedDBAttributesImpl sym = (LinkedDBAttributesImpl)super.clone();
    sym.foreignKeyAttribute = foreignKeyAttribute;
    sym.parentKeyAttribute = parentKeyAttribute;
    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Both attributes are passed to addReference on every call before the internal list is
    // returned.
    addReference(foreignKeyAttribute);
    addReference(parentKeyAttribute);
    return getInternalReferences();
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
    // A missing counterpart is recorded as an added LINKED_DB_ATTRIBUTE result and reported as
    // true without any field being compared.
    if (modelElement == null)
    {
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.LINKED_DB_ATTRIBUTE, this, null));
      return true;
    }

    // A counterpart of a different class is treated as a caller error and throws
    // IllegalArgumentException.
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }

    // result stays true once the inherited comparison or any of the three field comparisons below
    // returns true. All of them still run, so none is skipped after an earlier one returns true.
    boolean result = super.compareModel(status, modelElement);
    ILinkedDBAttributes element = (ILinkedDBAttributes)modelElement;

    if (ModelCompareHelper.getInstance().compare(status, this, this.getForeignKeyAttribute(), element, element == null ? null : element.getForeignKeyAttribute(), DatabaseModelCompareElementType.FOREIGN_KEY_ATTRRIBUTE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getParentKeyAttribute(), element, element == null ? null : element.getParentKeyAttribute(), DatabaseModelCompareElementType.PARENT_KEY_ATTRIBUTE))
    {
      result = true;
    }
    
    if (ModelCompareHelper.getInstance().compare(status, this, this.isCaseSensitive(), element, element == null ? null : element.isCaseSensitive(), DatabaseModelCompareElementType.IS_CASE_SENSITIVE))
    {
      result = true;
    }

    return result;
  }
}

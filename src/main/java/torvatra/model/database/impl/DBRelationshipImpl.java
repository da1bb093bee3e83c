/*
 * Models a relationship between a parent and a child table, with its linked attributes,
 * cardinality, delete and update actions, phrases and two flags. Setters pass through the
 * read-only check. readOnly and clone carry over to the linked attributes object, which the clone
 * re-parents to itself. Tables are never compared as objects: equals, hashCode and compareModel
 * all reduce them to schema dot names through tableName, where a missing table becomes an empty
 * string.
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
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ITable;

/**
 * Default implementation of a relationship (foreign key) between two tables.
 */
public class DBRelationshipImpl extends AbstractBaseObject implements IDBRelationship
{
  /** The serial version UID. */
  private static final long serialVersionUID = -5101880839637016402L;

  /** The parent table. */
  private ITable parentTable;

  /** The child table. */
  private ITable childTable;

  /** The linked attributes. */
  private ILinkedDBAttributes linkedAttributes;

  /** The cardinality. */
  private Cardinality cardinality;

  /** The action on delete. */
  private IntegrityOnDelete deleteIntegrity;

  /** The action on update. */
  private IntegrityOnUpdate updateIntegrity;

  /** The verb phrase. */
  private String verbPhrase;

  /** The inverse phrase. */
  private String inversePhrase;

  /** True if non-identifying. */
  private boolean nonIdentifying;

  /** True if the parent is mandatory. */
  private boolean parentMandatory;

  /**
   * Constructor.
   * 
   * @param name the name of the relationship (foreign key constraint)
   * @param parent the parent or null
   */
  public DBRelationshipImpl(String name, IModelElement parent)
  {
    // Only name and parent are set; tables, linked attributes, cardinality, actions and phrases
    // stay null and both flags stay false until their setters run.
    super(name, parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ITable getParentTable()
  {
    return parentTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParentTable(ITable table)
  {
    // The read-only check runs before each setter's assignment, so the field changes only after it
    // returns.
    checkReadOnlyMode();
    parentTable = table;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ITable getChildTable()
  {
    return childTable;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setChildTable(ITable table)
  {
    checkReadOnlyMode();
    childTable = table;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILinkedDBAttributes getLinkedAttributes()
  {
    return linkedAttributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLinkedAttributes(ILinkedDBAttributes linkedAttributes)
  {
    checkReadOnlyMode();
    this.linkedAttributes = linkedAttributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Cardinality getCardinality()
  {
    return cardinality;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCardinality(Cardinality cardinality)
  {
    checkReadOnlyMode();
    this.cardinality = cardinality;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IntegrityOnDelete getDeleIntegrity()
  {
    return deleteIntegrity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDeleIntegrity(IntegrityOnDelete integrity)
  {
    checkReadOnlyMode();
    deleteIntegrity = integrity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IntegrityOnUpdate getUpdateIntegrity()
  {
    return updateIntegrity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUpdateIntegrity(IntegrityOnUpdate integrity)
  {
    checkReadOnlyMode();
    updateIntegrity = integrity;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVerbPhrase()
  {
    return verbPhrase;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerbPhrase(String phrase)
  {
    checkReadOnlyMode();
    verbPhrase = phrase;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getInversePhrase()
  {
    return inversePhrase;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setInversePhrase(String phrase)
  {
    checkReadOnlyMode();
    inversePhrase = phrase;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isNonIdentifying()
  {
    return nonIdentifying;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIsNonIdentifying(boolean isNonIdentifying)
  {
    checkReadOnlyMode();
    nonIdentifying = isNonIdentifying;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isParentMandatory()
  {
    return parentMandatory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIsParentMandatory(boolean isParentMandatory)
  {
    checkReadOnlyMode();
    parentMandatory = isParentMandatory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    if (linkedAttributes != null)
    {
      // The linked attributes are registered through addReference on every call before the base
      // list is returned, so that list is built after this registration.
      addReference(linkedAttributes);
    }
    return super.getReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    // Read-only mode is passed on to the linked attributes after the relationship itself is
    // switched.
    readOnly(linkedAttributes);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("DBRelationship:\n");
    buffer.append(super.toString());
    // Tables are printed by schema dot name, and a missing table prints as null; the enum values
    // print through their own toString, null included.
    buffer.append("  parentTable: " + (parentTable == null ? null : parentTable.getSchemaDotName()) + "\n");
    buffer.append("  childTable: " + (childTable == null ? null : childTable.getSchemaDotName()) + "\n");
    buffer.append("  cardinality: " + cardinality + "\n");
    buffer.append("  deleteIntegrity: " + deleteIntegrity + "\n");
    buffer.append("  updateIntegrity: " + updateIntegrity + "\n");
    if (linkedAttributes != null)
    {
      buffer.append(linkedAttributes);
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
    // The cast throws ClassCastException if super.equals accepts an object of another class.
    DBRelationshipImpl other = (DBRelationshipImpl) o;
    // Tables are matched through tableName, so two different table objects with the same schema
    // dot name count as equal; enums and flags are compared with ==, and linked attributes with
    // their equals.
    return tableName(parentTable).equals(tableName(other.parentTable)) && tableName(childTable).equals(tableName(other.childTable))
        && (linkedAttributes == null ? other.linkedAttributes == null : linkedAttributes.equals(other.linkedAttributes))
        && cardinality == other.cardinality && deleteIntegrity == other.deleteIntegrity && updateIntegrity == other.updateIntegrity
        && nonIdentifying == other.nonIdentifying && parentMandatory == other.parentMandatory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    // Both table names are mixed in, and equals compares the same names, so equal relationships
    // hash alike; a null table adds "".hashCode(), which is 0.
    hashCode = PRIME * hashCode + tableName(parentTable).hashCode();
    hashCode = PRIME * hashCode + tableName(childTable).hashCode();
    return hashCode;
  }

  /**
   * The clone refers to the same tables; its linked attributes are copied.
   * 
   * @return the clone
   */
  @Override
  public DBRelationshipImpl clone()
  {
    DBRelationshipImpl sym = (DBRelationshipImpl) super.clone();
    if (linkedAttributes != null)
    {
      // The linked attributes are cloned and given the clone as parent, so the clone holds its own
      // linked attributes object whose parent is the clone, not this relationship.
      sym.linkedAttributes = linkedAttributes.clone();
      sym.linkedAttributes.setParent(sym);
    }
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    if (modelElement == null)
    {
      // With no counterpart, this relationship is recorded as added with a null partner and true
      // is returned at once.
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.DB_RELATIONSHIP, this, null));
      return true;
    }
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    boolean result = super.compareModel(status, modelElement);
    IDBRelationship element = (IDBRelationship) modelElement;
    // Parent and child tables are compared by schema dot name under the TABLE type, so renaming
    // either table shows up here.
    if (ModelCompareHelper.getInstance().compare(status, this, tableName(getParentTable()), element, tableName(element.getParentTable()), DatabaseModelCompareElementType.TABLE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, tableName(getChildTable()), element, tableName(element.getChildTable()), DatabaseModelCompareElementType.TABLE))
    {
      result = true;
    }
    // The linked attributes go to the helper as objects rather than as text.
    if (ModelCompareHelper.getInstance().compare(status, this, getLinkedAttributes(), element, element.getLinkedAttributes(), DatabaseModelCompareElementType.LINKED_DB_ATTRIBUTE))
    {
      result = true;
    }
    // Enums and the flag are turned into text with String.valueOf, so a null cardinality compares
    // as "null"; result stays true once any step returns true.
    if (ModelCompareHelper.getInstance().compare(status, this, String.valueOf(getCardinality()), element, String.valueOf(element.getCardinality()), DatabaseModelCompareElementType.DB_RELATIONSHIP))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, String.valueOf(getDeleIntegrity()), element, String.valueOf(element.getDeleIntegrity()), DatabaseModelCompareElementType.DB_RELATIONSHIP))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, String.valueOf(getUpdateIntegrity()), element, String.valueOf(element.getUpdateIntegrity()), DatabaseModelCompareElementType.DB_RELATIONSHIP))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, String.valueOf(isNonIdentifying()), element, String.valueOf(element.isNonIdentifying()), DatabaseModelCompareElementType.DB_RELATIONSHIP))
    {
      result = true;
    }
    return result;
  }

  /**
   * Returns the schema dot name of a table.
   * 
   * @param table the table or null
   * @return the schema dot name or an empty text
   */
  private static String tableName(ITable table)
  {
    // A null table gives "", while a table whose getSchemaDotName returns null gives "null"
    // through the string concatenation, so those two cases never compare equal. The result is
    // never null, which lets callers use equals and hashCode on it directly.
    return table == null ? "" : "" + table.getSchemaDotName();
  }
}

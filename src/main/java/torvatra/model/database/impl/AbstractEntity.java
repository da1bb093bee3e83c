/*
 * Holds the attributes, primary key, unique and check constraints and scripts that tables and
 * views share, and finds attributes by name through one private scan that honours the case
 * sensitive flag. addAttribute, getAttribute and hasAttribute all use indexOfAttribute, so adding
 * an attribute whose name is already present replaces it in place instead of appending it. Every
 * setter and adder calls checkReadOnlyMode first, and readOnly passes the flag on to each held
 * part. clone rebuilds every list, and the copy's primary key and unique constraint references are
 * re-pointed by name to the copy's own attributes.
 */
package torvatra.model.database.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityCheckConstraint;
import torvatra.model.database.IEntityScripts;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.ISchema;

/**
 * The common part of tables and views: attributes, primary key, unique and check constraints and
 * the entity scripts. Attribute names are looked up case insensitive unless the entity is case
 * sensitive.
 */
public abstract class AbstractEntity extends AbstractBaseObject implements IEntity
{
  /** The serial version UID. */
  private static final long serialVersionUID = 2867700312936045815L;

  /** The attributes in their order. */
  private List<IDBAttribute> attributes = new ArrayList<IDBAttribute>();

  /** The primary key attributes. */
  private List<IDBRefAttribute> pkAttributes = null;

  /** The unique constraints. */
  private List<IEntityUniqueConstraint> uniqueConstraints = new ArrayList<IEntityUniqueConstraint>();

  /** The check constraints. */
  private List<IEntityCheckConstraint> checkConstraints = new ArrayList<IEntityCheckConstraint>();

  /** The entity scripts. */
  private IEntityScripts entityScripts = null;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param schema the schema or null
   */
  public AbstractEntity(String name, ISchema schema)
  {
    super(name, schema);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISchema getSchema()
  {
    // The cast relies on the parent being a schema or null, as the constructor and
    // setParent(ISchema) set it.
    return (ISchema) getParent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParent(ISchema schema)
  {
    checkReadOnlyMode();
    super.setParent(schema);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSchemaDotName()
  {
    ISchema schema = getSchema();
    // Example: schema "HR" and entity "EMP" give "HR.EMP"; a null or empty schema name gives just
    // "EMP".
    if (schema != null && schema.getName() != null && schema.getName().length() > 0)
    {
      return "" + schema.getName() + "." + getName();
    }
    return getName();
  }

  /**
   * Adds the attribute; an attribute with the same name is replaced at its place.
   * 
   * @param attribute the attribute
   */
  @Override
  public void addAttribute(IDBAttribute attribute)
  {
    checkReadOnlyMode();
    // A null attribute fails here on getName; a null name never matches, so several attributes
    // without a name are all appended.
    int idx = indexOfAttribute(attribute.getName());
    if (idx >= 0)
    {
      // Replacing at the same index keeps the column order the attributes were first added in.
      attributes.set(idx, attribute);
    }
    else
    {
      attributes.add(attribute);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IDBAttribute> getAttributes()
  {
    // The internal list itself is returned, so changes the caller makes land directly in this
    // entity without passing checkReadOnlyMode.
    return attributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBAttribute getAttribute(String name)
  {
    int idx = indexOfAttribute(name);
    if (idx < 0)
    {
      return null;
    }
    return attributes.get(idx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBAttribute getAttribute(Integer id)
  {
    // With a null id nothing is scanned; attributes whose id is null can never match, because
    // id.equals(null) is false.
    if (id == null)
    {
      return null;
    }
    // Linear scan in list order; the first attribute with an equal id wins.
    for (IDBAttribute attr : attributes)
    {
      if (id.equals(attr.getId()))
      {
        return attr;
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasAttribute(String name)
  {
    return indexOfAttribute(name) >= 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IDBRefAttribute> getPkAttributes()
  {
    // Unlike the other lists, which start empty, this stays null until setPkAttributes is called,
    // so callers must handle null.
    return pkAttributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPkAttributes(List<IDBRefAttribute> pkAttributes)
  {
    checkReadOnlyMode();
    this.pkAttributes = pkAttributes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addUniqueConstraint(IEntityUniqueConstraint constraint)
  {
    checkReadOnlyMode();
    uniqueConstraints.add(constraint);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IEntityUniqueConstraint> getUniqueConstraints()
  {
    return uniqueConstraints;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addCheckConstraint(IEntityCheckConstraint constraint)
  {
    checkReadOnlyMode();
    checkConstraints.add(constraint);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IEntityCheckConstraint> getCheckConstraints()
  {
    return checkConstraints;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IEntityScripts getEntityScripts()
  {
    return entityScripts;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEntityScripts(IEntityScripts entityScripts)
  {
    checkReadOnlyMode();
    this.entityScripts = entityScripts;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Each held part is registered through addReference before super.getReferences returns the
    // internal reference list.
    addReference(attributes);
    addReference(pkAttributes);
    addReference(uniqueConstraints);
    addReference(checkConstraints);
    if (entityScripts != null)
    {
      addReference(entityScripts);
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
    readOnly(attributes);
    readOnly(pkAttributes);
    readOnly(uniqueConstraints);
    readOnly(checkConstraints);
    readOnly(entityScripts);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(super.toString());
    List<String> names = new ArrayList<String>();
    for (IDBAttribute attr : attributes)
    {
      names.add(attr.getName());
    }
    buffer.append("  attributes: " + names + "\n");
    if (pkAttributes != null)
    {
      names = new ArrayList<String>();
      for (IDBRefAttribute attr : pkAttributes)
      {
        names.add(attr.getName());
      }
      buffer.append("  pkAttributes: " + names + "\n");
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
    // The cast below depends on super.equals returning false for objects that are not of a
    // matching type.
    if (!super.equals(o))
    {
      return false;
    }
    AbstractEntity other = (AbstractEntity) o;
    return attributes.equals(other.attributes) && (pkAttributes == null ? other.pkAttributes == null : pkAttributes.equals(other.pkAttributes))
        && uniqueConstraints.equals(other.uniqueConstraints) && checkConstraints.equals(other.checkConstraints)
        && (entityScripts == null ? other.entityScripts == null : entityScripts.equals(other.entityScripts));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    // Only the inherited hash and the attribute list go in; entities that are equal always share
    // both, so the hash agrees with equals even though constraints and scripts are left out.
    hashCode = PRIME * hashCode + attributes.hashCode();
    return hashCode;
  }

  /**
   * Clones the entity with copies of its attributes; the own attributes get the clone as parent
   * (view attributes taken from a table keep the table). The primary key and constraint
   * attributes of the clone refer to these copies.
   * 
   * @return the clone
   */
  @Override
  public AbstractEntity clone()
  {
    // super.clone also clones the meta data references; every list is then replaced so the clone
    // shares no list with this entity.
    AbstractEntity sym = (AbstractEntity) super.clone();
    sym.attributes = new ArrayList<IDBAttribute>();
    for (IDBAttribute attr : attributes)
    {
      IDBAttribute a = attr.clone();
      // Only attributes owned by this entity are reparented to the clone; an attribute whose
      // parent is another entity keeps that parent.
      if (attr.getParent() == this)
      {
        a.setParent(sym);
      }
      sym.attributes.add(a);
    }
    if (pkAttributes != null)
    {
      sym.pkAttributes = new ArrayList<IDBRefAttribute>();
      for (IDBRefAttribute ref : pkAttributes)
      {
        // The call is made on sym, so getAttribute searches the copied attributes filled above;
        // calling it on this would point the references back at the original's attributes.
        sym.pkAttributes.add(sym.cloneRefAttribute(ref));
      }
    }
    sym.uniqueConstraints = new ArrayList<IEntityUniqueConstraint>();
    for (IEntityUniqueConstraint c : uniqueConstraints)
    {
      IEntityUniqueConstraint uc = c.clone();
      // The constraint clone is reparented before its attribute list is rebuilt from the clone's
      // attributes.
      uc.setParent(sym);
      if (c.getConstraintAttributes() != null)
      {
        List<IDBRefAttribute> refs = new ArrayList<IDBRefAttribute>();
        for (IDBRefAttribute ref : c.getConstraintAttributes())
        {
          refs.add(sym.cloneRefAttribute(ref));
        }
        uc.setConstraintAttributes(refs);
      }
      sym.uniqueConstraints.add(uc);
    }
    sym.checkConstraints = new ArrayList<IEntityCheckConstraint>();
    for (IEntityCheckConstraint c : checkConstraints)
    {
      IEntityCheckConstraint cc = c.clone();
      cc.setParent(sym);
      sym.checkConstraints.add(cc);
    }
    if (entityScripts != null)
    {
      sym.entityScripts = entityScripts.clone();
      // The scripts clone gets the entity clone as parent, like the constraints above.
      sym.entityScripts.setParent(sym);
    }
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    boolean result = super.compareModel(status, modelElement);
    // The cast assumes the element being compared is an entity as well.
    IEntity element = (IEntity) modelElement;
    // Each comparison runs whatever the earlier results were, and any one returning true makes the
    // result true; unique and check constraints take no part in the comparison.
    if (ModelCompareHelper.getInstance().compare(status, this, getAttributes(), element, element.getAttributes(), DatabaseModelCompareElementType.ATTRIBUTE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getPkAttributes(), element, element.getPkAttributes(), DatabaseModelCompareElementType.CONSTRAINT_ATTRIBUTE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getEntityScripts(), element, element.getEntityScripts(), DatabaseModelCompareElementType.CREATE_SCRIPTS))
    {
      result = true;
    }
    return result;
  }

  /**
   * Clones a reference attribute and points it to the attribute of this entity with the same
   * name.
   * 
   * @param ref the reference attribute
   * @return the clone
   */
  private IDBRefAttribute cloneRefAttribute(IDBRefAttribute ref)
  {
    IDBRefAttribute r = ref.clone();
    if (ref.getDBAttributeRef() != null)
    {
      // The match is by name only; if this entity has no attribute of that name, r keeps whatever
      // target ref.clone() gave it.
      IDBAttribute a = getAttribute(ref.getDBAttributeRef().getName());
      if (a != null)
      {
        r.setDBAttributeRef(a);
      }
    }
    return r;
  }

  /**
   * Returns the position of the attribute with the given name.
   * 
   * @param name the name
   * @return the position or -1
   */
  private int indexOfAttribute(String name)
  {
    if (name == null)
    {
      return -1;
    }
    for (int i = 0; i < attributes.size(); i++)
    {
      String n = attributes.get(i).getName();
      // isCaseSensitive is false unless set, so by default "Id" finds an attribute named "ID";
      // once it is set, only "ID" does.
      if (isCaseSensitive() ? name.equals(n) : name.equalsIgnoreCase(n))
      {
        return i;
      }
    }
    return -1;
  }
}

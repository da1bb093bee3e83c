package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.database.IBaseDBObject;
import torvatra.model.impl.AbstractModelElementReferenceImpl;

/**
 * The common part of the named objects of a database model: id, sort order, alias, description,
 * meta data references and the case sensitive flag.
 */
public abstract class AbstractBaseObject extends AbstractModelElementReferenceImpl implements IBaseDBObject
{
  /** The serial version UID. */
  private static final long serialVersionUID = -2316593526874911407L;

  /** The id. */
  private Integer id;

  /** The sort order. */
  private Integer sortOrder;

  /** The alias. */
  private String alias;

  /** The description. */
  private String description;

  /** The meta data references. */
  private IMetaDataReferences metaDataReferences;

  /** True if the names are case sensitive. */
  private boolean caseSensitive;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param parent the parent or null
   */
  public AbstractBaseObject(String name, IModelElement parent)
  {
    super(name, parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getId()
  {
    return id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setId(Integer id)
  {
    // Every setter checks the read only mode before it writes a field.
    checkReadOnlyMode();
    this.id = id;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Integer getSortOrder()
  {
    return sortOrder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSortOrder(Integer sortOrder)
  {
    checkReadOnlyMode();
    this.sortOrder = sortOrder;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getAlias()
  {
    return alias;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAlias(String alias)
  {
    checkReadOnlyMode();
    this.alias = alias;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription()
  {
    return description;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDescription(String description)
  {
    checkReadOnlyMode();
    this.description = description;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IMetaDataReferences getMetaDataReferences()
  {
    return metaDataReferences;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMetaDataReferences(IMetaDataReferences metaDataReferences)
  {
    checkReadOnlyMode();
    this.metaDataReferences = metaDataReferences;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isCaseSensitive()
  {
    return caseSensitive;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setIsCaseSensitive(boolean isCaseSensitive)
  {
    checkReadOnlyMode();
    this.caseSensitive = isCaseSensitive;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    // The meta data references are locked together with this object, so they cannot be changed
    // through the getter afterwards.
    readOnly(metaDataReferences);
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
    // The cast below relies on super.equals rejecting objects that are not of this type.
    if (!super.equals(o))
    {
      return false;
    }
    AbstractBaseObject other = (AbstractBaseObject) o;
    // Id, sort order, meta data references and the case sensitive flag take no part in equality.
    return (alias == null ? other.alias == null : alias.equals(other.alias))
        && (description == null ? other.description == null : description.equals(other.description));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Alias and description are left out of the hash. This stays consistent with equals, because
    // objects that are equal here are also equal for the super class.
    return super.hashCode();
  }

  /**
   * Returns the common values, one per line, e.g. "  name: T\n  id: 1\n".
   * 
   * @return the common values
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    // The name is always printed, even when null. The other values are printed only when set.
    buffer.append("  name: " + getName() + "\n");
    if (id != null)
    {
      buffer.append("  id: " + id + "\n");
    }
    if (sortOrder != null)
    {
      buffer.append("  sortOrder: " + sortOrder + "\n");
    }
    if (alias != null)
    {
      buffer.append("  alias: " + alias + "\n");
    }
    if (description != null)
    {
      buffer.append("  description: " + description + "\n");
    }
    return buffer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractBaseObject clone()
  {
    AbstractBaseObject sym = (AbstractBaseObject) super.clone();
    // super.clone leaves the clone sharing the same references object. A copy keeps changes on one
    // side from reaching the other.
    if (metaDataReferences != null)
    {
      sym.metaDataReferences = metaDataReferences.clone();
    }
    return sym;
  }
}

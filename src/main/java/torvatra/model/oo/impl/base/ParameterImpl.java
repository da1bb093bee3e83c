package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IParameter;

/**
 * A parameter of a constructor or method.
 */
public class ParameterImpl extends AbstractModelElementReferenceImpl implements IParameter
{
  /** serialVersionUID */
  private static final long serialVersionUID = 2571946302218764531L;

  /** The modifiers. */
  private IModifiers modifiers;

  /** The type. */
  private IDeclarationType type;

  /** The comment (the javadoc text of the parameter). */
  private String comment;

  /** The meta data references. */
  private IMetaDataReferences metaData;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param type the type name
   * @param parent the parent element
   */
  public ParameterImpl(String name, String type, IModelElement parent)
  {
    // The type name is wrapped as it is, without being parsed.
    this(name, new DeclarationTypeImpl(type), parent);
  }

  /**
   * Constructor.
   * 
   * @param name the name
   * @param type the type
   * @param parent the parent element
   */
  public ParameterImpl(String name, IDeclarationType type, IModelElement parent)
  {
    // This leaves the parameter without modifiers, comment or meta data.
    this(name, null, type, null, null, parent);
  }

  /**
   * Constructor.
   * 
   * @param name the name
   * @param modifiers the modifiers
   * @param type the type
   * @param comment the comment
   * @param metaData the meta data references
   * @param parent the parent element
   */
  public ParameterImpl(String name, IModifiers modifiers, IDeclarationType type, String comment,
      IMetaDataReferences metaData, IModelElement parent)
  {
    super(name, parent);
    this.modifiers = modifiers;
    this.type = type;
    this.comment = comment;
    this.metaData = metaData;
    // References are registered here once. getReferences rebuilds them, so a later setType shows
    // up there.
    addReference(type);
    addReference(metaData);
  }

  /**
   * @see torvatra.model.oo.base.IParameter#getType()
   */
  @Override
  public IDeclarationType getType()
  {
    return type;
  }

  /**
   * @see torvatra.model.oo.base.IParameter#setType(torvatra.model.oo.base.IDeclarationType)
   */
  @Override
  public void setType(IDeclarationType type)
  {
    checkReadOnlyMode();
    this.type = type;
  }

  /**
   * @see torvatra.model.oo.base.IParameter#getModifiers()
   */
  @Override
  public IModifiers getModifiers()
  {
    return modifiers;
  }

  /**
   * @see torvatra.model.oo.base.IParameter#getMetaDataReferences()
   */
  @Override
  public IMetaDataReferences getMetaDataReferences()
  {
    return metaData;
  }

  /**
   * @see torvatra.model.oo.base.IParameter#getComment()
   */
  @Override
  public String getComment()
  {
    return comment;
  }

  /**
   * @see torvatra.model.oo.base.IParameter#setComment(java.lang.String)
   */
  @Override
  public void setComment(String comment)
  {
    checkReadOnlyMode();
    this.comment = comment;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    addReference(type);
    addReference(metaData);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    if (modifiers != null)
    {
      // The modifiers' text is appended as it is, with no separator added.
      buffer.append(modifiers);
    }
    if (type != null)
    {
      buffer.append(type).append(' ');
    }
    // The name is always appended, even without modifiers or type.
    buffer.append(getName());
    return buffer.toString();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Only the name (through super), type and modifiers go into the hash, matching equals. Comment
    // and meta data do not.
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (type != null)
    {
      result = PRIME * result + type.hashCode();
    }
    if (modifiers != null)
    {
      result = PRIME * result + modifiers.hashCode();
    }
    return result;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    // This cast relies on super.equals having returned false for objects of other classes.
    ParameterImpl other = (ParameterImpl) oth;
    // Parameters that differ only in comment or meta data are equal.
    if (type == null ? other.type != null : !type.equals(other.type))
    {
      return false;
    }
    if (modifiers == null ? other.modifiers != null : !modifiers.equals(other.modifiers))
    {
      return false;
    }
    return true;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public ParameterImpl clone()
  {
    // Modifiers, type and meta data are cloned one by one. The comment string is shared, which is
    // harmless because strings are immutable.
    ParameterImpl sym = (ParameterImpl) super.clone();
    if (modifiers != null)
    {
      sym.modifiers = modifiers.clone();
    }
    if (type != null)
    {
      sym.type = type.clone();
    }
    if (metaData != null)
    {
      sym.metaData = metaData.clone();
    }
    return sym;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    readOnly(modifiers);
    readOnly(type);
    // Read-only mode cascades to modifiers, type and meta data.
    readOnly(metaData);
  }
}

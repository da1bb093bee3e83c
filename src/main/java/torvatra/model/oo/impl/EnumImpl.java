/*
 * Models an enumeration declaration on top of TypeImpl, adding three members: the implemented
 * interfaces, the constructors and the enum constants, which are kept in a map keyed by constant
 * name. The add methods call checkReadOnlyMode, reparent the new member to this enumeration and
 * create the container on first use. The remove methods drop a whole container back to null.
 * hashCode, equals, clone, getReferences and readOnly each run the superclass version first and
 * then handle these three members.
 */
package torvatra.model.oo.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.TypeImpl;
import torvatra.util.NaturalOrderMap;

/**
 * Default generic implementation of {@link IEnum}.
 *
 * @see IEnum Enumeration definition
 *
 */
@SuppressWarnings("unchecked")
public class EnumImpl extends TypeImpl implements IEnum
{

  /**  The enumeration identifier */
  public static final String ENUM = "enum";

  /** Serial id */
  private static final long serialVersionUID = -6760691564659636024L;

  /** The list of implemented interfaces */
  private List<IImplement> implementations = null;

  /** The constructors */
  private List<IConstructor> constructors = null;

  /** The enumeration type definition. */
  private Map<String, IEnumType> enumTypes = null;

  /**
   * Default constructor.
   *
   * @param enumName the name of this enumeration
   * @param modifiers the modifiers
   */
  public EnumImpl(String enumName, IModifiers modifiers)
  {
    // Genericity, meta data and parent are all passed on as null.
    this(enumName, null, modifiers, null, null);
  }

  /**
   * Constructor.
   *
   * @param enumName the name of this enumeration
   * @param genericType the generic type or <code>null</code>
   * @param modifiers the modifiers
   * @param metaData the meta data or <code>null</code>
   * @param parent the parent or <code>null</code>
   */
  public EnumImpl(String enumName, IGenericType genericType, IModifiers modifiers, IMetaDataReferences metaData, IModelElement parent)
  {
    super(enumName, genericType, modifiers, metaData, parent);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean hasConstructors()
  {
    // A list that was created but is now empty also counts as having no constructors.
    if ((constructors == null)||(constructors.isEmpty()))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getTypeIdentifier()
  {
    return ENUM;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IConstructor addConstructor(IConstructor sym)
  {
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    // The constructor is reparented before being appended; repeated entries are allowed.
    sym.setParent(this);
    if (constructors == null)
    {
      constructors = new ArrayList<IConstructor>();
    }
    constructors.add(sym);
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeConstructors()
  {
    checkReadOnlyMode();
    // This discards the whole list, so getConstructors returns null afterwards rather than an
    // empty list.
    constructors = null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IConstructor> getConstructors()
  {
    return constructors;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IImplement addImplements(IImplement sym)
  {
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (implementations == null)
    {
      implementations = new ArrayList<IImplement>();
    }
    implementations.add(sym);
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeImplementations()
  {
    checkReadOnlyMode();
    implementations = null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IImplement> getImplements()
  {
    return implementations;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setImplements(List<IImplement> implementations)
  {
    checkReadOnlyMode();
    // The given list is stored as is, without reparenting its entries, so later changes made
    // through that list reach this enumeration.
    this.implementations = implementations;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean hasImplements()
  {
    if ((implementations == null) || (implementations.isEmpty()))
    {
      return false;
    }
    return true;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public IEnumType addEnumType(IEnumType sym)
  {
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (enumTypes == null)
    {
      enumTypes = new NaturalOrderMap<String, IEnumType>();
    }
    // Map.put replaces an existing constant of the same name, so adding "RED" twice keeps only the
    // last one, while the earlier one still has this enumeration as its parent.
    enumTypes.put(sym.getName(), sym);
    return sym;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean containsEnumType(String enumType)
  {
    // False both when no constant was ever added and when the name is absent.
    if ((enumTypes != null) && (enumTypes.containsKey(enumType)))
    {
      return true;
    }
    return false;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public IEnumType getEnumType(String enumType)
  {
    if (enumTypes != null)
    {
      IEnumType t = enumTypes.get(enumType);
      if (t != null)
      {
        return t;
      }
    }
    return null;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public void removeEnumTypes()
  {
    checkReadOnlyMode();
    enumTypes = null;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IEnumType> getEnumTypes()
  {
    if (enumTypes == null)
    {
      return null;
    }
    // A new list is returned each time, so changing it does not affect the stored constants,
    // unlike getConstructors and getImplements.
    return new ArrayList<IEnumType>(enumTypes.values());
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public void  setEnumTypes(List<IEnumType> enumTypes)
  {
    checkReadOnlyMode();
    // A fresh map is created even when the argument is null, so afterwards hasEnumTypes is false
    // but getEnumTypes returns an empty list instead of null. The entries are keyed by name
    // without being reparented, and a later entry replaces an earlier one with the same name.
    this.enumTypes = new NaturalOrderMap<String, IEnumType>();
    if (enumTypes != null)
    {
      for (IEnumType t : enumTypes)
      {
        this.enumTypes.put(t.getName(), t);
      }
    }
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean hasEnumTypes()
  {
    if ((enumTypes == null) || (enumTypes.isEmpty()))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // The superclass result is ignored; its call only sets up the shared reference list, to which
    // the three members here are appended.
    super.getReferences();

    addReference(implementations);
    addReference(constructors);
    addReference(enumTypes);
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // The same fold as in the superclass: each non-null member is added as result = 1000003 *
    // result + hash, and null members are skipped.
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (implementations != null)
    {
      result = PRIME * result + implementations.hashCode();
    }
    if (constructors != null)
    {
      result = PRIME * result + constructors.hashCode();
    }
    if (enumTypes != null)
    {
      result = PRIME * result + enumTypes.hashCode();
    }
    return result;
  }

  /**
   * {@inheritDoc}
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

    // The cast relies on super.equals having returned false for any object that is not an
    // EnumImpl.
    final EnumImpl other = (EnumImpl) oth;

    if (implementations == null)
    {
      if (other.implementations != null)
      {
        return false;
      }
    }
    else if (!implementations.equals(other.implementations))
    {
      return false;
    }

    if (constructors == null)
    {
      if (other.constructors != null)
      {
        return false;
      }
    }
    else if (!constructors.equals(other.constructors))
    {
      return false;
    }

    if (enumTypes == null)
    {
      if (other.enumTypes != null)
      {
        return false;
      }
    }
    else if (!enumTypes.equals(other.enumTypes))
    {
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EnumImpl clone()
  {
    EnumImpl sym = (EnumImpl) super.clone();
    if (implementations != null)
    {
      sym.implementations = new ArrayList<IImplement>();
      for (IImplement s : implementations)
      {
        sym.implementations.add(s.clone());
      }
    }
    if (constructors != null)
    {
      sym.constructors = new ArrayList<IConstructor>();
      for (IConstructor s : constructors)
      {
        sym.constructors.add(s.clone());
      }
    }
    if (enumTypes != null)
    {
      sym.enumTypes = new NaturalOrderMap<String, IEnumType>();
      // Each constant is cloned and stored again under its own name, so the copy owns separate
      // constant objects.
      for (IEnumType s : enumTypes.values())
      {
        sym.enumTypes.put(s.getName(), s.clone());
      }
    }
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    // Null members are passed on as well; the lists are cast to raw Collection to pick that form
    // of readOnly, and the map uses its own form.
    readOnly((Collection) implementations);
    readOnly((Collection) constructors);
    readOnly(enumTypes);
  }
}

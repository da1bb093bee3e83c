/*
 * Keeps one package's compilation units in insertion order, with at most one unit per name, and
 * sets itself as each unit's parent. Type lookups scan those units in order. Clone copies the
 * units and the comment, and readOnly passes the same state on to them. Packages sort by name,
 * with a null name sorting like an empty one.
 */
package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.util.ModelElementHelper;

/**
 * A package holding compilation units. Packages are ordered by their name.
 */
public class PackageImpl extends AbstractModelElementReferenceImpl implements IPackage, Comparable<IPackage>
{
  /** serialVersionUID */
  private static final long serialVersionUID = -4716337014021932851L;

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(PackageImpl.class);

  /** The log information. */
  private transient LogInformation logInfo;

  /** The compilation units. */
  private List<ICompilationUnit> compilationUnits;

  /** The comment. */
  private IComment comment;

  /**
   * Constructor.
   * 
   * @param name the package name, "" for the default package
   * @param logInfo the log information
   */
  public PackageImpl(String name, LogInformation logInfo)
  {
    // A package is created without a parent element; only its name goes to the superclass.
    super(name, null);
    this.logInfo = logInfo;
    this.compilationUnits = new ArrayList<ICompilationUnit>();
  }

  /**
   * @see torvatra.model.oo.base.IPackage#addCompilationUnit(torvatra.model.oo.ICompilationUnit)
   */
  @Override
  public ICompilationUnit addCompilationUnit(ICompilationUnit unit)
  {
    // The read-only check comes before the null test, so it applies even when the unit is null.
    checkReadOnlyMode();
    if (unit == null)
    {
      return null;
    }
    // The parent is set before the name search, so the unit points to this package whether it
    // replaces an existing unit or is appended.
    unit.setParent(this);
    // Units are matched by name with a linear scan, and a match is overwritten at its index to
    // keep the order. For example, adding a new B to [A, B] sets index 1, and the list stays at
    // two units.
    for (int i = 0; i < compilationUnits.size(); i++)
    {
      if (compilationUnits.get(i).getName().equals(unit.getName()))
      {
        LOG.debug(logInfo, "Replace compilation unit " + unit.getName() + " in package " + getName());
        compilationUnits.set(i, unit);
        return unit;
      }
    }
    compilationUnits.add(unit);
    return unit;
  }

  /**
   * @see torvatra.model.oo.base.IPackage#getCompilationUnit(java.lang.String)
   */
  @Override
  public ICompilationUnit getCompilationUnit(String name)
  {
    return ModelElementHelper.getInstance().getModelElement(compilationUnits, name);
  }

  /**
   * @see torvatra.model.oo.base.IPackage#getCompilationUnits()
   */
  @Override
  public List<ICompilationUnit> getCompilationUnits()
  {
    // The internal list itself is returned, not a copy.
    return compilationUnits;
  }

  /**
   * @see torvatra.model.oo.base.IPackage#getTypeElement(java.lang.String, boolean)
   */
  @Override
  public IType getTypeElement(String name, boolean isClass)
  {
    if (name == null)
    {
      return null;
    }
    // Units are searched in list order, and the first match wins. With isClass set, each unit is
    // checked for a class before an enumeration; otherwise only interfaces are checked.
    for (ICompilationUnit unit : compilationUnits)
    {
      if (isClass)
      {
        IClass c = unit.getClassElement(name);
        if (c != null)
        {
          return c;
        }
        IEnum e = unit.getEnumeration(name);
        if (e != null)
        {
          return e;
        }
      }
      else
      {
        IInterface i = unit.getInterface(name);
        if (i != null)
        {
          return i;
        }
      }
    }
    return null;
  }

  /**
   * @see torvatra.model.oo.base.IPackage#getComment()
   */
  @Override
  public IComment getComment()
  {
    return comment;
  }

  /**
   * @see torvatra.model.oo.base.IPackage#setComment(torvatra.model.IComment)
   */
  @Override
  public void setComment(IComment comment)
  {
    checkReadOnlyMode();
    this.comment = comment;
  }

  /**
   * Compares the package names.
   * 
   * @param o the other package
   * @return the order of the names
   */
  @Override
  public int compareTo(IPackage o)
  {
    // A null name becomes "", so two packages with null names compare as 0, the same as two
    // default packages.
    String n1 = (getName() == null) ? "" : getName();
    String n2 = (o.getName() == null) ? "" : o.getName();
    return n1.compareTo(n2);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // References are rebuilt on each call, so units added since the last call are included.
    initReferences();
    addReference(compilationUnits);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public PackageImpl clone()
  {
    PackageImpl sym = (PackageImpl) super.clone();
    // The clone gets a fresh list filled through addCompilationUnit, so each cloned unit gets the
    // clone, not this package, as its parent.
    sym.compilationUnits = new ArrayList<ICompilationUnit>();
    for (ICompilationUnit c : compilationUnits)
    {
      sym.addCompilationUnit(c.clone());
    }
    if (comment != null)
    {
      sym.comment = comment.clone();
    }
    return sym;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Read-only mode is passed down to every unit and to the comment.
    super.readOnly();
    readOnly(compilationUnits);
    readOnly(comment);
  }
}

/*
 * Models one source file as an in-memory tree: its name, package, file extension, normal and
 * static imports, top-level classes, interfaces and enumerations, annotation declarations keyed by
 * name, header and footer comments, and a list of other units it depends on. The add methods
 * create each container lazily on first use, so the getters return null until something has been
 * added. The directory path is derived from the package name and cached, and getFullname joins it
 * with the name and extension to form a relative file name. Mutators call checkReadOnlyMode before
 * changing anything, and readOnly passes the read-only state on to every held member.
 */
package torvatra.model.oo.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.model.util.ModelElementHelper;
import torvatra.util.NaturalOrderMap;

/**
 * Default generic implementation of a {@link ICompilationUnit}.
 *
 * @see ICompilationUnit Compilation unit
 *
 */
@SuppressWarnings("unchecked")
public class CompilationUnitImpl extends AbstractModelElementReferenceImpl implements ICompilationUnit
{
  /** Serial id */
  private static final long serialVersionUID = -6038446057443461855L;

  /** The used logger */
  private LogInformation logInfo = null;
  
  /** The import declarations */
  private IImportList imports = null;

  /** The static import declarations */
  private IImportList staticImports = null;

  /** The class declarations */
  private List<IClass> classes = null;
  
  /** The interface declarations */
  private List<IInterface> interfaces = null;
  
  /** The enumeration declarations */
  private List<IEnum> enumerations = null;
  
  /** The annotation declarations */
  private NaturalOrderMap<String, IMetaDataDeclaration> metaDataDeclarations = null;
  
  /** The header comment */
  private IComment headerComment = null;
  
  /** The footer comment */
  private IComment footerComment = null;
  
  /** The path to this compilation unit */
  private String path = null;
  
  /** The file extension */
  private String extensionType = null;
  
  /** The list of dependent compilation units. */
  private List<ICompilationUnit> dependencies = null;

  /**
   * Default constructor
   *
   * @param name a full qualified name (e.g. "java.util.List") or a short name (e.g. "List")
   * @param extension the file extension of this compilation unit e.g. ".java"
   * @param packageSym the package symbol or <code>null</code> for default package
   * @param logInfo the logger information
   */
  public CompilationUnitImpl(String name, String extension, IPackage packageSym, LogInformation logInfo)
  {
    // The superclass receives the name exactly as passed; if it is qualified with the package
    // name, the block below shortens it afterwards.
    super(name, packageSym);
    this.logInfo = logInfo;
    this.extensionType = extension;

    // The package prefix is removed only when the package has a non-empty name and the unit name
    // starts with that name plus a dot, e.g. "java.util.List" in package "java.util" becomes
    // "List", while "List" or "java.io.File" stay unchanged.
    if ((name != null) && (packageSym != null) && (packageSym.getName() != null) && (packageSym.getName().length() > 0) &&
        name.startsWith(packageSym.getName() + "."))
    {
      // Cut the package name
      this.setName(name.substring(packageSym.getName().length() + 1));
    }
    // Every member starts unset; the collections are only created by the first matching add call,
    // which is why the getters and isEmpty must handle null.
    this.path = null;
    this.headerComment = null;
    this.footerComment = null;
    this.imports = null;
    this.staticImports = null;
    this.classes = null;
    this.interfaces = null;
    this.enumerations = null;
    this.metaDataDeclarations = null;
    this.dependencies = null;
    // The call is made for its side effect: it computes and caches the path from the package name
    // visible at this point, and later calls return that cached value even if the package changes.
    this.getPath();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getFileExtension()
  {
    return extensionType;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IClass addClass(IClass sym)
  {
    // The read-only check runs before the null check, so it applies even to a call that would
    // otherwise do nothing. The class is reparented to this unit and appended without any
    // duplicate check.
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (classes == null)
    {
      classes = new ArrayList<IClass>();
    }
    classes.add(sym);
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IInterface addInterface(IInterface sym)
  {
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (interfaces == null)
    {
      interfaces = new ArrayList<IInterface>();
    }
    interfaces.add(sym);
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IEnum addEnumeration(IEnum sym)
  {
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (enumerations == null)
    {
      enumerations = new ArrayList<IEnum>();
    }
    enumerations.add(sym);
    return sym;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean hasMetaDataDeclaration(String name)
  {
    if (metaDataDeclarations == null)
    {
      return false;
    }
    return metaDataDeclarations.containsKey(name);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IMetaDataDeclaration addMetaDataDeclaration(IMetaDataDeclaration sym)
  {
    // The parent is assigned and the map created before the duplicate test, so a declaration
    // rejected as a duplicate still has this unit as its parent.
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }
    sym.setParent(this);
    if (metaDataDeclarations == null)
    {
      metaDataDeclarations = new NaturalOrderMap<String, IMetaDataDeclaration>();
    }

    // Names must be unique: adding a second declaration named "Foo" throws instead of replacing
    // the first one.
    if (metaDataDeclarations.containsKey(sym.getName()))
    {
      throw new IllegalArgumentException("Duplicate annotation: " + sym.getName() + "!");
    }

    metaDataDeclarations.put(sym.getName(), sym);
    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // initReferences runs first, then classes, interfaces, enumerations and the annotation
    // declarations are handed to addReference in that order. Containers that were never created
    // are passed as null.
    initReferences();
    addReference(classes);
    addReference(interfaces);
    addReference(enumerations);
    addReference(getMetaDataDeclarations());
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IImportList getImports()
  {
    // The held list itself is returned, or null when no import was ever added.
    return imports;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IImport addImport(String importText)
  {
    checkReadOnlyMode();
    // Null or empty text returns null without creating the import list.
    if ((importText == null) || (importText.length() == 0))
    {
      return null;
    }
    if (imports == null)
    {
      // The import list gets the package name current at its creation; a later package change is
      // not passed on to it.
      imports = new ImportListImpl(logInfo, getPackageName());
    }
    return imports.addImport(importText);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addImports(IImportList importList)
  {
    // A null list is ignored; otherwise its entries are merged into this unit's list, which is
    // created first if needed.
    checkReadOnlyMode();
    if (importList == null)
    {
      return;
    }
    if (imports == null)
    {
      imports = new ImportListImpl(logInfo, getPackageName());
    }
    imports.addImports(importList);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IImportList getStaticImports()
  {
    return staticImports;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IImport addStaticImport(String importText)
  {
    checkReadOnlyMode();
    // Unlike addImport there is no null or empty check here: the static list is created even when
    // the text is null, and the text goes straight to the list.
    if (staticImports == null)
    {
      staticImports = new ImportListImpl(logInfo, getPackageName());
    }
    return staticImports.addImport(importText);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean containsClass(String className)
  {
    return getClassElement(className) != null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IClass getClassElement(String className)
  {
    // The lookup is delegated to ModelElementHelper over the classes list, which is still null if
    // no class was ever added.
    return ModelElementHelper.getInstance().getModelElement(classes, className);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IClass> getClasses()
  {
    // This is the live internal list, not a copy, or null before the first addClass.
    return classes;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean containsInterface(String interfaceName)
  {
    return getInterface(interfaceName) != null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IInterface getInterface(String interfaceName)
  {
    return ModelElementHelper.getInstance().getModelElement(interfaces, interfaceName);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IInterface> getInterfaces()
  {
    return interfaces;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean containsEnumeration(String enumName)
  {
    return getEnumeration(enumName) != null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IEnum getEnumeration(String enumName)
  {
    return ModelElementHelper.getInstance().getModelElement(enumerations, enumName);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IEnum> getEnumerations()
  {
    return enumerations;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean containsMetaDataDeclaration(String name)
  {
    return getMetaDataDeclaration(name) != null;
  }
  
  /**
   * {@inheritDoc}.
   */
  @Override
  public IMetaDataDeclaration getMetaDataDeclaration(String name)
  {
    if (metaDataDeclarations == null)
    {
      return null;
    }
    // The lookup is an exact map lookup by declaration name.
    return metaDataDeclarations.get(name);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<IMetaDataDeclaration> getMetaDataDeclarations()
  {
    if (metaDataDeclarations == null)
    {
      return null;
    }
    // The map's values are returned as a list, or null when no annotation declaration was ever
    // added.
    return metaDataDeclarations.values();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean isEmpty()
  {
    // Only the four kinds of declarations count: a unit holding just imports, comments or
    // dependencies is still reported as empty.
    if (((interfaces != null) && (interfaces.size() != 0)) || ((classes != null) && (classes.size() != 0)) ||
        ((enumerations != null) && (enumerations.size() != 0)) ||
        ((metaDataDeclarations != null) && (metaDataDeclarations.size() != 0)))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setHeaderComment(IComment headerComment)
  {
    // Passing null clears the comment; only a non-null comment is reparented to this unit.
    checkReadOnlyMode();
    this.headerComment = headerComment;
    if (this.headerComment != null)
    {
      this.headerComment.setParent(this);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IComment getHeaderComment()
  {
    return headerComment;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void setFooterComment(IComment footerComment)
  {
    checkReadOnlyMode();
    this.footerComment = footerComment;
    if (this.footerComment != null)
    {
      this.footerComment.setParent(this);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IComment getFooterComment()
  {
    return footerComment;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getFullQualifiedName()
  {
    // Example: package "java.util" and name "List" give "java.util.List"; with an empty or null
    // package name the result is just "List".
    String fullQualifiedName = getPackageName();
    if ((fullQualifiedName != null) && (fullQualifiedName.length() > 0))
    {
      fullQualifiedName = fullQualifiedName + "." + getName();
    }
    else
    {
      fullQualifiedName = getName();
    }
    return fullQualifiedName;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getFullname()
  {
    // Example: path "java/util", name "List" and extension ".java" give "java/util/List.java";
    // with an empty path the result is "List.java", and a null extension adds nothing.
    String p = getPath();
    if ((p != null) && (p.length() > 0))
    {
      p = p + "/" + getName();
    }
    else
    {
      p = getName();
    }
    if (extensionType != null)
    {
      p = p + extensionType;
    }
    return p;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getPath()
  {
    // The value is computed only while it is null, e.g. "java.util" becomes "java/util". Because
    // getPackageName returns "" when there is no parent, the cached path is "" in that case, and
    // it stays null only if the package itself has a null name.
    if (path == null)
    {
      String packageName = getPackageName();
      if (packageName != null)
      {
        path = packageName.replace('.', '/');
      }
    }

    return path;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getPackageName()
  {
    // Without a parent package this returns "" rather than null, but a package whose getName
    // returns null still yields null.
    IPackage pkg = getPackage();
    String packageName = "";
    if (pkg != null)
    {
      packageName = pkg.getName();
    }
    return packageName;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IPackage getPackage()
  {
    // Whatever parent is set is cast to IPackage, so a parent of any other type makes this throw
    // ClassCastException.
    if (getParent() != null)
    {
      return (IPackage) getParent();
    }
    return null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void addDependence(ICompilationUnit unit)
  {
    checkReadOnlyMode();
    // Nothing is checked here: null and repeated units are appended as given.
    if (dependencies == null)
    {
      dependencies = new ArrayList<ICompilationUnit>();
    }
    dependencies.add(unit);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public List<ICompilationUnit> getDependencies()
  {
    return dependencies;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String toString()
  {
    StringBuilder classNames = new StringBuilder();
    if (classes != null)
    {
      for (IClass c : classes)
      {
        if (classNames.length() > 0)
        {
          classNames.append(", ");
        }
        classNames.append(c.getName());
      }
    }
    StringBuilder interfaceNames = new StringBuilder();
    if (interfaces != null)
    {
      for (IInterface i : interfaces)
      {
        if (interfaceNames.length() > 0)
        {
          interfaceNames.append(", ");
        }
        interfaceNames.append(i.getName());
      }
    }
    StringBuilder enumNames = new StringBuilder();
    if (enumerations != null)
    {
      for (IEnum e : enumerations)
      {
        if (enumNames.length() > 0)
        {
          enumNames.append(", ");
        }
        enumNames.append(e.getName());
      }
    }
    
    StringBuilder metaDataNames = new StringBuilder();
    if (metaDataDeclarations != null)
    {
      for (String m : metaDataDeclarations.keySet())
      {
        if (metaDataNames.length() > 0)
        {
          metaDataNames.append(", ");
        }
        metaDataNames.append(m);
      }
    }
    // The cached path field is printed directly, so it shows null if getPath never produced a
    // value.
    return "CompilationUnitImpl:\nname: " + getName() + "\npath: " + path + "\nextensionType: " +
           extensionType + "\nclass(es): " + classNames + "\ninterface(s): " + interfaceNames + "\nenum(s): " +
           enumNames + "\nmetaData(s): " + metaDataNames + "\n";

  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public int hashCode()
  {
    // Each non-null member is folded in as result = 1000003 * result + hash, in a fixed order, and
    // null members are skipped. The same members that equals compares are used; the dependencies,
    // the extension and the logger are left out of both.
    final int PRIME = 1000003;
    int result = super.hashCode();

    if (imports != null)
    {
      result = PRIME * result + imports.hashCode();
    }
    if (staticImports != null)
    {
      result = PRIME * result + staticImports.hashCode();
    }
    if (classes != null)
    {
      result = PRIME * result + classes.hashCode();
    }
    if (interfaces != null)
    {
      result = PRIME * result + interfaces.hashCode();
    }
    if (enumerations != null)
    {
      result = PRIME * result + enumerations.hashCode();
    }
    if (metaDataDeclarations != null)
    {
      result = PRIME * result + metaDataDeclarations.hashCode();
    }
    if (headerComment != null)
    {
      result = PRIME * result + headerComment.hashCode();
    }
    if (footerComment != null)
    {
      result = PRIME * result + footerComment.hashCode();
    }
    if (path != null)
    {
      result = PRIME * result + path.hashCode();
    }

    return result;
  }

  /**
   * {@inheritDoc}.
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

    // The cast relies on super.equals having returned false for any object that is not a
    // compatible unit.
    final CompilationUnitImpl other = (CompilationUnitImpl) oth;

    if (imports == null)
    {
      if (other.imports != null)
      {
        return false;
      }
    }
    else if (!imports.equals(other.imports))
    {
      return false;
    }

    if (staticImports == null)
    {
      if (other.staticImports != null)
      {
        return false;
      }
    }
    else if (!staticImports.equals(other.staticImports))
    {
      return false;
    }

    if (classes == null)
    {
      if (other.classes != null)
      {
        return false;
      }
    }
    else if (!classes.equals(other.classes))
    {
      return false;
    }

    if (interfaces == null)
    {
      if (other.interfaces != null)
      {
        return false;
      }
    }
    else if (!interfaces.equals(other.interfaces))
    {
      return false;
    }

    if (enumerations == null)
    {
      if (other.enumerations != null)
      {
        return false;
      }
    }
    else if (!enumerations.equals(other.enumerations))
    {
      return false;
    }

    if (metaDataDeclarations == null)
    {
      if (other.metaDataDeclarations != null)
      {
        return false;
      }
    }
    else if (!metaDataDeclarations.equals(other.metaDataDeclarations))
    {
      return false;
    }

    if (headerComment == null)
    {
      if (other.headerComment != null)
      {
        return false;
      }
    }
    else if (!headerComment.equals(other.headerComment))
    {
      return false;
    }

    if (footerComment == null)
    {
      if (other.footerComment != null)
      {
        return false;
      }
    }
    else if (!footerComment.equals(other.footerComment))
    {
      return false;
    }

    // The cached path field is compared directly rather than through getPath.
    if (path == null)
    {
      if (other.path != null)
      {
        return false;
      }
    }
    else if (!path.equals(other.path))
    {
      return false;
    }

    return true;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public CompilationUnitImpl clone()
  {
    // Comments, import lists, classes, interfaces, enumerations and annotation declarations are
    // cloned one by one, so the copy gets its own member objects.
    CompilationUnitImpl sym = (CompilationUnitImpl) super.clone();
    sym.path = path;

    if (headerComment != null)
    {
      sym.headerComment = headerComment.clone();
    }
    if (footerComment != null)
    {
      sym.footerComment = footerComment.clone();
    }
    if (imports != null)
    {
      sym.imports = imports.clone();
    }
    if (staticImports != null)
    {
      sym.staticImports = staticImports.clone();
    }
    if (classes != null)
    {
      sym.classes = new ArrayList<IClass>();
      for (IClass s : classes)
      {
        sym.classes.add(s.clone());
      }
    }
    if (interfaces != null)
    {
      sym.interfaces = new ArrayList<IInterface>();
      for (IInterface s : interfaces)
      {
        sym.interfaces.add(s.clone());
      }
    }
    if (enumerations != null)
    {
      sym.enumerations = new ArrayList<IEnum>();
      for (IEnum s : enumerations)
      {
        sym.enumerations.add(s.clone());
      }
    }
    if (metaDataDeclarations != null)
    {
      sym.metaDataDeclarations = new NaturalOrderMap<String, IMetaDataDeclaration>();
      for (Iterator<String> it = metaDataDeclarations.keySet().iterator(); it.hasNext();)
      {
        String name = it.next();
        IMetaDataDeclaration s = metaDataDeclarations.get(name);
        // The clone is stored under the declaration's own name rather than the key read from the
        // iterator.
        sym.metaDataDeclarations.put(s.getName(), s.clone());
      }
    }

    if (dependencies != null)
    {
      // Only the list is copied: the copy refers to the same dependent unit objects.
      sym.dependencies = new ArrayList<ICompilationUnit>(dependencies);
    }

    return sym;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public void readOnly()
  {
    // Each member is passed on, including those that are still null; the lists are cast to raw
    // Collection so the collection form of readOnly is chosen.
    super.readOnly();
    readOnly(imports);
    readOnly(staticImports);
    readOnly((Collection) classes);
    readOnly((Collection) interfaces);
    readOnly((Collection) enumerations);
    readOnly(metaDataDeclarations);
    readOnly(headerComment);
    readOnly(footerComment);
    readOnly((Collection) dependencies);
  }
}

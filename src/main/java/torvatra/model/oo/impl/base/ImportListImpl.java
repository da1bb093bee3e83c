/*
 * Keeps a compilation unit's imports in insertion order, with each distinct trimmed name held
 * once. Both single-import adders and the bulk adder end in addImport(String), which does the
 * trimming and the duplicate check. Lookups match an import by its full name or by the text after
 * its last dot. getImports filters the held list for output, while getAllAvailableImports returns
 * it unfiltered. clone and readOnly carry over to every held import.
 */
package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.impl.AbstractModelElement;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;

/**
 * The imports of a compilation unit, in the order they were added. An import of the same name is
 * held once.
 */
public class ImportListImpl extends AbstractModelElement implements IImportList
{
  /** serialVersionUID */
  private static final long serialVersionUID = 5290418866172903471L;

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ImportListImpl.class);

  /** The package that implicitly imports everything. */
  private static final String JAVA_LANG = "java.lang";

  /** The log information. */
  private transient LogInformation logInfo;

  /** The package of the compilation unit, or null. */
  private String packageName;

  /** The imports. */
  private List<IImport> imports;

  /**
   * Constructor.
   * 
   * @param logInfo the log information
   * @param packageName the package of the compilation unit, or null
   */
  public ImportListImpl(LogInformation logInfo, String packageName)
  {
    // The element's own name is the compilation unit's package name, and the element has no
    // parent.
    super(packageName, null);
    this.logInfo = logInfo;
    this.packageName = packageName;
    this.imports = new ArrayList<IImport>();
  }

  /**
   * @see torvatra.model.oo.base.IImportList#addImport(java.lang.String)
   */
  @Override
  public IImport addImport(String importText)
  {
    checkReadOnlyMode();
    if (importText == null || importText.trim().length() == 0)
    {
      return null;
    }
    // Trimming before the duplicate check makes " java.util.List " and "java.util.List" the same
    // entry; the existing entry is returned and nothing is logged.
    String name = importText.trim();
    for (IImport i : imports)
    {
      if (name.equals(i.getName()))
      {
        return i;
      }
    }
    IImport sym = new ImportImpl(name, this);
    imports.add(sym);
    if (LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "Add import " + name);
    }
    return sym;
  }

  /**
   * @see torvatra.model.oo.base.IImportList#addImport(torvatra.model.oo.base.IDeclarationType)
   */
  @Override
  public IImport addImport(IDeclarationType type)
  {
    if (type == null)
    {
      return null;
    }
    // Passes the declaration type's type text on, so the same trimming, blank and duplicate rules
    // apply to it.
    return addImport(type.getType());
  }

  /**
   * @see torvatra.model.oo.base.IImportList#addImports(torvatra.model.oo.base.IImportList)
   */
  @Override
  public void addImports(IImportList importList)
  {
    if (importList == null)
    {
      return;
    }
    // Names are re-added one at a time, so names already held here are skipped and new ones keep
    // the other list's order.
    for (IImport i : importList.getAllAvailableImports())
    {
      addImport(i.getName());
    }
  }

  /**
   * @see torvatra.model.oo.base.IImportList#get(java.lang.String)
   */
  @Override
  public IImport get(String name)
  {
    if (name == null)
    {
      return null;
    }
    for (IImport i : imports)
    {
      // A full name or a simple name matches, so "List" finds "java.util.List". When two imports
      // share a simple name, the one added first wins. The cast relies on entries being
      // ImportImpl, as addImport creates them.
      if (name.equals(i.getName()) || name.equals(((ImportImpl) i).getSimpleName()))
      {
        return i;
      }
    }
    return null;
  }

  /**
   * @see torvatra.model.oo.base.IImportList#containsClassName(java.lang.String)
   */
  @Override
  public boolean containsClassName(String className)
  {
    return get(className) != null;
  }

  /**
   * @see torvatra.model.oo.base.IImportList#getImports()
   */
  @Override
  public List<IImport> getImports()
  {
    List<IImport> result = new ArrayList<IImport>();
    for (IImport i : imports)
    {
      String pkg = ((ImportImpl) i).getPackagePart();
      // Leaves out imports that need no import statement. With packageName "a.b":
      // "java.lang.String" is dropped for java.lang, "a.b.Foo" for the own package, and "Foo" for
      // having no package part, while "java.util.List" is kept.
      if (JAVA_LANG.equals(pkg) || (packageName != null && packageName.equals(pkg)) || pkg.length() == 0)
      {
        continue;
      }
      result.add(i);
    }
    return result;
  }

  /**
   * @see torvatra.model.oo.base.IImportList#getAllAvailableImports()
   */
  @Override
  public List<IImport> getAllAvailableImports()
  {
    // Returns the held list itself, unfiltered, rather than a copy.
    return imports;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    return imports.toString();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Only the imports feed the hash; equals also requires equal imports, so equal objects still
    // get equal hashes.
    return imports.hashCode();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#equals(java.lang.Object)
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
    return imports.equals(((ImportListImpl) oth).imports);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#clone()
   */
  @Override
  public ImportListImpl clone()
  {
    ImportListImpl sym = (ImportListImpl) super.clone();
    // A fresh list of cloned imports, each re-parented to the copy, keeps the copy and the
    // original from sharing entries.
    sym.imports = new ArrayList<IImport>();
    for (IImport i : imports)
    {
      IImport c = i.clone();
      c.setParent(sym);
      sym.imports.add(c);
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
    // Read-only mode is passed on to each held import.
    readOnly(imports);
  }
}

/*
 * Builds an object-oriented model step by step as a source reader reports packages, compilation
 * units, types and their members. Shared state records where the next element goes: the current
 * package, the current compilation unit, a stack of open types, the last type recorded for each
 * unit, and the last method, constructor or static block. Callers must therefore report elements
 * in source order: a package, then a unit, then a type, then its members, closing each nested type
 * before its enclosing one. Qualified-name lookups resolve a package through the name map and then
 * a unit within it. Another repository can be merged in by cloning its units into this one.
 */
package torvatra.model.oo.impl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.IStereotype;
import torvatra.model.compare.IModelComparable;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.impl.AbstractModelRepository;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.EnumTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.PackageImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.base.StaticBlockImpl;
import torvatra.util.NaturalOrderSet;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Reverse engineering implementation of the {@link IOOModelRepository} interface to support writing elements into the repository.
 * The method calls must in the same order as writing the elements, to support the reverse engineering.
 */
public class WritableOOModelRepositoryImpl extends AbstractModelRepository 
                    implements IWritableOOModelRepository, IModelComparable<IWritableOOModelRepository>
{
  /** the log framework. */
  private static Logger log = Logger.getLogger(WritableOOModelRepositoryImpl.class);

  /** the default log information. */
  private LogInformation logInfo;
  
  /** the packages. */
  private Set<IPackage> packages;

  /** the package map. */
  private Map<String, IPackage> packageMap;
  
  /** the (reverse engineering) stack to hold the current classes and enumerations. */ 
  private Stack<IType> stack;
  
  /** the default file suffix of the compilation units. */
  private String defaultFileSuffix;
  
  /** the current package. */
  private IPackage currentPackage;
  
  /** The reverse engineering compilation unit. */
  private ICompilationUnit compilationUnit;
  
  /** map that contains the current compilation unit type (for reverse engineering). */
  private Map<String, IType> compilationUnitLastType;
  
  /**
   * Default constructor.
   * @param logInfo the log information.
   * @param modelInfo the model information.
   * @param defaultFileSuffix the default file suffix of the compilation units.
   */
  public WritableOOModelRepositoryImpl(LogInformation logInfo, IModelInformation modelInfo, String defaultFileSuffix)
  {
    super(modelInfo);
    this.logInfo = logInfo;
    this.defaultFileSuffix = defaultFileSuffix;
    // The TreeSet orders packages by their natural ordering, and its add returns false for a
    // package that compares equal to one already stored; addPackageEntry relies on that.
    this.packages = new TreeSet<IPackage>();
    // Gives direct lookup by package name. A ConcurrentHashMap rejects null keys, so addPackage
    // maps a null name to "" and getPackage checks for null before any map call.
    this.packageMap = new ConcurrentHashMap<String, IPackage>();
    this.stack = new Stack<IType>();
    // Keyed by compilation unit name; holds the type most recently opened in that unit, so
    // getCurrentType still has a target once the stack is empty.
    this.compilationUnitLastType = new ConcurrentHashMap<String, IType>();
    // Clears the freshly created collections and sets the current package, unit and method to
    // null, so a new repository starts in the same state as one that has been reset.
    this.reset();
  }

  /**
   * {@inheritDoc}
   */
  public void setModelInformation(IModelInformation modelInfo)
  {
    super.setModelInformation(modelInfo);
  }
  
  /**
   * {@inheritDoc}
   */
  public void reset()
  {
    // The inherited read-only check runs before any state is cleared.
    checkReadOnlyMode();
    
    this.packages.clear();
    this.packageMap.clear();
    this.stack.clear();
    this.compilationUnitLastType.clear();
    this.currentPackage = null;
    this.compilationUnit = null;
    // Clearing the last method keeps later parameters, exceptions and code blocks from attaching
    // to a method reported before the reset.
    this.currentMethod = null;
  }
  
  /**
   * {@inheritDoc}
   */
  public Set<IPackage> getPackages()
  {
    // Returns the field itself rather than a copy, so callers see packages added later.
    return this.packages;
  }

  /**
   * {@inheritDoc}
   */
  public Set<IStereotype> getStereotypes()
  {
    // Visits every unit of every package and merges the stereotypes of its classes, interfaces and
    // enumerations into one set.
    Set<IStereotype> stereotypeSet = new NaturalOrderSet<IStereotype>();
    
    for (IPackage pkg : packages)
    {
      for (ICompilationUnit c : pkg.getCompilationUnits())
      {
        readStereotypes(stereotypeSet, c.getClasses());
        readStereotypes(stereotypeSet, c.getInterfaces());
        readStereotypes(stereotypeSet, c.getEnumerations());
      }
    }
    
    return stereotypeSet;
  }

  /**
   * {@inheritDoc}
   */
  public IPackage getCurrentPackage()
  {
    return currentPackage;
  }
  
  /**
   * {@inheritDoc}
   */
  public String getFileExtension()
  {
    return this.defaultFileSuffix;
  }
  
  /**
   * {@inheritDoc}
   */
  public IPackage addPackage(IPackage pkg)
  {
    if (pkg == null)
    {
      return null;
    }
    // Only the name and comment are used, so the passed instance itself is never stored; a new
    // PackageImpl is created, or the registered package with that name is reused.
    return addPackage(pkg.getName(), pkg.getComment());
  }
  
  /**
   * {@inheritDoc}
   */
  public IPackage addPackage(String n, IComment comment)
  {
    String name = n;
    if (name == null)
    {
      // A null name stands for the default package. It also keeps the null key out of the
      // ConcurrentHashMap.
      name = "";
    }
    
    // An unknown name creates and registers a package, and a known name only switches to it. In
    // both cases the result becomes the current package, so repeated calls with one name never
    // create duplicates.
    if (!packageMap.containsKey(name))
    {
      IPackage sym = new PackageImpl(name, logInfo);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      // addPackageEntry returns the new package, the equal-named package already in the set, or
      // null.
      currentPackage = addPackageEntry(sym, packages);
      if (currentPackage != null)
      {
        // Registered under the stored package's own name, which matches the key that later calls
        // to getPackage and closePackage use.
        packageMap.put(currentPackage.getName(), currentPackage);
      }
    }
    else
    {
      IPackage sym = packageMap.get(name);
      currentPackage = sym;
    }
    // The current compilation unit ends with its package: a unit of another package (for example
    // the last unit of an earlier plug-in) is no longer current.
    if (this.compilationUnit != null && this.compilationUnit.getPackage() != currentPackage)
    {
      this.compilationUnit = null;
    }
    return currentPackage;
  }
  
  /**
   * {@inheritDoc}
   */
  public IPackage getPackage(String name)
  {
    if (name == null)
    {
      // Needed because ConcurrentHashMap.containsKey throws on a null key.
      return null;
    }
    if (!packageMap.containsKey(name))
    {
      return null;
    }
    return packageMap.get(name);
  }
  
  /**
   * {@inheritDoc}
   */
  public void closePackage()
  {
    // With no current package there is no parent to move to, so the call does nothing.
    if (this.currentPackage == null)
    {
      return;
    }
    
    // Moves to the parent package by cutting the last dotted segment. For example, "a.b.c" gives
    // "a.b". If that parent was never added, the map returns null and the current package becomes
    // null.
    String n = this.currentPackage.getName();
    int idx = n.lastIndexOf('.');
    if (idx > 0)
    {
      n = n.substring(0, idx);
      if (n.length() > 0)
      {
        this.currentPackage = packageMap.get(n);
      }
    }
    else
    {
      // first package will be ""
      this.currentPackage = packageMap.get("");
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public ICompilationUnit getCompilationUnit(String name)
  {
    if (name == null)
    {
      return null;
    }
    // The result is used as the package part of the name. If there is none, or no such package is
    // registered, the whole name is looked up in the current package instead.
    String packageName = FileGeneratorUtil.cutClassNameFromPackage(name);
    if (packageName == null)
    {
      if (this.getCurrentPackage() != null)
      {
        return this.getCurrentPackage().getCompilationUnit(name);
      }
      return null;
    }
    IPackage thePackage = this.getPackage(packageName);
    if (thePackage == null)
    {
      if (this.getCurrentPackage() != null)
      {
        return this.getCurrentPackage().getCompilationUnit(name);
      }
      return null;
    }
    String className = FileGeneratorUtil.cutPackageName(name);
    if (className == null)
    {
      return null;
    }
    // The suffix test runs on a lowercased copy, so "Foo.JAVA" with the suffix ".java" yields
    // "Foo". A suffix containing upper-case letters never matches.
    if (this.defaultFileSuffix != null && className.toLowerCase().endsWith(this.defaultFileSuffix))
    {
      className = className.substring(0, className.length() - this.defaultFileSuffix.length());
    }
    return thePackage.getCompilationUnit(className);
  }
  
  /**
   * {@inheritDoc}
   */
  public IInterface getInterface(String name)
  {
    if (name == null)
    {
      return null;
    }
    // Finds the unit named after the type, then the interface with the same short name inside it.
    // For example, "a.b.Foo" finds unit Foo in package a.b and then interface Foo in that unit.
    ICompilationUnit theCompiulationUnit = this.getCompilationUnit(name);
    if (theCompiulationUnit == null)
    {
      return null;
    }
    String interfaceName = FileGeneratorUtil.cutPackageName(name);
    if (interfaceName == null)
    {
      return null;
    }
    return theCompiulationUnit.getInterface(interfaceName);
  }
  
  /**
   * {@inheritDoc}
   */
  public IClass getClass(String name)
  {
    if (name == null)
    {
      return null;
    }
    // Same two-step lookup as getInterface: the unit is named after the type, and the class is
    // looked up in it by short name.
    ICompilationUnit theCompiulationUnit = this.getCompilationUnit(name);
    if (theCompiulationUnit == null)
    {
      return null;
    }
    String className = FileGeneratorUtil.cutPackageName(name);
    if (className == null)
    {
      return null;
    }
    return theCompiulationUnit.getClassElement(className);
  }

  /**
   * {@inheritDoc}
   */
  public IEnum getEnum(String name)
  {
    if (name == null)
    {
      return null;
    }
    // Same two-step lookup, ending in the unit's enumeration list.
    ICompilationUnit theCompiulationUnit = this.getCompilationUnit(name);
    if (theCompiulationUnit == null)
    {
      return null;
    }
    String enumName = FileGeneratorUtil.cutPackageName(name);
    if (enumName == null)
    {
      return null;
    }
    return theCompiulationUnit.getEnumeration(enumName);
  }

  /**
   * {@inheritDoc}
   */
  public ICompilationUnit getCurrentCompilationUnit()
  {
    return this.compilationUnit;
  }

  /**
   * {@inheritDoc}
   */
  public ICompilationUnit addCompilationUnit(String name, IComment headerComment, IComment footerComment)
  {
    checkReadOnlyMode();
    
    String n = name;
    // When a suffix is configured the name must not be null, because it is dereferenced here. The
    // suffix is stripped so that unit names match the lookups in getCompilationUnit.
    if (this.defaultFileSuffix != null && n.toLowerCase().endsWith(this.defaultFileSuffix))
    {
      n = n.substring(0, n.length() - this.defaultFileSuffix.length());
    }
    
    // The unit is built with the package that is current at this moment. The overload called below
    // makes that package current again, looking it up by name.
    ICompilationUnit sym = new CompilationUnitImpl(n, this.defaultFileSuffix, this.currentPackage, this.logInfo);
    if (headerComment != null)
    {
      sym.setHeaderComment(headerComment);
    }
    if (footerComment != null)
    {
      sym.setFooterComment(footerComment);
    }
    this.addCompilationUnit(sym);
    
    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  public ICompilationUnit addCompilationUnit(ICompilationUnit sym)
  {
    checkReadOnlyMode();
    
    if (sym == null)
    {
      logWarning(0, "Invalid compilation unit!");
      return null;
    }
    
    // Only logs; a missing package is created by addPackage on the next line.
    if (currentPackage == null)
    {
      log.debug(logInfo, "No package was available, create it for compilation unit '"+sym.getName()+"'!");
    }
    // Makes the unit's package current, creating it if needed. A null package leaves the current
    // package unchanged, and addPackage drops the current unit if it belongs to a different
    // package.
    this.addPackage(sym.getPackage());
    
    if (currentPackage != null)
    {
      // The unit returned by the package becomes current, so the imports and types that follow
      // attach to it. The caller still receives sym.
      this.compilationUnit = currentPackage.addCompilationUnit(sym);
    }
    else
    {
      log.debug(logInfo, "Could not add compilation unit '"+sym.getName()+"', empty package!");
    }
    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  public IImport addImport(String name, int lineNumber)
  {
    checkReadOnlyMode();
    // Imports attach to the current unit, so they must follow addCompilationUnit.
    if (this.compilationUnit == null)
    {
      logWarning(lineNumber, "No compilation unit available, ignore import '"+name+"'!");
      return null;
    }
    return this.compilationUnit.addImport(name);
  }
  
  /**
   * {@inheritDoc}
   */
  public IImport addStaticImport(String name, int lineNumber)
  {
    checkReadOnlyMode();
    if (this.compilationUnit == null)
    {
      logWarning(lineNumber, "No compilation unit available, ignore import '"+name+"'!");
      return null;
    }
    return this.compilationUnit.addStaticImport(name);
  }
  
  /**
   * Returns the current type of the reverse engineering stack.
   * @return the current type of the reverse engineering stack.
   */
  public IType getCurrentType()
  {
    // Returns the innermost open type. Once the stack is empty it returns the last type recorded
    // for the current unit instead. For example, after class Foo is closed, a method reported next
    // still attaches to Foo.
    IType parent = null;
    if (this.stack.isEmpty())
    {
      if (compilationUnitLastType != null && compilationUnit != null && compilationUnit.getName() != null)
      {
        parent = compilationUnitLastType.get(compilationUnit.getName());
      }
    }
    else
    {
      parent = this.stack.peek();
    }
    return parent;
  }
  
  /**
   * {@inheritDoc}
   */
  public IClass addClass(String className, IGenericType genericType, IComment comment, IModifiers modifiers, 
                         IMetaDataReferences metaData, int lineNumber)
  {
    checkReadOnlyMode();
    
    IClass sym;
    // An empty stack means a top-level type of the current unit; otherwise the new class is nested
    // in the innermost open type.
    if (this.stack.empty())
    {
      // Built even when there is no unit. In that case it is warned about, not pushed, and
      // returned unattached.
      sym = new ClassImpl(className, genericType, modifiers, metaData, compilationUnit);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      
      if (this.compilationUnit == null)
      {
        logWarning(lineNumber, "No compilation unit available, ignore class '"+className+"'!");
      }
      else
      {
        this.compilationUnit.addClass(sym);
        // Pushing it makes the class the target of following members and nested types until
        // closeClass.
        this.stack.push(sym);
        
        // Recording it lets members reported after the stack empties still find this class.
        compilationUnitLastType.put(compilationUnit.getName(), sym);
      }
    }
    else
    {
      // The stack is non-empty here, so this is its top element, the innermost open type.
      IType parent = getCurrentType();
      if (parent == null)
      {
        logWarning(lineNumber, "No type available, ignore class '"+className+"'!");
        return null;
      }
      
      sym = new ClassImpl(className, genericType, modifiers, metaData, parent);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      parent.addInnerClass(sym);
      this.stack.push(sym);
      
      // Inner types are also recorded as the unit's last type, replacing the enclosing one.
      this.compilationUnitLastType.put(this.compilationUnit.getName(), sym);
    }

    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  public void closeClass()
  {
    checkReadOnlyMode();
    if (!this.stack.isEmpty())
    {
      // Pops whatever is on top without checking its kind. closeInterface, closeEnum and
      // closeEnumType do the same, so open and close calls must pair in nesting order.
      this.stack.pop();
    }
  }

  /**
   * {@inheritDoc}
   */
  public IInterface addInterface(String interfaceName, IGenericType genericType, IComment comment, IModifiers modifiers, 
                                 IMetaDataReferences metaData, int lineNumber)
  {
    checkReadOnlyMode();
    
    IInterface sym;
    if (this.stack.empty())
    {
      // Same pattern as addClass: top level on an empty stack, otherwise an inner interface of the
      // innermost open type.
      sym = new InterfaceImpl(interfaceName, genericType, modifiers, metaData, this.compilationUnit);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      
      if (this.compilationUnit == null)
      {
        logWarning(lineNumber, "No compilation unit available, ignore interface '"+interfaceName+"'!");
      }
      else
      {
        this.compilationUnit.addInterface(sym);
        this.stack.push(sym);
        this.compilationUnitLastType.put(this.compilationUnit.getName(), sym);
      }
    }
    else
    {
      IType parent = getCurrentType();
      if (parent == null)
      {
        logWarning(lineNumber, "No type available, ignore class '"+interfaceName+"'!");
        return null;
      }
      
      sym = new InterfaceImpl(interfaceName, genericType, modifiers, metaData, parent);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      // Pushed and recorded like an inner class, so following members go into the interface.
      parent.addInnerInterface(sym);
      this.stack.push(sym);

      this.compilationUnitLastType.put(this.compilationUnit.getName(), sym);
    }
    
    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  public void closeInterface()
  {
    checkReadOnlyMode();
    if (!this.stack.isEmpty())
    {
      this.stack.pop();
    }
  }

  /**
   * {@inheritDoc}
   */
  public IEnum addEnum(String enumName, IGenericType genericType, IComment comment, IModifiers modifiers, 
                       IMetaDataReferences metaData, int lineNumber)
  {
    checkReadOnlyMode();
    
    IEnum sym;
    if (this.stack.empty())
    {
      // Same pattern as addClass for enumerations. An open enumeration on top of the stack is what
      // addEnumType requires.
      sym = new EnumImpl(enumName, genericType, modifiers, metaData, this.compilationUnit);
      if (comment != null)
      {
        sym.setComment(comment);
      }

      if (this.compilationUnit == null)
      {
        logWarning(lineNumber, "No compilation unit available, ignore interface '"+enumName+"'!");
      }
      else
      {
        this.compilationUnit.addEnumeration(sym);
        this.stack.push(sym);
        this.compilationUnitLastType.put(this.compilationUnit.getName(), sym);
      }
    }
    else
    {
      IType parent = getCurrentType();
      if (parent == null)
      {
        logWarning(lineNumber, "No type available, ignore class '"+enumName+"'!");
        return null;
      }
      sym = new EnumImpl(enumName, genericType, modifiers, metaData, parent);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      parent.addInnerEnumeration(sym);
      this.stack.push(sym);
      
      this.compilationUnitLastType.put(this.compilationUnit.getName(), sym);
    }
    
    return sym;
  }
  
  /**
   * {@inheritDoc}
   */
  public void closeEnum()
  {
    checkReadOnlyMode();
    if (!this.stack.isEmpty())
    {
      this.stack.pop();
    }
  }

  /** the last method that was added and used for reverse engineering. */
  private IConstructor currentMethod;
  
  /**
   * {@inheritDoc}
   */
  public IAttribute addAttribute(String name, IComment comment, IDeclarationType type, IModifiers modifier, 
                                 IStatement statement, int lineNumber)
  {
    // Delegates with no metadata.
    return addAttribute(name, comment, type, modifier, null, statement, lineNumber);
  }
  
  /**
   * {@inheritDoc}
   */
  public IAttribute addAttribute(String name, IComment comment, IDeclarationType type, IModifiers modifier, IMetaDataReferences metaData, 
                                 IStatement statement, int lineNumber)
  {
    checkReadOnlyMode();
    
    IType parent = getCurrentType();
    // Built with the current type as owner, which may be null. The overload called below checks
    // the current type again and warns if there is none.
    IAttribute sym = new AttributeImpl(name, type, modifier, statement, parent);
    if (comment != null)
    {
      sym.setComment(comment);
    }
    if (metaData != null)
    {
      sym.setMetaDataReferences(metaData);
    }
    
    return addAttribute(sym, lineNumber);
  }
  
  /**
   * {@inheritDoc}
   */
  public IAttribute addAttribute(IAttribute attribute, int lineNumber)
  {
    checkReadOnlyMode();
    
    // The attribute must not be null, since its name is read for the warning.
    IType parent = getCurrentType();
    if (parent == null)
    {
      logWarning(lineNumber, "No type available, ignore attribute '"+attribute.getName()+"'!");
      return null;
    }
    parent.addAttribute(attribute);
    return attribute;
  }
  
  /**
   * {@inheritDoc}
   */
  public IStaticBlock addStaticBlock(IModifiers modifiers, IComment comment, int lineNumber)
  {
    checkReadOnlyMode();
    
    // The current type must be a class or null; an interface or enumeration here makes the cast
    // throw.
    IClass parent = (IClass)getCurrentType();
    IStaticBlock sym = new StaticBlockImpl(modifiers, parent);
    if (comment != null)
    {
      sym.setComment(comment);
    }
    if (parent == null)
    {
      logWarning(lineNumber, "No class available, ignore static block!");
      return null;
    }
    parent.addStaticBlock(sym);
    // The static block becomes the current method, so following code blocks go into it.
    currentMethod = sym;
    return sym;    
  }
  
  /**
   * {@inheritDoc}
   */
  public IConstructor addConstructor(String name, IGenericType genericType, IComment comment, IModifiers modifiers, IMetaDataReferences metaData, 
                                     int lineNumber)
  {
    checkReadOnlyMode();
    
    IType parent = getCurrentType();
    IConstructor sym = new ConstructorImpl(name, genericType, modifiers, metaData, parent);
    if (comment != null)
    {
      sym.setComment(comment);
    }
    if (parent == null)
    {
      logWarning(lineNumber, "No class available, ignore constructor '"+name+"'!");
      return null;
    }
    // Constructors are accepted only on classes and enumerations. Other types are warned about and
    // dropped, and the current method stays unchanged.
    if (parent instanceof IClass)
    {
      currentMethod = ((IClass)parent).addConstructor(sym);
      return currentMethod;
    }
    else if (parent instanceof IEnum)
    {
      currentMethod = ((IEnum)parent).addConstructor(sym);
      return currentMethod;
    }
   
    logWarning(lineNumber, "Could not add constructor to type "+parent.getTypeIdentifier()+", ignore constructor '"+name+"'!");
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public IConstructor addConstructor(IConstructor constructor, int lineNumber)
  {
    checkReadOnlyMode();
    
    if (constructor == null)
    {
      return null;
    }
    IType parent = getCurrentType();
    if (parent == null)
    {
      logWarning(lineNumber, "No class available, ignore constructor '"+constructor.getName()+"'!");
      return null;
    }
    // Any current type that is not an enumeration is treated as a class, so it must be one.
    if (parent instanceof IEnum)
    {
      currentMethod = ((IEnum)parent).addConstructor(constructor);
      return currentMethod;
    }
    currentMethod = ((IClass)parent).addConstructor(constructor);
    return currentMethod;
  }
  
  /**
   * {@inheritDoc}
   */
  public IMethod addMethod(String name, IGenericType polymorphicMethodDeclaration, IComment comment, 
                           IDeclarationType type, IModifiers modifier, IMetaDataReferences metaData, int lineNumber)
  {
    checkReadOnlyMode();
    
    // Created without an owner; the overload called below hands it to the current type.
    IMethod sym = new MethodImpl(name, polymorphicMethodDeclaration, type, modifier, metaData, null);
    if (comment != null)
    {
      sym.setComment(comment);
    }
    
    return addMethod(sym, lineNumber);
  }
  
  /**
   * {@inheritDoc}
   */
  public IMethod addMethod(IMethod sym, int lineNumber)
  {
    checkReadOnlyMode();
    
    if (sym == null)
    {
      return null;
    }
    IType parent = getCurrentType();
    if (parent == null)
    {
      logWarning(lineNumber, "No type available, ignore constructor '"+sym.getName()+"'!");
      return null;
    }
    // The current method becomes the value the type's addMethod returns, while the caller receives
    // sym.
    currentMethod = parent.addMethod(sym);
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  public IEnumType addEnumType(String enumName, IGenericType genericType, IComment comment, IMetaDataReferences metaData, IStatement initializer, int lineNumber)
  {
    checkReadOnlyMode();
    
    // An enum constant needs an open type on the stack. The last-type fallback of getCurrentType
    // is never reached, because an empty stack returns here.
    if (this.stack.empty())
    {
      logWarning(lineNumber, "No enumeration found, ignore enum '"+enumName+"'!");
      return null;
    }
    else
    {
      IType parent = getCurrentType();
      // The stack's top must be an enumeration. While a constant is open, a further constant is
      // rejected until closeEnumType pops it.
      if (parent == null || !(parent instanceof IEnum))
      {
        String p = "(null)";
        if (parent != null)
        {
          p = parent.getClass().getName();
        }
        logWarning(lineNumber, "Current stack element is not an enumeration ("+p+"), ignore enum '"+enumName+"'!");
        return null;
      }
      IEnumType sym = new EnumTypeImpl(enumName, genericType, metaData, initializer, parent);
      if (comment != null)
      {
        sym.setComment(comment);
      }
      ((IEnum)parent).addEnumType(sym);
      // Pushed so that members of a constant body attach to the constant. closeEnumType must pop
      // it.
      this.stack.push(sym);
      
      return sym;
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public void closeEnumType()
  {
    checkReadOnlyMode();
    if (!this.stack.isEmpty())
    {
      this.stack.pop();
    }
  }
  
  /**
   * {@inheritDoc}
   */
  public IParameter addParameter(String name, IModifiers modifiers, IMetaDataReferences metaData, IDeclarationType type, String comment, int lineNumber)
  {
    checkReadOnlyMode();
    
    // Built with the current method as owner before the null check. Parameters attach to whatever
    // method was reported last.
    IParameter sym = new ParameterImpl(name, modifiers, type, comment, metaData, currentMethod);
    if (this.currentMethod == null)
    {
      logWarning(lineNumber, "No method available, ignore parameter '"+name+"'!");
      return null;
    }
    this.currentMethod.addParameter(sym);
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  public IExtends addExtends(IDeclarationType type, int lineNumber)
  {
    checkReadOnlyMode();
    
    IType parent = getCurrentType();
    IExtends sym = new ExtendsImpl(type, parent);
    if (parent == null)
    {
      logWarning(lineNumber, "No type available, ignore extends '"+type+"'!");
      return null;
    }
    parent.addExtends(sym);
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  public IExtends addExtends(IExtends sym, int lineNumber)
  {
    checkReadOnlyMode();
    
    if (sym == null)
    {
      return null;
    }
    IType parent = getCurrentType();
    if (parent == null)
    {
      logWarning(lineNumber, "No type available, ignore extends '"+sym.getName()+"'!");
      return null;
    }
    parent.addExtends(sym);
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  public IImplement addImplements(IDeclarationType type, int lineNumber)
  {
    checkReadOnlyMode();
    
    // The current type must be a class or an enumeration; any other type falls into the
    // enumeration branch and the cast throws.
    if (getCurrentType() == null)
    {
      return null;
    }
    if (getCurrentType() instanceof IClass)
    {
      IClass parent = (IClass)getCurrentType();
      IImplement sym = new ImplementImpl(type, parent);
      if (parent == null)
      {
        logWarning(lineNumber, "No class available, ignore implements '"+type+"'!");
        return null;
      }
      parent.addImplements(sym);
      return sym;
    }
    else
    {
      IEnum parent = (IEnum)getCurrentType();
      IImplement sym = new ImplementImpl(type, parent);
      if (parent == null)
      {
        logWarning(lineNumber, "No class available, ignore implements '"+type+"'!");
        return null;
      }
      parent.addImplements(sym);
      return sym;
    }
  }

  /**
   * {@inheritDoc}
   */
  public IException addException(IDeclarationType type, int lineNumber)
  {
    checkReadOnlyMode();
    
    if (this.currentMethod == null)
    {
      logWarning(lineNumber, "No method available, ignore exception '"+type+"'!");
      return null;
    }
    // The exception is owned by, and added to, the last method reported.
    return this.currentMethod.addException(new ExceptionImpl(type, this.currentMethod));
  }

  /**
   * {@inheritDoc}
   */
  public IStatement addCodeBlock(String codeBlock, List<String> references, int lineNumber)
  {
    checkReadOnlyMode();
    
    if (this.currentMethod == null)
    {
      logWarning(lineNumber, "No method available, ignore statements!");
      return null;
    }
    // A null code block returns null without a warning. Each reference string is copied onto the
    // statement in list order.
    if (codeBlock != null)
    {
      IStatement sym = new StatementImpl(codeBlock, currentMethod);
      if (references != null && !references.isEmpty())
      {
        for (Iterator<String> it = references.iterator(); it.hasNext(); )
        {
          sym.addReference(it.next());
        }
      }
      this.currentMethod.addStatement(sym);
      return sym;
    }
    return null;
  }
  
  /**
   * {@inheritDoc}
   */
  public String toString()
  {
    // Lists the model information and then each compilation unit name. Package names are not
    // printed.
    StringBuilder result = new StringBuilder();
    result.append("WritableOOModelRepositoryImpl:\n");
    result.append("   modelInformation: \n"+this.getModelInformation()+"\n");
    
    for (IPackage pkg : packages)
    {
      if (pkg.getCompilationUnits() != null && !pkg.getCompilationUnits().isEmpty())
      {
        for (ICompilationUnit comp : pkg.getCompilationUnits())
        {
          result.append("    "+comp.getName()+"\n");
        }
      }
    }
    
    return result.toString();
  }
  
  /** Add all stereotypes from the type list to the given stereotype set. */
  @SuppressWarnings("unchecked")
  protected <T extends IType> void readStereotypes(Set<IStereotype> stereotypeSet, List<T> typeList)
  {
    // Null-tolerant at every level: a null list, a null type, missing metadata or missing
    // stereotypes are all skipped.
    if (typeList != null)
    {
      for (IType type : typeList)
      {
        if (type != null && type.getMetaDataReferences() != null && type.getMetaDataReferences().getStereotypes() != null)
        {
          for (IStereotype s : type.getMetaDataReferences().getStereotypes())
          {
            if (!stereotypeSet.contains(s))
            {
              stereotypeSet.add(s);
            }
          }
        }
      }
    }
  }
  
  /** add the package entry. */
  private IPackage addPackageEntry(IPackage sym, Set<IPackage> set)
  {
    // The TreeSet's add returns false for a package that compares equal to a stored one. The
    // stored package with the same name is then returned, or null if no stored package has that
    // name.
    if (set.add(sym))
    {
      return sym;
    }
    for (IPackage pkg : set)
    {
      if (pkg != null && pkg.getName() != null)
      {
        if (sym != null && pkg.getName().equals(sym.getName()))
        {
          return pkg;
        }
      }
    }
    return null;
  }
  
  /** log the warning. */
  private void logWarning(int lineNumber, String txt)
  {
    // Prefixes the source line number, so a warning reads "12: No method available, ignore
    // statements!".
    log.warn(this.logInfo, lineNumber+": "+txt);
  }

  /**
   * {@inheritDoc}
   */
  public void addModelRepository(IOOModelRepository repository)
  {
    // Each unit is cloned and added through addCompilationUnit, which creates its package here if
    // it is absent. Packages with no units are skipped, so they are not created. Afterwards the
    // current package and unit are those of the last unit added.
    if (repository == null)
    {
      return;
    }
    Set<IPackage> p = repository.getPackages();
    for (IPackage sym : p)
    {
      List<ICompilationUnit> list = sym.getCompilationUnits();
      if (list == null || list.isEmpty())
      {
        continue;
      }
      for (ICompilationUnit c : list)
      {
        if (log.isDebugEnabled())
        {
          log.debug(this.logInfo, "Adding compilation unit: "+c.getFullname()+" (package:"+c.getPackageName());
        }
        this.addCompilationUnit(c.clone());
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean compareModel(IWritableOOModelRepository model)
  {
    // Both models must carry version information. The two versions seed a
    // ModelElementCompareStatus, which is passed to the overload below.
    if (model == null)
    {
      throw new IllegalArgumentException("Invalid compare model!");
    }
    if (this.getModelInformation() == null || this.getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Base model has no version information!");
    }
    if (model.getModelInformation() == null || model.getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Invalid compare model, has no version information!");
    }
    ModelElementCompareStatus status = new ModelElementCompareStatus(this.getModelInformation().getVersion(), model.getModelInformation().getVersion());
    return this.compareModel(status, model);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // Validates the compared element and this model's version before the comparison starts.
    if (modelElement == null)
    {
      throw new IllegalArgumentException("Invalid compare model!");
    }
    if (this.getModelInformation() == null || this.getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Base model has no version information!");
    }
    boolean result = false;

    @SuppressWarnings("unused")
    IOOModelRepository modelB = (IOOModelRepository)modelElement;
    return result;
  }

}

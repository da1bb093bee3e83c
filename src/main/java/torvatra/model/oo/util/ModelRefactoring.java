package torvatra.model.oo.util;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.generic.IGenericTypeArgument;

/**
 * Refactors the type references of model elements: a full qualified type name (including those in
 * generic arguments) is replaced by its simple name, and the full qualified name becomes an import
 * of the compilation unit. A name stays full qualified if the unit already imports another type of
 * the same simple name.
 */
public final class ModelRefactoring
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(ModelRefactoring.class);

  /** The instance. */
  private static final ModelRefactoring INSTANCE = new ModelRefactoring();

  /**
   * Constructor.
   */
  private ModelRefactoring()
  {
  }

  /**
   * Gets the instance.
   * 
   * @return the instance
   */
  public static ModelRefactoring getInstance()
  {
    return INSTANCE;
  }

  /**
   * Refactors the type of an attribute.
   * 
   * @param logInfo the log information
   * @param compilationUnit the compilation unit that gets the imports
   * @param attribute the attribute
   * @return the added imports
   */
  public List<String> refactoringAttribute(LogInformation logInfo, ICompilationUnit compilationUnit, IAttribute attribute)
  {
    // A null attribute changes nothing and yields an empty list; the same holds for extends and
    // implement below.
    if (attribute == null)
    {
      return new ArrayList<String>();
    }
    return refactoringFullQualifiedDeclarationType(logInfo, compilationUnit, attribute.getType());
  }

  /**
   * Refactors the type of an extends.
   * 
   * @param logInfo the log information
   * @param compilationUnit the compilation unit that gets the imports
   * @param extend the extends
   * @return the added imports
   */
  public List<String> refactoringExtend(LogInformation logInfo, ICompilationUnit compilationUnit, IExtends extend)
  {
    if (extend == null)
    {
      return new ArrayList<String>();
    }
    return refactoringFullQualifiedDeclarationType(logInfo, compilationUnit, extend.getType());
  }

  /**
   * Refactors the type of an implement.
   * 
   * @param logInfo the log information
   * @param compilationUnit the compilation unit that gets the imports
   * @param implement the implement
   * @return the added imports
   */
  public List<String> refactoringImplement(LogInformation logInfo, ICompilationUnit compilationUnit, IImplement implement)
  {
    if (implement == null)
    {
      return new ArrayList<String>();
    }
    return refactoringFullQualifiedDeclarationType(logInfo, compilationUnit, implement.getType());
  }

  /**
   * Refactors a type and adds the imports to a compilation unit.
   * 
   * @param logInfo the log information
   * @param compilationUnit the compilation unit that gets the imports, or null
   * @param type the type
   * @return the added imports
   */
  public List<String> refactoringFullQualifiedDeclarationType(LogInformation logInfo, ICompilationUnit compilationUnit, IDeclarationType type)
  {
    List<String> imports = new ArrayList<String>();
    // All imports are collected first and added to the unit only after the whole type, generic
    // arguments included, is walked. With a null unit the list is only returned.
    refactor(logInfo, compilationUnit, type, imports);
    if (compilationUnit != null)
    {
      for (String i : imports)
      {
        compilationUnit.addImport(i);
      }
    }
    return imports;
  }

  /**
   * Refactors a type; the caller adds the returned imports.
   * 
   * @param logInfo the log information
   * @param type the type
   * @return the imports the refactored type needs
   */
  public List<String> refactoringFullQualifiedDeclarationType(LogInformation logInfo, IDeclarationType type)
  {
    List<String> imports = new ArrayList<String>();
    // Without a unit, isFree checks only against the imports collected in this call. A clash with
    // an import the unit already has is not seen here.
    refactor(logInfo, null, type, imports);
    return imports;
  }

  /**
   * Refactors the return type, the parameter types and the exception types of a method; the
   * caller adds the returned imports.
   * 
   * @param logInfo the log information
   * @param method the method
   * @return the imports the refactored types need
   */
  public List<String> refactoringFullQualifiedDeclarationType(LogInformation logInfo, IMethod method)
  {
    List<String> imports = new ArrayList<String>();
    if (method == null)
    {
      return imports;
    }
    // One list is shared by the return type, the parameters and the exceptions. If a.Foo is
    // shortened first, a later b.Foo stays full qualified.
    refactor(logInfo, null, method.getReturnType(), imports);
    if (method.getParameters() != null)
    {
      for (IParameter p : method.getParameters())
      {
        refactor(logInfo, null, p.getType(), imports);
      }
    }
    if (method.getExceptions() != null)
    {
      for (IException e : method.getExceptions())
      {
        refactor(logInfo, null, e.getType(), imports);
      }
    }
    return imports;
  }

  /**
   * Refactors a type and its generic arguments.
   * 
   * @param logInfo the log information
   * @param compilationUnit the compilation unit or null
   * @param type the type
   * @param imports the collected imports
   */
  private void refactor(LogInformation logInfo, ICompilationUnit compilationUnit, IDeclarationType type, List<String> imports)
  {
    // A read-only type is left as it is, its generic arguments included, because the return comes
    // before the recursion.
    if (type == null || type.isReadOnly())
    {
      return;
    }
    String name = type.getType();
    // Names without a dot, or with the dot first or last, are not shortened. For example,
    // "java.util.List" gives idx 9 and the simple name "List".
    int idx = (name == null) ? -1 : name.lastIndexOf('.');
    if (idx > 0 && idx < name.length() - 1)
    {
      String simpleName = name.substring(idx + 1);
      if (isFree(compilationUnit, name, simpleName, imports))
      {
        LOG.debug(logInfo, "Refactor type " + name + " to " + simpleName);
        type.setType(simpleName);
        // A type used several times yields one import.
        if (!imports.contains(name))
        {
          imports.add(name);
        }
      }
    }
    // Generic arguments are refactored even when the outer name has to stay full qualified.
    if (type.getGenericType() != null && type.getGenericType().getTypeArguments() != null)
    {
      for (IGenericTypeArgument a : type.getGenericType().getTypeArguments())
      {
        refactor(logInfo, compilationUnit, a.getWildcardType(), imports);
        if (a.getBoundedTypes() != null)
        {
          for (IGenericBoundedDeclarationType b : a.getBoundedTypes())
          {
            refactor(logInfo, compilationUnit, b.getBoundedType(), imports);
          }
        }
      }
    }
  }

  /**
   * Checks that a simple name does not stand for another type in the compilation unit.
   * 
   * @param compilationUnit the compilation unit or null
   * @param name the full qualified name
   * @param simpleName the simple name
   * @param imports the imports collected so far
   * @return true if the simple name can be used
   */
  private boolean isFree(ICompilationUnit compilationUnit, String name, String simpleName, List<String> imports)
  {
    // Another collected import with the same simple name already owns that name. For example, with
    // "a.List" collected, "b.List" stays full qualified.
    for (String i : imports)
    {
      if (!i.equals(name) && i.endsWith("." + simpleName))
      {
        return false;
      }
    }
    if (compilationUnit == null)
    {
      return true;
    }
    // The unit's own simple name may only stand for the unit's own type; any other type of that
    // name stays full qualified.
    if (!simpleName.equals(compilationUnit.getName()) || name.equals(compilationUnit.getFullQualifiedName()))
    {
      IImportList importList = compilationUnit.getImports();
      IImport existing = (importList == null) ? null : importList.get(simpleName);
      // An import of the same simple name blocks the change unless it imports this very type.
      return existing == null || existing.getName().equals(name);
    }
    return false;
  }
}

package torvatra.parser.language.oo.plugin.update;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Base class of the updates that bring an existing (original) compilation unit in line with a newly created
 * one. {@link #process(ICompilationUnit, ICompilationUnit, JavaFileFormatterConfig, GeneratorConfig, String, String)}
 * runs the update for selected units; the <code>update...</code> helpers copy one part of the new symbol to
 * the original symbol when the two differ.
 */
public abstract class AbstractCompilationUnitUpdate
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(AbstractCompilationUnitUpdate.class);

  /** The log information. */
  private LogInformation logInformation;

  /**
   * Updates the original compilation unit from the newly created one if the unit is selected.
   *
   * @param orgSym the original compilation unit, which is changed
   * @param newCreatedSym the newly created compilation unit
   * @param formatterConfig the formatter configuration
   * @param generatorConfig the generator configuration
   * @param author the author
   * @param version the version
   * @return true if the original compilation unit was changed
   */
  public boolean process(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig,
                         GeneratorConfig generatorConfig, String author, String version)
  {
    // Null units or an unselected unit change nothing and write no log entry.
    if (orgSym == null || newCreatedSym == null || !isCompilationUnitSelected(orgSym, newCreatedSym))
    {
      return false;
    }
    if (LOG.isDebugEnabled())
    {
      LOG.debug(logInformation, "Update compilation unit " + orgSym.getName() + " (" + getClass().getName() + ")...");
    }
    // Raises the log level, so the entries written by the update are indented under the line
    // above.
    LOG.increaseHierarchyLevel(logInformation);
    boolean changed = updateCompilationUnit(orgSym, newCreatedSym, formatterConfig, generatorConfig, author, version);
    LOG.decreaseHierarchyLevel(logInformation);
    return changed;
  }

  /**
   * Checks whether the compilation unit is updated.
   *
   * @param orgSym the original compilation unit
   * @param createdSym the newly created compilation unit
   * @return true to update it
   */
  protected abstract boolean isCompilationUnitSelected(ICompilationUnit orgSym, ICompilationUnit createdSym);

  /**
   * Updates the original compilation unit.
   *
   * @param orgSym the original compilation unit
   * @param newCreatedSym the newly created compilation unit
   * @param formatterConfig the formatter configuration
   * @param generatorConfig the generator configuration
   * @param author the author
   * @param version the version
   * @return true if the original compilation unit was changed
   */
  protected abstract boolean updateCompilationUnit(ICompilationUnit orgSym, ICompilationUnit newCreatedSym,
                                                   JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig,
                                                   String author, String version);

  /**
   * Takes the extends list of the new type if it differs.
   *
   * @param orgSym the original type
   * @param newSym the new type
   * @return true if changed
   */
  protected boolean updateExtends(IType orgSym, IType newSym)
  {
    if (sameList(orgSym.getExtends(), newSym.getExtends()))
    {
      return false;
    }
    // The original gets a list of its own; a null list of the new type becomes an empty list.
    orgSym.setExtends(copy(newSym.getExtends()));
    return true;
  }

  /**
   * Takes the implements list of the new class if it differs.
   *
   * @param orgSym the original class
   * @param newSym the new class
   * @return true if changed
   */
  protected boolean updateImplements(IClass orgSym, IClass newSym)
  {
    if (sameList(orgSym.getImplements(), newSym.getImplements()))
    {
      return false;
    }
    orgSym.setImplements(copy(newSym.getImplements()));
    return true;
  }

  /**
   * Takes the modifiers of the new declaration if they differ.
   *
   * @param orgSym the original declaration
   * @param newSym the new declaration
   * @return true if changed
   */
  protected boolean updateModifiers(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym)
  {
    if (same(orgSym.getModifiers(), newSym.getModifiers()))
    {
      return false;
    }
    orgSym.setModifiers(newSym.getModifiers());
    return true;
  }

  /**
   * Takes the meta data references (annotations) of the new declaration if they differ.
   *
   * @param orgSym the original declaration
   * @param newSym the new declaration
   * @return true if changed
   */
  protected boolean updateMetaDataReferences(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym)
  {
    if (same(orgSym.getMetaDataReferences(), newSym.getMetaDataReferences()))
    {
      return false;
    }
    orgSym.setMetaDataReferences(newSym.getMetaDataReferences());
    return true;
  }

  /**
   * Takes the parameters of the new method or constructor if they differ in name, type or modifiers.
   *
   * @param orgSym the original method or constructor
   * @param newSym the new method or constructor
   * @return true if changed
   */
  protected boolean updateParameterList(IConstructor orgSym, IConstructor newSym)
  {
    if (sameList(orgSym.getParameters(), newSym.getParameters()))
    {
      return false;
    }
    List<IParameter> parameters = copy(newSym.getParameters());
    // The copy holds the new symbol's own parameter objects, so after this loop they have the
    // original as parent and are shared by both symbols.
    for (IParameter p : parameters)
    {
      p.setParent(orgSym);
    }
    orgSym.setParameters(parameters);
    return true;
  }

  /**
   * Takes the exceptions of the new method or constructor if they differ.
   *
   * @param orgSym the original method or constructor
   * @param newSym the new method or constructor
   * @return true if changed
   */
  protected boolean updateExceptionList(IConstructor orgSym, IConstructor newSym)
  {
    if (sameList(orgSym.getExceptions(), newSym.getExceptions()))
    {
      return false;
    }
    List<IException> exceptions = copy(newSym.getExceptions());
    // As with the parameters, the exception objects themselves are shared and get the original as
    // parent.
    for (IException e : exceptions)
    {
      e.setParent(orgSym);
    }
    orgSym.setExceptions(exceptions);
    return true;
  }

  /**
   * Gets the log information.
   *
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInformation;
  }

  /**
   * Sets the log information.
   *
   * @param logInformation the log information
   */
  public void setLogInformation(LogInformation logInformation)
  {
    this.logInformation = logInformation;
  }

  /**
   * Compares two objects, null and an empty list being the same.
   *
   * @param a the first object
   * @param b the second object
   * @return true if equal
   */
  private static boolean same(Object a, Object b)
  {
    // Null equals only null; otherwise the equals of the first object decides.
    return (a == null) ? b == null : a.equals(b);
  }

  /**
   * Compares two lists element by element; null and an empty list are the same.
   *
   * @param a the first list
   * @param b the second list
   * @return true if equal
   */
  private static boolean sameList(List<?> a, List<?> b)
  {
    // Null counts as an empty list, so a null list on one side and an empty one on the other is no
    // change.
    List<?> x = (a == null) ? new ArrayList<Object>() : a;
    List<?> y = (b == null) ? new ArrayList<Object>() : b;
    // List.equals compares in order: extends A, B against B, A is a difference and is taken over.
    return x.equals(y);
  }

  /**
   * Copies a list, null giving an empty list.
   *
   * @param <T> the element type
   * @param list the list
   * @return the copy
   */
  private static <T> List<T> copy(List<T> list)
  {
    List<T> result = new ArrayList<T>();
    if (list != null)
    {
      result.addAll(list);
    }
    return result;
  }
}

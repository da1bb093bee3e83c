package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IModelElement;

/**
 * The imports of a compilation unit.
 */
public interface IImportList extends IModelElement
{
  /**
   * Adds an import; an import with the same name is not added twice.
   * 
   * @param importText the imported name
   * @return the import
   */
  IImport addImport(String importText);

  /**
   * Adds the import of a type (its type name).
   * 
   * @param type the type
   * @return the import or null
   */
  IImport addImport(IDeclarationType type);

  /**
   * Adds all imports of another list.
   * 
   * @param importList the import list
   */
  void addImports(IImportList importList);

  /**
   * Gets an import by its full name or by the simple name of the imported type.
   * 
   * @param name the name
   * @return the import or null
   */
  IImport get(String name);

  /**
   * Checks if a type of the given simple or full name is imported.
   * 
   * @param className the class name
   * @return true if it is imported
   */
  boolean containsClassName(String className);

  /**
   * Gets the imports that must be written: all imports without those of the own package and of
   * <code>java.lang</code>.
   * 
   * @return the imports, never null
   */
  List<IImport> getImports();

  /**
   * Gets all imports as added.
   * 
   * @return the imports, never null
   */
  List<IImport> getAllAvailableImports();

  /**
   * Clones the import list.
   * 
   * @return the clone
   */
  @Override
  IImportList clone();
}

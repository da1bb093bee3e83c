package torvatra.model.oo.metadata;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;

/**
 * A meta data (annotation) declaration: the common base of all declared types. It holds modifiers,
 * methods, meta data references, a comment and nested meta data declarations.
 */
public interface IMetaDataDeclaration extends IModelElementReference
{
  /**
   * Sets the name.
   * 
   * @param name the name
   */
  void setName(String name);

  /**
   * Gets the modifiers.
   * 
   * @return the modifiers or null
   */
  IModifiers getModifiers();

  /**
   * Sets the modifiers.
   * 
   * @param modifiers the modifiers
   */
  void setModifiers(IModifiers modifiers);

  /**
   * Adds a method.
   * 
   * @param m the method
   * @return the added method
   */
  IMethod addMethod(IMethod m);

  /**
   * Gets all methods.
   * 
   * @return the methods or null
   */
  List<IMethod> getMethods();

  /**
   * Sets the methods.
   * 
   * @param methods the methods
   */
  void setMethods(List<IMethod> methods);

  /**
   * Checks if there are methods.
   * 
   * @return true if at least one method exists
   */
  boolean hasMethods();

  /**
   * Checks if a method with the given name exists.
   * 
   * @param name the method name
   * @return true if it exists
   */
  boolean containsMethod(String name);

  /**
   * Gets the methods with the given name.
   * 
   * @param name the method name
   * @return the methods or null
   */
  List<IMethod> getMethods(String name);

  /**
   * Removes the methods with the given name.
   * 
   * @param name the method name
   * @return the removed methods or null
   */
  List<IMethod> removeMethods(String name);

  /**
   * Gets the meta data references (annotations).
   * 
   * @return the meta data references or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Sets the meta data references.
   * 
   * @param metaDataReferences the meta data references
   */
  void setMetaDataReferences(IMetaDataReferences metaDataReferences);

  /**
   * Checks if a nested meta data declaration exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean hasMetaDataDeclaration(String name);

  /**
   * Adds a nested meta data declaration.
   * 
   * @param sym the declaration
   * @return the added declaration
   */
  IMetaDataDeclaration addMetaDataDeclaration(IMetaDataDeclaration sym);

  /**
   * Checks if there are nested meta data declarations.
   * 
   * @return true if there are any
   */
  boolean hasMetaDataDeclarations();

  /**
   * Checks if a nested meta data declaration exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsMetaDataDeclaration(String name);

  /**
   * Gets a nested meta data declaration.
   * 
   * @param name the name
   * @return the declaration or null
   */
  IMetaDataDeclaration getMetaDataDeclaration(String name);

  /**
   * Gets the nested meta data declarations.
   * 
   * @return the declarations or null
   */
  List<IMetaDataDeclaration> getMetaDataDeclarations();

  /**
   * Sets the comment.
   * 
   * @param comment the comment
   */
  void setComment(IComment comment);

  /**
   * Gets the comment.
   * 
   * @return the comment or null
   */
  IComment getComment();

  /**
   * Gets the type identifier, such as <code>class</code> or <code>interface</code>.
   * 
   * @return the type identifier
   */
  String getTypeIdentifier();

  /**
   * Clones the declaration.
   * 
   * @return the clone
   */
  @Override
  IMetaDataDeclaration clone();
}

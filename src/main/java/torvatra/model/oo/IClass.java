package torvatra.model.oo;

import java.util.List;

import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.base.IType;

/**
 * A class: a type with constructors, implemented interfaces and static blocks.
 */
public interface IClass extends IType
{
  /**
   * Adds a constructor.
   * 
   * @param sym the constructor
   * @return the added constructor
   */
  IConstructor addConstructor(IConstructor sym);

  /**
   * Gets the constructors.
   * 
   * @return the constructors or null
   */
  List<IConstructor> getConstructors();

  /**
   * Checks if there are constructors.
   * 
   * @return true if there are any
   */
  boolean hasConstructors();

  /**
   * Removes all constructors.
   */
  void removeConstructors();

  /**
   * Adds an implemented interface.
   * 
   * @param sym the implement
   * @return the added implement
   */
  IImplement addImplements(IImplement sym);

  /**
   * Checks if an implement exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsImplement(String name);

  /**
   * Gets an implement by name.
   * 
   * @param name the name
   * @return the implement or null
   */
  IImplement getImplement(String name);

  /**
   * Gets the implements.
   * 
   * @return the implements or null
   */
  List<IImplement> getImplements();

  /**
   * Sets the implements.
   * 
   * @param implementations the implements
   */
  void setImplements(List<IImplement> implementations);

  /**
   * Checks if there are implements.
   * 
   * @return true if there are any
   */
  boolean hasImplements();

  /**
   * Removes all implements.
   */
  void removeImplementations();

  /**
   * Adds a static block.
   * 
   * @param sym the static block
   * @return the added static block
   */
  IStaticBlock addStaticBlock(IStaticBlock sym);

  /**
   * Gets the static blocks.
   * 
   * @return the static blocks or null
   */
  List<IStaticBlock> getStaticBlocks();

  /**
   * Checks if there are static blocks.
   * 
   * @return true if there are any
   */
  boolean hasStaticBlocks();

  /**
   * Removes all static blocks.
   */
  void removeStaticBlocks();

  /**
   * Clones the class.
   * 
   * @return the clone
   */
  @Override
  IClass clone();
}

package torvatra.util;

/**
 * Interface for every object which is cloneable.
 * It declares a public clone() method.
 *
 */
public interface CloneableObject<T> extends Cloneable
{
  /**
   * Gets a clone of the actual Object.
   *
   * @return      a clone of the object
   */
  public T clone();
}

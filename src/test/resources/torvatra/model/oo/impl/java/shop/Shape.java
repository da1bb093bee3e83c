/*
 * Sample sources of the Java reader test.
 */
package shop;

import java.util.List;

/**
 * A shape with an area.
 */
public interface Shape<T extends Number> extends Comparable<Shape<T>>
{
  /** The unit of the area. */
  String UNIT = "cm";

  /**
   * Gets the area.
   *
   * @return the area
   */
  T area();

  /**
   * Gets the names of the corners.
   *
   * @param prefix the prefix of each name
   * @return the names
   */
  default List<String> corners(String prefix)
  {
    // The default returns a single-element list: prefix "c" gives ["c0"].
    return java.util.Collections.singletonList(prefix + "0");
  }
}

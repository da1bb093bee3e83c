package shop;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A box holding items.
 *
 * @param <T> the item type
 */
@Marker(value = "box", rank = 2)
@SuppressWarnings("serial")
public class Box<T extends Comparable<T>> implements Shape<Integer>, Serializable
{
  /** The maximum size. */
  public static final int MAX = 10;

  /** The names by key. */
  private static final Map<String, List<String>> NAMES = new java.util.HashMap<String, List<String>>();

  /** The items. */
  private List<T> items = new ArrayList<T>();

  /** The color. */
  private Color color = Color.RED, other;

  static
  {
    NAMES.put("a", new ArrayList<String>());
  }

  /**
   * Constructor.
   *
   * @param color the color
   */
  public Box(Color color)
  {
    // This replaces the RED initial value; null is stored as given.
    this.color = color;
  }

  /**
   * Adds items.
   *
   * @param values the items
   * @return the number of items
   * @throws IOException if the box is full
   */
  @SafeVarargs
  public final int add(T... values) throws IOException
  {
    for (T v : values)
    {
      // The limit is checked before each value, so a call can add some values and then throw; the
      // added ones stay. With 9 items, add(x, y) keeps x and throws on y.
      if (items.size() >= MAX)
      {
        // The braces here are inside char and string literals and open or close no block.
        throw new IOException("full: " + '}' + "{");
      }
      items.add(v);
    }
    return items.size();
  }

  /**
   * Gets the area.
   *
   * @return the area
   */
  @Override
  public Integer area()
  {
    return Integer.valueOf(items.size());
  }

  /**
   * Compares the areas.
   *
   * @param o the other shape
   * @return the comparison
   */
  @Override
  public int compareTo(Shape<Integer> o)
  {
    // Only the item count is compared; boxes of different color with equal counts compare equal.
    return area().compareTo(o.area());
  }

  /**
   * Gets a matrix.
   *
   * @return the matrix
   */
  protected int[][] matrix()
  {
    // The rows are jagged: lengths 2 and 1.
    return new int[][] { { 1, 2 }, { 3 } };
  }

  /**
   * A label of the box.
   */
  public static class Label
  {
    /** The text. */
    private String text = "";

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText()
    {
      return text;
    }
  }
}

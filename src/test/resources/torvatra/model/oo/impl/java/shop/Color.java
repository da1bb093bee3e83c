package shop;

/**
 * The colors of a box.
 */
public enum Color
{
  /** Red. */
  RED("r", 1),
  /** Green. */
  GREEN("g", 2);

  /** The code. */
  private final String code;

  /** The weight. */
  private final int weight;

  /**
   * Constructor.
   *
   * @param code the code
   * @param weight the weight
   */
  Color(String code, int weight)
  {
    this.code = code;
    this.weight = weight;
  }

  /**
   * Gets the code.
   *
   * @return the code
   */
  public String getCode()
  {
    // The code text and the weight are joined, so RED gives "r1".
    return code + weight;
  }
}

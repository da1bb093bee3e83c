package torvatra.model.oo.impl.reference;

/**
 * Formats the original rule identification information.
 *
 *
 */
public interface IReferenceIdentifierFormatter
{

  /**
   * Reformats the original rule identification information.
   *
   *
   * @param name the original rule identification info
   * @return the reformatted string.
   */
  public String format(String name);

}

package torvatra.util.profile;

import java.io.Serializable;

/**
 * Identifies the marker structure of a root profile result: the names of its marker and of all nested markers, in
 * their order. Root results with the same structure have equal identifiers, so their times are gathered in one stack
 * statistic.
 */
public class ProfileMarkerStackId implements Serializable
{
  /** Serial Id. */
  private static final long serialVersionUID = 8466034317052466135L;

  /** The structure, e.g. "a(b,c(d))" */
  private final String stackId;

  /**
   * Constructor.
   * 
   * @param result the (root) result whose marker structure is taken
   */
  public ProfileMarkerStackId(ProfileResult result)
  {
    // The structure is taken once, so children added to the result later do not change the
    // identifier or its hash while it is a map key.
    StringBuilder buffer = new StringBuilder();
    appendStructure(buffer, result);
    this.stackId = buffer.toString();
  }

  /**
   * Append the structure of a result.
   * 
   * @param buffer the buffer to append to
   * @param result the result
   */
  private static void appendStructure(StringBuilder buffer, ProfileResult result)
  {
    buffer.append(result.getProfileMarker().getProfileMarkerName());
    // A marker without children gets no brackets. For example, a with children b and c, where c
    // holds d, gives "a(b,c(d))".
    if (result.getChildenProfileList() != null)
    {
      buffer.append('(');
      for (int i = 0; i < result.getChildenProfileList().size(); i++)
      {
        if (i > 0)
        {
          buffer.append(',');
        }
        appendStructure(buffer, result.getChildenProfileList().get(i));
      }
      buffer.append(')');
    }
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    return stackId.hashCode();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || obj.getClass() != getClass())
    {
      return false;
    }
    return stackId.equals(((ProfileMarkerStackId)obj).stackId);
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return stackId;
  }
}

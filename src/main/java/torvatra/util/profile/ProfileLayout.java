package torvatra.util.profile;

import java.util.List;

/**
 * Formats a profile result with its nested results as an indented tree, one line per result, e.g.
 * 
 * <pre>
 * [readModels]: 12ms (children: 10ms)
 *   [readFile]: 10ms
 * </pre>
 */
public class ProfileLayout
{
  /** The indent of one nesting level */
  private static final String INDENT = "  ";

  /**
   * Constructor.
   */
  public ProfileLayout()
  {
  }

  /**
   * Format a profile result. Valid results with a total time below the minimum time are left out, together with their
   * children.
   * 
   * @param result the result to format
   * @param minTime the minimum total time of a shown result
   * @param config the profile configuration
   * @return the formatted result, empty if the result itself is left out
   */
  public String format(ProfileResult result, long minTime, ProfileConfig config)
  {
    StringBuilder buffer = new StringBuilder();
    format(buffer, result, minTime, 0);
    return buffer.toString();
  }

  /**
   * Format a result and its children.
   * 
   * @param buffer the buffer to append to
   * @param result the result
   * @param minTime the minimum total time of a shown result
   * @param level the nesting level
   */
  private void format(StringBuilder buffer, ProfileResult result, long minTime, int level)
  {
    // Invalid results have a total of -1, which is below any positive minimum, so they are exempt
    // from the filter and always shown. Returning here also hides all children of a hidden result.
    if (!result.isInvalid() && result.getTotalTime() < minTime)
    {
      return;
    }

    String unit = result.isProfileInNanoSeconds() ? "ns" : "ms";
    // A newline is put only between lines, never before the first or after the last.
    if (buffer.length() > 0)
    {
      buffer.append('\n');
    }
    for (int i = 0; i < level; i++)
    {
      buffer.append(INDENT);
    }
    buffer.append('[').append(result.getProfileMarker().getProfileMarkerName()).append("]: ");
    if (result.isInvalid())
    {
      buffer.append("invalid");
    }
    else
    {
      buffer.append(result.getTotalTime()).append(unit);
    }

    List<ProfileResult> children = result.getChildenProfileList();
    if (children != null)
    {
      // The children time sums only children that ended with a valid time, including those hidden
      // by the minimum time.
      buffer.append(" (children: ").append(result.getTotalChildrenProfileTime()).append(unit).append(')');
      for (ProfileResult child : children)
      {
        format(buffer, child, minTime, level + 1);
      }
    }
  }
}

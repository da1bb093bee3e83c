package torvatra.util.profile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a profiled piece of code: its marker, its total time and the results of the markers nested into it.
 * All times are in milli or nano seconds (see {@link #isProfileInNanoSeconds()}); a total time of -1 means the
 * result is invalid (the marker was never ended).
 */
public class ProfileResult implements Serializable
{
  /** Serial Id. */
  private static final long serialVersionUID = -5374632045818270916L;

  /** The result returned when profiling is not active. */
  public static final ProfileResult EMPTY_PROFILE_RESULT = new ProfileResult(null, 0, false);

  /** The profile marker */
  private IProfileMarker profileMarker;

  /** The total time */
  private long totalTime;

  /** The sum of the total times of the ended, valid children */
  private long totalChildrenProfileTime;

  /** True if the times are in nano seconds, false for milli seconds */
  private boolean profileInNanoSeconds;

  /** True once the total time has been set */
  private boolean ended;

  /** The tolerance in percent for {@link #checkTotalTime(long)}; -1 disables the check */
  private int timeTolerance;

  /** The parent result or null for a root result */
  private ProfileResult parent;

  /** The children results or null if there are none */
  private List<ProfileResult> childrenList;

  /**
   * Constructor. The result has not ended until its total time is set.
   * 
   * @param profileMarker the profile marker
   * @param totalChildrenProfileTime the start value of the children time
   * @param profileInNanoSeconds true if the times are in nano seconds, false for milli seconds
   */
  public ProfileResult(IProfileMarker profileMarker, long totalChildrenProfileTime, boolean profileInNanoSeconds)
  {
    // The children time starts at the given value, not at 0, and each child adds to it when it
    // ends. The tolerance starts at -1, so checkTotalTime returns 0 until a tolerance is set.
    this.profileMarker = profileMarker;
    this.totalTime = 0;
    this.totalChildrenProfileTime = totalChildrenProfileTime;
    this.profileInNanoSeconds = profileInNanoSeconds;
    this.ended = false;
    this.timeTolerance = -1;
    this.parent = null;
    this.childrenList = null;
  }

  /**
   * @return the profile marker
   */
  public IProfileMarker getProfileMarker()
  {
    return profileMarker;
  }

  /**
   * @return the total time, -1 if the result is invalid
   */
  public long getTotalTime()
  {
    return totalTime;
  }

  /**
   * Set the total time; this ends the result. The first time a valid total is set, it is added to the children time
   * of the parent.
   * 
   * @param totalTime the total time, -1 to mark the result as invalid
   */
  public void setTotalTime(long totalTime)
  {
    // The total is overwritten on every call, but only the first call ends the result and feeds
    // the parent. A later call, for example to -1, does not take the earlier time back out of the
    // parent.
    this.totalTime = totalTime;
    if (!ended)
    {
      ended = true;
      // Root results have no parent. A first total of -1 is never added, so invalid children do
      // not lower the parent's children time.
      if (parent != null && totalTime >= 0)
      {
        parent.totalChildrenProfileTime += totalTime;
      }
    }
  }

  /**
   * @return the sum of the total times of the ended, valid children
   */
  public long getTotalChildrenProfileTime()
  {
    return totalChildrenProfileTime;
  }

  /**
   * @return the parent result or null for a root result
   */
  public ProfileResult getParent()
  {
    return parent;
  }

  /**
   * Set the parent result.
   * 
   * @param parent the parent result
   */
  protected void setParentProfile(ProfileResult parent)
  {
    this.parent = parent;
  }

  /**
   * Add a child result; its parent is set to this result.
   * 
   * @param child the child result
   */
  public void addChildProfile(ProfileResult child)
  {
    // The list is created only for the first child, so leaves keep null, and callers test for null
    // instead of for an empty list.
    if (childrenList == null)
    {
      childrenList = new ArrayList<ProfileResult>();
    }
    childrenList.add(child);
    // A child must be added before it ends; a child that ended earlier has already used its only
    // chance to add its time to a parent.
    child.setParentProfile(this);
  }

  /**
   * @return the children results in their start order, or null if there are none
   */
  public List<ProfileResult> getChildenProfileList()
  {
    return childrenList;
  }

  /**
   * @return true if the total time has been set
   */
  public boolean hasEnded()
  {
    return ended;
  }

  /**
   * @return true if the result is invalid (total time -1)
   */
  public boolean isInvalid()
  {
    // Only exactly -1 counts as invalid.
    return totalTime == -1;
  }

  /**
   * @return true if the times are in nano seconds, false for milli seconds
   */
  public boolean isProfileInNanoSeconds()
  {
    return profileInNanoSeconds;
  }

  /**
   * Set the tolerance used by {@link #checkTotalTime(long)}.
   * 
   * @param timeTolerance the tolerance in percent of the other time; -1 disables the check
   */
  public void setTimeTolerance(int timeTolerance)
  {
    this.timeTolerance = timeTolerance;
  }

  /**
   * Compare the total time with another (earlier) total time, within the tolerance (see
   * {@link #setTimeTolerance(int)}).
   * 
   * @param otherTotalTime the other total time
   * @return 1 if this time is slower than the other one plus the tolerance, -1 if it is faster than the other one less
   *         the tolerance, otherwise (or if the check is disabled or a time is invalid) 0
   */
  public int checkTotalTime(long otherTotalTime)
  {
    if (timeTolerance < 0 || isInvalid() || otherTotalTime < 0)
    {
      return 0;
    }

    // Example: a tolerance of 10 with another time of 200 allows 20. A total of 221 returns 1, 179
    // returns -1, and 180 to 220 return 0. With another time of 0, any positive total returns 1.
    double allowed = otherTotalTime * (timeTolerance / 100.0);
    long diff = totalTime - otherTotalTime;
    if (diff > allowed)
    {
      return 1;
    }
    if (-diff > allowed)
    {
      return -1;
    }
    return 0;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // The null check is needed for EMPTY_PROFILE_RESULT, which has no marker.
    String unit = profileInNanoSeconds ? "ns" : "ms";
    return "[" + (profileMarker != null ? profileMarker.getProfileMarkerName() : null) + "]: " + totalTime + unit + ", " + totalChildrenProfileTime + unit + (isInvalid() ? " -> invalid" : "");
  }
}

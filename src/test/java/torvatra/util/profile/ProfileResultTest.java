package torvatra.util.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import torvatra.util.profile.impl.ProfileTimer;

/**
 * The comparison of a profile result's time with an earlier time.
 */
public class ProfileResultTest
{
  @Test
  public void checkTotalTimeHonoursTolerance()
  {
    ProfileResult result = new ProfileResult(ProfileMarkerFactory.getInstance().createProfileMarker("t"), 0, false);
    result.setTotalTime(110);
    assertEquals(0, result.checkTotalTime(100));

    result.setTimeTolerance(5);
    assertEquals(1, result.checkTotalTime(100));
    assertEquals(0, result.checkTotalTime(105));
    assertEquals(-1, result.checkTotalTime(120));
  }

  @Test
  public void equalTimersHaveEqualHashCodes()
  {
    // neither timer is started, so both have the same start time and are equal
    ProfileTimer t1 = new ProfileTimer(ProfileMarkerFactory.getInstance().createProfileMarker("a"), false);
    ProfileTimer t2 = new ProfileTimer(ProfileMarkerFactory.getInstance().createProfileMarker("b"), false);
    assertEquals(t1, t2);
    assertEquals(t1.hashCode(), t2.hashCode());
    Set<ProfileTimer> timers = new HashSet<ProfileTimer>();
    timers.add(t1);
    assertTrue(timers.contains(t2));
  }
}

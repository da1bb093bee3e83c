package torvatra.util.profile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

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
    // With no tolerance set, the result is 0 even for 110 against 100.
    assertEquals(0, result.checkTotalTime(100));

    result.setTimeTolerance(5);
    // 110 is 10 over 100 and beyond the tolerance of 5, giving 1. Against 105 it is within 5,
    // giving 0, and against 120 it is 10 under, giving -1.
    assertEquals(1, result.checkTotalTime(100));
    assertEquals(0, result.checkTotalTime(105));
    assertEquals(-1, result.checkTotalTime(120));
  }
}

package torvatra.testing;

import torvatra.util.profile.ProfileResult;

/**
 * Listener told about the outcome of comparing the profile of test cases with an earlier profile.
 *
 * @see TestProfileConfig#compareProfiles(TestCaseProfileListener, java.util.Map, java.util.Map, boolean)
 */
public interface TestCaseProfileListener
{
  /**
   * A test case was found in both profiles and is checked.
   *
   * @param key the test case name
   * @param result the profile of the test case
   */
  void notifyCheckTestcase(String key, ProfileResult result);

  /**
   * A test case is not in the earlier profile.
   *
   * @param key the test case name
   * @param result the profile of the test case
   */
  void notifyNewTestcase(String key, ProfileResult result);

  /**
   * A test case ran faster than before by more than its tolerance.
   *
   * @param key the test case name
   * @param repResult the earlier profile
   * @param result the profile of the test case
   */
  void notifyBetterPerformance(String key, ProfileResult repResult, ProfileResult result);

  /**
   * A test case ran slower than before by more than its tolerance.
   *
   * @param key the test case name
   * @param repResult the earlier profile
   * @param result the profile of the test case
   */
  void notiyBadPerformance(String key, ProfileResult repResult, ProfileResult result);
}

package torvatra.testing.junit;

import junit.framework.TestSuite;

/**
 * A JUnit runner the {@link torvatra.testing.TestFramework} hands its test suite to.
 */
public interface JUnitUIRunner
{
  /**
   * Tells if the runner's JUnit classes are in the class path.
   *
   * @return true if the runner can be used
   */
  boolean isAvailable();

  /**
   * Returns the JUnit version.
   *
   * @return the version, or "n/a" if JUnit is not available
   */
  String getVersion();

  /**
   * Runs the test suite.
   *
   * @param suite the test suite
   */
  void callUI(TestSuite suite);
}

package torvatra.testing.junit;

import org.junit.runner.JUnitCore;

import junit.framework.TestSuite;

/**
 * The runner of JUnit 4: runs the suite with {@link JUnitCore}.
 */
public class JUnitUIRunner4 implements JUnitUIRunner
{
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAvailable()
  {
    try
    {
      // Loading by name keeps a missing JUnit from failing here, so it is reported as false.
      Class.forName("org.junit.runner.JUnitCore");
      return true;
    }
    catch (ClassNotFoundException | LinkageError e)
    {
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVersion()
  {
    return junitVersion();
  }

  /**
   * Runs the suite with {@link JUnitCore}.
   *
   * @param suite the test suite
   */
  @Override
  public void callUI(TestSuite suite)
  {
    new JUnitCore().run(suite);
  }

  /**
   * Returns the version of the JUnit in the class path.
   *
   * @return the version, or "n/a"
   */
  static String junitVersion()
  {
    try
    {
      // A missing Version class shows up as NoClassDefFoundError, which is a LinkageError and is
      // caught below.
      return junit.runner.Version.id();
    }
    catch (LinkageError e)
    {
      return "n/a";
    }
  }
}

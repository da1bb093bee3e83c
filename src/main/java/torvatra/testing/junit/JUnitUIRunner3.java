package torvatra.testing.junit;

import java.lang.reflect.Method;

import junit.framework.TestSuite;

/**
 * The runner of the JUnit 3 Swing user interface (<code>junit.swingui.TestRunner</code>, part of JUnit 3 only; JUnit 4
 * does not have it, so there this runner is not available).
 * <p>
 * The Swing user interface runs test classes, not suite objects: it is started with the
 * {@link torvatra.testing.TestFramework} class and builds the suite through its static <code>suite()</code> method.
 */
public class JUnitUIRunner3 implements JUnitUIRunner
{
  /** The class of the JUnit 3 Swing user interface. */
  private static final String UI_CLASS = "junit.swingui.TestRunner";

  /** The class started in the user interface. */
  private static final String TEST_FRAMEWORK_CLASS = "torvatra.testing.TestFramework";

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAvailable()
  {
    // Availability depends only on whether the Swing user interface class can be loaded.
    return loadUIClass() != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVersion()
  {
    // The version comes from the shared JUnit lookup, so it can be known even when the Swing user
    // interface is missing.
    return JUnitUIRunner4.junitVersion();
  }

  /**
   * Starts the JUnit 3 Swing user interface with the test framework class.
   *
   * @param suite the test suite (built again by the user interface)
   * @throws IllegalStateException if the user interface is not available or cannot be started
   */
  @Override
  public void callUI(TestSuite suite)
  {
    Class<?> uiClass = loadUIClass();
    if (uiClass == null)
    {
      throw new IllegalStateException("JUnit 3 user interface " + UI_CLASS + " is not available!");
    }
    try
    {
      // run(Class) is static, so invoke gets null as target. The suite parameter is not passed on,
      // because the user interface builds its own suite from the framework class.
      Method run = uiClass.getMethod("run", Class.class);
      run.invoke(null, Class.forName(TEST_FRAMEWORK_CLASS));
    }
    catch (ReflectiveOperationException e)
    {
      // Failures of reflection, including exceptions thrown by run itself, are reported as
      // IllegalStateException.
      throw new IllegalStateException("Could not start " + UI_CLASS + ": " + e.getMessage(), e);
    }
  }

  /**
   * Loads the class of the user interface.
   *
   * @return the class, or null if it is not in the class path
   */
  private static Class<?> loadUIClass()
  {
    try
    {
      // LinkageError is caught as well, so a class that is present but cannot be linked counts as
      // not available.
      return Class.forName(UI_CLASS);
    }
    catch (ClassNotFoundException | LinkageError e)
    {
      return null;
    }
  }
}

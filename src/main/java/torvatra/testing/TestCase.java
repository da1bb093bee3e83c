package torvatra.testing;

/**
 * The base class of the torvaTra test cases (JUnit 3 style: test methods named <code>test...</code>).
 */
public class TestCase extends junit.framework.TestCase
{
  /**
   * Constructor.
   */
  public TestCase()
  {
    super();
  }

  /**
   * Constructor.
   *
   * @param name the name of the test (the test method)
   */
  public TestCase(String name)
  {
    // JUnit 3 prefers this constructor when it builds one instance per test method.
    super(name);
  }
}

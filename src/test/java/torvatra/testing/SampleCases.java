package torvatra.testing;

/**
 * Test cases run through test lists by the tests of the test framework (not run on their own: one of them fails on
 * purpose). The duration of {@link #testTimed()} is the system property <code>sampleCases.sleep</code> in milliseconds.
 */
public class SampleCases extends TestCase
{
  /**
   * Constructor.
   *
   * @param name the test method
   */
  public SampleCases(String name)
  {
    super(name);
  }

  /** Passes. */
  public void testPass()
  {
    assertEquals(4, 2 + 2);
  }

  /** Fails. */
  public void testFail()
  {
    // Fails on purpose. The framework tests expect this message and this method in the failure log
    // and in the failed test file.
    assertEquals("sample failure", 5, 2 + 2);
  }

  /**
   * Sleeps as long as <code>sampleCases.sleep</code> says.
   *
   * @throws InterruptedException if interrupted
   */
  public void testTimed() throws InterruptedException
  {
    // Without the property it sleeps 0 ms. The history test sets it to make a second run slower.
    Thread.sleep(Long.getLong("sampleCases.sleep", 0L));
  }
}

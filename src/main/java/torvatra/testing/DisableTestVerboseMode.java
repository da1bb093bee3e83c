/*
 * A test case whose only test turns verbose mode off on the shared TestCaseLogger instance and
 * reinitializes that logger. Other tests in the same run then use the non-verbose setting.
 */
package torvatra.testing;

/**
 * Disable test verbose mode
 * 
 */
public class DisableTestVerboseMode extends LoggerTestCase
{
    /**
     * Constructor.
     * @param name Testcase name. 
     */
    public DisableTestVerboseMode(String name)
    {
        super(name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        getLogBufferProxy().reset();
    }
 
    /** 
     * {@inheritDoc}
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /**
     * Disable the verbose mode.
     */
    public void testEnableVerboseMode()
    {
        TestCaseLogger testcaseLogger = TestCaseLogger.getInstance();
        testcaseLogger.setVerboseMode(false);
        // Runs after the mode is set, following the switch sequence that LoggerTestCase describes.
        testcaseLogger.initalizeLogger();
    }
}

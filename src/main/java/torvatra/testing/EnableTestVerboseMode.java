/*
 * A test case whose only test turns verbose mode on for the shared TestCaseLogger instance and
 * reinitializes that logger. Other tests in the same run then use the verbose setting.
 */
package torvatra.testing;

/**
 * Enable test verbose mode
 * 
 */
public class EnableTestVerboseMode extends LoggerTestCase
{
    /**
     * Constructor.
     * @param name Testcase name. 
     */
    public EnableTestVerboseMode(String name)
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
     * Enable the verbose mode.
     */
    public void testEnableVerboseMode()
    {
        TestCaseLogger testcaseLogger = TestCaseLogger.getInstance();
        testcaseLogger.setVerboseMode(true);
        // Runs after the mode is set, following the switch sequence that LoggerTestCase describes.
        testcaseLogger.initalizeLogger();
    }
}

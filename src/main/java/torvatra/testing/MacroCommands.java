package torvatra.testing;

/**
 * Macro commands used in the <code>TestCaseRunner</code> application.
 *
 */
public interface MacroCommands
{
    /** begin of the macro. */
    public static final String MACRO_START = "::";
    /** stop the test execution */
    public static final String MACRO_STOP = "stop";
    /**  set verbose mode. */
    public static final String MACRO_VERBOSE = "verbose";
    
    // profiling section
    /** Profile memory consumption of testcases. */    
    public static final String MACRO_PROFILE_MEMORY = "profileMemory";
    /** Profile update. If not set, then the profiler is executed in compare mode. */    
    public static final String MACRO_PROFILE_UPDATE = "profileUpdate";
    /** Profile maximum history. */
    public static final String MACRO_PROFILE_MAX_HISTORY = "profileMaxHistory";
    // Profile tolerance.
    public static final String MACRO_PROFILE_TOLERANCE = "profileTolerance";
    /** Profile compare. If not set, then no profiling is executed. */    
    public static final String MACRO_PROFILE_COMPARE = "profileCompare";
    /** Stop on failure log protocol. */
    public static final String MACRO_FAILURE_LOG_PROTOCOL= "failureLog";
    /** Store failed testcase names in this file. */
    public static final String MACRO_FAILED_TESTCASE_FILE= "failedTestcases";
    /** Exit after execution of the command line. */
    public static final String MACRO_EXIT= "exit";
}

/*
 * Reports profiling results on the console through the shared TestCaseLogger instance. New
 * testcases and better performance go to normal console output, bad performance goes to error
 * console output, and check notifications print nothing. Each message carries the testcase key and
 * either a total time or a time difference.
 */
package torvatra.testing;

import torvatra.util.profile.ProfileResult;

/**
 * Notify listener for test profiling.
 * <p/>
 * Implementes the notification to the console output.
 *
 */
public class ConsoleTestCaseProfileListener implements TestCaseProfileListener
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyCheckTestcase(String key, ProfileResult result)
    {
        // no implementation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyNewTestcase(String key, ProfileResult result)
    {
        String msg = "         -adding new testcase " + key + ": " + result.getTotalTime();
        TestCaseLogger.getInstance().logToConsole(msg + "\n");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyBetterPerformance(String key, ProfileResult repResult, ProfileResult result)
    {
        TestCaseLogger log = TestCaseLogger.getInstance();
        // The difference is repResult's total minus result's total, so 500 and 420 log 80.
        long timeDiff = repResult.getTotalTime() - result.getTotalTime();
        log.logToConsole("     -reached better performance: " + timeDiff + ", testcase: " + key + "\n");

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notiyBadPerformance(String key, ProfileResult repResult, ProfileResult result)
    {
        TestCaseLogger log = TestCaseLogger.getInstance();
        // The subtraction order is reversed here, so result 600 and repResult 500 log 100.
        long timeDiff = result.getTotalTime() - repResult.getTotalTime();

        log.logErrorToConsole("     ==>bad performance (" + timeDiff + ") for testcase " + key + "\n");
    }
}

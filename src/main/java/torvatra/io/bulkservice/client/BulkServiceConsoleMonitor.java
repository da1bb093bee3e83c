package torvatra.io.bulkservice.client;

import torvatra.io.bulkservice.IBulkServiceStatistic;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.util.ConsoleProgressMonitor;

/**
 * Shows the progress of a transfer on the console: a bar and, at the first percent and every 25 percent, a line with the read,
 * written and failed records.
 */
public class BulkServiceConsoleMonitor extends ConsoleProgressMonitor
{
    /** The percent steps of the detail lines. */
    private static final int PERCENTAGE_THRESHOLD = 25;

    /**
     * Constructor.
     *
     * @param title the title
     * @param readBulkService the read service
     * @param readStatistic the read statistic
     * @param writeBulkService the write service
     * @param writeStatistic the write statistic
     * @param failureBulkService the failure service, may be <code>null</code>
     * @param failureStatistic the failure statistic, may be <code>null</code>
     */
    public BulkServiceConsoleMonitor(String title, final IReadableBulkService readBulkService, final IBulkServiceStatistic readStatistic,
        final IWritableBulkService writeBulkService, final IBulkServiceStatistic writeStatistic, final IWritableBulkService failureBulkService,
        final IBulkServiceStatistic failureStatistic)
    {
        // The bar sits between " [" and "]" after the title and is drawn with '=' on standard
        // output; PERCENTAGE_THRESHOLD sets the 25 percent steps of the detail lines.
        super(title + " [", "]", -1, PERCENTAGE_THRESHOLD, System.out, '=');
        setSpinDetailMessageCallback(new SpinDetailMessageCallback()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public String getDetailMessage(String spinStartMessage, String spinEndMessage, long totalProcessSize, long totalMaxSize,
                long maxSpinCount, int percentage, StringBuilder msg)
            {
                StringBuilder result = new StringBuilder();
                // Example line: "50% (500 of 1000) read 480 from in.csv, written 470 to out.csv".
                // A new builder is filled on each call and the msg parameter is not used.
                result.append(percentage).append("% (").append(totalProcessSize).append(" of ").append(totalMaxSize).append(")");
                // The counts are read at the moment of the call, so each detail line shows the
                // state of the running transfer.
                result.append(" read ").append(readStatistic.getTotalProcessedRecords()).append(" from ").append(readBulkService.getResourceName());
                result.append(", written ").append(writeStatistic.getTotalProcessedRecords()).append(" to ").append(writeBulkService.getResourceName());
                // The failure part is added only when both the failure service and its statistic
                // are given; if either is null it is left out.
                if (failureBulkService != null && failureStatistic != null)
                {
                    result.append(", failed ").append(failureStatistic.getTotalProcessedRecords()).append(" to ")
                        .append(failureBulkService.getResourceName());
                }
                return result.toString();
            }
        });
    }
}

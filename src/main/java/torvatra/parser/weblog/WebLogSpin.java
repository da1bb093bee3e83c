package torvatra.parser.weblog;

/**
 * A simple web log file statistic watcher.
 * 
 */
public interface WebLogSpin
{
    /**
     * Reports the processing progress of a web log file.
     * 
     * @param filename the name of the current web log file.
     * @param bytes how many bytes already processed.
     * @param bytesPerSecond how many bytes per second were processed.
     * @param forceUpdate true to force an update.
     */
    public void webLogSpin(String filename, long bytes, long bytesPerSecond, boolean forceUpdate);
}

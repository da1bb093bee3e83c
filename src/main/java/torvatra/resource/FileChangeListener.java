package torvatra.resource;

/**
 * Gets notified by the {@link FileMonitor} when a watched file has changed; calls arrive on the
 * monitor's timer thread.
 *
 */
public interface FileChangeListener
{
    /**
     * The watched file has changed.
     *
     * @param fileName the name of the changed file
     */
    public void fileChanged(String fileName);
}

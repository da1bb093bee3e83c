package torvatra.logger;

import torvatra.util.AbstractProgressMonitor;

/**
 * A progress monitor that writes the progress as log lines: one line each time the percentage changes, made of the
 * start message, a bar of fill characters (one per spin, padded to the max spin count), the end message, the
 * percentage and the detail text given by a {@link LogMessageDetail}.<br>
 * Example: <code>Progress: [=====     ] 50% (5/10)</code>
 */
public class LogProgressMonitor extends AbstractProgressMonitor
{
  /** Logger. */
  private static final Logger LOG = Logger.getLogger(LogProgressMonitor.class);

  /** The level of the log lines. */
  private final Level level;

  /** The detail text of each log line, can be null. */
  private final LogMessageDetail logMessageDetail;

  /** The percentage logged last, -1 before the first line. */
  private int lastPercentage = -1;

  /**
   * Constructor.
   *
   * @param startSpinMessage the text before the bar
   * @param endSpinMessage the text after the bar
   * @param fillChar the fill character of the bar
   * @param level the level of the log lines
   * @param logMessageDetail the detail text of each log line, can be null
   */
  public LogProgressMonitor(String startSpinMessage, String endSpinMessage, char fillChar, Level level, LogMessageDetail logMessageDetail)
  {
    super(startSpinMessage, endSpinMessage, -1, fillChar);
    this.level = level;
    this.logMessageDetail = logMessageDetail;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals, char defaultFillChar)
  {
    // as the spin count of the base class: no total size counts as done
    int percentage = 100;
    if (totalMaxSize > 0)
    {
      // Integer percentage, clamped to 0..100. For example, 5 of 10 gives 50, 3 of 7 gives 42, and
      // 12 of 10 gives 100.
      percentage = (int) Math.min(100L, Math.max(0L, totalProcessSize * 100L / totalMaxSize));
    }
    // Only a change of the percentage is logged. When the level is off, lastPercentage is left
    // alone, so the next spin after the level is enabled is logged.
    if (percentage == lastPercentage || !LOG.isEnabled(level))
    {
      return;
    }
    lastPercentage = percentage;

    int maxSpinCount = getMaxSpinCount();
    // Spins at or above maxSpinCount fill the whole bar; any rest of the bar is padded with spaces
    // so every line has the same width.
    long spins = getSpinCountSize(totalProcessSize, totalMaxSize);
    StringBuilder line = new StringBuilder();
    if (getStartSpinMessage() != null)
    {
      line.append(getStartSpinMessage());
    }
    for (int i = 0; i < maxSpinCount; i++)
    {
      // With 10 places and 5 spins, the bar is "=====     " for fill character '='.
      line.append(i < spins ? defaultFillChar : ' ');
    }
    if (getEndSpinMessage() != null)
    {
      line.append(getEndSpinMessage());
    }
    // A space separates the end message from the percentage, as in "] 50%".
    line.append(' ').append(percentage).append('%');
    if (logMessageDetail != null)
    {
      line.append(logMessageDetail.getLogMessageDetail(percentage, totalProcessSize, totalMaxSize, hasWarnings, hasErrors, hasFatals, defaultFillChar));
    }
    LOG.log(level, line.toString());
  }

  /**
   * Starts a new process: the next spin is logged whatever its percentage.
   */
  @Override
  public void resetSpinCount()
  {
    super.resetSpinCount();
    // Without this reset, a new process that reaches the same percentage as the last logged one,
    // such as 100 after 100, would log nothing at first.
    lastPercentage = -1;
  }

  /**
   * Gives the detail text appended to each progress log line.
   */
  public interface LogMessageDetail
  {
    /**
     * Returns the detail text of a progress log line.
     *
     * @param percentage the percentage done
     * @param totalProcessSize the size processed
     * @param totalMaxSize the total size
     * @param hasWarnings true if warnings occurred
     * @param hasErrors true if errors occurred
     * @param hasFatals true if fatal errors occurred
     * @param fillChar the fill character of the bar
     * @return the detail text
     */
    String getLogMessageDetail(int percentage, long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals, char fillChar);
  }
}

package torvatra.util;

/**
 * The base of the progress monitors: it holds the text, the start and end messages, the header size, the fill
 * character and the spin count. Subclasses draw the progress in {@link #doSpin(long, long, boolean, boolean,
 * boolean, char)}.
 */
public abstract class AbstractProgressMonitor implements ProgressMonitor
{
    /** The default number of spins of one process. */
    public static final int DEFAULT_MAX_SPIN_COUNT = 40;

    /** The text. */
    private String text;

    /** The message before the spins. */
    private String startSpinMessage;

    /** The message after the spins. */
    private String endSpinMessage;

    /** The header size, -1 for no header. */
    private int headerSize;

    /** The fill character of a spin. */
    private char fillChar;

    /** The number of spins of one process. */
    private int maxSpinCount;

    /** The number of spins done. */
    private long spinCount;

    /** The processed size given at the last spin. */
    private long lastProcessSize;

    /** The total size given at the last spin. */
    private long lastMaxSize;

    /** Flag if the process has started. */
    private boolean processStarted;

    /** Flag if the process has ended. */
    private boolean processEnd;

    /**
     * Constructor.
     *
     * @param startSpinMessage the message before the spins
     * @param endSpinMessage the message after the spins
     * @param headerSize the header size, -1 for no header
     * @param fillChar the fill character of a spin
     */
    public AbstractProgressMonitor(String startSpinMessage, String endSpinMessage, int headerSize, char fillChar)
    {
        this.startSpinMessage = startSpinMessage;
        this.endSpinMessage = endSpinMessage;
        this.headerSize = headerSize;
        this.fillChar = fillChar;
        // The maximum starts at 40 spins. getSpinCountSize reads the current value, so later calls
        // to setMaxSpinCount take effect at once.
        this.maxSpinCount = DEFAULT_MAX_SPIN_COUNT;
        // Until setText is called, the text stays null.
        resetSpinCount();
    }

    /**
     * Does a spin with the given fill character.
     *
     * @param totalProcessSize the size processed
     * @param totalMaxSize the total size
     * @param hasWarnings true if warnings occurred
     * @param hasErrors true if errors occurred
     * @param hasFatals true if fatal errors occurred
     * @param defaultFillChar the fill character
     */
    public abstract void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors,
                                boolean hasFatals, char defaultFillChar);

    /**
     * Does a spin with the fill character of this monitor.
     *
     * @see torvatra.util.ProgressMonitor#doSpin(long, long, boolean, boolean, boolean)
     */
    @Override
    public void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals)
    {
        // The sizes are kept so that doSpinFail and getRestSize can use them later.
        lastProcessSize = totalProcessSize;
        lastMaxSize = totalMaxSize;
        doSpin(totalProcessSize, totalMaxSize, hasWarnings, hasErrors, hasFatals, fillChar);
    }

    /**
     * Does a spin at the last given sizes that reports an error.
     *
     * @see torvatra.util.ProgressMonitor#doSpinFail()
     */
    @Override
    public void doSpinFail()
    {
        // Before any doSpin both sizes are 0, so the error spin is then drawn at zero progress.
        doSpin(lastProcessSize, lastMaxSize, false, true, false, fillChar);
    }

    /**
     * @see torvatra.util.ProgressMonitor#getText()
     */
    @Override
    public String getText()
    {
        return text;
    }

    /**
     * @see torvatra.util.ProgressMonitor#setText(java.lang.String)
     */
    @Override
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * @see torvatra.util.ProgressMonitor#getMaxSpinCount()
     */
    @Override
    public int getMaxSpinCount()
    {
        return maxSpinCount;
    }

    /**
     * @see torvatra.util.ProgressMonitor#setMaxSpinCount(int)
     */
    @Override
    public void setMaxSpinCount(int maxSpinCount)
    {
        this.maxSpinCount = maxSpinCount;
    }

    /**
     * Returns the total size minus the processed size of the last spin.
     *
     * @see torvatra.util.ProgressMonitor#getRestSize()
     */
    @Override
    public long getRestSize()
    {
        // Before the first spin this gives 0, and it is negative if the processed size passed the
        // total.
        return lastMaxSize - lastProcessSize;
    }

    /**
     * Sets the spin count to zero and marks the process as not started and not ended.
     *
     * @see torvatra.util.ProgressMonitor#resetSpinCount()
     */
    @Override
    public void resetSpinCount()
    {
        spinCount = 0;
        processStarted = false;
        processEnd = false;
    }

    /**
     * Returns the number of spins for the given sizes: the share of the processed size in the total size, times
     * the maximum spin count, rounded; never more than the maximum spin count.
     *
     * @see torvatra.util.ProgressMonitor#getSpinCountSize(long, long)
     */
    @Override
    public long getSpinCountSize(long totalProcessSize, long totalMaxSize)
    {
        // A total of zero or less counts as complete, which also avoids dividing by zero. A
        // processed size at or past the total is capped at the maximum.
        if (totalMaxSize <= 0 || totalProcessSize >= totalMaxSize)
        {
            return maxSpinCount;
        }
        // A negative processed size gives no spins instead of a negative count.
        if (totalProcessSize <= 0)
        {
            return 0;
        }
        // Multiplying by 1.0 makes the division floating point so the share is not truncated. With
        // 40 spins, 7 of 9 gives 31.1, which rounds to 31. 1 of 80 gives 0.5, which rounds up to
        // 1.
        return Math.round(1.0 * maxSpinCount * totalProcessSize / totalMaxSize);
    }

    /**
     * Returns the number of spins done.
     *
     * @return the spin count
     */
    public long getSpinCount()
    {
        return spinCount;
    }

    /**
     * Counts one spin.
     */
    public void increaseSpinCount()
    {
        // Nothing here caps the count at maxSpinCount, and only resetSpinCount sets it back to
        // zero.
        spinCount++;
    }

    /**
     * Returns the header size.
     *
     * @return the header size, -1 for no header
     */
    public int getHeaderSize()
    {
        return headerSize;
    }

    /**
     * Returns the message before the spins.
     *
     * @return the message
     */
    public String getStartSpinMessage()
    {
        return startSpinMessage;
    }

    /**
     * Returns the message after the spins.
     *
     * @return the message
     */
    public String getEndSpinMessage()
    {
        return endSpinMessage;
    }

    /**
     * Tells if the process has started.
     *
     * @return true if started
     */
    public boolean isProcessStarted()
    {
        return processStarted;
    }

    /**
     * Sets if the process has started.
     *
     * @param processStarted true if started
     */
    public void setProcessStarted(boolean processStarted)
    {
        this.processStarted = processStarted;
    }

    /**
     * Tells if the process has ended.
     *
     * @return true if ended
     */
    public boolean isProcessEnd()
    {
        return processEnd;
    }

    /**
     * Sets if the process has ended.
     *
     * @param processEnd true if ended
     */
    public void setProcessEnd(boolean processEnd)
    {
        this.processEnd = processEnd;
    }
}

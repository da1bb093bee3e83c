package torvatra.util;

/**
 * The simple progress monitor interface.
 * 
 */
public interface ProgressMonitor
{

    /**
     * Returns the current text of this progress monitor.
     * 
     * @return the current text.
     */
    public String getText();

    /**
     * Sets the actual text of this progress monitor.
     * 
     * @param text the text to show.
     */
    public void setText(String text);

    /**
     * Sets the max SpinCount. Means, sets the number of spin count for one process.
     * 
     * @param maxSpinCount the max SpinCount.
     */
    public void setMaxSpinCount(int maxSpinCount);

    /**
     * Returns the max SpinCount.
     * 
     * @return the max SpinCount size.
     */
    public int getMaxSpinCount();

    /**
     * Returns the rest compute size.
     * 
     * @return the rest size (max size - process size).
     */
    public long getRestSize();

    /**
     * Does a spin and counts internally.
     * 
     * @param totalProcessSize the values of how much has been processed.
     * @param totalMaxSize the parameter which inductive the max that can be processed.
     * @param hasWarnings if set to TRUE, a warning message will be printed out on the next spin output.
     * @param hasErrors if set to TRUE, a error message will be printed out on the next spin output.
     * @param hasFatals if set to TRUE, a fatal message will be printed out on the next spin output.
     */
    public void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals);

    /**
     * If an error occurs call this method, so that the error message (if one will be append) will be printed at the end line of the spin bar.
     */
    public void doSpinFail();

    /**
     * Resets the extern spin count.
     */
    public void resetSpinCount();

    /**
     * Returns the number of compute spins.
     * 
     * @param totalProcessSize the values of how much has been processed.
     * @param totalMaxSize the parameter which inductive the max that can be processed.
     * @return the number of spins.
     */
    public long getSpinCountSize(long totalProcessSize, long totalMaxSize);
}

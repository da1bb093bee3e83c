package torvatra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is a chain implementation for a progress monitor list.<br>
 * 
 */
public class ProgressMonitorChain implements ProgressMonitor
{
    /** The monitor list. */
    private List<ProgressMonitor> progressMonitorList;

    /**
     * Constructor with the progress monitor list.
     * 
     * @param progressMonitor the list of monitors.
     */
    public ProgressMonitorChain(ProgressMonitor... progressMonitor)
    {
        if (progressMonitor != null)
        {
            // Arrays.asList is fixed-size and backed by the array, so adding to
            // getProgressMonitorList() throws UnsupportedOperationException. No arguments give an
            // empty list.
            progressMonitorList = Arrays.asList(progressMonitor);
        }
        else
        {
            progressMonitorList = new ArrayList<ProgressMonitor>();
        }
    }

    /**
     * Constructor with the progress monitor list.
     * 
     * @param progressMonitorList the list of monitors.
     */
    public ProgressMonitorChain(List<ProgressMonitor> progressMonitorList)
    {
        // Stored as given and not copied. The list must not be null, since every method uses it.
        this.progressMonitorList = progressMonitorList;
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#getText()
     */
    @Override
    public String getText()
    {
        if (progressMonitorList.isEmpty() == true)
        {
            return null;
        }
        // Getters report only the first monitor. The other monitors are not consulted.
        return progressMonitorList.get(0).getText();
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#setText(java.lang.String)
     */
    @Override
    public void setText(String text)
    {
        // Calls reach the monitors in list order. An exception from one stops the calls to the
        // rest.
        for (ProgressMonitor p : progressMonitorList)
        {
            p.setText(text);
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#setMaxSpinCount(int)
     */
    @Override
    public void setMaxSpinCount(int maxSpinCount)
    {
        for (ProgressMonitor p : progressMonitorList)
        {
            p.setMaxSpinCount(maxSpinCount);
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#getMaxSpinCount()
     */
    @Override
    public int getMaxSpinCount()
    {
        if (progressMonitorList.isEmpty() == true)
        {
            return 0;
        }
        return progressMonitorList.get(0).getMaxSpinCount();
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#getRestSize()
     */
    @Override
    public long getRestSize()
    {
        if (progressMonitorList.isEmpty() == true)
        {
            return 0;
        }
        return progressMonitorList.get(0).getRestSize();
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#doSpin(long, long, boolean, boolean, boolean)
     */
    @Override
    public void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals)
    {
        for (ProgressMonitor p : progressMonitorList)
        {
            p.doSpin(totalProcessSize, totalMaxSize, hasWarnings, hasErrors, hasFatals);
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#doSpinFail()
     */
    @Override
    public void doSpinFail()
    {
        for (ProgressMonitor p : progressMonitorList)
        {
            p.doSpinFail();
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#resetSpinCount()
     */
    @Override
    public void resetSpinCount()
    {
        for (ProgressMonitor p : progressMonitorList)
        {
            p.resetSpinCount();
        }
    }

    /*
     * (non-Javadoc)
     * @see torvatra.util.ProgressMonitor#getSpinCountSize(long, long)
     */
    @Override
    public long getSpinCountSize(long totalProcessSize, long totalMaxSize)
    {
        if (progressMonitorList.isEmpty() == true)
        {
            return 0;
        }
        return progressMonitorList.get(0).getSpinCountSize(totalProcessSize, totalMaxSize);
    }

    /**
     * Returns the list of progress monitors.
     * 
     * @return the progress monitor list.
     */
    public List<ProgressMonitor> getProgressMonitorList()
    {
        // Returns the live list, so changes to it affect this chain.
        return progressMonitorList;
    }

}

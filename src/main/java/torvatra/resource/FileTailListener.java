package torvatra.resource;

/**
 * Gets lines from FileMonitor tail tasks; calls arrive on the monitor's timer thread.
 */
public interface FileTailListener
{

    /**
     * New line be detected.
     * 
     * @param fileName the file which has new data
     * @param line the current line
     */
    public void newLine(String fileName, String line);
    
    /**
     * End of file be reached.
     */
    public void onEndOfFile();
    
    /**
     * Is end of file reached.
     * 
     * @return true if end of current file reached.
     */
    public boolean isEndOfFile();
    
}

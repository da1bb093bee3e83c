package torvatra.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The ConsoleProgressMonitor provides a way to display progress for long processes
 * to the console / command line.
 *
 */
public class ConsoleProgressMonitor
extends AbstractProgressMonitor
implements ProgressMonitor
{
  /** The print stream*/
  private PrintStream printStream;
  
  /** The logging message.*/
  private StringBuilder logMessage = new StringBuilder();

  /** The last percentage value */
  private int lastPercentageValue = -1;
  
  /** Next report char */
  private Character reportNextFillChar = null;

  /** The percentage threshold */
  private int percentageThreshold;
  
  /** The spinned message */
  private SpinDetailMessageCallback spinDetailMessageCallback;

  /**
   * Default constructor
   */
  public ConsoleProgressMonitor()
  {
    // Header size -1 turns off the padded header. Threshold -1 selects direct printing of each new
    // fill character instead of percentage lines.
    this(null, null, -1, -1, System.out, '.');
  }

  /**
   * Constructor which creates a new ConsoleProgressMonitor instance, writing the standard
   * output stream.
   *
   * @param startSpinMessage the start message 
   * @param endSpinMessage the end message
   * @param headerSize the header size to display in the console
   * 
   */
  public ConsoleProgressMonitor(String startSpinMessage, String endSpinMessage, int headerSize)
  {
    this(startSpinMessage, endSpinMessage, headerSize, -1, System.out, '.');
  }

  /**
   * Constructor to create the consoleProgressMonitor. 
   *
   * @param startSpinMessage the start message
   * @param endSpinMessage the end message
   * @param headerSize the header size to display in the console
   * @param percentageThreshold the percentage step the user can see, e.g. every 10% will be a user message an not for all the other spin logs
   * 
   */
  public ConsoleProgressMonitor(String startSpinMessage, String endSpinMessage, int headerSize, int percentageThreshold)
  {
    this(startSpinMessage, endSpinMessage, headerSize, percentageThreshold, System.out, '.');
  }

  /**
   * Constructor to create the consoleProgressMonitor without a percentage threshold.
   *
   * @param startSpinMessage the start message
   * @param endSpinMessage the end message
   * @param headerSize the header size to display in the console
   * @param fillupChar the fillup character for each "dot"
   * @param stream the print stream where the report will be printed
   * 
   */
  public ConsoleProgressMonitor(String startSpinMessage, String endSpinMessage, int headerSize, char fillupChar, OutputStream stream)
  {
    this(startSpinMessage, endSpinMessage, headerSize, -1, stream, fillupChar);
  }

  /**
   * Constructor to create the consoleProgressMonitor.
   *
   * @param startSpinMessage the start message before the spinning
   * @param endSpinMessage the end message after the spinning
   * @param headerSize the header size to display in the console
   * @param percentageThreshold the percentage step the user can see, e.g. every 10% will be a user message an not for all the other spin logs
   * @param fillupChar the fillup character for each "dot"
   * @param stream the print stream where the report will be printed
   * 
   */
  public ConsoleProgressMonitor(String startSpinMessage, String endSpinMessage, int headerSize, int percentageThreshold, OutputStream stream, char fillupChar)
  {
    super(startSpinMessage, endSpinMessage, headerSize, fillupChar);
    this.percentageThreshold = percentageThreshold;
    this.spinDetailMessageCallback = new DefaultSpinDetailMessageCallback();
    if(stream == null)
    {
      // With no stream the start branch and the direct-print branch below skip all output.
      printStream = null;
    }
    else if (stream instanceof PrintStream)
    {
      // An existing PrintStream is used as is. Any other stream is wrapped without auto-flush,
      // which is why the direct-print branch flushes explicitly.
      this.printStream = (PrintStream) stream;
    }
    else
    {
      this.printStream = new PrintStream(stream);
    }
    
  }
  
  /**
   * Set the spinned message callback.
   * @param spinDetailMessageCallback the callback which creates the percentage messages
   */
  public void setSpinDetailMessageCallback(SpinDetailMessageCallback spinDetailMessageCallback)
  {
    this.spinDetailMessageCallback = spinDetailMessageCallback;
  }
  
  @Override
  public void resetSpinCount()
  {
    super.resetSpinCount();
    // A fresh builder drops characters from the previous run that were not yet printed.
    logMessage = new StringBuilder();
  }  

  @Override
  public void doSpin(long totalProcessSize, long totalMaxSize, boolean hasWarnings, boolean hasErrors, boolean hasFatals, char defaultFillChar)
  {
    char fillChar = defaultFillChar;
    
    // The checks run from least to most severe, so the last assignment wins: F over E over W. The
    // marker stays pending until the next fill character is appended, possibly in a later call.
    if((hasFatals || hasErrors || hasWarnings))
    {
      if(hasWarnings)
      {
        reportNextFillChar = 'W';
      }
      if(hasErrors)
      {
        reportNextFillChar = 'E';
      }
      if(hasFatals)
      {
        reportNextFillChar = 'F';
      }
    }
    
    // The header and start message go into the buffer once, on the first call that has a stream.
    if(!isProcessStarted() && printStream != null)
    {
      String text = getText();
      if(text == null)
      {
        text = "";
      }
      
      // create the log message from the start spin message
      if(getHeaderSize() > 0)
      {
        logMessage.append(StringHelper.getFormatedStringWidth(text, getHeaderSize(), ' ', true));
      }
      if(getStartSpinMessage() != null)
      {
        logMessage.append(getStartSpinMessage());
      }
      setProcessStarted(true);
    }
    
    long maxSpinCount = getMaxSpinCount();
    long size = 0;
    
    // calculate max spin count
    if(totalProcessSize == totalMaxSize)
    {
      size = maxSpinCount;
    }
    
    if(totalProcessSize > 0 && totalProcessSize < totalMaxSize)
    {
      // get percentage of current spin
      size = RoundUtil.getInstance().roundToLong(1.*maxSpinCount*totalProcessSize/totalMaxSize);
    }
    
    // never be higher than max spin count!
    if(size >= maxSpinCount)
    {
      size = maxSpinCount;
    }

    if(size > 0)
    {
      // Starting from the current spin count appends only the missing characters. A smaller size
      // than last time appends nothing.
      for(long i = getSpinCount(); i < size; i++)
      {
        if(reportNextFillChar != null)
        {
          logMessage.append("" + reportNextFillChar);
          reportNextFillChar = null;
        }
        else
        {
          logMessage.append("" + fillChar);
        }
        increaseSpinCount();
      }
    }
    
    // check if we should log a percentage or not
    if(percentageThreshold > 0 && printStream != null)
    {
      // Example: 33 of 200 is 16.5 before rounding.
      int percentage = RoundUtil.getInstance().roundToInt(100./(1.*totalMaxSize)*totalProcessSize);
      if(percentage > 100)
      {
        percentage = 100;
      }
      
      // disable the curious 100% but we are not at the end effect!
      if(percentage == 100 && totalMaxSize != totalProcessSize )
      {
        percentage--;
      }

      // The first positive percentage is always printed. After that only exact multiples of the
      // threshold that differ from the last value are printed, so with threshold 10 a jump from 19
      // to 21 prints nothing. This mode never clears logMessage, so each line repeats the whole
      // bar so far.
      if( // check if we got the first percentage
          (lastPercentageValue < 0 && percentage > 0) 
          ||
          // check if we got a new percentage
          ( lastPercentageValue > 0 && 
            (percentage % percentageThreshold) <= 0 &&
            percentage != lastPercentageValue))
      {
        // print new percentage
        printStream.println(spinDetailMessageCallback.getDetailMessage(getStartSpinMessage(), getEndSpinMessage(), totalProcessSize, totalMaxSize, getMaxSpinCount(), percentage, logMessage));
        lastPercentageValue = percentage;
      }
    }
    else
    {
      if(isProcessStarted() && printStream != null)
      {
        // Direct mode prints only what accumulated since the last call, then empties the buffer.
        // The end message is printed once, when the bar is full.
        printStream.print(logMessage.toString());
        printStream.flush();
        logMessage = new StringBuilder();
        if(!isProcessEnd() && size == maxSpinCount && getEndSpinMessage() != null)
        {
          setProcessEnd(true);
          printStream.print(getEndSpinMessage());
        }
      }
    }
  }

  /**
   * Gets the {@link PrintStream} instance.
   * @return the {@link PrintStream} instance.
   */
  protected PrintStream getPrintStream()
  {
    return printStream;
  }
  
  /**
   * Default spinned message callback
   */
  class DefaultSpinDetailMessageCallback implements SpinDetailMessageCallback
  {
    @Override
    public String getDetailMessage(String spinStartMessage, String spinEndMessage, long totalProcessSize, 
        long totalMaxSize, long maxSpinCount, int percentage, StringBuilder msg)
    { 
      // Pads to the width of start message, full bar and end message so the percentages line up.
      // Example: start and end of 5 characters each, 40 spins and a 25-character message give 50 -
      // 25 = 25 spaces.
      String fillUpString = StringHelper.prepareString(((spinStartMessage == null ? 0 : spinStartMessage.length()) + (spinEndMessage == null ? 0 : spinEndMessage.length()) + (int)maxSpinCount) - msg.length(), ' ').toString() + (spinEndMessage == null ? "" : spinEndMessage);  
      
      // Two extra spaces below 10 and one below 100 right-align 1-, 2- and 3-digit percentages.
      if(percentage < 10)
      {
        fillUpString = fillUpString + " ";
      }

      if(percentage < 100)
      {
        fillUpString = fillUpString + " ";
      }
      return msg.toString() + fillUpString + " " + percentage + "% (" + totalProcessSize + " of "+totalMaxSize+")";
    }
  }
  
  /**
   * Spinned message callback
   */  
  public static interface SpinDetailMessageCallback
  {
    /**
     * Get the detailed message
     * @param spinStartMessage The start spin message
     * @param spinEndMessage the end spin message
     * @param totalProcessSize the current spin size
     * @param totalMaxSize the total size
     * @param maxSpinCount the maximum spin forme ssages
     * @param percentage the ercentage of the process
     * @param msg the actual message string builder
     * @return the result
     */
    String getDetailMessage(String spinStartMessage, String spinEndMessage, long totalProcessSize, 
        long totalMaxSize, long maxSpinCount, int percentage, StringBuilder msg);
  }
}

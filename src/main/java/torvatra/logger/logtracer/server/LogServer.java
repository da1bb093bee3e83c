package torvatra.logger.logtracer.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.layout.Layout;
import torvatra.logger.logtracer.LogConfigListener;

/**
 * The LogServer instance provide the service to get the log data received by
 * the server. It fires events to all registered listeners.
 *  
 * <p>
 * This class is the <em>model</em> on the server side of the logtracer.
 * 
 * @see LogListener
 */
public class LogServer implements Serializable, LogConfigListener
{
    private static final long serialVersionUID = 3258135773311152440L;

    private static Logger log = Logger.getLogger(LogServer.class);
    
    private List<LogListener> logListeners;
    
    private Layout logLayout;
    
    /**
     * Cache of LogMessages
     */
    private ArrayList<LogMessage> cache;
    
    /**
     * The maximum size of the cache. 
     */ 
    private int size;
    
    /**
     * The running flag.
     */
    private boolean running = false;
    
    /**
     * The constructor to build a LogServer.
     * 
     * @param logLayout the used layout
     */
    public LogServer(Layout logLayout)
    {
        // -1 is what getMaxSize reports when no maximum was given. The two-argument constructor
        // overwrites it after this constructor has run.
        size = -1;
        logListeners = new ArrayList<LogListener>();
        this.logLayout = logLayout;
        // The cache exists from construction on, so add and getLogMessage can be called before
        // start.
        init();
    }

    /**
     * The constructor to build a LogServer.
     * 
     * @param logLayout the used layout
     * @param size the maximum size of the cache
     */
    public LogServer(Layout logLayout, int size)
    {
        // This runs the one-argument constructor first, which sets size to -1 and creates the
        // listeners and cache. The given maximum then replaces the -1.
        this(logLayout);
        this.size = size;
    }

    /**
     * Return the used layout.
     * 
     * @return the layout
     */
    public Layout getLogLayout()
    {
    	return logLayout;
    }
    
    /**
     * Get number of messages stored in the cache
     *
     * @return int
     */
    public int getSize()
    {
        // Returns the number of cached messages, not the maximum from getMaxSize.
        if (cache != null)
        {
            return cache.size();
        }
        return 0;
    }
    
    /**
     * Get the maximum size of the cache
     *
     * @return int
     */
    public int getMaxSize()
    {
        return size;
    }
    
    /**
     * Return the running state.
     * 
     * @return true if the log server is running
     */
    public boolean isRunning()
    {
        return running;
    }
    
    /**
     * Start the log server.
     */
    public void start()
    {
        running = true;
        // Listeners are notified in registration order, on the calling thread, after the running
        // flag is set. A listener may therefore already call add from logStarted.
        for (Iterator<LogListener> it = logListeners.iterator(); it.hasNext();)
        {
            LogListener currentListener = it.next();
            if (currentListener != null)
            {
                currentListener.logStarted(this);
            }
        }
    }

    /**
     * Stop the log server.
     */
    public void stop()
    {
        running = false;
        for (Iterator<LogListener> it = logListeners.iterator(); it.hasNext();)
        {
            LogListener currentListener = it.next();
            if (currentListener != null)
            {
                currentListener.logStopped(this);
            }
        }
    }
    
    /**
     * Use this method to add a LogListener.
     * @param listener the LogListener to set to the LogServer.
     * @see LogListener
     */
    public void addListener(LogListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Invalid listener!");
        }
        logListeners.add(listener);
    }
    
    /**
     * Use this method to remove a LogListener.
     * 
     * @param listener the LogListener to remove from the LogServer.
     * @see LogListener
     */
    public void removeListener(LogListener listener)
    {
        // Listeners are matched by getListenerName, not by identity, so every registered listener
        // with an equal name is removed. Null entries are dropped along the way. The argument must
        // not be null if any listener is registered.
        for (Iterator<LogListener> it = logListeners.iterator(); it.hasNext();)
        {
            LogListener currentListener = it.next();
            if (currentListener != null)
            {
                if (currentListener.getListenerName().equals(listener.getListenerName()))
                {
                    // found it -> remove it
                    it.remove();
                }
            }
            else
            {
                it.remove();
            }
        }
    }
    
    /**
     * Add a LogMessage
     */
    public void add(LogMessage logMessage)
    {
        // Messages that arrive while the server is stopped are dropped, not cached.
        if (running == true)
        {
            // The newest message always sits at index 0, and older ones shift up by one. After
            // adding A and then B, B is at 0 and A is at 1.
            cache.add(0, logMessage);
            while (size > 0 && cache.size() > size)
            {
                cache.remove(cache.size() - 1);
            }
            update(logMessage, 0);
        }
    }
    
    public void clear()
    {
        // Swaps in a new empty list before notifying listeners, so getSize is already 0 inside
        // logCleared.
        init();
        for (Iterator<LogListener> it = logListeners.iterator(); it.hasNext();)
        {
            LogListener currentListener = it.next();
            if (currentListener != null)
            {
                currentListener.logCleared(this);
            }
        }
    }
    
    
    /**
     * Get a single LogMessage 
     *
     * @param index the position in the cache (first message = 0)
     * @return the corresponding LogMessage
     */
    public LogMessage getLogMessage(int index)
    {
        // Index 0 is the newest message. Indexes outside 0 to getSize()-1 throw
        // IndexOutOfBoundsException.
        return cache.get(index);
    }
    
    @Override
    public void logConfigChanged(LogConfig config)
    {
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "LogServer: logConfigChanged");
        }
    }
    
    @Override
    public void logConfigChanged(LogConfig config, String variable, String oldValue, String newValue)
    {
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "LogServer: logConfigChanged(2)");
        }
    }
    
    /**
     * The update interface.
     * Used to update the list of LogMessages.
     */
    protected void update(LogMessage msg, int position)
    {
        for (Iterator<LogListener> it = logListeners.iterator(); it.hasNext();)
        {
            LogListener currentListener = it.next();
            if (currentListener != null)
            {
                currentListener.logMessageAdded(this, msg, position);
            }
        }
    }
    
    /**
     * Create a new empty cache. 
     */
    private void init()
    {
        cache = new ArrayList<LogMessage>();
    }

}

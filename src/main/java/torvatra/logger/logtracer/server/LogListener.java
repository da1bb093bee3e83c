package torvatra.logger.logtracer.server;

import java.util.EventListener;

import torvatra.logger.LogMessage;

/**
 * Event listener for the LogServer.
 * 
 * @see LogServer
 */
public interface LogListener extends EventListener
{
    /**
     * Return the listener name.
     * 
     * @return the listener name
     */
    public String getListenerName();
    
    /**
     * Listener start event.
     * Inform your listener that the server was started.
     * 
     * @param logServer the log server
     */
    public void logStarted(LogServer logServer);
    
    /**
     * Listener stop event.
     * Inform your listener that the server was stopped.
     * 
     * @param logServer the log server
     */
    public void logStopped(LogServer logServer);
    
    /**
     * Add new log message event.
     * Inform your listener that a new log message was added.
     * 
     * @param logServer the log server
     * @param logMessage the log message
     * @param cachePosition the cache position of the log message
     */
    public void logMessageAdded(LogServer logServer, LogMessage logMessage, int cachePosition);
 
    /**
     * Log message selected event.
     * Inform your listener that a log message was selected.
     * 
     * @param logServer the log server
     * @param logMessage the selected log message
     * @param cachePosition the cache position of the log message
     */
    public void logMessageSelected(LogServer logServer, LogMessage logMessage, int cachePosition);
 
    /**
     * Log cleared event.
     * Inform your listener that the cache was cleared.
     * 
     * @param logServer the log server
     */
    public void logCleared(LogServer logServer);
}

package torvatra.logger.logtracer;

import java.util.EventListener;

import torvatra.logger.LogConfig;

/**
 * Listener told when the log configuration of a log tracer changes.
 *
 * @see LogTracerConfig#changeLogConfig(LogConfig)
 */
public interface LogConfigListener extends EventListener
{
    /**
     * The whole log configuration was replaced.
     *
     * @param logConfig the new log configuration
     */
    void logConfigChanged(LogConfig logConfig);

    /**
     * A single setting of the log configuration changed.
     *
     * @param logConfig the log configuration
     * @param variable the key of the setting
     * @param oldValue the previous value
     * @param newValue the new value
     */
    void logConfigChanged(LogConfig logConfig, String variable, String oldValue, String newValue);
}

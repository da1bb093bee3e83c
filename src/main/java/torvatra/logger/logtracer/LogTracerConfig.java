package torvatra.logger.logtracer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import torvatra.logger.LogConfig;
import torvatra.logger.LogInformation;
import torvatra.logger.SimpleLogInformation;
import torvatra.swing.ApplicationConfiguration;

/**
 * The configuration of the log tracer: the application settings (see {@link ApplicationConfiguration}) with the log
 * tracer settings of the class path resource {@value #CONFIGURATION_RESOURCE} on top (icons, <code>logtracer.*</code>
 * keys).
 * <p>
 * It also tells its {@link LogConfigListener}s when the log configuration of the tracer is replaced.
 */
public class LogTracerConfig extends ApplicationConfiguration
{
    private static final long serialVersionUID = -2394411372212372925L;

    /** The class path resource with the log tracer settings. */
    public static final String CONFIGURATION_RESOURCE = "torvatra/logger/logtracer/logtracer.properties";

    /** The listeners of the log configuration. */
    private final transient List<LogConfigListener> listeners = new CopyOnWriteArrayList<LogConfigListener>();

    /** The log information of the tracer. */
    private final LogInformation logInformation;

    /**
     * Constructor: reads the settings.
     */
    public LogTracerConfig()
    {
        super();
        // Loaded after the application settings read by super(), so these keys lie on top of them.
        load(CONFIGURATION_RESOURCE);
        logInformation = new SimpleLogInformation("LogTracer");
    }

    /**
     * Copy constructor: copies the settings, not the listeners.
     *
     * @param config the configuration to copy
     */
    public LogTracerConfig(LogTracerConfig config)
    {
        // The copy starts with an empty listener list of its own, because the field initializer
        // runs per instance.
        super(config);
        // The copy shares the same log information object as the original.
        logInformation = config.getLogInformation();
    }

    /**
     * Returns the log information of the tracer.
     *
     * @return the log information
     */
    public LogInformation getLogInformation()
    {
        return logInformation;
    }

    /**
     * Adds a listener of the log configuration.
     *
     * @param listener the listener
     */
    public void addLogConfigListener(LogConfigListener listener)
    {
        // No duplicate check: a listener added twice is told twice.
        listeners.add(listener);
    }

    /**
     * Tells all listeners that the log configuration was replaced.
     *
     * @param logConfig the new log configuration
     */
    public void changeLogConfig(LogConfig logConfig)
    {
        // Copy-on-write iteration walks the list as it was when the loop began. Listeners added
        // during notification are not told this time.
        for (LogConfigListener listener : listeners)
        {
            listener.logConfigChanged(logConfig);
        }
    }
}

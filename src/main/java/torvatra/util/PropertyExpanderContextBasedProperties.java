package torvatra.util;

import java.util.Properties;

/**
 * Thread-local storage to enable the transport of additional context (properties) into property placeholders.
 * 
 */
public final class PropertyExpanderContextBasedProperties
{
    /**
     * Enables 'thread-local'-properties like 'MDC'
     */
    private static final ThreadLocal<Properties> contextBasedPropertiesThreadLocal = new ThreadLocal<Properties>();

    private PropertyExpanderContextBasedProperties()
    {
    }

    /**
     * Returns null if set was not called on the current thread.
     */
    public static Properties get()
    {
        return contextBasedPropertiesThreadLocal.get();
    }

    public static void set(Properties properties)
    {
        contextBasedPropertiesThreadLocal.set(properties);
    }

    /**
     * Call this after set on pooled threads, so the properties do not carry over into the next
     * task run on that thread.
     */
    public static void unset()
    {
        contextBasedPropertiesThreadLocal.remove();
    }
}

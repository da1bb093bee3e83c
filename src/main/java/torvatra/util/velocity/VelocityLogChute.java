package torvatra.util.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Writes the log messages of Velocity into the torvatra log. Trace and debug messages are logged
 * as debug, the other levels as info, warn and error.
 */
public class VelocityLogChute implements LogChute
{
    private static final Logger LOG = Logger.getLogger(VelocityLogChute.class);

    /** The log information of all Velocity log messages */
    private static LogInformation logInformation;

    /**
     * Sets the log information of all Velocity log messages.
     * @param logInfo the log information
     */
    public static void setLogInformation(LogInformation logInfo)
    {
        // Static, so it applies to the messages of every engine that uses this chute.
        logInformation = logInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(RuntimeServices rs)
    {
        // nothing to initialize, the torvatra logger is configured on its own
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(int level, String message)
    {
        // There is no throwable to pass on.
        log(level, message, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(int level, String message, Throwable t)
    {
        if (!isLevelEnabled(level))
        {
            return;
        }
        // Trace, debug and any unknown level fall through to debug.
        switch (level)
        {
            case ERROR_ID:
                LOG.error(logInformation, message, t);
                break;
            case WARN_ID:
                LOG.warn(logInformation, message, t);
                break;
            case INFO_ID:
                LOG.info(logInformation, message, t);
                break;
            default:
                LOG.debug(logInformation, message, t);
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLevelEnabled(int level)
    {
        // Trace lies below DEBUG_ID, so it follows the debug setting too.
        if (level <= DEBUG_ID)
        {
            return LOG.isDebugEnabled();
        }
        if (level == INFO_ID)
        {
            return LOG.isInfoEnabled();
        }
        // Warn, error and any level above info are always reported as enabled.
        return true;
    }
}

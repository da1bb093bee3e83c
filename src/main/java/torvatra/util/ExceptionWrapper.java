package torvatra.util;

import java.lang.reflect.Constructor;

import torvatra.logger.Level;
import torvatra.logger.Logger;

/**
 * Converts an exception into an exception of another class, keeping the original as cause.
 */
public final class ExceptionWrapper
{
    private static final Logger LOG = Logger.getLogger(ExceptionWrapper.class);

    /** The instance. */
    private static final ExceptionWrapper INSTANCE = new ExceptionWrapper();

    /**
     * Hidden constructor: use {@link #getInstance()}.
     */
    private ExceptionWrapper()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static ExceptionWrapper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Converts an exception without logging it.
     *
     * @param <T> the wanted exception type
     * @param e the exception
     * @param exceptionClass the wanted exception class
     * @return the converted exception (the given one if it is of the wanted class)
     * @see #convertException(Throwable, Class, Level, String)
     */
    public <T extends Throwable> T convertException(Throwable e, Class<T> exceptionClass)
    {
        return convertException(e, exceptionClass, null, null);
    }

    /**
     * Converts an exception and logs it at the given level.
     *
     * @param <T> the wanted exception type
     * @param e the exception
     * @param exceptionClass the wanted exception class
     * @param level the log level, <code>null</code> to log nothing
     * @return the converted exception (the given one if it is of the wanted class)
     * @see #convertException(Throwable, Class, Level, String)
     */
    public <T extends Throwable> T convertException(Throwable e, Class<T> exceptionClass, Level level)
    {
        return convertException(e, exceptionClass, level, null);
    }

    /**
     * Converts an exception: if it is already of the wanted class it is returned as it is, else a new exception
     * of the wanted class is created with the message and the given exception as cause. The message is logged at
     * the given level.
     *
     * @param <T> the wanted exception type
     * @param e the exception
     * @param exceptionClass the wanted exception class
     * @param level the log level, <code>null</code> to log nothing
     * @param message the message, <code>null</code> for the message of the given exception
     * @return the converted exception
     * @throws IllegalArgumentException if the wanted class cannot be created
     */
    public <T extends Throwable> T convertException(Throwable e, Class<T> exceptionClass, Level level, String message)
    {
        String msg = message;
        if (msg == null && e != null)
        {
            // Without a message of its own, the text of the given exception is used: its message,
            // or else its toString().
            msg = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        if (level != null)
        {
            // The exception is appended only when a separate message was given, because otherwise
            // msg already is its text.
            LOG.log(level, msg + (e != null && message != null ? " (" + e + ")" : ""));
        }
        // isInstance is false for null, so a null exception always creates a new one. An instance
        // of a subclass of the wanted class is returned as it is.
        if (exceptionClass.isInstance(e))
        {
            return exceptionClass.cast(e);
        }
        // The (String, Throwable) constructor is preferred, because it sets the message and the
        // cause together.
        T result = create(exceptionClass, new Class<?>[] {String.class, Throwable.class}, msg, e);
        if (result == null)
        {
            // The fallbacks are a (String) constructor, then a no-argument one, which loses the
            // message. The cause is then set by initCause below.
            result = create(exceptionClass, new Class<?>[] {String.class}, msg);
            if (result == null)
            {
                result = create(exceptionClass, new Class<?>[0]);
            }
            if (result == null)
            {
                throw new IllegalArgumentException("Could not create exception " + exceptionClass.getName(), e);
            }
            // initCause is called only when no cause is set yet, since it cannot replace a cause
            // that already exists.
            if (e != null && result.getCause() == null)
            {
                result.initCause(e);
            }
        }
        return result;
    }

    /**
     * Creates an instance with the constructor of the given parameter types, or <code>null</code> if there is no
     * such constructor.
     */
    private <T> T create(Class<T> clazz, Class<?>[] types, Object... args)
    {
        try
        {
            // getConstructor finds only public constructors. An exception thrown by the
            // constructor arrives as InvocationTargetException, and like a missing constructor it
            // gives null.
            Constructor<T> c = clazz.getConstructor(types);
            return c.newInstance(args);
        }
        catch (ReflectiveOperationException ex)
        {
            return null;
        }
    }
}

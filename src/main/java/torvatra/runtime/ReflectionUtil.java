package torvatra.runtime;

import java.lang.reflect.Field;

/**
 * Reflection helpers. This class is used as Singleton (simply call 'getInstance()').
 */
public class ReflectionUtil
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /** The JDK class (Java 9 to 16) that prints "WARNING: An illegal reflective access ...". */
    private static final String ILLEGAL_ACCESS_LOGGER = "jdk.internal.module.IllegalAccessLogger";

    /**
     * Created eagerly when the class is loaded, so getInstance() needs no synchronization.
     */
    private static ReflectionUtil instance = new ReflectionUtil();

    /** Set once the warnings were disabled or found to be absent. */
    private volatile boolean accessWarningsDisabled = false;

    /**
     * Only the singleton is used.
     */
    private ReflectionUtil()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static ReflectionUtil getInstance()
    {
        return instance;
    }

    /**
     * Disables the JVM warning "An illegal reflective access operation has occurred", which Java 9
     * to 16 print on the first setAccessible into a JDK module. It removes the JDK's logger for
     * these warnings. From Java 17 on such access is denied instead of warned about, so there is
     * nothing to disable. Failures are ignored: the warning then stays on.
     */
    public void disableAccessWarnings()
    {
        // Once the flag is set, later calls return at once. Two threads calling at the same time
        // may both run the removal; both then only store null.
        if (accessWarningsDisabled)
        {
            return;
        }
        try
        {
            // Looked up first: a JVM without this class gives ClassNotFoundException, and the flag
            // is set because there is nothing to disable.
            Class<?> loggerClass = Class.forName(ILLEGAL_ACCESS_LOGGER);
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            // The Unsafe instance is only reachable through its private static field.
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);

            Field loggerField = loggerClass.getDeclaredField("logger");
            // The offset of a static field is used with the class object as base to overwrite that
            // field.
            Long offset = (Long)unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, loggerField);
            // Setting the logger field to null is what turns off the warnings.
            unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class)
                .invoke(unsafe, loggerClass, offset, null);
            // Any other failure leaves the flag false, so a later call tries again.
            accessWarningsDisabled = true;
        }
        catch (ClassNotFoundException e)
        {
            // no such warnings in this JVM
            accessWarningsDisabled = true;
        }
        catch (Exception e)
        {
            // the warnings stay on
        }
    }
}

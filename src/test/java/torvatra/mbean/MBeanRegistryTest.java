package torvatra.mbean;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * Registration on the platform MBean server and the attribute text helper.
 */
public class MBeanRegistryTest
{
    /** The management interface of the test bean. */
    public interface CounterMBean
    {
        /**
         * @return the count
         */
        int getCount();
    }

    /** A standard MBean. */
    public static class Counter implements CounterMBean
    {
        /**
         * {@inheritDoc}
         */
        public int getCount()
        {
            return 7;
        }
    }

    /**
     * The bean is readable through the platform server under package and simple class name, and
     * registering a second instance replaces the first.
     */
    @Test
    public void registerOnPlatformServer() throws Exception
    {
        // Registering twice under the same name must not fail. The second instance replaces the
        // first.
        MBeanRegistry.getInstance().register(new Counter());
        ObjectName name = MBeanRegistry.getInstance().register(new Counter());
        // The domain is the package and type is the simple class name.
        assertEquals(new ObjectName("torvatra.mbean:type=Counter"), name);
        // The attribute Count comes from getCount(). The value is compared as a boxed Integer 7.
        assertEquals(7, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Count"));
        // The list elements are joined with ", ".
        assertEquals("a, b", MBeanUtil.getInstance().prepareAsString(Arrays.asList("a", "b")));
    }
}

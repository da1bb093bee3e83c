package torvatra.mbean;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import torvatra.logger.Logger;

/**
 * Registers objects as MBeans on the platform MBean server. An object is registered under the
 * name "&lt;package&gt;:type=&lt;simple class name&gt;", e.g.
 * "torvatra.util.profile:type=ProfileStack"; a standard MBean needs an interface named after the
 * class plus "MBean". This class is used as Singleton (simply call 'getInstance()').
 */
public class MBeanRegistry
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    private static final Logger LOG = Logger.getLogger(MBeanRegistry.class);

    private static MBeanRegistry instance = new MBeanRegistry();

    /**
     * Only the singleton is used.
     */
    private MBeanRegistry()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static MBeanRegistry getInstance()
    {
        return instance;
    }

    /**
     * Registers the given object on the platform MBean server. An MBean already registered under
     * the same name is replaced.
     * 
     * @param mbean the object to register
     * @return the name it was registered under
     * @throws JMException if the object is no compliant MBean or the registration fails
     */
    public ObjectName register(Object mbean) throws JMException
    {
        ObjectName name = createObjectName(mbean.getClass());
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // Two objects of the same class get the same name, so the later registration replaces the
        // earlier one.
        if (server.isRegistered(name))
        {
            server.unregisterMBean(name);
        }
        server.registerMBean(mbean, name);
        LOG.debug("Registered MBean: " + name);
        return name;
    }

    /**
     * Creates the name an object of the given class is registered under.
     */
    private ObjectName createObjectName(Class<?> clazz) throws JMException
    {
        // E.g. torvatra.util.profile.ProfileStack gives "torvatra.util.profile:type=ProfileStack";
        // only the class decides the name, never the instance.
        return new ObjectName(clazz.getPackageName() + ":type=" + clazz.getSimpleName());
    }
}

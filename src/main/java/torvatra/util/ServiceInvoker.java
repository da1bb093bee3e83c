package torvatra.util;

import torvatra.logger.Level;
import torvatra.model.oo.IClass;
import torvatra.util.generator.JavaRuntimeContentManager;

/**
 * The ServiceInvoker creates an instance of the given service (interface or class name).<br>
 * If the class could not be found by the given name and the simple name starts with "I", the service invoker tries
 * the name without the "I", then that name + "Impl", then the name without "I" in the package "*.impl", and
 * finally that name + "Impl".<br/>
 * Otherwise it tries the name + "Impl", then the name in the package "*.impl", and finally that name + "Impl".<br/>
 * 
 * Example:<br/>
 * <pre>
 *    ServiceInvoker.getInstance().getServiceInstance("a.b.c.IMyService");
 *    tries: a.b.c.IMyService, a.b.c.MyService, a.b.c.MyServiceImpl, a.b.c.impl.MyService, a.b.c.impl.MyServiceImpl
 * </pre>
 * <br/>
 * <br/>
 */
public class ServiceInvoker
{
    private static ServiceInvoker instance = null;

    /**
     * One content manager resolves every class name for all callers of the shared instance.
     */
    private JavaRuntimeContentManager contentManager = new JavaRuntimeContentManager(null);

    private ServiceInvoker()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ServiceInvoker getInstance()
    {
        if(instance == null)
        {
            instance = new ServiceInvoker();
        }
        return instance;
    }

    public <T> T getServiceInstance(Class<T> clazz)
    {
        // The Class overload resolves by name, so the same fallback names apply.
        if(clazz == null)
        {
            throw new IllegalArgumentException("Could not found class!");
        }
        return getServiceInstance(clazz.getName());
    }

    public <T> T getServiceInstance(String serviceName)
    {
        String name = serviceName;
        if((name == null) || (name.trim().length() == 0))
        {
            throw new IllegalArgumentException();
        }

        try
        {
            // The given name is tried first, and the fallbacks only run if it is not found.
            IClass impl = contentManager.getClassElement(name);
            if(impl == null)
            {
                String packageName = "";
                String className = name;
                int idx = name.lastIndexOf('.');
                // A name with no dot, or with a dot only at index 0, is treated as having no
                // package, so the "impl." candidates become top-level names.
                if(idx > 0)
                {
                    packageName = name.substring(0, idx + 1);
                    className = name.substring(idx + 1);
                }
                // Any simple name starting with "I" loses that first letter: "Index" is tried as
                // "ndex".
                if(className.startsWith("I"))
                {
                    // try name = *.Timer
                    name = packageName + className.substring(1);
                    impl = contentManager.getClassElement(name);
                    if(impl == null)
                    {
                        // try name = *.TimerImpl
                        name = name + "Impl";
                        impl = contentManager.getClassElement(name);
                        if(impl == null)
                        {
                            // try name = *.impl.Timer
                            name = packageName + "impl." + className.substring(1);
                            impl = contentManager.getClassElement(name);
                            if(impl == null)
                            {
                                // try name = *.impl.TimerImpl
                                name = name + "Impl";
                                impl = contentManager.getClassElement(name);
                            }
                        }
                    }
                }
                else
                {
                    // try name = *.TimerImpl
                    name = name + "Impl";
                    impl = contentManager.getClassElement(name);
                    if(impl == null)
                    {
                        // try name = *.impl.Timer
                        name = packageName + "impl." + className;
                        impl = contentManager.getClassElement(name);
                        if(impl == null)
                        {
                            // try name = *.impl.TimerImpl
                            name = name + "Impl";
                            impl = contentManager.getClassElement(name);
                        }
                    }
                }
            }
            if(impl == null)
            {
                // The message names the requested service, not the last candidate tried.
                throw new ClassNotFoundException(serviceName);
            }
            // name holds the candidate that resolved, so the instance is created from that class.
            return ClassInstance.getInstance(name);
        }
        catch(Exception e)
        {
            // Every failure, including not found and instantiation errors, is converted to
            // IllegalStateException.
            throw ExceptionWrapper.getInstance().convertException(e, IllegalStateException.class, Level.DEBUG);
        }
    }
}

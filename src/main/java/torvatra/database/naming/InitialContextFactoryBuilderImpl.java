package torvatra.database.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;

import torvatra.logger.Logger;
import torvatra.util.ClassInstance;

/**
 * JNDI implementation for embedded JNDI.<br>
 * You can register your environment objects during runtime to have these services available within your application.<br>
 * Clients can bind objects to the JNDI environment during runtime.<br>
 * If this implementation is not activated and the environment names an initial context factory, that factory is used instead.
 */
public class InitialContextFactoryBuilderImpl implements InitialContextFactoryBuilder
{
   /**
    * the logger
    */
   private static final Logger log = Logger.getLogger(InitialContextFactoryBuilderImpl.class);

   /**
    * Activated JNDI instance.
    */
   private static volatile InitialContextFactoryBuilderImpl activated;

   /**
    * The map where all objects  are bound to.
    */
   private final Hashtable<String, Object> boundObjects = new Hashtable<String, Object>();

   /**
    * Flag that indciates whether an JNDI implementation has been registered.
    */
   private static boolean initialized = false;

   /**
    * Returns <code>true</code> if an JNDI service instance has been registered.
    * @return <code>true</code> if a JNDI service instance has been registered, <code>false</code> otherwise
    */
   public static boolean isInitialized()
   {
      return initialized;
   }

   /**
    * Activates this implementation for usage of JNDI providers.
    * @throws IllegalStateException if another JNDI provider is already registered
    * @throws NamingException if the builder could not be registered
    */
   public void activate() throws IllegalStateException, NamingException
   {
      log.info("Activate JNDI environment");

      // Locking on the class means concurrent activate calls on any instance register at most one
      // builder. NamingManager accepts a builder only once per JVM and refuses to replace it.
      synchronized (InitialContextFactoryBuilderImpl.class)
      {
         // After the first registration this block is skipped. Contexts then still come from the
         // first registered instance, which reads its own boundObjects.
         if (!initialized)
         {
            if (NamingManager.hasInitialContextFactoryBuilder())
            {
               throw new IllegalStateException("Could not activate InitialContextFactoryBuilderImpl becuase ther eis already a JNDI provider registered!");
            }

            NamingManager.setInitialContextFactoryBuilder(this);
            initialized = true;
         }
      }
      // The field is static and set for whichever instance activates last. It is written outside
      // the lock, and volatile makes it visible to other threads.
      activated = this;
   }
   
   /**
    * Deactivates this implementation for the provider.
    */
   public void deactivate()
   {
      // The builder stays registered with NamingManager. Clearing activated only lets a factory
      // named in the environment take over; without one, the embedded context is still used.
      log.info("Deactive JNDI environment");

      // remove active instance
      activated = null;
   }
   
   /**
    * Clear all objects from the registry.
    */
   public void clear()
   {
      // Does nothing while no instance is active.
      if(activated == null) return;
      
      if(getBoundObjects() != null)
      {
         getBoundObjects().clear();
      }
   }

   /**
    * Bind an object to the JDNI environment.
    * @param name the identifier for the object
    * @param obj the object
    */
   public void bind(String name, Object obj)
   {
      log.info("Static JNDI binding: [" + name + "] = [" + obj + "]");
      // Hashtable rejects a null name or object with NullPointerException. Binding works whether
      // or not this instance is active.
      getBoundObjects().put(name, obj);
   }

   @Override
   public InitialContextFactory createInitialContextFactory(Hashtable<?, ?> environment) {

      // A factory named in the environment is honoured only while no instance is active.
      if (activated == null && environment != null)
      {
         Object icf = environment.get(Context.INITIAL_CONTEXT_FACTORY);
         if (icf != null)
         {
            Class<?> icfClass = null;
            if (icf instanceof Class<?>) {
               icfClass = (Class<?>) icf;
            }
            else if (icf instanceof String)
            {
               try
               {
                  icfClass = ClassInstance.getClassObject((String)icf);
               }
               catch (Throwable e)
               {
                  log.warn("Error occurred: " + e.getMessage(), e);
               }
            }
            else {
               // Only a Class or a class name String is accepted as the factory value.
               throw new IllegalArgumentException(
                     "Invalid value type for environment key [" + Context.INITIAL_CONTEXT_FACTORY + "]: " + icf.getClass().getName());
            }

            if (!InitialContextFactory.class.isAssignableFrom(icfClass)) {
               throw new IllegalArgumentException(
                     "Specified class does not implement [" + InitialContextFactory.class.getName() + "]: " + icf);
            }
            try {
               return (InitialContextFactory) ClassInstance.newInstance(icfClass);
            }
            catch (Throwable ex) {
               throw new IllegalStateException("Cannot instantiate InitialContextFactory: " + icf, ex);
            }
         }
      }

      // activated or no factory given in the environment: use the embedded naming context
      return new InitialContextFactory()
      {
         @Override
         public Context getInitialContext(Hashtable<?, ?> env)
         {
            // Each call builds a new NamingContext over this instance's bound-object table. The
            // env cast is unchecked.
            return new NamingContext("", getBoundObjects(), (Hashtable<String, Object>)env);
         }
      };
   }

   
   /**
    * Gets all bound objects..
    * @return the boundObjects the objects
    */
   public Hashtable<String, Object> getBoundObjects()
   {
      return boundObjects;
   }
}

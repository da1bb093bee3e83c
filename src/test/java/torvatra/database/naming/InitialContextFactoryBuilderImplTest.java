package torvatra.database.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

/**
 * Tests the embedded JNDI environment.
 */
public class InitialContextFactoryBuilderImplTest
{
  /**
   * Objects bound through the builder or a context are found by name and through sub contexts;
   * a name not bound gives a NameNotFoundException.
   * 
   * @throws Exception on error
   */
  @Test
  public void testBindAndLookup() throws Exception
  {
    // After activate, a new InitialContext finds names bound through this builder. The finally
    // block undoes both steps so later tests start without them.
    InitialContextFactoryBuilderImpl builder = new InitialContextFactoryBuilderImpl();
    builder.activate();
    try
    {
      builder.bind("java:comp/env/jdbc/test", "test-datasource");
      Context ctx = new InitialContext();
      assertEquals("test-datasource", ctx.lookup("java:comp/env/jdbc/test"));

      Context env = (Context) ctx.lookup("java:comp/env");
      assertEquals("test-datasource", env.lookup("jdbc/test"));
      // A name bound through a sub context is visible from the initial context under its full
      // name.
      env.bind("mail/host", "localhost");
      assertEquals("localhost", ctx.lookup("java:comp/env/mail/host"));

      try
      {
        ctx.lookup("java:comp/env/jdbc/other");
        fail("unbound name found");
      }
      catch (NameNotFoundException e)
      {
        // expected
      }
    }
    finally
    {
      // The bindings are cleared before deactivating so they do not carry over into other tests.
      builder.clear();
      builder.deactivate();
    }
  }

  /**
   * While not active, an initial context factory named by its class name is created.
   *
   * @throws Exception on error
   */
  @Test
  public void testFactoryByClassName() throws Exception
  {
    InitialContextFactoryBuilderImpl builder = new InitialContextFactoryBuilderImpl();
    // While deactivated, the builder creates the factory named under INITIAL_CONTEXT_FACTORY.
    builder.deactivate();
    Hashtable<String, Object> env = new Hashtable<String, Object>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
    assertTrue(builder.createInitialContextFactory(env) instanceof Factory);
  }

  /**
   * An initial context factory named in the environment.
   */
  public static class Factory implements InitialContextFactory
  {
    /**
     * {@inheritDoc}
     */
    @Override
    public Context getInitialContext(Hashtable<?, ?> environment)
    {
      // The test checks only the factory's type, so no context is built.
      return null;
    }
  }
}

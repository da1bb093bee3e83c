package torvatra.model.ibatis.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.impl.CacheConfigImpl;
import torvatra.cache.impl.CacheManagerImpl;
import torvatra.generator.ConsoleModelGenerator;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the iBatis DAO chain of the model generator from its console start with
 * bin/model-ibatis-sample.properties on src/test/resources/model-database/shop.dez, compiles the
 * generated Java and runs the generated write (count and insert) and read (select) through iBatis on
 * HSQLDB; the read customer lands in the cache of the default cache manager.
 */
public class IBatisDatabaseTransformationPluginTest
{
  /** The temporary folder. */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The generated DAOs compile and insert and read a customer.
   * 
   * @throws Exception on error
   */
  @Test
  public void testGenerateAndRunDAO() throws Exception
  {
    File output = new File(folder.getRoot(), "out");
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    PrintStream originalOut = System.out;
    // The generator logs to standard output. The original stream is restored in finally, even when
    // the run throws.
    System.setOut(new PrintStream(log, true));
    try
    {
      GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig",
          "bin/genericapplicaion-torvatra.properties", "-config", "bin/model-ibatis-sample.properties", "-out", output.getPath(),
          "src/test/resources/model-database/shop.dez" });
    }
    finally
    {
      System.setOut(originalOut);
    }
    assertTrue(log.toString(), log.toString().contains("End successful"));
    String sqlMapConfig = read(new File(output, "sqlMapConfig.xml"));
    assertTrue(sqlMapConfig, sqlMapConfig.contains("<sqlMap resource=\"shop/dao/impl/SHOP.CUSTOMER.xml\""));
    assertTrue(sqlMapConfig, sqlMapConfig.contains("<sqlMap resource=\"shop/dao/impl/SALES.ORDERS.xml\""));

    // compile the generated Java against the toolkit, iBatis and the DAO parent class of the test
    List<String> sources;
    try (Stream<java.nio.file.Path> files = Files.walk(output.toPath()))
    {
      sources = files.map(p -> p.toString()).filter(p -> p.endsWith(".java")).collect(Collectors.toList());
    }
    // The chain is expected to generate at least 12 Java sources.
    assertTrue(sources.toString(), sources.size() >= 12);
    File classes = folder.newFolder("classes");
    // The compiler is the one of the running JDK.
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    ByteArrayOutputStream errors = new ByteArrayOutputStream();
    // -proc:none turns annotation processing off. The options added next go in front of it, so all
    // options come before the source files.
    sources.add(0, "-proc:none");
    // The class path is made of the jar or class folder that holds each of the three classes.
    String classPath = Stream.of(torvatra.logger.Logger.class, SqlMapClient.class, IBatisDAOTestSupport.class)
        .map(c -> c.getProtectionDomain().getCodeSource().getLocation().getPath()).collect(Collectors.joining(File.pathSeparator));
    sources.addAll(0, List.of("-cp", classPath, "-d", classes.getPath(), "-encoding", "UTF-8"));
    // Exit code 0 means success. The compiler's error output is the failure message.
    assertEquals(errors.toString(), 0, compiler.run(null, null, errors, sources.toArray(new String[0])));

    try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ibatisdao", "SA", "");
         Statement stmt = con.createStatement();
         URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL(), output.toURI().toURL() }, getClass().getClassLoader()))
    {
      stmt.execute("create schema SHOP");
      // The table is created by hand with the columns the DAO writes and reads.
      stmt.execute("create table SHOP.CUSTOMER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40) NOT NULL, CITY VARCHAR(40))");
      // iBatis loads sqlMapConfig.xml and the maps through this loader. It is reset in finally, so
      // the loader does not stay the default after the client is built.
      Resources.setDefaultClassLoader(loader);
      SqlMapClient client;
      try (Reader reader = Resources.getResourceAsReader("sqlMapConfig.xml"))
      {
        client = SqlMapClientBuilder.buildSqlMapClient(reader);
      }
      finally
      {
        Resources.setDefaultClassLoader(null);
      }
      // The client works on this connection, so it sees the table created above.
      client.setUserConnection(con);
      IBatisDAOTestSupport.setSqlMapClient(client);
      // A cache named after the table is added to a copy of the manager's current configuration,
      // and the manager is initialized with it.
      CacheConfigImpl cacheConfig = new CacheConfigImpl(CacheManagerImpl.getInstance().getConfig());
      cacheConfig.addCache(new CacheConfigEntry("SHOP.CUSTOMER", null, null, 10, 0, 0, null, false));
      CacheManagerImpl.getInstance().init(cacheConfig);

      // the DAO writes (count, then insert) and reads (select) through the raw DAO
      Object dao = loader.loadClass("shop.dao.impl.CustomerDAOImpl").getDeclaredConstructor().newInstance();
      // The DAO works through the raw DAO, which the test sets by hand.
      call(dao, "setCustomerDAORaw", loader.loadClass("shop.dao.impl.CustomerDAORawImpl").getDeclaredConstructor().newInstance());
      Object customer = loader.loadClass("shop.dto.Customer").getDeclaredConstructor().newInstance();
      set(customer, "ID", 7);
      set(customer, "NAME", "Smith");
      set(customer, "CITY", "Bern");
      call(dao, "write", customer);

      Object key = loader.loadClass("shop.dto.CustomerKey").getDeclaredConstructor().newInstance();
      set(key, "ID", 7);
      // The key object carries only the ID, 7.
      Object read = call(dao, "read", key);
      assertEquals("Smith", get(read, "NAME"));
      assertEquals("Bern", get(read, "CITY"));
      // the raw DAO keeps the read customer in the cache of the default cache manager
      assertSame(read, CacheManagerImpl.getInstance().get("SHOP.CUSTOMER", key));
    }
  }

  /**
   * Calls the setter of a property.
   * 
   * @param bean the bean
   * @param property the property
   * @param value the value
   * @throws Exception on error
   */
  private static void set(Object bean, String property, Object value) throws Exception
  {
    for (Method m : bean.getClass().getMethods())
    {
      // equalsIgnoreCase lets "ID" match setId or setID. The first public one-argument method of
      // that name is used.
      if (m.getName().equalsIgnoreCase("set" + property) && m.getParameterCount() == 1)
      {
        // 7 is passed as an Integer and unboxed when the parameter is int.
        m.invoke(bean, value);
        return;
      }
    }
    throw new NoSuchMethodException("set" + property);
  }

  /**
   * Calls the getter of a property.
   * 
   * @param bean the bean
   * @param property the property
   * @return the value
   * @throws Exception on error
   */
  private static Object get(Object bean, String property) throws Exception
  {
    for (Method m : bean.getClass().getMethods())
    {
      if (m.getName().equalsIgnoreCase("get" + property) && m.getParameterCount() == 0)
      {
        return m.invoke(bean);
      }
    }
    throw new NoSuchMethodException("get" + property);
  }

  /**
   * Calls a one-argument method.
   * 
   * @param target the object
   * @param name the method name
   * @param argument the argument
   * @return the result
   * @throws Exception on error
   */
  private static Object call(Object target, String name, Object argument) throws Exception
  {
    for (Method m : target.getClass().getMethods())
    {
      // isInstance is false for primitive parameter types, so only methods with a reference
      // parameter match.
      if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(argument))
      {
        return m.invoke(target, argument);
      }
    }
    throw new NoSuchMethodException(name);
  }

  /**
   * Reads a file.
   * 
   * @param file the file
   * @return the content
   * @throws Exception on error
   */
  private static String read(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }
}

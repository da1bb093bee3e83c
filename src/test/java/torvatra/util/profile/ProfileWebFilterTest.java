/*
 * Runs the profile web filter in an embedded Jetty server on a loopback port, in front of a page
 * servlet that includes a part servlet. The filter is mapped for both REQUEST and INCLUDE
 * dispatches. The test first leaves the stack with profiling off and no config, so the filter has
 * to read its settings from the global properties. Standard output is captured while two requests
 * run. The log must then show the include nested under /page, and a direct /part request as a root
 * of its own. The finally block stops the server, restores System.out and removes the profile keys
 * it set.
 */
package torvatra.util.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import torvatra.resource.Configurator;
import torvatra.util.profile.writer.NullProfileWriter;

/**
 * {@link ProfileWebFilter} in front of servlets in Jetty, on a loopback port.
 */
public class ProfileWebFilterTest
{
  /** A page that includes a part. */
  public static class PageServlet extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
      // Printing before the include makes the body "page:part" show that the include wrote into
      // the same response.
      response.getWriter().print("page:");
      request.getRequestDispatcher("/part").include(request, response);
    }
  }

  /** The included part. */
  public static class PartServlet extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
      response.getWriter().print("part");
    }
  }

  private static String get(int port, String path) throws IOException
  {
    // Targets the same loopback address the connector binds to. getInputStream throws for error
    // statuses, so the 200 check runs only on a successful reply.
    HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
    try (InputStream in = connection.getInputStream())
    {
      assertEquals(200, connection.getResponseCode());
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void eachRequestIsProfiledWithItsIncludeAsChild() throws Exception
  {
    // inactive and not configured: the filter's init takes up the profile settings of the global configuration
    ProfileStackTest.configure("profile.active", "false");
    // Sets the private config field to null by reflection, so the stack holds no configuration
    // until the filter initialises it.
    Field config = ProfileStack.class.getDeclaredField("config");
    config.setAccessible(true);
    config.set(ProfileStack.getInstance(), null);
    Properties global = Configurator.getInstance().getConfig();
    global.setProperty("profile.active", "true");
    global.setProperty(ProfileConfig.PROFILE_WRITER, NullProfileWriter.class.getName());
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the operating system choose a free port; getLocalPort reads the actual port only
    // after the server has started.
    connector.setPort(0);
    server.addConnector(connector);
    ServletContextHandler context = new ServletContextHandler();
    // Listing INCLUDE makes the filter wrap the /part include inside /page as well, which produces
    // the indented child line in the log.
    context.addFilter(ProfileWebFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.INCLUDE));
    context.addServlet(new ServletHolder(new PageServlet()), "/page");
    context.addServlet(new ServletHolder(new PartServlet()), "/part");
    server.setHandler(context);

    PrintStream originalOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // An autoflushing stream collects the profile output printed to standard output; it is only
    // read after the server stops.
    System.setOut(new PrintStream(out, true));
    try
    {
      server.start();
      int port = connector.getLocalPort();
      assertEquals("page:part", get(port, "/page"));
      assertEquals("part", get(port, "/part"));
    }
    finally
    {
      server.stop();
      System.setOut(originalOut);
      // Removes every key starting with "profile." from the global configuration, so later tests
      // do not inherit the active flag or the writer.
      global.keySet().removeIf(key -> key.toString().startsWith("profile."));
    }

    String log = out.toString();
    // (?s) lets .* span lines; the line for /page must carry a children time, with /part indented
    // by two spaces on the next line.
    assertTrue(log, log.matches("(?s).*Profile marker for profile flow \\[default\\]:\n\\[/page\\]: \\d+ms \\(children: \\d+ms\\)\n  \\[/part\\]: \\d+ms\n.*"));
    // the second request is a root of its own
    assertTrue(log, log.matches("(?s).*Profile marker for profile flow \\[default\\]:\n\\[/part\\]: \\d+ms\n.*"));
  }
}

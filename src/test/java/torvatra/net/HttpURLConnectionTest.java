package torvatra.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.net.protocol.HttpProtocol;
import torvatra.net.server.HttpServer;

/**
 * Tests the toolkit's own http URL connection against the HTTP file server on loopback.
 */
public class HttpURLConnectionTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the file server */
    private HttpServer server;

    /** its url */
    private String base;

    /**
     * Starts the file server with a text file.
     *
     * @throws Exception on error
     */
    @Before
    public void setUp() throws Exception
    {
        File root = tmp.newFolder("www");
        Files.write(new File(root, "a.txt").toPath(), "hello url".getBytes(StandardCharsets.UTF_8));
        int port = ConsoleProgram.freePort();
        server = new HttpServer();
        server.bind(port);
        server.connect(new HttpProtocol(root.getPath(), "test", 10, false), 2);
        // Once this connection succeeds the server accepts connections, so no test request races
        // the server's start.
        ConsoleProgram.connect(port).close();
        // There is no trailing slash, so paths passed to open start with "/" and an empty path
        // gives a URL without any path.
        base = "http://127.0.0.1:" + port;
    }

    /**
     * Stops the file server.
     */
    @After
    public void tearDown()
    {
        server.close();
    }

    /**
     * Status, headers and body of a file.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void readsStatusHeadersAndBody() throws Exception
    {
        java.net.HttpURLConnection connection = open("/a.txt");
        // The unqualified name is the toolkit's class in this package, so this proves the
        // toolkit's connection is used and not the JDK's.
        assertTrue(connection instanceof HttpURLConnection);
        assertEquals(200, connection.getResponseCode());
        assertEquals("text/plain", connection.getHeaderField("Content-Type"));
        // The lower-case name checks that header lookup ignores case; "hello url" is 9 bytes in
        // UTF-8.
        assertEquals("9", connection.getHeaderField("content-length"));
        assertEquals("hello url", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * A missing binary file throws FileNotFoundException, and the body is kept in the error stream.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void missingFileGivesErrorStream() throws Exception
    {
        java.net.HttpURLConnection connection = open("/missing.bin");
        try
        {
            connection.getInputStream();
            // Thrown inside the try but not caught by the handler below, so it fails the test.
            throw new AssertionError("no FileNotFoundException");
        }
        catch (FileNotFoundException e)
        {
            // The body must still be readable after getInputStream has thrown.
            String body = new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(body, body.contains("404 Not Found"));
        }
    }

    /**
     * A HEAD request keeps status and headers, and a url without path asks for the root.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void headAndUrlWithoutPath() throws Exception
    {
        java.net.HttpURLConnection head = open("/a.txt");
        // Set before getResponseCode, which connects; a connected connection no longer takes a new
        // method.
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
        // HEAD sends no body, but it still reports the length of the body it would have sent.
        assertEquals("9", head.getHeaderField("content-length"));

        // This is written into the served "www" folder after setUp, for the request without a
        // path.
        Files.write(new File(tmp.getRoot(), "www/index.html").toPath(), "root".getBytes(StandardCharsets.UTF_8));
        java.net.HttpURLConnection root = open("");
        assertEquals(200, root.getResponseCode());
        assertEquals("root", new String(root.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Opens a connection through the toolkit's handler.
     *
     * @param path the path
     * @return the connection
     * @throws Exception on error
     */
    private java.net.HttpURLConnection open(String path) throws Exception
    {
        // Passing the handler to the URL uses the toolkit's connection without installing a
        // factory for the whole JVM.
        URL url = new URL(null, base + path, new URLStreamHandlerFactory().createURLStreamHandler("http"));
        return (java.net.HttpURLConnection) url.openConnection();
    }
}

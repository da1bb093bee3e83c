package torvatra.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import torvatra.net.protocol.HttpProtocol;
import torvatra.net.server.HttpServer;
import torvatra.util.ByteArray;

/**
 * Tests the HTTP client {@link HttpProxyServer} against the HTTP file server on loopback.
 */
public class HttpProxyServerTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the file server */
    private HttpServer server;

    /** its url */
    private String base;

    /** a binary file */
    private byte[] binary = new byte[] { 0, (byte) 0x80, 10, 13, (byte) 0xff };

    /**
     * Starts the file server with a text file, a binary file and a directory.
     *
     * @throws Exception on error
     */
    @Before
    public void setUp() throws Exception
    {
        File root = tmp.newFolder("www");
        Files.write(new File(root, "a.txt").toPath(), "hello text".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "b.bin").toPath(), binary);
        new File(root, "dir").mkdir();
        Files.write(new File(root, "dir/index.html").toPath(), "<p>index</p>".getBytes(StandardCharsets.UTF_8));

        int port = ConsoleProgram.freePort();
        server = new HttpServer();
        server.bind(port);
        server.connect(new HttpProtocol(root.getPath(), "test", 10, false), 2);
        ConsoleProgram.connect(port).close();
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
     * Text and binary files come with status and body, a missing file with 404, and a directory
     * path without slash is redirected to its index.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void fileServerResponses() throws Exception
    {
        HttpResponse text = new HttpProxyServer(new URL(base + "/a.txt")).send(new SimpleHttpRequest());
        assertEquals(200, text.getStatus());
        assertEquals("hello text", text.getResponse());

        HttpResponse bin = new HttpProxyServer(new URL(base + "/b.bin")).send(new SimpleHttpRequest());
        assertEquals(200, bin.getStatus());
        assertArrayEquals(binary, ((ByteArray) bin.getResponse()).toBytes());

        assertEquals(404, new HttpProxyServer(new URL(base + "/missing.txt")).send(new SimpleHttpRequest()).getStatus());

        HttpResponse redirected = new HttpProxyServer(new URL(base + "/dir")).send(new SimpleHttpRequest());
        assertEquals(200, redirected.getStatus());
        assertEquals("<p>index</p>", redirected.getResponse());
    }

    /**
     * The client sends the cookies a server set with the next requests, until the server removes
     * them.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void keepsCookies() throws Exception
    {
        final AtomicInteger count = new AtomicInteger();
        com.sun.net.httpserver.HttpServer cookieServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cookieServer.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                int n = count.incrementAndGet();
                if (n == 1)
                {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
                }
                else if (n == 2)
                {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Max-Age=0");
                }
                byte[] body = ("cookie:" + exchange.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        cookieServer.start();
        try
        {
            HttpProxyServer client = new HttpProxyServer(new URL("http://127.0.0.1:" + cookieServer.getAddress().getPort() + "/"));
            assertEquals("cookie:null", client.send(new SimpleHttpRequest()).getResponse());
            assertEquals("cookie:session=abc", client.send(new SimpleHttpRequest()).getResponse());
            assertEquals("cookie:null", client.send(new SimpleHttpRequest()).getResponse());
        }
        finally
        {
            cookieServer.stop(0);
        }
    }

    /**
     * A refused connection gives a CommunicationException.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000, expected = CommunicationException.class)
    public void refusedConnection() throws Exception
    {
        new HttpProxyServer(new URL("http://127.0.0.1:" + ConsoleProgram.freePort() + "/a.txt")).send(new SimpleHttpRequest());
    }
}

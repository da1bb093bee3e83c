/*
 * Tests the HTTP client HttpProxyServer against local loopback servers. setUp starts the project's
 * own HttpServer on a fresh port, serving a folder with a text file, a binary file and a
 * directory; it stores the server and its base URL in fields that tearDown closes after every
 * test. The file-server test reads through that server. The cookie, redirect and
 * client-certificate tests each start JDK com.sun.net.httpserver servers of their own whose
 * handlers echo the request headers, method and body back as text, and they stop those servers in
 * finally blocks. Every test builds a new HttpProxyServer per URL, except where one client is
 * reused on purpose to carry state between sends.
 */
package torvatra.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import torvatra.net.protocol.HttpProtocol;
import torvatra.net.server.HttpServer;
import torvatra.net.ssl.SSLConfig;
import torvatra.net.ssl.SSLManager;
import torvatra.net.ssl.keymanager.X509KeyManager;
import torvatra.net.ssl.trustmanager.X509TrustManager;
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
        // The bytes include NUL, a CR and LF pair out of order, and 0x80 and 0xff, which are not
        // valid UTF-8 on their own. fileServerResponses checks they come back unchanged.
        Files.write(new File(root, "b.bin").toPath(), binary);
        new File(root, "dir").mkdir();
        // The redirect check in fileServerResponses expects this page when it asks for "/dir"
        // without a trailing slash.
        Files.write(new File(root, "dir/index.html").toPath(), "<p>index</p>".getBytes(StandardCharsets.UTF_8));

        int port = ConsoleProgram.freePort();
        server = new HttpServer();
        server.bind(port);
        server.connect(new HttpProtocol(root.getPath(), "test", 10, false), 2);
        ConsoleProgram.connect(port).close();
        // The tests append paths such as "/a.txt" directly, so base has no trailing slash.
        base = "http://127.0.0.1:" + port;
    }

    /**
     * Stops the file server.
     */
    @After
    public void tearDown()
    {
        // Runs after every test, also after tests that use only their own servers, because setUp
        // always starts this one.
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
        // For the text file getResponse equals a String. For the binary file below it is cast to
        // ByteArray, so the type of the response object differs between the two files.
        HttpResponse text = new HttpProxyServer(new URL(base + "/a.txt")).send(new SimpleHttpRequest());
        assertEquals(200, text.getStatus());
        assertEquals("hello text", text.getResponse());

        HttpResponse bin = new HttpProxyServer(new URL(base + "/b.bin")).send(new SimpleHttpRequest());
        assertEquals(200, bin.getStatus());
        assertArrayEquals(binary, ((ByteArray) bin.getResponse()).toBytes());

        // A missing file does not throw: send returns a response whose status is 404.
        assertEquals(404, new HttpProxyServer(new URL(base + "/missing.txt")).send(new SimpleHttpRequest()).getStatus());

        // "/dir" has no slash; expecting 200 with the index page shows the client followed the
        // file server's redirect to the directory index.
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
        // The handler runs on server threads and the test thread only reads the results, so the
        // request count is an AtomicInteger.
        final AtomicInteger count = new AtomicInteger();
        com.sun.net.httpserver.HttpServer cookieServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cookieServer.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                // Request 1 sets the cookie and request 2 expires it with Max-Age=0. Request 2
                // still carries it, because the cookie was set before that request was sent.
                // Expected bodies: "cookie:null", "cookie:session=abc", "cookie:null".
                int n = count.incrementAndGet();
                if (n == 1)
                {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
                }
                else if (n == 2)
                {
                    exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Max-Age=0");
                }
                // getFirst returns null for an absent header, and concatenation turns that into
                // the text "null" that the assertions expect.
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
            // All three sends go through this one client, so the cookie set by the first response
            // can show up in the second request.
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
     * A redirect keeps the cookies and sends the host name, a PUT body without content type
     * arrives whole, and a send after a redirect chain that gave up follows redirects again.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void redirectsAndBody() throws Exception
    {
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String url = "http://localhost:" + site.getAddress().getPort() + "/";
        site.createContext("/", exchange ->
        {
            String path = exchange.getRequestURI().getPath();
            // "/login" and "/r0" to "/r4" answer with 302 and a cookie named after the path. Any
            // other path echoes "Host|Cookie|body".
            if ("/login".equals(path) || path.matches("/r[0-4]"))
            {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + path.substring(1) + "; Path=/");
                // The next hop is computed from the digit: for "/r3", '3' - '0' + 1 = 4 gives
                // "r4". "/r4" points to "r5", which answers 200, and "/login" points to "home".
                exchange.getResponseHeaders().add("Location", url + (path.startsWith("/r") ? "r" + (path.charAt(2) - '0' + 1) : "home"));
                // A length of -1 tells the JDK server that the response has no body.
                exchange.sendResponseHeaders(302, -1);
            }
            else
            {
                byte[] body = (exchange.getRequestHeaders().getFirst("Host") + "|" + exchange.getRequestHeaders().getFirst("Cookie")
                    + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        site.start();
        try
        {
            SimpleHttpRequest login = new SimpleHttpRequest();
            login.setProtocolVersion("1.1");
            // The echo shows the cookie set by the /login redirect was sent to /home on the same
            // client, with an empty request body.
            assertEquals("localhost|session=login|", new HttpProxyServer(new URL(url + "login")).send(login).getResponse());

            SimpleHttpRequest put = new SimpleHttpRequest("data", false);
            put.setRequestMethod("PUT");
            // A new client, so no cookie is present; the body "data" arrives whole with the PUT.
            assertEquals("localhost|null|data", new HttpProxyServer(new URL(url + "put")).send(put).getResponse());

            // Starting at /r0, reaching the 200 page takes five redirects (r0 to r1 and on to r5).
            // The test expects the first send to give up with CommunicationAccessException before
            // reaching it.
            HttpProxyServer client = new HttpProxyServer(new URL(url + "r0"));
            try
            {
                client.send(login);
                fail("four redirects are followed, the fifth gives up");
            }
            catch (CommunicationAccessException e)
            {
                // The same client sent again now ends on a 200 page carrying session=r4, a cookie
                // that only the /r4 redirect sets.
                assertEquals("localhost|session=r4|", client.send(login).getResponse());
            }
        }
        finally
        {
            site.stop(0);
        }
    }

    /**
     * A redirect to the same host keeps the credentials and the cookie set by the caller, one to
     * another host sends neither, and a POST answered with 303, 302 or 301 is followed with a GET
     * without body.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void redirectToAnotherHostAndAfterPost() throws Exception
    {
        com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final int port = site.getAddress().getPort();
        final String url = "http://localhost:" + port + "/";
        site.createContext("/", exchange ->
        {
            String path = exchange.getRequestURI().getPath();
            if (path.matches("/(same|other|30[123])"))
            {
                exchange.getResponseHeaders().add("Location", ("/other".equals(path) ? "http://127.0.0.1:" + port + "/" : url) + "show");
                // For "/301", "/302" and "/303" the status is the number in the path; "/same" and
                // "/other" answer 302.
                exchange.sendResponseHeaders(path.startsWith("/3") ? Integer.parseInt(path.substring(1)) : 302, -1);
            }
            else
            {
                byte[] body = (exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("Authorization") + "|"
                    + exchange.getRequestHeaders().getFirst("Cookie") + "|" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        site.start();
        try
        {
            SimpleHttpRequest request = new SimpleHttpRequest();
            request.addBasicAuthenticationInformation("user", "pw");
            request.addRequestProperties("Cookie", "id=1");
            // The expected text takes the Authorization value from the request itself, so the
            // encoding of "user" and "pw" is not written out here.
            String credentials = "GET|" + request.getRequestProperties().getProperty("Authorization") + "|id=1|";
            assertEquals(credentials, new HttpProxyServer(new URL(url + "same")).send(request).getResponse());
            assertEquals("GET|null|null|", new HttpProxyServer(new URL(url + "other")).send(request).getResponse());
            for (String status : new String[] { "303", "302", "301" })
            {
                SimpleHttpRequest post = new SimpleHttpRequest("data", false);
                post.setRequestMethod(HttpRequest.POST_METHOD);
                // For each status the POST with body "data" ends as "GET" with an empty body at
                // /show.
                assertEquals(status, "GET|null|null|", new HttpProxyServer(new URL(url + status)).send(post).getResponse());
            }
        }
        finally
        {
            site.stop(0);
        }
    }

    /**
     * An https request to a server that needs a client certificate, through the SSL manager given
     * to the constructor, sends the certificate of its SSLConfig and is refused when the manager's
     * trust manager refuses the server; the same after a redirect from http to that server.
     *
     * @throws Exception on error
     */
    @Test(timeout = 60000)
    public void httpsWithSSLManager() throws Exception
    {
        File store = new File(tmp.getRoot(), "key.p12");
        char[] password = "secret".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
            "-keyalg", "RSA", "-alias", "test", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start();
        // A non-zero exit code means no key store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance(store, password);
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate("test");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust store is the same key store, so the server accepts the client certificate that
        // is its own self-signed certificate.
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        // The same self-signed certificate is the server's and the client's.
        HttpsServer secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(context)
        {
            // configure applies to each new connection; setNeedClientAuth makes the handshake fail
            // unless the client presents a certificate.
            public void configure(HttpsParameters params)
            {
                SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        com.sun.net.httpserver.HttpServer plainServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String secure = "https://127.0.0.1:" + secureServer.getAddress().getPort() + "/";
        // One handler serves both servers. Over HTTPS it answers with the client certificate's
        // subject; over plain HTTP it redirects with 302 to the HTTPS server.
        HttpHandler handler = exchange ->
        {
            if (exchange instanceof HttpsExchange)
            {
                byte[] body = ("client:" + ((HttpsExchange) exchange).getSSLSession().getPeerPrincipal().getName()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else
            {
                exchange.getResponseHeaders().add("Location", secure);
                exchange.sendResponseHeaders(302, -1);
            }
            exchange.close();
        };
        secureServer.createContext("/", handler);
        plainServer.createContext("/", handler);
        secureServer.start();
        plainServer.start();

        Properties ssl = new Properties();
        ssl.setProperty("ssl.clientAlias", "RSA");
        // getEncoded of the private key gives its encoded bytes, stored as Base64 text.
        ssl.setProperty("ssl.clientPrivateKey", Base64.getEncoder().encodeToString(keyStore.getKey("test", password).getEncoded()));
        // The chain is written as PEM: the MIME encoder breaks the Base64 into lines between the
        // BEGIN and END markers.
        ssl.setProperty("ssl.clientCertificateChain", "-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n");
        try
        {
            // The first URL reaches the HTTPS server directly. The second starts on plain HTTP and
            // reaches it through the redirect.
            for (String url : new String[] { secure, "http://127.0.0.1:" + plainServer.getAddress().getPort() + "/" })
            {
                HttpResponse response = new HttpProxyServer(new URL(url), null, manager(ssl, certificate, new AtomicInteger())).send(new SimpleHttpRequest());
                assertEquals(url, "client:CN=127.0.0.1", response.getResponse());

                AtomicInteger asked = new AtomicInteger();
                try
                {
                    // With a null trusted certificate, chain[0].equals(null) is false, so every
                    // server check throws.
                    new HttpProxyServer(new URL(url), null, manager(ssl, null, asked)).send(new SimpleHttpRequest());
                    fail(url);
                }
                catch (CommunicationException e)
                {
                    // A positive count shows the failure passed through this trust manager rather
                    // than through some other error.
                    assertTrue(url, asked.get() > 0);
                }
            }
        }
        finally
        {
            secureServer.stop(0);
            plainServer.stop(0);
        }
    }

    /**
     * Returns an SSL manager whose trust manager trusts only the given server certificate and
     * counts the checks.
     *
     * @param ssl the SSL settings
     * @param trusted the trusted server certificate, null for none
     * @param asked the count of server checks
     * @return the SSL manager
     */
    private static SSLManager manager(Properties ssl, final X509Certificate trusted, final AtomicInteger asked)
    {
        // Only checkServerTrusted is overridden. The key manager is a plain X509KeyManager, so the
        // client certificate comes from the SSLConfig properties.
        return new SSLManager(new SSLConfig(ssl), null, new X509KeyManager(), new X509TrustManager()
        {
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
            {
                asked.incrementAndGet();
                // Only the first certificate of the chain is compared with the trusted one.
                if (!chain[0].equals(trusted))
                {
                    throw new CertificateException("Server not trusted");
                }
            }
        });
    }

    /**
     * A refused connection gives a CommunicationException.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000, expected = CommunicationException.class)
    public void refusedConnection() throws Exception
    {
        // No server is started on this port, so the connection is refused. The test expects that
        // refusal as a CommunicationException.
        new HttpProxyServer(new URL("http://127.0.0.1:" + ConsoleProgram.freePort() + "/a.txt")).send(new SimpleHttpRequest());
    }
}

/*
 * Starts the HTTP file server program through the generic starter in a console thread, sends raw
 * HTTP/1.0 requests over fresh loopback connections, and stops it with quit on its console.
 */
package torvatra.net.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.net.ConsoleProgram;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Tests the HTTP file server program.
 */
public class HttpServerTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A file under the root is served with 200 and its bytes and a missing file gives 404, both
     * 1500 times in a row; a path leaving the root gives 403.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void servesFilesUnderRoot() throws Exception
    {
        final File root = tmp.newFolder("www");
        // Holds a zero byte and a 0xff byte, so the check below shows the body comes back as raw
        // bytes.
        byte[] content = new byte[] { 0, 1, 2, (byte) 0xff, 'a' };
        Files.write(new File(root, "data.bin").toPath(), content);
        // Lies in the parent of the served root, which is where the path that leaves the root
        // points.
        Files.write(new File(tmp.getRoot(), "secret.txt").toPath(), "secret".getBytes(StandardCharsets.US_ASCII));

        final int port = ConsoleProgram.freePort();
        ConsoleProgram program = new ConsoleProgram(new Runnable()
        {
            public void run()
            {
                GenericApplicationStarter.main(new String[] { "-type", HttpServer.class.getName(),
                    "-torvatraConfig", "bin/genericapplicaion-torvatra.properties", "--root", root.getPath(), "--port", "" + port });
            }
        });
        try
        {
            // Each exchange opens its own connection, so the 1500 rounds make 3000 short
            // connections in a row.
            for (int i = 0; i < 1500; i++)
            {
                byte[] answer = ConsoleProgram.exchange(port, "GET /data.bin HTTP/1.0\r\n\r\n");
                String header = new String(answer, StandardCharsets.ISO_8859_1);
                assertTrue(header, header.startsWith("HTTP/1.1 200 "));
                // exchange reads until the server closes, so the body is the last content.length
                // bytes, after the headers.
                assertArrayEquals(content, Arrays.copyOfRange(answer, answer.length - content.length, answer.length));

                String missing = new String(ConsoleProgram.exchange(port, "GET /missing.txt HTTP/1.0\r\n\r\n"), StandardCharsets.ISO_8859_1);
                assertTrue(missing, missing.startsWith("HTTP/1.1 404 "));
            }

            String outside = new String(ConsoleProgram.exchange(port, "GET /../secret.txt HTTP/1.0\r\n\r\n"), StandardCharsets.ISO_8859_1);
            assertTrue(outside, outside.startsWith("HTTP/1.1 403 "));
        }
        finally
        {
            // In finally, so the program is told to quit even after a failed assertion; end waits
            // up to 10 seconds and returns true only if the thread has ended.
            assertTrue(program.end("quit", 10000));
        }
    }
}

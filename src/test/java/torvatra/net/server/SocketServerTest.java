package torvatra.net.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import torvatra.net.ConsoleProgram;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Tests the echo server program.
 */
public class SocketServerTest
{
    /**
     * The server started by the starter echoes 5000 short connections in a row on
     * loopback, and quit on its console stops the program and all its threads.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void echoAndQuit() throws Exception
    {
        final int port = ConsoleProgram.freePort();
        ConsoleProgram program = new ConsoleProgram(new Runnable()
        {
            public void run()
            {
                GenericApplicationStarter.main(new String[] { "-type", SocketServer.class.getName(),
                    "-torvatraConfig", "bin/genericapplicaion-torvatra.properties", "--port", "" + port });
            }
        });

        try
        {
            for (int i = 0; i < 5000; i++)
            {
                // The counter makes each reply distinct, so a reply from an earlier connection
                // would fail the check.
                assertEquals("hello echo " + i + "\n", new String(ConsoleProgram.exchange(port, "hello echo " + i + "\n"), StandardCharsets.ISO_8859_1));
            }
        }
        finally
        {
            assertTrue(program.end("quit", 10000));
        }
        // Threads may still be finishing when end returns, so they get up to 5 s to die.
        long end = System.currentTimeMillis() + 5000;
        while (serverThreadsAlive(port) && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertFalse(serverThreadsAlive(port));
    }

    /**
     * A port that is no number is refused with a message, and no server is started.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void wrongPortIsRefused() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        // Both streams go into one buffer because the message may be printed on either.
        System.setErr(new PrintStream(out, true));
        try
        {
            GenericApplicationStarter.main(new String[] { "-type", SocketServer.class.getName(), "--port", "80a" });
        }
        finally
        {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        String text = out.toString();
        assertTrue(text, text.contains("ERROR: invalid value '80a'"));
        // The value must be refused while the arguments are read, not by a start that fails.
        assertFalse(text, text.contains("Could not run"));
        assertFalse(serverThreadsAlive(1973));
    }

    /**
     * Tells if a listener or worker thread of a server on the port is alive.
     *
     * @param port the port
     * @return true if one is alive
     */
    private static boolean serverThreadsAlive(int port)
    {
        for (Thread t : Thread.getAllStackTraces().keySet())
        {
            // The colon and dash limit the match to exactly this port: ":80-" is not found in a
            // name holding ":8080-".
            if (t.isAlive() && t.getName().contains(":" + port + "-"))
            {
                return true;
            }
        }
        return false;
    }
}

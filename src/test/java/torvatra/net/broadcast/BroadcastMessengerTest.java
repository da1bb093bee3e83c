package torvatra.net.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.PublicKey;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import torvatra.net.ConsoleProgram;

/**
 * Tests the broadcast messenger program with the settings of
 * bin/genericapplicaion-torvatra.properties (127.255.255.255, port 8888).
 */
public class BroadcastMessengerTest
{
    /**
     * The messenger prints a message of another instance, sends one to it, and lists it as client
     * once it has answered.
     *
     * @throws Exception on error
     */
    @Test(timeout = 30000)
    public void exchangeMessages() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        // Autoflush makes each printed line reach the buffer that waitFor searches.
        System.setOut(new PrintStream(out, true));
        BroadcastCommunicator peer = null;
        try
        {
            ConsoleProgram messenger = new ConsoleProgram(new Runnable()
            {
                public void run()
                {
                    BroadcastMessenger.main(new String[0]);
                }
            });
            // the messenger receives its own first message
            waitFor(out, ">new connected");

            // The peer keeps its default settings, so it relies on them matching the messenger's
            // address and port.
            peer = new BroadcastCommunicator();
            final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            peer.addMessageHandler(new IBroadcastMessageHandler()
            {
                public void receiveMessage(long messageCounter, boolean requestDirection, Date timestamp, String ipAddress, String hostname,
                    String username, String environmentContext, String applicationContext, boolean sendedSecure, String messageId,
                    String message, String messageHash, PublicKey signaturePublicKey, boolean isValidSigned)
                {
                    // The peer also receives its own broadcast, and that copy is skipped by its
                    // text.
                    if (!"hello messenger".equals(message))
                    {
                        // not its own message
                        received.add(message);
                    }
                }
            });
            // The listener is started before sending, so the messenger's answer cannot arrive
            // unheard.
            peer.startListener();

            peer.send("hello messenger");
            waitFor(out, ">hello messenger");

            messenger.command("send hello peer");
            assertEquals("hello peer", received.poll(10, TimeUnit.SECONDS));

            // The peer is listed only after it has answered, so "clients" is asked again every 200
            // ms for up to 10 s.
            long end = System.currentTimeMillis() + 10000;
            while (!out.toString().contains("Connected clients") && System.currentTimeMillis() < end)
            {
                messenger.command("clients");
                Thread.sleep(200);
            }
            assertTrue(out.toString(), out.toString().contains("Connected clients"));

            assertTrue(messenger.end("exit", 10000));
        }
        finally
        {
            // Restored in finally so that later tests print to the real console even after a
            // failure.
            System.setOut(oldOut);
            if (peer != null)
            {
                peer.stopListener();
            }
        }
    }

    /**
     * Waits until the output holds a text.
     *
     * @param out the output
     * @param text the text
     * @throws Exception if it does not come within 10 seconds
     */
    private static void waitFor(ByteArrayOutputStream out, String text) throws Exception
    {
        // Polls every 50 ms; the assertion message carries the whole output so a failure shows
        // what came.
        long end = System.currentTimeMillis() + 10000;
        while (!out.toString().contains(text) && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(out.toString(), out.toString().contains(text));
    }
}

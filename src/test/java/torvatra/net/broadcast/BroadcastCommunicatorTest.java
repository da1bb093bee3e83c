/*
 * Runs two broadcast communicators, a sender and a receiver, on the loopback broadcast address and
 * one shared UDP port, and checks what reaches the receiver's handler. setUp starts both listeners
 * and adds a handler that puts each delivered message, with its encrypted and signature flags,
 * into a blocking queue. Each test sends through the sender and polls that queue from the test
 * thread with a timeout. Filtering is checked by environment and by user, and crypto with one key
 * pair for encryption, one for signing and a third whose public key the receiver never gets.
 */
package torvatra.net.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torvatra.resource.Configurator;

/**
 * Tests the filters, encryption and signatures of two {@link BroadcastCommunicator}s on the
 * loopback broadcast address.
 */
public class BroadcastCommunicatorTest
{
    /** sender */
    private BroadcastCommunicator sender;

    /** receiver */
    private BroadcastCommunicator receiver;

    /** the messages the receiver got */
    private BlockingQueue<Received> received = new LinkedBlockingQueue<Received>();

    /**
     * Starts both on a free port of 127.255.255.255.
     *
     * @throws Exception on error
     */
    @Before
    public void setUp() throws Exception
    {
        // A datagram socket bound to port 0 gets a free port from the system; closing it right
        // away frees that port for both communicators.
        int port;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            port = s.getLocalPort();
        }
        InetAddress address = InetAddress.getByName("127.255.255.255");
        sender = new BroadcastCommunicator();
        receiver = new BroadcastCommunicator();
        // Both use the same address and port, so the receiver sees the sender's packets.
        for (BroadcastCommunicator c : new BroadcastCommunicator[] { sender, receiver })
        {
            c.setBroadcastAddress(address);
            c.setBroadcastPort(port);
            c.startListener();
        }
        receiver.addMessageHandler(new IBroadcastMessageHandler()
        {
            public void receiveMessage(long messageCounter, boolean requestDirection, Date timestamp, String ipAddress, String hostname,
                String username, String environmentContext, String applicationContext, boolean sendedSecure, String messageId,
                String message, String messageHash, PublicKey signaturePublicKey, boolean isValidSigned)
            {
                // Runs on the listener thread; the blocking queue hands the message to the test
                // thread, which polls it with a timeout.
                received.add(new Received(message, sendedSecure, isValidSigned));
            }
        });
    }

    /**
     * Stops both.
     */
    @After
    public void tearDown()
    {
        sender.stopListener();
        receiver.stopListener();
    }

    /**
     * Messages of another environment or user are dropped, matching ones pass.
     *
     * @throws Exception on error
     */
    @Test(timeout = 20000)
    public void filtersDropWhatDoesNotMatch() throws Exception
    {
        BroadcastCommunicator testSender;
        // The environment is in the shared configuration only while testSender is built; the
        // finally removes it, so the other communicators and later tests see no environment.
        Configurator.getInstance().getConfig().setProperty(BroadcastCommunicator.ENVIRONMENT_KEY, "test");
        try
        {
            testSender = new BroadcastCommunicator();
        }
        finally
        {
            Configurator.getInstance().getConfig().remove(BroadcastCommunicator.ENVIRONMENT_KEY);
        }
        testSender.setBroadcastAddress(sender.getBroadcastAddress());
        testSender.setBroadcastPort(sender.getBroadcastPort());

        // The receiver now keeps only environment "test", so the sender's message is dropped and
        // the first one queued must be "match".
        receiver.setEnvironmentFilter("test");
        sender.send("no environment");
        testSender.send("match");
        assertEquals("match", received.poll(10, TimeUnit.SECONDS).message);

        // A user name that can't equal the current one makes the receiver drop the next message.
        receiver.setUsernameFilter("not-" + System.getProperty("user.name"));
        long count = receiver.getTotalReceivedPacketCounter();
        testSender.send("other user");
        long end = System.currentTimeMillis() + 10000;
        // Waits until the receiver has counted the packet, so the null poll below shows it was
        // dropped and not just late.
        while (receiver.getTotalReceivedPacketCounter() == count && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    /**
     * With keys the message is encrypted and signed; a signature of another key is flagged.
     *
     * @throws Exception on error
     */
    @Test(timeout = 20000)
    public void encryptedAndSigned() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Three 1024-bit RSA pairs are made: crypt, sign and wrong.
        generator.initialize(1024);
        KeyPair crypt = generator.generateKeyPair();
        KeyPair sign = generator.generateKeyPair();
        KeyPair wrong = generator.generateKeyPair();
        sender.setCryptionPublicKey(crypt.getPublic());
        sender.setSignaturePrivateKey(sign.getPrivate());
        receiver.setCryptionPrivateKey(crypt.getPrivate());
        receiver.addSignaturePublicKey(sign.getPublic());

        sender.send("secret");
        Received r = received.poll(10, TimeUnit.SECONDS);
        assertEquals("secret", r.message);
        assertTrue(r.secure);
        assertTrue(r.validSigned);

        // The receiver knows only sign's public key, so a signature made with wrong is flagged
        // invalid, while the message still decrypts with crypt.
        sender.setSignaturePrivateKey(wrong.getPrivate());
        sender.send("forged");
        r = received.poll(10, TimeUnit.SECONDS);
        assertEquals("forged", r.message);
        assertFalse(r.validSigned);
    }

    /**
     * A received message.
     */
    private static class Received
    {
        /** the message */
        private final String message;

        /** sent encrypted */
        private final boolean secure;

        /** valid signature */
        private final boolean validSigned;

        /**
         * Constructor.
         *
         * @param message the message
         * @param secure sent encrypted
         * @param validSigned valid signature
         */
        Received(String message, boolean secure, boolean validSigned)
        {
            this.message = message;
            this.secure = secure;
            this.validSigned = validSigned;
        }
    }
}

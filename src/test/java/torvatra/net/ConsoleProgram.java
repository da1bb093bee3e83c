package torvatra.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: runs a console program in a thread with a pipe as its console input, and finds
 * free loopback ports.
 */
public class ConsoleProgram
{
    /** The console input of the program. */
    private final PipedOutputStream console;

    /** The program thread. */
    private final Thread thread;

    /** The standard input before the program started. */
    private final InputStream oldIn;

    /**
     * Starts the program.
     *
     * @param program the main call of the program
     * @throws IOException if the pipe could not be created
     */
    public ConsoleProgram(Runnable program) throws IOException
    {
        // System.in is replaced before the thread starts, so the program's first read already uses
        // the pipe. The old stream is kept so that end can restore it.
        console = new PipedOutputStream();
        oldIn = System.in;
        System.setIn(new PipedInputStream(console));
        thread = new Thread(program, "console-program");
        // A daemon thread, so a program that never ends does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Enters a command on the console.
     *
     * @param line the command
     * @throws IOException if it could not be written
     */
    public void command(String line) throws IOException
    {
        // Each command is one UTF-8 line; flush wakes a reader waiting on the pipe.
        console.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        console.flush();
    }

    /**
     * Enters the last command and waits for the program to end.
     *
     * @param line the command
     * @param millis the longest wait
     * @return true if the program has ended
     * @throws Exception on error
     */
    public boolean end(String line, long millis) throws Exception
    {
        try
        {
            command(line);
            // Returns after millis even if the program still runs, and the result tells which. A
            // millis of 0 waits without limit.
            thread.join(millis);
        }
        finally
        {
            // Restored even if the last command could not be written.
            System.setIn(oldIn);
        }
        return !thread.isAlive();
    }

    /**
     * Returns a free TCP port of the loopback address.
     *
     * @return the port
     * @throws IOException on error
     */
    public static int freePort() throws IOException
    {
        // Port 0 lets the system pick a free port. The socket is closed on return, so nothing
        // holds the port for the caller.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
        {
            return s.getLocalPort();
        }
    }

    /**
     * Connects to a loopback port, waiting until a server listens on it.
     *
     * @param port the port
     * @return the connected socket
     * @throws Exception if nobody listens within 10 seconds
     */
    public static Socket connect(int port) throws Exception
    {
        // Retries for about 10 seconds, 100 ms apart, with each attempt waiting up to 1 second;
        // after the deadline the last failure is rethrown.
        long end = System.currentTimeMillis() + 10000;
        while (true)
        {
            Socket socket = new Socket();
            try
            {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
                // Reads time out after 10 seconds instead of blocking forever.
                socket.setSoTimeout(10000);
                return socket;
            }
            catch (IOException e)
            {
                // A socket whose connect failed cannot be reused, so each round makes a new one.
                socket.close();
                if (System.currentTimeMillis() > end)
                {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Sends a request to a loopback port and reads the answer until the server closes.
     *
     * @param port the port
     * @param request the request
     * @return the answer
     * @throws Exception on error
     */
    public static byte[] exchange(int port, String request) throws Exception
    {
        try (Socket socket = connect(port))
        {
            // ISO-8859-1 writes each char below 256 as exactly one byte.
            socket.getOutputStream().write(request.getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            // Reads until the server closes; a silence of more than 10 seconds ends the read with
            // an exception.
            return socket.getInputStream().readAllBytes();
        }
    }
}

package torvatra.net.server;

import java.util.LinkedList;

/**
 * The queue of completed client requests of a {@link ServerSocketListener}: the listener inserts
 * each {@link ClientProxy} whose request is complete and the worker threads take them out.
 */
public class RequestQueue
{
    /** The waiting requests. */
    private final LinkedList<ClientProxy> queue;

    /** True once closed. */
    private boolean closed;

    /**
     * Constructor.
     */
    public RequestQueue()
    {
        queue = new LinkedList<ClientProxy>();
        closed = false;
    }

    /**
     * Appends a client with a completed request and wakes a waiting worker. Ignored once the queue
     * is closed.
     *
     * @param client the client
     */
    public synchronized void insert(ClientProxy client)
    {
        if (!closed)
        {
            queue.addLast(client);
            // One client was added, so waking one worker is enough.
            notify();
        }
    }

    /**
     * Takes the oldest client out of the queue, waiting until there is one.
     *
     * @return the client, or null once the queue is closed (or the waiting thread is interrupted)
     */
    public synchronized Object remove()
    {
        // The loop covers spurious wakeups and another worker taking the client first.
        while (queue.isEmpty() && !closed)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored for the caller, and null is returned as when
                // closed.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        if (closed)
        {
            return null;
        }
        return queue.removeFirst();
    }

    /**
     * Closes the queue: pending requests are dropped and every waiting worker gets null.
     */
    public synchronized void close()
    {
        closed = true;
        queue.clear();
        // notifyAll makes every waiting worker return null.
        notifyAll();
    }
}

package torvatra.net.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.KeyValueHolder;

/**
 * Factory for creating new Selectors.
 */
public class SelectorFactory
{
    private static Logger log = Logger.getLogger(SelectorFactory.class);

    /**
     * Creates data to listen on the given port.
     * @param port the listen port.
     * @return data to listen on the given port.
     * @throws IOException in case of errors
     */
    public static KeyValueHolder createSelector(int port) throws IOException
    {
        // InetSocketAddress(port) uses the wildcard address, so the listener accepts connections
        // on all local interfaces.
        return createSelector(new InetSocketAddress(port));
    }
    
    /**
     * Creates data to listen on the given port.
     * @param adr the listen address and port.
     * @return data to listen on the given port.
     * @throws IOException in case of errors
     */
    public static KeyValueHolder createSelector(InetSocketAddress adr) throws IOException
    {
        // No log information is given for this overload.
        return createSelector(null, adr);
    }

    /**
     * Create data to listen on the given port.
     * @param logInfo the log information
     * @param adr the listen address and port.
     * @return data to listen on the given port.
     * @throws IOException in case of errors
     */
    public static KeyValueHolder<Selector, SelectionKey> createSelector(LogInformation logInfo, InetSocketAddress adr) throws IOException
    {
        ServerSocketChannel serverChannel = ServerSocketChannel.open();
        Selector selector = Selector.open();
        // Logged before bind, so the line appears even when the port is already in use.
        log.info(logInfo, "Listening " + adr.getHostName() + " (" + adr.getAddress().getHostAddress() + ") on port " + adr.getPort());
        serverChannel.socket().bind(adr);
        // Must come before register, which throws IllegalBlockingModeException for a blocking
        // channel.
        serverChannel.configureBlocking(false);
        // For a ServerSocketChannel validOps is OP_ACCEPT only, so this key reports nothing but
        // new connections.
        SelectionKey acceptKey = serverChannel.register(selector, serverChannel.validOps());

        // The selector is the key and the accept key is the value.
        return new KeyValueHolder<Selector, SelectionKey>(selector, acceptKey);
    }
}

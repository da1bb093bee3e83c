package torvatra.net.server;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.net.protocol.CommunicationProtocol;
import torvatra.net.protocol.EchoProtocol;
import torvatra.parser.ParameterParser;
import torvatra.util.ParameterExecutionHolder;

/**
 * Application for starting a socket server.
 */
public class SocketServer extends AbstractSocketServer
{
    /** parameter key for the port */
    protected static final String PORT_PARAMETER = "--port";
    
    /** parameter key for the number of listener worker threads */
    protected static final String REQUESTHANDLER_PARAMETER = "--requestHandlerPerListener";
    
    /** parameter key for the verbose mode */
    protected static final String VERBOSE_PARAMETER = "--verbose";

    private static Logger log = Logger.getLogger(SocketServer.class);

    /**
     * Used when --port is not given.
     */
    private int port = 1973;
	
    private int workerThreadsPerListener = 4;
	
    /**
     * Constructor.
     */
    public SocketServer()
    {
    	super("SocketServer");
    }
    
    /**
     * Sets the listen port.
     * @param p the port
     */
    public void setPort(String p)
    {
        if (p != null)
        {
            try
            {
                port = Integer.parseInt(p);
            }
            catch(NumberFormatException e)
            {
                logToConsole("ERROR: invalid value '" + p + "'", true);
                printHelp(false);
                // The port keeps its previous value.
                shutdown();
            }
        }
    }

    /**
     * Sets the number of request handlers per listener.
     * @param n the number of request handlers
     */
    public void setRequestThreadsPerListener(String n)
    {
        if (n != null)
        {
            try
            {
                // Values below 1 are not rejected here; the ServerSocketListener constructor
                // throws IllegalArgumentException for them during connect.
                workerThreadsPerListener = Integer.parseInt(n);
            }
            catch(NumberFormatException e)
            {
                logToConsole("ERROR: invalid value '" + n + "'", true);
                printHelp(false);
                shutdown();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeCalls(List<ParameterExecutionHolder> parameterCalls, ParameterParser parser) throws Exception
    {
        // The setters run only when parameters were given; otherwise the defaults above apply.
        if (parser.hasParameters())
        {
            super.executeCalls(parameterCalls, parser);
        }
        if (isShutdown())
        {
            // a setter refused its value and shut the application down
            return;
        }

        // Binding comes after the setters, so --port and the worker count are already applied.
        bind(port);
        connect(getProtocol(), workerThreadsPerListener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }
	
    /**
     * Returns the protocol the server works with.
     * @return the protocol
     */
    protected CommunicationProtocol getProtocol()
    {
		// A new instance per call. connect calls this once, so all listeners share that instance.
		return new EchoProtocol(this.isVerbose());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean handleConsoleCommand(String command)
    {
        // Null or empty input returns false without any message.
        if ((command == null) || (command.length() == 0))
        {
            return false;
        }
        
        // Surrounding spaces and case are ignored, so " QUIT " matches.
        if (("quit".equalsIgnoreCase(command.trim())) || ("exit".equalsIgnoreCase(command.trim())))
        {
            return true;
        }

        echoInvalidCommand(command);
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ParameterExecutionHolder> initParameters()
    {
        List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
        list.add(new ParameterExecutionHolder(PORT_PARAMETER,           this, "setPort", null, "Sets the listen port", true));
        list.add(new ParameterExecutionHolder(REQUESTHANDLER_PARAMETER, this, "setRequestThreadsPerListener", null, "Sets the number of request handlers per listener", true));
        // Each setter is invoked by name; setVerbose receives Boolean.TRUE.
        list.add(new ParameterExecutionHolder(VERBOSE_PARAMETER,        this, "setVerbose", new Object[] { Boolean.TRUE }, "Sets the verbose mode on", true));

        return list;
    }
}

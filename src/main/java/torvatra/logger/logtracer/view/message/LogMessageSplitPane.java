package torvatra.logger.logtracer.view.message;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.logtracer.LogConfigListener;
import torvatra.logger.logtracer.LogTracerConfig;
import torvatra.logger.logtracer.server.LogListener;
import torvatra.logger.logtracer.server.LogServer;

/**
 * The message view of a log panel: the table of the received messages above, the whole text of the selected message
 * below. It listens to the log server for new messages and to the tracer configuration for a new log configuration.
 */
public class LogMessageSplitPane extends JSplitPane implements LogListener, LogConfigListener
{
    private static final long serialVersionUID = -1437339049516925217L;

    private static Logger log = Logger.getLogger(LogMessageSplitPane.class);

    /** The tracer configuration. */
    private final LogTracerConfig config;

    /** The log server. */
    private final LogServer logServer;

    /** The message table. */
    private final LogMessageTable table;

    /** The text of the selected message. */
    private final JTextArea detail;

    /**
     * Constructor.
     *
     * @param parent the component of the log panel
     * @param logServer the log server whose messages are shown
     * @param config the tracer configuration
     * @param logConfig the log configuration that gives the time format
     */
    public LogMessageSplitPane(Component parent, LogServer logServer, LogTracerConfig config, LogConfig logConfig)
    {
        super(JSplitPane.VERTICAL_SPLIT);
        this.config = config;
        this.logServer = logServer;
        // Rows are formatted with the layout of the log server, and the time format comes from
        // logConfig.
        table = new LogMessageTable(new LogMessageTableModel(logServer.getLogLayout(), logConfig));
        detail = new JTextArea();
        detail.setEditable(false);
        // Every selection change, including losing the selection, updates the detail text.
        table.getSelectionModel().addListSelectionListener(e -> showSelected());

        setTopComponent(new JScrollPane(table));
        setBottomComponent(new JScrollPane(detail));
        setOneTouchExpandable(true);
        // The table gets 80% of any extra height and the detail area 20%.
        setResizeWeight(0.8);

        // Registered last, once table and detail exist, since messages may arrive right away.
        logServer.addListener(this);
        config.addLogConfigListener(this);
    }

    /**
     * Returns the message table.
     *
     * @return the table
     */
    public LogMessageTable getLogMessageTable()
    {
        return table;
    }

    /**
     * Removes all shown messages.
     */
    public void clearLog()
    {
        runOnEventThread(() ->
        {
            table.getLogMessageTableModel().clear();
            detail.setText("");
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getListenerName()
    {
        return LogMessageSplitPane.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logStarted(LogServer server)
    {
        // the view keeps what it shows
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logStopped(LogServer server)
    {
        // the view keeps what it shows
    }

    /**
     * Shows a new message as first row.
     */
    @Override
    public void logMessageAdded(LogServer server, final LogMessage logMessage, int cachePosition)
    {
        // Server calls may come from another thread. The table model is changed only on the event
        // dispatch thread.
        runOnEventThread(() -> table.getLogMessageTableModel().addLogMessage(logMessage));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logMessageSelected(LogServer server, LogMessage logMessage, int cachePosition)
    {
        // the selection is made in the table
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logCleared(LogServer server)
    {
        clearLog();
    }

    /**
     * Takes the time format of the new log configuration.
     */
    @Override
    public void logConfigChanged(LogConfig logConfig)
    {
        // A null configuration is ignored, and the current time format stays.
        if (logConfig != null)
        {
            runOnEventThread(() -> table.getLogMessageTableModel().setLogConfig(logConfig));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logConfigChanged(LogConfig logConfig, String variable, String oldValue, String newValue)
    {
        // A single changed setting is handled like a whole new configuration.
        logConfigChanged(logConfig);
    }

    /**
     * Shows the whole text of the selected message.
     */
    private void showSelected()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            detail.setText("");
            return;
        }
        // The view row is converted to the model row, so a sorted table still shows the right
        // message.
        LogMessage message = table.getLogMessageTableModel().getLogMessage(table.convertRowIndexToModel(row));
        detail.setText(logServer.getLogLayout().format(message));
        // Moves the caret to the start so that the beginning of a long message is shown.
        detail.setCaretPosition(0);
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "Selected message row " + row);
        }
    }

    /**
     * Runs a change of the view on the event dispatch thread.
     *
     * @param change the change
     */
    private static void runOnEventThread(Runnable change)
    {
        // On the event thread the change runs at once and is done when this returns. Otherwise it
        // is queued.
        if (SwingUtilities.isEventDispatchThread())
        {
            change.run();
        }
        else
        {
            SwingUtilities.invokeLater(change);
        }
    }
}

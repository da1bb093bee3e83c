package torvatra.logger.logtracer.view.message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;
import torvatra.logger.layout.Layout;

/**
 * The rows of the message table: the received messages, newest first (as in the log server), with the columns time,
 * level, logger and message. It is changed on the event dispatch thread only.
 */
public class LogMessageTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = -6869460963219519564L;

    /** The column names. */
    private static final String[] COLUMNS = {"Time", "Level", "Logger", "Message"};

    /** The messages, newest first. */
    private final List<LogMessage> messages = new ArrayList<LogMessage>();

    /** The layout that expands the message texts. */
    private final Layout layout;

    /** The log configuration that gives the time format. */
    private LogConfig logConfig;

    /**
     * Constructor.
     *
     * @param layout the layout that expands the message texts
     * @param logConfig the log configuration that gives the time format
     */
    public LogMessageTableModel(Layout layout, LogConfig logConfig)
    {
        this.layout = layout;
        this.logConfig = logConfig;
    }

    /**
     * Sets the log configuration that gives the time format.
     *
     * @param logConfig the log configuration
     */
    public void setLogConfig(LogConfig logConfig)
    {
        this.logConfig = logConfig;
        // The time column of every row depends on the configuration, so the whole table is redrawn
        // rather than single rows.
        fireTableDataChanged();
    }

    /**
     * Adds a message as the first row.
     *
     * @param message the message
     */
    public void addLogMessage(LogMessage message)
    {
        // Inserting at index 0 keeps the newest message first, but every existing row moves down
        // by one, so a row index held elsewhere points to another message after each add.
        messages.add(0, message);
        // Fired after the insert so that the view already sees the new size; exactly one row at
        // the top was added.
        fireTableRowsInserted(0, 0);
    }

    /**
     * Removes all rows.
     */
    public void clear()
    {
        messages.clear();
        fireTableDataChanged();
    }

    /**
     * Returns the message of a row.
     *
     * @param rowIndex the row
     * @return the message
     */
    public LogMessage getLogMessage(int rowIndex)
    {
        return messages.get(rowIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getRowCount()
    {
        return messages.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount()
    {
        return COLUMNS.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName(int column)
    {
        return COLUMNS[column];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        LogMessage message = messages.get(rowIndex);
        switch (columnIndex)
        {
            case 0:
                // A missing time stamp shows as empty text; only rows with a time stamp use the
                // log configuration.
                return (message.getTimeStamp() == null) ? "" : logConfig.getTimeStampFactory().getDateFormat().format(message.getTimeStamp());
            case 1:
                return (message.getLevel() == null) ? "" : message.getLevel().toString();
            case 2:
                return (message.getContextName() == null) ? "" : message.getContextName();
            default:
                // Every column index above 2 falls through to the message text.
                return getText(message);
        }
    }

    /**
     * Returns the expanded text of a message.
     *
     * @param message the message
     * @return the text
     */
    String getText(LogMessage message)
    {
        // A message without a format shows as empty text rather than being passed to the layout.
        if (message.getMessageFormat() == null)
        {
            return "";
        }
        return layout.prepareMessage(message.getMessageFormat(), message.getMessageArguments()).toString();
    }
}

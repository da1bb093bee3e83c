package torvatra.logger.logtracer.view.message;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The table of the received messages.
 */
public class LogMessageTable extends JTable
{
    private static final long serialVersionUID = 5893622087416549178L;

    /**
     * Constructor.
     *
     * @param model the model of the messages
     */
    public LogMessageTable(LogMessageTableModel model)
    {
        super(model);
        // One row at a time, because the detail pane shows a single message.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // These indexes need a model with at least four columns. Widths are preferred pixel sizes,
        // and the last column takes the rest.
        getColumnModel().getColumn(0).setPreferredWidth(170);
        getColumnModel().getColumn(1).setPreferredWidth(60);
        getColumnModel().getColumn(2).setPreferredWidth(250);
        getColumnModel().getColumn(3).setPreferredWidth(500);
    }

    /**
     * Returns the model of the messages.
     *
     * @return the model
     */
    public LogMessageTableModel getLogMessageTableModel()
    {
        return (LogMessageTableModel) getModel();
    }
}

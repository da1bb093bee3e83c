package torvatra.logger.logtracer.view.config;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import torvatra.logger.LogConfig;
import torvatra.logger.Logger;
import torvatra.logger.logtracer.LogTracerConfig;

/**
 * The table of the settings of a log configuration (key and value, sorted by key).
 */
public class LogConfigTable extends JTable
{
    private static final long serialVersionUID = -4518808123914409233L;

    private static Logger log = Logger.getLogger(LogConfigTable.class);

    /** The column names. */
    private static final String[] COLUMNS = {"Key", "Value"};

    /** The tracer configuration. */
    private final LogTracerConfig config;

    /** The table model. */
    private final ConfigTableModel model;

    /**
     * Constructor.
     *
     * @param tabbedPane the tabbed pane that holds the table
     * @param logConfig the log configuration to show, may be null
     * @param config the tracer configuration
     */
    public LogConfigTable(JTabbedPane tabbedPane, LogConfig logConfig, LogTracerConfig config)
    {
        super();
        this.config = config;
        model = new ConfigTableModel();
        setModel(model);
        setData(logConfig);
    }

    /**
     * Shows the settings of a log configuration.
     *
     * @param logConfig the log configuration, may be null (empty table)
     */
    public void setData(LogConfig logConfig)
    {
        List<String[]> rows = new ArrayList<String[]>();
        if (logConfig != null)
        {
            // Keys are turned into strings and sorted in a TreeSet, so rows come in key order and
            // keys with the same string appear once.
            TreeSet<String> keys = new TreeSet<String>();
            for (Object key : logConfig.keySet())
            {
                keys.add(String.valueOf(key));
            }
            for (String key : keys)
            {
                rows.add(new String[] {key, logConfig.getProperty(key)});
            }
        }
        // The check avoids building the debug text when debug is off.
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "Show " + rows.size() + " log settings.");
        }
        // A null configuration gives an empty list and so an empty table.
        model.setRows(rows);
    }

    /**
     * The read-only model of the settings.
     */
    static class ConfigTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 2985104476221432806L;

        /** The rows (key, value). */
        private List<String[]> rows = new ArrayList<String[]>();

        /**
         * Replaces the rows.
         *
         * @param rows the new rows
         */
        void setRows(List<String[]> rows)
        {
            // Keeps the given list itself. The caller must not change it afterwards, or rows and
            // the shown count drift apart.
            this.rows = rows;
            // One event tells the table that all rows changed.
            fireTableDataChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getRowCount()
        {
            return rows.size();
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
            // column must be 0 or 1. Any other index throws.
            return COLUMNS[column];
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            // No bounds check: the indexes must come from the table, with columnIndex 0 for the
            // key and 1 for the value.
            return rows.get(rowIndex)[columnIndex];
        }
    }
}

/*
 * An internal MDI window for one log session: a button bar, a tabbed logger tree and configuration
 * table, and a message split pane, all bound to a LogServer that the panel creates. The
 * constructor pulls shared objects from the sessionData map under fixed keys, builds a panel-own
 * LogTracerConfig from the session one, creates the server and then calls init to lay out the
 * components. The load button reads a properties file, keeps its "logger." entries as a new
 * LogConfig and pushes that into the table and the tracer config. Because init runs inside the
 * constructor, the subclass LogFilePanel can use getLogServer, getLogConfig and getButtonBar once
 * super returns.
 */
package torvatra.logger.logtracer.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import torvatra.logger.LogConfig;
import torvatra.logger.LogInformation;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.layout.Layout;
import torvatra.logger.logtracer.LogTracerConfig;
import torvatra.logger.logtracer.server.LogServer;
import torvatra.logger.logtracer.view.config.LogConfigTable;
import torvatra.logger.logtracer.view.logtreeconfig.LogTree;
import torvatra.logger.logtracer.view.message.LogMessageSplitPane;
import torvatra.logger.logtracer.view.message.LogMessageTable;
import torvatra.logger.logtracer.view.message.LogMessageTableModel;
import torvatra.resource.Configurator;
import torvatra.resource.PropertiesManager;
import torvatra.swing.JLanguageComponentRegistry;
import torvatra.swing.mdi.InternalWindowFrame;

/**
 * Plain vanilla Log Panel implementation for LogTracer.
 */
public class LogPanel extends InternalWindowFrame implements ActionListener
{
    private static final long serialVersionUID = 3256723991757796921L;

    private static final String LOAD_ACTION = "load";

    private static final String SAVE_ACTION = "save";
    
    private static Logger log = Logger.getLogger(LogPanel.class);

    /**
     * Written into the tracer config as logtracer.type during init.
     */
    private LogPanelType type;

    private JButton loadButton;

    private JButton saveButton;

    private LogButtonBar buttons;

    private LogConfigTable configTable;

    private LogConfig logConfig;

    private JLanguageComponentRegistry languageComponentRegistry;

    private LogTracerConfig config;

    private LogServer logServer;

    private Map<String, Object> sessionData;

    /**
     * These protected components are assigned in init and stay null until it runs or if it fails
     * early.
     */
    protected LogMessageSplitPane logMessageSplitPane = null;

    protected LogTree logTree = null;

    protected JTabbedPane tabbedPane;

    protected JSplitPane tabSplit;

    /**
     * Log Panel of the socket type.
     *
     */
    public LogPanel(int panelId, String panelName, Map<String, Object> sessionData, Layout logLayout, boolean resizable, boolean closeable, boolean maximizable, boolean iconifiable)
    {
        // The public constructor always builds a SOCKET panel; FILE panels come through the
        // protected one.
        this(LogPanelType.SOCKET, panelId, panelName, sessionData, logLayout, resizable, closeable, maximizable, iconifiable);
    }

    /**
     * Log Panel for socket/file listener.
     * 
     * @param type the type of the log window (file/socket)
     * @param sessionData data for the session model
     */
    protected LogPanel(LogPanelType type, int panelId, String panelName, Map<String, Object> sessionData, Layout logLayout, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        // sessionData must hold each key with the cast type, or a ClassCastException is thrown; a
        // missing key yields null for that value.
        super(panelId, panelName, (JMenu) sessionData.get("session.menuPanelList"), (LogInformation) sessionData.get("session.logInformation"), resizable, closable, maximizable, iconifiable);
        this.sessionData = sessionData;
        this.type = type;
        // Settings this panel writes in init go to this panel's LogTracerConfig, built from the
        // session one.
        config = new LogTracerConfig((LogTracerConfig) sessionData.get("session.TracerConfig"));
        this.languageComponentRegistry = (JLanguageComponentRegistry) sessionData.get("session.LanguageComponentRegistry");
        log.debug("new config:"+config.hashCode());
        // No size is given, so the maximum stays at -1 and LogServer.add never trims the cache.
        logServer = new LogServer(logLayout);
        logConfig = (LogConfig) sessionData.get("session.logConfig");

        ImageIcon icon = config.getIcon("icon.application");
        if (icon == null)
        {
            log.warn(getLogInformation(), "Frame icon is null!");
        }
        else
        {
            setFrameIcon(icon);
        }
        
        // The server then receives config changes through logConfigChanged, where it only logs
        // them.
        config.addLogConfigListener(logServer);
        setName(panelName+"-"+panelId);
        init();
    }

    public void add(LogMessage message)
    {

        LogMessageTable table = logMessageSplitPane.getLogMessageTable();
        if (table != null)
        {
            LogMessageTableModel model = table.getLogMessageTableModel();
            model.setValueAt("Test", 1, 1);
        }
        else
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Table is null, can not add log message!");
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // LOAD_ACTION and SAVE_ACTION are set on the two buttons built in init; any other command
        // is ignored.
        String action = e.getActionCommand();
        if (action.equalsIgnoreCase(LOAD_ACTION) == true)
        {
            loadLogConfig();
        }
        else if (action.equalsIgnoreCase(SAVE_ACTION) == true)
        {
            saveLogConfig();
        }
    }

    public LogTracerConfig getLogTracerConfig()
    {
        return config;
    }

    public LogConfig getLogConfig()
    {
        return logConfig;
    }

    public int getTreeWidth()
    {
        // The tree side's width is the divider location of the horizontal split.
        return tabSplit.getDividerLocation();
    }

    public int getMessageWidth()
    {
        return logMessageSplitPane.getDividerLocation();
    }

    public LogServer getLogServer()
    {
        return logServer;
    }
    
    public void setLogServer(LogServer logServer)
    {
        this.logServer = logServer;
    }

    protected void init()
    {
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Initialize the panel...");
            }
            // For example, a file panel stores "FILE", from LogPanelType.toString, together with
            // the ISO3 language code.
            config.setProperty("logtracer.type", getType().toString());
            config.setProperty("language", config.getLanguage().getISO3Language());
            JComponent c = (JComponent) getRootPane().getContentPane();
            c.setLayout(new BorderLayout());

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            JPanel settingsButtons = new JPanel();
            settingsButtons.setLayout(new FlowLayout());
            loadButton = new JButton("Load...");
            loadButton.setToolTipText("Load log configuration");
            loadButton.setActionCommand(LOAD_ACTION);
            loadButton.addActionListener(this);
            settingsButtons.add(loadButton);
            saveButton = new JButton("Save...");
            saveButton.setToolTipText("Save log configuration");
            saveButton.setActionCommand(SAVE_ACTION);
            saveButton.addActionListener(this);
            settingsButtons.add(saveButton);
            panel.add(settingsButtons, BorderLayout.NORTH);

            logTree = new LogTree(config);
            // The tree becomes a server listener, so it receives start, stop, add and clear
            // events.
            logServer.addListener(logTree);
            
            tabbedPane = new JTabbedPane();
            // The table is given the tabbed pane before the two tabs are added to it.
            configTable = new LogConfigTable(tabbedPane, logConfig, getLogTracerConfig());

            tabbedPane.add("Logger", logTree);
            tabbedPane.add("Configuration", new JScrollPane(configTable));
            panel.add(tabbedPane, BorderLayout.CENTER);

            // The split pane gets the content pane, this panel's server and tracer config, and the
            // global Logger config.
            logMessageSplitPane = new LogMessageSplitPane(c, logServer, config, Logger.getConfig());

            tabSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                            panel,
                            logMessageSplitPane);

            tabSplit.setPreferredSize(new Dimension(800, 500));
            tabSplit.setOneTouchExpandable(true);
            // Falls back to 200 pixels when logtracer.treeWidth is not set.
            tabSplit.setDividerLocation(config.getPropertyAsInteger("logtracer.treeWidth", "200"));
            // A resize weight of 0 gives all extra width to the right side, the message pane.
            tabSplit.setResizeWeight(0);

            // The bar is built after the split pane because its clear action calls
            // logMessageSplitPane.clearLog.
            buttons = new LogButtonBar(c, logMessageSplitPane, logServer, config, languageComponentRegistry);
            c.add(buttons, BorderLayout.NORTH);
            c.add(tabSplit, BorderLayout.CENTER);
            setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            
            // Runs last, once every component that uses the tracer config exists.
            config.changeLogConfig(logConfig);
        }
        catch (Exception e)
        {
            // Any exception is only logged, so the panel can be left partly built and getButtonBar
            // may return null.
            log.error(getLogInformation(), "Error occured:", e);
        }
    }

    protected LogPanelType getType()
    {
        return type;
    }

    protected JTabbedPane getTappedPane()
    {
        return tabbedPane;
    }

    protected LogButtonBar getButtonBar()
    {
        return buttons;
    }

    private void loadLogConfig()
    {
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Load configuration (" + sessionData.hashCode() + "): " + ((File) sessionData.get("session.lastPath")).getAbsolutePath());
        }
        // When the session has no last path, JFileChooser starts in the user's default directory.
        JFileChooser chooser = new JFileChooser((File) sessionData.get("session.lastPath"));
        int state = chooser.showOpenDialog(null);
        File file = chooser.getSelectedFile();
        if (file != null && state == JFileChooser.APPROVE_OPTION)
        {
            log.debug(getLogInformation(), "Store last path in cache (" + sessionData.hashCode() + "): " + file.getAbsolutePath());
            // The path is remembered even if the file turns out to be unreadable or fails to load.
            sessionData.put("session.lastPath", file);
            if (file.canRead() == true)
            {
                try
                {
                    log.info(getLogInformation(), "Load configuration from file: '" + file.getAbsolutePath() + "'...");
                    PropertiesManager manager = new PropertiesManager();
                    Properties prop = (Properties) manager.getFile(file.getAbsolutePath());
                    logConfig = new LogConfig();
                    // Only entries whose keys start with "logger." are taken from the file.
                    logConfig.addProperties(Configurator.getSubConfig(prop, "logger.", false));
                    log.info(getLogInformation(), "Setting configuration.");
                    // This replaces the panel's logConfig field only; "session.logConfig" in
                    // sessionData stays as it was, and only "session.configFile" is updated.
                    configTable.setData(logConfig);
                    config.changeLogConfig(logConfig);
                    sessionData.put("session.configFile", file);
                }
                catch (Exception el)
                {
                    JOptionPane.showMessageDialog(null, "Could not read the file '" + file.getAbsolutePath() + "'!", "Error", JOptionPane.ERROR_MESSAGE);
                    log.error(getLogInformation(), "Could not read the file '" + file.getAbsolutePath() + "'!", el);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(null, "Could not read the file '" + file.getAbsolutePath() + "'!", "Error", JOptionPane.ERROR_MESSAGE);
                log.error(getLogInformation(), "Could not read the file '" + file.getAbsolutePath() + "'!");
            }
        }

    }

    private void saveLogConfig()
    {
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Save configuration...");
        }
    }

}

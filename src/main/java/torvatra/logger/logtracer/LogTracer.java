package torvatra.logger.logtracer;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import torvatra.logger.LogConfig;
import torvatra.logger.Logger;
import torvatra.logger.layout.TextLayout;
import torvatra.logger.logtracer.view.LogFilePanel;
import torvatra.swing.JLanguageComponentRegistry;
import torvatra.swing.mdi.AbstractMDIApplication;

/**
 * The log tracer window: shows log files written by the logger, each in a {@link LogFilePanel} (Start reads the file
 * into the message table and the logger tree, Stop ends reading, Clear empties the view; "Load..." reads the
 * <code>logger.*</code> settings the file was written with).
 * <p>
 * Start: <code>java torvatra.logger.logtracer.LogTracer [logFile]</code>; further files are opened with File / Open.
 * The log files are read with the current logger settings (<code>logger.*</code> of the global configuration) until
 * other settings are loaded.
 */
public class LogTracer extends AbstractMDIApplication
{
    private static final long serialVersionUID = -4781268843513373563L;

    private static Logger log = Logger.getLogger(LogTracer.class);

    /** The title of the window. */
    private static final String TITLE = "torvaTra LogTracer";

    /** The tracer configuration. */
    LogTracerConfig config;

    /** The registry of the translated components. */
    JLanguageComponentRegistry languageComponentRegistry;

    /** The menu listing the open log panels. */
    JMenu windowMenu;

    /** The desktop holding the log panels. */
    JDesktopPane desktop;

    /** The last directory chosen. */
    File lastPath;

    /** The number of log panels opened. */
    int panelCounter;

    /**
     * Constructor: builds the window.
     */
    public LogTracer()
    {
        super("LogTracer");
        setTitle(TITLE);
    }

    /**
     * Opens a log file in a new log panel.
     *
     * @param file the log file
     * @return the new log panel
     */
    public LogFilePanel openLogFile(File file)
    {
        // Remembered so that the next File / Open dialog starts in the directory of this file.
        lastPath = file.getAbsoluteFile().getParentFile();
        // Each panel gets its own LogConfig built from the current logger settings. The layout
        // reads the file with it until other settings are loaded.
        LogConfig logConfig = new LogConfig(Logger.getConfig());
        TextLayout layout = new TextLayout();
        layout.configurationChange(logConfig);

        // The panel gets the shared tracer objects under these session keys. Renaming a key breaks
        // any lookup by that name.
        Map<String, Object> sessionData = new HashMap<String, Object>();
        sessionData.put("session.menuPanelList", windowMenu);
        sessionData.put("session.logInformation", config.getLogInformation());
        sessionData.put("session.TracerConfig", config);
        sessionData.put("session.LanguageComponentRegistry", languageComponentRegistry);
        sessionData.put("session.logConfig", logConfig);
        sessionData.put("session.lastPath", lastPath);

        // Incremented before use, so the first panel gets number 1.
        panelCounter++;
        LogFilePanel panel = new LogFilePanel(panelCounter, file.getName(), sessionData, layout, file, true, true, true, true);
        desktop.add(panel);
        panel.pack();
        // Stretches the panel over the whole desktop after pack has given it its preferred size.
        panel.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
        panel.setVisible(true);
        try
        {
            // A vetoed selection is ignored. The file is still open and shown.
            panel.setSelected(true);
        }
        catch (java.beans.PropertyVetoException e)
        {
            // the panel stays unselected
        }
        // Logged with the tracer's own log information.
        log.info(config.getLogInformation(), "Log file opened: " + file.getAbsolutePath());
        return panel;
    }

    @Override
    protected void init()
    {
        // The registry needs config, and the icon and look-and-feel steps below read it, so it is
        // created first.
        config = new LogTracerConfig();
        languageComponentRegistry = new JLanguageComponentRegistry(config);
        lastPath = new File(".").getAbsoluteFile();
        super.init();

        ImageIcon icon = config.getIcon("icon.application");
        // Without an icon entry the window keeps the default icon.
        if (icon != null)
        {
            setIconImage(icon.getImage());
        }
        // Falls back to plastic3d when lookAndFeel is not set.
        setLookAndFeel(config.getLogInformation(), config.getProperty("lookAndFeel", "plastic3d"));
    }

    @Override
    protected JPanel createContentPanel()
    {
        desktop = new JDesktopPane();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(desktop, BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        JMenuItem open = new JMenuItem("Open log file...");
        open.setMnemonic(KeyEvent.VK_O);
        open.addActionListener(e -> chooseLogFile());
        fileMenu.add(open);
        JMenuItem exit = new JMenuItem("Exit");
        exit.setMnemonic(KeyEvent.VK_X);
        exit.addActionListener(e -> dispose());
        fileMenu.add(exit);
        menuBar.add(fileMenu);

        windowMenu = new JMenu("Window");
        windowMenu.setMnemonic(KeyEvent.VK_W);
        menuBar.add(windowMenu);
        return menuBar;
    }

    @Override
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Sets the texts in the new language.
     */
    @Override
    public void languageChanged(Locale locale)
    {
        // The language is stored in the tracer configuration before the registered components are
        // translated.
        config.setProperty("language", locale.getLanguage());
        languageComponentRegistry.translate();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void selected(String id, String data)
    {
        // the log panels are selected through the window menu
    }

    /**
     * Lets the user choose a log file and opens it.
     */
    void chooseLogFile()
    {
        JFileChooser chooser = new JFileChooser(lastPath);
        // Cancelling the dialog, or approving with no file, opens nothing.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
        {
            openLogFile(chooser.getSelectedFile());
        }
    }

    /**
     * Starts the log tracer.
     *
     * @param args an optional log file to open
     */
    public static void main(final String[] args)
    {
        // The window is built and shown on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() ->
        {
            LogTracer tracer = new LogTracer();
            tracer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            tracer.maximizeFrameSize(10);
            tracer.setVisible(true);
            // Only the first argument is used. Further files are opened with File / Open.
            if (args.length > 0)
            {
                tracer.openLogFile(new File(args[0]));
            }
        });
    }
}

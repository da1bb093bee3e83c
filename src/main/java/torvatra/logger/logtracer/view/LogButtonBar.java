/*
 * A Swing panel of start, stop and clear buttons that drives one LogServer and swaps button icons
 * from the LogTracerConfig to show whether logging runs. Each button carries an action command and
 * sends its clicks to actionPerformed, which compares the command case-insensitively. Start and
 * stop first call the server, which notifies its listeners, and then set the icons. Clear asks a
 * confirm dialog and then empties both the server cache and the message split pane. The two
 * config-change callbacks only write debug output.
 */
package torvatra.logger.logtracer.view;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torvatra.logger.LogConfig;
import torvatra.logger.Logger;
import torvatra.logger.logtracer.LogConfigListener;
import torvatra.logger.logtracer.LogTracerConfig;
import torvatra.logger.logtracer.server.LogServer;
import torvatra.logger.logtracer.view.message.LogMessageSplitPane;
import torvatra.swing.JConfirmDialog;
import torvatra.swing.JLanguageComponentRegistry;

/**
 * The button bar for log panel.
 */
public class LogButtonBar extends JPanel implements ActionListener, ChangeListener, LogConfigListener
{
    private static final long serialVersionUID = 3257568390917994548L;

    /**
     * Each command is set on exactly one button in initButtons and matched case-insensitively in
     * actionPerformed.
     */
    private static final String START_ACTION = "start";
    
    private static final String STOP_ACTION = "stop";
    
    private static final String CLEAR_ACTION = "clear";
    
    private static Logger log = Logger.getLogger(LogButtonBar.class);

    /**
     * Owner of the confirm dialog; otherwise only handed back by getComponent.
     */
    private Component frame;

    private JButton startButton;
    
    private JButton stopButton;
    
    private JButton clearButton;
    
    private LogMessageSplitPane logMessageSplitPane;

    private LogTracerConfig config;

    private JLanguageComponentRegistry languageComponentRegistry;

    private LogServer logServer;

    private JConfirmDialog confirmDialog;

    /**
     * Button Bar class for the log viewer.
     * 
     * @param frame the initial used frame
     * @param logMessageSplitPane the log message split pane
     * @param logServer the used log server (model)
     * @param config the log trace configuration
     * @param languageComponentRegistry the language component registry
     */
    public LogButtonBar(Component frame, LogMessageSplitPane logMessageSplitPane, LogServer logServer, LogTracerConfig config, JLanguageComponentRegistry languageComponentRegistry)
    {
        this.frame = frame;
    	this.logMessageSplitPane = logMessageSplitPane;
        this.config = config;
        this.logServer = logServer;
        // After this registration, config changes reach the two logConfigChanged overloads below,
        // which only log.
        config.addLogConfigListener(this);
        
        
        // The dialog is built once here and reused for every clear request.
        confirmDialog = new JConfirmDialog(frame, true);
        this.languageComponentRegistry = languageComponentRegistry;
        languageComponentRegistry.registerComponent(confirmDialog, "0-05-001", "0-05-002", "0-05-003");
        // initButtons reads config and languageComponentRegistry, so it must run after both fields
        // are assigned.
        initButtons();
    }
    
    /**
     * To change the state of the buttons.
     * To call only if the logging is NOT running.
     */
    public void endAction()
    {
        log.debug("Set button state!");
    	// Only the icons change; the server's running flag is not touched. LogFilePanel's parser
    	// thread calls this after it has read the whole file.
    	startButton.setIcon(config.getIcon("icon.playNotPlaying"));
    	startButton.repaint();
        stopButton.setIcon(config.getIcon("icon.stopStopped"));
        stopButton.repaint();
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A command other than the three constants falls through every branch and does nothing.
        String action=e.getActionCommand();
        if (action.equalsIgnoreCase(START_ACTION) == true)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Start logging...");
            }
            // The server is started first, so listeners such as LogFilePanel begin their work
            // before the icons switch to the playing state.
            logServer.start();
            startButton.setIcon(config.getIcon("icon.play"));
            stopButton.setIcon(config.getIcon("icon.stopNotStopped"));
        }
        else
        if (action.equalsIgnoreCase(STOP_ACTION) == true)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Stop logging...");
            }
            // With the running flag false, LogServer.add drops every later message until the next
            // start.
            logServer.stop();
            startButton.setIcon(config.getIcon("icon.playNotPlaying"));
            stopButton.setIcon(config.getIcon("icon.stopStopped"));
        }
        else
        if (action.equalsIgnoreCase(CLEAR_ACTION) == true)
        {
            // A declined dialog leaves both the server cache and the displayed table unchanged.
            if (confirmDialog.confirm())
            {
                clearLog();
            }
        }
    }
    
    
    /**
     * Initialize the buttons.
     */
    private void initButtons()
    {
        // The first icons are "not playing" and "not stopped", a pair that neither stop nor
        // endAction sets again.
        startButton = new JButton(config.getIcon("icon.playNotPlaying"));
        stopButton = new JButton(config.getIcon("icon.stopNotStopped"));
        clearButton = new JButton(config.getIcon("icon.clear"));
        startButton.setActionCommand(START_ACTION);
        languageComponentRegistry.registerComponent(startButton, null, "3-05-001");
        stopButton.setActionCommand(STOP_ACTION);
        languageComponentRegistry.registerComponent(stopButton, null, "3-05-002");
        clearButton.setActionCommand(CLEAR_ACTION);
        languageComponentRegistry.registerComponent(clearButton, null, "3-05-003");
        startButton.addActionListener(this);
        stopButton.addActionListener(this);
        clearButton.addActionListener(this);
 
        // JPanel's default FlowLayout shows the buttons in the order they are added.
        add(startButton);
        add(stopButton);
        add(clearButton);
    }
    
    /**
     * Clear log table.
     */
    private void clearLog()
    {
        if (log.isDebugEnabled())
        {
            log.debug("Clear log");
        }
        // The server swaps in a new empty cache and sends logCleared to its listeners; the split
        // pane then clears its own display.
        logServer.clear();
        logMessageSplitPane.clearLog();
    }

    @Override
    public void logConfigChanged(LogConfig logConfig)
    {
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "LogButtonBar: logConfigChanged()");
        }
    }

    @Override
    public void logConfigChanged(LogConfig logConfig, String variable, String oldValue, String newValue)
    {
        if (log.isDebugEnabled())
        {
            log.debug(config.getLogInformation(), "LogButtonBar: logConfigChanged(2)");
        }
    }

    /**
     * Returns the initial component the buttonbar is associated
     */
    protected Component getComponent()
    {
        return frame;
    }

}

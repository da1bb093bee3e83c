/*
 * A LogPanel that reads log records from a file instead of receiving them over a socket. The
 * constructor records the file path in the tracer config if none is set yet, registers the panel
 * with its own server, and runs a trial parse whose only result is an error dialog on failure.
 * When the server starts, logStarted runs a LogFileParserThread on a new thread. That thread joins
 * continuation lines into records, parses each one into a LogMessage and adds it to the server.
 * Stopping the server clears the thread's run flag, which the parser checks between steps and
 * turns into an InterruptedException that ends the read.
 */
package torvatra.logger.logtracer.view;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.JOptionPane;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.layout.Layout;
import torvatra.logger.logtracer.server.LogListener;
import torvatra.logger.logtracer.server.LogServer;
import torvatra.parser.ParseException;
import torvatra.parser.logger.LogFileParser;
import torvatra.parser.logger.LogLineParser;
import torvatra.parser.logger.LogParserData;

/**
 * The log file panel implementation.
 */
public class LogFilePanel extends LogPanel implements LogListener
{
    private static final long serialVersionUID = 3976734757356713016L;
    
    static Logger log = Logger.getLogger(LogFilePanel.class);

    /**
     * Set to the class name, so each instance reports the same name. LogServer.removeListener
     * matches listeners by this name.
     */
    private String listenerName;

    private File file;

    /**
     * Set only when the trial parse in parseFile fails, and never reset.
     */
    private boolean fileError;

    private LogFileParserThread thread;

    public LogFilePanel(int panelId, String panelName, Map<String, Object> sessionData, Layout logLayout, File file, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(LogPanelType.FILE, panelId, panelName, sessionData, logLayout, resizable, closable, maximizable, iconifiable);
        listenerName = this.getClass().getName();
        this.file = file;
        fileError = false;
        // An existing logtracer.logFile value is kept; the path is written only when the key is
        // absent and a file was given.
        if ((file != null) && (getLogTracerConfig().exist("logtracer.logFile") == false))
        {
            log.debug(getLogInformation(), "Settings file to log trace configuration: " + file.getAbsolutePath());
            getLogTracerConfig().setProperty("logtracer.logFile", file.getAbsolutePath());
        }
        // Without this registration, start and stop on this panel's server would never reach
        // logStarted or logStopped.
        getLogServer().addListener(this);
        // Runs on the constructing thread with the session LogConfig; the parsed result is
        // discarded.
        parseFile();
    }

    @Override
    public String getListenerName()
    {
        return listenerName;
    }

    @Override
    public void logStarted(LogServer logServer)
    {
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Start parsing...");
        }
        try
        {
            // A new parser with its line counter at zero is built on every start. The field keeps
            // only the newest one, which logStopped targets.
            thread = new LogFileParserThread(getLogServer(), file, getLogConfig());
            Thread t = new Thread(thread, LogFilePanel.class.getName());
            t.start();
        }
        catch (Exception e)
        {
            // The parser constructor may throw IOException; it is logged and no thread is started.
            log.error(getLogInformation(), "Could not start parse thread!", e);
        }
    }

    @Override
    public void logStopped(LogServer logServer)
    {
        // the parser thread exists only after the server was started
        if (thread != null)
        {
            // The parser sees the cleared flag at its next checkInterrupt call, not immediately.
            thread.run = false;
        }
    }

    /**
     * The panel reacts only to start and stop; the remaining server events are ignored.
     */
    @Override
    public void logMessageSelected(LogServer logServer, LogMessage logMessages, int cachePosition)
    {
    }

    @Override
    public void logMessageAdded(LogServer logServer, LogMessage logMessages, int cachePosition)
    {

    }

    @Override
    public void logCleared(LogServer logServer)
    {

    }

    private void parseFile()
    {
        try
        {
            // Any exception, including IOException or ParseException, sets fileError and leads to
            // the dialog below.
            LogFileParser parser = new LogFileParser(file);
            parser.parse(getLogConfig());
        }
        catch (Exception e)
        {
            log.error(getLogInformation(), "Could not parse file: '" + file.getAbsolutePath() + "'", e);
            fileError = true;
        }
        if (fileError == true)
        {
            JOptionPane.showMessageDialog(null, "Can not parse file '" + file.getAbsolutePath() + "' !", "IO Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * An inner class, so it can use the enclosing panel's logger, log information and button bar.
     */
    class LogFileParserThread extends LogFileParser implements Runnable
    {
        LogConfig config;

        LogServer logServer;

        /**
         * True from construction; logStopped sets it false to stop parsing.
         */
        boolean run;

        /**
         * Counts physical lines read so far, including joined continuation lines; used in the
         * parse error message.
         */
        int lineNumber;

        String line;

        String nextLine;

        /**
         * Only the first line read is required to match the configuration; later lines use the
         * same check to decide whether they start a record.
         */
        boolean firstTime;

        BufferedReader reader;

        LogParserData parserData;

        String fillupChar;

        /**
         * Constructor of class LogFileParserThread.
         * 
         * @param logServer the log server to add the parsed messages to
         * @param file the log file
         * @param config the log configuration
         */
        public LogFileParserThread(LogServer logServer, File file, LogConfig config) throws IOException
        {
            super(file);

            this.config = config;
            this.logServer = logServer;
            this.lineNumber = 0;
            this.run = true;
            this.line = null;
            this.nextLine = null;
            this.firstTime = true;
            // parse fetches the reader again and overwrites this value.
            this.reader = getLogReader();
            this.parserData = new LogParserData(config);
            this.fillupChar = config.getProperty("logger.fillupCharacter", " ");
        }

        @Override
        public void run()
        {
            try
            {
                // parse returns normally at end of file or when there is no reader; only then are
                // the icons reset.
                parse();
                LogFilePanel.this.getButtonBar().endAction();
            }
            catch (Exception e)
            {
                // Stopping also lands here, since checkInterrupt throws InterruptedException, so a
                // stopped parse logs a warning and skips endAction.
                LogFilePanel.log.warn(LogFilePanel.this.getLogInformation(), "Error while parsing file!", e);
            }
        }

        public void parse() throws IOException, ParseException, InterruptedException
        {
            reader = getLogReader();
            if (reader == null)
            {
                LogFilePanel.log.warn(LogFilePanel.this.getLogInformation(), "Nothing to parse!");
                return;
            }

            // line is null on the first call. An empty file leaves it null, so the loop is skipped
            // and the reader is closed.
            if (line == null)
            {
                line = reader.readLine();
            }

            try
            {
            while (line != null)
            {
                checkInterrupt();
                lineNumber++;
                if (firstTime == true)
                {
                    // If the first line does not match the configured layout, the whole parse is
                    // aborted.
                    if (checkConfiguration(parserData, line) == false)
                    {
                        throw new ParseException("Configuration does not correspond to the log line!");
                    }
                    firstTime = false;
                }

                // check next line
                nextLine = reader.readLine();
                // Continuation lines (lines that do not start a record, such as exception lines) are
                // joined with newlines. The record "A" followed by the line " b" becomes "A\n b". The
                // line number counts each joined physical line.
                while ((nextLine != null) && (checkConfiguration(parserData, nextLine) == false))
                {
                    if (nextLine != null)
                    {
                        lineNumber++;
                        if (line.endsWith("\n") == false)
                        {
                            line += "\n";
                        }
                        line += nextLine;
                    }
                    checkInterrupt();
                    nextLine = reader.readLine();
                }
                try
                {
                    checkInterrupt();
                    // parse line...
                    LogLineParser lineParser = new LogLineParser(parserData, line);
                    // The server prepends the message at cache position 0, or drops it if it is
                    // not running.
                    logServer.add(lineParser.parse());
                }
                catch (ParseException e)
                {
                    LogFilePanel.log.error(LogFilePanel.this.getLogInformation(), "line " + lineNumber + ": " + line);
                    throw e;
                }

                checkInterrupt();
                // init vars for next run
                if (nextLine == null)
                {
                    line = reader.readLine();
                }
                else
                {
                    line = nextLine;
                    nextLine = null;
                }
            }
            }
            finally
            {
                // The reader is closed on every exit from the loop, including ParseException and
                // InterruptedException.
                reader.close();
            }
        }

        /**
         * Turns a cleared run flag into an exception so that parse unwinds through its finally
         * block.
         */
        private void checkInterrupt() throws InterruptedException
        {
            if (run == false)
            {
                throw new InterruptedException();
            }
        }
    }

}

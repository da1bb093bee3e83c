package torvatra.parser.logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.parser.ParseException;

/**
 * Reads a log file written by the logger back into {@link LogMessage}s. A line which matches the
 * layout settings starts a record; the lines after it which do not (e.g. an exception stack trace)
 * belong to that record.
 */
public class LogFileParser
{
    private static final Logger LOG = Logger.getLogger(LogFileParser.class);

    /** The log file. */
    private final File file;

    /**
     * Creates the parser.
     *
     * @param file the log file.
     * @throws IOException if the file cannot be read.
     */
    public LogFileParser(File file) throws IOException
    {
        // The file is checked here, so a missing or unreadable file fails at construction, not in
        // parse. FileNotFoundException is an IOException.
        if ((file == null) || !file.isFile() || !file.canRead())
        {
            throw new FileNotFoundException("Could not read log file '" + ((file == null) ? null : file.getAbsolutePath()) + "'!");
        }
        this.file = file;
    }

    /**
     * Opens the log file (in the platform encoding, as the logger writes it).
     *
     * @return a new reader positioned on the first line; the caller closes it.
     * @throws IOException if the file cannot be opened.
     */
    protected BufferedReader getLogReader() throws IOException
    {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
    }

    /**
     * Tests if a line was written with the given settings.
     *
     * @param parserData the layout settings.
     * @param line the line.
     * @return true if the line is the start of a record.
     */
    protected boolean checkConfiguration(LogParserData parserData, String line)
    {
        try
        {
            // A line starts a record only if it parses on its own. The result is dropped, so each
            // start line is parsed again when its record is complete.
            new LogLineParser(parserData, line).parse();
            return true;
        }
        catch (ParseException e)
        {
            return false;
        }
    }

    /**
     * Reads the whole file.
     *
     * @param config the log configuration the file was written with.
     * @return the messages in file order.
     * @throws IOException if the file cannot be read.
     * @throws ParseException if the first (non-empty) line does not match the configuration.
     */
    public List<LogMessage> parse(LogConfig config) throws IOException, ParseException
    {
        LogParserData parserData = new LogParserData(config);
        List<LogMessage> result = new ArrayList<LogMessage>();
        StringBuilder record = null;
        int lineNumber = 0;
        // try-with-resources closes the reader even when a ParseException leaves the loop.
        try (BufferedReader reader = getLogReader())
        {
            String line = reader.readLine();
            while (line != null)
            {
                // Counting from 1 makes the number in the error message match the line in the
                // file.
                lineNumber++;
                if (checkConfiguration(parserData, line))
                {
                    if (record != null)
                    {
                        // The previous record is complete only once the next start line shows up,
                        // so it is parsed here, with its continuation lines.
                        result.add(new LogLineParser(parserData, record.toString()).parse());
                    }
                    record = new StringBuilder(line);
                }
                else if (record != null)
                {
                    // Continuation lines are joined with '\n', whatever line ending the file used.
                    record.append('\n').append(line);
                }
                else if (line.length() > 0)
                {
                    throw new ParseException("Line " + lineNumber + " of '" + file.getAbsolutePath() + "' does not correspond to the configuration: " + line);
                }
                line = reader.readLine();
            }
        }
        // The last record has no start line after it, so it is parsed after the loop.
        if (record != null)
        {
            result.add(new LogLineParser(parserData, record.toString()).parse());
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug("Read " + result.size() + " log messages (" + lineNumber + " lines) from '" + file.getAbsolutePath() + "'.");
        }
        return result;
    }
}

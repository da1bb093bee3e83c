package torvatra.parser.iterator;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.EOLException;
import torvatra.parser.StopBytes;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Cursor over a byte array used by the {@link torvatra.parser.Parser}. The current position points on
 * the current byte; reading past the last byte sets the end-of-line (EOL) state.
 */
public interface ParserIterator
{
    /** The position returned by a search that found nothing. */
    int NOTFOUND_POSITION = -1;

    /** The shared result of a search that found nothing: position {@link #NOTFOUND_POSITION}, no data. */
    KeyValueHolder<Integer, ByteArray> SEARCH_NOTFOUND = new KeyValueHolder<Integer, ByteArray>(NOTFOUND_POSITION, null);

    /**
     * @return the whole data of the iterator (never null).
     */
    ByteArray getData();

    /**
     * @return the data before the current position.
     */
    ByteArray getParsedData();

    /**
     * @param pos the start position.
     * @return the data from the given position up to the end (empty if the position is past the end).
     */
    ByteArray getRestData(int pos);

    /**
     * @return the current position.
     */
    int getPosition();

    /**
     * Marks the current position; {@link #resetPosition()} goes back to it.
     */
    void setCursor();

    /**
     * Goes back to the position marked by {@link #setCursor()} (the start, if none was marked).
     */
    void resetPosition();

    /**
     * @return true if the position is past the last byte.
     */
    boolean isEOL();

    /**
     * @param pos the position to test.
     * @return true if the given position is past the last byte.
     */
    boolean isEOL(int pos);

    /**
     * Moves the position past the last byte.
     */
    void setEOL();

    /**
     * @return the byte at the current position.
     * @throws EOLException if the position is past the last byte.
     */
    byte getCurrentByte() throws EOLException;

    /**
     * Moves to the next byte and returns it.
     *
     * @return the new current byte.
     * @throws EOLException if the move leaves the data; the iterator is then at EOL.
     */
    byte readNext() throws EOLException;

    /**
     * Reads the given number of bytes starting with the current byte (fewer at the end of the data).
     *
     * @param len the number of bytes.
     * @return the bytes read.
     * @throws EOLException if the iterator is already at EOL.
     */
    ByteArray readNext(int len) throws EOLException;

    /**
     * Reads all bytes equal to the given one, starting with the current byte.
     *
     * @param b the byte to skip.
     * @return the number of bytes read.
     * @throws EOLException if the iterator is already at EOL.
     */
    int readNext(byte b) throws EOLException;

    /**
     * Goes back one byte.
     *
     * @return false if the position is already at the start.
     */
    boolean pushBack();

    /**
     * Goes back the given number of bytes.
     *
     * @param num the number of bytes.
     * @return false if that would go before the start (the position is not changed then).
     */
    boolean pushBack(int num);

    /**
     * @param pattern the pattern.
     * @return true if the data at the current position starts with the pattern.
     */
    boolean startsWith(ByteArray pattern);

    /**
     * Searches forward from the given position.
     *
     * @param pos the position to start.
     * @param dataToFind the data to find.
     * @param stopWhenFind a sequence which ends the search without result (can be null).
     * @param stopBytes the bytes allowed before the data (null or empty: all bytes are allowed).
     * @return the found position and the bytes skipped before it, or {@link #SEARCH_NOTFOUND}.
     */
    KeyValueHolder<Integer, ByteArray> searchFromPosition(int pos, ByteArray dataToFind, ByteArray stopWhenFind, StopBytes stopBytes);

    /**
     * Counts one more line.
     */
    void addLine();

    /**
     * @return the counted line number (starts with 1).
     */
    int getLineNumber();

    /**
     * @return the log information.
     */
    LogInformation getLogInformation();

    /**
     * @param logInfo the log information.
     */
    void setLogInformation(LogInformation logInfo);

    /**
     * @return the progress monitor, can be null.
     */
    ProgressMonitor getProgressMonitor();

    /**
     * @param progressMonitor the progress monitor which gets the read progress, can be null.
     */
    void setProgressMonitor(ProgressMonitor progressMonitor);

    /**
     * @return true if verbose mode is on.
     */
    boolean isVerboseMode();

    /**
     * @param verbose true to turn on verbose mode.
     */
    void setVerboseMode(boolean verbose);

    /**
     * Logs a debug message about the iterator state.
     *
     * @param logger the logger.
     * @param method the method name.
     * @param message the message.
     * @param pos the position the message is about.
     * @param showData true to append the data around the position.
     */
    void log(Logger logger, String method, String message, int pos, boolean showData);
}

/*
 * Walks forward over the byte array taken from the given data once at construction, giving the
 * parser single-byte reads, bulk reads, pattern tests and forward searches. The position runs from
 * 0 to bytes.length, and equal to the length means EOL. The cursor marks a position that
 * resetPosition restores. The line number only changes when callers report a line through addLine.
 * Each readNext variant reports progress through spin to an optional monitor, and log shows up to
 * 20 bytes on either side of a position.
 */
package torvatra.parser.iterator;

import java.io.Serializable;
import java.util.Arrays;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.EOLException;
import torvatra.parser.StopBytes;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Iterator which walks forward over a byte array. A null array is treated as empty data.
 */
public class ForewardIterator implements ParserIterator, Serializable
{
    private static final long serialVersionUID = 5196435780371843092L;

    /** Number of bytes shown around the position by the log method. */
    private static final int LOG_DATA_SIZE = 20;

    private ByteArray data;

    /**
     * All reads, searches and positions use this array, not the data object.
     */
    private byte[] bytes;

    /**
     * Stays between 0 and bytes.length: every forward move is capped at the length and pushBack
     * refuses to go below 0.
     */
    private int position;

    /**
     * Starts at 0, so resetPosition before any setCursor returns to the start.
     */
    private int cursor;

    private int lineNumber;

    private boolean verbose;

    private LogInformation logInfo;

    /**
     * Transient, so it is null after deserialization and spin then reports nothing.
     */
    private transient ProgressMonitor progressMonitor;

    /**
     * Creates the iterator on the first byte of the given data.
     *
     * @param data the data, can be null.
     */
    public ForewardIterator(final ByteArray data)
    {
        if (data == null)
        {
            this.data = new ByteArray();
        }
        else
        {
            this.data = data;
        }
        bytes = this.data.toBytes();
        position = 0;
        cursor = 0;
        lineNumber = 1;
        verbose = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteArray getData()
    {
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteArray getParsedData()
    {
        // The min keeps the copy inside the array even if the position were past the end.
        return new ByteArray(Arrays.copyOfRange(bytes, 0, Math.min(position, bytes.length)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteArray getRestData(final int pos)
    {
        // A position equal to the length is EOL and yields empty data, e.g. pos 5 on 5 bytes.
        if ((pos < 0) || (pos >= bytes.length))
        {
            return new ByteArray();
        }
        return new ByteArray(Arrays.copyOfRange(bytes, pos, bytes.length));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPosition()
    {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCursor()
    {
        cursor = position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetPosition()
    {
        position = cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEOL()
    {
        return isEOL(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEOL(final int pos)
    {
        return pos >= bytes.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEOL()
    {
        position = bytes.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getCurrentByte() throws EOLException
    {
        if (isEOL())
        {
            throw new EOLException();
        }
        return bytes[position];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte readNext() throws EOLException
    {
        if (isEOL())
        {
            throw new EOLException();
        }
        // The position moves first and EOL is tested afterwards: on 3 bytes at position 2,
        // readNext moves to 3, then throws, leaving the iterator at EOL; this is why LineParser
        // catches EOLException after skipping a final newline.
        position++;
        spin();
        if (isEOL())
        {
            throw new EOLException();
        }
        return bytes[position];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ByteArray readNext(final int len) throws EOLException
    {
        if (isEOL())
        {
            throw new EOLException();
        }
        // A negative length reads nothing instead of moving back; on 10 bytes at position 8 with
        // len 5, end is 10, so 2 bytes are returned and the iterator reaches EOL without an
        // exception.
        int end = Math.min(bytes.length, position + Math.max(0, len));
        ByteArray result = new ByteArray(Arrays.copyOfRange(bytes, position, end));
        position = end;
        spin();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int readNext(final byte b) throws EOLException
    {
        if (isEOL())
        {
            throw new EOLException();
        }
        int count = 0;
        // Returns 0 without moving if the current byte differs; a run reaching the end leaves the
        // iterator at EOL.
        while ((position < bytes.length) && (bytes[position] == b))
        {
            position++;
            count++;
        }
        spin();
        return count;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pushBack()
    {
        return pushBack(1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pushBack(final int num)
    {
        // Going back from EOL starts at the end of the data, so a stop sequence found at the very
        // end can be pushed back completely.
        int pos = Math.min(position, bytes.length) - num;
        // On failure the position is left unchanged, e.g. position 2 with num 3 gives -1 and
        // returns false.
        if (pos < 0)
        {
            return false;
        }
        position = pos;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startsWith(final ByteArray pattern)
    {
        return startsWith(position, pattern);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public KeyValueHolder<Integer, ByteArray> searchFromPosition(final int pos, final ByteArray dataToFind,
        final ByteArray stopWhenFind, final StopBytes stopBytes)
    {
        if ((dataToFind == null) || (dataToFind.length() == 0) || (pos < 0))
        {
            return SEARCH_NOTFOUND;
        }
        // Null or empty stop bytes turn off the allowed-byte check below.
        boolean allBytesAllowed = (stopBytes == null) || stopBytes.isEmpty();
        for (int i = pos; i < bytes.length; i++)
        {
            // The match test comes first, so the found sequence need not consist of allowed bytes;
            // searching "=" from 0 in "ab=c" returns position 2 with "ab".
            if (startsWith(i, dataToFind))
            {
                // The bytes returned run from the start position up to, not including, the match;
                // the iterator's own position is not moved.
                return new KeyValueHolder<Integer, ByteArray>(i, new ByteArray(Arrays.copyOfRange(bytes, pos, i)));
            }
            // A stop sequence found before any match ends the search, even if the data to find
            // occurs later.
            if ((stopWhenFind != null) && (stopWhenFind.length() > 0) && startsWith(i, stopWhenFind))
            {
                return SEARCH_NOTFOUND;
            }
            // Any byte before the match that is not an allowed stop byte ends the search without
            // result.
            if (!allBytesAllowed && (stopBytes.isPartOf(bytes[i]) == null))
            {
                return SEARCH_NOTFOUND;
            }
        }
        return SEARCH_NOTFOUND;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addLine()
    {
        lineNumber++;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLineNumber()
    {
        return lineNumber;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLogInformation(final LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProgressMonitor getProgressMonitor()
    {
        return progressMonitor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProgressMonitor(final ProgressMonitor progressMonitor)
    {
        this.progressMonitor = progressMonitor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isVerboseMode()
    {
        return verbose;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVerboseMode(final boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(final Logger logger, final String method, final String message, final int pos, final boolean showData)
    {
        // Returns early so no message or data window is built when debug output is off.
        if ((logger == null) || !logger.isDebugEnabled())
        {
            return;
        }
        StringBuilder msg = new StringBuilder();
        msg.append(method).append(" [pos:").append(pos).append(", line:").append(lineNumber).append("]: ").append(message);
        if (showData)
        {
            // The window is clamped to the data: pos 5 on 100 bytes shows bytes 0 to 24.
            int from = Math.max(0, pos - LOG_DATA_SIZE);
            int to = Math.min(bytes.length, pos + LOG_DATA_SIZE);
            if (from < to)
            {
                // The bytes are decoded with the platform's default charset.
                msg.append(" / data: [").append(new String(bytes, from, to - from)).append("]");
            }
        }
        logger.debug(logInfo, msg.toString());
    }

    /**
     * @return the position and the remaining data.
     */
    @Override
    public String toString()
    {
        return "pos: " + position + " / " + bytes.length + ", rest: [" + getRestData(position) + "]";
    }

    /**
     * Tests a pattern at a position.
     *
     * @param pos the position.
     * @param pattern the pattern.
     * @return true if the data at the position starts with the pattern.
     */
    private boolean startsWith(final int pos, final ByteArray pattern)
    {
        if ((pattern == null) || (pos < 0))
        {
            return false;
        }
        int len = pattern.length();
        // A pattern running past the end never matches; an empty pattern matches at any position
        // up to the length.
        if (pos + len > bytes.length)
        {
            return false;
        }
        for (int i = 0; i < len; i++)
        {
            if (bytes[pos + i] != pattern.get(i))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports the read progress to the progress monitor, if one is set.
     */
    private void spin()
    {
        if (progressMonitor != null)
        {
            // Passes the position, capped at the length, together with the total size.
            progressMonitor.doSpin(Math.min(position, bytes.length), bytes.length, false, false, false);
        }
    }
}

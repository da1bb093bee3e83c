/*
 * Byte-level reading engine that wraps a ParserIterator, which holds the data and read position,
 * and a StopBytes set that decides where reads end. An init method attaches data: it swaps in an
 * empty stop set, keeps the previous iterator's verbose flag, and lets subclasses adjust the
 * iterator in beforeInit and set up state in afterInit. readBytes returns the bytes before a stop,
 * while readSeparator returns the bytes up to and including one. Most other methods pass straight
 * to the iterator, and logParseError turns a failure into a logged ParseException.
 */
package torvatra.parser;

import java.io.Serializable;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.logger.StackTraceLogger;
import torvatra.parser.iterator.ForewardIterator;
import torvatra.parser.iterator.ParserIterator;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;

public class Parser implements Serializable
{
    private static final long serialVersionUID = 3258416148809724469L;

    private static Logger log = Logger.getLogger(Parser.class);

    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * Used by readSeparator() without arguments; each init replaces it with an empty set, so stops
     * must be added after init.
     */
    private StopBytes currentStopBytes = new StopBytes();

    /**
     * Grown through increaseIgnoreByte; init leaves it alone and only resetPosition sets it back
     * to zero.
     */
    private int numOfIgnoredBytes = 0;

    /**
     * Starts as an iterator over no data, so the init methods have a previous iterator to take the
     * verbose flag and log information from.
     */
    private ParserIterator iterator = new ForewardIterator(null);

    protected Parser()
    {
    }

    /**
     * Uses a caller-built iterator with its own log information and progress monitor, but
     * overwrites its verbose flag with that of the iterator being replaced.
     */
    public void init(final ParserIterator it)
    {
        boolean verbose = false;
        currentStopBytes = new StopBytes();

        if (iterator != null)
        {
            verbose = iterator.isVerboseMode();
        }
        iterator = beforeInit(it);

        iterator.setVerboseMode(verbose);

        afterInit();
    }

    public void init(final ByteArray data)
    {
        init(data, null);
    }

    /**
     * Creates a forward iterator over data and configures it before beforeInit runs, so a subclass
     * hook already sees it set up; init(ByteArray) passes null for progressMonitor.
     */
    public void init(final ByteArray data, final ProgressMonitor progressMonitor)
    {
        boolean verbose = false;
        currentStopBytes = new StopBytes();

        if (iterator != null)
        {
            verbose = iterator.isVerboseMode();
        }
        ParserIterator it = new ForewardIterator(data);
        it.setProgressMonitor(progressMonitor);
        // getLogInformation still reads the old iterator here, which is how the log information
        // carries over to the new one.
        it.setLogInformation(getLogInformation());

        iterator = beforeInit(it);

        iterator.setVerboseMode(verbose);

        afterInit();
    }

    public LogInformation getLogInformation()
    {
        return iterator.getLogInformation();
    }

    public void setLogInformation(final LogInformation logInfo)
    {
        iterator.setLogInformation(logInfo);
    }

    public ProgressMonitor getProgressMonitor()
    {
        return iterator.getProgressMonitor();
    }

    public void setProgressMonitor(final ProgressMonitor progressMonitor)
    {
        iterator.setProgressMonitor(progressMonitor);
    }

    /**
     * Hook returning the iterator to use; the default keeps the given one. It must not return
     * null, since init calls setVerboseMode on the result right away.
     */
    protected ParserIterator beforeInit(ParserIterator parseIterator)
    {
        return parseIterator;
    }

    protected void afterInit()
    {
    }

    /**
     * Common one-character strings map to the shared ByteArray constants, and anything else goes
     * through new ByteArray; a null argument is ignored.
     */
    public void addStopBytes(final String moreStopBytes)
    {
        if (moreStopBytes == null)
        {
            return;
        }
        if (" ".equals(moreStopBytes) == true)
        {
            addStopBytes(ByteArray.SPACE);
        }
        else if ("\n".equals(moreStopBytes) == true)
        {
            addStopBytes(ByteArray.NL);
        }
        else if ("\r".equals(moreStopBytes) == true)
        {
            addStopBytes(ByteArray.CR);
        }
        else if ("\t".equals(moreStopBytes) == true)
        {
            addStopBytes(ByteArray.TAB);
        }
        else if (".".equals(moreStopBytes) == true)
        {
            addStopBytes(ByteArray.DOT);
        }
        else
        {
            addStopBytes(new ByteArray(moreStopBytes));
        }
    }

    public void addStopBytes(final ByteArray moreStopBytes)
    {
        if (moreStopBytes == null)
        {
            return;
        }
        currentStopBytes.addStopBytes(moreStopBytes);
    }

    public void removeStopBytes(final ByteArray stopBytesToDelete)
    {
        if (stopBytesToDelete == null)
        {
            return;
        }
        currentStopBytes.removeStopBytes(stopBytesToDelete);
    }
    
    public void removeStopBytes(final String stopBytesToDelete)
    {
        if (stopBytesToDelete == null)
        {
            return;
        }
        if (" ".equals(stopBytesToDelete) == true)
        {
            removeStopBytes(ByteArray.SPACE);
        }
        else if ("\n".equals(stopBytesToDelete) == true)
        {
            removeStopBytes(ByteArray.NL);
        }
        else if ("\r".equals(stopBytesToDelete) == true)
        {
            removeStopBytes(ByteArray.CR);
        }
        else if ("\t".equals(stopBytesToDelete) == true)
        {
            removeStopBytes(ByteArray.TAB);
        }
        else if (".".equals(stopBytesToDelete) == true)
        {
            removeStopBytes(ByteArray.DOT);
        }
        else
        {
            removeStopBytes(new ByteArray(stopBytesToDelete));
        }
    }

    /**
     * Installs the given object itself, so later addStopBytes calls also change the caller's
     * instance; getStopBytes likewise returns the live set.
     */
    public void setStopBytes(final StopBytes stopBytes)
    {
        currentStopBytes = stopBytes;
    }

    public StopBytes getStopBytes()
    {
        return currentStopBytes;
    }

    /**
     * Reads until the current byte is a one-byte stop, or until the collected bytes end with a
     * stop sequence, and returns them without the stop. A one-byte stop is left unread as the
     * current byte. A multi-byte stop has already been consumed, so the iterator is pushed back by
     * its length and the tag is chopped off. With stops {" ", "-->"} on "ab-->c", data grows to
     * "ab-->", the check at 'c' matches "-->", the iterator steps back 3, and "ab" is returned.
     */
    protected ByteArray readBytes(final StopBytes stopBytes)
    {
        if (isVerboseMode() == true)
        {
            log(log, "  readBytes", "begin");
        }
        if (isVerboseMode() == true)
        {
            if (stopBytes.isEmpty())
            {
                log(log, "  readBytes", "stopBytes is empty!");
            }
        }
        ByteArray data = new ByteArray();
        byte b = 0;
        ByteArray longTag = null;
        ByteArray shortTag = null;

        try
        {
            b = getCurrentByte();
            if (isVerboseMode() == true)
            {
                log(log, "  readBytes", "byte found:" + (char) b + " (" + b + ") /");
            }

            // Both checks run before the byte is appended, which keeps one-byte stops out of data.
            while (isEOL() == false)
            {
                shortTag = isPartOf(stopBytes, b);
                if (shortTag != null)
                {
                    break;
                }

                longTag = isPartOf(stopBytes, data);
                if (longTag != null)
                {
                    break;
                }
                data.append(b);

                b = readNext();
            }
        }
        catch (EOLException e)
        {
        }
        // An EOLException from readNext ends the loop like a normal end of data; at the end, the
        // last byte and the collected data are checked again, so a stop at the very end is still
        // recognised.
        if (isEOL() == true)
        {
            shortTag = isPartOf(stopBytes, b);

            longTag = isPartOf(stopBytes, data);
        }
        // A stop sequence at the end of data takes priority over a one-byte stop at the current
        // byte.
        if (shortTag != null)
        {
            longTag = isPartOf(stopBytes, data);
        }
        if (longTag != null)
        {
            if (isVerboseMode() == true)
            {
                log(log, "  readBytes", "a long stop tag found: [" + longTag + "]");
            }
            if (longTag.length() >= 0)
            {
                iterator.pushBack(longTag.length());
                data.chopRight(longTag.length());
                return data;
            }
        }
        else if (shortTag != null)
        {
            if (isVerboseMode() == true)
            {
                log(log, "  readBytes", "a stop byte found: [" + b + "]");
            }
        }
        if (isVerboseMode() == true)
        {
            log(log, "  readBytes", "end");
        }
        return data;
    }

    /**
     * Returns SEARCH_NOTFOUND without asking the iterator when pos is already past the data;
     * otherwise it passes the iterator's result through, whose key is the found position or
     * NOTFOUND_POSITION.
     */
    protected KeyValueHolder<Integer, ByteArray> searchFromPosition(final int pos, final ByteArray dataToFind,
        final ByteArray stopWhenFind, final StopBytes stopBytes)
    {
        if (isVerboseMode() == true)
        {
            iterator.log(log, "  searchFromPosition", "begin", pos, false);
        }
        if (isVerboseMode() == true)
        {
            if (stopBytes.isEmpty())
            {
                log(log, "  searchFromPosition", "stopBytes is empty!");
            }

            if (dataToFind.length() <= 0)
            {
                log(log, "  searchFromPosition", "given data is empty!");
            }
        }

        if (iterator.isEOL(pos))
        {
            return ParserIterator.SEARCH_NOTFOUND;
        }

        KeyValueHolder<Integer, ByteArray> value = iterator.searchFromPosition(pos,
                                                                               dataToFind,
                                                                               stopWhenFind,
                                                                               stopBytes);
        if (isVerboseMode() == true)
        {
            int v = ParserIterator.NOTFOUND_POSITION;
            if ((value != null) && (value.getKey() != null))
            {
                v = value.getKey();
            }
            if (v == ParserIterator.NOTFOUND_POSITION)
            {
                iterator.log(log, "  searchFromPosition", "tag NOT found: abort", v, false);
            }
            else
            {
                iterator.log(log, "  searchFromPosition", "tag found", v, false);
            }
        }
        return value;
    }

    /**
     * Searches from the current position and gives TRUE when the found position differs from
     * NOTFOUND_POSITION, where a null key counts as -1; the ByteArray from the search result is
     * passed along unchanged.
     */
    public KeyValueHolder<Boolean, ByteArray> lookAhead(final ByteArray dataToFind, 
                                                        final ByteArray stopWhenFind,
                                                        final StopBytes stopBytes)
    {
        if (isVerboseMode() == true)
        {
            log(log, "  lookAhead", "begin");
        }
        KeyValueHolder<Integer, ByteArray> sResult = searchFromPosition(getPosition(),
                                                      dataToFind,
                                                      stopWhenFind,
                                                      stopBytes);
        int pos = -1;
        if ((sResult != null) && (sResult.getKey() != null))
        {
            pos = sResult.getKey();
        }
        Boolean result = Boolean.FALSE;
        if (pos != ParserIterator.NOTFOUND_POSITION)
        {
            result = Boolean.TRUE;
        }
        if (isVerboseMode() == true)
        {
            log(log, "  lookAhead", "result: " + result);
            log(log, "  lookAhead", "result: " + sResult);
            log(log, "  lookAhead", "end");
        }
        return new KeyValueHolder<Boolean, ByteArray>(result, sResult.getValue());
    }

    public boolean lookAhead(final ByteArray dataToFind)
    {
        if (isVerboseMode() == true)
        {
            log(log, "  lookAhead", "begin");
        }
        boolean result = iterator.startsWith(dataToFind);
        if (isVerboseMode() == true)
        {
            log(log, "  lookAhead", "result: " + result);
            log(log, "  lookAhead", "end");
        }
        return result;
    }

    public ByteArray readSeparator()
    {
        return readSeparator(getStopBytes());
    }

    /**
     * Unlike readBytes, the stop is consumed and returned: bytes are appended until the collected
     * data equals a one-byte stop or ends with a stop. With stops {" ", "'"}, input " x" returns "
     * " and leaves 'x' current, while input "ab x" returns "ab ". At the end of data it returns
     * what it collected, possibly empty.
     */
    protected ByteArray readSeparator(final StopBytes stopBytes)
    {
        if (isVerboseMode() == true)
        {
            log(log, "  readSeparator", "begin");
        }
        if (isVerboseMode() == true)
        {
            if (stopBytes.isEmpty())
            {
                log(log, "  readSeparator", "stopBytes is empty!");
            }
        }
        ByteArray data = new ByteArray();

        try
        {
            byte b = getCurrentByte();
            if (isVerboseMode() == true)
            {
                log(log, "  readSeparator", "byte found:" + (char) b + " (" + b + ") /");
            }

            while (isEOL() == false)
            {
                ByteArray result = isPartOf(stopBytes, data);
                if (result != null)
                {
                    break;
                }
                data.append(b);

                b = readNext();
            }
        }
        catch (EOLException e)
        {
        }
        if (isVerboseMode() == true)
        {
            log(log, "  readSeparator", "end");
        }
        return data;
    }

    public int getPosition()
    {
        return iterator.getPosition();
    }

    public int getLineNumber()
    {
        return iterator.getLineNumber();
    }
    
    /**
     * Marks the current position as the iterator's cursor and returns that position.
     */
    public int setCursorPosition()
    {
        iterator.setCursor();
        return iterator.getPosition();
    }

    public int getNumOfIgnoredBytes()
    {
        return numOfIgnoredBytes;
    }

    protected void increaseIgnoreByte()
    {
        increaseIgnoreByte(1);
    }

    protected void increaseIgnoreByte(final int num)
    {
        numOfIgnoredBytes += num;
        if (isVerboseMode() == true)
        {
            log(log, "  increaseIgnoreByte", "added / now: " + numOfIgnoredBytes + " (" + num + ")");
        }
    }

    /**
     * Resets the iterator position and the ignored-byte count; stop bytes and verbose mode stay as
     * they are.
     */
    public void resetPosition()
    {
        iterator.resetPosition();
        numOfIgnoredBytes = 0;
    }

    public void setEOL()
    {
        iterator.setEOL();
    }

    public boolean isEOL()
    {
        return iterator.isEOL();
    }

    public void setVerboseMode(final boolean verbose)
    {
        iterator.setVerboseMode(verbose);
    }

    protected boolean isVerboseMode()
    {
        return iterator.isVerboseMode();
    }

    @Override
    public String toString()
    {
        return iterator.toString();
    }
    
    public ByteArray getData()
    {
        return iterator.getData();
    }

    public boolean startsWith(final ByteArray pattern)
    {
        if (isVerboseMode() == true)
        {
            log(log, "  startsWith", "start");
        }
        boolean result = iterator.startsWith(pattern);
        if (isVerboseMode() == true)
        {
            log(log, "  startsWith", "end: " + result);
        }
        return result;
    }

    public ByteArray getRestData()
    {
        return iterator.getRestData(getPosition());
    }

    public ByteArray getParsedData()
    {
        return iterator.getParsedData();
    }

    public byte getCurrentByte() throws EOLException
    {
        return iterator.getCurrentByte();
    }

    /**
     * Advances one byte and returns it; an EOLException from here is what readBytes and
     * readSeparator treat as the end of a read.
     */
    public byte readNext() throws EOLException
    {
        byte data = iterator.readNext();

        if (isVerboseMode() == true)
        {
            log(log, "    readNext", "[" + (char) data + "] (" + data + ") / pos:" + iterator.getPosition());
        }
        return data;
    }

    public ByteArray readNext(final int len) throws EOLException
    {
        ByteArray data = iterator.readNext(len);

        if (isVerboseMode() == true)
        {
            log(log, "    readNext", "[" + data + "] (" + data + ") / pos:" + iterator.getPosition());
        }
        return data;
    }

    public int readBytes(final byte b) throws EOLException
    {
        int num = iterator.readNext(b);

        if (isVerboseMode() == true)
        {
            log(log, "  readBytes", "[" + b + "] (" + num + "x) / pos:" + iterator.getPosition());
        }
        return num;
    }

    public boolean pushBack()
    {
        return iterator.pushBack();
    }

    public boolean pushBack(int num)
    {
        return iterator.pushBack(num);
    }

    protected void addLine()
    {
        iterator.addLine();
    }

    public boolean isStopByte(final StopBytes stopBytes, final ByteArray data)
    {
        return stopBytes.isStopByte(data);
    }

    /**
     * Matching rules for one-byte versus longer data are those of StopBytes.isPartOf.
     */
    protected ByteArray isPartOf(StopBytes stopBytes, ByteArray data)
    {
        return stopBytes.isPartOf(data);
    }


    protected ByteArray isPartOf(StopBytes stopBytes, final byte data)
    {
        return stopBytes.isPartOf(data);
    }
    
    protected void log(final Logger logger, final String method, final String message)
    {
        iterator.log(logger, method, message, iterator.getPosition(), false);
    }

    protected void log(final String method, final String message)
    {
        iterator.log(getLogger(), method, message, iterator.getPosition(), false);
    }
    
    protected Logger getLogger()
    {
        return log;
    }

    /**
     * Builds a readable error report and always ends by throwing ParseException. The context is up
     * to 20 bytes before the position, collected backwards and then reversed, followed by up to 20
     * bytes still to read. Control characters in the context and in the message become '.', so the
     * report keeps its line layout.
     */
    protected void logParseError(final String method, final String message) throws ParseException
    {
        int pos = getPosition();

        int size = 20;
        ByteArray parsedData = getParsedData();
        // With 50 parsed bytes, to is 49 and toMax 29, so the loop takes indices 49 down to 30,
        // the last 20 bytes; with 5 parsed bytes it stops at index 0.
        int to = parsedData.length() - 1;
        int toMax = to - size;
        ByteArray errorPart = ByteArray.createByteArrayWithSize(size * 2);
        for (int i = to; (i >= 0) && (i > toMax); i--)
        {
            if (Character.isISOControl((char)parsedData.get(i)) == true)
            {
                errorPart.append((byte)'.');
            }
            else
            {
                errorPart.append(parsedData.get(i));
            }
        }
        errorPart = errorPart.reverse();
        ByteArray restData = getRestData();
        for (int i = 0; (i < restData.length()) && (i < size); i++)
        {
            if (Character.isISOControl((char)restData.get(i)) == true)
            {
                errorPart.append((byte)'.');
            }
            else
            {
                errorPart.append(restData.get(i));
            }
        }

        StringBuffer errorMessage = new StringBuffer();
        for(int i = 0; i < message.length(); i++)
        {
            if (Character.isISOControl(message.charAt(i)) == true)
            {
                errorMessage.append('.');
            }
            else
            {
                errorMessage.append(message.charAt(i));
            }
        }
        // pos is the byte position from getPosition, not a line number. The marker line is
        // indented by 18 spaces, the width of "Data near error: [", plus a pad of width size,
        // which aims the caret after the parsed part of the context.
        String msg = "Parser error at line position " + pos + ": " + errorMessage + 
                     "\nData near error: [" + errorPart.toString() + "]" +
                     "\n                  " + StringHelper.getFormatedStringWidth("", size, ' ', false) + "^--- ERROR! " +
                     "\n";

        // The full report goes to the stack-trace logger and the info log; the exception carries
        // only the cleaned message.
        StackTraceLogger.getInstance().log(msg);
        log.info(getLogInformation(), msg);
        throw new ParseException(errorMessage.toString());
    }
}

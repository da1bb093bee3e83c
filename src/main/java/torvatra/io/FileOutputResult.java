package torvatra.io;

/**
 * The result of writing files: the number of files and of bytes written.
 *
 */
public class FileOutputResult
{
    /** the number of written files */
    private int numberOfWrittenFiles;

    /** the number of written bytes */
    private long numberOfWrittenBytes;

    /**
     * Creates an empty result.
     */
    public FileOutputResult()
    {
        numberOfWrittenFiles = 0;
        numberOfWrittenBytes = 0;
    }

    /**
     * Adds one written file with the given number of bytes.
     *
     * @param numberOfBytes the number of bytes of the written file
     */
    public void addNumberOfWrittenBytes(long numberOfBytes)
    {
        numberOfWrittenFiles++;
        numberOfWrittenBytes += numberOfBytes;
    }

    /**
     * Returns the number of written bytes.
     *
     * @return the number of written bytes
     */
    public long getNumberOfWrittenBytes()
    {
        return numberOfWrittenBytes;
    }

    /**
     * Returns the number of written files.
     *
     * @return the number of written files
     */
    public int getNumberOfWrittenFiles()
    {
        return numberOfWrittenFiles;
    }
}

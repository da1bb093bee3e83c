package torvatra.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import torvatra.util.ZipEntryInformation;

/**
 * Reader of the entries of a zip archive. After {@link #getNextEntry()} the reader delivers the
 * characters of that entry until its end; then the next entry can be selected.
 *
 */
public class ZipInputReader extends java.io.InputStreamReader
{
    /** the zip stream */
    private ZipInputStream zipInputStream;

    /** the encoding */
    private String charsetName;

    /** the reader of the current entry, null before the first entry and after the last */
    private java.io.InputStreamReader entryReader;

    /** the current entry */
    private ZipEntryInformation currentZipEntry;

    /**
     * Creates the reader.
     *
     * @param zipInputStream the zip input stream
     * @param charsetName the name of the encoding of the entries
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public ZipInputReader(ZipInputStream zipInputStream, String charsetName) throws UnsupportedEncodingException
    {
        super(zipInputStream, charsetName);
        this.zipInputStream = zipInputStream;
        this.charsetName = charsetName;
        this.entryReader = null;
        this.currentZipEntry = null;
    }

    /**
     * Moves to the next file entry of the archive (directories are passed over).
     *
     * @return the information of the next entry or null if there is no further entry
     * @throws IOException in case of an I/O error
     */
    public ZipEntryInformation getNextEntry() throws IOException
    {
        ZipEntry entry = zipInputStream.getNextEntry();
        while (entry != null && entry.isDirectory())
        {
            entry = zipInputStream.getNextEntry();
        }

        if (entry == null)
        {
            entryReader = null;
            currentZipEntry = null;
        }
        else
        {
            // a new decoder for each entry, so no state of the previous entry is carried over
            entryReader = new java.io.InputStreamReader(zipInputStream, charsetName);
            currentZipEntry = new ZipEntryInformation(entry);
        }
        return currentZipEntry;
    }

    /**
     * Returns the current entry.
     *
     * @return the current entry or null if no entry is selected
     */
    public ZipEntryInformation getCurrentZipEntry()
    {
        return currentZipEntry;
    }

    /**
     * Returns the uncompressed size of the current entry.
     *
     * @return the size in bytes, negative if unknown or no entry is selected
     */
    public long getSize()
    {
        if (currentZipEntry == null)
        {
            return -1;
        }
        return currentZipEntry.getSize();
    }

    /**
     * @see java.io.InputStreamReader#read()
     */
    @Override
    public int read() throws IOException
    {
        if (entryReader == null)
        {
            return -1;
        }
        return entryReader.read();
    }

    /**
     * @see java.io.InputStreamReader#read(char[], int, int)
     */
    @Override
    public int read(char[] cbuf, int off, int len) throws IOException
    {
        if (entryReader == null)
        {
            return -1;
        }
        return entryReader.read(cbuf, off, len);
    }

    /**
     * @see java.io.InputStreamReader#ready()
     */
    @Override
    public boolean ready() throws IOException
    {
        return entryReader != null && entryReader.ready();
    }

    /**
     * @see java.io.InputStreamReader#close()
     */
    @Override
    public void close() throws IOException
    {
        entryReader = null;
        currentZipEntry = null;
        zipInputStream.close();
    }
}

package torvatra.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.resource.FileCacheManager;
import torvatra.util.formatter.BinaryDiffFormatter;
import torvatra.util.formatter.DiffCharacterFormatter;

/**
 * The Diff class is a general Diff class. <br>
 * To use it you have to call just the diff method with the two input buffers and
 * get the difference vector witch contains the diff part of the given two buffers.
 */
public class Diff 
{
    /** The torvatra version. */
    public static final String VERSION = "$Revision: 1.11 $";
        
    /** 
     * An instance of the binary formatter witch will format a given byte array in a human readable format.
     */
    static BinaryDiffFormatter binaryFormatter = new BinaryDiffFormatter();

    /** 
     * An instance of the character formatter witch will format a given byte array in a human readable format.
     */
    static DiffCharacterFormatter characterFormatter = new DiffCharacterFormatter();
    
    /** 
     * The found differences between two given buffers.
     */
    private DiffEntries diffEntries = null;

    /** 
     * The log info output stream. 
     */
    private LogInformation logInfo = null;
    
    /** 
     * Name of the diff, used for debugging purposes. 
     */
    String name = null;
    
    /**
     * Default constructor.
     */
    public Diff() 
    {
    }

    /**
     * Default constructor.
     * @param name the name of the diff, used for debug purposes.
     */
    public Diff(String name) {
        this();
        this.name = name;
    }

    /**
     * Default constructor.
     * @param name the name of the diff, used for debug purposes.
     * @param logInfo the log info stream.
     */
    public Diff(String name, LogInformation logInfo) {
        this();
        this.name = name;
        this.logInfo = logInfo;
    }
    
    /**
     * Returns the log information stream.
     * @return the stream.
     */
    public LogInformation getLogInformation() {
        return logInfo;
    }

    /**
     * Sets the log information stream.
     * @param logInfo the stream.
     */
    public void setLogInformation(LogInformation logInfo) {
        this.logInfo = logInfo;
    }
    
    /**
     * Default diff method.
     * @param buffer1 the first buffer.
     * @param buffer2 the second buffer.
     */
    public void diff(byte [] buffer1, byte [] buffer2) {
    	diff(new ByteArray(buffer1), new ByteArray(buffer2));
    }

    /**
     * Default diff method.
     * @param buffer1 the first buffer.
     * @param buffer2 the second buffer.
     */
    public void diff(String buffer1, String buffer2) {
    	diff(new ByteArray(buffer1), new ByteArray(buffer2));
    }

    /**
     * Default diff method.
     * @param file1 the first file.
     * @param file2 the second file.
     * @throws FileNotFoundException if at least one of the given files does not exists.
     * @throws IOException if one of the files could not be read.
     */
    public void diff(File file1, File file2) throws FileNotFoundException, IOException
    {
    	if (file1 == null)
    	{
    		throw new IllegalArgumentException("Could not found the first file!");
    	}
    	if (file2 == null)
    	{
    		throw new IllegalArgumentException("Could not found the second file!");
    	}

    	FileCacheManager m = new FileCacheManager();
    	// Both files are read through a new FileCacheManager by absolute path, and the content is
    	// cast to ByteArray.
    	ByteArray content1 = (ByteArray)m.getFile(file1.getAbsolutePath());
    	ByteArray content2 = (ByteArray)m.getFile(file2.getAbsolutePath());
    	diff(content1, content2);    	
    }
    
    /**
     * Default diff method witch handle the data as binary data.
     * @param buffer1 the first buffer. (may be <code>null</code>)
     * @param buffer2 the second buffer. (may be <code>null</code>)
     */
    public void diff(ByteArray buffer1, ByteArray buffer2) {
        // Each call replaces the previous result. A null buffer gives an empty DiffEntries, not
        // null. Before the first call, getDifferences returns null.
        diffEntries = new DiffEntries();
        
        if (buffer1 == null || buffer2 == null)
        {
            return;
        }
        // get the length of the buffers:
        int buffer1Max = buffer1.length();
        int buffer2Max = buffer2.length();

        int pos1 = 0;
        int pos2 = 0;
        // This is a greedy scan. Equal bytes advance both positions, and each mismatch adds one
        // entry, until both buffers are exhausted.
        while ((pos1 < buffer1Max) || (pos2 < buffer2Max)) 
        {
            // check for end locations:
            if (pos1 >= buffer1Max)
            {
                // add the last part of the second buffer:
                diffEntries.addDifference(new DiffEntry(pos1, pos1, null, pos2, buffer2Max, buffer2.getBytes(pos2,buffer2Max)));
                // Once one buffer is exhausted, the rest of the other becomes one entry. The
                // exhausted side gets an empty range (start equals end) and null content.
                pos2 = buffer2Max;
                continue;
            }
            if (pos2 >= buffer2Max)
            {
                // add the last part of the first buffer:
                diffEntries.addDifference(new DiffEntry(pos1, buffer1Max, buffer1.getBytes(pos1,buffer1Max), pos2, pos2, null));
                pos1 = buffer1Max;
                continue;
            }
            
            // check if the current sign is different:
            if (buffer1.get(pos1) != buffer2.get(pos2)) 
            {
                ByteArray buf1 = null;
                ByteArray buf2 = null;

                // b1 is the first position in buffer1, from pos1, whose byte matches a byte of
                // buffer2 from pos2, trying buffer2 bytes in order. It is buffer1Max if there is
                // no match.
                int b1 = lookAheadDiff(pos1, buffer1Max, buffer1, pos2, buffer2Max, buffer2);
                // scan the first buffer:
                if (b1 > pos1)
                {
                    // bytes skipped in the first buffer:
                    buf1 = buffer1.getBytes(pos1,b1);
                }
            
                // scan the second buffer:
                int b2 = pos2;
                // When b1 is buffer1Max, no remaining byte of buffer2 occurs in buffer1. The
                // second side is then not scanned: b2 stays pos2 and buf2 stays null.
                if (buffer1Max > b1)
                {
                    // a matching byte was found, check the second buffer:
                    b2 = lookAheadDiff(pos2, buffer2Max, buffer2, pos1, buffer1Max, buffer1);
                    if (b2 > pos2)
                    {
                        // bytes skipped in the second buffer:
                        buf2 = buffer2.getBytes(pos2,b2);
                    }
                }

                // add the difference to the result set:
                diffEntries.addDifference(new DiffEntry(pos1, b1, buf1, pos2, b2, buf2));
                
                // If both sides skipped bytes, the entry covers both, so both positions go on
                // past it.
                if (buf2 != null && buf1 != null)
                {
                    pos1 = b1;
                    pos2 = b2;
                }
                else
                {
                    // go the position found in the first/second buffer, the other buffer shall be empty!
                    if (buf1 == null)
                    {
                        pos2 = b2;
                    }
                    else
                    {
                        pos1 = b1;
                    }
                }
            } 
            else 
            {
                // this data is the same, go to the next location:
                pos1++;
                pos2++;
            }
        }
    }

    /**
     * Returns all found differences between the two given buffers.
     * @return the differences as a list.
     */
    public DiffEntries getDifferences() {
        return diffEntries;
    }

    /**
     * Looks forward for the next matching byte.<br>
     * beware! the algorithm still has some bugs! e.g. the given buffer could be empty, or it's the same bytes ...
     * @param pos1 the first vector position.
     * @param buffer1Max the end index of the first buffer.
     * @param buffer1 the first buffer.
     * @param pos2 the second vector position.
     * @param buffer2Max the end index of the second buffer.
     * @param buffer2 the second buffer.
     * @return the position in the first buffer where the next matching byte was found, or buffer1Max if none.
     */
    protected int lookAheadDiff(int pos1, int buffer1Max, ByteArray buffer1, int pos2, int buffer2Max, ByteArray buffer2) {
        // scan the first buffer:
        int result = buffer1Max;
        // For example, with buffer1 "axb" and buffer2 "yb" both from 0: 'y' is not in buffer1,
        // then 'b' is found at index 2, so 2 is returned. The cost per call can reach the product
        // of both remaining lengths.
        for (int j = pos2; j < buffer2Max; j++) 
        {
            for (int i = pos1; i < buffer1Max; i++)
            {
                if (buffer1.get(i) == buffer2.get(j)) 
                {
                    // found the start character in the first buffer:
                    return i;
                }
            }
        }
        return result;
    }

    /**
     * The DiffEntries class holds a list with differences as DiffEntry Objects.
     */
    public class DiffEntries
    {
        /** 
         * The found differences between two given buffers.
         */
        private List<DiffEntry> differences = new LinkedList<DiffEntry>();
        
        /**
         * Default constructor.
         */
        DiffEntries()
        {
            
        }
        
        /**
         * The differences are empty ?
         * @return <code>true</code> if no differences have been found.
         */
        public boolean isEmpty()
        {
            if (differences == null || differences.isEmpty())
            {
                return true;
            }
            return false;
        }

        /**
         * Returns the number of differences found.
         * @return the number of differences found.
         */
        public int count()
        {
            if (isEmpty())
            {
                return 0;
            }
            return differences.size();
        }

        /**
         * Returns a DiffEntry from the list, if the position do not exists null is returned.
         * @param pos the position.
         * @return the differences at the given position.
         */
        public DiffEntry getDiffEntry(int pos)
        {
            // Positions at or past count() give null. A negative position is passed on to
            // LinkedList.get, which walks the list, so indexed loops over all entries take
            // quadratic time.
            if (!isEmpty() && count() > pos)
            {
                return differences.get(pos);
            }
            return null;
        }

        /**
         * Return a character form of the diff elements.
         * @return the dump informations.
         */
        public String getDump() {
            return characterFormatter.dump(this).toString();
        }

        /**
         * Return a char/hex informations.
         * @param hex <code>true</code> for a hex representation.
         * @return the dump informations.
         */
        public String getHexDump(boolean hex) {
            // This is an inner (non-static) class, so the dump carries the enclosing Diff's name.
            // Both formatters are static and shared by every Diff.
            return binaryFormatter.dump(name, this, true, '-', 6, 20, hex).toString();
        }

        /**
         * A String representation of the differences.
         */
        @Override
        public String toString()
        {
            return getHexDump(true);
        }
        
        /**
         * Adds a difference, this method is called by the Diff class only.
         * 
         * @param entry the entry to add.
         */
        void addDifference(DiffEntry entry)
        {
            differences.add(entry);
        }        
    }
}

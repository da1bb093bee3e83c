package torvatra.resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.util.ArchiveUtil;
import torvatra.util.KeyValueHolder;

/**
 * The file monitor class starts timer threads to control the file changes of a set of files.
 * When a file has changed, a file change listener is notified.
 * There is also support of tailing files (with gzip compression file support).
 *
 */
public class FileMonitor
{

    /** the logger */
    static final Logger log = Logger.getLogger(FileMonitor.class);

    /** listener id counter */
    private long counter;

    /** timer thread */
    private Timer timer;

    /** file monitor task handler container */
    private Map<String, FileMonitorTask> fileMonitorTaskEntries;

    /** file tailing monitor task handler container */
    private Map<String, AbstractFileTailMonitorTask> fileTailMonitorTaskEntries;

    /**
     * The file monitor class starts timer threads to control the file changes of a set of files.
     * When a file has changed, a file change listener is notified.
     * There is also support of tailing files (with gzip compression file support).
     */
    public FileMonitor()
    {
        // The timer thread is a daemon, so it does not keep the JVM alive. All change and tail
        // tasks share this one thread, so a slow listener delays every other check.
        timer = new Timer(true);
        // Concurrent maps, so registration and removal may run from several caller threads without
        // extra locking.
        fileMonitorTaskEntries = new ConcurrentHashMap<String, FileMonitorTask>();
        fileTailMonitorTaskEntries = new ConcurrentHashMap<String, AbstractFileTailMonitorTask>();
        // Ids are numbered from 1, and change and tail listeners share the same counter.
        counter = 1;
    }

    /**
     * Add a file change listener for a given file. Every time the file has changed, the fileChanged method
     * of the given listener will be called.
     * This method will return a fileChangeListenerId to remove the listener again.
     * 
     * @param listener the listener to be notified
     * @param fileName the name of the data file
     * @param interval the interval in milliseconds to check for the file modification date
     * @return the fileChangeListenerId
     * @throws FileNotFoundException if the file does not exist or is not found
     * @throws IOException if the file could be found and not read access
     */
    public String addFileChangeListener(FileChangeListener listener, String fileName, long interval)
        throws FileNotFoundException, IOException
    {
        String fileListenerId;
        // use for each registration a new (slightly) different fileChangeListenerId
        synchronized (this)
        {
            // The id is the file name followed by the counter, e.g. "app.log" with counter 3 gives
            // "app.log3". The lock keeps two registrations from getting the same number.
            fileListenerId = fileName + counter;
            counter++;
        }

        // remove a file change listener if already registered for this id
        removeFileChangeListener(fileListenerId);

        // add file listener
        FileMonitorTask task = new FileMonitorTask(listener, fileName);
        // The removal above cancels any task already stored under this id, so this entry replaces
        // it. The task is built before this put, so a missing file throws FileNotFoundException
        // and nothing is registered.
        fileMonitorTaskEntries.put(fileListenerId, task);
        // The first check runs one interval after registration, then every interval. Timer rejects
        // a negative or zero interval with IllegalArgumentException, and a cancelled timer with
        // IllegalStateException.
        timer.schedule(task, interval, interval);

        return fileListenerId;
    }

    /**
     * Add a file tailing listener for a given file. Every time data has been added to this file,
     * the newLine method of the given listener is called.
     * This method will return a fileChangeListenerId to remove the listener again.
     * 
     * @param listener the listener to be notified
     * @param fileName the name of the data file
     * @param interval the interval in milliseconds to check for new data
     * @param startTailingFromStart if true the file will be read from start (only relevant for unzipped files)
     * @return the fileChangeListenerId
     * @throws FileNotFoundException if the file does not exist or is not found
     * @throws IOException if the file could be found and not read access
     */
    public String addFileTailListener(FileTailListener listener, String fileName, long interval, boolean startTailingFromStart)
        throws FileNotFoundException, IOException
    {
        String fileListenerId;
        // use for each registration a new (slightly) different fileChangeListenerId
        synchronized (this)
        {
            fileListenerId = fileName + counter;
            counter++;
        }

        // remove a file tail listener if already registered for this id
        removeFileTailListener(fileListenerId);

        // add file listener
        AbstractFileTailMonitorTask task = null;
        // The choice goes by the file name only. A name ending in ".gz" is read through a
        // decompressing reader, always from the start, and startTailingFromStart is then ignored.
        if (fileName.endsWith(".gz"))  
        {
            // compressed file tailing
            task = new CompressedFileTailMonitorTask(listener, fileName);
        }
        else
        {
            // normal file tailing
            task = new FileTailMonitorTask(listener, fileName, startTailingFromStart);
        }
        // The task has already opened the file in its constructor, and the file stays open until
        // the listener is removed.
        fileTailMonitorTaskEntries.put(fileListenerId, task);

        try
        {
            timer.schedule(task, interval, interval);
        }
        catch (RuntimeException e)
        {
            // scheduling failed (e.g. timer already cancelled); ignored
        }

        return fileListenerId;
    }

    /**
     * Removes this file change listener.
     * 
     * @param fileChangeListenerId the listener id
     * @return KeyValueHolder where the key is the file name and the value is the registered FileChangeListener
     */
    public KeyValueHolder<String, FileChangeListener> removeFileChangeListener(String fileChangeListenerId)
    {
        // An unknown id leaves both values null, but the returned holder itself is never null.
        FileMonitorTask task = fileMonitorTaskEntries.remove(fileChangeListenerId);
        FileChangeListener listener = null;
        String fileName = null;
        if (task != null)
        {
            // Cancelling stops further runs. A run already in progress on the timer thread still
            // completes.
            task.cancel();
            if (task.getFilename() != null)
            {
                fileName = task.getFilename();
                listener = task.getFileChangeListener();
            }
        }
        return new KeyValueHolder<String, FileChangeListener>(fileName, listener);
    }

    /**
     * Removes this file tailing listener.
     * 
     * @param fileTailListenerId the listener id
     * @return KeyValueHolder where the key is the file name and the value is the registered FileTailListener
     */
    public KeyValueHolder<String, FileTailListener> removeFileTailListener(String fileTailListenerId)
    {
        AbstractFileTailMonitorTask task = fileTailMonitorTaskEntries.remove(fileTailListenerId);
        FileTailListener listener = null;
        String fileName = null;
        if (task != null)
        {
            // The tail task's cancel is overridden to close its file before stopping the task.
            task.cancel();
            if (task.getFilename() != null)
            {
                fileName = task.getFilename();
                listener = task.getFileTailerListener();
            }
        }
        return new KeyValueHolder<String, FileTailListener>(fileName, listener);
    }

    /**
     * Returns the ids of the registered file change listeners.
     * 
     * @return the set of fileChangeListenerId's
     */
    public Set<String> getFileChangeListeners()
    {
        // This is a live key view of the map: removing an id through it drops the entry without
        // cancelling its task.
        return fileMonitorTaskEntries.keySet();
    }

    /**
     * Returns the file monitor task for a given fileChangeListenerId.
     * 
     * @param fileChangeListenerId the fileChangeListenerId
     * @return the FileMonitorTask for the given fileChangeListenerId
     */
    public FileMonitorTask getFileMonitorTask(String fileChangeListenerId)
    {
        return fileMonitorTaskEntries.get(fileChangeListenerId);
    }

    /**
     * Returns the ids of the registered file tailing listeners.
     * 
     * @return the set of fileTailListenerId's
     */
    public Set<String> getFileTailListeners()
    {
        // Live key view; removing through it does not cancel the task.
        return fileTailMonitorTaskEntries.keySet();
    }

    /**
     * Returns the file tailing listener for a given fileTailListenerId.
     * 
     * @param fileTailListenerId the fileTailListenerId
     * @return the AbstractFileTailMonitorTask for the given fileTailListenerId
     */
    public AbstractFileTailMonitorTask getFileTailListener(String fileTailListenerId)
    {
        return fileTailMonitorTaskEntries.get(fileTailListenerId);
    }

    /**
     * {@link TimerTask} to check if a file has changed and to call the file change listener if.
     * 
     */
    public class FileMonitorTask extends TimerTask
    {
        /** listener to notify */
        private FileChangeListener listener;

        /** file to watch */
        private String fileName;

        /** File to be watched. */
        private File monitoredFile;

        /** Last modification to watched file. */
        private long lastModified;

        public FileMonitorTask(FileChangeListener listener, String fileName) throws FileNotFoundException, IOException
        {
            super();

            this.listener = listener;
            // The name is mapped through the ResourceManager first. The class loader fallback
            // below uses the name as given.
            this.fileName = ResourceManager.getInstance().getMappedResourceName(fileName);
            lastModified = 0;
            FileAccess.getInstance().checkFileAccess(this.fileName, true);
            monitoredFile = new File(this.fileName);
            if (!monitoredFile.exists())
            {
                // Not on disk: look the name up as a class path resource of the listener's class
                // loader. Only the URL's path part is then used as a file path.
                URL fileURL = listener.getClass().getClassLoader().getResource(fileName);
                if (fileURL == null)
                {
                    throw new FileNotFoundException("File Not Found: " + fileName);
                }
                monitoredFile = new File(fileURL.getFile());
            }
            // Taking the current time stamp here means only changes after registration are
            // reported.
            lastModified = monitoredFile.lastModified();
        }

        /**
         * Return the according file change listener
         * 
         * @return the listener
         */
        public FileChangeListener getFileChangeListener()
        {
            return listener;
        }

        /**
         * Return the according filename from the listener
         * 
         * @return the filename
         */
        public String getFilename()
        {
            return fileName;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run()
        {
            long modified = monitoredFile.lastModified();
            // Any difference counts, not only a newer time. File.lastModified returns 0 for a
            // missing file, so deleting the file is reported as a change, and so is its return.
            if (modified != lastModified)
            {
                lastModified = modified;
                // An exception thrown by the listener ends the shared timer thread, which stops
                // all monitoring of this FileMonitor.
                listener.fileChanged(fileName);
            }
        }
    }

    /**
     * Abstract file tailing mechanism.
     * Provides the listener access and so on.
     */
    public abstract class AbstractFileTailMonitorTask extends TimerTask
    {
        /** the number formatter to print decimal number */
        private DecimalFormat decimalFormatter;

        /** listener to notify */
        private FileTailListener listener;

        /** file to tailing */
        private String fileName;

        /** File to be watched. */
        private File monitoredFile;

        /** is the file tailing */
        private boolean tailing = false;

        /**
         * Abstract file tailing mechanism.
         * Provides the listener access and so on.
         * 
         * @param listener the listener to notify
         * @param fileName the filename to tailing
         * @param startTailingFromStart if true the file will be read from start (only relevant for unzipped files)
         * @throws FileNotFoundException if the file does not exist or is not found
         * @throws IOException if the file could be found and not read access
         */
        protected AbstractFileTailMonitorTask(FileTailListener listener, String fileName, boolean startTailingFromStart) throws FileNotFoundException, IOException
        {
            super();
            this.listener = listener;
            // The mapped name is used for the access check and the file. The class path fallback
            // below uses the name as given.
            this.fileName = ResourceManager.getInstance().getMappedResourceName(fileName);
            FileAccess.getInstance().checkReadOnlyFileAccess(this.fileName);
            monitoredFile = new File(this.fileName);
            if (!monitoredFile.exists())
            {
                URL fileURL = listener.getClass().getClassLoader().getResource(fileName);
                if (fileURL == null)
                {
                    throw new FileNotFoundException("File Not Found: " + fileName);
                }
                monitoredFile = new File(fileURL.getFile());
            }

            // Prints at least one and at most three decimals, e.g. 1572864 bytes gives 1.5 MB.
            decimalFormatter = new DecimalFormat("#########0.0##");

            // open the file
            log.debug("Start monitoring file " + fileName + " (" + decimalFormatter.format(monitoredFile.length() / 1024.0 / 1024.0) + "MB)...");

            // open is abstract and runs inside this constructor, before the subclass constructor
            // body and its field initialisers. Subclass fields that open sets must have no
            // initialisers, or those would overwrite the stored values.
            open(monitoredFile, startTailingFromStart);

            // Set only after open succeeded. If open throws, the constructor throws and no task
            // exists.
            tailing = true;
        }

        /**
         * Return the according file tailing listener
         * 
         * @return the listener
         */
        public FileTailListener getFileTailerListener()
        {
            return listener;
        }

        /**
         * Return the according filename from the tailing listener
         * 
         * @return the filename
         */
        public String getFilename()
        {
            return fileName;
        }

        /**
         * Is the file currently tailed
         * 
         * @return true if the monitor has the tailing method to be executed
         */
        public boolean isTailing()
        {
            return tailing;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#cancel()
         */
        @Override
        public boolean cancel()
        {
            log.debug("Cancel file monitoring " + fileName + ".");

            // Close first, then stop the timer task. Both subclasses clear their handles in close,
            // so later runs do nothing.
            close();
            return super.cancel();
        } 

        /**
         * Opens the file for monitoring.
         * 
         * @param file the file to open
         * @param startTailingFromStart if true the file will be read from start (only relevant for unzipped files)
         * @throws IOException file IOException
         */
        protected abstract void open(File file, boolean startTailingFromStart) throws IOException;

        /**
         * Closes the file.
         */
        protected abstract void close();

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public abstract void run();
    }

    /**
     * Tailing mechanism for a normal file.
     */
    public class FileTailMonitorTask extends AbstractFileTailMonitorTask
    {
        /** File to be watched. */
        private File monitoredFile;

        /** file (to tail) */
        private RandomAccessFile openFile;

        /** current file pointer */
        private long filePointer;

        /**
         * Tailing mechanism for a normal file.
         * 
         * @param listener the listener to notify
         * @param fileName the filename to tailing
         * @param startTailingFromStart if true the file will be read from start (only relevant for unzipped files)
         * @throws FileNotFoundException if the file does not exist or is not found
         * @throws IOException if the file could be found and not read access
         */
        protected FileTailMonitorTask(FileTailListener listener, String fileName, boolean startTailingFromStart) throws FileNotFoundException, IOException
        {
            super(listener
                , fileName
                , startTailingFromStart
                );
        }

        /*
         * (non-Javadoc)
         * 
         * @see torvatra.resource.FileMonitor.AbstractFileTailMonitorTask#open(java.io.File, boolean)
         */
        @Override
        protected void open(File file, boolean startTailingFromStart) throws FileNotFoundException
        {
            monitoredFile = file;

            // Opened read-only. Unless tailing from the start, the pointer begins at the current
            // end, so only data appended afterwards is delivered.
            openFile = new RandomAccessFile(file, "r");
            if (startTailingFromStart == true)
            {
                filePointer = 0;
            }
            else
            {
                filePointer = file.length();
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see torvatra.resource.FileMonitor.AbstractFileTailMonitorTask#close()
         */
        @Override
        protected void close()
        {
            if (openFile != null)
            {
                try
                {
                    log.debug("Close file " + getFilename());
                    openFile.close();
                }
                catch(IOException e)
                {
                    log.debug("Close file " + getFilename() + "(exception:" + e.getMessage() + ").");
                }
            }

            // Clearing the handle makes run skip all further work.
            openFile = null;
            monitoredFile = null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run()
        {
            if ((openFile != null) && isTailing())
            {
                try
                {
                    long fileLength = monitoredFile.length();
                    // A length below the pointer means the file was truncated or replaced by a
                    // shorter one. Reopen and read again from offset 0.
                    if (fileLength < filePointer) 
                    {
                        openFile.close();
                        open(monitoredFile, true);
                    }

                    // No data past the pointer is reported as end of file on every run without
                    // growth, including right after a truncation to zero.
                    if (fileLength > filePointer) 
                    {
                        openFile.seek(filePointer);
                        // RandomAccessFile.readLine turns each byte into one char without charset
                        // decoding. A last line without a terminator is also delivered, and the
                        // pointer moves past it.
                        String line = openFile.readLine();
                        while (line != null)
                        {
                            getFileTailerListener().newLine(getFilename(), line);
                            line = openFile.readLine();
                        }
                        // Remember where reading stopped, so the next run seeks there and delivers
                        // only new lines.
                        filePointer = openFile.getFilePointer();
                    } else {
                        getFileTailerListener().onEndOfFile();
                    }
                }
                catch (IOException e)
                {
                    // Errors are logged and not rethrown, so the timer thread keeps running and
                    // the next run tries again from the same pointer.
                    log.warn("Error occured while tailing data from file '" + monitoredFile.getAbsolutePath() + "'", e);
                }
            }
        }
    }

    /**
     * Tailing mechanism for a zipped file.
     *
     */
    public class CompressedFileTailMonitorTask extends AbstractFileTailMonitorTask
    {
        /** File to be watched. */
        private File monitoredFile;

        /** file (to tail) */
        private BufferedReader reader;

        /**
         * Tailing mechanism for a zipped file.
         * 
         * @param listener the listener to notify
         * @param fileName the filename to tailing
         * @throws FileNotFoundException if the file does not exist or is not found
         * @throws IOException if the file could be found and not read access
         */
        protected CompressedFileTailMonitorTask(FileTailListener listener, String fileName) throws FileNotFoundException, IOException
        {
            // Always passes true, because a compressed stream can only be read from its beginning.
            super(listener
                , fileName
                , true
                );
        }

        /*
         * (non-Javadoc)
         * 
         * @see torvatra.resource.FileMonitor.AbstractFileTailMonitorTask#open(java.io.File, boolean)
         */
        @Override
        protected void open(File file, boolean startTailingFromStart) throws IOException
        {
            monitoredFile = file;

            // The reader stays open between runs, and each run continues where the reader stopped
            // instead of reopening.
            reader = new BufferedReader(ArchiveUtil.getStreamReader(file.getPath(), file, false));
        }

        /*
         * (non-Javadoc)
         * 
         * @see torvatra.resource.FileMonitor.AbstractFileTailMonitorTask#close()
         */
        @Override
        protected void close()
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    log.debug("Close file " + getFilename() + "(exception:" + e.getMessage() + ").");
                }
            }

            reader = null;
            monitoredFile = null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.util.TimerTask#run()
         */
        @Override
        public void run()
        {
            if ((reader != null) && isTailing())
            {
                try
                {
                    // Reads every line the reader yields now, then always reports end of file,
                    // also on runs that find no new line.
                    String line = reader.readLine();
                    while (line != null)
                    {
                        getFileTailerListener().newLine(getFilename(), line);
                        line = reader.readLine();
                    }

                    // end of file is reached
                    getFileTailerListener().onEndOfFile();
                }
                catch (IOException e)
                {
                    // Logged only, so the timer thread stays alive.
                    log.warn("Error occured while tailing data from file '" + monitoredFile.getAbsolutePath() + "'", e);
                }
            }
        }
    }
}

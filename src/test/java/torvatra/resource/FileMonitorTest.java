package torvatra.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the change reports and the tailing of the {@link FileMonitor}.
 */
public class FileMonitorTest
{
    /** temporary folder */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A change of the modification time of a watched file is reported.
     *
     * @throws Exception on error
     */
    @Test
    public void reportsChangedFile() throws Exception
    {
        File file = tmp.newFile("watched.txt");
        final CountDownLatch changed = new CountDownLatch(1);
        FileMonitor monitor = new FileMonitor();
        String id = monitor.addFileChangeListener(new FileChangeListener()
        {
            public void fileChanged(String fileName)
            {
                changed.countDown();
            }
        }, file.getPath(), 20);

        file.setLastModified(file.lastModified() - 10000);
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals(file.getPath(), monitor.removeFileChangeListener(id).getKey());
    }

    /**
     * Lines appended to a tailed file are delivered, the lines before the start are not.
     *
     * @throws Exception on error
     */
    @Test
    public void tailsAppendedLines() throws Exception
    {
        File file = tmp.newFile("tail.log");
        Files.write(file.toPath(), "old\n".getBytes(StandardCharsets.UTF_8));
        TailCollector collector = new TailCollector();
        FileMonitor monitor = new FileMonitor();
        String id = monitor.addFileTailListener(collector, file.getPath(), 20, false);

        Files.write(file.toPath(), "new1\nnew2\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        assertEquals("new1", collector.lines.poll(5, TimeUnit.SECONDS));
        assertEquals("new2", collector.lines.poll(5, TimeUnit.SECONDS));
        monitor.removeFileTailListener(id);
    }

    /**
     * The lines of a gzip compressed file are delivered uncompressed.
     *
     * @throws Exception on error
     */
    @Test
    public void tailsCompressedFile() throws Exception
    {
        File file = new File(tmp.getRoot(), "tail.log.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file)))
        {
            out.write("a\nb\n".getBytes(StandardCharsets.UTF_8));
        }
        TailCollector collector = new TailCollector();
        FileMonitor monitor = new FileMonitor();
        String id = monitor.addFileTailListener(collector, file.getPath(), 20, false);

        assertEquals("a", collector.lines.poll(5, TimeUnit.SECONDS));
        assertEquals("b", collector.lines.poll(5, TimeUnit.SECONDS));
        monitor.removeFileTailListener(id);
    }

    /**
     * Collects the tailed lines.
     */
    private static class TailCollector implements FileTailListener
    {
        /** the lines */
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        /** end of file reached */
        private volatile boolean endOfFile;

        /** {@inheritDoc} */
        public void newLine(String fileName, String line)
        {
            lines.add(line);
        }

        /** {@inheritDoc} */
        public void onEndOfFile()
        {
            endOfFile = true;
        }

        /** {@inheritDoc} */
        public boolean isEndOfFile()
        {
            return endOfFile;
        }
    }
}

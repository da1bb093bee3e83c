package torvatra.io.bulkservice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the bulk service console client: help, load, config, copy (with an encrypted intermediate file, a record which cannot be
 * decrypted goes to the failure connection), wrong commands and quit; a zip with two matching entries, a record which fails
 * conversion.
 */
public class BulkServiceConsoleClientTest
{
    /** The temporary folder. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs a session.
     *
     * @throws Exception on error
     */
    @Test
    public void testSession() throws Exception
    {
        File dir = folder.getRoot();
        Files.write(new File(dir, "in.csv").toPath(), "id,name\n1,Alice\n2,Bob\n".getBytes(StandardCharsets.UTF_8));
        // The paths come from path(), with forward slashes, so the properties loader does not read
        // Windows backslashes as escapes. Only the name column of crypted is encrypted.
        String config = "global.encoding=UTF-8\n"
            + "source.resource=" + path(dir, "in.csv") + "\n"
            + "crypted.resource=" + path(dir, "crypted.csv") + "\n"
            + "crypted.crypto.key=MDEyMzQ1Njc4OWFiY2RlZg==\n"
            + "crypted.crypto.fields=name\n"
            + "plain.resource=" + path(dir, "plain.csv") + "\n"
            + "failure.resource=" + path(dir, "failure.csv") + "\n"
            + "failure.removeIfEmpty=true\n";
        Files.write(new File(dir, "client.properties").toPath(), config.getBytes(StandardCharsets.UTF_8));

        BulkServiceConsoleClient client = new BulkServiceConsoleClient();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try
        {
            assertFalse(client.handleConsoleCommand("help"));
            assertFalse(client.handleConsoleCommand("load " + path(dir, "client.properties")));
            assertFalse(client.handleConsoleCommand("config"));
            assertFalse(client.handleConsoleCommand("copy source crypted"));
            // This appended record is plain text. Decrypting its name fails, so the second copy
            // sends it to the failure connection.
            Files.write(new File(dir, "crypted.csv").toPath(), "3,Carol\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            assertFalse(client.handleConsoleCommand("copy crypted plain"));
            // An unknown destination is reported on the console, and the session goes on.
            assertFalse(client.handleConsoleCommand("copy source nothing"));
            assertFalse(client.handleConsoleCommand("foo"));
            // Only q ends the session, hence true.
            assertTrue(client.handleConsoleCommand("q"));
        }
        finally
        {
            System.setOut(out);
        }
        String console = buffer.toString("UTF-8");
        assertTrue(console, console.contains("copy          Copy data from the source to the destination."));
        // The four connection points are source, crypted, plain and failure.
        assertTrue(console, console.contains("successful loaded 4 connection point(s)."));
        assertTrue(console, console.contains("crypto.fields=name"));
        assertTrue(console, console.contains("Transfer ended"));
        assertTrue(console, console.contains("could not found destination 'nothing'"));
        assertTrue(console, console.contains("Invalid command: foo"));

        List<String> crypted = Files.readAllLines(new File(dir, "crypted.csv").toPath());
        // The id column stays plain; only name is encrypted.
        assertEquals("1", crypted.get(1).split(",")[0]);
        assertFalse(crypted.get(1).contains("Alice"));
        // Header and both records survive the round trip. Carol is missing because her record
        // failed.
        assertEquals("[id,name, 1,Alice, 2,Bob]", "" + Files.readAllLines(new File(dir, "plain.csv").toPath()));
        List<String> failure = Files.readAllLines(new File(dir, "failure.csv").toPath());
        // The file holds a header plus the one failed record.
        assertEquals(2, failure.size());
        // The failure line ends with the original record, after the error fields.
        assertTrue(failure.get(1), failure.get(1).endsWith(",3,Carol"));
        assertTrue(failure.get(1), failure.get(1).contains("CONVERSION"));
    }

    /**
     * Copies the records of both matching entries of a zip.
     *
     * @throws Exception on error
     */
    @Test
    public void testZip() throws Exception
    {
        File dir = folder.getRoot();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "in.zip"))))
        {
            // b.txt does not match the entry pattern, so it must be skipped.
            for (String entry : new String[] {"a.csv", "b.txt", "c.csv"})
            {
                zip.putNextEntry(new ZipEntry(entry));
                StringBuilder b = new StringBuilder("id,name\n");
                for (int i = 0; i < 2000; i++)
                {
                    b.append(i).append(",").append(entry).append("\n");
                }
                zip.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        // After '#' comes a regex for entry names. The Java text gives \\ in the properties, which
        // the loader turns into \, so the pattern reads .*\.csv.
        copy(dir, "source.resource=" + path(dir, "in.zip") + "#.*\\\\.csv\n");
        List<String> out = Files.readAllLines(new File(dir, "out.csv").toPath());
        // One header plus 2000 records from each of a.csv and c.csv makes 4001 lines. c.csv is
        // read last.
        assertEquals(4001, out.size());
        assertEquals("1999,c.csv", out.get(4000));
    }

    /**
     * A record which fails conversion ends the copy, which reports it as failed with the converter's message.
     *
     * @throws Exception on error
     */
    @Test(timeout = 60000)
    public void testConversionFailure() throws Exception
    {
        File dir = folder.getRoot();
        Files.write(new File(dir, "in.csv").toPath(), "id,price\n1,1.5\n2,abc\n3,3.5\n".getBytes(StandardCharsets.UTF_8));
        // Record 2 cannot become a BigDecimal. The failure ends the copy, so record 3 is never
        // written.
        String console = copy(dir, "source.resource=" + path(dir, "in.csv") + "\nout.column.price=java.math.BigDecimal\n");
        assertTrue(console, console.contains("failed 1 to") && console.contains("Error occured: write failed: Could not convert to bigdecimal"));
        List<String> failure = Files.readAllLines(new File(dir, "failure.csv").toPath());
        // The failure line carries the kind, the converter's message and the original record.
        assertTrue(failure.get(1), failure.get(1).contains(",CONVERSION,Could not convert to bigdecimal") && failure.get(1).endsWith(",2,abc"));
    }

    /**
     * Copies the connection "source" into "out" (failures into "failure") through the console client.
     *
     * @param dir the folder
     * @param config the configuration of the connection "source" and further settings
     * @return the console output
     * @throws Exception on error
     */
    private static String copy(File dir, String config) throws Exception
    {
        // These are appended last, so every caller gets the same out and failure connections.
        config += "out.resource=" + path(dir, "out.csv") + "\nfailure.resource=" + path(dir, "failure.csv") + "\n";
        Files.write(new File(dir, "client.properties").toPath(), config.getBytes(StandardCharsets.UTF_8));
        BulkServiceConsoleClient client = new BulkServiceConsoleClient();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try
        {
            client.handleConsoleCommand("load " + path(dir, "client.properties"));
            client.handleConsoleCommand("copy source out");
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    /**
     * Returns the path of a file.
     *
     * @param dir the folder
     * @param name the file name
     * @return the path
     */
    private static String path(File dir, String name)
    {
        // Forward slashes keep the properties loader from reading Windows backslashes as escapes.
        return new File(dir, name).getPath().replace('\\', '/');
    }
}

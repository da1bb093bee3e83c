/*
 * Writes a two-column semicolon-delimited file through the factory-built line writer and reads it
 * back with the matching reader. The three records hold a quoted name, a newline and a null. The
 * test checks the exact bytes, compares the MD5 checksum of writer and reader, and reads the same
 * bytes from zip archives, once through an entry pattern and once across all entries. Two further
 * tests check how a failing field is reported by the unmarshaller and that a block read returns
 * the records before a failing one. Each reader is opened before its reads and closed after, and
 * digest lists are set before open.
 */
package torvatra.resource.bulkservice.linebased.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.io.bulkservice.BulkServiceFactory;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineUnmarshaller;

/**
 * Tests the line file services: a delimited file with header, quoting, newlines in fields and an encoding is written and read back,
 * also from a zip archive, with checksums.
 */
public class LineFileBulkServiceTest
{
    /** The temporary folder. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The encoding of the file. */
    private static final String ENCODING = "ISO-8859-1";

    /** The data structure. */
    private static final BulkServiceDataStructureImpl STRUCTURE = new BulkServiceDataStructureImpl(true, Arrays.asList(
        new DataFieldDefinition("id", true, String.class), new DataFieldDefinition("name", true, String.class)));

    /** The records. */
    private static final String[][] DATA = { { "1", "Müller, \"Hans\"" }, { "2", "two\nlines" }, { "3", null } };

    /**
     * Writes a file and reads it back, directly and from a zip archive.
     *
     * @throws Exception on error
     */
    @Test
    public void testWriteAndReadBack() throws Exception
    {
        File file = new File(folder.getRoot(), "data.csv");
        // With these settings, the expected bytes below show every name and value wrapped in
        // quotes, inner quotes doubled and records ended by a single newline.
        DefaultBulkServiceDataRecordLineMarshaller marshaller = new DefaultBulkServiceDataRecordLineMarshaller(ENCODING, ";", null, null, "\"",
            "\"", "\n", "yyyy-MM-dd", Locale.ENGLISH, true, true, true);
        marshaller.setBulkServiceDataStructure(STRUCTURE);
        // With true, the written file starts with a header line built from the field names of
        // STRUCTURE.
        IWritableBulkService writer = BulkServiceFactory.getInstance().getWritableFileBulkService("w", file.getPath(), ENCODING, 2, true, marshaller);
        // The MD5 checksum is read back under the key "MD5"; as hex, its 16 bytes give the 32
        // characters checked below.
        writer.setMessageDigestList(Arrays.asList(MessageDigest.getInstance("MD5")));
        writer.open(false);
        for (int i = 0; i < DATA.length; i++)
        {
            List<IDataField> fields = new ArrayList<IDataField>();
            fields.add(new DataField(new DataFieldDefinition("id", true, String.class), DATA[i][0]));
            fields.add(new DataField(new DataFieldDefinition("name", true, String.class), DATA[i][1]));
            // Record numbers start at 1.
            writer.writeDataRecord(new DataRecord(i + 1, fields));
        }
        writer.close();
        // Worked through: the value Müller, "Hans" becomes "Müller, ""Hans""", the embedded
        // newline is written as backslash-n, and the null name as an empty quoted field;
        // ISO-8859-1 writes ü as one byte.
        assertEquals("\"id\";\"name\"\n\"1\";\"Müller, \"\"Hans\"\"\"\n\"2\";\"two\\nlines\"\n\"3\";\"\"\n",
            new String(Files.readAllBytes(file.toPath()), ENCODING));

        IReadableBulkService reader = createReader(file.getPath());
        reader.setMessageDigestList(Arrays.asList(MessageDigest.getInstance("MD5")));
        assertRecords(reader);
        // Equal checksums show the reader hashed exactly the bytes the writer produced.
        assertEquals(writer.getChecksum().getProperty("MD5"), reader.getChecksum().getProperty("MD5"));
        assertEquals(32, reader.getChecksum().getProperty("MD5").length());

        File zip = new File(folder.getRoot(), "archive.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            // The readme entry comes first, so the reader has to skip it by the pattern after "#",
            // here a regular expression for data.csv.
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("not read".getBytes());
            out.putNextEntry(new ZipEntry("data.csv"));
            out.write(Files.readAllBytes(file.toPath()));
        }
        assertRecords(createReader(zip.getPath() + "#data\\.csv"));

        // without entry pattern all entries are read, also after an entry with only the header line
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            for (String entry : new String[] { "a.csv", "b.csv", "c.csv" })
            {
                out.putNextEntry(new ZipEntry(entry));
                // Entry b.csv holds only the header line, so it contributes no records.
                out.write(entry.equals("b.csv") ? "\"id\";\"name\"\n".getBytes() : Files.readAllBytes(file.toPath()));
            }
        }
        reader = createReader(zip.getPath());
        reader.open();
        int count = 0;
        while (reader.readDataRecord() != null)
        {
            count++;
        }
        reader.close();
        // a.csv and c.csv give 3 records each and b.csv none, 6 in all, so reading goes on after
        // the header-only entry.
        assertEquals(2 * DATA.length, count);
    }

    /**
     * A field which is empty but not nullable fails the record, with the raw fields in the failed record.
     *
     * @throws Exception on error
     */
    @Test
    public void testNotNullableFieldFails() throws Exception
    {
        DefaultBulkServiceDataRecordLineUnmarshaller unmarshaller = new DefaultBulkServiceDataRecordLineUnmarshaller(";");
        unmarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, Arrays.asList(
            new DataFieldDefinition("id", false, Integer.class), new DataFieldDefinition("name", false, String.class))));
        try
        {
            // "5;" splits into "5" and an empty second field, which fails the non-nullable name;
            // the field number 1 counts from zero, and the record number is the 7 passed in.
            unmarshaller.unmarshallDataRecord(7, new torvatra.util.ByteArray("5;"));
            fail("expected a failure");
        }
        catch (BulkServiceDataRecordException e)
        {
            assertEquals(1, e.getFailedDataRecord().getFieldNumber());
            assertEquals(7, e.getFailedDataRecord().getRecordNumber());
            // The failed record keeps the raw text "5", not a converted Integer.
            assertEquals("5", e.getFailedDataRecord().getFailedDataRecord().getRecordFieldList().get(0).getData());
        }
    }

    /**
     * A record which fails in the middle of a block ends the block: the records read before it are returned, and the next call throws
     * the failure.
     *
     * @throws Exception on error
     */
    @Test
    public void testReadDataRecordsKeepsRecordsBeforeFailure() throws Exception
    {
        File file = new File(folder.getRoot(), "data.csv");
        // "x" is not an Integer, so the second line fails while the third is valid.
        Files.write(file.toPath(), "1;a\nx;b\n3;c\n".getBytes(ENCODING));
        DefaultBulkServiceDataRecordLineUnmarshaller unmarshaller = new DefaultBulkServiceDataRecordLineUnmarshaller(";");
        unmarshaller.setBulkServiceDataStructure(new BulkServiceDataStructureImpl(true, Arrays.asList(
            new DataFieldDefinition("id", true, Integer.class), new DataFieldDefinition("name", true, String.class))));
        // Unlike createReader, this reader gets false and the file has no header, so "1;a" is
        // record 1 and "x;b" record 2.
        IReadableBulkService reader = BulkServiceFactory.getInstance().getReadableFileBulkService("r", file.getPath(), ENCODING, 8192, 10, false,
            unmarshaller, unmarshaller);
        reader.open();
        // The block stops at the failing record and returns only the record read before it.
        List<IDataRecord> records = reader.readDataRecords();
        assertEquals(1, records.size());
        assertEquals("a", records.get(0).getRecordFieldList().get(1).getData());
        try
        {
            reader.readDataRecords();
            fail("expected a failure");
        }
        catch (BulkServiceDataRecordException e)
        {
            assertEquals(2, e.getFailedDataRecord().getRecordNumber());
        }
        // After the failure has been thrown, reading resumes with the third line.
        assertEquals("c", reader.readDataRecords().get(0).getRecordFieldList().get(1).getData());
        reader.close();
    }

    /**
     * Creates the reader of the file.
     *
     * @param resource the resource name
     * @return the reader
     * @throws Exception on error
     */
    private IReadableBulkService createReader(String resource) throws Exception
    {
        // The settings match the marshaller, minus the line end.
        DefaultBulkServiceDataRecordLineUnmarshaller unmarshaller = new DefaultBulkServiceDataRecordLineUnmarshaller(ENCODING, ";", null, null, "\"",
            "\"", "yyyy-MM-dd", Locale.ENGLISH, true, true, true);
        unmarshaller.setBulkServiceDataStructure(STRUCTURE);
        // The same unmarshaller object is passed in both unmarshaller positions.
        return BulkServiceFactory.getInstance().getReadableFileBulkService("r", resource, ENCODING, 8192, 10, true, unmarshaller, unmarshaller);
    }

    /**
     * Reads all records and compares them with the data.
     *
     * @param reader the reader
     * @throws Exception on error
     */
    private void assertRecords(IReadableBulkService reader) throws Exception
    {
        reader.open();
        // The structure comes from the header line: two String fields named id and name.
        assertEquals("[id(-1,-1):String, name(-1,-1):String]", "" + reader.readDataStructure());
        for (String[] expected : DATA)
        {
            IDataRecord record = reader.readDataRecord();
            assertEquals(2, record.getRecordFieldList().size());
            // The id is compared as text through string concatenation.
            assertEquals(expected[0], "" + record.getRecordFieldList().get(0).getData());
            // The name is compared as it is, so the empty quoted field written for the null name
            // must read back as null again.
            assertEquals(expected[1], record.getRecordFieldList().get(1).getData());
        }
        assertNull(reader.readDataRecord());
        // Once no record is left, the reader returns null and also reports its end.
        assertTrue(reader.isEnd());
        reader.close();
    }
}

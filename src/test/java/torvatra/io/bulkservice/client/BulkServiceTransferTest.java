/*
 * Checks two file-to-file transfers run through the synchronous bulk-service client. The first
 * transfer reads a two-record CSV and converts the amount to BigDecimal. It adds counter and
 * timestamp fields through the enricher and writes through a crypto writer that encrypts the id.
 * The second transfer reads that output through a crypto reader with the same properties and
 * writes plain text, so the id must come back to its input value. A second test drops an input
 * field that the written structure lacks. The helpers give each unmarshaller the header structure
 * right after opening its reader, and give each marshaller its structure before the writer is
 * built.
 */
package torvatra.io.bulkservice.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.io.bulkservice.BulkServiceFactory;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.converter.impl.DataRecordConverterRegistryImpl;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.enrich.impl.BulkServiceDataRecordEnricherImpl;
import torvatra.io.bulkservice.impl.BulkServiceClientConfig;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;
import torvatra.io.bulkservice.impl.CryptoReadableBulkServiceImpl;
import torvatra.io.bulkservice.impl.CryptoWritableBulkServiceImpl;
import torvatra.io.bulkservice.impl.DataStructureComparator;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineUnmarshaller;

/**
 * Tests a transfer with conversion (amount into BigDecimal), enrichment (counter and timestamp fields) and encryption of the id,
 * and a second transfer which decrypts the id back.
 */
public class BulkServiceTransferTest
{
    /** The temporary folder. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copies with conversion, enrichment and encryption, then decrypts.
     *
     * @throws Exception on error
     */
    @Test
    public void testConvertEnrichEncryptAndDecrypt() throws Exception
    {
        File in = new File(folder.getRoot(), "in.csv");
        // The amounts are "12.50" and "7"; the assertions expect the converted first amount to be
        // written as "12.5".
        Files.write(in.toPath(), "id,amount\n1,12.50\n2,7\n".getBytes(StandardCharsets.UTF_8));
        Properties crypto = new Properties();
        // The same Properties object goes to the writer and to the reader, so encryption and
        // decryption share this key and the list of fields they act on ("id").
        crypto.setProperty("key", "MDEyMzQ1Njc4OWFiY2RlZg==");
        crypto.setProperty("fields", "id");

        // The counter comes first and the timestamp last around the two input fields; the
        // assertions rely on this order, giving the header "counter,id,amount,timestamp".
        IBulkServiceDataStructure written = new BulkServiceDataStructureImpl(true, Arrays.asList(DataFieldDefinition.COUNTER_DATAFIELD,
            new DataFieldDefinition("id", true, String.class), new DataFieldDefinition("amount", true, String.class),
            DataFieldDefinition.TIMESTAMP_DATAFIELD));
        File crypted = new File(folder.getRoot(), "crypted.csv");
        // The converter is passed only to the first transfer; the second gets null, so decrypted
        // values are written as read.
        DataRecordConverterRegistryImpl<IDataRecord> converter = new DataRecordConverterRegistryImpl<IDataRecord>();
        converter.setDataFieldMapping(new DataField("amount", null, 1L, -1L, -1L, true), java.math.BigDecimal.class);
        // The crypto writer wraps the plain file writer; the assertions below show the id column
        // no longer holds its input value.
        IWritableBulkService writer = new CryptoWritableBulkServiceImpl(createWriter(crypted, written), crypto);
        // process() runs the whole transfer synchronously, so the output file is complete when it
        // is read back below.
        BulkServiceClientFactory.getInstance().createBulkServiceSynchronousClient("encrypt", Arrays.asList(createReader(in)),
            Arrays.asList(writer), null, new BulkServiceDataRecordEnricherImpl<IDataRecord>(), converter, null, new DataStructureComparator(),
            new BulkServiceClientConfig()).process();

        List<String> lines = Files.readAllLines(crypted.toPath());
        // One header line plus one line per input record: the input header is not copied as a
        // record.
        assertEquals(3, lines.size());
        assertEquals("counter,id,amount,timestamp", lines.get(0));
        String[] first = lines.get(1).split(",");
        assertEquals("1", first[0]);
        // Only inequality with "1" is checked, since the encrypted text depends on the cipher.
        assertFalse("1".equals(first[1]));
        assertEquals("12.5", first[2]);
        // parse throws ParseException if the field does not start with a date in this pattern,
        // which fails the test.
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(first[3]));
        // The counter numbers the records from 1, so the second record gets "2".
        assertEquals("2", lines.get(2).split(",")[0]);

        File plain = new File(folder.getRoot(), "plain.csv");
        IReadableBulkService reader = createReader(crypted);
        // This extra reader serves only to take the four-column structure, counter and timestamp
        // included, from the encrypted file's header for the plain writer.
        IBulkServiceDataStructure structure = reader.readDataStructure();
        // A fresh reader of the same file is wrapped for decryption; enricher, converter and
        // comparator are null here.
        BulkServiceClientFactory.getInstance().createBulkServiceSynchronousClient("decrypt",
            Arrays.asList((IReadableBulkService)new CryptoReadableBulkServiceImpl(createReader(crypted), crypto)),
            Arrays.asList(createWriter(plain, structure)), null, null, null, null, null, new BulkServiceClientConfig()).process();
        lines = Files.readAllLines(plain.toPath());
        // The text before the first comma (counter) and after the last (timestamp) is cut off,
        // leaving "id,amount"; lines.toString() shows the whole file if the check fails.
        assertEquals(lines.toString(), "1,12.5", lines.get(1).substring(lines.get(1).indexOf(',') + 1, lines.get(1).lastIndexOf(',')));
        assertEquals(lines.toString(), "2,7", lines.get(2).substring(lines.get(2).indexOf(',') + 1, lines.get(2).lastIndexOf(',')));
    }

    /**
     * An input field that the written structure lacks is skipped; the later fields keep their place.
     *
     * @throws Exception on error
     */
    @Test
    public void testEnrichSkipsExtraField() throws Exception
    {
        File in = new File(folder.getRoot(), "in.csv");
        // The extra column sits between id and amount, so amount is the third input field but the
        // second written one.
        Files.write(in.toPath(), "id,extra,amount\n1,x,12.50\n".getBytes(StandardCharsets.UTF_8));
        IBulkServiceDataStructure written = new BulkServiceDataStructureImpl(true, Arrays.asList(
            new DataFieldDefinition("id", true, String.class), new DataFieldDefinition("amount", true, String.class)));
        File out = new File(folder.getRoot(), "out.csv");
        BulkServiceClientFactory.getInstance().createBulkServiceSynchronousClient("enrich", Arrays.asList(createReader(in)),
            Arrays.asList(createWriter(out, written)), null, new BulkServiceDataRecordEnricherImpl<IDataRecord>(), null, null, null,
            new BulkServiceClientConfig()).process();
        // Without a converter the amount keeps its input text "12.50", and "x" does not appear.
        assertEquals("1,12.50", Files.readAllLines(out.toPath()).get(1));
    }

    /**
     * Creates a reader of a file with header line.
     *
     * @param file the file
     * @return the reader
     * @throws Exception on error
     */
    private static IReadableBulkService createReader(File file) throws Exception
    {
        DefaultBulkServiceDataRecordLineUnmarshaller unmarshaller = new DefaultBulkServiceDataRecordLineUnmarshaller(",");
        IReadableBulkService reader = BulkServiceFactory.getInstance().getReadableFileBulkService("r", file.getPath(), "UTF-8", 8192, 10, true,
            unmarshaller, unmarshaller);
        reader.open();
        // Records can only be unmarshalled once the structure is known, so this must follow open()
        // and reading the header.
        unmarshaller.setBulkServiceDataStructure(reader.readDataStructure());
        return reader;
    }

    /**
     * Creates a writer of a file with header line.
     *
     * @param file the file
     * @param structure the data structure
     * @return the writer
     * @throws Exception on error
     */
    private static IWritableBulkService createWriter(File file, IBulkServiceDataStructure structure) throws Exception
    {
        // The comma separator matches the split(",") in the assertions, and "\n" ends each written
        // line.
        DefaultBulkServiceDataRecordLineMarshaller marshaller = new DefaultBulkServiceDataRecordLineMarshaller(",", "\n");
        marshaller.setBulkServiceDataStructure(structure);
        return BulkServiceFactory.getInstance().getWritableFileBulkService("w", file.getPath(), "UTF-8", 10, true, marshaller);
    }
}

package torvatra.resource.bulkservice.excel.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.impl.BulkServiceDataStructureImpl;

/**
 * Tests the Excel services: records written to <code>file.xlsx#Sheet</code> (with header) and <code>file.xls#Sheet</code>
 * (without header) are read back equal.
 */
public class ExcelBulkServiceTest
{
    /** The temporary folder. */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The data structure. */
    private static final IBulkServiceDataStructure STRUCTURE = new BulkServiceDataStructureImpl(true, Arrays.asList(
        new DataFieldDefinition("name", true, String.class), new DataFieldDefinition("count", true, Integer.class),
        new DataFieldDefinition("time", true, Date.class)));

    /**
     * Writes and reads back with and without header.
     *
     * @throws Exception on error
     */
    @Test
    public void testWriteAndReadBack() throws Exception
    {
        List<IDataRecord> records = new ArrayList<IDataRecord>();
        records.add(createRecord(1, "first", 12, new Date(1500000000000L)));
        records.add(createRecord(2, "second", null, new Date(1600000000000L)));
        assertReadBack(new File(folder.getRoot(), "data.xlsx").getPath() + "#Sheet", true, records);
        assertReadBack(new File(folder.getRoot(), "data.xls").getPath() + "#Sheet", false, records);
    }

    /**
     * Appending adds the records after the rows of the sheet; overwriting leaves no old rows.
     *
     * @throws Exception on error
     */
    @Test
    public void testAppendAndOverwrite() throws Exception
    {
        String resource = new File(folder.getRoot(), "data.xls").getPath() + "#Sheet";
        write(resource, false, "first", "second");
        write(resource, true, "third");
        assertEquals("[first, second, third]", read(resource));
        write(resource, false, "fourth");
        assertEquals("[fourth]", read(resource));
    }

    /**
     * Every sheet is read: the listed sheets, or all sheets of the workbook; with header lines the header row of each sheet is
     * skipped.
     *
     * @throws Exception on error
     */
    @Test
    public void testReadAllSheets() throws Exception
    {
        String file = new File(folder.getRoot(), "sheets.xls").getPath();
        write(file + "#A", false, "first", "second");
        write(file + "#B", false, "third");
        assertEquals("[third, first, second]", read(file + "#A,B"));
        assertEquals("[third, first, second]", read(file));

        file = new File(folder.getRoot(), "sheets.xlsx").getPath();
        for (String sheet : new String[] { "A", "B" })
        {
            DefaultExcelRowMarshaller marshaller = new DefaultExcelRowMarshaller();
            marshaller.setBulkServiceDataStructure(STRUCTURE);
            WritableExcelBulkServiceImpl writer = new WritableExcelBulkServiceImpl("w", file + "#" + sheet, true, 10, marshaller);
            writer.open(false);
            writer.writeDataRecord(createRecord(1, sheet.toLowerCase(), 1, new Date(0)));
            writer.close();
        }
        DefaultExcelRowUnmarshaller unmarshaller = new DefaultExcelRowUnmarshaller();
        unmarshaller.setBulkServiceDataStructure(STRUCTURE);
        ReadableExcelBulkServiceImpl reader = new ReadableExcelBulkServiceImpl("r", file, 8192, 10, true, true, unmarshaller);
        reader.open();
        assertEquals("b", reader.readDataRecord().getRecordFieldList().get(0).getData());
        assertEquals("a", reader.readDataRecord().getRecordFieldList().get(0).getData());
        assertNull(reader.readDataRecord());
        assertEquals(2, reader.getNumberOfHeaderRecords());
        reader.close();
    }

    /**
     * A blank row, which the sheet does not store, is read as an empty line and skipped.
     *
     * @throws Exception on error
     */
    @Test
    public void testBlankRowIsSkipped() throws Exception
    {
        File file = new File(folder.getRoot(), "blank.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file))
        {
            Sheet sheet = workbook.createSheet("Sheet");
            sheet.createRow(0).createCell(0).setCellValue("first");
            sheet.createRow(2).createCell(0).setCellValue("third");
            workbook.write(out);
        }
        assertEquals("[first, third]", read(file.getPath() + "#Sheet"));
    }

    /**
     * Writes records with the given names.
     *
     * @param resource the resource
     * @param append true to append
     * @param names the names
     * @throws Exception on error
     */
    private void write(String resource, boolean append, String... names) throws Exception
    {
        DefaultExcelRowMarshaller marshaller = new DefaultExcelRowMarshaller();
        marshaller.setBulkServiceDataStructure(STRUCTURE);
        WritableExcelBulkServiceImpl writer = new WritableExcelBulkServiceImpl("w", resource, false, 10, marshaller);
        writer.open(append);
        for (String name : names)
        {
            writer.writeDataRecord(createRecord(1, name, 1, new Date(0)));
        }
        writer.close();
    }

    /**
     * Reads the names of all records.
     *
     * @param resource the resource
     * @return the names
     * @throws Exception on error
     */
    private String read(String resource) throws Exception
    {
        DefaultExcelRowUnmarshaller unmarshaller = new DefaultExcelRowUnmarshaller();
        unmarshaller.setBulkServiceDataStructure(STRUCTURE);
        ReadableExcelBulkServiceImpl reader = new ReadableExcelBulkServiceImpl("r", resource, 8192, 10, true, false, unmarshaller);
        reader.open();
        List<Object> names = new ArrayList<Object>();
        for (IDataRecord record = reader.readDataRecord(); record != null; record = reader.readDataRecord())
        {
            names.add(record.getRecordFieldList().get(0).getData());
        }
        reader.close();
        return "" + names;
    }

    /**
     * Writes the records and reads them back.
     *
     * @param resource the resource
     * @param header true with header line
     * @param records the records
     * @throws Exception on error
     */
    private void assertReadBack(String resource, boolean header, List<IDataRecord> records) throws Exception
    {
        DefaultExcelRowMarshaller marshaller = new DefaultExcelRowMarshaller();
        marshaller.setBulkServiceDataStructure(STRUCTURE);
        WritableExcelBulkServiceImpl writer = new WritableExcelBulkServiceImpl("w", resource, header, 10, marshaller);
        writer.open(false);
        for (IDataRecord record : records)
        {
            writer.writeDataRecord(record);
        }
        writer.close();
        assertEquals(records.size(), writer.getNumberOfWrittenRecords());

        DefaultExcelRowUnmarshaller unmarshaller = new DefaultExcelRowUnmarshaller();
        unmarshaller.setBulkServiceDataStructure(STRUCTURE);
        ReadableExcelBulkServiceImpl reader = new ReadableExcelBulkServiceImpl("r", resource, 8192, 10, true, header, unmarshaller);
        reader.open();
        if (header)
        {
            assertEquals("[name, count, time]", names(reader.readDataStructure()));
        }
        for (IDataRecord expected : records)
        {
            IDataRecord record = reader.readDataRecord();
            for (int i = 0; i < expected.getRecordFieldList().size(); i++)
            {
                assertEquals(expected.getRecordFieldList().get(i).getData(), record.getRecordFieldList().get(i).getData());
            }
        }
        assertNull(reader.readDataRecord());
        reader.close();
    }

    /**
     * Creates a record.
     *
     * @param number the record number
     * @param name the name
     * @param count the count
     * @param time the time
     * @return the record
     */
    private static IDataRecord createRecord(long number, String name, Integer count, Date time)
    {
        List<IDataField> fields = new ArrayList<IDataField>();
        fields.add(new DataField(STRUCTURE.getDataFieldDefinition(0), name));
        fields.add(new DataField(STRUCTURE.getDataFieldDefinition(1), count));
        fields.add(new DataField(STRUCTURE.getDataFieldDefinition(2), time));
        return new DataRecord(number, fields);
    }

    /**
     * Returns the field names of a data structure.
     *
     * @param structure the data structure
     * @return the names
     */
    private static String names(IBulkServiceDataStructure structure)
    {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < structure.getNumberOfDataFields(); i++)
        {
            names.add(structure.getDataFieldDefinition(i).getFieldName());
        }
        return "" + names;
    }
}

/*
 * Builds a workbook with the Excel helpers in a temporary folder, writes one formatted sheet, then
 * reads the file back with the jxl reader to check sheet names, cell contents, font, colour and
 * sizes. Writing has to be finished with ExcelWorkbook.close before Workbook.getWorkbook opens the
 * same path.
 */
package torvatra.util.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.SimpleLogInformation;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Writes a formatted sheet with the Excel helpers and reads it back.
 */
public class ExcelSheetTest
{
    /**
     * Gives each run a fresh root directory that JUnit deletes afterwards, so the path never holds
     * an earlier result.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes title, header and data cells with column widths into a new file in a new directory.
     * @throws Exception in case of an error
     */
    @Test
    public void testWriteAndRead() throws Exception
    {
        // The out subdirectory does not exist yet, so the write has to go into a directory that is
        // created first.
        File file = new File(folder.getRoot(), "out/doc.xls");
        ExcelFont font = new ExcelFont("Arial", 8, 24, true);
        WritableWorkbook workbook = ExcelWorkbook.getWorkbook(file.getPath(), true);
        ModelTransformationResult result = new ModelTransformationResult(new SimpleLogInformation("test"));
        WritableSheet sheet = ExcelSheet.createExcelSheet(result, workbook, "schema");
        // A second sheet with the same name; the sheet names read back show that it is stored as
        // schema_2 rather than replacing the first.
        ExcelSheet.createExcelSheet(result, workbook, "schema");
        ExcelSheet.initializeSheet(sheet, false);
        ExcelSheet.setBlankWhiteSheet(sheet, 1.0, font.getBlankWhiteFormat());
        ExcelSheet.addDataToSheet(sheet, "Title", 0, 0, font.getTitleFormat());
        ExcelSheet.addDataToSheet(sheet, "Name", 0, 2, font.getHeaderFormat());
        ExcelSheet.addDataToSheet(sheet, "TABLE_A", 0, 3, font.getDataFormat());
        ExcelSheet.setColumnView(sheet, 0, 20.0, font.getBlankWhiteFormat());
        // A row height of 20.0 is read back below as 400, twenty times the given value.
        ExcelSheet.setRowView(sheet, 2, 20.0);
        ExcelWorkbook.close(workbook);

        Workbook read = Workbook.getWorkbook(file);
        try
        {
            assertEquals("[schema, schema_2]", java.util.Arrays.toString(read.getSheetNames()));
            Sheet s = read.getSheet(0);
            assertEquals("Title", s.getCell(0, 0).getContents());
            Cell header = s.getCell(0, 2);
            assertEquals("Name", header.getContents());
            // 400 is the normal font weight, so a higher value shows that the header format is
            // bold.
            assertTrue(header.getCellFormat().getFont().getBoldWeight() > 400);
            assertEquals(Colour.GREY_25_PERCENT, header.getCellFormat().getBackgroundColour());
            // 24 is the third ExcelFont argument and comes back as the title font size.
            assertEquals(24, s.getCell(0, 0).getCellFormat().getFont().getPointSize());
            assertEquals("TABLE_A", s.getCell(0, 3).getContents());
            assertEquals(20, s.getColumnView(0).getDimension());
            assertEquals(400, s.getRowView(2).getSize());
        }
        finally
        {
            read.close();
        }
    }
}

package torvatra.util.excel;

import jxl.CellView;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import torvatra.logger.Logger;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Helper to create, lay out and fill the sheets of a workbook. Write errors are logged, not
 * thrown.
 */
public final class ExcelSheet
{
    private static final Logger LOG = Logger.getLogger(ExcelSheet.class);

    /** The maximum length of a sheet name */
    private static final int MAX_SHEET_NAME_LENGTH = 31;

    /** The number of columns of a sheet */
    private static final int MAX_COLUMNS = 256;

    /** The default column width in characters */
    private static final int DEFAULT_COLUMN_WIDTH = 8;

    /**
     * Constructor, only static methods.
     */
    private ExcelSheet()
    {
    }

    /**
     * Creates a new sheet at the end of the workbook. A name longer than 31 characters is cut,
     * and a name already used gets a number appended; both are reported as warning.
     * @param result the result to add warnings to
     * @param workbook the workbook
     * @param sheetName the sheet name
     * @return the sheet
     */
    public static WritableSheet createExcelSheet(ModelTransformationResult result, WritableWorkbook workbook, String sheetName)
    {
        String name = sheetName;
        // A null sheet name throws a NullPointerException here. For example, a 35-character name
        // is cut to its first 31 characters.
        if (name.length() > MAX_SHEET_NAME_LENGTH)
        {
            name = name.substring(0, MAX_SHEET_NAME_LENGTH);
            result.addWarn("The sheet name " + sheetName + " is cut to " + name + ".");
        }
        String uniqueName = name;
        // Numbering starts at 2. If "Data" is taken, the tries are "Data_2", "Data_3", and so on.
        // Each try is built from the base name, and the base is shortened so that it plus the
        // suffix stays within 31 characters. A 31-character name with "_2" keeps 29 characters of
        // the base.
        for (int i = 2; workbook.getSheet(uniqueName) != null; i++)
        {
            String suffix = "_" + i;
            uniqueName = name.substring(0, Math.min(name.length(), MAX_SHEET_NAME_LENGTH - suffix.length())) + suffix;
        }
        if (!uniqueName.equals(name))
        {
            result.addWarn("The sheet name " + name + " exists already, the sheet is named " + uniqueName + ".");
        }
        LOG.debug("Create sheet " + uniqueName + ".");
        // Using the current sheet count as the index appends the sheet at the end.
        return workbook.createSheet(uniqueName, workbook.getNumberOfSheets());
    }

    /**
     * Initializes the sheet settings.
     * @param sheet the sheet
     * @param showGridLines true to show the grid lines
     */
    public static void initializeSheet(WritableSheet sheet, boolean showGridLines)
    {
        sheet.getSettings().setShowGridLines(showGridLines);
        sheet.getSettings().setDefaultColumnWidth(DEFAULT_COLUMN_WIDTH);
    }

    /**
     * Gives all columns of the sheet the format (e.g. a blank white format) and the width.
     * @param sheet the sheet
     * @param widthFactor the column width as factor of the default column width
     * @param format the format
     */
    public static void setBlankWhiteSheet(WritableSheet sheet, double widthFactor, WritableCellFormat format)
    {
        // All 256 columns are set, so the format also covers columns beyond those that hold data.
        for (int column = 0; column < MAX_COLUMNS; column++)
        {
            setColumnView(sheet, column, widthFactor * DEFAULT_COLUMN_WIDTH, format);
        }
    }

    /**
     * Sets the width and format of a column.
     * @param sheet the sheet
     * @param column the column
     * @param width the width in characters
     * @param format the format
     */
    public static void setColumnView(WritableSheet sheet, int column, double width, WritableCellFormat format)
    {
        CellView view = new CellView();
        // Column widths are given in 1/256 of a character. For example, 1.5 times the default of 8
        // gives 12 characters, which is 3072.
        view.setSize((int) Math.round(width * 256));
        view.setFormat(format);
        sheet.setColumnView(column, view);
    }

    /**
     * Sets the height of a row.
     * @param sheet the sheet
     * @param row the row
     * @param height the height in points
     */
    public static void setRowView(WritableSheet sheet, int row, double height)
    {
        try
        {
            // Row heights are given in 1/20 of a point, so 15 points is 300.
            sheet.setRowView(row, (int) Math.round(height * 20));
        }
        catch (WriteException e)
        {
            LOG.warn("Could not set the height of row " + row + ": " + e.getMessage(), e);
        }
    }

    /**
     * Writes a text cell.
     * @param sheet the sheet
     * @param data the text
     * @param column the column
     * @param row the row
     * @param format the format
     */
    public static void addDataToSheet(WritableSheet sheet, String data, int column, int row, WritableCellFormat format)
    {
        try
        {
            sheet.addCell(new Label(column, row, data, format));
        }
        catch (WriteException e)
        {
            LOG.warn("Could not write cell " + column + "/" + row + ": " + e.getMessage(), e);
        }
    }
}

package torvatra.util.excel;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WriteException;

import torvatra.logger.Logger;

/**
 * The cell formats of a sheet, all with one font: the title (large, bold), the header (bold, grey
 * background), the data and a blank white format for empty cells.
 */
public class ExcelFont
{
    private static final Logger LOG = Logger.getLogger(ExcelFont.class);

    /** The format of the title */
    private WritableCellFormat titleFormat;

    /** The format of the header cells */
    private WritableCellFormat headerFormat;

    /** The format of the data cells */
    private WritableCellFormat dataFormat;

    /** The format of the empty cells */
    private WritableCellFormat blankWhiteFormat;

    /**
     * Constructor with the font Arial, data size 10, title size 16 and borders.
     */
    public ExcelFont()
    {
        // The defaults are Arial, data size 10, title size 16, with borders.
        this("Arial", 10, 16, true);
    }

    /**
     * Constructor.
     * @param fontName the font name, e.g. Arial
     * @param dataFontSize the font size of the header and data cells
     * @param titleFontSize the font size of the title
     * @param border true to draw thin borders around the header and data cells
     */
    public ExcelFont(String fontName, int dataFontSize, int titleFontSize, boolean border)
    {
        WritableFont.FontName name = WritableFont.createFont(fontName);
        // Each format gets its own font object. A later change to one format therefore never shows
        // in another.
        titleFormat = new WritableCellFormat(new WritableFont(name, titleFontSize, WritableFont.BOLD));
        headerFormat = new WritableCellFormat(new WritableFont(name, dataFontSize, WritableFont.BOLD));
        dataFormat = new WritableCellFormat(new WritableFont(name, dataFontSize, WritableFont.NO_BOLD));
        // This has the same font as the data format but is a separate object. The borders and top
        // alignment set on the data format do not reach the blank cells.
        blankWhiteFormat = new WritableCellFormat(new WritableFont(name, dataFontSize, WritableFont.NO_BOLD));
        // The formats are created before this block, so the getters never return null. If a setter
        // throws, the warning is logged and the formats keep only the settings made before that
        // call.
        try
        {
            titleFormat.setBackground(Colour.WHITE);
            headerFormat.setBackground(Colour.GREY_25_PERCENT);
            headerFormat.setAlignment(Alignment.CENTRE);
            dataFormat.setVerticalAlignment(VerticalAlignment.TOP);
            dataFormat.setBackground(Colour.WHITE);
            blankWhiteFormat.setBackground(Colour.WHITE);
            // Only header and data cells get borders. The title and blank cells never do.
            if (border)
            {
                headerFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
                dataFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
            }
        }
        catch (WriteException e)
        {
            LOG.warn("Could not initialize the cell formats: " + e.getMessage(), e);
        }
    }

    /**
     * Gets the title format.
     * @return the title format
     */
    public WritableCellFormat getTitleFormat()
    {
        return titleFormat;
    }

    /**
     * Gets the header format.
     * @return the header format
     */
    public WritableCellFormat getHeaderFormat()
    {
        return headerFormat;
    }

    /**
     * Gets the data format.
     * @return the data format
     */
    public WritableCellFormat getDataFormat()
    {
        return dataFormat;
    }

    /**
     * Gets the format of the empty cells: white background, no border.
     * @return the blank white format
     */
    public WritableCellFormat getBlankWhiteFormat()
    {
        return blankWhiteFormat;
    }
}

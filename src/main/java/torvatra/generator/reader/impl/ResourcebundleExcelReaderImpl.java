package torvatra.generator.reader.impl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import torvatra.generator.dto.excel.ICell;
import torvatra.generator.dto.excel.IRow;
import torvatra.generator.dto.excel.ISheet;
import torvatra.generator.dto.properties.ILanguageProperties;
import torvatra.generator.reader.IResourcebundleExcelReader;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.web.util.WebTextUtils;

/**
 * Reads the resource bundle definitions of an Excel file (.xls, read with jxl).<br>
 * Layout of each sheet:
 * <ul>
 * <li>The first row is the header: the first column names the key column (its text is not used), every further
 * column with a text is a language and the text is its key, e.g. <code>de</code> or <code>en</code>.</li>
 * <li>Each further row is one line of the bundle, selected by the text of its first column:
 * <ul>
 * <li>empty: a new line;</li>
 * <li>starting with <code>#</code>: a text line, taken as it is;</li>
 * <li>only digits: a reference line with this number;</li>
 * <li>any other text: the key, with the value of each language in the language's column (an empty cell gives no
 * value, so a sheet read as base of the reference sheet keeps the reference value there).</li>
 * </ul>
 * </li>
 * </ul>
 * The values are HTML encoded if requested, and characters the output encoding cannot hold are written as
 * <code>&#92;uXXXX</code>.
 */
public class ResourcebundleExcelReaderImpl implements IResourcebundleExcelReader
{
  private static final Logger LOG = Logger.getLogger(ResourcebundleExcelReaderImpl.class);

  /** The encoding of the 8-bit texts of an Excel file, used when no input encoding is given. */
  private static final String DEFAULT_INPUT_ENCODING = "Cp1252";

  /** The prefix of a text line in the key column. */
  private static final String TEXT_PREFIX = "#";

  /** The log information. */
  private LogInformation logInfo;

  /** The encoding of the Excel file, null for the default (Cp1252). */
  private String inputEncoding;

  /** The encoder of the output encoding, null to keep all characters. */
  private CharsetEncoder outputEncoder;

  /** True to HTML encode the values. */
  private boolean doHTMLEncode;

  /** The name of the opened file. */
  private String filename;

  /** The timestamp of the opened file. */
  private Date fileTimestamp;

  /** The opened workbook. */
  private Workbook workbook;

  /**
   * Constructor.
   * @param logInfo the log information
   * @param inputEncoding the encoding of the Excel file, null for the default (Cp1252)
   * @param outputEncoding the encoding of the resource bundles, null to keep all characters
   * @param doHTMLEncode true to HTML encode the values
   */
  public ResourcebundleExcelReaderImpl(LogInformation logInfo, String inputEncoding, String outputEncoding, boolean doHTMLEncode)
  {
    this.logInfo = logInfo;
    this.inputEncoding = inputEncoding;
    this.doHTMLEncode = doHTMLEncode;
    if (outputEncoding != null)
    {
      // An unknown or unsupported output encoding fails here, at construction. The encoder is a
      // CharsetEncoder, which keeps state, so one reader should not prepare values from several
      // threads at once.
      this.outputEncoder = Charset.forName(outputEncoding).newEncoder();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void open(String filename) throws IOException
  {
    File file = new File(filename);
    WorkbookSettings settings = new WorkbookSettings();
    // jxl decodes the 8-bit texts of the file with this encoding.
    settings.setEncoding((inputEncoding != null) ? inputEncoding : DEFAULT_INPUT_ENCODING);

    LOG.debug(logInfo, "Open excel file " + filename + "...");
    try
    {
      // BiffException is wrapped in an IOException to fit the interface.
      workbook = Workbook.getWorkbook(file, settings);
    }
    catch (BiffException e)
    {
      throw new IOException("Could not read the excel file " + filename + ": " + e.getMessage(), e);
    }
    // The name and timestamp are set only after the workbook has opened. A failed open leaves the
    // values of the previous file.
    this.filename = filename;
    this.fileTimestamp = new Date(file.lastModified());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() throws IOException
  {
    if (workbook != null)
    {
      workbook.close();
      // Once workbook is null, getNumberOfSheets returns 0 and getSheets is empty.
      workbook = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFilename()
  {
    return filename;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Date getFileTimestamp()
  {
    return fileTimestamp;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getNumberOfSheets()
  {
    if (workbook == null)
    {
      return 0;
    }
    return workbook.getNumberOfSheets();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ISheet> getSheets()
  {
    List<ISheet> sheets = new ArrayList<ISheet>();
    // The sheets are wrapped anew on each call, in file order.
    for (int i = 0; i < getNumberOfSheets(); i++)
    {
      sheets.add(new Sheet(workbook.getSheet(i)));
    }
    return sheets;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void processSheet(ILanguageProperties languageProperties, ISheet sheet) throws IOException
  {
    // language columns: the excel column and the position of its language
    List<Integer> columns = new ArrayList<Integer>();
    List<String> languages = new ArrayList<String>();
    // An empty sheet has no header, finds no language and so throws below.
    IRow header = (sheet.getNumberOfRows() > 0) ? sheet.getRow(0) : null;
    // Column 0 is the key column and is skipped. The language index passed to addKeyValue is the
    // position in languages, not the Excel column. For example, a header of key, de, empty, en
    // gives columns [1, 3] for the languages at positions 0 and 1.
    for (int column = 1; (header != null) && (column < header.getNumberOfCells()); column++)
    {
      String lang = getContent(header, column);
      if (lang.isEmpty())
      {
        continue;
      }
      // For a repeated language, the first column wins and later ones are ignored.
      if (languages.contains(lang))
      {
        LOG.warn(logInfo, "Sheet " + sheet.getName() + ": the language " + lang + " is defined twice, ignore column " + (column + 1) + "!");
        continue;
      }
      languages.add(lang);
      columns.add(Integer.valueOf(column));
      languageProperties.addLanguage(lang, lang);
    }
    if (languages.isEmpty())
    {
      throw new IOException("The sheet " + sheet.getName() + " of " + filename + " has no header row with a language!");
    }

    LOG.debug(logInfo, "Sheet " + sheet.getName() + ": languages " + languages + ", " + (sheet.getNumberOfRows() - 1) + " line(s).");
    for (int rowNumber = 1; rowNumber < sheet.getNumberOfRows(); rowNumber++)
    {
      IRow row = sheet.getRow(rowNumber);
      // The key is trimmed, so a cell of only spaces starts a new line, and a text line is passed
      // on trimmed.
      String key = getContent(row, 0);
      if (key.isEmpty())
      {
        languageProperties.addNewline();
      }
      else if (key.startsWith(TEXT_PREFIX))
      {
        languageProperties.addText(key);
      }
      else if (key.matches("[0-9]+"))
      {
        languageProperties.addReference(key);
      }
      else
      {
        for (int i = 0; i < columns.size(); i++)
        {
          // Values are not trimmed, so surrounding spaces are kept and a cell of only spaces still
          // counts as a value.
          String value = getRawContent(row, columns.get(i).intValue());
          if (!value.isEmpty())
          {
            languageProperties.addKeyValue(i, key, prepareValue(value));
          }
        }
      }
    }
  }

  /**
   * Gets the trimmed content of a cell.
   * @param row the row, can be null
   * @param column the column
   * @return the trimmed content, empty if there is no cell
   */
  private String getContent(IRow row, int column)
  {
    return getRawContent(row, column).trim();
  }

  /**
   * Gets the content of a cell.
   * @param row the row, can be null
   * @param column the column
   * @return the content, empty if there is no cell
   */
  private String getRawContent(IRow row, int column)
  {
    // A row may have fewer cells than the header; a missing cell or a null content reads as empty.
    if ((row == null) || (column >= row.getNumberOfCells()) || (row.getCell(column).getContent() == null))
    {
      return "";
    }
    return row.getCell(column).getContent();
  }

  /**
   * Prepares a value for the resource bundle: HTML encoded if requested, and characters the output encoding cannot
   * hold written as <code>&#92;uXXXX</code>.
   * @param value the value
   * @return the prepared value
   */
  private String prepareValue(String value)
  {
    String result = value;
    if (doHTMLEncode)
    {
      // HTML encoding runs first, so the check and the escapes below apply to its output.
      result = WebTextUtils.getInstance().htmlEncode(result);
    }
    // Values that fit the encoding as a whole skip the check of each character.
    if ((outputEncoder == null) || outputEncoder.canEncode(result))
    {
      return result;
    }

    // Each char is checked on its own. A lone surrogate cannot be encoded, so a character outside
    // the BMP is written as two escapes. The extra 16 leaves room for a few escapes, each 6 chars
    // in place of 1.
    StringBuilder buffer = new StringBuilder(result.length() + 16);
    for (int i = 0; i < result.length(); i++)
    {
      char c = result.charAt(i);
      if (outputEncoder.canEncode(c))
      {
        buffer.append(c);
      }
      else
      {
        buffer.append(String.format("\\u%04X", Integer.valueOf(c)));
      }
    }
    return buffer.toString();
  }

  /**
   * A sheet of the workbook.
   */
  private static class Sheet implements ISheet
  {
    /** The jxl sheet. */
    private jxl.Sheet sheet;

    /**
     * Constructor.
     * @param sheet the jxl sheet
     */
    Sheet(jxl.Sheet sheet)
    {
      this.sheet = sheet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
      return sheet.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfRows()
    {
      return sheet.getRows();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRow getRow(int rowNumber)
    {
      return new Row(sheet.getRow(rowNumber));
    }
  }

  /**
   * A row of a sheet.
   */
  private static class Row implements IRow
  {
    /** The jxl cells. */
    private jxl.Cell[] cells;

    /**
     * Constructor.
     * @param cells the jxl cells
     */
    Row(jxl.Cell[] cells)
    {
      this.cells = cells;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICell getCell(int columnNumber)
    {
      // An index beyond the cells throws, so callers check getNumberOfCells first.
      return new Cell(cells[columnNumber]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfCells()
    {
      return cells.length;
    }
  }

  /**
   * A cell of a row.
   */
  private static class Cell implements ICell
  {
    /** The jxl cell. */
    private jxl.Cell cell;

    /**
     * Constructor.
     * @param cell the jxl cell
     */
    Cell(jxl.Cell cell)
    {
      this.cell = cell;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContent()
    {
      return cell.getContents();
    }
  }
}

package torvatra.model.database.impl.transformation.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.List;

import torvatra.io.ChannelUtil;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelVersion;
import torvatra.model.database.IBaseDBObject;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBDomain;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntityCheckConstraint;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.IIndex;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.FileAccess;
import torvatra.util.excel.ExcelFont;
import torvatra.util.excel.ExcelSheet;
import torvatra.util.excel.ExcelWorkbook;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.Colour;
import jxl.format.Orientation;
import jxl.format.VerticalAlignment;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Extracts the description information from the database model and stores them into an excel file.
 * <br>The following timestamp format is used: <b>{@value #TIMESTAMP_FORMAT}</b>
 * <br>The following parameters are supported:
 * <ul>
 *   <li><b>processSchema = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the schema comments into the excel file.
 *   <li><b>processDomain = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the domain comments into the excel file.
 *   <li><b>processSequence = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the sequence comments into the excel file.
 *   <li><b>processTable = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the table comments into the excel file.
 *       <br>If enabled all <i>attributes, triggers and indices</i> of the table will also be processed.
 *   <li><b>processView = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the view comments into the excel file.
 *   <li><b>processTrigger = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the trigger comments into the excel file (if "processTable" is enabled).
 *   <li><b>processIndex = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the index comments into the excel file (if "processTable" is enabled).
 *   <li><b>processRelationship = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the relationship comments into the excel file.
 *   <li><b>processConstraint = [true|false] (optional, default is "true")</b>
 *       <br>Enables the creation of the constraint comments into the excel file (if "processTable" is enabled).
 *   <li><b>titleFontSize = [String] (optional, default is "24")</b>
 *       <br>Defines the size of the title font.
 *   <li><b>dataFontSize = [String] (optional, default is "8")</b>
 *       <br>Defines the size of the data font.
 *   <li><b>dataHeaderBackground = [String] (optional, default is none)</b>
 *       <br>Defines the background color of the database object headers as an internal colour value.
 * </ul>
 */
public class ExportDatabaseDescriptionTransformationPlugin extends AbstractDatabaseTransformationModelPlugin
{
  /** The logger instance. */
  private final static Logger log = Logger.getLogger(ExportDatabaseDescriptionTransformationPlugin.class);

  /** The timestamp format in the excel file.*/
  private final static String TIMESTAMP_FORMAT = "dd.MM.yyyy HH:mm:ss";

  /** Holds the start row of the database description.*/
  private final static int START_ROW = 6;

  /** Holds the start column of the database description.*/
  private final static int START_COLUMN = 0;

  /**
   * Each constant gets its own narrow flag column in the sheet, between the name column and the
   * description column.
   */
  enum DBObjectType
  {
    SCHEMA,
    DOMAIN,
    TABLE,
    VIEW,
    INDEX,
    TRIGGER,
    SEQUENCE,
    ATTRIBUTE,
    CHECK_CONSTRAINT,
    UNIQUE_CONSTRAINT,
    RELATIONSHIP;
  }

  /**
   * The column order of the type flags follows the enum declaration order, so reordering or adding
   * constants shifts the sheet layout; prepareSheet and storeDescription both rely on this same
   * array.
   */
  private static final DBObjectType[] dbObjectTypes = DBObjectType.class.getEnumConstants();

  private String outputFile;
  private WritableWorkbook workbook;
  private WritableSheet currentSheet;
  private int currentRow;
  private int descriptionColumn = 0;
  private ExcelFont font = new ExcelFont();
  private WritableCellFormat infoFormat;
  private WritableCellFormat headerFormat;
  private WritableCellFormat crossFormat;
  private WritableCellFormat dataFormat;
  private WritableCellFormat indentFormat;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInformation)
  {
    boolean initialized = super.initialize(modelConfiguration, pluginConfiguration, verbose, logInformation);

    return initialized;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    String fontName = getPluginConfiguration().getProperty("fontName", "Arial");
    int titleFontSize = getPluginConfiguration().getPropertyAsInteger("titleFontSize", "24");
    int dataFontSize = getPluginConfiguration().getPropertyAsInteger("dataFontSize", "8");
    font = new ExcelFont(fontName, dataFontSize, titleFontSize, true);

    infoFormat = new WritableCellFormat(font.getDataFormat());
    crossFormat = new WritableCellFormat(font.getDataFormat());
    dataFormat = new WritableCellFormat(font.getDataFormat());
    try
    {
      dataFormat.setWrap(true);
      // Copied from dataFormat after wrapping is enabled, so indented cells wrap as well.
      indentFormat = new WritableCellFormat(dataFormat);
      indentFormat.setIndentation(1);

      infoFormat.setBackground(Colour.WHITE);
      infoFormat.setBorder(Border.NONE, null);
      infoFormat.setIndentation(1);
      crossFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
      crossFormat.setAlignment(Alignment.CENTRE);

      headerFormat = new WritableCellFormat(font.getHeaderFormat());
      headerFormat.setVerticalAlignment(VerticalAlignment.TOP);
      headerFormat.setOrientation(Orientation.VERTICAL);
      // The background is set only when the property is non-empty; the value is read as an integer
      // and mapped through the library's internal colour table.
      if( getPluginConfiguration().getProperty("dataHeaderBackground", "").length() > 0)
      {
        int color = getPluginConfiguration().getPropertyAsInteger("dataHeaderBackground", "");

        headerFormat.setBackground(Colour.getInternalColour(color));
      }
    }
    catch(WriteException exception)
    {
      log.warn(getLogInformation(), "Could not initialize the format information!", exception);
    }

    // calculate file name
    String name =  new File(currentInputModel.getModelInformation().getFileName()).getName();
    // Only strips an extension when the dot is not the first character, so a hidden-style name
    // like ".model" keeps its full name.
    int idx = name.lastIndexOf('.');
    if( idx > 0)
    {
      name = name.substring(0, idx);
    }

    // Output is always an .xls named after the model file's base name plus "-db-doc", placed in
    // the configured output model path; e.g. "model/shop.sql" becomes
    // "<outputPath>/shop-db-doc.xls".
    outputFile = getPluginConfiguration().getOutputModelPath() +"/" + name + "-db-doc.xls";
    log.debug(modelTransformationResult, "Create excel sheet " + outputFile + ".");
    // Reset per traversal so a sheet from a previous model is never written into the new workbook.
    currentSheet = null;
    workbook = null;

    try
    {
      workbook = ExcelWorkbook.getWorkbook(outputFile, true);
    }
    catch(Throwable exception)
    {
      workbook = null;
      modelTransformationResult.addWarn("Could not open excel file: " + outputFile + "!", exception);
      log.warn(getLogInformation(), "Could not open excel file: " + outputFile + "!", exception);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    if( workbook == null )
    {
      return; // nothing to do
    }

    // Relationships are written here, after all schemas and tables, so they land on the last sheet
    // created; if no sheet exists storeDescription drops them.
    if( getPluginConfiguration().getPropertyAsBoolean("processRelationship", "true") )
    {
      List<IDBRelationship> relationships = currentInputModel.getDatabaseRelationShips();
      if( relationships != null )
      {
        for( IDBRelationship relationship : relationships )
        {
          storeDescription(DBObjectType.RELATIONSHIP, relationship, false);
        }
      }
    }

    log.debug(modelTransformationResult, "Close excel sheet " + outputFile + ".");
    if( currentSheet != null )
    {
      // The workbook is written and closed only if at least one schema created a sheet; with no
      // schema visited the opened workbook is dropped without closing.
      ExcelWorkbook.close(workbook);
    }
    currentSheet = null;
    workbook = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean visitSchema(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ISchema schema, ModelTransformationResult modelTransformationResult)
  {
    if( workbook == null )
    {
      return false; // nothing to do
    }

    IModelInformation modelInfo = currentInputModel.getModelInformation();

    // the sheet name = schema name
    String sheetName = "" + schema.getName();
    // The formatter is created per call because SimpleDateFormat is not thread safe and keeps
    // internal state.
    SimpleDateFormat format = new SimpleDateFormat(ExportDatabaseDescriptionTransformationPlugin.TIMESTAMP_FORMAT);
    // Blank schema names fall back to "<default>", since a sheet needs a non-empty name.
    if( sheetName == null || sheetName.trim().length() == 0 )
    {
      sheetName = "<default>";
    }

    // Version text joins number and label with " / " only when both are present, e.g. "1.2 /
    // release"; with neither it stays empty.
    String version = "";
    IModelVersion modelVersion = modelInfo.getVersion();
    if( modelVersion != null )
    {
      if( modelVersion.getVersionNumber() != null )
      {
        version += modelVersion.getVersionNumber().toString();
      }
      if( modelVersion.getVersionLabel() != null )
      {
        if( version.length() > 0 )
        {
          version += " / ";
        }
        version += modelVersion.getVersionLabel().toString();
      }
    }

    // create a new excel sheet
    currentSheet = ExcelSheet.createExcelSheet(modelTransformationResult, workbook, sheetName);
    // A missing version or date yields an empty date cell instead of failing.
    String date = (modelVersion != null && modelVersion.getDate() != null) ? format.format(modelVersion.getDate()) : "";
    prepareSheet(sheetName, modelInfo.getAuthor(), version, date, modelInfo.getModelName(), modelInfo.getFileName());

    // store the schema description
    if( getPluginConfiguration().getPropertyAsBoolean("processSchema", "true") )
    {
      storeDescription(DBObjectType.SCHEMA, schema.getName(), schema.getDescription(), false);
    }
    if( getPluginConfiguration().getPropertyAsBoolean("processDomain", "true") && schema.getDomains() != null)
    {
      for( IDBDomain domain : schema.getDomains() )
      {
        storeDescription(DBObjectType.DOMAIN, domain, false);
      }
    }
    if( getPluginConfiguration().getPropertyAsBoolean("processSequence", "true") && schema.getSequences() != null)
    {
      for( ISequence seq : schema.getSequences() )
      {
        storeDescription(DBObjectType.SEQUENCE, seq, true);
      }
    }

    // Returns the superclass result so traversal continues into the schema's tables and views.
    return super.visitSchema(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, schema, modelTransformationResult);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean visitView(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, IView view, ModelTransformationResult modelTransformationResult)
  {
    if( workbook == null )
    {
      return false; // nothing to do
    }

    if( getPluginConfiguration().getPropertyAsBoolean("processView", "true") )
    {
      storeDescription(DBObjectType.VIEW, view, false);
    }
    // Views have no child objects written here, so traversal stops.
    return false; // do not traverse further
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, ITable table, ModelTransformationResult modelTransformationResult)
  {
    if( workbook == null )
    {
      return false; // nothing to do
    }

    if( getPluginConfiguration().getPropertyAsBoolean("processTable", "true") )
    {
      storeDescription(DBObjectType.TABLE, table, false);

      // Attributes are written whenever tables are processed; unlike triggers and indices they
      // have no separate switch.
      if( table.getAttributes() != null)
      {
        for( IDBAttribute dbAttr : table.getAttributes() )
        {
          storeDescription(DBObjectType.ATTRIBUTE, dbAttr, true);
        }
      }
      if( getPluginConfiguration().getPropertyAsBoolean("processTrigger", "true") && table.getTriggers() != null)
      {
        for( ITrigger trigger : table.getTriggers() )
        {
          storeDescription(DBObjectType.TRIGGER, trigger, true);
        }
      }
      if( getPluginConfiguration().getPropertyAsBoolean("processIndex", "true") && table.getIndex() != null)
      {
        for( IIndex index : table.getIndex() )
        {
          storeDescription(DBObjectType.INDEX, index, true);
        }
      }
      if( getPluginConfiguration().getPropertyAsBoolean("processConstraint", "true") && table.getCheckConstraints() != null)
      {
        for( IEntityCheckConstraint constraint : table.getCheckConstraints() )
        {
          storeDescription(DBObjectType.CHECK_CONSTRAINT, constraint, true);
        }
      }
      // Check and unique constraints share the single "processConstraint" switch.
      if( getPluginConfiguration().getPropertyAsBoolean("processConstraint", "true") && table.getUniqueConstraints() != null)
      {
        for( IEntityUniqueConstraint constraint : table.getUniqueConstraints() )
        {
          storeDescription(DBObjectType.UNIQUE_CONSTRAINT, constraint, true);
        }
      }
    }
    // The table's children were already written above, so returning false avoids visiting them a
    // second time.
    return false; // do not traverse further, since we already did it
  }

  /**
   * Prepares the sheet for the content generation.
   * @param schemaName the schema name
   * @param author the model author
   * @param version the version information
   * @param date the last modification date
   * @param modelName the model name
   * @param fileName the model database script
   */
  protected void prepareSheet(String schemaName, String author, String version, String date, String modelName, String fileName)
  {
    if(workbook== null)
    {
      return;
    }

    // general model information
    ExcelSheet.initializeSheet(currentSheet, false);
    ExcelSheet.setBlankWhiteSheet(currentSheet, 1.0, font.getBlankWhiteFormat());

    // Rows 0 to 5 hold the title and five info lines, which is why START_ROW is 6; changing the
    // number of info lines requires moving START_ROW too.
    currentRow = 0;
    ExcelSheet.addDataToSheet(currentSheet, "Database description of schema " + schemaName, 0, currentRow, font.getTitleFormat());
    ExcelSheet.addDataToSheet(currentSheet, "Author: " + author, 0, currentRow + 1, infoFormat);
    ExcelSheet.addDataToSheet(currentSheet, "Version: " + version, 0, currentRow + 2, infoFormat);
    ExcelSheet.addDataToSheet(currentSheet, "Date: " + date, 0, currentRow + 3, infoFormat);
    ExcelSheet.addDataToSheet(currentSheet, "Name: " + modelName, 0, currentRow + 4, infoFormat);
    ExcelSheet.addDataToSheet(currentSheet, "Filename: " + fileName, 0, currentRow + 5, infoFormat);

    // set up of column names
    currentRow = START_ROW;
    // Reset per sheet, since the loop below counts it up again for every new schema sheet.
    descriptionColumn = 0;
    ExcelSheet.addDataToSheet(currentSheet, "Name", START_COLUMN, currentRow, font.getHeaderFormat());
    ExcelSheet.setColumnView(currentSheet, START_COLUMN, 20.0, font.getBlankWhiteFormat());
    // The header row is taller because the type names below are written with vertical orientation.
    ExcelSheet.setRowView(currentSheet, currentRow, 20.0);

    if( dbObjectTypes != null )
    {
      for( int i = 0; i < dbObjectTypes.length; ++i )
      {
        // Flag columns are kept at width 2 so only an "X" fits; the rotated header text carries
        // the type name.
        ExcelSheet.setColumnView(currentSheet, START_COLUMN + i + 1, 2.0, font.getBlankWhiteFormat());
        ExcelSheet.addDataToSheet(currentSheet, dbObjectTypes[i].toString(), START_COLUMN + i + 1, currentRow, headerFormat);
        ++descriptionColumn;
      }
    }
    // After the loop descriptionColumn equals the number of types; the increment moves it past the
    // last flag column, so with 11 types and START_COLUMN 0 the description lands in column 12.
    ++descriptionColumn;
    ExcelSheet.addDataToSheet(currentSheet, "Desription", descriptionColumn, currentRow, font.getHeaderFormat());
    ExcelSheet.setColumnView(currentSheet, descriptionColumn, 50.0, font.getBlankWhiteFormat());
    // One extra column after the description is sized as spacing.
    ExcelSheet.setColumnView(currentSheet, descriptionColumn+1, 10.0, font.getBlankWhiteFormat());    // reserve some space
    // Data rows start directly below the header row, at row 7.
    ++currentRow;
  }

  /**
   * Generates the description for the given database objects.
   * @param type the database object type
   * @param dbObject the database object
   * @param indent if true then the name and description is indented
   */
  protected void storeDescription(DBObjectType type, IBaseDBObject dbObject, boolean indent)
  {
    // A null description becomes an empty string before delegating; the name is passed through
    // unchanged.
    String desc = "";
    if( dbObject.getDescription() != null )
    {
      desc = dbObject.getDescription();
    }

    storeDescription(type, dbObject.getName(), desc, indent);
  }

  /**
   * Generates the description for the given database objects.
   * @param type the database object type
   * @param name the database object name
   * @param description the description
   * @param indent if true then the name and description is indented
   */
  protected void storeDescription(DBObjectType type, String name, String description, boolean indent)
  {
    // Rows are only written once a schema sheet exists; objects seen before any visitSchema call
    // are silently skipped.
    if( workbook == null || currentSheet == null )
    {
      return;
    }

    String desc = "";
    if( description != null )
    {
      desc = description;
    }

    if( indent )
    {
      ExcelSheet.addDataToSheet(currentSheet, name, START_COLUMN, currentRow, indentFormat);
    }
    else
    {
      ExcelSheet.addDataToSheet(currentSheet, name, START_COLUMN, currentRow, font.getDataFormat());
    }

    if( dbObjectTypes != null )
    {
      for( int i = 0; i < dbObjectTypes.length; ++i )
      {
        if( dbObjectTypes[i].equals(type) )
        {
          // Exactly one flag column per row gets an "X"; all others are written empty so the cross
          // format with its borders is applied across the whole row.
          ExcelSheet.addDataToSheet(currentSheet, "X", START_COLUMN + i + 1, currentRow, crossFormat);
        }
        else
        {
          // An empty cell is still written so every flag column has the same formatting.
          ExcelSheet.addDataToSheet(currentSheet, "", START_COLUMN + i + 1, currentRow, crossFormat);
        }
      }
    }
    ExcelSheet.addDataToSheet(currentSheet, desc, descriptionColumn, currentRow, dataFormat);
    // Every call consumes exactly one row, in visit order, so a table row is followed directly by
    // its attributes, triggers, indices and constraints.
    ++currentRow;
  }


  /**
   * Copies the <i>template</i> file to the output file.
   * @param template the template file
   * @param output the output file
   * @throws IOException If an error occurs.
   */
  protected void copy(String template, String output) throws IOException
  {
    // Parent directories of the output are created before the stream is opened.
    FileAccess.getInstance().createFilePath(new File(output));

    // Get an in and an out channel to the files
    FileChannel in = new FileInputStream(template).getChannel();
    FileChannel out = new FileOutputStream(output).getChannel();

    ChannelUtil.getInstance().channelCopy(in, out);

    // Close the files, and we are done.
    in.close();
    out.close();
  }

}

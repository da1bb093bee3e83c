/*
 * Turns one Excel workbook into resource bundle output, with the command-line options deciding
 * how. initParameters pairs each option flag with the name of a setter, so those setters fill the
 * fields before processModeling runs. processModeling opens the input through an
 * IResourcebundleExcelReader, passes it to processResourcebundleExcel and closes it in a finally
 * block. That method looks up an optional reference sheet by name and decides which output folder
 * each bundle goes to. generateResourcebundle reads one sheet into a LanguagePropertiesImpl built
 * from the shared option fields, stores it, and reports failure as a true return value instead of
 * throwing.
 */
package torvatra.generator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import torvatra.generator.dto.excel.ISheet;
import torvatra.generator.dto.properties.ILanguageProperties;
import torvatra.generator.dto.properties.impl.LanguagePropertiesImpl;
import torvatra.generator.dto.properties.impl.SimpleLanguagePropertiesImpl;
import torvatra.generator.reader.IResourcebundleExcelReader;
import torvatra.generator.reader.impl.ResourcebundleExcelReaderImpl;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.resource.FileAccess;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.ProgressMonitor;

/**
 * Resourcebundle generator.
 */
public class ResourcebundleGenerator extends AbstractConsoleGenerator
{
  /** the log */
  static final Logger log = Logger.getLogger(ResourcebundleGenerator.class);

  /**
   * Option flags as typed on the command line; initParameters pairs each one with the setter that
   * receives its value.
   */
  protected static final String CLIENT_ID_PARAMETER = "-clientId";
  protected static final String VERSION_PARAMETER = "-modelVersion";
  protected static final String NAME_PREFIX_PARAMETER = "-prefix";
  protected static final String NAME_SEPARATOR_PARAMETER = "-separator";
  protected static final String JSON_PARAMETER = "-json";
  protected static final String VALIDATE_PARAMETER = "-validate";
  protected static final String DEFAULT_PARAMETER = "-default";
  protected static final String INPUTENCODING_PARAMETER = "-inEncoding";
  protected static final String OUTPUTENCODING_PARAMETER = "-outEncoding";
  protected static final String REFERENCE_SHEET_NAME_PARAMETER = "-referenceSheetName";
  protected static final String REFERENCE_SHEET_HAS_NO_SUB_FOLDER = "-referenceSheetHasNoSubFolder";

  /**
   * No setter or option assigns this field, so every reader is built with false here.
   */
  private boolean doHTMLEncode = false;
  private String clientId = null;
  private String version = null;
  private boolean createDefaultResourceBundle = false;
  private String namePrefix = null;
  /**
   * Used unless -separator is given; setNameSeparator also accepts null and stores it as given.
   */
  private String nameSeparator = "_";
  private boolean jsonSupport = false;
  private boolean validate = false;
  private String inputEncoding = null;
  private String outputEncoding = null;
  private String referenceSheetName = null;
  private boolean referenceSheetHasNoSubFolder = false;


  /**
   * Constructor.
   */
  public ResourcebundleGenerator()
  {
    this(null);
  }

  /**
   * Constructor.
   * @param logInfo the log info
   */
  public ResourcebundleGenerator(LogInformation logInfo)
  {
    super(logInfo);
  }

  /**
   * Sets the client identifier.
   * @param clientId the identifier
   */
  public void setClientId(String clientId)
  {
    this.clientId = clientId;
  }

  /**
   * Sets the version number.
   * @param version the version
   */
  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * Sets the flag to create default resource bundle.
   * @param createDefaultResourceBundle true or false
   */
  public void setCreateDefaultResourceBundle(String createDefaultResourceBundle)
  {
    // Only the exact lowercase string "true" sets the flag; null, "TRUE" or any other text clears
    // it.
    if ((createDefaultResourceBundle != null) && ("true".equals(createDefaultResourceBundle)))
    {
      this.createDefaultResourceBundle = true;
    }
    else
    {
      this.createDefaultResourceBundle = false;
    }
  }

  /**
   * Sets the name prefix.
   * @param namePrefix the prefix
   */
  public void setNamePrefix(String namePrefix)
  {
    this.namePrefix = namePrefix;
  }

  /**
   * Sets the name separator. If not set "_" will be used.
   * @param nameSeparator the separator
   */
  public void setNameSeparator(String nameSeparator)
  {
    this.nameSeparator = nameSeparator;
  }

  /**
   * Sets the json support mode.
   * @param jsonSupport true to support json, otherwise false.
   */
  public void setJsonSupport(String jsonSupport)
  {
    // Same rule as the other flag setters: only exactly "true" enables JSON support.
    if ((jsonSupport != null) && ("true".equals(jsonSupport)))
    {
      this.jsonSupport = true;
    }
    else
    {
      this.jsonSupport = false;
    }
  }

  /**
   * Sets the mode to support validation.
   * @param validateSupport true to support validation, otherwise false.
   */
  public void setValidateSupport(String validateSupport)
  {
    // Only exactly "true" enables validation; any other value, including null, disables it.
    if ((validateSupport != null) && ("true".equals(validateSupport)))
    {
      this.validate = true;
    }
    else
    {
      this.validate = false;
    }
  }

  /**
   * Set the input encoding.
   * @param inputEncoding the input encoding
   */
  public void setInputEncoding(String inputEncoding)
  {
    this.inputEncoding = inputEncoding;
  }

  /**
   * Sets the ouput encoding of the resource bundles.
   * @param outputEncoding the output encoding
   */
  public void setOutputEncoding(String outputEncoding)
  {
    this.outputEncoding = outputEncoding;
  }

  /**
   * Sets the sheet name which should be used as reference (content the defined keys). If not set, all sheets will be
   * processed separately.
   * @param referenceSheetName the sheet name
   */
  public void setReferenceSheetName(String referenceSheetName)
  {
    this.referenceSheetName = referenceSheetName;
  }

  /**
   * Sets the information that the reference sheet has no extra sub folder.
   * @param inputReferenceSheetHasNoSubFolder 'true' or 'false' (default is false).
   */
  public void setReferenceSheetHasNoSubFolder(String inputReferenceSheetHasNoSubFolder)
  {
    // Only exactly "true" writes the reference sheet straight into the base output path instead of
    // its own subfolder.
    if ((inputReferenceSheetHasNoSubFolder != null) && ("true".equals(inputReferenceSheetHasNoSubFolder)))
    {
      this.referenceSheetHasNoSubFolder = true;
    }
    else
    {
      this.referenceSheetHasNoSubFolder = false;
    }
  }

  /*
   * (non-Javadoc)
   * @see torvatra.generator.AbstractConsoleGenerator#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }

  /*
   * (non-Javadoc)
   * @see torvatra.generator.AbstractConsoleGenerator#initParameters()
   */
  @Override
  protected List<ParameterExecutionHolder> initParameters()
  {
    // Extends the parent's option list; the setters are named by string, so renaming one of them
    // also requires changing its string here.
    List<ParameterExecutionHolder> list = super.initParameters();
    list.add(new ParameterExecutionHolder(CLIENT_ID_PARAMETER, this, "setClientId", null,
        "Sets the client identifier.", true));
    list.add(new ParameterExecutionHolder(VERSION_PARAMETER, this, "setVersion", null, "Sets the version number.", true));
    list.add(new ParameterExecutionHolder(DEFAULT_PARAMETER, this, "setCreateDefaultResourceBundle", null,
        "Sets true or false to create default resource bundle.", true));
    list.add(new ParameterExecutionHolder(NAME_PREFIX_PARAMETER, this, "setNamePrefix", null, "Sets the name prefix.",
        true));
    list.add(new ParameterExecutionHolder(NAME_SEPARATOR_PARAMETER, this, "setNameSeparator", null,
        "Sets the name separator.", true));
    list.add(new ParameterExecutionHolder(JSON_PARAMETER, this, "setJsonSupport", null, "Set true to support json.", true));
    list.add(new ParameterExecutionHolder(VALIDATE_PARAMETER, this, "setValidateSupport", null,
        "Set true to support validation.", true));
    list.add(new ParameterExecutionHolder(INPUTENCODING_PARAMETER, this, "setInputEncoding", null,
        "Set the input encoding of the excel file.", true));
    list.add(new ParameterExecutionHolder(OUTPUTENCODING_PARAMETER, this, "setOutputEncoding", null,
        "Set the output encoding of the excel.", true));
    list.add(new ParameterExecutionHolder(REFERENCE_SHEET_NAME_PARAMETER, this, "setReferenceSheetName", null,
        "Set the reference sheet name of the excel.", true));
    list.add(new ParameterExecutionHolder(REFERENCE_SHEET_HAS_NO_SUB_FOLDER, this, "setReferenceSheetHasNoSubFolder", null,
        "Set the reference sheet has no sub folder.", true));

    return list;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean processModeling(List<String> files, IModelFilter inputFilter, IModelFilter inputTransformFilter, IModelFilter outputTransformFilter, IModelFilter outputFilter, String outputPath,
      ProgressMonitor progressMonitor)
  {
    // A null list or more than one file is refused with a warning and reported as an error (true);
    // an empty list passes, the loop below does nothing and false is returned.
    if ((files == null) || (files.size() > 1))
    {
      log.warn(getLogInformation(), "Multiple input files are not allowed!");
      return true;
    }

    boolean endsWithErrors = false;
    IResourcebundleExcelReader resourcebundleExcelReader = null;
    try
    {
      for (String excelFile : files)
      {
        // open excel file
        resourcebundleExcelReader = new ResourcebundleExcelReaderImpl(getLogInformation(), inputEncoding, outputEncoding, doHTMLEncode);
        resourcebundleExcelReader.open(excelFile);
        
        // Because of the short-circuit, once an error is recorded the remaining files are not
        // processed.
        endsWithErrors = endsWithErrors || processResourcebundleExcel(resourcebundleExcelReader, outputPath);
      }
    }
    catch (Exception e)
    {
      // Any exception, including a failed open, is logged and turned into an error result instead
      // of being thrown.
      getLogger().error(getLogInformation(), "Error occured: ", e);
      endsWithErrors = true;
    }
    finally
    {
      // close excel file
      if (resourcebundleExcelReader != null)
      {
        try
        {
          // A failure while closing is ignored and does not change the result.
          resourcebundleExcelReader.close();
        }
        catch (IOException e)
        {
          // ignore
        }
      }
    }

    return endsWithErrors;
  }

  private boolean processResourcebundleExcel(IResourcebundleExcelReader resourcebundleExcelReader, String baseOutputPath) throws IOException
  {
    boolean endsWithErrors = false;

    // no sheets, file is empty
    int numberOfSheets = resourcebundleExcelReader.getNumberOfSheets();
    // An empty workbook is reported as an error before any output directory is created.
    if (numberOfSheets <= 0)
    {
      endsWithErrors = true;
      log.warn(getLogInformation(), "File " + resourcebundleExcelReader.getFilename() + " has no sheets!");
      return endsWithErrors;
    }
    
    // create path
    File outputPathFile = new File(baseOutputPath);
    log.debug(getLogInformation(), "Create path '" + outputPathFile.getPath() + "'...");
    // The base output folder is created first, because single-sheet and root-level reference
    // output is written into it directly.
    FileAccess.getInstance().createFilePath(new File(outputPathFile.getPath()));

    // get the selected reference sheet
    List<ISheet> sheets = resourcebundleExcelReader.getSheets();
    // Returns null when no name was configured or nothing matches, which selects the branch below.
    ISheet referenceSheet = getSheetByName(referenceSheetName, sheets);

    // no reference sheet is defined?
    if (referenceSheet == null)
    {
      // just one sheet? Create resource bundle
      if (numberOfSheets == 1)
      {
        // The only sheet goes straight into the base path; a configured reference name that
        // matched nothing gets no warning on this path.
        endsWithErrors = generateResourcebundle(resourcebundleExcelReader, sheets.get(0), baseOutputPath, null);
      }
      // more then one sheet? separate all of them
      else
      {
        // the reference? Just give out an message
        if ((referenceSheetName != null) && (!referenceSheetName.trim().isEmpty()))
        {
          // An unknown reference name counts as an error, yet all sheets are still generated
          // separately below.
          log.warn("No reference sheet name found with defined name " + referenceSheetName + "!");
          endsWithErrors = true;
        }
        else
        {
          log.debug("No reference sheet name is set. Process all sheets separated.");
        }

        // process all sheets separated
        for (ISheet sheet : sheets)
        {
          // Each sheet goes into baseOutputPath/sheetName; because of the short-circuit, if sheet
          // A fails then sheets B and C are skipped.
          endsWithErrors = endsWithErrors || generateResourcebundle(resourcebundleExcelReader, sheet, baseOutputPath + "/" + sheet.getName(), null);
        }
      }
    }
    // process with reference sheet
    else
    {
      // reference in the root
      if (referenceSheetHasNoSubFolder)
      {
        // With -referenceSheetHasNoSubFolder true, the reference bundle lands in the base path
        // rather than in a folder named after the sheet.
        endsWithErrors = generateResourcebundle(resourcebundleExcelReader, referenceSheet, baseOutputPath, null);
      }
      // reference in sub folder
      else
      {
        endsWithErrors = generateResourcebundle(resourcebundleExcelReader, referenceSheet, baseOutputPath + "/" + referenceSheet.getName(), null);
      }

      // process all other sheets
      for (ISheet sheet : sheets)
      {
        // no reference sheet and not the same sheet name
        if ((sheet != referenceSheet) && (!sheet.getName().equals(referenceSheet.getName())))
        {
          // The other sheet is first read into a fresh SimpleLanguagePropertiesImpl and then
          // passed as base properties to a generation run over the reference sheet, written into
          // that sheet's own folder.
          ILanguageProperties languageProperties = new SimpleLanguagePropertiesImpl();
          resourcebundleExcelReader.processSheet(languageProperties, sheet);
          endsWithErrors = endsWithErrors || generateResourcebundle(resourcebundleExcelReader, referenceSheet, baseOutputPath + "/" + sheet.getName(), languageProperties);
        }
      }
    }

    return endsWithErrors;
  }

  /**
   * Case-insensitive lookup where the first match wins, so "de" selects a sheet named "DE"; a null
   * list or a blank name returns null without searching.
   */
  private ISheet getSheetByName(String sheetNameToSelect, List<ISheet> sheets)
  {
    if (sheets == null)
    {
      return null;
    }
    
    if ((sheetNameToSelect == null) || (sheetNameToSelect.trim().isEmpty()))
    {
      return null;
    }
    
    for (ISheet sheet : sheets)
    {
      if (sheetNameToSelect.equalsIgnoreCase(sheet.getName()))
      {
        return sheet;
      }
    }
    
    return null;
  }

  private boolean generateResourcebundle(IResourcebundleExcelReader resourcebundleExcelReader, ISheet sheet, String outputPath, ILanguageProperties baseLanguaeProperties)
  {
    boolean hasError = false;

    try
    {
      // Creates this bundle's folder, which may be the base path or one of its per-sheet
      // subfolders.
      FileAccess.getInstance().createFilePath(new File(outputPath));

      // Produces an identifier such as "book.xlsx [DE]", used only in the debug message.
      String sheetIdentifier = ("" + resourcebundleExcelReader.getFilename() + " [" + sheet.getName() + "]");
      log.debug(getLogInformation(), "Process reference sheet " + sheetIdentifier);
      // The log level is raised only around processSheet; if processSheet throws, the decrease
      // below is skipped because the catch does not undo it.
      log.increaseHierarchyLevel(getLogInformation());
      // Combines the optional base properties (null for the reference or single-sheet case) with
      // the output path, naming options, the file timestamp, version, client id and the default,
      // JSON and validation flags.
      LanguagePropertiesImpl referenceLanguageProperties = new LanguagePropertiesImpl(baseLanguaeProperties, outputPath, namePrefix, nameSeparator,
          resourcebundleExcelReader.getFileTimestamp(), version, clientId, createDefaultResourceBundle, jsonSupport, validate);
      resourcebundleExcelReader.processSheet(referenceLanguageProperties, sheet);
      log.decreaseHierarchyLevel(getLogInformation());
      // store is called only after the whole sheet has been read into the properties.
      referenceLanguageProperties.store();
    }
    catch (Exception e)
    {
      // Any failure in creating the path, reading or storing is logged with the file and sheet
      // name and returned as true so the caller can record the error.
      hasError = true;
      log.warn("Could not generate resource bundle files from " + resourcebundleExcelReader.getFilename() + " (sheet " + sheet.getName() + "): " + e.getMessage(), e);
    }

    return hasError;
  }
}

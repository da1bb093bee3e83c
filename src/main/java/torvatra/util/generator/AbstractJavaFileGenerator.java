package torvatra.util.generator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImportListImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.ParameterImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.ClassParameterParser;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.parser.language.oo.plugin.TorvaTraPlugin;
import torvatra.parser.language.oo.plugin.transformation.ModelTransformationPlugin;
import torvatra.resource.Configurator;
import torvatra.resource.FileAccess;
import torvatra.swing.JLookAndFeel;
import torvatra.swing.JPFileChooser;
import torvatra.testing.TestCaseFile;
import torvatra.util.ClassInstance;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.StringHelper;
import torvatra.util.formatter.JavaFileFormatter;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavaFileGeneratorUtil;
import torvatra.util.generator.util.JavaTestcaseGeneratorUtil;
import torvatra.util.generator.util.JavadocGeneratorTagUtil;
import torvatra.util.generator.util.JavadocUpdateUtil;

/**
 * Base class for all generators which generates java code.
 *
 */
public abstract class AbstractJavaFileGenerator extends AbstractFileGenerator
{
  /** A special meta data reference which will be ignored */
  protected static final IMetaDataReferences NO_META_DATA = null;

  /** Parameter to set a testcase file */
  private static final String TESTFILE_PATH_PARAMETER = "-t";

  /** The formatter configuration */
  private JavaFileFormatterConfig formatterConfig;

  /** The java file formatter */
  private JavaFileFormatter<IWritableOOModelRepository> formatter;

  /** The generator configuration */
  private GeneratorConfig generatorConfig;

  /** The additional key for configuration */
  private String additionalKey;

  /** The current model repository */
  private IWritableOOModelRepository modelRepository;

  /** The current java source manager */
  private JavaSourceContentManager contentManager;

  /** The current list of imports for a compilation unit */
  private Properties importMap;

  /** <code>true</code> if the contentManager must be initialized with the formatter namings */
  private boolean initializeJavaSourceManager;

  /** A list of already generated test classs names */
  private List<String> testClassNames;

  /** The test super classes per test package */
  private Map<String, IExtends> currentTestSuperClasses;

  /** The current super class for test classes */
  private List<IExtends> superTestClassExtends;

  /** The name of the testcase file */
  private String testcaseName;

  /** A list of all testcases */
  private List<KeyValueHolder<String, String>> testCases;

  /** The hash with package name as key and a list of super class names for this package */
  private Map<String, List<IExtends>> packageExtends;

  /** A list of all exists super classes for a package */
  private Map<String, IExtends> currentSuperClasses;

  /** The declaration type parser */
  private DeclarationTypeParser declarationTypeParser;

  /** A list with plugins */
  private List<ModelTransformationPlugin> updateFilters = null;

  /** Create the formatter of the difference time */
  protected TimeDifferenceFormatter timeDiffFormatter;

  /** <code>true</code> if the application must exit after execution */
  protected boolean exitProgram;

  /**
   * Constructs the configuration object for the generation process.
   *
   * @param logInfo the log information
   * @param key the additional key for configuration
   */
  public AbstractJavaFileGenerator(LogInformation logInfo, String key)
  {
    super();

    setLogInformation(logInfo);

    this.additionalKey = key;
    exitProgram = false;
    generatorConfig = new GeneratorConfig();
    generatorConfig.setLogInformation(logInfo);
    formatterConfig = new JavaFileFormatterConfig();
    formatterConfig.setLogInformation(logInfo);
    contentManager = new JavaSourceContentManager(logInfo);
    // One parse error is enough to make the content manager report failure.
    contentManager.setMaxParseErrors(1);
    modelRepository = new WritableOOModelRepositoryImpl(logInfo,
        new ModelInformationImpl("Generator model", ModelType.JAVA), ".java");

    formatter = new JavaFileFormatter<IWritableOOModelRepository>(logInfo);
    // Routes through the override so the formatter also receives the author.
    setAuthor(null); // update the file formatter

    initializeJavaSourceManager = false;
    testClassNames = new ArrayList<String>();
    timeDiffFormatter = new TimeDifferenceFormatter();
    currentTestSuperClasses = new NaturalOrderMap<String, IExtends>();
    testcaseName = null;
    testCases = new ArrayList<KeyValueHolder<String, String>>();
    superTestClassExtends = new ArrayList<IExtends>();
    packageExtends = null;
    currentSuperClasses = new NaturalOrderMap<String, IExtends>();

    declarationTypeParser = new DeclarationTypeParser(logInfo);
  }

  /**
   * Sets the configuration values.<br>
   * <p>This values includes the formatter configuration values.</p>
   * <p>
   * Changes occurs only at the next execution to this generator. A currently execution is not modified.
   * </p>
   *
   * @param prop the configuration values
   */
  @Override
  public void setConfig(Properties prop)
  {
    if (prop == null)
    {
      return;
    }

    String key = getAdditionalKey();

    // Layers are applied in this order: the generic prefix, then the entries named by the key,
    // then system properties. Later layers override earlier ones.
    generatorConfig.addProperties(Configurator.getSubConfig(prop, "javaGenerator.", false));
    formatterConfig.addProperties(Configurator.getSubConfig(prop, "formatter.", false));
    if (key != null)
    {
      // Configuration names are stored without a trailing dot, so "x." and "x" pick the same named
      // entries.
      key = StringHelper.trimRight(key, '.');
      Map namedMap = Configurator.getNamedProperties(prop, "javaGenerator.", "javaGenerator.");
      // namedMap.get(key) is null when no entries exist for the key; addProperties receives that
      // null.
      generatorConfig.addProperties((Properties) namedMap.get(key));
      namedMap = Configurator.getNamedProperties(prop, "formatter.", "formatter.");
      formatterConfig.addProperties((Properties) namedMap.get(key));
    }

    generatorConfig.addProperties(Configurator.getSubConfig(System.getProperties(), "javaGenerator.", false));
    formatterConfig.addProperties(Configurator.getSubConfig(System.getProperties(), "formatter.", false));

    // Pins the current effective file promotion value as an explicit property when none was set.
    if (!formatterConfig.exist("formatter.filePromotion"))
    {
      formatterConfig.setProperty("formatter.filePromotion", formatterConfig.getFilePromotion());
    }

    formatter.setConfig(formatterConfig);

    // Mappings must be rebuilt after every property change so that they reflect the merged values.
    generatorConfig.initMappings();

    // Initialize imports
    importMap = Configurator.getSubConfig(generatorConfig.getProperties(), "javaGenerator.import.", true);

    // init the plugins
    initModelTransformationPlugins(generatorConfig);

    // print out the configuration
    Logger log = getLogger();
    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Formatter configuration: " + formatterConfig);
      log.debug(getLogInformation(), "Generator configuration: " + generatorConfig);
    }
  }

  /**
   * Adds the new configuration values to all existing values.<br>
   * <p>This values includes the formatter configuration values.</p>
   * <p>
   * Changes occurs only at the next execution to this generator. A currently execution is not modified.
   * </p>
   *
   * @param prop the additional configuration values
   */
  @Override
  public void addConfig(Properties prop)
  {
    if (prop == null)
    {
      return;
    }

    // Copies are made first so the previous configuration objects stay intact while the new values
    // are layered on.
    generatorConfig = new GeneratorConfig(generatorConfig);
    formatterConfig = new JavaFileFormatterConfig(formatterConfig);

    String key = getAdditionalKey();

    generatorConfig.addProperties(Configurator.getSubConfig(prop, "javaGenerator.", false));
    formatterConfig.addProperties(Configurator.getSubConfig(prop, "formatter.", false));
    if (key != null)
    {
      key = StringHelper.trimRight(key, '.');
      Map namedMap = Configurator.getNamedProperties(prop, "javaGenerator.", "javaGenerator.");
      generatorConfig.addProperties((Properties) namedMap.get(key));
      namedMap = Configurator.getNamedProperties(prop, "formatter.", "formatter.");
      formatterConfig.addProperties((Properties) namedMap.get(key));
    }

    generatorConfig.addProperties(Configurator.getSubConfig(System.getProperties(), "javaGenerator.", false));
    formatterConfig.addProperties(Configurator.getSubConfig(System.getProperties(), "formatter.", false));

    if (!formatterConfig.exist("formatter.filePromotion"))
    {
      formatterConfig.setProperty("formatter.filePromotion", formatterConfig.getFilePromotion());
    }

    formatter.addConfig(formatterConfig);

    generatorConfig.initMappings();

    // Initialize imports
    Properties tempImportMap = Configurator.getSubConfig(generatorConfig.getProperties(), "javaGenerator.import.", true);
    Enumeration e = tempImportMap.keys();
    while (e.hasMoreElements())
    {
      String k = (String) e.nextElement();
      // Merges into the existing import map. This assumes setConfig ran earlier; if importMap is
      // still null, this throws a NullPointerException.
      importMap.setProperty(k, tempImportMap.getProperty(k));
    }

    // init the plugins
    initModelTransformationPlugins(generatorConfig);

    // print out the configuration
    Logger log = getLogger();
    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Additional formatter configuration: " + formatterConfig.getChangedProperties());
      log.debug(getLogInformation(), "Additional generator configuration: " + generatorConfig.getChangedProperties());
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see torvatra.util.generator.AbstractFileGenerator#setOutputPath(java.lang.String)
   */
  @Override
  public void setOutputPath(String outputPath)
  {
    super.setOutputPath(outputPath);
    formatter.setOutputPath(outputPath);
  }

  /**
   * {@inheritDoc}
   *
   * @see torvatra.util.generator.AbstractFileGenerator#setAuthor(java.lang.String)
   */
  @Override
  public void setAuthor(String author)
  {
    super.setAuthor(author);
    formatter.setAuthor(author);
  }

  /**
   * {@inheritDoc}
   *
   * @see torvatra.util.generator.AbstractFileGenerator#setVerbose(java.lang.Boolean)
   */
  @Override
  public void setVerbose(Boolean verbose)
  {
    if (verbose == null)
    {
      return;
    }

    super.setVerbose(verbose);
    formatter.setVerbose(verbose);
  }

  /**
   * {@inheritDoc}
   *
   * @see torvatra.util.generator.AbstractFileGenerator#getConfig()
   */
  @Override
  public GeneratorConfig getConfig()
  {
    return generatorConfig;
  }

  /**
   * Returns the current formatter configuration.
   *
   * @return the formatter configuration
   */
  public JavaFileFormatterConfig getFormatterConfig()
  {
    return formatterConfig;
  }

  /**
   * Executes the AbstractJavaFileGenerator over the arguments.
   * <p>
   * Parses the selected java files and creates several files.
   * The author, the path for the generated files and the input files should be specified via the parameters.
   * </p>
   *
   * @throws Exception if the generation could not be run without errors
   */
  @Override
  public void execute()
      throws Exception
  {
    // initialize
    initializeJavaSourceManager();

    Logger log = getLogger();

    // select the java source files
    String fileName = getInputFile();

    List files = new ArrayList(); // content is String

    log.info(getLogInformation(), "Parse java files...");
    log.increaseHierarchyLevel(getLogInformation());

    files = selectFiles(fileName);

    boolean successful = true;
    // Both a null and an empty selection lead to the warning branch, and no generation is done.
    if ((files != null) && (files.size() > 0))
    {
      // parse java source files
      Iterator it = files.iterator();
      while (it.hasNext())
      {
        String name = (String) it.next();
        log.info(getLogInformation(), "Parse file '" + name + "'...");
        log.increaseHierarchyLevel(getLogInformation());

        contentManager.setVerbose(isVerbose());
        // Once successful is false it stays false, but handleParseResult may still override it.
        // The loop stops at the first failing file.
        if (!contentManager.parse(name))
        {
          successful = false;
        }

        successful = handleParseResult(contentManager, name, successful);

        log.decreaseHierarchyLevel(getLogInformation());
        if (!successful)
        {
          log.error(getLogInformation(), "Parser error occured!");
          break;
        }
      }

      if (successful)
      {
        log.info(getLogInformation(), "Parsed successful.");
      }

      log.decreaseHierarchyLevel(getLogInformation());

      if (successful)
      {
        // prepare the generation of classes
        // read all impl. classes
        log.info(getLogInformation(), "Prepare class model...");
        log.increaseHierarchyLevel(getLogInformation());

        prepare();

        log.decreaseHierarchyLevel(getLogInformation());

        // transform the class model
        log.info(getLogInformation(), "Transform class model...");
        log.increaseHierarchyLevel(getLogInformation());

        transform();

        log.decreaseHierarchyLevel(getLogInformation());

        // generate the file(s)
        log.info(getLogInformation(), "Generate files from class model...");
        log.increaseHierarchyLevel(getLogInformation());

        int num = generate();
        // Counts only written files, plus the testcase file if it was updated.
        if (num <= 0)
        {
          log.warn(getLogInformation(), "No file found to write!");
        }
        else
        {
          log.info(getLogInformation(), "Wrote successful " + num + " file(s).");
        }

        log.decreaseHierarchyLevel(getLogInformation());

        log.info(getLogInformation(), "Generation ends successful (runtime: " + timeDiffFormatter.formatAsString(getRuntime()) + ").");
      }
    }
    else
    {
      log.warn(getLogInformation(), "No Input file found!");
      log.decreaseHierarchyLevel(getLogInformation());
    }
  }

  /**
   * Prepares the intern info table.
   */
  public void prepare()
  {
    // iterate over the parsed packages
    Set packages = getJavaSourceManager().getPackages();
    if (packages != null)
    {
      Iterator it = packages.iterator();
      while (it.hasNext())
      {
        IPackage sym = (IPackage) it.next();
        if (sym != null)
        {
          prepareCompilationUnits(sym, sym.getCompilationUnits());
        }
      }
    }
  }

  /**
   * Transforms the class model.
   */
  public void transform()
  {
    Set packages = getModelRepository().getPackages();
    if (packages != null)
    {
      Iterator it = packages.iterator();
      while (it.hasNext())
      {
        IPackage sym = (IPackage) it.next();
        if (sym != null)
        {
          transformModel(sym, sym.getCompilationUnits());
        }
      }
    }
  }

  /**
   * Generates the file(s).
   *
   * @return the number of written files
   *
   * @throws IOException if the file cannot be written
   */
  public int generate()
      throws IOException
  {
    // generate the file(s)
    FileOutputResult result = getJavaSourceManager().createFiles(formatter, getModelRepository());
    int num = result.getNumberOfWrittenFiles();

    // update the testcase file
    if (testcaseName != null)
    {
      List additionalTestClasses = getTestClassNames();

      boolean updateTestcaseFile = false;

      Iterator it = additionalTestClasses.iterator();
      while (it.hasNext())
      {
        String name = (String) it.next();
        // check whether the testclass was already inserted
        if (!TestCaseFile.existTestCase(testCases, name, false))
        {
          // add testclass to testcase file
          TestCaseFile.addTestCaseToList(testCases, name, "");
          updateTestcaseFile = true;
        }
      }

      if (updateTestcaseFile)
      {
        getLogger().info(getLogInformation(), "Update testcase file: " + testcaseName);
        TestCaseFile.writeTestCaseFile(testcaseName, testCases);
        // The updated testcase file counts as one written file.
        num++;
      }

    }

    return num;
  }

  /**
   * Returns a list of all test class names.
   *
   * @return a list of test class names
   */
  public List<String> getTestClassNames()
  {
    return testClassNames;
  }

  /**
   * Sets the testcase file and reads its testcases if the file exists.
   *
   * @param name the name of the testcase file
   */
  public void setTestCaseFile(String name)
  {
    // An invalid name keeps any earlier testcase file setting.
    if ((name == null) || (name.trim().length() == 0))
    {
      getLogger().error(getLogInformation(), "Invalid testcase file!");
      return;
    }

    testcaseName = name;
    File file = new File(testcaseName);
    // A missing file leaves the earlier list in place; it is created when generate writes it.
    if (file.exists())
    {
      testCases = TestCaseFile.readTestCaseFile(testcaseName);
    }
  }

  /**
   * Initialize the java source manager.
   */
  public void initializeJavaSourceManager()
  {
    // Runs once. The formatter may fill in a default author, which is then copied back into this
    // generator.
    if (!initializeJavaSourceManager)
    {
      formatter.setAuthor(getAuthor());
      formatter.setOutputPath(getOutputPath());
      setAuthor(formatter.getAuthor());
      initializeJavaSourceManager = true;
    }
  }

  /**
   * Returns the additional key for configuration processing.
   *
   * @return the additional key
   */
  public String getAdditionalKey()
  {
    return additionalKey;
  }

  /**
   * Selects the java source files.
   *
   * @param fileName the fileName
   *
   * @return a list of java source files
   */
  protected List<String> selectFiles(String fileName)
  {
    List<String> files;

    FileAccess fileAccess = FileAccess.getInstance();
    // An invalid name opens the interactive file chooser.
    if (!fileAccess.checkFilename(fileName))
    {
      // Look and Feel
      JLookAndFeel.setLookAndFeel(getLogInformation());

      files = JPFileChooser.chooseJavaFiles("", true, getLogInformation());
    }
    else
    {
      // directory or file
      File file = new File(fileName);
      if (file.isDirectory())
      {
        List f = getRestParameters();
        if ((f == null) || (f.size() == 0))
        {
          // Marks that a chooser dialog was used, so terminate() exits the JVM afterwards.
          exitProgram = true;
          // Look and Feel
          JLookAndFeel.setLookAndFeel(getLogInformation());
          files = JPFileChooser.chooseJavaFiles(file.getAbsolutePath(), true, getLogInformation());
        }
        else
        {
          files = createFilelist(f, fileName);
        }
      }
      else
      { // file
        List<String> list = getRestParameters();
        if (list == null)
        {
          list = new ArrayList<String>();
        }
        // The named file comes first, followed by any remaining parameters.
        list.add(0, fileName);
        files = createFilelist(list, null);
      }
    }

    return files;
  }

  /**
   * Handles the parse result.
   *
   * @param manager the java source manager
   * @param filename the filename
   * @param successful the current result of the parsing
   *
   * @return <code>true</code> if successful, otherwise <code>false</code>
   */
  protected boolean handleParseResult(JavaSourceContentManager manager, String filename, boolean successful)
  {
    // child classes can implement this method
    return successful;
  }

  /**
   * Terminates the program.
   */
  @Override
  protected void terminate()
  {
    if (exitProgram)
    {
      // Ends the whole JVM with status 0, including any caller that embeds this generator.
      System.exit(0);
    }
  }

  /**
   * Returns the writable model repository.
   *
   * @return the model repository
   */
  protected IWritableOOModelRepository getModelRepository()
  {
    return modelRepository;
  }

  /**
   * Sets the writable model repository.
   *
   * @param modelRepository the model repository
   */
  public void setModelRepository(IWritableOOModelRepository modelRepository)
  {
    this.modelRepository = modelRepository;
  }

  /**
   * Returns the java source manager.
   *
   * @return the java source manager
   */
  public JavaSourceContentManager getJavaSourceManager()
  {
    return contentManager;
  }

  /**
   * Sets the java source manager.
   *
   * @param contentManager the java source manager
   */
  public void setJavaSourceManager(JavaSourceContentManager contentManager)
  {
    this.contentManager = contentManager;
  }

  /**
   * {@inheritDoc}
   *
   * @see torvatra.util.generator.AbstractFileGenerator#initParameters()
   */
  @Override
  protected List<ParameterExecutionHolder> initParameters()
  {
    List<ParameterExecutionHolder> list = super.initParameters();

    list.add(new ParameterExecutionHolder(TESTFILE_PATH_PARAMETER, this, "setTestCaseFile", null, "Sets the testcase file", true));

    return list;
  }

  /**
   * Transforms the model.
   *
   * @param startPackage the start package
   * @param compilationUnits the list of compilation units
   */
  protected void transformModel(IPackage startPackage, List<ICompilationUnit> compilationUnits)
  {
    if ((compilationUnits == null) || (compilationUnits.size() == 0))
    {
      return;
    }

    // iterate over each compilation unit
    Iterator it = compilationUnits.iterator();
    while (it.hasNext())
    {
      ICompilationUnit sym = (ICompilationUnit) it.next();
      if (sym == null)
      {
        continue;
      }

      Logger log = getLogger();
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Transform object model in file '" + sym.getName() + "'...");
      }
      log.increaseHierarchyLevel(getLogInformation());

      transformCompilationUnit(startPackage, sym);

      log.decreaseHierarchyLevel(getLogInformation());
    }
  }

  /**
   * Transforms the model and returns <code>true</code> if the model was modified.
   *
   * @param startPackage the start package
   * @param sym the current compilation unit
   *
   * @return <code>true</code> if the model was modified, otherwise <code>false</code>
   */
  protected boolean transformCompilationUnit(IPackage startPackage, ICompilationUnit sym)
  {
    boolean result = false;
    // apply the filter as plugins
    if (updateFilters != null)
    {
      Logger log = getLogger();
      log.debug(getLogInformation(), "Process model transformation plugins...");
      log.increaseHierarchyLevel(getLogInformation());

      String currentName = null;

      try
      {
        // process each plugin
        Iterator it = updateFilters.iterator();
        while (it.hasNext())
        {
          ModelTransformationPlugin pluginFilter = (ModelTransformationPlugin) it.next();
          if (pluginFilter != null)
          {
            currentName = pluginFilter.getClass().getName();
            if (log.isDebugEnabled())
            {
              log.debug(getLogInformation(), "Process the plugin '" + currentName + "'...");
            }

            // Modification is tracked across all plugins; any one returning true marks the unit.
            if (pluginFilter.process(sym, getFormatterConfig(), getConfig(), getAuthor(), getJavadocVersion()))
            {
              // OK, it should be regenerated
              result = true;

              if (log.isDebugEnabled())
              {
                log.debug(getLogInformation(), "The plugin '" + currentName + "' modified the compilation unit.");
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        // The first plugin exception stops the rest of the plugins for this unit; result keeps any
        // earlier true.
        log.error(getLogInformation(), "Error occured in plugin '" + currentName + "'!", e);
      }

      // end the transformation plugins
      log.decreaseHierarchyLevel(getLogInformation());
    }
    // end of the transformation plugins

    return result;
  }

  /**
   * Prepares a list of compilation units.
   *
   * @param startPackage the start package
   * @param compilationUnits a list of compilation units
   */
  protected void prepareCompilationUnits(IPackage startPackage, List<ICompilationUnit> compilationUnits)
  {
    // empty compilationUnits is possible
    if ((compilationUnits == null) || (compilationUnits.size() == 0))
    {
      return;
    }

    // iterate over each compilation unit
    Iterator it = compilationUnits.iterator();
    while (it.hasNext())
    {
      ICompilationUnit sym = (ICompilationUnit) it.next();
      if (sym == null)
      {
        continue;
      }

      Logger log = getLogger();
      log.info(getLogInformation(), "Prepare file '" + sym.getName() + "'...");
      log.increaseHierarchyLevel(getLogInformation());

      prepareCompilationUnit(startPackage, sym);

      log.decreaseHierarchyLevel(getLogInformation());
    }
  }

  /**
   * Prepares a single compilation unit.
   *
   * @param startPackage the start package
   * @param sym the compilation unit
   */
  protected void prepareCompilationUnit(IPackage startPackage, ICompilationUnit sym)
  {
    // prepare the interfaces
    prepareInterfaces(startPackage, sym.getInterfaces(), sym.getImports());
    // prepare the classes
    prepareClasses(startPackage, sym.getClasses(), sym.getImports());
  }

  /**
   * Prepares the given interfaces.
   *
   * @param startPackage the start package
   * @param interfaces the list of interfaces
   * @param imports the import list of the current compilation unit
   */
  protected void prepareInterfaces(IPackage startPackage, List<IInterface> interfaces, IImportList imports)
  {
    if ((interfaces == null) || (interfaces.size() == 0))
    {
      return;
    }

    // iterate over each interface
    Iterator it = interfaces.iterator();
    while (it.hasNext())
    {
      IInterface sym = (IInterface) it.next();
      if (sym == null)
      {
        continue;
      }

      createContent(startPackage, sym.getName(), sym.getExtends(), sym.getMethods(), sym.getAttributes(), sym.getComment(), imports,
          true);
    }
  }

  /**
   * Prepares the given classes.
   *
   * @param startPackage the start package
   * @param classes the list of classes
   * @param imports the import list of the current compilation unit
   */
  protected void prepareClasses(IPackage startPackage, List classes, IImportList imports)
  {
    if ((classes == null) || (classes.size() == 0))
    {
      return;
    }

    // iterate over each class
    Iterator it = classes.iterator();
    while (it.hasNext())
    {
      IClass sym = (IClass) it.next();
      if (sym == null)
      {
        continue;
      }

      createContent(startPackage, sym.getName(), sym.getExtends(), sym.getMethods(), sym.getAttributes(), sym.getComment(), imports,
          false);
    }
  }

  /**
   * Creates the content for the bean.
   *
   * @param startPackage the start package
   * @param className the class name
   * @param extendElements a list of extends elements
   * @param methods the list of methods
   * @param attributes the list of attributes
   * @param classComment the class comment
   * @param imports the list of imports
   * @param isInterface <code>true</code> if it is an interface file
   */
  protected abstract void createContent(IPackage startPackage, String className, List<IExtends> extendElements, List<IMethod> methods,
      List<IAttribute> attributes, IComment classComment, IImportList imports, boolean isInterface);

  /**
   * Prepares the imports for the given compilation unit.
   *
   * @param sym the compilation unit
   */
  protected void prepareImports(ICompilationUnit sym)
  {
    if (importMap == null)
    { // this can occur if setConfig() is not called
      return;
    }

    if (sym == null)
    {
      return;
    }

    Logger log = getLogger();
    log.debug(getLogInformation(), "Prepare imports for compilation unit " + sym.getName());
    log.increaseHierarchyLevel(getLogInformation());

    // Iterate through the import map
    String key;
    String value;
    Iterator it = importMap.keySet().iterator();
    while (it.hasNext())
    {
      key = (String) it.next(); // get the import key
      value = importMap.getProperty(key); // check if import is enabled
      // Only values equal to "true", ignoring case and surrounding whitespace, add the import. A
      // null value throws here.
      if ("true".equalsIgnoreCase(value.trim()))
      {
        sym.addImport(key);
      }
    }

    log.decreaseHierarchyLevel(getLogInformation());
  }

  /**
   * Creates a list of methods out from the given method list.
   *
   * @param className the class name
   * @param methods the method names
   * @param imports the imports
   * @param additionalJavadocKey the additional javadoc key
   *
   * @return a list of bean methods
   */
  protected List<IMethod> createMethods(String className, List<IMethod> methods, IImportList imports, String additionalJavadocKey)
  {
    List<IMethod> beanMethods = new ArrayList<IMethod>();
    IMethod method;
    Logger log = getLogger();

    // now process all methods
    Iterator it = methods.iterator();
    while (it.hasNext())
    {
      // get another method
      method = ((IMethod) it.next()).clone();
      IComment methodComment = method.getComment();

      // do we have to ignore it?
      if (!getConfig().isMethodIgnored(method.getModifiers())
          && !JavadocGeneratorTagUtil.checkIgnoreTag(getLogInformation(), className + "." + method.getName(), methodComment,
          additionalJavadocKey))
      {
        log.debug(getLogInformation(), "Prepare method '" + className + "." + method.getName() + "' (" + additionalJavadocKey + ")...");
        log.increaseHierarchyLevel(getLogInformation());

        IModifiers modifiers = method.getModifiers();
        if (modifiers != null)
        {
          // Stripped so the generated bean methods can carry a body and belong to an instance.
          modifiers.remove(JavaModifier.ABSTRACT);
          modifiers.remove(JavaModifier.NATIVE);
          modifiers.remove(JavaModifier.STATIC);
          // Note: do not change the access rights because you do not know if the
          // methods will access any attributes
        }

        // change parameters
        method = JavadocGeneratorTagUtil.modifyMethodParameters(getLogInformation(), getConfig(), imports, additionalJavadocKey,
            method);
        beanMethods.add(method);

        log.decreaseHierarchyLevel(getLogInformation());
      }
    }

    return beanMethods;
  }

  /**
   * Prepares the exceptions.
   *
   * @param method the current method
   * @param additionalJavadocKey the additional javadoc key
   *
   * @return the modified method
   */
  protected IMethod prepareExceptions(IMethod method, String additionalJavadocKey)
  {
    return JavadocGeneratorTagUtil.prepareExceptions(getLogInformation(), getConfig(), method, additionalJavadocKey);
  } // prepareExceptions

  /**
   * Adds a new package to the model repository.
   *
   * @param packageName the name of the package to add
   *
   * @return <code>true</code> if the package was created
   */
  protected boolean addPackage(String packageName)
  {
    IPackage pkgStart = getModelRepository().getCurrentPackage();
    if ((packageName != null) && (packageName.length() > 0))
    {
      getModelRepository().addPackage(packageName, null);
      IPackage pkgEnd = getModelRepository().getCurrentPackage();
      // A null before or after counts as a new package, so createNewPackage may receive null.
      if (pkgStart == null || pkgEnd == null)
      {
        createNewPackage(pkgEnd);
        return true;
      }

      if (!pkgStart.equals(pkgEnd))
      {
        createNewPackage(pkgEnd);
        return true;
      }
    }
    else
    {
      // An empty or null name selects the default package and never reports a new package.
      getModelRepository().addPackage("", null);
    }
    return false;
  }

  /**
   * Is called if a new package was created.
   * <p>
   * Child classes should override this method to add additional objects.</p>
   *
   * @param sym the package object
   */
  protected void createNewPackage(IPackage sym)
  {
    // the default does nothing
  }

  /**
   * Adds the specified exception to the method list.
   *
   * @param beanMethods The list of methods to which the specified exception is to be added
   * @param exSym The symbol of the exception to add
   */
  protected void addException(List beanMethods, IException exSym)
  {
    if ((exSym == null) || (beanMethods == null) || (beanMethods.isEmpty()))
    {
      return;
    }

    Logger log = getLogger();
    log.debug(getLogInformation(), "Adding exception '" + exSym.getName() + "' to methods:");
    log.increaseHierarchyLevel(getLogInformation());

    List exceptions;
    Iterator it = beanMethods.iterator();
    while (it.hasNext())
    {
      IMethod method = (IMethod) it.next();
      exceptions = method.getExceptions();
      if (exceptions != null)
      {
        // Adds the exception only if not already present, so repeated calls add no duplicates.
        if (!exceptions.contains(exSym))
        {
          log.debug(getLogInformation(), "Adding exception to method '" + method.getName() + "'");
          method.addException(exSym);
        }
      }
      else
      {
        log.debug(getLogInformation(), "Adding exception to method '" + method.getName() + "'");
        method.addException(exSym);
      }
    }

    log.decreaseHierarchyLevel(getLogInformation());
  } // addException

  /**
   * Adds the a super class for the given package.
   *
   * @param className the class name of the super class
   * @param extendElements a list of extends elements
   * @param modifiers the modifier for the super class
   * @param constructors a list of constructors
   * @param methods a list of methods for the super class
   * @param imports an import list
   * @param metaData the metadata references
   *
   * @return the class name of the super class
   */
  protected String addSuperClass(String className, List<IExtends> extendElements, IModifiers modifiers,
      List<IConstructor> constructors, List<IMethod> methods, IImportList imports, IMetaDataReferences metaData)
  {
    IPackage sym = getModelRepository().getCurrentPackage();
    String baseName = "";
    if ((className != null) && (className.length() > 0))
    {
      baseName = className;
    }
    else if ((sym != null) && (sym.getName() != null) && (sym.getName().length() > 0))
    {
      // With no explicit name, the super class name is derived from the current package.
      baseName = FileGeneratorUtil.createAbstractSuperClassName(getConfig(), sym.getName());
    }
    else
    {
      baseName = FileGeneratorUtil.createAbstractSuperClassName(getConfig(), null);
    }

    String name = "";
    if (sym != null)
    {
      name = sym.getName();
    }

    String packageName = name;
    if ((packageName != null) && (packageName.length() > 0))
    {
      getLogger().debug(getLogInformation(), "Adding super class " + packageName + "." + baseName);
    }
    else
    {
      getLogger().debug(getLogInformation(), "Adding super class " + baseName);
    }

    IComment comment = new CommentImpl();
    comment.addComment("This class implements some base features for the implementation classes of this package.");
    comment.addComment("@author", getAuthor());
    comment.addComment("@version", getJavadocVersion());

    getModelRepository().addCompilationUnit(baseName, comment, null);
    ICompilationUnit compilationUnit = getModelRepository().getCurrentCompilationUnit();
    String fullQualifiedClassName = "";
    if ((packageName != null) && (packageName.length() > 0))
    {
      fullQualifiedClassName = fullQualifiedClassName + packageName + ".";
    }
    fullQualifiedClassName = fullQualifiedClassName + baseName;

    // add the main object
    if ((compilationUnit == null) || !compilationUnit.containsClass(baseName))
    {
      prepareImports(compilationUnit);

      getModelRepository().addClass(baseName, null, comment, modifiers, metaData, 0);

      // set the extends relationship
      if (extendElements != null)
      {
        Iterator it = extendElements.iterator();
        while (it.hasNext())
        {
          IExtends ext = (IExtends) it.next();
          // Skips an extends entry that names the super class itself by its full name, which would
          // otherwise make it extend itself.
          if ((ext != null) && !fullQualifiedClassName.equals(ext.getName()))
          {
            String extName = ext.getName();
            // A dotted name whose simple part differs from the class is imported and extended by
            // its simple name. Names with no dot, or a dot at index 0, are added as they are.
            if ((extName != null) && (extName.length() > 0) && (!FileGeneratorUtil.cutPackageName(extName).equalsIgnoreCase(baseName))
                && (extName.lastIndexOf('.') > 0))
            { // is package qualified and not the class itself
              FileGeneratorUtil.addImport(getLogInformation(), compilationUnit, extName);
              getModelRepository().addExtends(parseDeclarationType(FileGeneratorUtil.cutPackageName(extName)), 0);
            }
            else
            {
              getModelRepository().addExtends(ext, 0);
            }
          }
        }
      }

      // set the constructor
      if (constructors != null)
      {
        Iterator it = constructors.iterator();
        while (it.hasNext())
        {
          IConstructor constructor = (IConstructor) it.next();
          if (constructor != null)
          {
            // Each constructor is rebuilt under baseName so that copies from another class get the
            // new class's name.
            IConstructor newConstructor = new ConstructorImpl(baseName, constructor.getGenericType(), constructor.getModifiers(),
                constructor.getMetaDataReferences(), null);
            newConstructor.setComment(constructor.getComment());
            newConstructor.addParameters(constructor.getParameters());
            newConstructor.addExceptions(constructor.getExceptions());
            if (constructor.getImplementation() != null)
            {
              newConstructor.addStatements(constructor.getImplementation().getStatements());
            }
            getModelRepository().addConstructor(newConstructor, 0);
          }
        }
      }
    }

    addMethodImplementation(methods, getModelRepository(), null);
    // Add imports to Java file
    FileGeneratorUtil.addImports(getLogInformation(), compilationUnit, imports);

    // finish the class
    getModelRepository().closeClass();

    // Update package name hash
    IExtends currentSuperClass;
    if ((packageName != null) && (packageName.trim().length() > 0))
    {
      currentSuperClass = new ExtendsImpl(new DeclarationTypeImpl(packageName + "." + baseName), null);
    }
    else
    {
      currentSuperClass = new ExtendsImpl(new DeclarationTypeImpl(baseName), null);
    }
    // A later super class for the same package overwrites the earlier one; getCurrentSuperClass
    // then finds only the newest.
    currentSuperClasses.put(packageName, currentSuperClass);
    List<IExtends> list = new ArrayList<IExtends>();
    list.add(currentSuperClass);
    // packageExtends stays null until initializePackageExtends runs, so any path that reaches
    // addSuperClass before it throws a NullPointerException here. The package's list is replaced,
    // not appended to, so only the latest super class is kept for it.
    packageExtends.put(packageName, list);

    return baseName;
  }

  /**
   * Returns the javadoc version from the formatter configuration.
   *
   * @return the version string
   */
  protected String getJavadocVersion()
  {
    return formatterConfig.getProperty("formatter.javadocVersion", JavaFileFormatterConfig.DEFAULT_JAVADOC_VERSION);
  }

  /**
   * Creates the test class.
   *
   * @param packageName the name of the package for test class
   * @param classToTestName the name of the class to test
   * @param metaData the metadata references
   *
   * @return the generated iclass
   */
  protected IClass addTestClass(String packageName, String classToTestName, IMetaDataReferences metaData)
  {
    if (!getConfig().getPropertyAsBoolean("javaGenerator.addTestClass", "true"))
    {
      return null;
    }

    String packageNameTest = getConfig().getProperty("javaGenerator.testPackageName", "tests");
    if ((packageName != null) && (packageName.length() > 0))
    {
      packageNameTest = packageName + "." + packageNameTest;
    }

    String testClassName = JavaTestcaseGeneratorUtil.createTestClassName(getConfig(), classToTestName);

    // Preset the full test class name to determine the test package
    String fullTestClassName = packageNameTest;
    if ((fullTestClassName != null) && (fullTestClassName.length() > 0))
    {
      fullTestClassName = fullTestClassName + "." + testClassName;
    }
    else
    {
      fullTestClassName = testClassName;
    }

    // Read a new package setting in java doc tags
    packageNameTest = JavadocGeneratorTagUtil.getPackageName(getLogInformation(), getConfig(), fullTestClassName, null, false,
        getAdditionalKey());

    IExtends testSuperClass = getTestSuperClass(packageName, packageNameTest, NO_META_DATA);
    Logger log = getLogger();
    log.debug(getLogInformation(), "Adding test class " + testClassName);
    log.increaseHierarchyLevel(getLogInformation());

    // the comment for the class
    IPackage sym = getModelRepository().getCurrentPackage();

    String qualifiedClassName;
    if ((sym != null) && (sym.getName() != null) && (sym.getName().trim().length() > 0))
    {
      qualifiedClassName = sym.getName() + "." + testClassName;
    }
    else
    {
      qualifiedClassName = testClassName;
    }
    // The name is recorded before the class is added, so it is listed even when the compilation
    // unit already holds the class. Repeated calls for one class add duplicates, which generate()
    // filters against the testcase file.
    testClassNames.add(qualifiedClassName); // preset before adding the class

    String name = "";
    if (sym != null)
    {
      name = sym.getName();
    }
    IComment comment = new CommentImpl();
    comment.addComment("Testclass for the class " + JavadocGeneratorTagUtil.createJavadocLink(name, classToTestName) + ".");
    comment.addComment("@author", getAuthor());
    comment.addComment("@version", getJavadocVersion());
    comment.addComment("@see", "<a href=\"http://www.junit.org/index.htm\">JUnit</a>");

    getModelRepository().addCompilationUnit(testClassName, comment, null);
    ICompilationUnit compilationUnit = getModelRepository().getCurrentCompilationUnit();
    // Members are added only the first time the class appears in this compilation unit; closeClass
    // still runs unconditionally below.
    if ((compilationUnit == null) || !compilationUnit.containsClass(testClassName))
    {
      IModifiers modifiers = new ModifiersImpl(JavaModifier.PUBLIC);
      getModelRepository().addClass(testClassName, null, comment, modifiers, metaData, 0);

      // testSuperClass is never null here: getTestSuperClass returns either the configured default
      // or a stored or new entry. Only the simple name goes into extends, and the full name is
      // added as an import.
      getModelRepository().addExtends(
          new ExtendsImpl(parseDeclarationType(FileGeneratorUtil.cutPackageName(testSuperClass.getName())), null), 0);
      getModelRepository().addImport(testSuperClass.getName(), 0);

      if (getConfig().getPropertyAsBoolean("javaGenerator.addVersionAttribute", "true"))
      {
        // add the version attribute
        JavaFileGeneratorUtil.addVersionAttribute(getLogInformation(), getModelRepository().getCurrentType(), getJavadocVersion());
      }

      if (getConfig().getPropertyAsBoolean("javaGenerator.addLogger", "true"))
      {
        // add the logger
        JavaFileGeneratorUtil.addLoggerAttribute(getLogInformation(), getModelRepository().getCurrentType(), testClassName);
      }

      // public constructor
      comment = new CommentImpl();
      comment.addComment("Constructor for <code>" + testClassName + "</code>.");
      comment.addComment("@param", "name the name for the test case.");
      getModelRepository().addConstructor(testClassName, null, comment, modifiers, null, 0);
      getModelRepository().addParameter("name", null, null, new DeclarationTypeImpl("String"), null, 0);
      getModelRepository().addCodeBlock("super( name );", null, 0);

      // protected void setUp()
      getModelRepository().addMethod(JavaTestcaseGeneratorUtil.getSetUpMethod(), 0);

      // protected void tearDown()
      getModelRepository().addMethod(JavaTestcaseGeneratorUtil.getTearDownMethod(), 0);
    }

    getModelRepository().closeClass();

    log.decreaseHierarchyLevel(getLogInformation());

    if (compilationUnit != null)
    {
      return compilationUnit.getClassElement(testClassName);
    }

    return null;
  }

  /**
   * Adds methods for the interface to the table.
   *
   * @param methods a list of methods
   * @param table the information table
   */
  protected void addMethodInterface(List methods, IWritableOOModelRepository table)
  {

    if ((methods != null) && (methods.size() > 0))
    {
      Iterator it = methods.iterator();
      IMethod method;
      while (it.hasNext())
      {
        method = (IMethod) it.next();
        table.addMethod(method, 0);
      } // while
    } // if
  } // addMethodInterface

  /**
   * Returns a list of the methods which have the given modifier.
   *
   * @param methods the list of methods
   * @param modifyFilter the modifier to filter
   *
   * @return a list of the filtered methods
   */
  protected List<IMethod> filterMethods(List methods, IModifier modifyFilter)
  {
    List<IMethod> publicMethods = new ArrayList<IMethod>();

    if ((methods != null) && (methods.size() > 0))
    {
      Iterator it = methods.iterator();
      IMethod method;
      IModifiers modifiers;
      while (it.hasNext())
      {
        method = (IMethod) it.next();

        modifiers = method.getModifiers();
        // A method without modifiers throws a NullPointerException here.
        if (modifiers.contains(modifyFilter))
        { // only the methods with the given modifier
          publicMethods.add(method);
        }
      } // while
    } // if

    return publicMethods;
  } // filterMethods

  /**
   * Adds implementation for the public methods and copies the javadoc from the given method list.
   *
   * @param methods a list of methods
   * @param table the information table
   * @param defaultImplemenation the default method implementation (if this is <code>null</code> an empty method will be created)
   */
  protected void addMethodImplementation(List methods, IWritableOOModelRepository table, IStatement defaultImplemenation)
  {

    if ((methods != null) && (methods.size() > 0))
    {
      Logger log = getLogger();
      log.debug(getLogInformation(), "Update method implementation...");
      log.increaseHierarchyLevel(getLogInformation());

      Iterator it = methods.iterator();
      IMethod method;
      while (it.hasNext())
      {
        method = (IMethod) it.next();

        // The passed methods are changed in place before they are added to the table.
        JavaFileGeneratorUtil.addMethodImplementation(getLogInformation(), method, defaultImplemenation, false, false, false);
        JavadocUpdateUtil.updateJavadoc(getLogInformation(), method, method, true);
        table.addMethod(method, 0);
      } // while

      log.decreaseHierarchyLevel(getLogInformation());
    } // if
  } // addMethodImplementation

  /**
   * Returns the default generated super class for the given package name.
   *
   * @param packageName the package name to search for a super class
   *
   * @return the super class extends element or <code>null</code> if package name is not found
   */
  protected IExtends getCurrentSuperClass(String packageName)
  {
    IExtends sym = null;
    int i = 0, size;

    size = currentSuperClasses.size();
    String searchName = packageName;
    // The walk goes up through the parent packages until an entry is found or the name cannot be
    // shortened any further.
    while ((sym == null) && (size > 0))
    {
      sym = currentSuperClasses.get(searchName);
      if (sym == null)
      {
        String parentName = FileGeneratorUtil.cutClassNameFromPackage(searchName);
        if ((parentName == null) || parentName.equals(searchName))
        {
          break;
        }
        searchName = parentName;
        i++;
      }
    }

    if (sym == null)
    {
      getLogger().warn(getLogInformation(), "Could not find super class for package " + packageName + ": " + currentSuperClasses);
    }

    return sym;
  } // getCurrentSuperClass

  /**
   * Returns the list of extend elements for the super class for the given package name.
   *
   * @param packageName the package name to search for a super class
   *
   * @return the list of the super class extends elements. Never returns <code>null</code>. All element of this list are of type
   *         {@link IExtends}.
   */
  protected List<IExtends> getSuperClassExtends(String packageName)
  {
    String name = packageName;
    // packageExtends is created only in initializePackageExtends; calling this first throws a
    // NullPointerException. A missing package gets a single entry built from
    // javaGenerator.beanSuperClass, and that entry is stored so later calls return the same list.
    if (!packageExtends.containsKey(name))
    {
      String intialName = getConfig().getProperty("javaGenerator.beanSuperClass", "torvatra.j2ee.util.AbstractSessionBean");
      // declare a variable for setExtends method
      List<IExtends> list = new ArrayList<IExtends>();
      list.add(new ExtendsImpl(parseDeclarationType(intialName), null));
      packageExtends.put(name, list);
    }

    return packageExtends.get(name);
  } // getSuperClassExtends

  /**
   * Initializes the extends list with default values.
   *
   * @param className the class name for initialization
   * @param additionalJavadocKey the additional javadoc key for configuration
   *
   * @return the full class name of a created super class
   */
  protected String initializePackageExtends(String className, String additionalJavadocKey)
  {
    String superClassName = null;

    // Runs only once per generator; later calls return null and do not reread the configuration.
    if (packageExtends == null)
    {
      packageExtends = new HashMap<String, List<IExtends>>();

      String p = JavadocGeneratorTagUtil.getPackageName(getLogInformation(), getConfig(),
          FileGeneratorUtil.cutClassNameFromPackage(className), null, false, additionalJavadocKey);

      String fullSuperClassName = "";
      if ((p != null) && (p.length() > 0))
      {
        // add the package here
        getModelRepository().addPackage(p, null);

        fullSuperClassName = p + "." + FileGeneratorUtil.createAbstractSuperClassName(getConfig(), p);
      }
      else
      {
        // add the package here
        getModelRepository().addPackage("", null);

        fullSuperClassName = FileGeneratorUtil.createAbstractSuperClassName(getConfig(), null);
      }

      Logger log = getLogger();
      if (log.isDebugEnabled())
      {
        log.debug(getLogInformation(), "Initialize package extends: " + fullSuperClassName);
      }

      String initialName = getConfig().getProperty("javaGenerator.beanSuperClass", "torvatra.j2ee.util.AbstractSessionBean");

      // declare a variable for setExtends method
      List<IExtends> tempExtends = new ArrayList<IExtends>();
      // added here because also the existing super class need to be added
      tempExtends.add(new ExtendsImpl(parseDeclarationType(initialName), null));

      if ((p != null) && (p.length() > 0))
      {
        String initalPackageName = FileGeneratorUtil.cutClassNameFromPackage(initialName);
        // A super class is generated only when the configured base class lives outside p.
        // Otherwise the base class's own package maps directly to the base class.
        if (!initalPackageName.startsWith(p) && getConfig().getPropertyAsBoolean("javaGenerator.addSuperClass", "true"))
        {
          if (log.isDebugEnabled())
          {
            log.debug(getLogInformation(), "Prepare super class for package '" + p + "' (base class " + initialName + ")");
          }
          // Relies on the package added at the top of this method; toString of the current package
          // is concatenated straight onto the returned simple name, with no separator added here.
          superClassName = getModelRepository().getCurrentPackage().toString();
          superClassName += addSuperClass(null, tempExtends, JavaFileGeneratorUtil.getDefaultSuperClassModifiers(),
              JavaFileGeneratorUtil.getDefaultConstrcutors(), null, null, NO_META_DATA);
          // set the attribute to the existing value
          List<IExtends> initialList = new ArrayList<IExtends>();
          initialList.add(new ExtendsImpl(parseDeclarationType(fullSuperClassName), null));
          // The key is the package name resolved from the full className, which can differ from p,
          // which was resolved from the class's package.
          packageExtends.put(JavadocGeneratorTagUtil.getPackageName(getLogInformation(), getConfig(), className, null, false,
              additionalJavadocKey), initialList);
          currentSuperClasses.put(p, new ExtendsImpl(parseDeclarationType(fullSuperClassName), null));
        }
        else
        {
          if (log.isDebugEnabled())
          {
            log.debug(getLogInformation(), "Ignore super class for package '" + p + "'");
          }
          // set the attribute to the existing value
          List<IExtends> initialList = new ArrayList<IExtends>();
          initialList.add(new ExtendsImpl(parseDeclarationType(initialName), null));
          packageExtends.put(initalPackageName, initialList);
          currentSuperClasses.put(initalPackageName, new ExtendsImpl(parseDeclarationType(initialName), null));
        }
      }
    }

    return superClassName;
  } // initializePackageExtends

  /**
   * Parses the given type to a declaration type.
   *
   * @param type the type to parse
   *
   * @return the parsed declaration type
   */
  protected IDeclarationType parseDeclarationType(String type)
  {
    try
    {
      return declarationTypeParser.parseType(type);
    }
    catch (ParseException e)
    {
      Logger log = getLogger();
      log.warn(getLogInformation(), "Could not parse type " + type + " because of syntax error!", e);
      // On a syntax error, the raw string is used as the type so that generation continues.
      return new DeclarationTypeImpl(type);
    }
  }

  /**
   * Returns the super class for test classes.
   *
   * @param parentPackageName the package name of the parent
   * @param packageNameTest the package name of one test class
   * @param metaData the metadata references
   *
   * @return the extended class
   */
  private IExtends getTestSuperClass(String parentPackageName, String packageNameTest, IMetaDataReferences metaData)
  {
    // add the package
    addPackage(packageNameTest);

    // When super test classes are disabled, the package is still added, but nothing is cached.
    if (!getConfig().getPropertyAsBoolean("javaGenerator.addSuperTestClass", "true"))
    {
      return JavaTestcaseGeneratorUtil.getDefaultTestSuperClass(getConfig());
    }

    // get the existing value if exists
    IExtends testSuperClass = currentTestSuperClasses.get(packageNameTest);
    if (testSuperClass == null)
    {
      getLogger().debug(getLogInformation(), "No super class found for package: " + packageNameTest);

      // try to search a super class in the super package
      IExtends superTestClass = searchTestSuperClass(packageNameTest);
      // The first test super class falls back to the configured default base.
      if (superTestClass == null)
      {
        superTestClass = JavaTestcaseGeneratorUtil.getDefaultTestSuperClass(getConfig());
        getLogger().debug(getLogInformation(), "Create first test super class: " + superTestClass.getName());
      }
      // Replaced rather than appended, so each new super test class extends only the one found.
      superTestClassExtends = new ArrayList<IExtends>();
      superTestClassExtends.add(superTestClass);

      // import the superTestClass
      IImportList imports = new ImportListImpl(getLogInformation(), packageNameTest);
      imports.addImport(superTestClass.getName());

      IComment comment = new CommentImpl();
      comment.addComment("Constructor.");
      comment.addComment("@param", "name the name for the test case.");

      IConstructor constructor = new ConstructorImpl(null, null, new ModifiersImpl(JavaModifier.PUBLIC), null, null);
      constructor.setComment(comment);
      constructor.addParameter(new ParameterImpl("name", "String", constructor));
      constructor.addStatement(new StatementImpl("super( name );", constructor));

      List<IConstructor> constructors = new ArrayList<IConstructor>();
      constructors.add(constructor);

      // create the super class
      String abstractClassName = parentPackageName;
      // parentPackageName must not be null, otherwise indexOf throws. Only the last segment of a
      // dotted package is kept as the base for the abstract test class name.
      if (abstractClassName.indexOf('.') > 0)
      {
        abstractClassName = FileGeneratorUtil.cutPackageName(abstractClassName);
      }
      abstractClassName = JavaTestcaseGeneratorUtil.createTestClassName(getConfig(),
          FileGeneratorUtil.createAbstractSuperClassName(getConfig(), abstractClassName));

      // the abstract test class is in the current test package
      String newSuperClass = addSuperClass(abstractClassName, superTestClassExtends,
          JavaFileGeneratorUtil.getDefaultSuperClassModifiers(), constructors, null, imports, metaData);

      // Only the simple name is kept, because the abstract test class sits in the current test
      // package.
      testSuperClass = new ExtendsImpl(parseDeclarationType(FileGeneratorUtil.cutPackageName(newSuperClass)), null);
      currentTestSuperClasses.put(packageNameTest, testSuperClass);
    } // if

    return testSuperClass;
  } // getTestSuperClass

  /**
   * Searches the generated test super class for the given package name or its parent packages.
   *
   * @param packageName the package name to search for a super class
   *
   * @return the super class extends element or <code>null</code> if package name is not found
   */
  private IExtends searchTestSuperClass(String packageName)
  {
    IExtends sym = null;
    int i = 0, size;

    size = currentTestSuperClasses.size();
    String searchName = packageName;
    // The walk goes up through the parent packages until an entry is found or the name cannot be
    // shortened any further. An empty map always yields null without any lookup.
    while ((sym == null) && (size > 0))
    {
      sym = currentTestSuperClasses.get(searchName);
      if (sym == null)
      {
        String parentName = FileGeneratorUtil.cutClassNameFromPackage(searchName);
        if ((parentName == null) || parentName.equals(searchName))
        {
          break;
        }
        searchName = parentName;
        i++;
      }
    }

    return sym;
  } // searchTestSuperClass

  /**
   * Initializes all model transformation plugins for the given configuration values.
   *
   * @param c the configuration values
   */
  private void initModelTransformationPlugins(GeneratorConfig c)
  {
    Properties prop = Configurator.getSubConfig(c.getProperties(), "javaGenerator.modelTransformationPlugin.", true);
    // With no plugins configured, any plugins loaded earlier stay active.
    if (prop.size() <= 0)
    {
      return;
    }

    Logger log = getLogger();
    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Initialize the model transformation plugins...");
    }

    // Each configuration call rebuilds the plugin list from the merged properties.
    updateFilters = new ArrayList<ModelTransformationPlugin>();

    log.increaseHierarchyLevel(getLogInformation());

    Enumeration e = prop.elements();
    while (e.hasMoreElements())
    {
      String name = (String) e.nextElement();
      // and we load the bean
      KeyValueHolder<String, List<String>> h = ClassParameterParser.parseClassnameWithParameters(name);
      if (h != null)
      {
        String className = h.getKey();
        List<String> parameters = h.getValue();
        try
        {
          // get the plugin class
          ModelTransformationPlugin plugin = (ModelTransformationPlugin) ClassInstance.getInstance(className);
          if (log.isDebugEnabled())
          {
            log.debug(getLogInformation(), "Adding model transformation plugins: '" + className + "'...");
          }

          // set the log information only if the plugin is derived from the TorvaTraPlugin class
          if (plugin instanceof TorvaTraPlugin)
          {
            ((TorvaTraPlugin) plugin).setLogInformation(getLogInformation());
          }

          // set the name only if the plugin is derived from the TorvaTraPlugin class
          if (plugin instanceof TorvaTraPlugin)
          {
            ((TorvaTraPlugin) plugin).setName(getVersion());
          }

          // initialize the plugin and add it
          if (parameters != null)
          {
            String inp = getInputFile();
            if (inp != null)
            {
              // fetch the directory of the file
              File f = new File(inp);
              // A file input is replaced by its directory so that plugins get a base directory.
              if (f.isFile())
              {
                inp = f.getParent();
              }
            }
            // if current directory
            if ((inp != null) && (inp.trim().length() == 0))
            {
              inp = "./";
            }
            plugin.initialize(getModelRepository(), inp, formatter.getOutputPath(), parameters);
          }
          updateFilters.add(plugin);
        }
        catch (ClassNotFoundException ex)
        {
          log.error(getLogInformation(), "Could not found the class '" + className + "'!");
        }
        catch (InstantiationException ex)
        {
          log.error(getLogInformation(), "Could not instantiate the class '" + className + "'!");
        }
        catch (IllegalAccessException ex)
        {
          log.error(getLogInformation(), "Could not access the class '" + className + "'!");
        }
      }
    }

    // end the transformation plugins
    log.decreaseHierarchyLevel(getLogInformation());
  }

}

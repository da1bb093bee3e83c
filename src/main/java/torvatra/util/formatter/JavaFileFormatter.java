package torvatra.util.formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImplementation;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.model.oo.metadata.IMetaDataMethod;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.resource.Configuration;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * Writes the compilation units of an object oriented model as Java source files below the output
 * path (one directory per package). The layout is given by a {@link JavaFileFormatterConfig}; the
 * protected <code>create*</code> methods build the parts of a file and are the hooks of writers for
 * other languages.
 * 
 * @param <T> the type of the model repository
 */
public class JavaFileFormatter<T extends IOOModelRepository> extends AbstractStringFileFormatter
  implements FileFormatter<StringBuilder, T>
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JavaFileFormatter.class);

  /** The file extension. */
  private static final String JAVA_FILE_EXTENSION = ".java";

  /** The default file header. */
  private static final String DEFAULT_FILE_HEADER = "/*\n * File        : @FILENAME@\n * Author      : @AUTHOR@\n"
    + " * Date        : @CREATION_DATE@\n */\n";

  /** The log information. */
  private final LogInformation logInfo;

  /** The configuration. */
  private JavaFileFormatterConfig config;

  /** The verbose mode. */
  private boolean verbose;

  /** The full qualified names of the written compilation units. */
  private Set<String> writtenCompilationUnits;

  /** The parser of string constants. */
  private final StringConstantParser stringConstantParser;

  /**
   * Constructor with the default configuration.
   * 
   * @param logInfo the log information
   */
  public JavaFileFormatter(LogInformation logInfo)
  {
    this(logInfo, new JavaFileFormatterConfig());
  }

  /**
   * Constructor.
   * 
   * @param logInfo the log information
   * @param config the configuration
   */
  public JavaFileFormatter(LogInformation logInfo, JavaFileFormatterConfig config)
  {
    // The super constructor runs before config is stored, so the settings come from the given
    // config, which must not be null. Without properties the new line is "\n", not the platform
    // separator.
    super(config.getProperty("formatter.newline", "\n"), config.getProperty("formatter.indent", " "),
      config.getPropertyAsInteger("formatter.numberOfIndentSymbols", "4"),
      config.getPropertyAsInteger("formatter.lineMaxLength", "120"), 0);
    this.logInfo = logInfo;
    this.config = config;
    this.verbose = false;
    // Holds the full qualified names written in the current createFiles run; duplicates collapse.
    this.writtenCompilationUnits = new TreeSet<String>();
    this.stringConstantParser = new StringConstantParser();
  }

  // ----------------------------------------------------------------------------
  // --- FileFormatter ------------------------------------------------------------
  // ----------------------------------------------------------------------------

  /**
   * @see torvatra.util.formatter.FileFormatter#getConfig()
   */
  @Override
  public JavaFileFormatterConfig getConfig()
  {
    return config;
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#setConfig(torvatra.resource.Configuration)
   */
  @Override
  public void setConfig(Configuration config)
  {
    if (config instanceof JavaFileFormatterConfig)
    {
      this.config = (JavaFileFormatterConfig) config;
    }
    else
    {
      // Other configurations are wrapped by their properties; a null config passes null
      // properties.
      this.config = new JavaFileFormatterConfig(config == null ? null : config.getProperties());
    }
    // Only the line length is read again; the new line string and the indent settings keep their
    // constructor values.
    setLineMaxLength(this.config.getPropertyAsInteger("formatter.lineMaxLength", "120"));
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#addConfig(torvatra.resource.Configuration)
   */
  @Override
  public void addConfig(Configuration config)
  {
    if (config != null)
    {
      // The properties go into the current config object, which getConfig hands out, so holders of
      // that object see them too.
      this.config.addProperties(config);
      setLineMaxLength(this.config.getPropertyAsInteger("formatter.lineMaxLength", "120"));
    }
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#setVerbose(boolean)
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#getLogInformation()
   */
  @Override
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Creates the content of one compilation unit without writing it.
   * 
   * @param filename the full qualified name of the compilation unit
   * @param model the model
   * @param progressMonitor the progress monitor or null
   * @return the content, or null if the model has no such compilation unit
   */
  @Override
  public StringBuilder createContent(String filename, T model, ProgressMonitor progressMonitor)
  {
    ICompilationUnit unit = (model == null) ? null : model.getCompilationUnit(filename);
    if (unit == null)
    {
      return null;
    }
    try
    {
      // The unit is built without being written (createFile false), and it is still registered as
      // written.
      writeContent(model.getPackages(), unit.getPackage(), unit, getFullFileName(unit), false, true);
    }
    catch (IOException e)
    {
      // A failure gives null, as does an unknown unit, so callers cannot tell the two apart.
      LOG.error(logInfo, "Could not create content of " + filename + ": " + e.getMessage(), e);
      return null;
    }
    // The live content is returned. The next build replaces the builder, so this one keeps its
    // text.
    return getContent();
  }

  /**
   * Writes one compilation unit.
   * 
   * @param filename the full qualified name of the compilation unit
   * @param model the model
   * @param progressMonitor the progress monitor or null
   * @return the output result
   * @throws IOException if the file cannot be written
   */
  @Override
  public FileOutputResult createFile(String filename, T model, ProgressMonitor progressMonitor) throws IOException
  {
    FileOutputResult result = new FileOutputResult();
    ICompilationUnit unit = (model == null) ? null : model.getCompilationUnit(filename);
    if (unit == null)
    {
      // Unlike createContent, an unknown unit is an error here.
      throw new IOException("No compilation unit " + filename + " found!");
    }
    // The unit is written as it is, without splitting it into one file per type.
    result.addNumberOfWrittenBytes(writeContent(model.getPackages(), unit.getPackage(), unit, getFullFileName(unit), true, true));
    return result;
  }

  /**
   * Writes all non empty compilation units of the model.
   * 
   * @param model the model
   * @param progressMonitor the progress monitor or null
   * @return the output result
   * @throws IOException if a file cannot be written
   */
  @Override
  public FileOutputResult createFiles(T model, ProgressMonitor progressMonitor) throws IOException
  {
    FileOutputResult result = new FileOutputResult();
    if (model == null || model.getPackages() == null)
    {
      return result;
    }
    // The set is reset per run, so a second call writes all units again.
    writtenCompilationUnits = new TreeSet<String>();
    Set<IPackage> packages = model.getPackages();
    for (IPackage pkg : packages)
    {
      if (pkg.getCompilationUnits() == null)
      {
        continue;
      }
      for (ICompilationUnit unit : pkg.getCompilationUnits())
      {
        // writeContent registers every written unit, split ones included, so a later unit whose
        // full qualified name was already written in this run is skipped.
        if (unit.isEmpty() || writtenCompilationUnits.contains(unit.getFullQualifiedName()))
        {
          continue;
        }
        for (ICompilationUnit fileUnit : splitCompilationUnit(unit))
        {
          // The split units are written with the package of the original unit.
          result.addNumberOfWrittenBytes(writeContent(packages, pkg, fileUnit, getFullFileName(fileUnit), true, true));
        }
      }
    }
    LOG.info(logInfo, "Wrote " + result.getNumberOfWrittenFiles() + " file(s) to " + getOutputPath() + ".");
    return result;
  }

  // ----------------------------------------------------------------------------
  // --- Compilation unit ---------------------------------------------------------
  // ----------------------------------------------------------------------------

  /**
   * Builds the content of a compilation unit and writes it.
   * 
   * @param packages all packages of the model
   * @param packageSymbol the package of the unit
   * @param theCompilationUnitSymbol the unit
   * @param fullName the file name
   * @param createFile true to write the file
   * @param addReferencedImports true to write only the needed imports, false for all imports
   * @return the number of written bytes, -1 if no file was written
   * @throws IOException if the file cannot be written
   */
  @SuppressWarnings("rawtypes")
  protected long writeContent(Set packages, IPackage packageSymbol, ICompilationUnit theCompilationUnitSymbol, String fullName,
    boolean createFile, boolean addReferencedImports) throws IOException
  {
    // The unit is registered before its content is built, so it counts as written even when
    // writing fails.
    registerWrittenCompilationUnit(theCompilationUnitSymbol);
    LOG.debug(logInfo, "Create file '" + fullName + "'...");
    // Resets the indent in case an earlier build stopped inside a block.
    initContent();

    Map headerFooterMap = JavaHeaderFooterParser.getHeaderFooterMap(theCompilationUnitSymbol.getName(), getNewLine(),
      getAuthor(), getFileExtension());
    // A header comment read from source replaces the configured header. A header comment without
    // lines gives an empty text and falls back to the configured one.
    String rawHeader = formatRawComment(theCompilationUnitSymbol.getHeaderComment());
    if (rawHeader != null && rawHeader.length() > 0)
    {
      addContent(rawHeader);
    }
    else
    {
      createFileHeader(headerFooterMap);
    }

    // Java needs the package and then the imports before the types, so this order must stay.
    addPackage(packageSymbol);
    IImportList imports = theCompilationUnitSymbol.getImports();
    if (imports != null)
    {
      addImports(addReferencedImports ? imports.getImports() : imports.getAllAvailableImports());
    }
    IImportList staticImports = theCompilationUnitSymbol.getStaticImports();
    if (staticImports != null)
    {
      addStaticImports(addReferencedImports ? staticImports.getImports() : staticImports.getAllAvailableImports());
    }

    // Types come out grouped as annotation declarations, interfaces, classes and enumerations,
    // whatever their order in the source.
    addAnnotationDeclarations(theCompilationUnitSymbol);
    addInterfaces(theCompilationUnitSymbol.getInterfaces());
    addClasses(theCompilationUnitSymbol.getClasses());
    addEnumerations(theCompilationUnitSymbol.getEnumerations());

    String rawFooter = formatRawComment(theCompilationUnitSymbol.getFooterComment());
    // Only a missing footer comment falls back to the configured trailer; a footer comment without
    // lines writes nothing.
    if (rawFooter != null)
    {
      if (rawFooter.length() > 0)
      {
        addContent(getConfig().getNewLines(NewLineType.BEFORE_FOOTER_COMMENT));
        addContent(rawFooter);
      }
    }
    else
    {
      createFileFooter(headerFooterMap);
    }

    // -1 tells that no file was written.
    long result = -1;
    if (createFile)
    {
      result = createCompilationUnitFile(fullName);
    }
    return result;
  }

  /**
   * Splits a compilation unit into one unit per top level type, since a Java file holds one public
   * type named like the file. A unit holding one type of its own name is kept.
   * 
   * @param unit the compilation unit
   * @return the units to write
   */
  protected List<ICompilationUnit> splitCompilationUnit(ICompilationUnit unit)
  {
    List<IMetaDataDeclaration> types = new ArrayList<IMetaDataDeclaration>();
    if (unit.getMetaDataDeclarations() != null)
    {
      types.addAll(unit.getMetaDataDeclarations());
    }
    if (unit.getInterfaces() != null)
    {
      types.addAll(unit.getInterfaces());
    }
    if (unit.getClasses() != null)
    {
      types.addAll(unit.getClasses());
    }
    if (unit.getEnumerations() != null)
    {
      types.addAll(unit.getEnumerations());
    }
    List<ICompilationUnit> result = new ArrayList<ICompilationUnit>();
    // A unit is kept whole only when it holds exactly one type with its own name. Otherwise each
    // type gets a unit of its own name, e.g. a unit "Util" with classes A and B gives A.java and
    // B.java and no Util.java. A unit without types gives no unit at all.
    if (types.size() == 1 && types.get(0).getName().equals(unit.getName()))
    {
      result.add(unit);
      return result;
    }
    for (IMetaDataDeclaration type : types)
    {
      ICompilationUnit typeUnit = new CompilationUnitImpl(type.getName(), getFileExtension(), unit.getPackage(), logInfo);
      typeUnit.setHeaderComment(unit.getHeaderComment());
      typeUnit.setFooterComment(unit.getFooterComment());
      // Every new unit takes all imports and all static imports of the original.
      typeUnit.addImports(unit.getImports());
      if (unit.getStaticImports() != null)
      {
        for (IImport i : unit.getStaticImports().getAllAvailableImports())
        {
          typeUnit.addStaticImport(i.getName());
        }
      }
      if (type instanceof IClass)
      {
        typeUnit.addClass(((IClass) type).clone());
      }
      else if (type instanceof IInterface)
      {
        typeUnit.addInterface(((IInterface) type).clone());
      }
      else if (type instanceof IEnum)
      {
        typeUnit.addEnumeration(((IEnum) type).clone());
      }
      else
      {
        // Anything that is not a class, interface or enumeration is added as an annotation
        // declaration.
        typeUnit.addMetaDataDeclaration(type.clone());
      }
      LOG.debug(logInfo, "Write type " + type.getName() + " of compilation unit " + unit.getName() + " into its own file.");
      result.add(typeUnit);
    }
    return result;
  }

  /**
   * Gets the file name of a compilation unit below the output path.
   * 
   * @param unit the unit
   * @return the file name
   */
  protected String getFullFileName(ICompilationUnit unit)
  {
    StringBuilder name = new StringBuilder();
    // Without an output path the current directory is used. Example: output path "out", package
    // "a.b" and unit "C" give "out/a/b/C.java", with the separator of the platform.
    name.append(getOutputPath() == null ? "." : getOutputPath());
    String packageName = unit.getPackageName();
    if (packageName != null && packageName.length() > 0)
    {
      name.append(File.separatorChar).append(packageName.replace('.', File.separatorChar));
    }
    name.append(File.separatorChar).append(unit.getName()).append(getFileExtension());
    return name.toString();
  }

  /**
   * Remembers a written compilation unit.
   * 
   * @param unit the unit
   */
  protected void registerWrittenCompilationUnit(ICompilationUnit unit)
  {
    writtenCompilationUnits.add(unit.getFullQualifiedName());
  }

  /**
   * Resets the content and the indention.
   */
  protected void initContent()
  {
    clearContent();
    // decreaseIndention lowers by one and stops at 0, so the loop ends at level 0.
    while (getIndentLevel() > 0)
    {
      decreaseIndention();
    }
  }

  /**
   * Writes the content into a file; existing files are overwritten.
   * 
   * @param fullName the file name
   * @return the number of written bytes
   * @throws IOException if the file cannot be written
   */
  protected long createCompilationUnitFile(String fullName) throws IOException
  {
    File file = new File(fullName);
    // A missing parent directory is created; a file name without a directory has no parent and
    // needs none. mkdirs gives false when the directory cannot be made.
    if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())
    {
      throw new IOException("Could not create directory " + file.getParent() + "!");
    }
    // Without an encoding, the default charset of the platform is used. An unknown encoding name
    // throws here, before the file is opened, so an existing file stays untouched.
    byte[] data = (getEncoding() == null) ? getContent().toString().getBytes() : getContent().toString().getBytes(getEncoding());
    // An existing file is truncated when it is opened.
    OutputStream out = new FileOutputStream(file);
    try
    {
      out.write(data);
    }
    finally
    {
      // The stream is closed even when write fails; the file may then hold only part of the data.
      out.close();
    }
    if (verbose)
    {
      LOG.info(logInfo, "Wrote file " + fullName + " (" + data.length + " bytes).");
    }
    // The count is in bytes of the chosen encoding, not in characters.
    return data.length;
  }

  /**
   * Gives the raw text of a header or footer comment as read from a source file.
   * 
   * @param comment the comment
   * @return the raw text, an empty string for a comment without lines, or null without a comment
   */
  protected String formatRawComment(IComment comment)
  {
    if (comment == null)
    {
      return null;
    }
    StringBuilder buffer = new StringBuilder();
    if (comment.getComments() != null)
    {
      for (ICommentLine line : comment.getComments())
      {
        // The raw line keeps the text as it was read, and the description is used when there is
        // none. Lines with neither are dropped.
        String raw = (line.getRawCommentLine() != null) ? line.getRawCommentLine() : line.getDescription();
        if (raw != null)
        {
          buffer.append(raw).append(getNewLine());
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Adds the file header (<code>formatter.fileheader</code>).
   * 
   * @param map the tokens of the header
   */
  @SuppressWarnings("rawtypes")
  protected void createFileHeader(Map map)
  {
    JavaHeaderFooterParser parser = new JavaHeaderFooterParser(map);
    // A configured header wins; otherwise the default header is used, with its tokens taken from
    // the map.
    addContent(parser.parser(getConfig().getProperty("formatter.fileheader", DEFAULT_FILE_HEADER)));
  }

  /**
   * Adds the file trailer (<code>formatter.filetrailer</code>, none by default).
   * 
   * @param map the tokens of the trailer
   */
  @SuppressWarnings("rawtypes")
  protected void createFileFooter(Map map)
  {
    String footer = new JavaHeaderFooterParser(map).parser(getConfig().getProperty("formatter.filetrailer", ""));
    // With no trailer nothing is added, not even the newlines before it.
    if (footer != null && footer.length() > 0)
    {
      addContent(getConfig().getNewLines(NewLineType.BEFORE_FOOTER_COMMENT));
      addContent(footer);
    }
  }

  /**
   * Adds the package statement; nothing for the default package.
   * 
   * @param sym the package
   */
  protected void addPackage(IPackage sym)
  {
    if (sym != null && sym.getName() != null && sym.getName().length() > 0)
    {
      addContent("package " + sym.getName() + ";");
      addNewlines(NewLineType.AFTER_PACKAGE);
    }
  }

  /**
   * Adds the imports.
   * 
   * @param imports the imports
   */
  protected void addImports(List<IImport> imports)
  {
    if (imports == null || imports.isEmpty())
    {
      return;
    }
    for (IImport i : imports)
    {
      // Imports are written in the given order, one per line.
      addContent("import " + i.getName() + ";" + getNewLine());
    }
    addNewlines(NewLineType.AFTER_IMPORT);
  }

  /**
   * Adds the static imports.
   * 
   * @param imports the static imports
   */
  protected void addStaticImports(List<IImport> imports)
  {
    if (imports == null || imports.isEmpty())
    {
      return;
    }
    for (IImport i : imports)
    {
      addContent("import static " + i.getName() + ";" + getNewLine());
    }
    addNewlines(NewLineType.AFTER_STATIC_IMPORT);
  }

  /**
   * Adds newlines after a part of the file; the newline ending the part is counted.
   * 
   * @param type the kind of place
   */
  protected void addNewlines(NewLineType type)
  {
    String nl = getConfig().getNewLines(type);
    // The configured value must include the break that ends the part, e.g. "\n\n" leaves one empty
    // line. When nothing is configured, a single break still ends the part.
    addContent(nl.length() > 0 ? nl : getNewLine());
  }

  /**
   * Adds the annotation declarations of a compilation unit.
   * 
   * @param unit the unit
   */
  protected void addAnnotationDeclarations(ICompilationUnit unit)
  {
    if (unit.getMetaDataDeclarations() != null && !unit.getMetaDataDeclarations().isEmpty())
    {
      addContent(createAnnotationDeclarations(unit.getMetaDataDeclarations()));
    }
  }

  /**
   * Adds the interfaces of a compilation unit.
   * 
   * @param list the interfaces
   */
  protected void addInterfaces(List<IInterface> list)
  {
    if (list != null)
    {
      for (IInterface i : list)
      {
        addContent(createInterface(i));
      }
    }
  }

  /**
   * Adds the classes of a compilation unit.
   * 
   * @param list the classes
   */
  protected void addClasses(List<IClass> list)
  {
    if (list != null)
    {
      for (IClass c : list)
      {
        addContent(createClass(c));
      }
    }
  }

  /**
   * Adds the enumerations of a compilation unit.
   * 
   * @param list the enumerations
   */
  protected void addEnumerations(List<IEnum> list)
  {
    if (list != null)
    {
      for (IEnum e : list)
      {
        addContent(createEnumeration(e));
      }
    }
  }

  // ----------------------------------------------------------------------------
  // --- Types ------------------------------------------------------------------
  // ----------------------------------------------------------------------------

  /**
   * Creates annotation declarations.
   * 
   * @param list the declarations
   * @return the source
   */
  protected String createAnnotationDeclarations(List<IMetaDataDeclaration> list)
  {
    String data = "";
    if (list != null)
    {
      int count = 0;
      for (IMetaDataDeclaration sym : list)
      {
        String s = createAnnotationDeclaration(sym);
        data += (count++ > 0) ? getNewLines(NewLineType.BETWEEN_ANNOTATION_DECLARATION, s) : s;
      }
    }
    return data;
  }

  /**
   * Creates an annotation declaration (<code>@interface</code>).
   * 
   * @param sym the declaration
   * @return the source
   */
  protected String createAnnotationDeclaration(IMetaDataDeclaration sym)
  {
    String data = createComment(addPromotionComment(sym.getComment()));
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(), sym.getModifiers(), "@interface", sym.getName());
    // The annotations (the key) each end with a new line and the indent, so the declaration starts
    // on its own line after them.
    data += header.getKey() + header.getValue() + getConfig().getNewLines(NewLineType.BEFORE_BRACE);
    // startBlock raises the shared indent level. Every call must be paired with endBlock, or all
    // later output is indented wrongly.
    data += startBlock();
    data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
    if (sym.getMethods() != null)
    {
      for (IMethod m : sym.getMethods())
      {
        data += createComment(m.getComment());
        data += getIndent() + createDeclarationType(m.getReturnType()) + " " + m.getName() + "()";
        if (m instanceof IMetaDataMethod && ((IMetaDataMethod) m).getDefaultValue() != null)
        {
          // The default value is written as given.
          data += " default " + ((IMetaDataMethod) m).getDefaultValue();
        }
        data += ";" + getNewLine();
      }
    }
    data += endBlock();
    return data;
  }

  /**
   * Creates an interface.
   * 
   * @param sym the interface
   * @return the source
   */
  protected String createInterface(IInterface sym)
  {
    String data = createComment(addPromotionComment(sym.getComment()));
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(), sym.getModifiers(), "interface",
      sym.getName() + createGenericType(sym.getGenericType()));
    data += header.getKey() + header.getValue();
    // The clause is built one level deeper, and createStepIndention adds one more, so wrapped
    // types indent two levels past the declaration. With four blanks per level, a top level type
    // wraps with eight blanks. The level must be lowered again before the brace.
    increaseIndention();
    data += createExtends(sym.getExtends());
    decreaseIndention();
    data += getConfig().getNewLines(NewLineType.BEFORE_BRACE);
    data += startBlock();
    // The newlines after the attributes are added only when there are attributes.
    data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
    data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
    // True makes the methods bodiless unless they are default or static.
    data += createMethods(sym.getMethods(), true);
    data += createInnerInterfaces(sym.getInnerInterfaces());
    data += createInnerClasses(sym.getInnerClasses());
    data += createInnerEnumerations(sym.getInnerEnumerations());
    data += endBlock();
    return data;
  }

  /**
   * Creates a class.
   * 
   * @param sym the class
   * @return the source
   */
  protected String createClass(IClass sym)
  {
    String data = createComment(addPromotionComment(sym.getComment()));
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(), sym.getModifiers(), "class",
      sym.getName() + createGenericType(sym.getGenericType()));
    data += header.getKey() + header.getValue();
    increaseIndention();
    data += createExtends(sym.getExtends());
    data += createImplements(sym.getImplements());
    decreaseIndention();
    data += getConfig().getNewLines(NewLineType.BEFORE_BRACE);
    data += startBlock();
    // Members come out in a fixed order: attributes, static blocks, annotation declarations,
    // constructors, methods, inner types.
    data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
    data += getNewLines(NewLineType.AFTER_STATIC_BLOCK, createStaticBlocks(sym.getStaticBlocks()));
    data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
    data += createConstructors(sym.getConstructors());
    data += createMethods(sym.getMethods(), false);
    data += createInnerInterfaces(sym.getInnerInterfaces());
    data += createInnerClasses(sym.getInnerClasses());
    data += createInnerEnumerations(sym.getInnerEnumerations());
    data += endBlock();
    return data;
  }

  /**
   * Creates an enumeration.
   * 
   * @param sym the enumeration
   * @return the source
   */
  protected String createEnumeration(IEnum sym)
  {
    String data = createComment(addPromotionComment(sym.getComment()));
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(), sym.getModifiers(), "enum", sym.getName());
    data += header.getKey() + header.getValue();
    increaseIndention();
    data += createImplements(sym.getImplements());
    decreaseIndention();
    data += getConfig().getNewLines(NewLineType.BEFORE_BRACE);
    data += startBlock();
    // Java needs a ';' after the constants when members follow, so hasBody decides whether it is
    // written.
    boolean hasBody = sym.hasAttributes() || sym.hasConstructors() || sym.hasMethods() || sym.hasInnerClasses()
      || sym.hasInnerInterfaces() || sym.hasInnerEnumerations();
    data += createEnumTypes(sym.getEnumTypes(), hasBody, false);
    if (hasBody)
    {
      data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
      data += createConstructors(sym.getConstructors());
      data += createMethods(sym.getMethods(), false);
      data += createInnerInterfaces(sym.getInnerInterfaces());
      data += createInnerClasses(sym.getInnerClasses());
      data += createInnerEnumerations(sym.getInnerEnumerations());
    }
    data += endBlock();
    return data;
  }

  /**
   * Checks if the enumeration constants fit on one line after the given text.
   * 
   * @param sym the enumeration
   * @param data the text before the constants
   * @return true if they fit
   */
  protected boolean checkSingleLine(IEnum sym, String data)
  {
    if (sym.hasAttributes() || sym.hasMethods() || sym.getEnumTypes() == null)
    {
      return false;
    }
    // Each constant counts its name plus two for ", ". Example: indent 4 and constants A and BB
    // give 4 + 3 + 4 = 11, which fits in 120.
    int length = getIndent().length();
    for (IEnumType t : sym.getEnumTypes())
    {
      if (t.getComment() != null || t.hasMethods() || t.getInitializer() != null)
      {
        return false;
      }
      length += t.getName().length() + 2;
    }
    return length <= getLineMaxLength();
  }

  /**
   * Creates the enumeration constants.
   * 
   * @param list the constants
   * @param hasBody true if the enumeration has members after the constants
   * @param singleLine true to write all constants on one line
   * @return the source
   */
  protected String createEnumTypes(List<IEnumType> list, boolean hasBody, boolean singleLine)
  {
    String data = "";
    if (list != null)
    {
      int count = 0;
      for (IEnumType t : list)
      {
        // On a single line, the comments and indents of the constants are left out.
        String s = singleLine ? "" : createComment(t.getComment());
        s += singleLine ? "" : getIndent();
        s += createMetaDataReferences(t.getMetaDataReferences(), " ");
        s += t.getName();
        if (t.getInitializer() != null && t.getInitializer().getStatement() != null)
        {
          String init = t.getInitializer().getStatement().trim();
          // The initializer gets parentheses unless it starts with one: "1, 2" becomes "(1, 2)",
          // while "(1)" stays.
          s += init.startsWith("(") ? init : "(" + init + ")";
        }
        if (t.hasMethods() || t.hasAttributes())
        {
          s += getNewLine() + startBlock();
          s += createAttributes(t.getAttributes());
          s += createMethods(t.getMethods(), false);
          // The brace ends without a line break, so the "," before the next constant follows it
          // directly.
          s += getEndBlock(false);
        }
        // The separator goes before every constant after the first, so the last constant has no
        // trailing comma.
        data += (count++ > 0 ? "," + (singleLine ? " " : getNewLine()) : "") + s;
      }
    }
    if (hasBody)
    {
      // With members, the constants end with ';' and an empty line. Without members, only the line
      // is ended, and no constants give an empty text.
      data += ";" + getNewLine() + getNewLine();
    }
    else if (data.length() > 0)
    {
      data += getNewLine();
    }
    return data;
  }

  /**
   * Creates the inner interfaces.
   * 
   * @param list the interfaces
   * @return the source
   */
  protected String createInnerInterfaces(List<IInterface> list)
  {
    String data = "";
    if (list != null)
    {
      for (IInterface i : list)
      {
        // Each inner type is preceded by a line break, which leaves an empty line before it.
        data += getNewLine() + createInterface(i);
      }
    }
    return data;
  }

  /**
   * Creates the inner classes.
   * 
   * @param list the classes
   * @return the source
   */
  protected String createInnerClasses(List<IClass> list)
  {
    String data = "";
    if (list != null)
    {
      for (IClass c : list)
      {
        data += getNewLine() + createClass(c);
      }
    }
    return data;
  }

  /**
   * Creates the inner enumerations.
   * 
   * @param list the enumerations
   * @return the source
   */
  protected String createInnerEnumerations(List<IEnum> list)
  {
    String data = "";
    if (list != null)
    {
      for (IEnum e : list)
      {
        data += getNewLine() + createEnumeration(e);
      }
    }
    return data;
  }

  /**
   * Creates the extends clause.
   * 
   * @param list the extends
   * @return the source
   */
  protected String createExtends(List<IExtends> list)
  {
    if (list == null || list.isEmpty())
    {
      return "";
    }
    List<String> parameterList = new ArrayList<String>();
    for (IExtends e : list)
    {
      parameterList.add(createDeclarationType(e.getType()));
    }
    // The spacing after the comma uses the same key as implements and throws.
    return createStepIndention(" extends ", "", "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
      parameterList, getLineMaxLength(), false, true, false, false);
  }

  /**
   * Creates the implements clause.
   * 
   * @param list the implements
   * @return the source
   */
  protected String createImplements(List<IImplement> list)
  {
    if (list == null || list.isEmpty())
    {
      return "";
    }
    List<String> parameterList = new ArrayList<String>();
    for (IImplement i : list)
    {
      parameterList.add(createDeclarationType(i.getType()));
    }
    return createStepIndention(" implements ", "", "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
      parameterList, getLineMaxLength(), false, true, false, false);
  }

  /**
   * Lays a list out after a content, wrapping at the maximum line length.
   * 
   * @param content the text before the list
   * @param footer the text after the list
   * @param separator the separator of the elements
   * @param list the elements
   * @param max the maximum line length
   * @param newLineBeforeList true to start the list on a new line
   * @param trimElements true to remove the leading white space of the elements
   * @param indentToContent true to indent continued lines one level more
   * @param elementPerLine true to put each element on its own line
   * @return the text
   */
  @SuppressWarnings("rawtypes")
  protected String createStepIndention(String content, String footer, String separator, List list, int max,
    boolean newLineBeforeList, boolean trimElements, boolean indentToContent, boolean elementPerLine)
  {
    // Continued lines go one level past the current one, or two with indentToContent. Wrapping is
    // always on, and the footer never gets its own line. Example: at level 1 with four blanks,
    // wrapped elements get eight blanks.
    return createBlockIndention(content, "", footer, separator, list, max, getIndentLevel() + (indentToContent ? 2 : 1),
      newLineBeforeList, trimElements, true, elementPerLine, false);
  }

  // ----------------------------------------------------------------------------
  // --- Members ----------------------------------------------------------------
  // ----------------------------------------------------------------------------

  /**
   * Creates the attributes.
   * 
   * @param list the attributes
   * @return the source
   */
  protected String createAttributes(List<IAttribute> list)
  {
    String data = "";
    if (list == null)
    {
      return data;
    }
    int count = 0;
    for (IAttribute sym : list)
    {
      if (count++ > 0)
      {
        // The newlines before an attribute depend on whether it has a comment; the first attribute
        // gets none.
        data += (sym.getComment() != null) ? getConfig().getNewLines(NewLineType.BEFORE_ATTRIBUT_COMMENT)
          : getConfig().getNewLines(NewLineType.BETWEEN_ATTRIBUTS);
      }
      data += createComment(sym.getComment());
      // Each annotation goes on its own line at the attribute indent.
      String attributData = getIndent() + createMetaDataReferences(sym.getMetaDataReferences(), getNewLine() + getIndent());
      attributData += createModifiers(sym.getModifiers());
      attributData += createDeclarationType(sym.getType()) + " " + sym.getName();
      if (sym.getInitializer() != null && sym.getInitializer().getStatement() != null)
      {
        // An initializer spanning several lines is joined onto one line.
        data += attributData + getAssignSymbol() + createStatement(sym.getInitializer()) + ";" + getNewLine();
      }
      else
      {
        data += attributData + ";" + getNewLine();
      }
    }
    return data;
  }

  /**
   * Creates the static blocks.
   * 
   * @param list the static blocks
   * @return the source
   */
  protected String createStaticBlocks(List<IStaticBlock> list)
  {
    String data = "";
    if (list != null)
    {
      for (IStaticBlock sym : list)
      {
        data += createComment(sym.getComment());
        // "static" stands on its own line, and the brace of the block follows on the next line.
        data += getIndent() + "static" + getNewLine();
        data += createImplementation(sym.getImplementation());
      }
    }
    return data;
  }

  /**
   * Creates the constructors.
   * 
   * @param list the constructors
   * @return the source
   */
  protected String createConstructors(List<IConstructor> list)
  {
    String data = "";
    if (list != null)
    {
      for (IConstructor sym : list)
      {
        data += createComment(sym.getComment());
        KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(), sym.getModifiers(),
          createGenericType(sym.getGenericType()), sym.getName());
        data += createParameters(header.getKey() + header.getValue(), sym.getParameters());
        data += createException(sym.getExceptions());
        // The brace of the body goes on the line after the declaration.
        data += getNewLine() + createImplementation(sym.getImplementation());
        data += getNewLines(NewLineType.BETWEEN_METHODS, "");
      }
    }
    return data;
  }

  /**
   * Creates the methods. Methods of interfaces and abstract or native methods have no body.
   * 
   * @param list the methods
   * @param isInterface true for the methods of an interface
   * @return the source
   */
  protected String createMethods(List<IMethod> list, boolean isInterface)
  {
    String data = "";
    if (list == null)
    {
      return data;
    }
    int count = 0;
    for (IMethod method : list)
    {
      if (count++ > 0)
      {
        // Blank lines separate methods; none come before the first.
        data += getConfig().getNewLines(NewLineType.BETWEEN_METHODS);
      }
      data += createComment(method.getComment());
      String type = createGenericType(method.getGenericType());
      type += (type.length() > 0 ? " " : "") + createDeclarationType(method.getReturnType());
      KeyValueHolder<String, String> header = createDeclarationHeader(method.getMetaDataReferences(), method.getModifiers(), type,
        method.getName());
      data += createParameters(header.getKey() + header.getValue(), method.getParameters());
      data += createException(method.getExceptions());
      IModifiers m = method.getModifiers();
      // Abstract and native methods have no body. In an interface only default and static methods
      // have one, and a method without modifiers has none.
      boolean noBody = (m != null && (m.contains(JavaModifier.ABSTRACT) || m.contains(JavaModifier.NATIVE)))
        || (isInterface && (m == null || !(m.contains(JavaModifier.DEFAULT) || m.contains(JavaModifier.STATIC))));
      if (noBody)
      {
        data += ";" + getNewLine();
      }
      else if (method.getImplementation() == null && method.getReturnType() != null
        && method.getReturnType().getDefaultTypeValue() != null)
      {
        // a method without implementation returns the default value of its type
        data += getNewLine() + startBlock() + getIndent() + "return " + method.getReturnType().getDefaultTypeValue() + ";"
          + getNewLine() + endBlock();
      }
      else
      {
        data += getNewLine() + createImplementation(method.getImplementation());
      }
    }
    return data;
  }

  /**
   * Creates the header of a declaration: the annotations (key) and the modifiers, type and name
   * (value).
   * 
   * @param metaDataRef the annotations
   * @param modifiers the modifiers
   * @param type the type (or keyword)
   * @param name the name
   * @return the annotations and the declaration
   */
  protected KeyValueHolder<String, String> createDeclarationHeader(IMetaDataReferences metaDataRef, IModifiers modifiers, String type,
    String name)
  {
    // With no annotations the key is only the indent, so the declaration still starts indented.
    String annotations = getIndent() + createMetaDataReferences(metaDataRef, getNewLine() + getIndent());
    StringBuilder header = new StringBuilder();
    header.append(createModifiers(modifiers));
    if (type != null && type.length() > 0)
    {
      // An empty type, as with a constructor without generics, adds no blank before the name.
      header.append(type).append(' ');
    }
    header.append(name);
    return new KeyValueHolder<String, String>(annotations, header.toString());
  }

  /**
   * Creates the annotations, each followed by the separator.
   * 
   * @param metaDataRef the meta data references
   * @param separator the separator
   * @return the source
   */
  protected String createMetaDataReferences(IMetaDataReferences metaDataRef, String separator)
  {
    String data = "";
    if (metaDataRef != null && metaDataRef.getMetaDataReferences() != null)
    {
      for (IMetaDataReference r : metaDataRef.getMetaDataReferences())
      {
        data += r.toString() + separator;
      }
    }
    return data;
  }

  /**
   * Creates the modifiers in Java order, each followed by a blank.
   * 
   * @param modifiers the modifiers
   * @return the source
   */
  protected String createModifiers(IModifiers modifiers)
  {
    if (modifiers == null || modifiers.getModifiers() == null)
    {
      return "";
    }
    // This order fixes the output whatever the order in the model. Each modifier is written once,
    // and modifiers not in this list are not written.
    JavaModifier[] order = { JavaModifier.PUBLIC, JavaModifier.PROTECTED, JavaModifier.PRIVATE, JavaModifier.ABSTRACT,
      JavaModifier.STATIC, JavaModifier.FINAL, JavaModifier.TRANSIENT, JavaModifier.VOLATILE, JavaModifier.SYNCHRONIZED,
      JavaModifier.NATIVE, JavaModifier.STRICTFP, JavaModifier.DEFAULT };
    StringBuilder data = new StringBuilder();
    for (JavaModifier o : order)
    {
      for (IModifier m : modifiers.getModifiers())
      {
        if (o.equals(m))
        {
          data.append(o.getName().toLowerCase()).append(' ');
          break;
        }
      }
    }
    return data.toString();
  }

  /**
   * Creates a parameter list.
   * 
   * @param startHeader the declaration before the list
   * @param list the parameters
   * @return the source
   */
  protected String createParameters(String startHeader, List<IParameter> list)
  {
    String spaces = getConfig().getSpaces("formatter.spacesAfterAndBeforeParenthesisInParameterList");
    List<String> parameterList = new ArrayList<String>();
    if (list != null)
    {
      for (IParameter p : list)
      {
        // Parameter annotations go on the same line, separated by blanks.
        String s = (p.getMetaDataReferences() == null) ? "" : prepareAnnotation(p.getMetaDataReferences().getMetaDataReferences(), 0);
        s = (s.length() > 0 ? s + " " : "") + createModifiers(p.getModifiers());
        parameterList.add(s + createDeclarationType(p.getType()) + " " + p.getName());
      }
    }
    if (parameterList.isEmpty())
    {
      // An empty list is written as "()" without the configured spaces.
      return startHeader + "()";
    }
    return createStepIndention(startHeader + "(" + spaces, spaces + ")",
      "," + getConfig().getSpaces("formatter.spaceAfterCommaInparameterList"), parameterList, getLineMaxLength(), false, true,
      false, false);
  }

  /**
   * Creates the throws clause.
   * 
   * @param list the exceptions
   * @return the source
   */
  protected String createException(List<IException> list)
  {
    if (list == null || list.isEmpty())
    {
      return "";
    }
    List<String> parameterList = new ArrayList<String>();
    for (IException e : list)
    {
      parameterList.add(createDeclarationType(e.getType()));
    }
    return createStepIndention(" throws ", "", "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
      parameterList, getLineMaxLength(), false, true, false, false);
  }

  /**
   * Creates the body of a constructor or method.
   * 
   * @param impl the implementation or null
   * @return the source
   */
  protected String createImplementation(IImplementation impl)
  {
    // The braces stand at the current indent and the statements go one level deeper. No statements
    // give an empty body.
    String data = startBlock();
    if (impl != null && impl.getStatements() != null)
    {
      for (IStatement s : impl.getStatements())
      {
        for (String line : createStatementList(s, false))
        {
          // Every line gets the block indent; indentation inside the statement text is not kept.
          data += getIndent() + line + getNewLine();
        }
      }
    }
    return data + endBlock();
  }

  /**
   * Splits a statement into its lines; leading and trailing blanks of the lines are removed.
   * 
   * @param symbol the statement
   * @param keepEmptyEntries true to keep empty lines
   * @return the lines
   */
  protected List<String> createStatementList(IStatement symbol, boolean keepEmptyEntries)
  {
    List<String> result = new ArrayList<String>();
    if (symbol == null || symbol.getStatement() == null)
    {
      return result;
    }
    // Carriage returns are removed, so "\r\n" and "\n" give the same lines.
    for (String line : symbol.getStatement().replace("\r", "").split("\n"))
    {
      String l = line.trim();
      if (keepEmptyEntries || l.length() > 0)
      {
        result.add(l);
      }
    }
    return result;
  }

  /**
   * Creates a statement on one line.
   * 
   * @param symbol the statement
   * @return the source
   */
  protected String createStatement(IStatement symbol)
  {
    // Lines are joined with one blank, e.g. "a +\n  b" becomes "a + b".
    return String.join(" ", createStatementList(symbol, false));
  }

  /**
   * Gets the assign symbol with its blanks.
   * 
   * @return the assign symbol
   */
  protected String getAssignSymbol()
  {
    // With one space configured on each side this gives " = ".
    return getConfig().getSpaces("formatter.spacesAssignLeft") + "=" + getConfig().getSpaces("formatter.spacesAssignRight");
  }

  /**
   * Gets the parser of string constants.
   * 
   * @return the parser
   */
  protected StringConstantParser getStringConstantParser()
  {
    return stringConstantParser;
  }

  // ----------------------------------------------------------------------------
  // --- Types and comments -----------------------------------------------------
  // ----------------------------------------------------------------------------

  /**
   * Creates a declaration type; a null type is <code>void</code>.
   * 
   * @param sym the type
   * @return the source
   */
  protected String createDeclarationType(IDeclarationType sym)
  {
    if (sym == null || sym.getType() == null)
    {
      return "void";
    }
    // The order is type, generic arguments, array brackets, varargs. Both array flags give "[][]";
    // an array with varargs gives e.g. "List<String>[]...".
    StringBuilder data = new StringBuilder(sym.getType());
    data.append(createGenericType(sym.getGenericType()));
    if (sym.isArray())
    {
      data.append("[]");
    }
    if (sym.isDoubleArray())
    {
      data.append("[]");
    }
    if (sym.isVariableParameterList())
    {
      data.append("...");
    }
    return data.toString();
  }

  /**
   * Creates the generic arguments, such as <code>&lt;K, ? extends V&gt;</code>.
   * 
   * @param sym the generic type or null
   * @return the source, empty without arguments
   */
  protected String createGenericType(IGenericType sym)
  {
    if (sym == null || sym.getTypeArguments() == null || sym.getTypeArguments().isEmpty())
    {
      return "";
    }
    StringBuilder data = new StringBuilder("<");
    int count = 0;
    for (IGenericTypeArgument a : sym.getTypeArguments())
    {
      if (count++ > 0)
      {
        data.append(", ");
      }
      // ANY writes "?", so a SUPER bound on Integer gives "? super Integer".
      if (IGenericTypeArgument.GenericEnumType.ANY.equals(a.getGenericEnumType()))
      {
        data.append('?');
      }
      if (a.getWildcardType() != null)
      {
        data.append(createDeclarationType(a.getWildcardType()));
      }
      if (a.getBoundedTypes() != null)
      {
        for (IGenericBoundedDeclarationType b : a.getBoundedTypes())
        {
          // Any bound type other than SUPER and COMBINE, null included, writes " extends ".
          if (IGenericBoundedDeclarationType.BoundType.SUPER.equals(b.getBoundType()))
          {
            data.append(" super ");
          }
          else if (IGenericBoundedDeclarationType.BoundType.COMBINE.equals(b.getBoundType()))
          {
            data.append(" & ");
          }
          else
          {
            data.append(" extends ");
          }
          data.append(createDeclarationType(b.getBoundedType()));
        }
      }
    }
    return data.append('>').toString();
  }

  /**
   * Adds the file promotion (<code>formatter.filePromotion</code>) to the comment of a type.
   * 
   * @param comment the comment or null
   * @return the comment with the promotion, or the given comment without a promotion
   */
  protected IComment addPromotionComment(IComment comment)
  {
    String promotion = getConfig().getProperty("formatter.filePromotion");
    if (promotion == null || promotion.trim().length() == 0)
    {
      return comment;
    }
    // The model comment is left unchanged; the promotion goes into a copy or into a new comment.
    IComment result = (comment == null) ? new torvatra.model.impl.CommentImpl() : comment.clone();
    String[] lines = promotion.replace("\r", "").split("\n");
    boolean present = true;
    for (String line : lines)
    {
      // The promotion counts as present only when each of its lines, trimmed, is already in the
      // comment text. This keeps it from being added twice when a model is written again.
      present &= result.toString().contains(line.trim());
    }
    if (present)
    {
      // The original comment is returned, not the copy.
      return comment;
    }
    // The promotion stands before the first tag line, so it does not read as part of a tag.
    List<ICommentLine> list = result.getComments();
    int pos = 0;
    while (pos < list.size() && (list.get(pos).getTag() == null || list.get(pos).getTag().length() == 0))
    {
      pos++;
    }
    for (String line : lines)
    {
      // pos is advanced so that the promotion lines keep their order.
      list.add(pos++, new torvatra.model.impl.CommentLineImpl(result, null, line, line));
    }
    return result;
  }

  /**
   * Creates a Javadoc comment.
   * 
   * @param sym the comment or null
   * @return the source, empty without a comment
   */
  protected String createComment(IComment sym)
  {
    return createComment(sym, "/**", " *", "*/", " */");
  }

  /**
   * Creates a comment block.
   * 
   * @param sym the comment or null
   * @param startComment the start of the comment, such as <code>/**</code>
   * @param lineStart the start of each line, such as <code> *</code>
   * @param singleLineEnd the end of a single line comment
   * @param endComment the end of the comment block on its own line
   * @return the source, empty without a comment
   */
  protected String createComment(IComment sym, String startComment, String lineStart, String singleLineEnd, String endComment)
  {
    if (sym == null || sym.getComments() == null || sym.getComments().isEmpty())
    {
      return "";
    }
    List<String> lines = new ArrayList<String>();
    for (ICommentLine line : sym.getComments())
    {
      String text = (line.getTag() == null) ? line.getDescription()
        : line.getTag() + ((line.getDescription() == null || line.getDescription().length() == 0) ? "" : " " + line.getDescription());
      lines.add((text == null) ? "" : text.replace("*/", "* /").trim());
    }
    if (lines.size() == 1 && sym instanceof torvatra.model.impl.CommentImpl
      && ((torvatra.model.impl.CommentImpl) sym).isSingleLineComment())
    {
      return getIndent() + startComment + " " + lines.get(0) + " " + singleLineEnd + getNewLine();
    }
    StringBuilder data = new StringBuilder();
    data.append(getIndent()).append(startComment).append(getNewLine());
    for (String text : lines)
    {
      // Descriptions with line breaks give one comment line per part; empty parts give a bare line
      // start.
      for (String part : text.split("\n"))
      {
        part = part.trim();
        data.append(getIndent()).append(lineStart).append(part.length() > 0 ? " " + part : "").append(getNewLine());
      }
    }
    data.append(getIndent()).append(endComment).append(getNewLine());
    return data.toString();
  }

  /**
   * Prepares annotations for one line, such as <code>@Override @Deprecated</code>.
   * 
   * @param annotations the annotations
   * @param currentLineLength the length of the line before the annotations
   * @return the annotations
   */
  protected String prepareAnnotation(List<IMetaDataReference> annotations, int currentLineLength)
  {
    StringBuilder data = new StringBuilder();
    if (annotations != null)
    {
      for (IMetaDataReference r : annotations)
      {
        if (data.length() > 0)
        {
          data.append(' ');
        }
        data.append(r.toString());
      }
    }
    return data.toString();
  }

  /**
   * Appends the newlines of a place to a non empty text.
   * 
   * @param type the kind of place
   * @param data the text
   * @return the text with the newlines, or the empty text
   */
  protected String getNewLines(NewLineType type, String data)
  {
    if (data == null || data.length() == 0)
    {
      // Empty text gives no newlines, so absent parts add no blank lines.
      return "";
    }
    return data + getConfig().getNewLines(type);
  }

  /**
   * Starts a block: the opening brace and a higher indention.
   * 
   * @return the source
   */
  protected String startBlock()
  {
    String data = getIndent() + "{" + getNewLine();
    // The indent is raised after the brace, so the brace stands at the outer level.
    increaseIndention();
    return data;
  }

  /**
   * Ends a block: a lower indention and the closing brace.
   * 
   * @return the source
   */
  protected String endBlock()
  {
    return getEndBlock(true);
  }

  /**
   * Ends a block.
   * 
   * @param newLine true to end the line after the brace
   * @return the source
   */
  private String getEndBlock(boolean newLine)
  {
    // The indent is lowered before the brace, so it lines up with its opening brace.
    decreaseIndention();
    return getIndent() + "}" + (newLine ? getNewLine() : "");
  }

  /**
   * Gets the file extension.
   * 
   * @return the file extension
   */
  protected String getFileExtension()
  {
    return JAVA_FILE_EXTENSION;
  }

  /**
   * @see torvatra.util.formatter.AbstractStringFileFormatter#clone()
   */
  @Override
  @SuppressWarnings("unchecked")
  public JavaFileFormatter<T> clone()
  {
    JavaFileFormatter<T> obj = (JavaFileFormatter<T>) super.clone();
    // super.clone copies the fields, so the clone would share the set; it gets its own copy
    // instead. The config, the log information and the parser stay shared.
    obj.writtenCompilationUnits = new TreeSet<String>(writtenCompilationUnits);
    return obj;
  }

  /**
   * Splits a string expression into its string constants, such as <code>"a" + "b"</code> into
   * <code>"a"</code> and <code>+ "b"</code>, so that a long constant can be wrapped.
   */
  protected static class StringConstantParser
  {
    /**
     * Splits a statement at the <code>+</code> outside of string constants.
     * 
     * @param statement the statement
     * @return the parts
     */
    public List<String> createStatementList(IStatement statement)
    {
      List<String> result = new ArrayList<String>();
      if (statement == null || statement.getStatement() == null)
      {
        return result;
      }
      String text = statement.getStatement().trim();
      StringBuilder part = new StringBuilder();
      boolean inString = false;
      for (int i = 0; i < text.length(); i++)
      {
        char c = text.charAt(i);
        // A quote after a backslash does not toggle, so "a\"b" stays one constant.
        if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\'))
        {
          inString = !inString;
        }
        // A split happens only at a '+' outside constants with text before it, and the '+' starts
        // the next part. So "\"a\" + \"b\"" gives "\"a\"" and "+ \"b\"", and a leading '+' stays
        // in the first part.
        if (c == '+' && !inString && part.toString().trim().length() > 0)
        {
          result.add(part.toString().trim());
          part = new StringBuilder();
        }
        part.append(c);
      }
      // The last part has no '+' after it and is added here.
      if (part.toString().trim().length() > 0)
      {
        result.add(part.toString().trim());
      }
      return result;
    }
  }
}

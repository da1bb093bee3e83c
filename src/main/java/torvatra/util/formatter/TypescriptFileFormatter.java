/*
 * Turns a compilation unit from the object-oriented model into TypeScript-flavoured source text.
 * It reuses the Java formatter's machinery and overrides the parts whose syntax differs.
 * writeContent drives one unit: it builds the file header, the imports, the annotation
 * declarations, interfaces, classes and enums, and then the footer, and hands the collected
 * content to createCompilationUnitFile. The create* methods return strings that their callers
 * concatenate, and they share indention state: increaseIndention and decreaseIndention calls
 * bracket nested output, so reordering calls shifts indentation. Settings such as line length,
 * spacing, sorting and attribute placement are read from the formatter configuration.
 */
package torvatra.util.formatter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.model.oo.metadata.IMetaDataMethod;
import torvatra.model.oo.util.MemberComparator;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.EnvironmentHelper;
import torvatra.util.KeyValueHolder;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Implements a typescript file formatter.
 * 
 * @param <T> the model repository to use.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TypescriptFileFormatter<T extends IOOModelRepository> extends JavaFileFormatter<T>
{
  // ----------------------------------------------------------------------------
  // --- MEMBERS ----------------------------------------------------------------
  // ----------------------------------------------------------------------------
  /** The logger. */
  private static Logger log = Logger.getLogger(TypescriptFileFormatter.class);

  /** The file extension. */
  private static final String TS_FILE_EXTENSION = ".ts";

  // ----------------------------------------------------------------------------
  // --- CONSTRUCTOR ------------------------------------------------------------
  // ----------------------------------------------------------------------------
  /**
   * The constructor for the formatter.
   * 
   * @param logInfo the log information used as context for logging.
   */
  public TypescriptFileFormatter(LogInformation logInfo)
  {
    // Delegates to the two-argument constructor with a newly created
    // TypescriptFileFormatterConfig; callers that need their own settings use the other
    // constructor.
    this(logInfo, new TypescriptFileFormatterConfig());
  }

  /**
   * The constructor for the formatter.
   * 
   * @param logInfo the log information used as context for logging.
   * @param typeScriptFileConfig the used typescript file configuration.
   */
  public TypescriptFileFormatter(LogInformation logInfo, TypescriptFileFormatterConfig typeScriptFileConfig)
  {
    // The config goes to the JavaFileFormatter constructor. This class keeps no instance copy and
    // reads every setting through getConfig().
    super(logInfo, typeScriptFileConfig);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TypescriptFileFormatter clone()
  {
    // The class adds only static fields, so the copy made by the base clone needs no extra
    // per-instance work here; the cast only narrows the result to this type.
    TypescriptFileFormatter<T> obj = (TypescriptFileFormatter)super.clone();
    return obj;
  }



  // ----------------------------------------------------------------------------
  // --- Standard Compilation Unit Methods and Helpers --------------------------
  // ----------------------------------------------------------------------------
  /**
   * {@inheritDoc}
   */
  @Override
  protected long writeContent(Set packages,
      IPackage packageSymbol,
      ICompilationUnit theCompilationUnitSymbol,
      String fullName,
      boolean createFile,
      boolean addReferencedImports) throws IOException
  {
    // Remember the written compilation unit name
    registerWrittenCompilationUnit(theCompilationUnitSymbol);

    // Check the file
    File fileToCheck = new File(fullName);
    // The existence check and the formatter.overwriteFile flag only choose which debug message is
    // logged. The file itself is written later through createCompilationUnitFile, and only when
    // createFile is true.
    if (fileToCheck.exists() == true)
    {
      if (getConfig().getPropertyAsBoolean("formatter.overwriteFile", "false") == true)
      {
        log.debug(getLogInformation(), "Overwrite typescript file '" + fullName + "'...");
      }
      else
      {
        log.debug(getLogInformation(), "Update typescript file '" + fullName + "'...");
      }
    }
    else
    {
      log.debug(getLogInformation(), "Create typescript file '" + fullName + "'...");
    }
    // Raises the log hierarchy level for everything logged while this unit is built; the matching
    // decreaseHierarchyLevel runs just before the return.
    log.increaseHierarchyLevel(getLogInformation());
    // initContent runs before the first addContent call, so the header is the first text added for
    // this unit.
    initContent();

    // Add header comment to the file
    Map headerFooterMap = JavaHeaderFooterParser.getHeaderFooterMap(theCompilationUnitSymbol.getName(),
      getNewLine(),
      getAuthor(),
      getFileExtension());
    // A non-empty original header comment is kept verbatim. A missing header comment, or one that
    // formats to null or an empty string, is replaced by the generated header from
    // createFileHeader, which uses the placeholder map built just above.
    IComment headerComment = theCompilationUnitSymbol.getHeaderComment();
    if (headerComment != null)
    {
      String rawComment = formatRawComment(headerComment);
      if ((rawComment != null) && (rawComment.length() > 0))
      {
        log.debug(getLogInformation(), "Keep original header comment.");
        addContent(rawComment);
      }
      else
      {
        createFileHeader(headerFooterMap);
      }
    }
    else
    {
      createFileHeader(headerFooterMap);
    }

    // Add the package and the imports
    addPackage(packageSymbol);

    // These four lists stay null when the unit has no import list or no static import list, and
    // the matching add calls below are skipped for null lists.
    List<IImport> refImports = null;
    List<IImport> staticRefImports = null;
    List<IImport> staticAllImports = null;
    List<IImport> allImports = null;
    IImportList imports = theCompilationUnitSymbol.getImports();
    if (imports != null)
    {
      refImports = imports.getImports();
      allImports = imports.getAllAvailableImports();
      log.debug(getLogInformation(), "The referenced imports: " + refImports);
      log.debug(getLogInformation(), "All available imports: " + allImports);
    }
    IImportList staticImports = theCompilationUnitSymbol.getStaticImports();
    if (staticImports != null)
    {
      staticRefImports = staticImports.getImports();
      staticAllImports = staticImports.getAllAvailableImports();
      log.debug(getLogInformation(), "The referenced static imports: " + staticRefImports);
      log.debug(getLogInformation(), "All available static imports: " + staticAllImports);
    }
    // With addReferencedImports false, every available import is written; with true, only the
    // imports the unit references. Example: a unit with available imports a, b and c and
    // referenced import a writes three import lines in the first case and one in the second.
    if (addReferencedImports == false)
    {
      if (((allImports != null) || (staticAllImports != null)) && (log.isDebugEnabled() == true))
      {
        log.debug(getLogInformation(), "Add all imports: " + theCompilationUnitSymbol.getName());
      }
      if (allImports != null)
      {
        addImports(allImports);
      }
      if (staticAllImports != null)
      {
        addStaticImports(staticAllImports);
      }
    }
    else
    {
      if (((refImports != null) || (staticImports != null)) && (log.isDebugEnabled() == true))
      {
        log.debug(getLogInformation(), "Add only referenced imports: " + theCompilationUnitSymbol.getName());
      }
      if (refImports != null)
      {
        addImports(refImports);
      }
      if (staticRefImports != null)
      {
        addStaticImports(staticRefImports);
      }
    }

    // Add the code
    addAnnotationDeclarations(theCompilationUnitSymbol);
    // Top-level types are emitted in a fixed order: annotation declarations, then interfaces,
    // classes and enumerations, regardless of their order in the model.
    addInterfaces(theCompilationUnitSymbol.getInterfaces());
    addClasses(theCompilationUnitSymbol.getClasses());
    addEnumerations(theCompilationUnitSymbol.getEnumerations());

    // Add footer comment to the file
    IComment footerComment = theCompilationUnitSymbol.getFooterComment();
    // Footer handling differs from the header. A footer comment that formats to an empty string
    // suppresses the footer entirely. Only a null formatted result or a missing footer comment
    // falls back to the generated footer.
    if (footerComment != null)
    {
      String rawComment = formatRawComment(footerComment);
      if (rawComment != null)
      {
        if (rawComment.length() > 0)
        {
          log.debug(getLogInformation(), "Keep original footer comment.");
          addContent(getConfig().getNewLines(NewLineType.BEFORE_FOOTER_COMMENT));
          addContent(rawComment);
        }
      }
      else
      {
        createFileFooter(headerFooterMap);
      }
    }
    else
    {
      createFileFooter(headerFooterMap);
    }

    // Create the file
    long result = -1;
    // -1 signals that no file was created; otherwise the value comes from
    // createCompilationUnitFile.
    if (createFile == true)
    {
      result = createCompilationUnitFile(fullName);
    }
    log.decreaseHierarchyLevel(getLogInformation());
    return result;
  }

  /**
   * Adds the header to the file.
   * 
   * @param map the precompiled placeholder as map.
   */
  @Override
  protected void createFileHeader(Map map)
  {
    // The default header template uses @...@ placeholders for file name, author, dates and
    // version. EnvironmentHelper first replaces environment names in the configured text, and
    // JavaHeaderFooterParser then substitutes the placeholders from the map.
    String header = getConfig().getProperty("formatter.fileheader",
      "/****************************************************************************\n"
          + " * File        : @FILENAME@\n" + " * Author      : @AUTHOR@\n"
          + " * Date        : @CREATION_DATE@\n" + " * Last change : @LAST_CHANGE@\n" + " * Version     : @VERSION@\n");
    header = EnvironmentHelper.getInstance().replaceEnvironmentNames(header);
    // The license block is configured separately through formatter.fileheaderLicense. With the
    // defaults, it is the part that closes the comment opened by the header template, so the two
    // are written back to back and changing one alone can leave the comment unbalanced.
    String license = getConfig()
      .getProperty(
        "formatter.fileheaderLicense",
        " *\n"
            + " * Copyright (C) @YEAR@ by @AUTHOR@\n"
            + " *\n"
            + " ****************************************************************************\n"
            + " *\n"
            + " *  This code is free software; you can redistribute it and/or\n"
            + " *  modify it under the terms of the GNU Lesser General Public\n"
            + " *  License as published by the Free Software Foundation; either\n"
            + " *  version 2.1 of the License, or (at your option) any later version.\n"
            + " *\n"
            + " *  This code is distributed in the hope that it will be useful,\n"
            + " *  but WITHOUT ANY WARRANTY; without even the implied warranty of\n"
            + " *  MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE. See the GNU\n"
            + " *  Lesser General Public License for more details.\n"
            + " *\n"
            + " *  You should have received a copy of the GNU Lesser General Public\n"
            + " *  License along with this library; if not, write to the Free Software\n"
            + " *  Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA\n"
            + " *\n"
            + " ****************************************************************************\n" + " * @ID@ \n"
            + " ****************************************************************************\n " + "*/\n");
    license = EnvironmentHelper.getInstance().replaceEnvironmentNames(license);
    // One parser instance serves both texts. The header text is added before the license text so
    // the comment opens before it closes.
    JavaHeaderFooterParser parser = new JavaHeaderFooterParser(map);
    addContent(parser.parser(header));
    addContent(parser.parser(license));
  }

  /**
   * Adds the footer data to the file.
   * 
   * @param map the precompiled placeholder as map.
   */
  @Override
  protected void createFileFooter(Map map)
  {
    // The default trailer is a closed three-line comment block. Placeholders in a configured
    // trailer are resolved from the same map as the header.
    String trailer = getConfig()
      .getProperty(
        "formatter.filetrailer",
        "/****************************************************************************/\n"
            + "/* EOF                                                                      */\n"
            + "/****************************************************************************/");
    JavaHeaderFooterParser parser = new JavaHeaderFooterParser(map);
    String footer = parser.parser(trailer);
    // Output happens only when the parsed trailer is non-empty. Configuring formatter.filetrailer
    // as an empty string therefore removes both the footer and the newlines before it.
    if ((footer != null) && (footer.length() > 0))
    {
      addContent(getConfig().getNewLines(NewLineType.BEFORE_FOOTER_COMMENT));
      addContent(footer);
    }
  }

  /**
   * Adds the package.
   * 
   * @param sym the package symbol.
   */
  @Override
  protected void addPackage(IPackage sym)
  {
    // unsupported in typescript
  }


  /**
   * Adds the imports.
   * 
   * @param imports the import list.
   */
  @Override
  protected void addImports(List<IImport> imports)
  {
    // Each non-null import becomes "import <name>;" on its own line and null entries are skipped.
    // The AFTER_IMPORT newlines are added once after the whole group, not after each line.
    // Example: imports a.B and c.D give two lines followed by one block of separator newlines.
    Iterator<IImport> it;
    IImport sym;

    // Add the imports
    if ((imports != null) && (imports.size() > 0))
    {
      it = imports.iterator();
      while (it.hasNext() == true)
      {
        sym = it.next();
        if (sym != null)
        {
          addContent("import " + sym.getName() + ";" + getNewLine());
        }
      }
      addNewlines(NewLineType.AFTER_IMPORT);
    }
  }

  /**
   * Adds the static imports.
   * 
   * @param imports the static import list.
   */
  @Override
  protected void addStaticImports(List<IImport> imports)
  {
    // Static imports are written as "import static <name>;". This loop does not skip null entries,
    // so the list is expected to hold only non-null imports.
    Iterator it;
    IImport sym;

    // Add the imports
    if ((imports != null) && (imports.size() > 0))
    {
      it = imports.iterator();
      while (it.hasNext() == true)
      {
        sym = (IImport)it.next();
        addContent("import static " + sym.getName() + ";" + getNewLine());
      }
      addNewlines(NewLineType.AFTER_IMPORT);
    }
  }

  /**
   * Adds the annotation declaration.
   * 
   * @param sym the annotation declaration symbol.
   * @return the annotation declaration.
   */
  @Override
  @SuppressWarnings("cast")
  protected String createAnnotationDeclaration(IMetaDataDeclaration sym)
  {
    // The comment is kept apart from data and is prepended only at the return, after the whole
    // declaration body has been built.
    IComment typeComment = addPromotionComment(sym.getComment());
    String comment = createComment(typeComment);
    String data = getIndent();

    // Create the annotation declaration header
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
      sym.getModifiers(),
      "@interface",
      sym.getName());
    // As in every caller of createDeclarationHeader, the annotation part (value) is written before
    // the modifiers-type-name part (key). When formatter.newlinesAfterAnnotation is above zero,
    // the value already ends with newlines and indent, which puts the declaration on its own line.
    if (header.getValue() != null)
    {
      data += header.getValue();
    }
    if (header.getKey() != null)
    {
      data += header.getKey();
    }

    // Start body
    data += getNewLine() + getIndent() + "{" + getNewLine() + getIndent();
    // The indention is raised after the opening brace, so nested declarations and methods come out
    // one level deeper; decreaseIndention before the closing brace restores it.
    increaseIndention();
    // Add the declaration
    int count = 0;
    // Nested annotation declarations are formatted by recursive calls. From the second one on,
    // each is separated by BETWEEN_ANNOTATION_DECLARATION newlines; count tells the first entry
    // apart.
    List annotationDeclarations = sym.getMetaDataDeclarations();
    if ((annotationDeclarations != null) && (annotationDeclarations.isEmpty() == false))
    {
      Iterator it = annotationDeclarations.iterator();
      while (it.hasNext() == true)
      {
        IMetaDataDeclaration s = (IMetaDataDeclaration)it.next();
        if (count > 0)
        {
          data += getNewLines(NewLineType.BETWEEN_ANNOTATION_DECLARATION,
            createAnnotationDeclaration(s));
        }
        else
        {
          data += createAnnotationDeclaration(s);
        }
        count++;
      }
    }
    // AFTER_ANNOTATION_DECLARATION spacing is applied only when nested declarations exist,
    // separating them from the methods that follow.
    if ((sym.getMetaDataDeclarations() != null) && (sym.getMetaDataDeclarations().isEmpty() == false))
    {
      data = getNewLines(NewLineType.AFTER_ANNOTATION_DECLARATION, data);
    }
    // Add the methods
    data += createMethods(sym.getMethods(), true);

    // End body
    decreaseIndention();
    // The methods above were written with isInterface true, so they have no bodies, and annotation
    // methods carry a default clause when one is set.
    data += "}" + getNewLine();
    return comment + data;
  }

  /**
   * Creates the interface definition as string. The current indention level will be used.
   * 
   * @param sym the interface symbol.
   * @return the generated interface definition as string.
   */
  @Override
  protected String createInterface(IInterface sym)
  {
    // Builds "interface Name<...>" with no export keyword, unlike createClass, which uses "export
    // class".
    String data = "";

    // Add type comment
    IComment typeComment = addPromotionComment(sym.getComment());
    data += createComment(typeComment);
    // Format file
    data += getIndent();

    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
      sym.getModifiers(),
      "interface",
      sym.getName());
    if (header.getValue() != null)
    {
      data += header.getValue();
    }
    if (header.getKey() != null)
    {
      data += header.getKey();
    }
    if (sym.getGenericType() != null)
    {
      data += createGenericType(sym.getGenericType());
    }

    // The extends clause is formatted one indention level deeper, so a wrapped clause is indented
    // below the interface name; the level is restored before the body starts.
    increaseIndention();
    // Add extends
    data += createExtends(sym.getExtends());
    decreaseIndention();
    // Add body
    data += startBlock();

    // Add the attributes
    if ((sym.hasMetaDataDeclarations() == false) && (sym.hasMethods() == false)
        && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
        && (sym.hasInnerEnumerations() == false))
    {
      // Interface sections follow a fixed order: attributes, annotation declarations, methods,
      // inner interfaces, inner classes, inner enumerations. Each section gets its trailing
      // newline group only when some later section exists, so the last non-empty section is not
      // followed by blank lines. Example: an interface with attributes and methods only takes the
      // spaced branch for attributes, while the methods, being last, are appended plain.
      data += createAttributes(sym.getAttributes());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
    }
    // Add the annotation declaration
    if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
        && (sym.hasInnerEnumerations() == false))
    {
      data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_ANNOTATION_DECLARATION,
        createAnnotationDeclarations(sym.getMetaDataDeclarations()));
    }

    // Add the methods
    if ((sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
        && (sym.hasInnerEnumerations() == false))
    {
      // isInterface true makes every method here end in ";" without a body, whatever its
      // modifiers.
      data += createMethods(sym.getMethods(), true);
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_METHOD, createMethods(sym.getMethods(), true));
    }
    // Add inner interfaces before all inner classes !!
    if ((sym.hasInnerClasses() == false) && (sym.hasInnerEnumerations() == false))
    {
      // Inner interfaces precede inner classes. The newline group after them is added only when
      // classes or enumerations follow.
      data += createInnerInterfaces(sym.getInnerInterfaces());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_METHOD, createInnerInterfaces(sym.getInnerInterfaces()));
    }
    // Add inner classes
    if (sym.hasInnerEnumerations() == true)
    {
      // Inner classes get trailing spacing only if inner enumerations come after them.
      // Enumerations are always last and never get extra newlines.
      data += getNewLines(NewLineType.AFTER_METHOD, createInnerClasses(sym.getInnerClasses()));
    }
    else
    {
      data += createInnerClasses(sym.getInnerClasses());
    }
    // Add the enumerations
    data += createInnerEnumerations(sym.getInnerEnumerations());
    data += endBlock();
    return data;
  }

  /**
   * Creates the enumeration definition as string. The current indention level will be used.
   * 
   * @param sym the enumeration symbol.
   * @return the generated enumeration definition as string.
   */
  @Override
  protected String createEnumeration(IEnum sym)
  {
    // Add type comment
    IComment typeComment = addPromotionComment(sym.getComment());
    // The comment is kept separate and prepended at the end, after the whole enum text in data is
    // built.
    String comment = createComment(typeComment);

    String data = "";
    // Format class
    data += getIndent();

    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
      sym.getModifiers(),
      "enum",
      sym.getName());
    if (header.getValue() != null)
    {
      data += header.getValue();
    }
    if (header.getKey() != null)
    {
      data += header.getKey();
    }
    if (sym.getGenericType() != null)
    {
      data += createGenericType(sym.getGenericType());
    }

    // check enum on single line
    boolean singleLine = false;
    // The single-line form is considered only when the enum has neither an extends nor an
    // implements list; checkSingleLine decides from the enum and the header text built so far.
    // Otherwise extends and implements are written one indention level deeper and the multi-line
    // form is used.
    if ((sym.getExtends() == null) && (sym.getImplements() == null))
    {
      singleLine = checkSingleLine(sym, data);
      log.debug(getLogInformation(), "Check enum on single line: " + singleLine);
    }
    else
    {
      increaseIndention();
      // Add extends
      data += createExtends(sym.getExtends());
      // Add implements
      data += createImplements(sym.getImplements());
      decreaseIndention();
    }

    // Add body
    if (singleLine == true)
    {
      // A single-line body opens with " { " instead of startBlock. Because this form never calls
      // startBlock, its closings below also skip decreaseIndention.
      data += " { ";
    }
    else
    {
      data += startBlock();
    }

    // formatter.attributesAreAtEndOfFile moves attributes behind all other members of the enum;
    // the default "false" puts them first.
    boolean addAttributesAtEnd = getConfig().getPropertyAsBoolean("formatter.attributesAreAtEndOfFile",
      "false");
    if (log.isDebugEnabled() == true)
    {
      if (addAttributesAtEnd == true)
      {
        log.debug(getLogInformation(), "Add attributes at the end of the class.");
      }
      else
      {
        log.debug(getLogInformation(), "Add attributes at the top of the class.");
      }
    }

    // Check if there are declarations, constructors, methods, attributes, inner interfaces or classes
    boolean hasBody = sym.hasMetaDataDeclarations() || sym.hasConstructors() || sym.hasMethods()
        || sym.hasAttributes() || sym.hasInnerInterfaces() || sym.hasInnerClasses() || sym.hasInnerEnumerations();

    // Add enum types
    List<IEnumType> list = sym.getEnumTypes();
    // hasBody is true when any member besides the constants exists. In that case createEnumTypes
    // ends the constant list with ";" so the members can follow. Example: constants A and B plus
    // one method end in "B;", while constants alone end in "B" with no semicolon.
    data += createEnumTypes(list, hasBody, singleLine);
    if (hasBody == true)
    {
      // Add the newless after enum type if not formating a single line
      if (singleLine == false)
      {
        // After the constants, a newline plus the AFTER_ENUM_TYPE group separates them from the
        // members. The single-line form skips this and keeps everything on one line.
        data = getNewLines(NewLineType.AFTER_ENUM_TYPE, data + getNewLine());
      }

      // Add the attributes
      if (addAttributesAtEnd == false)
      {
        // As in createClass, each section gets trailing newlines only when a later section is
        // present. With attributes at the end and at least one attribute present, every earlier
        // section counts as followed; the term (addAttributesAtEnd == false) ||
        // (sym.hasAttributes() == false) in the later conditions expresses this.
        if ((sym.hasMetaDataDeclarations() == false) && (sym.hasConstructors() == false)
            && (sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false)
            && (sym.hasInnerClasses() == false) && (sym.hasInnerEnumerations() == false))
        {
          data += createAttributes(sym.getAttributes());
        }
        else
        {
          data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
        }
      }
      // Add the constructors
      if (sym.hasConstructors() == true)
      {
        // Order inside the enum body: attributes (top), constructors, annotation declarations,
        // inner enumerations, methods, inner interfaces, inner classes, attributes (end). This
        // differs from createClass, where annotation declarations and inner enumerations come
        // before constructors.
        if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
            && (sym.hasInnerEnumerations() == false) && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
        {
          data += createConstructors(sym.getConstructors());
        }
        else
        {
          data += getNewLines(NewLineType.AFTER_METHOD, createConstructors(sym.getConstructors()));
        }
      }

      // Add the annotation declaration
      if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
          && (sym.hasInnerEnumerations() == false) && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
      {
        data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
      }
      else
      {
        data += getNewLines(NewLineType.AFTER_ANNOTATION_DECLARATION,
          createAnnotationDeclarations(sym.getMetaDataDeclarations()));
      }
      // Add the enumerations
      if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
          && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
      {
        data += createInnerEnumerations(sym.getInnerEnumerations());
      }
      else
      {
        data += getNewLines(NewLineType.AFTER_ENUM_BLOCK, createInnerEnumerations(sym.getInnerEnumerations()));
      }
      // Add the methods
      if ((sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
          && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
      {
        // isInterface false gives enum methods bodies unless they are abstract or native.
        data += createMethods(sym.getMethods(), false);
      }
      else
      {
        data += getNewLines(NewLineType.AFTER_METHOD, createMethods(sym.getMethods(), false));
      }
      // Add inner interfaces before all inner classes !!
      if ((sym.hasInnerClasses() == false) && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
      {
        data += createInnerInterfaces(sym.getInnerInterfaces());
      }
      else
      {
        data += getNewLines(NewLineType.AFTER_METHOD, createInnerInterfaces(sym.getInnerInterfaces()));
      }
      // Add inner classes
      if ((addAttributesAtEnd == true) && (sym.hasAttributes() == true))
      {
        data += getNewLines(NewLineType.AFTER_METHOD, createInnerClasses(sym.getInnerClasses()));
      }
      else
      {
        data += createInnerClasses(sym.getInnerClasses());
      }
      // Add the attributes
      if (addAttributesAtEnd == true)
      {
        data += createAttributes(sym.getAttributes());
      }

      // Enum bodies close with "};" in both forms. The multi-line form first lowers the indention
      // and then indents the closing brace.
      if (singleLine == true)
      {
        data += " };" + getNewLine();
      }
      else
      {
        decreaseIndention();
        data += getIndent();
        data += "};" + getNewLine();
      }
    }
    else
    {
      // Without members, the constants alone fill the body; the multi-line form adds a newline
      // after the last constant before the closing brace.
      if (singleLine == true)
      {
        // For a member-less single-line enum Color with constants RED and GREEN, where the
        // modifiers add no text, the result is "enum Color { RED, GREEN };" followed by a newline.
        data += " };" + getNewLine();
      }
      else
      {
        data += getNewLine();
        decreaseIndention();
        data += getIndent();
        data += "};" + getNewLine();
      }
    }
    return comment + data;
  }

  /**
   * Creates the class definition as string. The current indention level will be used.
   * 
   * @param sym the class symbol.
   * @return the generated class definition as string.
   */
  @Override
  protected String createClass(IClass sym)
  {
    // The attribute placement is read once per class. With true, attributes are written after
    // every other member instead of first.
    boolean addAttributesAtEnd = getConfig().getPropertyAsBoolean("formatter.attributesAreAtEndOfFile",
      "false");
    if (log.isDebugEnabled() == true)
    {
      if (addAttributesAtEnd == true)
      {
        log.debug(getLogInformation(), "Add attributes at the end of the class.");
      }
      else
      {
        log.debug(getLogInformation(), "Add attributes at the top of the class.");
      }
    }

    String data = "";
    IComment typeComment = addPromotionComment(sym.getComment());
    // Add type comment
    data += createComment(typeComment);
    // Format file
    data += getIndent();

    // Classes use the fixed keyword "export class". Any modifier text from createModifiers still
    // comes in front of the keyword inside the header key.
    KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
      sym.getModifiers(),
      "export class",
      sym.getName());
    if (header.getValue() != null)
    {
      data += header.getValue();
    }
    if (header.getKey() != null)
    {
      data += header.getKey();
    }
    if (sym.getGenericType() != null)
    {
      data += createGenericType(sym.getGenericType());
    }

    // The extends and implements clauses are formatted one indention level deeper, so a wrapped
    // clause starts on a new line indented beneath the class name; the level is reset before the
    // body opens.
    increaseIndention();
    // Add extends
    data += createExtends(sym.getExtends());
    // Add implements
    data += createImplements(sym.getImplements());
    decreaseIndention();
    // Add body
    data += startBlock();

    // Add the attributes
    if (addAttributesAtEnd == false)
    {
      // Class sections come in this order: attributes (unless at end), annotation declarations,
      // inner enumerations, static blocks, constructors, methods, inner interfaces, inner classes,
      // attributes (if at end). Each condition lists the sections that come later, and a section
      // gets its trailing newline group only when one of them is present. Example: a class with
      // only attributes and constructors puts AFTER_ATTRIBUT spacing after the attributes, while
      // the constructors, being last, get none.
      if ((sym.hasMetaDataDeclarations() == false) && (sym.hasConstructors() == false) && (sym.hasMethods() == false)
          && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false) && (sym.hasStaticBlocks() == false)
          && (sym.hasInnerEnumerations() == false))
      {
        data += createAttributes(sym.getAttributes());
      }
      else
      {
        data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
      }
    }

    // Add the annotation declaration
    if ((sym.hasConstructors() == false) && (sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false)
        && (sym.hasInnerClasses() == false) && (sym.hasStaticBlocks() == false) && (sym.hasInnerEnumerations() == false)
        && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      data += createAnnotationDeclarations(sym.getMetaDataDeclarations());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_ANNOTATION_DECLARATION,
        createAnnotationDeclarations(sym.getMetaDataDeclarations()));
    }
    // Add the inner enumerations
    if ((sym.hasConstructors() == false) && (sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false)
        && (sym.hasInnerClasses() == false) && (sym.hasStaticBlocks() == false)
        && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      data += createInnerEnumerations(sym.getInnerEnumerations());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_ENUM_BLOCK, createInnerEnumerations(sym.getInnerEnumerations()));
    }
    // Add static blocks
    if ((sym.hasConstructors() == false) && (sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false)
        && (sym.hasInnerClasses() == false) && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      // Static blocks are followed by spacing when constructors, methods, inner interfaces, inner
      // classes or trailing attributes exist.
      data += createStaticBlocks(sym.getStaticBlocks());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_STATIC_BLOCK, createStaticBlocks(sym.getStaticBlocks()));
    }
    // Add the constructors
    if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
        && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      data += createConstructors(sym.getConstructors());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_METHOD, createConstructors(sym.getConstructors()));
    }
    // Add the methods
    if ((sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
        && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      data += createMethods(sym.getMethods(), false);
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_METHOD, createMethods(sym.getMethods(), false));
    }
    // Add inner interfaces before all inner classes !!
    if ((sym.hasInnerClasses() == false) && ((addAttributesAtEnd == false) || (sym.hasAttributes() == false)))
    {
      data += createInnerInterfaces(sym.getInnerInterfaces());
    }
    else
    {
      data += getNewLines(NewLineType.AFTER_METHOD, createInnerInterfaces(sym.getInnerInterfaces()));
    }
    // Add inner classes
    if ((addAttributesAtEnd == true) && (sym.hasAttributes() == true))
    {
      // When attributes are written last, inner classes are no longer the final section, so they
      // get AFTER_METHOD spacing before the attributes.
      data += getNewLines(NewLineType.AFTER_METHOD, createInnerClasses(sym.getInnerClasses()));
    }
    else
    {
      data += createInnerClasses(sym.getInnerClasses());
    }
    // Add the attributes
    if (addAttributesAtEnd == true)
    {
      data += createAttributes(sym.getAttributes());
    }

    // Add class end
    data += endBlock();
    return data;
  }

  /**
   * Returns the extends as string.
   * 
   * @param list the extend list.
   * @return the extend part as string.
   */
  @Override
  protected String createExtends(List<IExtends> list)
  {
    // Returns "" for a null or empty list. Otherwise the clause starts on a new line at the
    // current indent, and createStepIndention lays out the type names within the line maximum. The
    // spacing after each comma comes from formatter.spacesAfterCommaInThrowsDefinition, shared
    // with throws clauses. Example: supertypes Base and Mixin give a newline, the indent, then
    // "extends Base," and the configured spaces before "Mixin".
    String data = "";

    // Add extends
    if ((list != null) && (list.size() > 0))
    {
      data += getNewLine();
      data += getIndent();
      data += "extends ";
      List<String> parameterList = null;
      if (list.size() > 0)
      {
        parameterList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext() == true)
        {
          IExtends e = (IExtends)it.next();
          parameterList.add(createDeclarationType(e.getType()));
        }
      }
      return createStepIndention(data,
        "",
        "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
        parameterList,
        getLineMaxLength(),
        false,
        true,
        false,
        false);
    }
    return data;
  }

  /**
   * Returns the implementing classes as string.
   * 
   * @param list the implementing list.
   * @return the implementing classes as string.
   */
  @Override
  protected String createImplements(List<IImplement> list)
  {
    // Mirrors createExtends with the "implements" keyword and the same throws-clause comma
    // spacing, so both clauses wrap the same way.
    String data = "";

    // Add implements
    if ((list != null) && (list.size() > 0))
    {
      data += getNewLine();
      data += getIndent();
      data += "implements ";
      List<String> parameterList = null;
      if (list.size() > 0)
      {
        parameterList = new ArrayList<>();
        Iterator it = list.iterator();
        while (it.hasNext() == true)
        {
          IImplement impl = (IImplement)it.next();
          parameterList.add(createDeclarationType(impl.getType()));
        }
      }
      return createStepIndention(data,
        "",
        "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
        parameterList,
        getLineMaxLength(),
        false,
        true,
        false,
        false);
    }
    return data;
  }

  /**
   * Returns the static blocks as string.
   * 
   * @param list the static blocks.
   * @return the static blocks.
   */
  @Override
  protected String createStaticBlocks(List<IStaticBlock> list)
  {
    // Static blocks are separated by BETWEEN_STATIC_BLOCK newlines, applied to the text built so
    // far before the next block starts. Each block is its comment, the indent, its modifiers, and
    // then a braced implementation.
    String data = "";
    int count = 0;

    // Add static blocks
    if ((list != null) && (list.size() > 0))
    {
      Iterator it = list.iterator();
      while (it.hasNext() == true)
      {
        if (count > 0)
        {
          data = getNewLines(NewLineType.BETWEEN_STATIC_BLOCK, data);
        }
        IStaticBlock sym = (IStaticBlock)it.next();
        // Add comment
        data += createComment(sym.getComment());
        // Add header
        data += getIndent();
        data += createModifiers(sym.getModifiers());
        data += startBlock();
        // Add body
        data += createImplementation(sym.getImplementation());
        // Add body end
        data += endBlock();
        count++;
      }
    }
    return data;
  }

  /**
   * Returns the attributes as string.
   * 
   * @param list the attribut list.
   * @return the attribut list as string.
   */
  @Override
  protected String createAttributes(List<IAttribute> list)
  {
    // Sorts the given list in place with MemberComparator, so the caller's list order changes too;
    // formatter.sortAttributesAlphabetical selects alphabetical sorting. Each attribute becomes
    // "name: Type", optionally followed by an initializer, and always ends in ";".
    String data = "";
    int count = 0;

    // Add attributes
    if ((list != null) && (list.size() > 0))
    {
      // Sort the attributes
      boolean sortAlphabeticalOrder = getConfig().getPropertyAsBoolean("formatter.sortAttributesAlphabetical",
        "false");
      Collections.sort(list, new MemberComparator(sortAlphabeticalOrder));

      Iterator<IAttribute> it = list.iterator();
      while (it.hasNext() == true)
      {
        if (count > 0)
        {
          data = getNewLines(NewLineType.BETWEEN_ATTRIBUTS, data);
        }
        IAttribute sym = it.next();
        IComment comment = sym.getComment();
        // Only non-empty comments are emitted, each preceded by the BEFORE_ATTRIBUT_COMMENT
        // newline group.
        if ((comment != null) && (comment.isEmpty() == false))
        {
          data = getNewLines(NewLineType.BEFORE_ATTRIBUT_COMMENT, data);
          data += createComment(comment);
        }
        // Type and name are passed as null, so the header key holds only the modifiers; the name
        // and the ": Type" part are appended below.
        KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
          sym.getModifiers(),
          null,
          null);
        String attributData = getIndent();
        if (header.getValue() != null)
        {
          attributData += header.getValue();
        }
        if (header.getKey() != null)
        {
          attributData += header.getKey();
        }
        // A non-empty alias name replaces the model name in the output. Example: an attribute
        // named m_count with alias count and type number is written as "count: number".
        if ((sym.getAliasName() != null) && (sym.getAliasName().isEmpty() == false))
        {
          attributData += sym.getAliasName();
        }
        else
        {
          attributData += sym.getName();
        }
        attributData += ": ";
        attributData += createDeclarationType(sym.getType());

        List<String> initializerList = null;
        // Add initializer
        if (sym.getInitializer() != null)
        {
          // Add assign
          attributData += getAssignSymbol();
          log.debug(getLogInformation(), "Add attribute " + attributData);

          // String-typed initializers are split by the string constant parser into pieces that
          // createStepIndention can wrap across lines at the maximum length, joined with the
          // configured spaces between string constants. The setting
          // formatter.indentAttributeLengthByInitialisation (default true) is passed through to
          // createStepIndention.
          if ((sym.getType() != null) && ("String".equals(sym.getType().getType()) == true))
          {
            initializerList = getStringConstantParser().createStatementList(sym.getInitializer());
            boolean indentAttributeLength = getConfig()
              .getPropertyAsBoolean("formatter.indentAttributeLengthByInitialisation", "true");
            data += createStepIndention(attributData,
              ";" + getNewLine(),
              getConfig().getSpaces("formatter.spacesBetweenStringConstants"),
              initializerList,
              getLineMaxLength(),
              false,
              false,
              indentAttributeLength,
              false);
          }
          else
          {
            // Add object intilizer
            String attrInitializer = createStatement(sym.getInitializer());
            data += attributData + attrInitializer + ";" + getNewLine();
          }
        }
        else
        {
          // add the data without initializer
          data += attributData + ";" + getNewLine();
        }
        count++;
      }
    }
    return data;
  }

  /**
   * Returns the enumeration data as string.
   * 
   * @param list the enum type list.
   * @param hasBody indicates if the enumeration has a body.
   * @param singleLine indicates to add the data in a single line.
   * @return the enum types as string.
   */
  @Override
  protected String createEnumTypes(List<IEnumType> list, boolean hasBody, boolean singleLine)
  {
    // Joins the enum constants. A comma follows each constant except the last, and after a
    // constant that ended with a "}" body the comma is followed by a newline. Multi-line output
    // then adds BETWEEN_ENUM_TYPE newlines, single-line output one space. Example: constants A, B
    // and C on one line give "A, B, C".
    String data = "";
    int count = 0;

    // Add enum types
    if ((list != null) && (list.size() > 0))
    {
      Iterator it = list.iterator();
      while (it.hasNext() == true)
      {
        if (count > 0)
        {
          if (data.endsWith("}") == true)
          {
            data += "," + getNewLine();
          }
          else
          {
            data += ",";
          }
          if (singleLine == false)
          {
            data = getNewLines(NewLineType.BETWEEN_ENUM_TYPE, data);
          }
          else
          {
            data += " ";
          }
        }
        IEnumType sym = (IEnumType)it.next();
        // Add enum type comment
        if ((sym.getComment() != null) && (sym.getComment().isEmpty() == false))
        {
          // In multi-line mode, a commented constant gets an extra BETWEEN_ENUM_TYPE newline group
          // before its comment; single-line mode emits the comment inline.
          if (singleLine == false)
          {
            data = getNewLines(NewLineType.BETWEEN_ENUM_TYPE, data);
          }
          data += createComment(sym.getComment());
        }

        if (singleLine == false)
        {
          data += getIndent();
        }
        // Add the enumeration annotation
        if (sym.getMetaDataReferences() != null)
        {
          List<IMetaDataReference> symList = sym.getMetaDataReferences().getMetaDataReferences();
          if ((symList != null) && (symList.isEmpty() == false))
          {
            // Constant annotations are laid out with the current indent length as the starting
            // column, then followed by a newline and the indent so the constant name starts on its
            // own line.
            data += prepareAnnotation(symList, getIndent().length()) + getNewLine() + getIndent();
          }
        }
        // Add the name
        data += sym.getName();
        if (sym.getGenericType() != null)
        {
          data += createGenericType(sym.getGenericType());
        }
        // Add the enum parameters
        if (sym.getInitializer() != null)
        {
          // The initializer statement is wrapped in parentheses with the assign spacing on both
          // sides. For example, with no spaces configured, a constant RED with initializer 1
          // becomes "RED(1)".
          data += "(";
          data += getConfig().getSpaces("formatter.spacesAssignLeft");
          data += sym.getInitializer().getStatement();
          data += getConfig().getSpaces("formatter.spacesAssignRight");
          data += ")";
        }
        // Add the enum parameter block
        if ((sym.hasMethods() == true)
            || (sym.hasAttributes() == true)
            || (sym.hasInnerEnumerations() == true)
            || (sym.hasInnerClasses() == true)
            || (sym.hasInnerInterfaces() == true))
        {
          // start block
          data += startBlock();
          // Add the attributes
          if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false)
              && (sym.hasInnerEnumerations() == false))
          {
            // A constant with members gets its own braced body, using the same section order and
            // trailing-newline rule as the other type formatters. The body closes with
            // decreaseIndention, the indent and "}", which is why the next separator adds a
            // newline.
            data += createAttributes(sym.getAttributes());
          }
          else
          {
            data += getNewLines(NewLineType.AFTER_ATTRIBUT, createAttributes(sym.getAttributes()));
          }
          // Add the enumerations
          if ((sym.hasMethods() == false) && (sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false))
          {
            data += createInnerEnumerations(sym.getInnerEnumerations());
          }
          else
          {
            data += getNewLines(NewLineType.AFTER_ENUM_BLOCK, createInnerEnumerations(sym.getInnerEnumerations()));
          }          
          // Add the methods
          if ((sym.hasInnerInterfaces() == false) && (sym.hasInnerClasses() == false))
          {
            data += createMethods(sym.getMethods(), false);
          }
          else
          {
            data += getNewLines(NewLineType.AFTER_METHOD, createMethods(sym.getMethods(), false));
          }
          // Add inner interfaces before all inner classes !!
          if (sym.hasInnerClasses() == true)
          {
            data += getNewLines(NewLineType.AFTER_METHOD, createInnerInterfaces(sym.getInnerInterfaces()));
          }
          else
          {
            data += createInnerInterfaces(sym.getInnerInterfaces());
          }
          // Add inner classes
          data += createInnerClasses(sym.getInnerClasses());
          decreaseIndention();
          data += getIndent();
          data += "}";
        }
        count++;
      }
      // The closing ";" is added only when the enum has other members, separating the constant
      // list from them.
      if (hasBody == true)
      {
        data += ";";
      }
    }
    return data;
  }

  /**
   * Returns a statements as string list.
   * 
   * @param symbol the symbol to create the list from.
   * @param keepEmptyEntries indicates to keep empty list entries.
   * @return the statement list.
   */
  @Override
  protected List<String> createStatementList(IStatement symbol, boolean keepEmptyEntries)
  {
    // Delegates unchanged to the Java formatter.
    return super.createStatementList(symbol, keepEmptyEntries);
  }

  /**
   * Returns the constructor block as string.
   * 
   * @param list the constructor list.
   * @return the constructors as string.
   */
  @Override
  protected String createConstructors(List<IConstructor> list)
  {
    // Constructors are sorted in place in non-alphabetical MemberComparator order and separated by
    // BETWEEN_METHODS newlines. Each one is emitted as comment, header with parameters, optional
    // throws clause and braced implementation.
    String data = "";
    int count = 0;

    // Add constructors
    if ((list != null) && (list.size() > 0))
    {
      // Sort the constructors
      Collections.sort(list, new MemberComparator(false));

      // Add the constructors
      Iterator<IConstructor> it = list.iterator();
      while (it.hasNext() == true)
      {
        if (count > 0)
        {
          data = getNewLines(NewLineType.BETWEEN_METHODS, data);
        }
        count++;
        String startData = "";
        IConstructor sym = it.next();
        // Add constructor header
        startData += getIndent();
        // The keyword "constructor" stands in the type slot and no name is passed. The key is
        // therefore the modifiers followed by "constructor " with its trailing space, so the
        // parameter list follows as "constructor (".
        KeyValueHolder<String, String> header = createDeclarationHeader(sym.getMetaDataReferences(),
          sym.getModifiers(),
          "constructor",
          null);
        if (header.getValue() != null)
        {
          startData += header.getValue();
        }
        if (header.getKey() != null)
        {
          startData += header.getKey();
        }
        if (sym.getGenericType() != null)
        {
          startData += createGenericType(sym.getGenericType());
        }
        // Add comment
        data += createComment(sym.getComment());
        // The comment was appended to data before this call, so in the output it precedes the
        // constructor header held in startData.
        data += createParameters(startData, sym.getParameters());
        // Add exceptions
        data += createException(sym.getExceptions());

        data += startBlock();
        // Add body
        data += createImplementation(sym.getImplementation());
        // Add body end
        data += endBlock();
      }
    }
    return data;
  }

  /**
   * Return the list of exceptions as string.
   * 
   * @param list the exception list.
   * @return the exception list as string.
   */
  @Override
  protected String createException(List<IException> list)
  {
    // Builds the throws clause from the exception type names and returns "" when the list is null
    // or empty.
    List<String> parameterList = null;

    if ((list != null) && (list.size() > 0))
    {
      parameterList = new ArrayList<>();
      Iterator<IException> it = list.iterator();
      while (it.hasNext() == true)
      {
        IException sym = it.next();
        parameterList.add(createDeclarationType(sym.getType()));
      }
      int maxLength = getLineMaxLength();

      // With formatter.forceNewlineBeforeThrowsDefinition (default true), the clause starts on a
      // new line indented two levels, and the wrap width is reduced by that header length.
      // Example: with a 4-space indent and a maximum of 120, the header of 8 spaces plus "throws "
      // has 15 characters, leaving 105 for the names.
      if (getConfig().getPropertyAsBoolean("formatter.forceNewlineBeforeThrowsDefinition", "true") == true)
      {
        String header = getIndent() + getIndent() + "throws ";
        String data = getNewLine() + header;
        data += createStepIndention("",
          "",
          "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
          parameterList,
          maxLength - header.length(),
          false,
          true,
          false,
          true);
        return data;
      }
      else
      {
        // Otherwise the clause stays on the declaration line after a single space and is measured
        // against the full maximum length.
        return " " + createStepIndention("throws ",
          "",
          "," + getConfig().getSpaces("formatter.spacesAfterCommaInThrowsDefinition"),
          parameterList,
          maxLength,
          true,
          true,
          false,
          true);
      }
    }
    return "";
  }

  /**
   * Generates the parameters for a given parameter list and starting header.
   * 
   * @param startHeader the start string.
   * @param list the parameter list.
   * @return the generated parameter list as string.
   */
  @Override
  protected String createParameters(String startHeader, List<IParameter> list)
  {
    // Builds the header, "(", the parameters and ")". The spaces inside the parentheses are added
    // only when there is at least one parameter, so an empty list always yields "()". Each
    // parameter is "modifiers name: Type"; for example, a parameter count of type number becomes
    // "count: number".
    String header = startHeader + "(";
    String trailer = ")";
    List<String> parameterList = null;

    if ((list != null) && (list.size() > 0))
    {
      parameterList = new ArrayList<>();
      String parameterSpaces = getConfig().getSpaces("formatter.spacesAfterAndBeforeParenthesisInParameterList");
      header += parameterSpaces;
      trailer = parameterSpaces + trailer;
      Iterator<IParameter> it = list.iterator();
      while (it.hasNext() == true)
      {
        IParameter sym = it.next();
        String data = "";

        if (sym.getModifiers() != null)
        {
          data += createModifiers(sym.getModifiers()) + " ";
        }
        data += sym.getName();
        data += ": ";
        data += createDeclarationType(sym.getType());
        parameterList.add(data);
      }
    }
    // A header can already hold a line break, for example from annotations placed by
    // createDeclarationHeader. When that break lies after position 0, the text up to the character
    // at that position goes into prefix and only the rest goes to createStepIndention, so wrapping
    // is measured from the current line.
    int idx = header.indexOf(getConfig().getProperty("formatter.newline", "\r\n"));
    String prefix = "";
    if (idx > 0)
    {
      prefix = header.substring(0, idx + 1);
      header = header.substring(idx + 1);
    }
    return prefix + createStepIndention(header,
      trailer,
      "," + getConfig().getSpaces("formatter.spaceAfterCommaInparameterList"),
      parameterList,
      getLineMaxLength(),
      false,
      false,
      true,
      false);
  }

  /**
   * Returns all methods as string.
   * 
   * @param list the method list.
   * @param isInterface indicates the interface modifier.
   * @return the method list as string.
   */
  @Override
  protected String createMethods(List<IMethod> list, boolean isInterface)
  {
    // Methods are sorted in place, alphabetically when formatter.sortMethodAlphabetical is true.
    // They are separated by BETWEEN_ANNOTATION_METHODS or BETWEEN_METHODS newlines, depending on
    // the kind of the method that follows.
    String data = "";

    // Add methods
    if ((list != null) && (list.size() > 0))
    {
      boolean sortAlphabeticalOrder = getConfig().getPropertyAsBoolean("formatter.sortMethodAlphabetical",
        "false");
      boolean supportConstraint = getConfig().getPropertyAsBoolean("formatter.constraint", "true");

      // Sort the methods
      Collections.sort(list, new MemberComparator(sortAlphabeticalOrder));

      // Add the methods
      String startData = "";
      int count = 0;
      Iterator<IMethod> it = list.iterator();
      while (it.hasNext() == true)
      {
        startData = "";
        IMethod method = it.next();

        // if there is more than one method, add newlines between them
        boolean isAnnotationMethod = method instanceof IMetaDataMethod;
        if (count > 0)
        {
          if (isAnnotationMethod == true)
          {
            data = getNewLines(NewLineType.BETWEEN_ANNOTATION_METHODS, data);
          }
          else
          {
            data = getNewLines(NewLineType.BETWEEN_METHODS, data);
          }
        }
        count++;

        // Add method header
        IModifiers modifiers = method.getModifiers();
        // The type (generic parameters plus return type) is passed into the header. Only the
        // header's annotation part is appended to startData below, and the method line is built
        // from that part and the method name.
        String type = "";
        if (method.getGenericType() != null)
        {
          type = createGenericType(method.getGenericType()) + " ";
        }
        type = type + createDeclarationType(method.getReturnType());
        KeyValueHolder<String, String> header = createDeclarationHeader(method.getMetaDataReferences(),
          modifiers,
          type,
          null);
        if (header.getValue() != null)
        {
          startData += header.getValue();
        }

        // Add method comments
        IComment methodComment = null;
        // The comment is cloned, so the @param filling and @constraint additions below change only
        // the output, not the model's comment.
        if (method.getComment() != null)
        {
          methodComment = method.getComment().clone();
        }
        // Update parameter comments
        if (methodComment != null)
        {
          // Check for empty parameter comments
          if ((method.getParameters() != null) && (methodComment.isOnlySeeComment() == false))
          {
            for (IParameter param : method.getParameters())
            {
              // Check if the comment exists
              String currentComment = methodComment.getComment("@param", param.getName());

              // Fill empty comments
              if ((currentComment != null) && (currentComment.trim().length() == 0))
              {
                // Check if it was set
                if (param.getComment() != null)
                {
                  currentComment = param.getName() + " " + param.getComment();
                }
                else
                {
                  // Define dummy comment
                  if ((currentComment == null) || (currentComment.trim().length() == 0))
                  {
                    currentComment = param.getName() + " the " + param.getName();
                  }
                }
                methodComment.addComment("@param", currentComment);
              }
            }
          }
          // Sort the parameter comments
          methodComment.sort(method.getParameters());

          // Add constraint comments
          if (supportConstraint == true)
          {
            // With formatter.constraint (default true), each constraint in the method's metadata
            // adds an "@constraint" entry holding its compact comment text.
            IMetaDataReferences metaDataRef = method.getMetaDataReferences();
            if ((metaDataRef != null) && (metaDataRef.getConstraints() != null))
            {
              for (IConstraint constraint : metaDataRef.getConstraints())
              {
                methodComment.addComment("@constraint", constraint.getCompactConstraintComment());
              }
            }
          }
        }
        data += createComment(methodComment);

        // Add parameters
        data += createParameters(getIndent() + startData + method.getName(), method.getParameters());

        // Add exceptions
        if ((method.getExceptions() != null) && (method.getExceptions().isEmpty() == false))
        {
          // A space separates the parameter list from the clause built by createException, which
          // adds its own leading newline or space.
          data += " ";
          data += createException(method.getExceptions());
        }

        // Add method body
        if ((isInterface == false) && ((modifiers == null) || (modifiers.contains(JavaModifier.ABSTRACT) == false))
            && ((modifiers == null) || (modifiers.contains(JavaModifier.NATIVE) == false)))
        {
          // start method block
          data += startBlock();

          // Add body
          data += createImplementation(method.getImplementation());
          // end method block
          data += endBlock();
        }
        else
        {
          // A body is written only for non-interface methods whose modifiers include neither
          // abstract nor native; null modifiers count as neither. Bodiless methods end with ";",
          // and annotation methods with a default value end with " default value;" instead.
          if (isAnnotationMethod == true)
          {
            // Check for annotation method
            String defaultValue = ((IMetaDataMethod)method).getDefaultValue();
            if (defaultValue == null)
            {
              data += ";" + getNewLine();
            }
            else
            {
              data += " default " + defaultValue + ";" + getNewLine();
            }
          }
          else
          {
            data += ";" + getNewLine();
          }
        }
      }
    }
    return data;
  }

  /**
   * Creates the declaration header (annotations, modifiers, type and name).
   * 
   * @param metaDataRef the annotation list.
   * @param modifiers the modifier list.
   * @param type the type.
   * @param name the name.
   * @return the declaration header.
   */
  @Override
  protected KeyValueHolder<String, String> createDeclarationHeader(IMetaDataReferences metaDataRef,
      IModifiers modifiers,
      String type,
      String name)
  {
    // Returns the declaration as the key (modifiers, then the type followed by a space, then the
    // name) and the annotations as the value, which is null when there are none. Example: with
    // modifiers that render as "static ", type "enum" and name "Color", the key is "static enum
    // Color".
    StringBuffer header = new StringBuffer();
    String annotations;

    // Create modifiers
    if (modifiers != null)
    {
      header.append(createModifiers(modifiers));
    }
    // Create type
    if (type != null)
    {
      header.append(type);
      header.append(" ");
    }
    // Create name
    if (name != null)
    {
      header.append(name);
    }

    // Create annotation
    if ((metaDataRef == null))
    {
      return new KeyValueHolder<>(header.toString(), null);
    }
    List<IMetaDataReference> list = metaDataRef.getMetaDataReferences();
    if ((list == null) || (list.isEmpty() == true))
    {
      return new KeyValueHolder<>(header.toString(), null);
    }
    // The starting column given to prepareAnnotation is the header length plus the indent length.
    annotations = prepareAnnotation(list, header.length() + getIndent().length());
    // With formatter.newlinesAfterAnnotation above zero (default 1), the annotations are followed
    // by the AFTER_ANNOTATION newlines and the current indent, so the declaration starts on the
    // next line at the same column.
    if (getConfig().getPropertyAsInteger("formatter.newlinesAfterAnnotation", "1") > 0)
    {
      annotations = getNewLines(NewLineType.AFTER_ANNOTATION, annotations) + getIndent();
    }
    return new KeyValueHolder<>(header.toString(), annotations);
  }

  /**
   * Prepare the annotation for the output: @Override @Deprecated(as="java.awt.Button", t="java.awt.Button", init=" ")
   * 
   * @param annotations the annotations.
   * @param currentLineLength the current line position. This position is used, if the maximum line length is reached. The parameter list
   *        will be indented by this position.
   * @return the prepared annotation.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected String prepareAnnotation(List<IMetaDataReference> annotations, int currentLineLength)
  {
    // Each annotation becomes "@Name" or "@Name(params)". The list is joined with spaces, or with
    // a newline and indent once any annotation wraps or the running length passes the maximum line
    // length.
    String spaceLeft = getConfig().getSpaces("formatter.spacesAssignLeft");
    String spaceRight = getConfig().getSpaces("formatter.spacesAssignRight");
    String space = getConfig().getSpaces("formatter.spacesAfterAndBeforeParenthesisInParameterList");
    String spaceAfterComma = getConfig().getSpaces("formatter.spaceAfterCommaInparameterList");
    boolean useNewLine = false;
    List<String> parameterList = new ArrayList<>();
    IMetaDataReference node;
    String annotation;
    String endAnnotation;
    int lineLength = currentLineLength;
    Iterator it = annotations.iterator();
    String parameters;
    while (it.hasNext() == true)
    {
      node = (IMetaDataReference)it.next();
      annotation = "@" + node.getName();
      if (node.getParameters() != null)
      {
        annotation += "(";
        // isArray holds only for more than one parameter where every value is null or empty, that
        // is, a bare list of names; such a list is enclosed in " { " and " } )". Example:
        // parameters a and b with no values, no parenthesis spaces and one space after commas give
        // "@Name( { a, b } )".
        boolean isArray = node.getParameters().size() > 1;
        if (isArray == true)
        {
          for (List<String> value : node.getParameters().values())
          {
            if ((value != null) && (value.size() > 0))
            {
              isArray = false;
              break;
            }
          }
        }
        if (isArray == true)
        {
          annotation += " { ";
        }
        List<String> annotationParameters = new ArrayList<>();
        for (String paramName : node.getParameters().keySet())
        {
          List<String> value = node.getParameters().get(paramName);
          String annotationDef = "" + paramName;
          // A parameter with values becomes "name=value" with the assign spacing, and several
          // values are wrapped as "{ v1, v2 } ". Example: name to with values x and y gives "to={
          // x, y } " when no assign spaces are configured.
          if ((value != null) && (value.size() > 0))
          {
            annotationDef += spaceLeft + "=" + spaceRight;
            if (value.size() > 1)
            {
              annotationDef += "{ ";
            }
            for (int i = 0 ; i < value.size() ; i++)
            {
              if (i > 0)
              {
                annotationDef += ", ";
              }
              annotationDef += value.get(i);
            }
            if (value.size() > 1)
            {
              annotationDef += " } ";
            }
          }
          annotationParameters.add(annotationDef);
        }

        if (isArray == true)
        {
          endAnnotation = " } )";
        }
        else
        {
          endAnnotation = ")";
        }
        // createStepIndention wraps the parameters within the maximum line length minus the
        // indent, continuing on new lines that start with a newline plus the indent.
        parameters = FileGeneratorUtil.createStepIndention(annotation + space,
          "" + space + endAnnotation,
          "," + spaceAfterComma,
          annotationParameters,
          getLineMaxLength() - getIndent().length(),
          getNewLine() + getIndent(),
          getIndentLevel(),
          getIndentSymbol(),
          getNumberOfIndentSymbols(),
          false,
          false,
          true,
          false);
        // A wrapped parameter list forces every annotation of this declaration onto its own line.
        if ((useNewLine == false) && (parameters.indexOf(getNewLine()) >= 0))
        {
          useNewLine = true;
        }

        // lineLength accumulates from currentLineLength. For example, starting at 10 with
        // annotations of 40 and 80 characters, it reaches 130; against a maximum of 120, the
        // annotations are then separated by line breaks.
        lineLength += parameters.length();
        parameterList.add(parameters);
        annotation += ")";
      }
      else
      {
        lineLength += annotation.length();
        parameterList.add(annotation);
      }

      // Check for another line
      if ((useNewLine == false) && (lineLength > getLineMaxLength()))
      {
        useNewLine = true;
      }
    }

    StringBuffer buffer = new StringBuffer();
    Iterator parameterIterator = parameterList.iterator();
    while (parameterIterator.hasNext() == true)
    {
      if (buffer.length() > 0)
      {
        if (useNewLine == true)
        {
          buffer.append(getNewLine() + getIndent());
        }
        else
        {
          buffer.append(" ");
        }
      }
      buffer.append((String)parameterIterator.next());
    }
    return buffer.toString();
  }

  /**
   * Creates the type object.
   * 
   * @param sym the type to create.
   * @return the created type object.
   */
  @Override
  protected String createDeclarationType(IDeclarationType sym)
  {
    // Returns "" for a null type. Otherwise it appends, in order, the type name, the generic
    // arguments, "[]" for an array, another "[]" for a double array and "..." for a variable
    // parameter list. Example: type Map with arguments K and V and the array flag gives "Map<K,
    // V>[]".
    if (sym == null)
    {
      return "";
    }
    String type = "";
    if (sym.getType() != null)
    {
      type += sym.getType();
    }
    if (sym.getGenericType() != null)
    {
      type += createGenericType(sym.getGenericType());
    }
    if (sym.isArray() == true)
    {
      type += "[]";
    }
    if (sym.isDoubleArray() == true)
    {
      type += "[]";
    }
    if (sym.isVariableParameterList() == true)
    {
      type += "...";
    }
    return type;
  }

  /**
   * Generates the generic types.
   * 
   * @param sym the generic type.
   * @return the created generic type.
   */
  @Override
  protected String createGenericType(IGenericType sym)
  {
    // Returns "" when there is no generic type or no argument list; otherwise "<", the
    // comma-separated arguments and ">". An ANY argument writes "?" and a wildcard type writes its
    // declaration type. Each bounded type writes its lower-cased bound name ("&" for COMBINE) and
    // then its type, each preceded by a space, since result already holds at least "<". Example:
    // argument T with a bound printing as EXTENDS on Base gives "<T extends Base>".
    if ((sym != null) && (sym.getTypeArguments() != null))
    {
      String result = "";
      int count = 0;
      result += "<";
      for (IGenericTypeArgument typeArgument : sym.getTypeArguments())
      {
        if (count > 0)
        {
          result += ", ";
        }

        IGenericTypeArgument.GenericEnumType genericType = typeArgument.getGenericEnumType();
        if ((genericType != null) && (IGenericTypeArgument.GenericEnumType.ANY.equals(genericType) == true))
        {
          result += "?";
        }
        IDeclarationType wildcardType = typeArgument.getWildcardType();
        if (wildcardType != null)
        {
          result += createDeclarationType(wildcardType);
        }

        List<IGenericBoundedDeclarationType> boundedTypes = typeArgument.getBoundedTypes();
        if (boundedTypes != null)
        {
          for (IGenericBoundedDeclarationType t : boundedTypes)
          {
            IGenericBoundedDeclarationType.BoundType boundType = t.getBoundType();
            if (boundType != null)
            {
              if (result.length() > 0)
              {
                result += " ";
              }
              if (IGenericBoundedDeclarationType.BoundType.COMBINE.equals(boundType) == true)
              {
                result += "&";
              }
              else
              {
                result += boundType.toString().toLowerCase();
              }
            }
            IDeclarationType boundedType = t.getBoundedType();
            if (boundedType != null)
            {
              if (result.length() > 0)
              {
                result += " ";
              }
              result += createDeclarationType(boundedType);
            }
          }
        }
        count++;
      }
      result += ">";
      return result;
    }
    return "";
  }

  /**
   * Create the comment as string.
   * 
   * @param sym the comment to create.
   * @return the generated comment.
   */
  @Override
  protected String createComment(IComment sym)
  {
    // Delegates to the five-argument createComment with the block-comment markers for opening,
    // continuation and closing lines.
    return createComment(sym, "/**", " *", "*/", " */");
  }

  /**
   * Gets the file extension.
   * 
   * @return the typescript file extension.
   */
  @Override
  protected String getFileExtension()
  {
    // The same extension is passed into the header placeholder map built in writeContent.
    return TS_FILE_EXTENSION;
  }
}

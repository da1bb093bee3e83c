package torvatra.parser.language.oo.java;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.ModelType;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.model.oo.impl.metadata.MetaDataMethodImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.parser.ParseException;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.ProgressMonitor;
import torvatra.util.generator.SourceContentLocator;

/**
 * Parses Java source files into an object oriented model repository: package, imports, classes,
 * interfaces, enumerations and annotation declarations (also nested), with their comments, modifiers,
 * annotations, generic declarations, attributes (with initializers), constructors, methods (with
 * parameters, exceptions and bodies), static blocks and enumeration constants. Method bodies and
 * initializers are kept as written.
 * <p>
 * The comment before a declaration becomes its comment (the last Javadoc comment wins); the comments before
 * the package statement are the header comment and the comments after the last type the footer comment of
 * the compilation unit. Each syntax error is logged with the file and the line (see
 * {@link #setMaxParseErrors(int)} and {@link #hasErrors()}).
 * </p>
 */
public class JavaParser extends AbstractJavaParser implements LanguageFileParser<IWritableOOModelRepository>
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(JavaParser.class);

  /** The Java file suffix. */
  public static final String JAVA_FILE_SUFFIX = ".java";

  /** The model repository. */
  private final IWritableOOModelRepository modelRep;

  /** The parsed file. */
  private File currentFile;

  /** The comments read since the last declaration. */
  private List<String> pendingComments;

  /** The number of open type declarations. */
  private int typeDepth;

  /**
   * Constructor.
   *
   * @param logInfo the log information
   * @param modelRep the model repository to fill; null creates a Java model repository
   */
  public JavaParser(LogInformation logInfo, IWritableOOModelRepository modelRep)
  {
    super(logInfo);
    if (modelRep == null)
    {
      this.modelRep = new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("Java model", ModelType.JAVA),
          JAVA_FILE_SUFFIX);
    }
    else
    {
      this.modelRep = modelRep;
    }
    pendingComments = new ArrayList<String>();
  }

  /**
   * Parses the content of a file.
   *
   * @param fileName the file name; its name without extension is the name of the compilation unit
   * @param content the content of the file
   * @throws ParseException if the content cannot be scanned or too many errors occurred
   * @see torvatra.parser.language.LanguageFileParser#parse(java.lang.String, java.lang.String)
   */
  @Override
  public void parse(String fileName, String content) throws ParseException
  {
    parse(fileName, content, null);
  }

  /**
   * Parses the content of a file.
   *
   * @param fileName the file name; its name without extension is the name of the compilation unit
   * @param content the content of the file
   * @param progressMonitor the progress monitor or null
   * @throws ParseException if the content cannot be scanned or too many errors occurred
   * @see torvatra.parser.language.LanguageFileParser#parse(java.lang.String, java.lang.String,
   *      torvatra.util.ProgressMonitor)
   */
  @Override
  public void parse(String fileName, String content, ProgressMonitor progressMonitor) throws ParseException
  {
    currentFile = new File(fileName);
    // Per file state is reset so one parser can parse several files in a row without comments or
    // depth carrying over.
    pendingComments = new ArrayList<String>();
    typeDepth = 0;
    SimpleJavaScanner scanner = new SimpleJavaScanner(getLogInformation(), content);
    scanner.setProgressMonitor(progressMonitor);
    setScanner(scanner);
    // The read methods work on the current token, so the first one is read here; comments before
    // it start the pending list.
    readNextToken();
    readCompilationUnit();
    // Errors below the limit do not throw; they are only counted and summed up here.
    if (hasErrors())
    {
      LOG.warn(getLogInformation(), "Parsed " + fileName + " with " + getNumberOfErrors() + " error(s).");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IWritableOOModelRepository getModelRepository()
  {
    return modelRep;
  }

  /**
   * The content to parse is handed to {@link #parse(String, String, ProgressMonitor)}, so the locator is not
   * used.
   *
   * @param sourceContentLocator the locator
   */
  @Override
  public void setSourceContentLocator(SourceContentLocator sourceContentLocator)
  {
    // the content is passed to parse
  }

  /**
   * Reads the next token; comments are collected for the next declaration and skipped.
   *
   * @see torvatra.parser.language.oo.java.AbstractJavaParser#readNextToken()
   */
  @Override
  protected JavaSymbolToken readNextToken() throws ParseException
  {
    JavaSymbolToken t = super.readNextToken();
    // Comments never reach the read methods as tokens; they are kept in order for createComment
    // and the header and footer.
    while (JavaSymbolToken.COMMENT.equals(t))
    {
      pendingComments.add(getCurrentData());
      t = super.readNextToken();
    }
    return t;
  }

  /**
   * Reads the compilation unit:
   *
   * <pre>
   * CompilationUnit -> [package Name ;] {import [static] Name ;} {TypeDeclaration}
   * </pre>
   *
   * @throws ParseException if too many errors occurred
   */
  protected void readCompilationUnit() throws ParseException
  {
    startMethod("readCompilationUnit");
    // annotations of package-info files are skipped
    while (JavaSymbolToken.ANNOTATION.equals(getToken()) && !JavaSymbolToken.NULL.equals(getToken()))
    {
      readAnnotation();
    }
    String packageName = "";
    IComment headerComment = null;
    if (JavaSymbolToken.PACKAGE.equals(getToken()))
    {
      headerComment = createComments(pendingComments);
      // Cleared so the header comments do not also become the comment of the first type.
      pendingComments.clear();
      readNextToken();
      packageName = readIdent();
      expect(JavaSymbolToken.SEPARATOR, "';' after the package");
    }
    else if (pendingComments.size() > 1)
    {
      // without package the last comment belongs to the first declaration
      headerComment = createComments(pendingComments.subList(0, pendingComments.size() - 1));
      // The last comment stays pending: with no import it becomes the comment of the first
      // declaration, e.g. a licence, a Javadoc and class A give the licence as header and the
      // Javadoc to A; with imports it is dropped at the first import.
      String last = pendingComments.get(pendingComments.size() - 1);
      pendingComments.clear();
      pendingComments.add(last);
    }
    // Without a package statement the package is added with the empty name.
    modelRep.addPackage(packageName, null);
    modelRep.addCompilationUnit(getCompilationUnitName(), headerComment, null);

    while (JavaSymbolToken.IMPORT.equals(getToken()))
    {
      // comments before an import are the header (without package) or dropped
      if (headerComment == null && !pendingComments.isEmpty() && "".equals(packageName))
      {
        headerComment = createComments(pendingComments);
        modelRep.getCurrentCompilationUnit().setHeaderComment(headerComment);
      }
      pendingComments.clear();
      // The line of the import keyword, taken before moving past it.
      int line = getLineNumber();
      readNextToken();
      // static after import is scanned as a modifier and recognized by its text.
      boolean staticImport = JavaSymbolToken.MODIFIER.equals(getToken()) && "static".equals(getCurrentData());
      if (staticImport)
      {
        readNextToken();
      }
      String name = readIdent();
      if (staticImport)
      {
        modelRep.addStaticImport(name, line);
      }
      else
      {
        modelRep.addImport(name, line);
      }
      expect(JavaSymbolToken.SEPARATOR, "';' after the import");
    }

    // Each pass consumes at least one token, since readTypeDeclaration skips one on error, so the
    // loop ends at the end of the input.
    while (!JavaSymbolToken.NULL.equals(getToken()))
    {
      readTypeDeclaration();
    }

    // Comments after the last type become the footer.
    if (!pendingComments.isEmpty() && modelRep.getCurrentCompilationUnit() != null)
    {
      modelRep.getCurrentCompilationUnit().setFooterComment(createComments(pendingComments));
      pendingComments.clear();
    }
    endMethod("readCompilationUnit");
  }

  /**
   * Reads a top level type declaration or a stray <code>;</code>.
   *
   * @throws ParseException if too many errors occurred
   */
  protected void readTypeDeclaration() throws ParseException
  {
    // A stray ';' between types is skipped.
    if (JavaSymbolToken.SEPARATOR.equals(getToken()))
    {
      readNextToken();
      return;
    }
    IModifiers modifiers = new ModifiersImpl();
    IMetaDataReferences annotations = readModifiersAndAnnotations(modifiers);
    if (!readType(modifiers, annotations))
    {
      logSemanticError("Expected a class, interface, enum or annotation declaration but found " + getToken() + " ["
          + getCurrentData() + "]!");
      // Exactly one token is skipped so parsing resumes at the next one.
      readNextToken();
    }
  }

  /**
   * Reads a type if the current token starts one.
   *
   * @param modifiers the modifiers of the type
   * @param annotations the annotations of the type or null
   * @return true if a type was read
   * @throws ParseException if too many errors occurred
   */
  protected boolean readType(IModifiers modifiers, IMetaDataReferences annotations) throws ParseException
  {
    if (JavaSymbolToken.CLASS.equals(getToken()))
    {
      readClassDeclaration(modifiers, annotations);
    }
    else if (JavaSymbolToken.INTERFACE.equals(getToken()))
    {
      readInterfaceDeclaration(modifiers, annotations);
    }
    else if (JavaSymbolToken.ENUM.equals(getToken()))
    {
      readEnumDeclaration(modifiers, annotations);
    }
    else if (JavaSymbolToken.ANNOTATION_DEFINITION.equals(getToken()))
    {
      readAnnotationDeclaration(modifiers, annotations);
    }
    else
    {
      return false;
    }
    return true;
  }

  /**
   * Reads modifiers and annotations.
   *
   * @param modifiers the modifiers to fill
   * @return the annotations, null if there are none
   * @throws ParseException if too many errors occurred
   */
  protected IMetaDataReferences readModifiersAndAnnotations(IModifiers modifiers) throws ParseException
  {
    IMetaDataReferences annotations = null;
    // Modifiers and annotations may come in any order.
    while (JavaSymbolToken.MODIFIER.equals(getToken()) || JavaSymbolToken.ANNOTATION.equals(getToken()))
    {
      if (JavaSymbolToken.MODIFIER.equals(getToken()))
      {
        modifiers.add(JavaModifier.resolve(getCurrentData()));
        readNextToken();
      }
      else
      {
        // Created only when an annotation is met, so a declaration without annotations gets null.
        if (annotations == null)
        {
          annotations = new MetaDataReferencesImpl();
        }
        annotations.addMetaDataReference(JavaAnnotationParser.parseAnnotation(readAnnotation(), annotations));
      }
    }
    return annotations;
  }

  /**
   * Reads an annotation (the current token is <code>@</code>).
   *
   * @return the annotation text as written
   * @throws ParseException if too many errors occurred
   */
  protected String readAnnotation() throws ParseException
  {
    SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
    // The text runs from '@' to the start of the token after the name, or to just after ')' when
    // there are arguments.
    int start = scanner.getTokenStartPosition();
    readNextToken();
    readIdent();
    int end = scanner.getTokenStartPosition();
    if (JavaSymbolToken.LPAREN.equals(getToken()))
    {
      end = skipBlock(JavaSymbolToken.LPAREN, JavaSymbolToken.RPAREN);
    }
    return scanner.getText(start, end).trim();
  }

  /**
   * Reads a class declaration: <code>class Name [&lt;...&gt;] [extends Type] [implements Type, ...] Body</code>.
   *
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @throws ParseException if too many errors occurred
   */
  protected void readClassDeclaration(IModifiers modifiers, IMetaDataReferences annotations) throws ParseException
  {
    startMethod("readClassDeclaration");
    // Taken after the modifiers and annotations but before moving past the keyword, so comments
    // before them belong to this class and those after class go to the next declaration.
    IComment comment = createComment();
    int line = getLineNumber();
    readNextToken();
    String name = readTypeName();
    IGenericType generic = readGenericDeclaration();
    // Added before extends, implements and the body, which all attach to the current type;
    // closeClass ends it after the body.
    modelRep.addClass(name, generic, comment, modifiers, annotations, line);
    if (JavaSymbolToken.EXTENDS.equals(getToken()))
    {
      readNextToken();
      addExtends(readDelcarationType());
    }
    readImplements();
    // A permits list follows implements and is skipped, not modeled.
    skipPermits();
    readClassBody(name);
    modelRep.closeClass();
    endMethod("readClassDeclaration");
  }

  /**
   * Reads an interface declaration: <code>interface Name [&lt;...&gt;] [extends Type, ...] Body</code>.
   *
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @throws ParseException if too many errors occurred
   */
  protected void readInterfaceDeclaration(IModifiers modifiers, IMetaDataReferences annotations) throws ParseException
  {
    startMethod("readInterfaceDeclaration");
    IComment comment = createComment();
    int line = getLineNumber();
    readNextToken();
    String name = readTypeName();
    IGenericType generic = readGenericDeclaration();
    modelRep.addInterface(name, generic, comment, modifiers, annotations, line);
    if (JavaSymbolToken.EXTENDS.equals(getToken()))
    {
      do
      {
        // Moves past extends or the comma before each type.
        readNextToken();
        addExtends(readDelcarationType());
      }
      while (JavaSymbolToken.COMMA.equals(getToken()));
    }
    // Interfaces have no implements clause; extended interfaces are read above.
    skipPermits();
    readClassBody(name);
    modelRep.closeInterface();
    endMethod("readInterfaceDeclaration");
  }

  /**
   * Reads an enumeration declaration: <code>enum Name [implements Type, ...] { Constants [; Members] }</code>.
   *
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @throws ParseException if too many errors occurred
   */
  protected void readEnumDeclaration(IModifiers modifiers, IMetaDataReferences annotations) throws ParseException
  {
    startMethod("readEnumDeclaration");
    IComment comment = createComment();
    int line = getLineNumber();
    readNextToken();
    String name = readTypeName();
    // No type parameters are read for an enum.
    modelRep.addEnum(name, null, comment, modifiers, annotations, line);
    readImplements();
    if (expect(JavaSymbolToken.LBRACE, "'{' of the enum " + name))
    {
      // typeDepth counts open bodies; readAnnotationDeclaration uses it to tell top level from
      // nested annotation declarations.
      typeDepth++;
      readEnumConstants(name);
      // Members follow only after ';'; without it the body must end after the constants.
      if (JavaSymbolToken.SEPARATOR.equals(getToken()))
      {
        readNextToken();
        readMembers(name);
      }
      typeDepth--;
      // The depth drops before '}' is checked, whatever the members held.
      expect(JavaSymbolToken.RBRACE, "'}' of the enum " + name);
    }
    modelRep.closeEnum();
    endMethod("readEnumDeclaration");
  }

  /**
   * Reads the enumeration constants up to <code>;</code> or <code>}</code>:
   * <code>[@Annotation] NAME [(arguments)] [{ Members }]</code>, separated by commas.
   *
   * @param enumName the name of the enumeration
   * @throws ParseException if too many errors occurred
   */
  protected void readEnumConstants(String enumName) throws ParseException
  {
    while (!JavaSymbolToken.SEPARATOR.equals(getToken()) && !JavaSymbolToken.RBRACE.equals(getToken())
           && !JavaSymbolToken.NULL.equals(getToken()))
    {
      // The modifiers of a constant are read and dropped; only its annotations are kept.
      IMetaDataReferences annotations = readModifiersAndAnnotations(new ModifiersImpl());
      if (!JavaSymbolToken.IDENT.equals(getToken()))
      {
        logSemanticError("Expected an enum constant of " + enumName + " but found " + getToken() + " [" + getCurrentData()
            + "]!");
        // One token is skipped and the loop tries again.
        readNextToken();
        continue;
      }
      IComment comment = createComment();
      int line = getLineNumber();
      String name = getCurrentData();
      readNextToken();
      StatementImpl initializer = null;
      if (JavaSymbolToken.LPAREN.equals(getToken()))
      {
        String arguments = readBlockContent(JavaSymbolToken.LPAREN, JavaSymbolToken.RPAREN);
        // A() has empty arguments and gives no initializer, the same as A.
        if (arguments.length() > 0)
        {
          initializer = new StatementImpl(arguments, null);
        }
      }
      // The constant is opened before its body so the body's members belong to it; closeEnumType
      // ends it.
      modelRep.addEnumType(name, null, comment, annotations, initializer, line);
      if (JavaSymbolToken.LBRACE.equals(getToken()))
      {
        readNextToken();
        readMembers(name);
        expect(JavaSymbolToken.RBRACE, "'}' of the enum constant " + name);
      }
      modelRep.closeEnumType();
      // A comma before ';' or '}' is allowed; the loop test then ends the constants.
      if (JavaSymbolToken.COMMA.equals(getToken()))
      {
        readNextToken();
      }
    }
  }

  /**
   * Reads an annotation declaration: <code>@interface Name { Type name() [default value]; ... }</code>.
   *
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @throws ParseException if too many errors occurred
   */
  protected void readAnnotationDeclaration(IModifiers modifiers, IMetaDataReferences annotations) throws ParseException
  {
    startMethod("readAnnotationDeclaration");
    IComment comment = createComment();
    readNextToken();
    String name = readTypeName();
    // Built apart from the repository and attached at the end, to the compilation unit or the
    // enclosing type.
    IMetaDataDeclaration sym = new MetaDataDeclarationImpl(name, modifiers, annotations, null);
    sym.setComment(comment);
    if (expect(JavaSymbolToken.LBRACE, "'{' of the annotation " + name))
    {
      while (!JavaSymbolToken.RBRACE.equals(getToken()) && !JavaSymbolToken.NULL.equals(getToken()))
      {
        if (JavaSymbolToken.SEPARATOR.equals(getToken()))
        {
          readNextToken();
          continue;
        }
        IModifiers m = new ModifiersImpl();
        IMetaDataReferences a = readModifiersAndAnnotations(m);
        IComment methodComment = createComment();
        IDeclarationType type = readDelcarationType();
        if (type == null)
        {
          continue;
        }
        String methodName = readIdent();
        String defaultValue = null;
        if (JavaSymbolToken.LPAREN.equals(getToken()))
        {
          // Annotation elements have no parameters; the text between the brackets is dropped.
          readBlockContent(JavaSymbolToken.LPAREN, JavaSymbolToken.RPAREN);
          // default is scanned as a modifier and recognized by its text.
          if (JavaSymbolToken.MODIFIER.equals(getToken()) && "default".equals(getCurrentData()))
          {
            SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
            int start = scanner.getPosition();
            int end = skipExpression();
            // The text after default up to ';', e.g. 10 for int size() default 10;
            defaultValue = scanner.getText(start, end).trim();
          }
          MetaDataMethodImpl method = new MetaDataMethodImpl(methodName, type, m, a, defaultValue, sym);
          method.setComment(methodComment);
          sym.addMethod(method);
        }
        else
        {
          // a constant of the annotation
          skipExpression();
        }
        // Elements and constants both end at ';'; a missing one is logged and the loop goes on at
        // the current token.
        expect(JavaSymbolToken.SEPARATOR, "';' after " + methodName);
      }
      expect(JavaSymbolToken.RBRACE, "'}' of the annotation " + name);
    }
    IType parent = modelRep.getCurrentType();
    // At depth 0 the declaration is top level and goes to the compilation unit, as it does when no
    // type is open.
    if (parent == null || typeDepth == 0)
    {
      modelRep.getCurrentCompilationUnit().addMetaDataDeclaration(sym);
    }
    else
    {
      parent.addMetaDataDeclaration(sym);
    }
    endMethod("readAnnotationDeclaration");
  }

  /**
   * Reads a class or interface body <code>{ Members }</code>.
   *
   * @param typeName the name of the type
   * @throws ParseException if too many errors occurred
   */
  protected void readClassBody(String typeName) throws ParseException
  {
    if (expect(JavaSymbolToken.LBRACE, "'{' of " + typeName))
    {
      typeDepth++;
      readMembers(typeName);
      typeDepth--;
      expect(JavaSymbolToken.RBRACE, "'}' of " + typeName);
    }
  }

  /**
   * Reads members up to <code>}</code>.
   *
   * @param typeName the name of the enclosing type
   * @throws ParseException if too many errors occurred
   */
  protected void readMembers(String typeName) throws ParseException
  {
    while (!JavaSymbolToken.RBRACE.equals(getToken()) && !JavaSymbolToken.NULL.equals(getToken()))
    {
      readMember(typeName);
    }
  }

  /**
   * Reads a member: a nested type, a static block, a constructor, a method or attributes.
   *
   * @param typeName the name of the enclosing type
   * @throws ParseException if too many errors occurred
   */
  protected void readMember(String typeName) throws ParseException
  {
    if (JavaSymbolToken.SEPARATOR.equals(getToken()))
    {
      readNextToken();
      return;
    }
    IModifiers modifiers = new ModifiersImpl();
    IMetaDataReferences annotations = readModifiersAndAnnotations(modifiers);
    // Nested types are tried first; everything else is a member of the enclosing type.
    if (readType(modifiers, annotations))
    {
      return;
    }
    readMemberDeclaration(typeName, modifiers, annotations);
  }

  /**
   * Reads a member after its modifiers and annotations: a static block, a constructor, a method or
   * attributes.
   *
   * @param typeName the name of the enclosing type
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @throws ParseException if too many errors occurred
   */
  protected void readMemberDeclaration(String typeName, IModifiers modifiers, IMetaDataReferences annotations)
      throws ParseException
  {
    // A '{' right after the modifiers starts an initializer block such as static { }.
    if (JavaSymbolToken.LBRACE.equals(getToken()))
    {
      readInitializer(modifiers);
      return;
    }
    IComment comment = createComment();
    int line = getLineNumber();
    // Type parameters come before the type, as in <T> T get() or <T> Name(T t).
    IGenericType generic = readGenericDeclaration();
    IDeclarationType type = readDelcarationType();
    if (type == null)
    {
      return;
    }
    // A constructor reads its own name as the type and is followed directly by '('; a method
    // returning the enclosing type has a name in between, so it reaches addMethod.
    if (JavaSymbolToken.LPAREN.equals(getToken()) && typeName.equals(type.getType()))
    {
      modelRep.addConstructor(typeName, generic, comment, modifiers, annotations, line);
      readParameters();
      readExceptions();
      readMethodBody(typeName);
      return;
    }
    String name = readIdent();
    if (JavaSymbolToken.LPAREN.equals(getToken()))
    {
      modelRep.addMethod(name, generic, comment, type, modifiers, annotations, line);
      readParameters();
      // Array brackets after the parameters, as in int get()[], belong to the return type.
      readArrayDeclaration(type);
      readExceptions();
      readMethodBody(name);
    }
    else
    {
      readAttributes(name, type, comment, modifiers, annotations, line);
    }
  }

  /**
   * Reads a static block (an instance initializer is logged and skipped).
   *
   * @param modifiers the modifiers
   * @throws ParseException if too many errors occurred
   */
  protected void readInitializer(IModifiers modifiers) throws ParseException
  {
    int line = getLineNumber();
    IComment comment = createComment();
    // A block becomes a static block only with static and when the model accepts it; otherwise it
    // is skipped with a warning, not counted as a syntax error.
    if (modifiers.contains(JavaModifier.STATIC) && modelRep.addStaticBlock(modifiers, comment, line) != null)
    {
      modelRep.addCodeBlock(readBlockContent(JavaSymbolToken.LBRACE, JavaSymbolToken.RBRACE), null, line);
    }
    else
    {
      LOG.warn(getLogInformation(), getCurrentFile() + ":" + line + ": instance initializer ignored.");
      skipBlock(JavaSymbolToken.LBRACE, JavaSymbolToken.RBRACE);
    }
  }

  /**
   * Reads attributes: <code>Type name [= value] {, name [= value]} ;</code>.
   *
   * @param firstName the name of the first attribute
   * @param type the type
   * @param comment the comment
   * @param modifiers the modifiers
   * @param annotations the annotations or null
   * @param line the line number
   * @throws ParseException if too many errors occurred
   */
  protected void readAttributes(String firstName, IDeclarationType type, IComment comment, IModifiers modifiers,
                                IMetaDataReferences annotations, int line) throws ParseException
  {
    String name = firstName;
    boolean first = true;
    while (true)
    {
      IDeclarationType attributeType = type;
      if (JavaSymbolToken.LBRACK.equals(getToken()))
      {
        // Brackets after a name, as in int a, b[], apply to that attribute only; the clone leaves
        // the shared type unchanged for the others.
        attributeType = type.clone();
        readArrayDeclaration(attributeType);
      }
      StatementImpl initializer = null;
      if (JavaSymbolToken.ASSIGN.equals(getToken()))
      {
        SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
        int start = scanner.getPosition();
        // Braces raise the level, so = new int[] {1, 2} is kept whole; the text stops before the
        // ',' or ';'.
        int end = skipExpression();
        initializer = new StatementImpl(scanner.getText(start, end).trim(), null);
      }
      // Only the first attribute gets the comment; the others get a copy of the modifiers so no
      // two share one object, while the annotations are shared.
      modelRep.addAttribute(name, first ? comment : null, attributeType, first ? modifiers : modifiers.clone(), annotations,
          initializer, line);
      first = false;
      if (!JavaSymbolToken.COMMA.equals(getToken()))
      {
        break;
      }
      readNextToken();
      name = readIdent();
    }
    expect(JavaSymbolToken.SEPARATOR, "';' after the attribute " + name);
  }

  /**
   * Reads a parameter list <code>( [final] [@A] Type [...] name, ... )</code>.
   *
   * @throws ParseException if too many errors occurred
   */
  protected void readParameters() throws ParseException
  {
    expect(JavaSymbolToken.LPAREN, "'(' of the parameters");
    while (!JavaSymbolToken.RPAREN.equals(getToken()) && !JavaSymbolToken.NULL.equals(getToken()))
    {
      IModifiers modifiers = new ModifiersImpl();
      // final and annotations of a parameter.
      IMetaDataReferences annotations = readModifiersAndAnnotations(modifiers);
      int line = getLineNumber();
      IDeclarationType type = readDelcarationType();
      if (type == null)
      {
        continue;
      }
      String name = readIdent();
      // The form String args[] adds the brackets to the parameter type.
      readArrayDeclaration(type);
      modelRep.addParameter(name, modifiers, annotations, type, null, line);
      if (JavaSymbolToken.COMMA.equals(getToken()))
      {
        readNextToken();
      }
      else if (!JavaSymbolToken.RPAREN.equals(getToken()))
      {
        logSemanticError("Expected ',' or ')' in the parameters but found " + getToken() + " [" + getCurrentData() + "]!");
        // One token is skipped and reading goes on until ')'.
        readNextToken();
      }
    }
    expect(JavaSymbolToken.RPAREN, "')' of the parameters");
  }

  /**
   * Reads the exceptions <code>throws Type, ...</code> if present.
   *
   * @throws ParseException if too many errors occurred
   */
  protected void readExceptions() throws ParseException
  {
    if (!JavaSymbolToken.THROWS.equals(getToken()))
    {
      return;
    }
    do
    {
      // Moves past throws or the comma before each type.
      readNextToken();
      int line = getLineNumber();
      IDeclarationType type = readDelcarationType();
      if (type != null)
      {
        modelRep.addException(type, line);
      }
    }
    while (JavaSymbolToken.COMMA.equals(getToken()));
  }

  /**
   * Reads the body of a method or constructor, or the <code>;</code> of a method without body.
   *
   * @param name the name of the method
   * @throws ParseException if too many errors occurred
   */
  protected void readMethodBody(String name) throws ParseException
  {
    // A ';' ends a method without body, e.g. an abstract one or one in an interface.
    if (JavaSymbolToken.SEPARATOR.equals(getToken()))
    {
      readNextToken();
    }
    else if (JavaSymbolToken.LBRACE.equals(getToken()))
    {
      int line = getLineNumber();
      // The body is stored as written, without its outer braces.
      modelRep.addCodeBlock(readBlockContent(JavaSymbolToken.LBRACE, JavaSymbolToken.RBRACE), null, line);
    }
    else
    {
      logSemanticError("Expected the body or ';' of " + name + " but found " + getToken() + " [" + getCurrentData() + "]!");
      readNextToken();
    }
  }

  /**
   * Reads a block between the given brackets and gives the text between them.
   *
   * @param open the opening bracket (the current token)
   * @param close the closing bracket
   * @return the text between the brackets, trimmed
   * @throws ParseException if too many errors occurred
   */
  protected String readBlockContent(JavaSymbolToken open, JavaSymbolToken close) throws ParseException
  {
    SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
    int start = scanner.getPosition();
    int end = skipBlock(open, close);
    // end - 1 is the closing bracket, so only the text between the brackets is returned, e.g. a, b
    // for (a, b) and an empty text for (); Math.max keeps end from falling before start.
    return scanner.getText(start, Math.max(start, end - 1)).trim();
  }

  /**
   * Skips a block between the given brackets, nested ones included.
   *
   * @param open the opening bracket (the current token)
   * @param close the closing bracket
   * @return the position after the closing bracket
   * @throws ParseException if too many errors occurred
   */
  protected int skipBlock(JavaSymbolToken open, JavaSymbolToken close) throws ParseException
  {
    SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
    int line = getLineNumber();
    // The current token is the opening bracket, so the first pass sets the level to 1; only this
    // bracket kind is counted.
    int level = 0;
    do
    {
      if (open.equals(getToken()))
      {
        level++;
      }
      else if (close.equals(getToken()))
      {
        level--;
      }
      if (level > 0)
      {
        // super bypasses the comment collection: comments inside the block stay part of its text
        // and never become pending declaration comments.
        super.readNextToken();
      }
    }
    while (level > 0 && !JavaSymbolToken.NULL.equals(getToken()));
    // Unterminated: the error is logged and the scanner position at the end of the input is
    // returned.
    if (level > 0)
    {
      logSemanticError("Missing end of the block started in line " + line + "!");
      return scanner.getPosition();
    }
    // The closing bracket is one character, so end is the position just after it.
    int end = scanner.getTokenStartPosition() + 1;
    // The overriding readNextToken is used here, so comments after the block are collected for the
    // next declaration.
    readNextToken();
    return end;
  }

  /**
   * Skips an expression (an initializer or a default value) up to the next <code>,</code>,
   * <code>;</code> or <code>}</code> outside of brackets; the current token is the token before the
   * expression.
   *
   * @return the position where the expression ends
   * @throws ParseException if too many errors occurred
   */
  protected int skipExpression() throws ParseException
  {
    SimpleJavaScanner scanner = (SimpleJavaScanner) getScanner();
    int level = 0;
    int angle = 0;
    // Moves off '=' or default; super is used so comments inside the expression stay in its text.
    super.readNextToken();
    while (!JavaSymbolToken.NULL.equals(getToken()))
    {
      JavaSymbolToken t = getToken();
      // The expression ends at ',', ';' or '}' outside brackets; a ',' inside type arguments, as
      // in new HashMap<String, Integer>(), does not end it. The stopping token stays current for
      // the caller's expect.
      if (level == 0
          && ((angle == 0 && JavaSymbolToken.COMMA.equals(t)) || JavaSymbolToken.SEPARATOR.equals(t) || JavaSymbolToken.RBRACE.equals(t)))
      {
        break;
      }
      if (JavaSymbolToken.LPAREN.equals(t) || JavaSymbolToken.LBRACE.equals(t) || JavaSymbolToken.LBRACK.equals(t))
      {
        level++;
      }
      else if (JavaSymbolToken.RPAREN.equals(t) || JavaSymbolToken.RBRACE.equals(t) || JavaSymbolToken.RBRACK.equals(t))
      {
        level--;
      }
      else if (JavaSymbolToken.LESS.equals(t) && (JavaSymbolToken.IDENT.equals(getLastToken())))
      {
        angle++;
      }
      else if (JavaSymbolToken.GREATER.equals(t) && angle > 0)
      {
        angle--;
      }
      super.readNextToken();
    }
    // The start of the stopping token, so text taken up to here excludes the ',' or ';'.
    return scanner.getTokenStartPosition();
  }

  /**
   * Reads the implemented interfaces <code>implements Type, ...</code> if present.
   *
   * @throws ParseException if too many errors occurred
   */
  protected void readImplements() throws ParseException
  {
    if (!JavaSymbolToken.IMPLEMENTS.equals(getToken()))
    {
      return;
    }
    do
    {
      readNextToken();
      int line = getLineNumber();
      IDeclarationType type = readDelcarationType();
      if (type != null)
      {
        modelRep.addImplements(type, line);
      }
    }
    while (JavaSymbolToken.COMMA.equals(getToken()));
  }

  /**
   * Skips a <code>permits</code> list of a sealed type.
   *
   * @throws ParseException if too many errors occurred
   */
  private void skipPermits() throws ParseException
  {
    // permits is scanned as an identifier and recognized by its text; everything up to the body's
    // '{' is skipped.
    if (JavaSymbolToken.IDENT.equals(getToken()) && "permits".equals(getCurrentData()))
    {
      while (!JavaSymbolToken.LBRACE.equals(getToken()) && !JavaSymbolToken.NULL.equals(getToken()))
      {
        readNextToken();
      }
    }
  }

  /**
   * Adds an extends declaration to the current type.
   *
   * @param type the type or null
   */
  private void addExtends(IDeclarationType type)
  {
    if (type != null)
    {
      modelRep.addExtends(type, getLineNumber());
    }
  }

  /**
   * Reads the name of a type declaration.
   *
   * @return the name
   * @throws ParseException if too many errors occurred
   */
  private String readTypeName() throws ParseException
  {
    if (!JavaSymbolToken.IDENT.equals(getToken()))
    {
      logSemanticError("Expected a type name but found " + getToken() + " [" + getCurrentData() + "]!");
    }
    // The token is consumed even when it is not an identifier, and its text then serves as the
    // name, so parsing moves on.
    String name = getCurrentData();
    readNextToken();
    return name;
  }

  /**
   * Reads the expected token or logs an error.
   *
   * @param expected the expected token
   * @param what the description for the error message
   * @return true if the token was read
   * @throws ParseException if too many errors occurred
   */
  private boolean expect(JavaSymbolToken expected, String what) throws ParseException
  {
    if (expected.equals(getToken()))
    {
      readNextToken();
      return true;
    }
    // On a mismatch the token is not consumed; the caller goes on at the same token.
    logSemanticError("Expected " + what + " but found " + getToken() + " [" + getCurrentData() + "]!");
    return false;
  }

  /**
   * Creates the comment of a declaration from the pending comments: the last Javadoc comment, otherwise the
   * last comment. The pending comments are cleared.
   *
   * @return the comment or null
   */
  protected IComment createComment()
  {
    if (pendingComments.isEmpty())
    {
      return null;
    }
    String text = pendingComments.get(pendingComments.size() - 1);
    for (String c : pendingComments)
    {
      if (c.startsWith("/**"))
      {
        text = c;
      }
    }
    pendingComments.clear();
    return new CommentImpl(text);
  }

  /**
   * Creates one comment of all given comments (a header or footer comment), keeping each line as written.
   *
   * @param comments the comments
   * @return the comment or null for no comments
   */
  private IComment createComments(List<String> comments)
  {
    if (comments.isEmpty())
    {
      return null;
    }
    IComment result = new CommentImpl();
    for (String c : comments)
    {
      // Carriage returns are removed so CRLF and LF files give the same lines.
      for (String line : c.replace("\r", "").split("\n"))
      {
        result.addComment(line);
      }
    }
    return result;
  }

  /**
   * Gets the name of the compilation unit: the file name without extension.
   *
   * @return the name
   */
  protected String getCompilationUnitName()
  {
    String name = currentFile.getName();
    int idx = name.lastIndexOf('.');
    // idx > 0 keeps a name that only starts with a dot whole; A.B.java gives A.B.
    return (idx > 0) ? name.substring(0, idx) : name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected File getCurrentFile()
  {
    return currentFile;
  }
}

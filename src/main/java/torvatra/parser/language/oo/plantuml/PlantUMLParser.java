package torvatra.parser.language.oo.plantuml;

import java.io.File;
import java.util.List;
import java.util.Stack;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.ModelType;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.model.oo.impl.metadata.MetaDataMethodImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.model.oo.metadata.IMetaDataMethod;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.LanguageFileParser;
import torvatra.util.KeyValueHolder;
import torvatra.util.ProgressMonitor;

/**
 * <p style="font-size: 11pt;">
 * This is the <a target="_blank" href="http://plantuml.com/">plantuml.com</a> text model scanner implementation. It
 * will read each file and parse creation a build in read instruction. If the file just reads Java code or simple pseudo
 * code, no additional classes, methods or ... are required.
 * </div>
 */
public class PlantUMLParser extends AbstractTextUMLParser implements LanguageFileParser<IWritableOOModelRepository> {

    private static Logger log = Logger.getLogger(PlantUMLParser.class);

    /** The text file suffix. */
    public static final String TEXT_FILE_SUFFIX = ".txt";

    /** The model repository. */
    protected IWritableOOModelRepository modelRep;

    /** The current compilation unit. */
    protected File compilationUnit;

    /**
     * The constructor.
     * 
     */
    public PlantUMLParser(LogInformation logInfo, IWritableOOModelRepository modelRep) {
        super(logInfo);
        if (modelRep == null) {
            // Without a repository a text-model repository is created, registered under the ".txt"
            // suffix, so the parser can run on its own.
            this.modelRep = new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("Text model",
                    ModelType.TEXT_MODEL), TEXT_FILE_SUFFIX);
        } else {
            this.modelRep = modelRep;
        }
        compilationUnit = null;
    }

    /**
     * {@inheritDoc}
     * 
     * @see torvatra.parser.language.LanguageFileParser#parse(java.lang.String, java.lang.String)
     */
    public void parse(String filename, String content) throws ParseException {
        parse(filename, content, null);
    }

    /**
     * {@inheritDoc}
     * 
     * @see torvatra.parser.language.LanguageFileParser#parse(java.lang.String, java.lang.String,
     *      torvatra.util.ProgressMonitor)
     */
    public void parse(String filename, String content, ProgressMonitor progressMonitor) throws ParseException {
        // The file name is only used for its last path part, which becomes the compilation unit
        // name, and it is returned by getCurrentFile.
        compilationUnit = new File(filename);
        AbstractLanguageScanner scanner = new TextUMLScanner(getLogInformation(), content);
        scanner.setProgressMonitor(progressMonitor);
        setScanner(scanner);
        // The first token must be loaded before parsing, because every read method decides by
        // looking at the current token.
        readNextToken();
        readCompilationUnit();
    }

    /**
     * Gets the model repository.
     * 
     * @return the model repository
     */
    public IWritableOOModelRepository getModelRepository() {
        return modelRep;
    }

    /**
     * The compilation Unit is as follows:
     * 
     * <pre>
     *  CompilationUnit -> [PackageDeclaration] TypeDeclarations
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readCompilationUnit() throws ParseException {
        startMethod("readCompilationUnit");

        // The order matters: the package declaration creates the compilation unit, so the import
        // lists can only be fetched after readPackageDeclaration.
        readStartUMLDeclaration();
        
        readPackageDeclaration();

        IImportList importList = modelRep.getCurrentCompilationUnit().getImports();
        IImportList staticImportList = modelRep.getCurrentCompilationUnit().getStaticImports();

        readTypeDeclaration(importList, staticImportList);

        // Any comment still pending after the last type becomes the footer comment of the current
        // compilation unit.
        IComment footerComment = createComment();
        if (footerComment != null) {
            ICompilationUnit comp = modelRep.getCurrentCompilationUnit();
            if (comp != null) {
                comp.setFooterComment(footerComment);
            }
        }
        
        // If the input ends without an annotation, no @enduml check is made.
        readEndUMLDeclaration();
        
        endMethod("readCompilationUnit");
    }

    /**
     * Reads the start UML definition, which is an annotation like to start the supported package and class
     * definitions.
     * 
     * @throws ParseException
     */
    protected void readStartUMLDeclaration() throws ParseException {
        startMethod("readStartUMLDeclaration");
        
        System.err.println("=>" + getToken());
        // At the very start no token has been read yet, so one is read before the checks below.
        if (TextUMLSymbolToken.NULL.equals(getLastToken())) {
            readNextToken();
        }
        
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        // The @startuml marker is optional; it is only checked when an annotation token precedes
        // it, and any other name is a hard ParseException.
        if (TextUMLSymbolToken.ANNOTATION.equals(getLastToken())) {
            String ident = readIdent();
            if (!"startuml".equalsIgnoreCase(ident)) {
                throw new ParseException("Expected the @startuml but found " + ident);
            }
        }
        
        endMethod("readStartUMLDeclaration");
    }    
    
    /**
     * Reads the end UML definition, which is an annotation like to end the supported package and class definitions.
     * 
     * @throws ParseException
     */
    protected void readEndUMLDeclaration() throws ParseException {
        startMethod("readEndUMLDeclaration");
        
        // Like @startuml, the @enduml marker is only checked when an annotation is present.
        if (TextUMLSymbolToken.ANNOTATION.equals(getLastToken())) {
            String ident = readIdent();
            if (!"enduml".equalsIgnoreCase(ident)) {
                throw new ParseException("Expected the @enduml but found " + ident);
            }
        }
        
        endMethod("readEndUMLDeclaration");
    }    

    /**
     * The package declaration uses namespaces to make the packages visible.
     * 
     * @throws ParseException
     */
    protected void readPackageDeclaration() throws ParseException {
        startMethod("readPackageDeclaration");

        IComment headerComment = null;
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        
        // A namespace gives the package name. Its opening brace is consumed here, but no matching
        // closing brace is consumed anywhere in this method.
        if (TextUMLSymbolToken.NAMESPACE.equals(getToken())) {
            headerComment = createComment();
            readNextToken(); 
            modelRep.addPackage(readIdent(), null);
            readNextToken(); // read {
        } else {
            // Without a namespace the type goes into the default package, named by an empty
            // string, and the pending comment becomes the compilation unit header.
            headerComment = createCompilationUnitComment();
            
            modelRep.addPackage("", null);
        }
        
        // The compilation unit is added after the package so that it belongs to that package.
        modelRep.addCompilationUnit(compilationUnit.getName(), headerComment, null);
        endMethod("readPackageDeclaration");
    }

    /**
     * A class or interface declaration is as follows:
     * 
     * <pre>
     * ClassModifier -> {public, private, protected, static}
     * TypeDeclaration -> {&lt;keyword&gt; Identifier ...} | semicolon
     * </pre>
     * 
     * @param importList the imports list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readTypeDeclaration(IImportList importList, IImportList staticImportList) throws ParseException {
        startMethod("readTypeDeclaration");

        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        
        // The loop runs to the end of input. Unknown tokens are logged and skipped, so every
        // branch moves forward and the loop ends.
        while (!TextUMLSymbolToken.NULL.equals(getToken())) {
            if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                readNextToken();
            } else {
                // Modifiers are collected first, so they apply to the type keyword that follows
                // them.
                KeyValueHolder<IModifiers, IMetaDataReferences> h = readModifiersAndAnnotations();
                IModifiers m = h.getKey();
                IMetaDataReferences annotationRef = h.getValue();
    
                if (TextUMLSymbolToken.CLASS.equals(getToken())) {
                    readClassDeclaration(m, annotationRef, importList, staticImportList);
                } else if (TextUMLSymbolToken.INTERFACE.equals(getToken())) {
                    readInterfaceDeclaration(m, annotationRef, importList, staticImportList);
                } else if (TextUMLSymbolToken.ENUM.equals(getToken())) {
                    readEnumDeclaration(m, annotationRef, importList, staticImportList);
                } else if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                } else {
                    logSemanticError("Could not read type delcaration like class, interface, enum, annotation: "
                        + "unknown token <token=" + getToken() + ">: [" + getCurrentData() + "]");
                    readNextToken();
                }
            }
        }
        
        endMethod("readTypeDeclaration");
    }

    /**
     * Reads a class declaration as follows:
     * 
     * <pre>
     * ClassDeclaration -> &quot;class&quot; Identifier [TypeParameters] [SuperClass] [SuperInterfaces] ClassBody
     * </pre>
     * 
     * @param m the modifiers
     * @param annotationRef the annotation reference
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readClassDeclaration(IModifiers m, IMetaDataReferences annotationRef, IImportList importList,
            IImportList staticImportList) throws ParseException {
        startMethod("readClassDeclaration");

        readNextToken();
        IDeclarationType classNameType = readDelcarationType();
        String className = classNameType.getType();
        // The class is added before its superclasses, interfaces and body are read, because
        // addExtends, addImplements and member additions attach to the current type. closeClass
        // must follow the body.
        modelRep.addClass(className, classNameType.getGenericType(), createComment(), m, annotationRef,
            getLineNumber());
        readSuperclasses();
        readInterfaces();
        readClassBody(className, importList, staticImportList);
        modelRep.closeClass();

        endMethod("readClassDeclaration");
    }

    /**
     * Reads a interface declaration as follows:
     * 
     * <pre>
     * InterfaceDeclaration -> &quot;public | protected | private&quot; Identifier [TypeParameters] [SuperInterfaces] InterfaceBody
     * </pre>
     * 
     * @param m the modifiers
     * @param annotationRef the annotation references
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readInterfaceDeclaration(IModifiers m, IMetaDataReferences annotationRef, IImportList importList,
            IImportList staticImportList) throws ParseException {
        startMethod("readInterfaceDeclaration");

        readNextToken();
        
        IDeclarationType interfaceNameType = readDelcarationType();
        String interfaceName = interfaceNameType.getType();
        modelRep.addInterface(interfaceName, interfaceNameType.getGenericType(), createComment(), m, annotationRef,
            getLineNumber());
        // Interfaces record their parents through the extends list; implements is not read for
        // them.
        readSuperclasses();
        readClassBody(interfaceName, importList, staticImportList);
        modelRep.closeInterface();
        
        endMethod("readInterfaceDeclaration");
    }

    /**
     * Reads an enum declaration as follows:
     * 
     * <pre>
     * EnumDeclaration -> &quot;public | protected | private&quot; &quot;enum&quot; EnumBody
     * </pre>
     * 
     * @param m the modifiers
     * @param annotationRef the annotations
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readEnumDeclaration(IModifiers m, IMetaDataReferences annotationRef, IImportList importList,
            IImportList staticImportList) throws ParseException {
        startMethod("readEnumDeclaration");

        readNextToken();
        String enumName = readIdent();
        // Enums take a plain identifier, so no generic type is recorded.
        modelRep.addEnum(enumName, null, createComment(), m, annotationRef, getLineNumber());
        readSuperclasses();
        readInterfaces();
        readEnumBody(enumName, importList, staticImportList);
        modelRep.closeEnum();
        
        endMethod("readEnumDeclaration");
    }

    /**
     * Reads the class modifiers.
     * 
     * <pre>
     * Modifiers -> {Annotation | public | private | protected | static}
     * </pre>
     * 
     * @return the modifiers and the meta data references
     * @throws ParseException
     */
    protected KeyValueHolder<IModifiers, IMetaDataReferences> readModifiersAndAnnotations() throws ParseException {
        startMethod("readModifiersAndAnnotations");
        IModifiers modifiers = new ModifiersImpl();
        // The meta data references returned here are always empty; this method only collects
        // modifier tokens.
        IMetaDataReferences metaDataReferences = new MetaDataReferencesImpl();
        
        while (TextUMLSymbolToken.MODIFIER.equals(getToken())) {
            modifiers.add(TextUMLModifier.resolve(getCurrentData()));
            readNextToken();
        }

        endMethod("readModifiersAndAnnotations");
        return new KeyValueHolder<IModifiers, IMetaDataReferences>(modifiers, metaDataReferences);
    }

    /**
     * Reads the annotation parameters.
     * 
     * <code>
     *  AnnotationReference -> '@annotation[([Identifier = content, ....])]
     * </code>
     * 
     * @param sym the annotation reference
     * 
     * @throws ParseException
     */
    protected void readAnnotationReferenceParameter(IMetaDataReference sym) throws ParseException {
        if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
            startMethod("readAnnotationReferenceParameter");

            readNextToken(); // read (
            // Each parameter is read as "key" or "key = value", separated by commas. For example,
            // (a = 1, b) adds a with "1" and b with null.
            while (!TextUMLSymbolToken.RPAREN.equals(getToken())) {
                String key = getCurrentData();
                String value = null;
                readNextToken();
                if (TextUMLSymbolToken.ASSIGN.equals(getToken())) {
                    readNextToken(); // read =
                    value = getCurrentData(); 
                    readNextToken(); // read value
                }
                // A comma is only skipped when it is not the closing parenthesis, so the last
                // parameter leaves ")" for the final read.
                if (!TextUMLSymbolToken.RPAREN.equals(getToken())) {
                    readNextToken(); // read , 
                }
                sym.addParameter(key, value);
            }
            readNextToken(); // read )
            
            endMethod("readAnnotationReferenceParameter");
        }
    }

    /**
     * Reads modifiers as follows:
     * 
     * <pre>
     * private | protected | public ...
     * </pre>
     * 
     * @return the read modifiers
     * @throws ParseException
     */
    protected IModifiers readModifiers() throws ParseException {
        startMethod("readModifiers");
        
        IModifiers modifiers = new ModifiersImpl();
        
        while (TextUMLSymbolToken.MODIFIER.equals(getToken())) {
            modifiers.add(TextUMLModifier.resolve(getCurrentData()));
            readNextToken();          
        }
        
        endMethod("readModifiers");
        return modifiers;
    }    
    
    
    /**
     * Reads the annotation definition.
     * 
     * <pre>
     * &quot;@interface&quot; Identifier AnnotationTypeBody
     * </pre>
     * 
     * @param m the modifiers
     * @param annotationRef the annotation references
     * @param appendToTypeDeclaration append to current type declaration
     * @throws ParseException
     */
    protected IMetaDataDeclaration readAnnotationDefinition(IModifiers m, IMetaDataReferences annotationRef,
            boolean appendToTypeDeclaration) throws ParseException {
        startMethod("readAnnotationDefinition");
        readNextToken();
        
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        
        IMetaDataDeclaration sym = new MetaDataDeclarationImpl(getCurrentData(), m, annotationRef, null);
        sym.setComment(createComment());
        readNextToken();
        readAnnotationBody(sym);
        
        // An annotation outside any type is attached to the compilation unit, otherwise to the
        // current type. A duplicate name is logged and the first declaration is kept.
        if (modelRep.getCurrentType() == null) {
            if (modelRep.getCurrentCompilationUnit().hasMetaDataDeclaration(sym.getName())) {
                logSemanticError("Duplicate annotation declaration " + sym.getName());
            } else {
                modelRep.getCurrentCompilationUnit().addMetaDataDeclaration(sym);
            }
        } else {
            if (modelRep.getCurrentType().hasMetaDataDeclaration(sym.getName())) {
                logSemanticError("Duplicate annotation declaration " + sym.getName());
            } else {
                modelRep.getCurrentType().addMetaDataDeclaration(sym);
            }
        }
        
        endMethod("readAnnotationDefinition");
        return sym;
    }    
    
    /**
     * Reads the annotation body.
     * 
     * <pre>
     * AnnotationTypeBody -> '{' { AnnotationTypeElementModifiersOpt Type Identifier [DefaultValue] ; ...} '}'
     * </pre>
     * 
     * @param sym the annotation definition
     * @throws ParseException
     */
    protected void readAnnotationBody(IMetaDataDeclaration sym) throws ParseException {
        String annotationName = sym.getName();
        startMethod("readAnnotationBody [" + annotationName + "]");

        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
            // body start
            readNextToken();
            // The loop also stops at end of input, so a missing '}' cannot loop forever.
            while (!TextUMLSymbolToken.RBRACE.equals(getToken()) && !TextUMLSymbolToken.NULL.equals(getToken())) {
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }
                IMetaDataReferences annotation = null;
                IModifiers modifiers = null;
                if (TextUMLSymbolToken.RBRACE.equals(getToken()) || TextUMLSymbolToken.RBRACE.equals(getToken())) {
                    break;
                }
                if (TextUMLSymbolToken.CLASS.equals(getToken())
                    || TextUMLSymbolToken.INTERFACE.equals(getToken())
                    || TextUMLSymbolToken.ENUM.equals(getToken())) {
                    // handle inner classes, inner interfaces and inner enum as types
                    readTypeBodyDeclaration(annotationName, modelRep.getCurrentCompilationUnit().getImports(),
                        modelRep.getCurrentCompilationUnit().getStaticImports());
                    continue;
                }
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();   
                    continue;
                } else if (!(TextUMLSymbolToken.IDENT.equals(getToken()) || TextUMLSymbolToken.LESS.equals(getToken()))
                    && !TextUMLSymbolToken.PTYPE.equals(getToken())) {
                    logSemanticError("Couldn't find ident, type or less (" + getToken() + ")!");
                    readNextToken();
                }
                IDeclarationType declarationType = readDelcarationType();
                String name = readIdent();
    
                // handle brackets
                readAnnotationMethodBrackets();
                String defaultValue = readAnnotationDefaultValue();

                // Annotation elements carry no modifiers or annotations of their own; both are
                // passed as null.
                IMetaDataMethod method = new MetaDataMethodImpl(name, declarationType, modifiers, annotation, defaultValue, null);
                method.setComment(createComment());
                sym.addMethod(method);
                readNextToken();
            }            
            
            readNextToken();
        } else {
            logSemanticError("Couldn't find left brace '{' (" + getToken() + ")!");
        }

        
        endMethod("readAnnotationBody [" + annotationName + "]");
    }

    /**
     * Reads the default value of the annotation.
     * 
     * @return the default value or <code>NULL</code> 
     * @throws ParseException
     */
    private String readAnnotationDefaultValue() throws ParseException {
        String defaultValue = null;
        if (!TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
            // A default value is exactly one token after "default". For example, in "int x()
            // default 5;" the value is "5".
            if (TextUMLSymbolToken.MODIFIER.equals(getToken()) && "default".equalsIgnoreCase(getCurrentData())) {
                readNextToken();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }
                defaultValue = getCurrentData(); // default value
                readNextToken();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }
                // After the default value only the separator is expected; anything else is logged,
                // but the value already read is kept.
                if (!TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                    // strange header comment for a method
                    logSemanticError("Could not read end of annotation default value, unknown token <token=" + getToken() + ">: ["
                        + getCurrentData() + "]");
                }
            } else {
                logSemanticError("Could not read annotation default value, unknown token <token=" + getToken() + ">: ["
                    + getCurrentData() + "]");
            }
        }
        return defaultValue;
    }

    /**
     * Reads the annotation method brackets.
     * 
     * @throws ParseException
     */
    private void readAnnotationMethodBrackets() throws ParseException {
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
            readNextToken(); // read (
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }            
            // The contents of the annotation element parentheses are skipped without being
            // recorded.
            while (!TextUMLSymbolToken.RPAREN.equals(getToken())) {
                readNextToken();
            }           
            readNextToken(); // read )
        }
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }        
    }

    /**
     * A class body is as follows:
     * 
     * <pre>
     * ClassBody -> &quot;{&quot; ClassBodyDeclarationopt &quot;}&quot;
     * ClassBodyDeclarationopt -> ClassBodyDeclaration ClassBodyDeclarationopt
     * </pre>
     * 
     * @param className the class name
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readClassBody(String className, IImportList importList, IImportList staticImportList) throws ParseException {
        startMethod("readClassBody [" + className + "]");

        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
            // body start
            readNextToken();
            // Members are read until '}' or end of input. The token after the loop is consumed as
            // the closing brace in either case.
            while (!TextUMLSymbolToken.RBRACE.equals(getToken()) && !TextUMLSymbolToken.NULL.equals(getToken())) {
                readTypeBodyDeclaration(className, importList, staticImportList);
            }
            
            readNextToken();
        } else {
            logSemanticError("Couldn't find left brace '{' (" + getToken() + ")!");
        }

        endMethod("readClassBody [" + className + "]");
    }

    /**
     * The general structure is as follows:
     * 
     * <pre>
     * EnumBody -> '{' EnumConstantListopt EnumBodyDeclarationopt '}'
     * EnumConstantList -> [{ '@annotation' } Identifier = value]  ['{' ClassBodyDeclaration* '}']
     * EnumBodyDeclaration -> ';' {ClassBodyDeclaration}
     * ClassBodyDeclaration -> ';' | Modifiersopt MemberDecl
     * </pre>
     * 
     * @param enumName the enum name
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readEnumBody(String enumName, IImportList importList, IImportList staticImportList) throws ParseException {
        startMethod("readEnumBody [" + enumName + "]");

        // read enum enumeration types
        if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
            // body start
            readNextToken();
            readEnumTypeDeclaration(enumName, importList, staticImportList);
            
            // Body declarations of an enum are only read after a ';' that follows the constant
            // list.
            if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                // enum body
                readNextToken();
                while (!TextUMLSymbolToken.RBRACE.equals(getToken()) && !TextUMLSymbolToken.NULL.equals(getToken())) {
                    readTypeBodyDeclaration(enumName, importList, staticImportList);
                }
            }
            
            readNextToken();
        } else {
            logSemanticError("Couldn't find left brace '{' (" + getToken() + ")!");
        }

        endMethod("readEnumBody [" + enumName + "]");
    }

    /**
     * The general structure is as follows:
     * 
     * <pre>
     * EnumConstant -> @annotation Identifier = value ['{' ClassBodyDeclaration* '}']
     * </pre>
     * 
     * @param enumName the enum name
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readEnumTypeDeclaration(String enumName, IImportList importList, IImportList staticImportList)
            throws ParseException {
        startMethod("readEnumTypeDeclaration [" + enumName + "]");

        KeyValueHolder<IModifiers, IMetaDataReferences> metaDataRef = null;

        // Constants are read until '}', ';' or end of input, so the caller can tell the constant
        // list from the enum body.
        while (!TextUMLSymbolToken.RBRACE.equals(getToken()) && !TextUMLSymbolToken.SEPARATOR.equals(getToken())
            && !TextUMLSymbolToken.NULL.equals(getToken())) {
            IMetaDataReferences metaDataReferences = new MetaDataReferencesImpl();
            if (metaDataRef != null) {
                metaDataReferences.addMetaDataReferences(metaDataRef.getValue());
                metaDataRef = null;
            }
            
            while (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }

            if (TextUMLSymbolToken.IDENT.equals(getToken())) {
                String typeName = getCurrentData();

                readNextToken();                
                IStatement initializer = null;
                // Constant arguments become the initializer. For example, RED(1, 2) gives the
                // initializer "1, 2". Without parentheses the result is "" and no initializer is
                // set.
                String parameterCall = readParameterCall(typeName);
                if (parameterCall != null && parameterCall.length() > 0) {
                    initializer = new StatementImpl(parameterCall, null);
                }                
                
                IComment sym = createComment();

                // The enum type is opened here and closed further down, so members read in its
                // body attach to this constant.
                modelRep.addEnumType(typeName, null, sym, metaDataReferences, initializer, getLineNumber());
                                
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }                
                
                if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
                    readNextToken(); // read body of enumeration type

                    // an enumeration could contain
                    //  - modifiers
                    //  - methods (as defined in an interface)
                    //  - attributes (as defined in a class)
                    //  Note: A symbol could contain an enum, which will also show up here

                    if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                        readComment();
                    }                
                    
                    while (!TextUMLSymbolToken.NULL.equals(getToken()) 
                            && !TextUMLSymbolToken.COMMA.equals(getToken()) 
                            && !TextUMLSymbolToken.SEPARATOR.equals(getToken())                        
                            && !TextUMLSymbolToken.RBRACE.equals(getToken())) {
                        KeyValueHolder h = readModifiersAndAnnotations();
                        IModifiers m = (IModifiers) h.getKey();
                        IMetaDataReferences annotationRef = (IMetaDataReferences) h.getValue();                    

                        if (TextUMLSymbolToken.CLASS.equals(getToken())) {
                            readClassDeclaration(m, annotationRef, importList, staticImportList);
                        } else if (TextUMLSymbolToken.INTERFACE.equals(getToken())) {
                            readInterfaceDeclaration(m, annotationRef, importList, staticImportList);
                        } else if (TextUMLSymbolToken.ENUM.equals(getToken())) {
                            readEnumDeclaration(m, annotationRef, importList, staticImportList);
                        } else if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                            readComment();
                        } else {
                            readTypeBodyMethods(typeName, m, annotationRef, importList);
                        }     
                    }

                    // Each member is read through its last token, so the closing brace of the body,
                    // also of an empty one, is read here.
                    if (TextUMLSymbolToken.RBRACE.equals(getToken())) {
                        readNextToken(); // read }
                    }
                }
                
                // Every addEnumType is matched by this close, whether or not the constant has a
                // body.
                modelRep.closeEnumType();
                
                if (TextUMLSymbolToken.COMMA.equals(getToken())) {
                    readNextToken();
                }
            } else {
                logSemanticError("Could not read enum, unknown token: " + getToken() + "!");
                readNextToken();
            }
        }

        endMethod("readEnumTypeDeclaration [" + enumName + "]");
    }


    /**
     * The general structure is as follows:
     * 
     * <pre>
     * ClassBodyDeclaration -> ';' | [public | protected | private | final | static] MemberDecl
     * MemberDecl -> MethodOrFieldDecl | &quot;void&quot; Identifier VoidMethodDeclaratorRest | Identifier ConstructorDeclaratorRest | GenericMethodOrConstructorDecl | ClassDeclaration | InterfaceDeclaration
     * MethodOrFieldDecl -> Type Identifier MethodOrFieldRest
     * MethodOrFieldRest -> FieldDeclaratorsRest &quot;;&quot; | MethodDeclaratorRest
     * GenericMethodOrConstructorDecl -> TypeParameters GenericMethodOrConstructorRest
     * FieldDeclaratorsRest -> VariableDeclaratorRest ( &quot;,&quot; VariableDeclarator )
     * </pre>
     * 
     * @param className the name of the class or interface or enum
     * @param importList the import list
     * @param staticImportList the static import list
     * @throws ParseException
     */
    protected void readTypeBodyDeclaration(String className, IImportList importList, IImportList staticImportList) throws ParseException {
        startMethod("readTypeBodyDeclaration [" + className + "]");
        
        KeyValueHolder h = readModifiersAndAnnotations();
        IModifiers m = (IModifiers) h.getKey();
        IMetaDataReferences annotationRef = (IMetaDataReferences) h.getValue();
        
        if (!TextUMLSymbolToken.NULL.equals(getToken())) {
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            } else if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
                /* static block */
                readStaticBlock(m, staticImportList);
            } else if (TextUMLSymbolToken.CLASS.equals(getToken())) {
                readClassDeclaration(m, annotationRef, importList, staticImportList);
            } else if (TextUMLSymbolToken.INTERFACE.equals(getToken())) {
                readInterfaceDeclaration(m, annotationRef, importList, staticImportList);
            } else if (TextUMLSymbolToken.ENUM.equals(getToken())) {
                readEnumDeclaration(m, annotationRef, importList, staticImportList);
            } else if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                /* skip a stray ';' */
                readNextToken();

            } else {
                readTypeBodyMethods(className, m, annotationRef, importList);
            }
        }
        
        endMethod("readTypeBodyDeclaration [" + className + "]");
    }

    /**
     * The general structure is as follows (assumed that that modifiers and annotations are already read):
     * 
     * <pre>
     * ClassBodyDeclaration -> [&lt;generics&gt;] Type ( Identifier ['(' ParameterDefinitionsOpt ')']
     * | Type Identifier [TypeArgumentsopt] '[' ']' ...
     * Type -> Identifier Dot Identifier ...
     * </pre>
     * 
     * @param name the type name
     * @param modifier the modifiers
     * @param annotationRef the annotation
     * @param importList the import list
     * @throws ParseException
     */
    protected void readTypeBodyMethods(String name, IModifiers modifier, IMetaDataReferences annotationRef, IImportList importList)
            throws ParseException {
        // first check if polymorphic method 
        IGenericType polymorphicMethodDeclaration = null;
        if (TextUMLSymbolToken.LESS.equals(getToken())) {
            polymorphicMethodDeclaration = readGenericDeclaration();
        } 

        // check constructors
        IDeclarationType type = readDelcarationType();
        // A member counts as a constructor only when its type name equals the enclosing type name
        // and '(' follows directly. For example, in class Foo, "Foo(int a)" is a constructor.
        if (TextUMLSymbolToken.LPAREN.equals(getToken()) && name.equals(type.getType())) {
            if (TextUMLSymbolToken.LESS.equals(getToken())) {
                polymorphicMethodDeclaration = readGenericDeclaration();
            }             
            readConstructor(modifier, name, polymorphicMethodDeclaration, annotationRef, importList);
        } else {
            String ident = readIdent();
        
            // After the identifier, '(' means a method; anything else is taken as an attribute.
            if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
                // it's a method
                readMethod(modifier, polymorphicMethodDeclaration, type, annotationRef, ident, importList);
            } else {
                // it's a attribute
                readAttributes(modifier, type, annotationRef, ident);
            }
        }
    }

    /**
     * Superclasses are defined as follows:
     * 
     * <pre>
     * Superclasses -> &quot;extends&quot; Type {&quot;,&quot; Type}
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readSuperclasses() throws ParseException {
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        if (TextUMLSymbolToken.EXTENDS.equals(getToken())) {
            startMethod("readSuperclasses");
            readNextToken();
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }
            IDeclarationType type = readDelcarationType();
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }
            modelRep.addExtends(type, getLineNumber());
            while (TextUMLSymbolToken.COMMA.equals(getToken())) {
                readNextToken();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }                
                type = readDelcarationType();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }                
                modelRep.addExtends(type, getLineNumber());
            }

            endMethod("readSuperclasses");
        }

    }

    /**
     * SuperInterfaces are defined as follows:
     * 
     * <pre>
     * Interfaces -> &quot;implements&quot; Type { &quot;,&quot; Type}
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readInterfaces() throws ParseException {
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        if (TextUMLSymbolToken.IMPLEMENTS.equals(getToken())) {
            startMethod("readInterfaces");
            readNextToken();
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }
            IDeclarationType type = readDelcarationType();
            if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                readComment();
            }
            modelRep.addImplements(type, getLineNumber());
            while (TextUMLSymbolToken.COMMA.equals(getToken())) {
                readNextToken();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }                
                type = readDelcarationType();
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }                
                modelRep.addImplements(type, getLineNumber());
            }

            endMethod("readInterfaces");
        }
    }

    /**
     * Reads a static block.
     * 
     * @param m the modifiers
     * @param importList the static import list
     * @throws ParseException
     */
    protected void readStaticBlock(IModifiers m, IImportList importList) throws ParseException {
        startMethod("readStaticBlock");

        modelRep.addStaticBlock(m, createComment(), getLineNumber());
        readBody("static", importList);
        
        endMethod("readStaticBlock");
    }
    
    /**
     * Reads a constructor declaration as follows:
     * 
     * <pre>
     * ConstructorDeclaratorRest -> Identifier ['(' ParameterDefinitionsOpt ')'] ...
     * </pre>
     * 
     * @param m the modifiers
     * @param className the name of the class or interface
     * @param genericType the polymorphic generics
     * @param metaData the meta data
     * @param importList the import list
     * @throws ParseException
     */
    protected void readConstructor(IModifiers m, String className, IGenericType genericType, IMetaDataReferences metaData, IImportList importList)
            throws ParseException {
        startMethod("readConstructor [" + className + "]");

        // Constructors are only recorded for classes and enums. The parameters and body are still
        // read, so the token stream stays aligned.
        if (modelRep.getCurrentType() instanceof IClass || modelRep.getCurrentType() instanceof IEnum) {
            modelRep.addConstructor(className, genericType, createComment(), m, metaData, getLineNumber());
        } else {
            logSemanticError("Constructor in interface.");
        }
        readParameterList();
        readExceptions();
        readBody(className, importList);

        endMethod("readConstructor [" + className + "]");
    }

    /**
     * Reads a method declaration as follows:
     * 
     * <pre>
     * ZMethodDeclaratorRest -> Identifier (, VariableDeclaratorRest)?
     * </pre>
     * 
     * @param m the modifiers
     * @param polymorphicMethodDeclaration the polymorphic method declarations
     * @param type the method type
     * @param annotationRef the annotation
     * @param name the method name
     * @param importList the import list
     * @throws ParseException
     */
    protected void readMethod(IModifiers m, IGenericType polymorphicMethodDeclaration, IDeclarationType type, IMetaDataReferences annotationRef, String name,
            IImportList importList) throws ParseException {
        startMethod("readMethod [" + name + "]");

        IComment comment = createComment();
        modelRep.addMethod(name, polymorphicMethodDeclaration, comment, type, m, annotationRef, getLineNumber());
        readParameterList();
        // Array brackets after the parameter list, as in "int foo()[]", are added to the return
        // type.
        if (TextUMLSymbolToken.LBRACK.equals(getToken())) {
            readArrayDeclaration(type);
        }
        readExceptions();
        readBody(name, importList);

        endMethod("readMethod [" + name + "]");
    }

    /**
     * Reads a attribute declaration as follows:
     * 
     * <pre>
     * VariableDeclaratorRest -> Identifier {&quot;[&quot; &quot;]&quot;} [ &quot;=&quot; VariableInitializer ]
     * </pre>
     * 
     * @param m the modifiers
     * @param type the attribute type
     * @param annotationRef the annotation
     * @param name the attribute name
     * @throws ParseException
     */
    protected void readAttributes(IModifiers m, IDeclarationType type, IMetaDataReferences annotationRef, String name) throws ParseException {
        startMethod("readAttribute [" + name + "]");

        // The type is cloned so that array brackets on this attribute do not change the shared
        // declared type.
        IDeclarationType t = type.clone();
        readArrayDeclaration(t);
        
        String attrName = name;
        
        if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
            // no initializer, just ';'
            modelRep.addAttribute(attrName, createComment(), t, m, annotationRef, null, getLineNumber());
        } else {
            IDeclarationType subType = t;
            while (!TextUMLSymbolToken.SEPARATOR.equals(getToken()) && !TextUMLSymbolToken.NULL.equals(getToken())) {
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }
                IStatement stmnt = readAssignmentBlock(attrName);
                modelRep.addAttribute(attrName, createComment(), subType, m, annotationRef, stmnt, getLineNumber());
                if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                    readComment();
                }
                if (TextUMLSymbolToken.COMMA.equals(getToken())) {
                    if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
                        readComment();
                    }
                    
                    readNextToken(); // read ,
                    attrName = readIdent();
                    // Further declarators in a comma list start again from the base type, which is
                    // cloned only when they have their own brackets. For example, "int a[], b"
                    // gives int[] and int.
                    subType = type;
                    if (TextUMLSymbolToken.LBRACK.equals(getToken())) {
                        subType = type.clone();
                        readArrayDeclaration(subType);
                    }                
                    if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                        // A trailing declarator without an initializer is added here without
                        // annotations, because the loop ends at ';' before reaching the add in the
                        // loop.
                        modelRep.addAttribute(attrName, createComment(), subType, m, null, null, getLineNumber());
                    }
                } else if (!TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
                    // Without a ';' the declaration ends here, and the current token starts the next member.
                    break;
                }
            }
        }

        // read last ';' if there is one
        if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
            readNextToken();
        }
        
        endMethod("readAttribute [" + name + "]");
    }

    /**
     * Reads parameter list definitions as follows:
     * 
     * <pre>
     * ParameterDefinitionsOpt -> ( ParameterDefinitions ) | &quot;&quot;
     * ParameterDefinitions-> ParameterDefinition { , ParameterDefinition}
     * ParameterDefinition -> Type Identifier
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readParameterList() throws ParseException {
        startMethod("readParameterList");

        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }        
        if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
            // read parameter list
            readNextToken();    
            readParameterDefinitions();
            
            while (TextUMLSymbolToken.COMMA.equals(getToken())) {
                // next parameter found
                readNextToken();
                readParameterDefinitions();
            }

            if (!TextUMLSymbolToken.RPAREN.equals(getToken())) {
                logSemanticError("Couldn't find right brace ')': " + getToken());
            }
            readNextToken();
        } else {
            logSemanticError("Couldn't find left brace '(': " + getToken());
        }

        endMethod("readParameterList");
    }

    /**
     * Reads a parameter definitions as follows:
     * 
     * <pre>
     * ParameterDefinitions->  ParameterDefinition { &quot;&quot; | , ParameterDefinition}
     * ParameterDefinition -> Modifiersopt&lt;annotations&gt;... Type Identifier ...
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readParameterDefinitions() throws ParseException {
        // An empty list "()" adds no parameter.
        if (TextUMLSymbolToken.RPAREN.equals(getToken())) {
            // empty parameter list
            return;
        }

        startMethod("readParameterDefinitions");
        
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }        
        
        IModifiers modifiers = null;
        IMetaDataReferences annotationRef = null;
        
        if (TextUMLSymbolToken.IDENT.equals(getToken()) || TextUMLSymbolToken.PTYPE.equals(getToken())) {
            IDeclarationType type = readDelcarationType();
            // A qualified type is joined with the dot. For example, Map.Entry becomes the type
            // name "Map.Entry", with the generic type of the last part.
            if (TextUMLSymbolToken.CALL.equals(getToken())) {
                String firstType = type.toString() + ".";
                readNextToken();
                type = readDelcarationType();
                type = new DeclarationTypeImpl(firstType + type.getType(), type.getGenericType(), null);
            }
            String ident = readIdent();
            readArrayDeclaration(type);
            // Parameters are added with no modifiers or annotations, since neither is read here.
            modelRep.addParameter(ident, modifiers, annotationRef, type, null, getLineNumber());
        } else {
            if (isDebug()) {
                getLogger().warn(getLogInformation(), "Could not read parameter, unknown token found: " + getToken());
            } 
        }
        
        endMethod("readParameterDefinitions");
    }
    
    /**
     * Read the parameter call content:
     * 
     * <pre>
     * (...)...
     * </pre>
     * 
     * @param name the name of the method call or type
     * @return the parsed parameter call
     * @throws ParseException
     */
    protected String readParameterCall(String name) throws ParseException {
        startMethod("readParameterCall [" + name + "]");
        
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }        

        // Without '(' the result is "" and never null, and no token is consumed.
        if (!TextUMLSymbolToken.LPAREN.equals(getToken())) {
            endMethod("readParameterCall [" + name + "] " + getToken());
            return "";
        }
        
        // The nesting depth counts parentheses. The scanner text is taken when the outermost ')'
        // closes the depth back to 0.
        int level = 0;
        String content = "";
        
        do {
            if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
                level++;
            } else if (TextUMLSymbolToken.RPAREN.equals(getToken())) {
                level--;
                if (level == 0) {
                    content = ((TextUMLScanner) getScanner()).getLastParenthesisCodeBlock(name, false, true, true, true, true);
                }
            } 
            readNextToken();
        } while (level > 0 && !TextUMLSymbolToken.NULL.equals(getToken()));

        Logger logger = getLogger();
        if (isDebug() && logger.isDebugEnabled()) {
            logger.debug(getLogInformation(), "content " + name + "(level:" + level + ", " + getToken() + "):\n [" + content + "]");
        }

        // If the input ends while still nested, an error is logged and any text taken so far is
        // returned.
        if (level > 0 && TextUMLSymbolToken.NULL.equals(getToken())) {
            logSemanticError("Parse error occured, could not parse parenthesis code block!");
        }

        endMethod("readParameterCall [" + name + "]");
        
        // The outer parentheses are removed. For example, "(a, (b))" gives "a, (b)".
        if (content.trim().startsWith("(")) {
            content = content.substring(1).trim();
        }
        
        if (content.trim().endsWith(")")) {
            content = content.substring(0, content.length() - 1).trim();
        }
        
        return content;
    }

    /**
     * Reads exceptions for a method declaration. The exception are defined as follows:
     * 
     * <pre>
     * &quot;throws&quot; ClassTypeList
     * </pre>
     * 
     * @throws ParseException
     */
    protected void readExceptions() throws ParseException {
        startMethod("readExceptions");

        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        
        // TODO: implement

        endMethod("readExceptions");
    }

    /**
     * Reads a body code block. In case of an interface the block could also be marked like:
     * 
     * <pre>
     * name(parameter);
     * </pre>
     * 
     * The class or interface body is defined as follows:
     * 
     * <pre>
     *   ConstructorBody -> '{' ExplicitConstructorInvocation BlockStatementsopt '}'
     *   Block -> '{' BlockStatementsopt '}'
     *   BlockStatement -> VariableModifiersopt Type Identifier VariableDeclaratorRest [&quot;;&quot;] | Statement | ...
     * </pre>
     * 
     * @param name the name of the code block
     * @param importList the import list
     * @throws ParseException
     */
    protected void readBody(String name, IImportList importList) throws ParseException {

        startMethod("readBody [" + name + "]");
        if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
            readComment();
        }
        
        String content = null;
        List<String> referencedTags = null;        
        // The start line is recorded before the block is read, so the code block points at its
        // opening line.
        int start = getLineNumber();
        // A ';' in place of a body, as in an interface method, records no code block.
        if (TextUMLSymbolToken.SEPARATOR.equals(getToken())) {
            /* its just an interface definition */
            readNextToken();
        } else if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
            // body start
            KeyValueHolder<String, List<String>> holder = readCodeBlock(name);
            content = holder.getKey();
            referencedTags  = holder.getValue();
        } 
        
        if (content != null) {
            modelRep.addCodeBlock(content, referencedTags, start);
        }
        endMethod("readBody [" + name + "]");
    }


    
    /**
     * Reads an if or a while condition.
     */
    protected void readCondition() {
        Stack<String> conditionStack = new Stack<String>();
        String currentCondition = "";
        if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
            startMethod("readCondition");
            int level = 0;
            while (level != 0 && !TextUMLSymbolToken.NULL.equals(getToken()) && !TextUMLSymbolToken.RPAREN.equals(getToken())) {
                if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
                    conditionStack.push(currentCondition);
                    level++;
                } else if (TextUMLSymbolToken.RPAREN.equals(getToken())) {
                    level--;
                }                
            }
            endMethod("readCondition");
        } 
    }

    /**
     * The general structure of an array initializer is as follows:
     * 
     * <pre>
     * { {content} , {content} }
     * </pre>
     * 
     * @param name the name of the code block
     * @return the array initializer
     * @throws ParseException
     */
    protected String readArrayInitializer(String name) throws ParseException {
        startMethod("readArrayInitializer [" + name + "]");

        // Returns "" without consuming tokens when no '{' follows.
        if (!TextUMLSymbolToken.LBRACE.equals(getToken())) {
            return "";
        }
        
        int level = 0;
        String content = "";
        
        do {
            // The nesting depth counts braces. For example, "{ {1}, {2} }" ends only at the last
            // '}'.
            if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
                level++;
            } else if (TextUMLSymbolToken.RBRACE.equals(getToken())) {
                level--;
                if (level == 0) {
                    content = ((TextUMLScanner) getScanner()).getLastCodeBlock(name, false, true, true, true, true);
                }
            } 
            readNextToken();
        } while (level > 0 && !TextUMLSymbolToken.NULL.equals(getToken()));

        Logger logger = getLogger();
        if (isDebug() && logger.isDebugEnabled()) {
            logger.debug(getLogInformation(), "content " + name + "(level:" + level + ", " + getToken() + "):\n [" + content + "]");
        }

        if (level > 0 && TextUMLSymbolToken.NULL.equals(getToken())) {
            logSemanticError("Parse error occured, could not parse implementation block!");
        }

        endMethod("readArrayInitializer [" + name + "]");
        return content;
    }

    /**
     * The general structure is as follows:
     * 
     * <pre>
     * ... = ...
     * </pre>
     * 
     * @param name the name of the code block
     * @return the assignment statement
     * @throws ParseException
     */
    protected IStatement readAssignmentBlock(String name) throws ParseException {
        // Returns null, not an empty statement, when there is no '=', so callers can tell there is
        // no initializer.
        if (!TextUMLSymbolToken.ASSIGN.equals(getToken())) {
            return null;
        }

        startMethod("readAssignmentBlock [" + name + "]");
        ((TextUMLScanner)getScanner()).startCutsomStackElement(name);
        
        // Braces and parentheses share one depth counter, so commas inside f(a, b) or {1, 2} do
        // not end the initializer. Only a ',' or ';' at depth 0 ends it.
        int level = 0;
        String content = "";
        
        // read assign symbol (=)
        readNextToken();
        
        // read block
        while (!TextUMLSymbolToken.NULL.equals(getToken()) 
                && (level != 0 || (!TextUMLSymbolToken.SEPARATOR.equals(getToken())
                  && !TextUMLSymbolToken.COMMA.equals(getToken())))) {
            if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
                level++;
            } else if (TextUMLSymbolToken.RBRACE.equals(getToken())) {
                level--;
            } else if (TextUMLSymbolToken.LPAREN.equals(getToken())) {
                level++;
            } else if (TextUMLSymbolToken.RPAREN.equals(getToken())) {
                level--;
            } 
            readNextToken();
        } 

        ((TextUMLScanner)getScanner()).endCutsomStackElement(name);
        // The text is taken from the custom scanner stack opened under the same name, so the start
        // and end calls must use the same name.
        content = ((TextUMLScanner)getScanner()).getLastFromCutsomStack(name, false, true, true, true, true);

        // A trailing ',' or ';' picked up by the scanner is removed. Content of length 1 is left
        // as it is.
        if (content != null && content.length() > 1) {
            char lastChar = content.charAt(content.length() - 1);
            if (lastChar == ',' || lastChar == ';') {
                content = content.substring(0, content.length() - 1);
            }
        }
        
        Logger logger = getLogger();
        if (isDebug() && logger.isDebugEnabled()) {
            logger.debug(getLogInformation(), "content " + name + "(level:" + level + ", " + getToken() + "):\n [" + content + "]");
        }

        if (level > 0 && TextUMLSymbolToken.NULL.equals(getToken())) {
            logSemanticError("Parse error occured, could not parse implementation block!");
        }

        endMethod("readAssignmentBlock [" + name + "]");
        return new StatementImpl(content, null);
    }


    /** {@inheritDoc} */
    @Override
    protected Logger getLogger() {
        return log;
    }

    /** {@inheritDoc} */
    @Override
    protected File getCurrentFile() {
        return compilationUnit;
    }

}

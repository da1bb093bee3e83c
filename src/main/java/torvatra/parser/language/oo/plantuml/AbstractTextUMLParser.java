package torvatra.parser.language.oo.plantuml;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.generic.GenericBoundedDeclarationTypeImpl;
import torvatra.model.oo.impl.generic.GenericTypeArgumentImpl;
import torvatra.model.oo.impl.generic.GenericTypeImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractParser;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.generator.SourceContentLocator;

/**
 * Base class for all TextUML parser classes which have implemented the scanner
 * tokenizer.
 */
public abstract class AbstractTextUMLParser extends AbstractParser {
  
  /** The standard value for no meta references */
  protected static final IMetaDataReferences NO_META_DATA = null;
  
  /** The source content locator which contains the source content */
  private SourceContentLocator locator;
  
  /** The current symbol token */
  private TextUMLSymbolToken token = TextUMLSymbolToken.NULL;

  /** The last read symbol token */
  private TextUMLSymbolToken lastToken = TextUMLSymbolToken.NULL;
  
  /** The last comment cache. */
  private List commentCache = null;

  /**
   * Constructor.
   * 
   * @param logInfo the logger information
   */
  public AbstractTextUMLParser (LogInformation logInfo) {
    super(logInfo);
    locator = null;
  }

  /**
   * Sets new locator which contains the source content to parse.
   * 
   * @param locator the locator to set
   */
  public void setSourceContentLocator (SourceContentLocator locator) {
    this.locator = locator;
  }

  /**
   * Gets locator which contains the source content to parse.
   * 
   * @return the locator
   */
  protected SourceContentLocator getSourceContentLocator () {
    return locator;
  }
  
  /**
   * Gets the token. 
   * 
   * @return the token
   */
  protected TextUMLSymbolToken getToken () {
    return token;
  }
  
  /**
   * Gets the last token. 
   * 
   * @return the last token
   */
  protected TextUMLSymbolToken getLastToken () {
    return lastToken;
  }
  
  /**
   * Gets the current data as string. 
   * 
   * @return the current data
   */
  protected String getCurrentData () {
    // Returns "" rather than null when there is no scanner or data, so callers can concatenate it.
    if ((getScanner() == null) || (getScanner().getCurrentData() == null)) {
      return "";
    }
    return getScanner().getCurrentData().toString();
  }
  
  /**
   * Returns the content which should parsed.
   * @return the content
   */
  protected ByteArray getContent () {
    if (getScanner() == null) {
      return null;
    }
    return getScanner().getContent();
  }

  /**
   * Reads the next token.
   * 
   * @return the token to return
   * @throws ParseException
   */
  protected TextUMLSymbolToken readNextToken () throws ParseException {
    if (getScanner() == null) {
      throw new ParseException("Internal parser error: Scanner is not initialized!");
    }
    // lastToken is saved before the scanner advances, so getLastToken yields the previous token.
    lastToken = token;
    token = (TextUMLSymbolToken)getScanner().nextToken();
    log("readNextToken: " + token);
    return token;
  }
  
  /**
   * Reads a comment of the scanner.<br>
   * This method reads all available directly after each other comments (if found).
   * 
   * @throws ParseException if an error occurred
   */
  protected void readComment () throws ParseException {
    startMethod("readComment");
    // Replaces the cache, so comments read earlier but not yet turned into an IComment are
    // dropped.
    commentCache = readRawComment();
    endMethod("readComment");
  }
  
  /**
   * Reads the raw comment.
   * 
   * @return the list of comments.
   * 
   * @throws ParseException if an error occurs
   */
  private List readRawComment () throws ParseException {
    List<String> cache = new ArrayList<String>();
    // Collects consecutive comment tokens and stops on the first other token, which stays current.
    while (!TextUMLSymbolToken.NULL.equals(getToken()) && TextUMLSymbolToken.COMMENT.equals(getToken())) {
      cache.add(getCurrentData());
      readNextToken();
    }
    return cache;
  }
  
  /**
   * Creates a new comment for a compilation unit 
   * 
   * @return the comment
   */
  protected IComment createCompilationUnitComment () {
    if (commentCache == null) {
      return null;
    }
    if (commentCache.size() == 0) {
      return null;
    }
    // A single comment goes wholly to the compilation unit, and createComment empties the cache.
    if (commentCache.size() == 1) {
      return createComment();
    }
    String lastComment = "";
    // Joins all cached comments except the last, with no separator, and removes them from the
    // cache. The last one stays for the next createComment call. Example: the cache [a, b, c]
    // returns "ab" and leaves [c].
    int size = commentCache.size()-1;
    for (int i = 0; i < size; i++) {
      lastComment = lastComment  + commentCache.get(0);
      commentCache.remove(0);
    }
    return new CommentImpl(lastComment);
    
  }

  /**
   * Creates a new comment
   * 
   * @return the comment
   */
  protected IComment createComment () {
    if (commentCache == null) {
      return null;
    }
    if (commentCache.size() == 0) {
      return null;
    }
    
    String lastComment = "";
    int size = commentCache.size();
    for (int i = 0; i < size; i++) {
      if (lastComment.length() > 0) {
        lastComment = lastComment + "\n";
      }
      lastComment = lastComment + commentCache.get(i);
    }
    // Clearing the cache attaches each comment to one element only; a second call returns null.
    commentCache = null;
    return new CommentImpl(lastComment);
  }
  
  /**
   * Reads an ident.
   *
   * @return the ident
   * @throws ParseException
   */
  protected String readIdent () throws ParseException {
    startMethod("readIdent");
    String ident = "";
    if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
      readComment();
    }
    
    // Joins dotted names such as java.lang.String. It goes on while a dot, or a name after a dot,
    // follows, and stops before "..", which readArrayDeclaration then reads as varargs.
    do {
    
      // read all types, like java.lang.String, ...
      if (TextUMLSymbolToken.CALL.equals(getToken()) && !getScanner().startsWith("..")) {
        ident = ident + ".";
        readNextToken();
      }
      if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
        readComment();
      }
      if (TextUMLSymbolToken.CALL.equals(getToken())) {
        ident = ident + ".";
      } else
      if (TextUMLSymbolToken.IDENT.equals(getToken()) || TextUMLSymbolToken.PTYPE.equals(getToken())) {
        ident = ident + getCurrentData();
      }
      else {
        // On an unexpected token the name read so far is dropped, but the token is still consumed
        // so parsing moves on.
        logSemanticError("Couldn't find ident: " + getToken());
        ident = "";
      }
      readNextToken();
      if (TextUMLSymbolToken.COMMENT.equals(getToken())) {
        readComment();
      }
    } while ((TextUMLSymbolToken.CALL.equals(getToken()) || (( ident != null) && ident.endsWith(".") && TextUMLSymbolToken.IDENT.equals(getToken())))
             && (ident != null) && !(ident.endsWith("..")) && !getScanner().startsWith(".."));
    
    endMethod("readIdent:" + getToken() + "/" + ident + "/" + getCurrentData());
    return ident;
  }
  
  /**
   * Reads a declaration type.
   * 
   * %lnk torvatra.model.oo.base.IDeclarationType%:type[IDeclarationType]
   * 
   * @return the read declaration type
   * @throws ParseException if an error occurred
   */
  protected IDeclarationType readDelcarationType () throws ParseException {
    startMethod("readDelcarationType");
    IDeclarationType declarationType = null;
    
    if  (TextUMLSymbolToken.COMMENT.equals(getToken())) {
      readComment();
    }

    // On an unexpected token this logs, returns null and consumes that token, so the caller does
    // not stay on it.
    if (!TextUMLSymbolToken.IDENT.equals(token) && !TextUMLSymbolToken.PTYPE.equals(token)) {
      logSemanticError("Couldn't find ident or type (" + token + ")!");
      declarationType = null;
      readNextToken();
    }
    else {
      if (getScanner() == null) {
        throw new ParseException("Internal parser error: Scanner is not initialized!");
      }
      // The order is name, then optional "<...>", then an array or varargs suffix, as in
      // "List<String>[]".
      String type = readIdent();
      IGenericType generic = readGenericDeclaration();
      declarationType = new DeclarationTypeImpl(type, generic, null);
      readArrayDeclaration(declarationType);
    }
    
    endMethod("readDelcarationType");
    return declarationType;
  }
  
  /**
   * Reads a generic declaration type.
   * 
   * @return the generic type.
   * @throws ParseException if an error occurred
   */
  protected IGenericType readGenericDeclaration () throws ParseException {
    
    startMethod("readGenericDeclaration");
    IGenericType generic = null;
    IGenericTypeArgument typeArgument = null;
    // Without a leading "<" nothing is consumed and null is returned.
    if (TextUMLSymbolToken.LESS.equals(token)) {
      readNextToken();
      generic = new GenericTypeImpl(null);

      if (TextUMLSymbolToken.COMMA.equals(token)) {
        typeArgument = new GenericTypeArgumentImpl(IGenericTypeArgument.GenericEnumType.ANY, null, null);
      } else {
        typeArgument = readGenericTypeArgument();
        if (typeArgument != null) {
          generic.addTypeArgument(typeArgument);
        }
      }
      while (TextUMLSymbolToken.COMMA.equals(token)) {
        readNextToken();
        typeArgument = readGenericTypeArgument();
        if (typeArgument != null) {
          generic.addTypeArgument(typeArgument);
        }
      }

      if (!TextUMLSymbolToken.GREATER.equals(token)) {
        logSemanticError("Invalid generic type argument: " + token);
      }
      readNextToken();
    }
      
    endMethod("readGenericDeclaration");
    return generic;
  }
  
  /**
   * Reads a generic type argument.
   * 
   * @return the generic type argument
   * @throws ParseException if an error occurred
   */
  protected IGenericTypeArgument readGenericTypeArgument () throws ParseException {
    startMethod("readGenericTypeArgument");
    
    IGenericTypeArgument type = new GenericTypeArgumentImpl(IGenericTypeArgument.GenericEnumType.TYPE, readDelcarationType(), null);
    
    IGenericBoundedDeclarationType.BoundType boundType = null;
    IDeclarationType boundedType = null;
    // Each extends adds one more bound whose parent is this argument.
    while (TextUMLSymbolToken.EXTENDS.equals(token)) {
      if (TextUMLSymbolToken.EXTENDS.equals(token)) {
        boundType = IGenericBoundedDeclarationType.BoundType.EXTENDS;
      } else
      {
        logSemanticError("Unknown bound type found: " + token);
      }
      
      readNextToken();
      if (boundType != null) {
        boundedType = readDelcarationType();
        type.addBoundedType(new GenericBoundedDeclarationTypeImpl(boundType, boundedType, type));
      }
    }
    
    endMethod("readGenericTypeArgument");
    return type;
  }
  
  /**
   * Reads a code block and returns if all content.
   * 
   * @param name the block name
   * 
   * @return the content and the hint tags
   * @throws ParseException
   */
  protected KeyValueHolder<String, List<String>> readCodeBlock (String name) throws ParseException {
    
    startMethod("readCodeBlock [" + name + "]");

    List<String> tags = null;

    // level counts nested braces. Content is taken from the scanner only when the brace matching
    // the first one brings level back to zero. The current token is expected to be the opening
    // brace.
    int level = 0;
    String content = "";
    do {
      if (TextUMLSymbolToken.LBRACE.equals(getToken())) {
        level++;
      } else if (TextUMLSymbolToken.RBRACE.equals(getToken())) {
        level--;
        if (level == 0) {
          content = ((TextUMLScanner)getScanner()).getLastCodeBlock(name, true, true, true, true, true);
        }
      } else if (TextUMLSymbolToken.IDENT.equals(getToken()) || TextUMLSymbolToken.PTYPE.equals(getToken())) {
        String element = getCurrentData();
        // Each distinct identifier or primitive type is tagged once, in order of appearance,
        // except "return" and java.lang names. tags stays null when none is found.
        if ("return".equals(element) || element.startsWith("java.lang.")) {
          // do nothing
        } else if (tags == null || !tags.contains(element)) {
          if (tags == null) {
            tags = new ArrayList<String>();
          }
          tags.add(element);
        }
      }
      readNextToken();
    } while ((level > 0) && (!TextUMLSymbolToken.NULL.equals(getToken())));
    
    Logger logger = getLogger();
    if (isDebug() && logger.isDebugEnabled()) {
      String c = content;
      // Long content is cut to its first 255 characters, for the debug log only.
      if (c != null && (c.length() > 256)) {
        c = c.substring(0, 255);
      }
      logger.debug(getLogInformation(), "content " + name + "(level:" + level + ", " + getToken() + "):\n [" + c + "]");
    }
    // Leaving the loop with level above zero means the input ended inside the block.
    if ((level > 0) && (TextUMLSymbolToken.NULL.equals(getToken()))) {
      logSemanticError("Parse error occured, could not parse implementation block!");
    }

    endMethod("readCodeBlock [" + name + "]");
    return new KeyValueHolder<String, List<String>>(content, tags);
  }
  
  /**
   * Reads an array declaration.
   * @param sym the type to analyze
   * @throws ParseException if an error occurred
   */
  protected void readArrayDeclaration (IDeclarationType sym) throws ParseException {
    if (getScanner() == null) {
      throw new ParseException("Internal parser error: Scanner is not initialized!");
    }
    startMethod("readArrayDeclaration [" + sym + "]");
    
    int count = 0;
    while (TextUMLSymbolToken.LBRACK.equals(token)) {
      if (sym != null) {
        sym.setArray(true);
      }
      // Everything between the brackets is skipped. At the end of input this stops on NULL.
      while (!TextUMLSymbolToken.RBRACK.equals(token) && !TextUMLSymbolToken.NULL.equals(token)) {
        readNextToken();
      }
      readNextToken();
      // The first bracket pair marks an array. Any further pair also sets the double-array flag,
      // so both "[][]" and "[][][]" set it.
      if ((sym != null) && (count > 0)) {
        sym.setDoubleArray(true);
      }
      count++;
    }
    
    // A CALL token while the scanner's remaining input starts with ".." marks a varargs "...". The
    // three nextToken calls step over the second and third dot and land on the token after them.
    // They bypass readNextToken, so lastToken is not updated and nothing is logged.
    if (TextUMLSymbolToken.CALL.equals(token) && getScanner().startsWith("..")) {
      
      if (sym != null) {
        sym.setVariableParameterList(true);
      }
      token = (TextUMLSymbolToken)getScanner().nextToken(); 
      token = (TextUMLSymbolToken)getScanner().nextToken(); 
      token = (TextUMLSymbolToken)getScanner().nextToken(); 
    }
    
    endMethod("readArrayDeclaration [" + sym + "]");
  }
  
  /**
   * Gets the line number of the next token to read.
   *
   * @return the line number
   */
  protected int getLineNumber () {
    if (getScanner() != null) {
      return getScanner().getLineNumber();
    }
    return 0;
  }

}

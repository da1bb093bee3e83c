package torvatra.parser.language.oo.java;

import torvatra.logger.LogInformation;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType.BoundType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.generic.IGenericTypeArgument.GenericEnumType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.generic.GenericBoundedDeclarationTypeImpl;
import torvatra.model.oo.impl.generic.GenericTypeArgumentImpl;
import torvatra.model.oo.impl.generic.GenericTypeImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.AbstractParser;
import torvatra.util.ByteArray;

/**
 * Base class of the Java parsers which read the tokens of a {@link SimpleJavaScanner}: it holds the current
 * and the last token and reads names and declaration types with their generic arguments, array brackets
 * and varargs.
 */
public abstract class AbstractJavaParser extends AbstractParser
{
  /** The current token. */
  private JavaSymbolToken token = JavaSymbolToken.NULL;

  /** The last token. */
  private JavaSymbolToken lastToken = JavaSymbolToken.NULL;

  /**
   * Constructor.
   *
   * @param logInfo the log information
   */
  public AbstractJavaParser(LogInformation logInfo)
  {
    super(logInfo);
  }

  /**
   * Gets the current token.
   *
   * @return the token
   */
  protected JavaSymbolToken getToken()
  {
    return token;
  }

  /**
   * Gets the token read before the current one.
   *
   * @return the last token
   */
  protected JavaSymbolToken getLastToken()
  {
    return lastToken;
  }

  /**
   * Gets the data of the current token, an empty string without scanner.
   *
   * @return the current data
   */
  protected String getCurrentData()
  {
    if (getScanner() == null || getScanner().getCurrentData() == null)
    {
      return "";
    }
    return getScanner().getCurrentData().toString();
  }

  /**
   * Gets the content that is not read yet (after the current token), without its leading blanks.
   *
   * @return the rest of the content, null without scanner
   */
  protected ByteArray getContent()
  {
    if (getScanner() == null)
    {
      return null;
    }
    // The cast requires a SimpleJavaScanner; any other scanner type throws a ClassCastException
    // here.
    return ((SimpleJavaScanner) getScanner()).getRemainingContent();
  }

  /**
   * Reads the next token.
   *
   * @return the new current token
   * @throws ParseException if no scanner is set or the scanner fails
   */
  protected JavaSymbolToken readNextToken() throws ParseException
  {
    if (getScanner() == null)
    {
      throw new ParseException("Internal parser error: Scanner is not initialized!");
    }
    // The old token is saved before the read, so getLastToken is always the one before the current
    // token.
    lastToken = token;
    token = (JavaSymbolToken) getScanner().nextToken();
    log("readNextToken: " + token + " [" + getCurrentData() + "]");
    return token;
  }

  /**
   * Reads a (qualified) name; a name split by dots, e.g. by a comment or a blank, is joined.
   *
   * @return the name, empty if the current token is no name
   * @throws ParseException if the maximum number of errors is reached
   */
  protected String readIdent() throws ParseException
  {
    // PTYPE is accepted too, so primitive types are read as names.
    if (!JavaSymbolToken.IDENT.equals(token) && !JavaSymbolToken.PTYPE.equals(token))
    {
      logSemanticError("Expected a name but found " + token + " [" + getCurrentData() + "]!");
      // The unexpected token is skipped, so a caller that loops on readIdent still moves forward.
      readNextToken();
      return "";
    }
    StringBuilder ident = new StringBuilder(getCurrentData());
    readNextToken();
    // A dot followed by ".." starts a varargs ellipsis, so the loop stops and leaves it for
    // readArrayDeclaration.
    while (JavaSymbolToken.CALL.equals(token) && !getScanner().startsWith(".."))
    {
      readNextToken();
      if (!JavaSymbolToken.IDENT.equals(token))
      {
        logSemanticError("Expected a name after '.' but found " + token + "!");
        // The non-name token is not read, so it stays the current token for the caller.
        break;
      }
      ident.append('.').append(getCurrentData());
      readNextToken();
    }
    return ident.toString();
  }

  /**
   * Reads a declaration type: a name, optional generic arguments, array brackets and varargs.
   *
   * @return the declaration type, null if the current token is no type
   * @throws ParseException if the maximum number of errors is reached
   */
  protected IDeclarationType readDelcarationType() throws ParseException
  {
    startMethod("readDelcarationType");
    if (!JavaSymbolToken.IDENT.equals(token) && !JavaSymbolToken.PTYPE.equals(token))
    {
      logSemanticError("Couldn't find ident or type (" + token + ")!");
      // The unexpected token is skipped after the error, so a loop over type arguments ends
      // instead of repeating on the same token.
      readNextToken();
      endMethod("readDelcarationType");
      return null;
    }
    String name = readIdent();
    IGenericType generic = readGenericDeclaration();
    // The generic type is built without a parent, because the declaration type it belongs to only
    // exists from here on.
    IDeclarationType type = new DeclarationTypeImpl(name, generic, null);
    if (generic != null)
    {
      generic.setParent(type);
    }
    // Brackets and varargs are read after the generic arguments, as in List<String>[] or T....
    readArrayDeclaration(type);
    endMethod("readDelcarationType");
    return type;
  }

  /**
   * Reads generic arguments or type parameters <code>&lt;...&gt;</code> if the current token is
   * <code>&lt;</code>.
   *
   * @return the generic type, null without <code>&lt;</code>
   * @throws ParseException if the maximum number of errors is reached
   */
  protected IGenericType readGenericDeclaration() throws ParseException
  {
    if (!JavaSymbolToken.LESS.equals(token))
    {
      return null;
    }
    startMethod("readGenericDeclaration");
    readNextToken();
    IGenericType generic = new GenericTypeImpl(null);
    // A diamond "<>" gives an empty generic type, not null, so callers can tell it from a type
    // without generics.
    if (JavaSymbolToken.GREATER.equals(token))
    {
      // diamond
      readNextToken();
      endMethod("readGenericDeclaration");
      return generic;
    }
    do
    {
      // The comma that kept the loop going is consumed here, at the start of the next argument.
      if (JavaSymbolToken.COMMA.equals(token))
      {
        readNextToken();
      }
      IGenericTypeArgument argument = readGenericTypeArgument(generic);
      if (argument == null)
      {
        // No argument could be read; the error is already logged and a token skipped, so the loop
        // ends.
        break;
      }
      generic.addTypeArgument(argument);
    }
    while (JavaSymbolToken.COMMA.equals(token));

    if (JavaSymbolToken.GREATER.equals(token))
    {
      readNextToken();
    }
    else
    {
      // The unexpected token is not consumed, so it stays the current token for the caller.
      logSemanticError("Expected '>' of the generic declaration but found " + token + " [" + getCurrentData() + "]!");
    }
    endMethod("readGenericDeclaration");
    return generic;
  }

  /**
   * Reads one generic argument: a type or <code>?</code>, with its bounds (<code>extends</code>,
   * <code>super</code>, <code>&amp;</code>).
   *
   * @param parent the generic type
   * @return the argument, null if no argument follows
   * @throws ParseException if the maximum number of errors is reached
   */
  protected IGenericTypeArgument readGenericTypeArgument(IGenericType parent) throws ParseException
  {
    IGenericTypeArgument argument;
    if (JavaSymbolToken.QUESTION.equals(token))
    {
      readNextToken();
      argument = new GenericTypeArgumentImpl(GenericEnumType.ANY, null, parent);
    }
    else
    {
      IDeclarationType type = readDelcarationType();
      if (type == null)
      {
        return null;
      }
      argument = new GenericTypeArgumentImpl(GenericEnumType.TYPE, type, parent);
    }
    while (JavaSymbolToken.EXTENDS.equals(token) || JavaSymbolToken.SUPER.equals(token)
           || JavaSymbolToken.COMBINE.equals(token))
    {
      // The bound is taken from the current token: EXTENDS, SUPER or, for '&', COMBINE. A bound
      // whose type cannot be read is dropped, because the error is already logged.
      BoundType bound = JavaSymbolToken.EXTENDS.equals(token) ? BoundType.EXTENDS
        : (JavaSymbolToken.SUPER.equals(token) ? BoundType.SUPER : BoundType.COMBINE);
      readNextToken();
      IDeclarationType boundedType = readDelcarationType();
      if (boundedType != null)
      {
        argument.addBoundedType(new GenericBoundedDeclarationTypeImpl(bound, boundedType, argument));
      }
    }
    return argument;
  }

  /**
   * Reads array brackets (<code>[]</code>, <code>[][]</code>) and varargs (<code>...</code>) after a type.
   *
   * @param type the type to mark, may be null
   * @throws ParseException if the maximum number of errors is reached
   */
  protected void readArrayDeclaration(IDeclarationType type) throws ParseException
  {
    int count = 0;
    while (JavaSymbolToken.LBRACK.equals(token))
    {
      readNextToken();
      if (JavaSymbolToken.RBRACK.equals(token))
      {
        readNextToken();
      }
      else
      {
        // The missing ']' is logged but the pair still counts as a dimension, and the current
        // token is not consumed.
        logSemanticError("Expected ']' but found " + token + "!");
      }
      // Only the array and double-array flags exist, so three or more dimensions are marked like
      // two.
      count++;
    }
    if (type != null && count > 0)
    {
      type.setArray(true);
      type.setDoubleArray(count > 1);
    }
    if (JavaSymbolToken.CALL.equals(token) && getScanner().startsWith(".."))
    {
      // These three reads consume the three dot tokens of "...".
      readNextToken();
      readNextToken();
      readNextToken();
      if (type != null)
      {
        type.setVariableParameterList(true);
      }
    }
  }

  /**
   * Gets the line number of the current token.
   *
   * @return the line number, 0 without scanner
   */
  protected int getLineNumber()
  {
    // Returns 0 for a null scanner as well as for any other scanner type.
    if (getScanner() instanceof SimpleJavaScanner)
    {
      return ((SimpleJavaScanner) getScanner()).getTokenLineNumber();
    }
    return 0;
  }
}

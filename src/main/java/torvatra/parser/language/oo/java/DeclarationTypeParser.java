package torvatra.parser.language.oo.java;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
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

/**
 * Parses a Java type declaration, such as <code>java.util.Map&lt;String, List&lt;? extends Number&gt;&gt;[]</code>
 * or <code>String...</code>, into a declaration type with its generic arguments.
 */
public class DeclarationTypeParser
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(DeclarationTypeParser.class);

    /** The log information. */
    private final LogInformation logInfo;

    /** The text being parsed. */
    private String text;

    /** The current position in the text. */
    private int pos;

    /**
     * Constructor.
     *
     * @param logInfo the log information
     */
    public DeclarationTypeParser(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * Parses a type declaration.
     *
     * @param type the type declaration
     * @return the declaration type
     * @throws ParseException if the text is no type declaration
     */
    public synchronized IDeclarationType parseType(String type) throws ParseException
    {
        // Blank text is rejected here, because readQualifiedName would fail with a less useful
        // message.
        if (type == null || type.trim().length() == 0)
        {
            throw new ParseException("Empty type declaration!");
        }
        // text and pos are instance state, which is why parseType is synchronized: two parses on
        // one parser must not share them.
        text = type;
        pos = 0;
        IDeclarationType result = readType();
        skipBlanks();
        // The whole text must be a type: "String x" throws here with " x" as the unexpected part.
        if (pos < text.length())
        {
            throw new ParseException("Unexpected '" + text.substring(pos) + "' in type declaration '" + type + "'!");
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Parsed type '" + type + "' as " + result);
        }
        return result;
    }

    /**
     * Reads a type: a qualified name, optional generic arguments, array brackets and an ellipsis.
     *
     * @return the type
     * @throws ParseException if no type follows
     */
    private IDeclarationType readType() throws ParseException
    {
        String name = readQualifiedName();
        IGenericType genericType = null;
        skipBlanks();
        if (peek('<'))
        {
            genericType = readGenericType();
        }
        int dimensions = 0;
        skipBlanks();
        // Blanks are allowed inside and between brackets, so "int [ ] [ ]" has 2 dimensions;
        // int[][][] gets the same flags as int[][].
        while (peek('['))
        {
            pos++;
            skipBlanks();
            expect(']');
            dimensions++;
            skipBlanks();
        }
        boolean varArgs = false;
        // A blank is allowed before the ellipsis, as the blanks were skipped above, but the three
        // dots must be adjacent.
        if (text.startsWith("...", pos))
        {
            pos += 3;
            varArgs = true;
        }
        IDeclarationType result = new DeclarationTypeImpl(name, genericType, null);
        if (genericType != null)
        {
            genericType.setParent(result);
        }
        result.setArray(dimensions > 0);
        result.setDoubleArray(dimensions > 1);
        result.setVariableParameterList(varArgs);
        return result;
    }

    /**
     * Reads the generic arguments <code>&lt;...&gt;</code>.
     *
     * @return the generic type
     * @throws ParseException on a syntax error
     */
    private IGenericType readGenericType() throws ParseException
    {
        expect('<');
        IGenericType genericType = new GenericTypeImpl(null);
        do
        {
            skipBlanks();
            IGenericTypeArgument arg;
            // A wildcard takes at most one extends or super bound; no '&' is read after it.
            if (peek('?'))
            {
                pos++;
                arg = new GenericTypeArgumentImpl(GenericEnumType.ANY, null, genericType);
                skipBlanks();
                BoundType bound = readBoundType();
                if (bound != null)
                {
                    IDeclarationType bounded = readType();
                    arg.addBoundedType(new GenericBoundedDeclarationTypeImpl(bound, bounded, arg));
                }
            }
            else
            {
                // A named argument may have a chain of bounds: "T extends A & B" gives EXTENDS A,
                // then COMBINE B.
                IDeclarationType wildcard = readType();
                arg = new GenericTypeArgumentImpl(GenericEnumType.TYPE, wildcard, genericType);
                skipBlanks();
                BoundType bound = readBoundType();
                while (bound != null)
                {
                    IDeclarationType bounded = readType();
                    arg.addBoundedType(new GenericBoundedDeclarationTypeImpl(bound, bounded, arg));
                    skipBlanks();
                    if (peek('&'))
                    {
                        pos++;
                        skipBlanks();
                        bound = BoundType.COMBINE;
                    }
                    else
                    {
                        bound = null;
                    }
                }
            }
            genericType.addTypeArgument(arg);
            skipBlanks();
        }
        while (consume(','));
        expect('>');
        return genericType;
    }

    /**
     * Reads <code>extends</code> or <code>super</code>.
     *
     * @return the bound type or null
     */
    private BoundType readBoundType()
    {
        // Keywords must end at a word boundary, so a type named "extendsX" is read as a name, not
        // as a bound.
        if (isKeyword("extends"))
        {
            pos += "extends".length();
            skipBlanks();
            return BoundType.EXTENDS;
        }
        if (isKeyword("super"))
        {
            pos += "super".length();
            skipBlanks();
            return BoundType.SUPER;
        }
        return null;
    }

    /**
     * Reads a qualified name.
     *
     * @return the name
     * @throws ParseException if no name follows
     */
    private String readQualifiedName() throws ParseException
    {
        skipBlanks();
        int start = pos;
        while (pos < text.length())
        {
            char c = text.charAt(pos);
            // A dot is part of the name unless it starts "...", so "String..." gives the name
            // "String" and leaves the ellipsis.
            if (Character.isJavaIdentifierPart(c) || (c == '.' && !text.startsWith("...", pos)))
            {
                pos++;
            }
            else
            {
                break;
            }
        }
        // The empty check comes first, so charAt(start) is only read when at least one character
        // was taken.
        if (pos == start || !Character.isJavaIdentifierStart(text.charAt(start)))
        {
            throw new ParseException("Expected a type name at position " + start + " in '" + text + "'!");
        }
        return text.substring(start, pos);
    }

    /**
     * Checks for a keyword at the current position.
     *
     * @param keyword the keyword
     * @return true if the keyword follows as a whole word
     */
    private boolean isKeyword(String keyword)
    {
        int end = pos + keyword.length();
        // A keyword at the very end of the text also counts as a whole word.
        return text.startsWith(keyword, pos) && (end >= text.length() || !Character.isJavaIdentifierPart(text.charAt(end)));
    }

    /**
     * Skips blanks.
     */
    private void skipBlanks()
    {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        {
            pos++;
        }
    }

    /**
     * Checks the current character.
     *
     * @param c the character
     * @return true if it is the current one
     */
    private boolean peek(char c)
    {
        return pos < text.length() && text.charAt(pos) == c;
    }

    /**
     * Reads a character if it is the current one.
     *
     * @param c the character
     * @return true if it was read
     */
    private boolean consume(char c)
    {
        if (peek(c))
        {
            pos++;
            return true;
        }
        return false;
    }

    /**
     * Reads an expected character.
     *
     * @param c the character
     * @throws ParseException if another character follows
     */
    private void expect(char c) throws ParseException
    {
        if (!consume(c))
        {
            throw new ParseException("Expected '" + c + "' at position " + pos + " in '" + text + "'!");
        }
    }
}

/*
 * Reads one Java type at the start of a Javadoc comment, reusing the declaration type reader of
 * AbstractJavaParser on a SimpleJavaScanner over the comment text. parseTypeInComment sets up the
 * scanner, reads the type and joins the leftover tokens into the rest of the comment. Two
 * overrides adapt the base reader: a NULL token stops it, and "<tag>...</tag>" HTML is not taken
 * for a generic declaration.
 */
package torvatra.parser.language.oo.java;

import java.io.File;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.parser.ParseException;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;

/**
 * Extended parser class to read declaration types in javadoc comments.
 */
public class JavadocDeclarationTypeParser extends AbstractJavaParser
{
    /**
     * One logger for the class, returned by getLogger to the base parser.
     */
    private static Logger log = Logger.getLogger(JavadocDeclarationTypeParser.class);
    
    /**
     * Constructor.
     * 
     * @param logInfo the log info
     */
    public JavadocDeclarationTypeParser(LogInformation logInfo)
    {
        super(logInfo);
    }    
    
    /**
     * Parses a leading declaration type of the given comment text.
     * 
     * @param content the comment text
     * @return the type (or null) and the remaining comment
     * @throws ParseException in case of a parse error
     */
    public KeyValueHolder<IDeclarationType, String> parseTypeInComment(String content) throws ParseException
    {
        String comment = "";
        // The scanner must be set and the first token read before readDelcarationType, which
        // starts from the current token; each call replaces the scanner.
        setScanner(new SimpleJavaScanner(content));
        readNextToken();
        IDeclarationType type = readDelcarationType();
        if (type != null)
        {
            String rawType = type.getType();
            // Splits a parenthesised part off the type text, for example rawType "foo(int)" gives
            // idx 3 and idx2 7, so the comment starts with "(int) " and the type becomes "foo";
            // idx > 0 skips text that begins with '('.
            int idx = rawType.indexOf('(');
            if (idx > 0)
            {
                int idx2 = rawType.indexOf(')', idx + 1);
                if (idx2 > 0)
                {
                    comment = rawType.substring(idx, idx2 + 1) + " ";
                    // The rebuilt type takes the generic type, the parent and the three array
                    // flags from the parsed one.
                    IDeclarationType t = 
                        new DeclarationTypeImpl(rawType.substring(0, idx), type.getGenericType(), type.getParent());
                    t.setArray(type.isArray());
                    t.setDoubleArray(type.isDoubleArray());
                    t.setVariableParameterList(type.isVariableParameterList());
                    type = t;
                }
            }
        }
        // A name after the type, such as a parameter name, is added to the comment, followed by
        // the remaining content if it is not empty.
        if (JavaSymbolToken.IDENT.equals(getToken()))
        {
            comment += getCurrentData();
            if ((getContent() != null) && (getContent().length() > 0))
            {
                comment += " " + getContent();
            }
        }
        else if (JavaSymbolToken.LESS.equals(getToken()))
        {
            // When a LESS token is left current, as after readGenericDeclaration declines an HTML
            // tag, the '<' is put back in front of the remaining content.
            comment += "<" + getContent().toString();
        }
        if (type == null)
        {
            // Without a leading type, the whole input comes back unchanged and the pieces built
            // above are dropped.
            comment = content;
        }
        return new KeyValueHolder<IDeclarationType, String>(type, comment);
    }

    /**
     * @see torvatra.parser.language.oo.java.AbstractJavaParser#readDelcarationType()
     */
    @Override
    protected IDeclarationType readDelcarationType() throws ParseException
    {
        // Returning null here makes parseTypeInComment give back the original text.
        if (JavaSymbolToken.NULL.equals(getToken()))
        {
            // nothing to read
            return null;
        }
        return super.readDelcarationType();
    }
    
    /**
     * @see torvatra.parser.language.oo.java.AbstractJavaParser#readGenericDeclaration()
     */
    @Override
    protected IGenericType readGenericDeclaration() throws ParseException
    {
        // For "<b>bold</b> text" the test scanner sees IDENT "b" then GREATER, and "</b>" occurs
        // in the content, so null is returned; "<T>" with no matching "</T>" still goes to the
        // base reader.
        if (JavaSymbolToken.LESS.equals(getToken()))
        {
            // Looking ahead with a separate scanner leaves the parser's own scanner position
            // unchanged.
            SimpleJavaScanner testScanner = new SimpleJavaScanner(getContent().toString());
            if (JavaSymbolToken.IDENT.equals(testScanner.nextToken()))
            {
                ByteArray tagName = testScanner.getCurrentData();
                if ((tagName != null) && JavaSymbolToken.GREATER.equals(testScanner.nextToken()))
                {
                    int idx = getContent().indexOf(new ByteArray("</" + tagName.toString() + ">"));
                    if (idx >= 0)
                    {
                        // normal html stuff
                        return null;
                    }
                }
            }
        }
        return super.readGenericDeclaration();
    }
    
    /**
     * @see torvatra.parser.language.oo.java.AbstractJavaParser#getLogger()
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }

    /*
     * @see torvatra.parser.language.oo.java.AbstractJavaParser#getCurrentFile()
     */
    @Override
    protected File getCurrentFile()
    {
        // Comment text has no source file behind it, so null is returned.
        return null;
    }
}

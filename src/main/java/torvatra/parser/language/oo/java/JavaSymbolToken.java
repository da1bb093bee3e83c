/*
 * Defines the fixed set of token kinds for the Java scanner and parsers, each an instance of
 * AbstractType holding an integer id. The constructor is private, so the constants declared here
 * are the only instances this class creates. toString maps an id back to its constant name.
 * findKeyword turns a scanned word into its token through a keyword table that getKeywordTable
 * builds on first use, and any word not in that table comes back as IDENT.
 */
package torvatra.parser.language.oo.java;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.parser.language.SymbolToken;
import torvatra.pattern.vo.type.AbstractType;
import torvatra.util.ByteArray;

/**
 * Symbol tokens of the java parser.
 */
public class JavaSymbolToken extends AbstractType implements SymbolToken
{
    /** serialVersionUID */
    private static final long serialVersionUID = 3258129176157305136L;

    /**
     * Id 0; JavadocDeclarationTypeParser.readDelcarationType reads a NULL current token as nothing
     * left to parse.
     */
    public static final JavaSymbolToken NULL = new JavaSymbolToken(0);
    public static final JavaSymbolToken PACKAGE = new JavaSymbolToken(10);
    public static final JavaSymbolToken IMPORT = new JavaSymbolToken(20);
    public static final JavaSymbolToken CLASS = new JavaSymbolToken(30);
    public static final JavaSymbolToken INTERFACE = new JavaSymbolToken(40);
    /**
     * Ids need not be consecutive, but each must be unique and have its own case in toString, or
     * the name falls through to the default branch there.
     */
    public static final JavaSymbolToken ENUM = new JavaSymbolToken(42);
    public static final JavaSymbolToken IDENT = new JavaSymbolToken(50);
    public static final JavaSymbolToken ANNOTATION = new JavaSymbolToken(60);
    public static final JavaSymbolToken ANNOTATION_DEFINITION = new JavaSymbolToken(61);
    // main modifier
    public static final JavaSymbolToken MODIFIER = new JavaSymbolToken(64);
    public static final JavaSymbolToken FIELD = new JavaSymbolToken(70);
    public static final JavaSymbolToken METHOD = new JavaSymbolToken(80);
    
    // the special symbols
    public static final JavaSymbolToken SEPARATOR = new JavaSymbolToken(90);
    public static final JavaSymbolToken LPAREN = new JavaSymbolToken(100);
    public static final JavaSymbolToken RPAREN = new JavaSymbolToken(101);
    public static final JavaSymbolToken LBRACE = new JavaSymbolToken(110);
    public static final JavaSymbolToken RBRACE = new JavaSymbolToken(111);
    public static final JavaSymbolToken LBRACK = new JavaSymbolToken(120);
    public static final JavaSymbolToken RBRACK = new JavaSymbolToken(121);
    /**
     * JavadocDeclarationTypeParser checks for LESS and GREATER to tell a generic declaration from
     * an HTML tag such as "<b>".
     */
    public static final JavaSymbolToken LESS = new JavaSymbolToken(130);
    public static final JavaSymbolToken GREATER = new JavaSymbolToken(131);
    public static final JavaSymbolToken QUESTION = new JavaSymbolToken(136);
    public static final JavaSymbolToken COMBINE = new JavaSymbolToken(137);
    
    /**
     * Shared by if, else, case, while, for, continue, try, catch and finally.
     */
    public static final JavaSymbolToken CONTROL = new JavaSymbolToken(160);
    
    public static final JavaSymbolToken EXTENDS = new JavaSymbolToken(170);
    public static final JavaSymbolToken SUPER = new JavaSymbolToken(171);
    public static final JavaSymbolToken IMPLEMENTS = new JavaSymbolToken(180);
    public static final JavaSymbolToken COMMA = new JavaSymbolToken(190);
    
    /**
     * Shared by void and the eight primitive type names.
     */
    public static final JavaSymbolToken PTYPE = new JavaSymbolToken(200);
    public static final JavaSymbolToken THROWS = new JavaSymbolToken(210);
    
    /**
     * Shared by true, false and null, so the keyword "null" yields LITERAL and never the NULL
     * token; NUMBER is not in the table.
     */
    public static final JavaSymbolToken LITERAL = new JavaSymbolToken(220);
    public static final JavaSymbolToken NUMBER = new JavaSymbolToken(230);

    public static final JavaSymbolToken ASSIGN = new JavaSymbolToken(240);
    public static final JavaSymbolToken NEW = new JavaSymbolToken(250);
    
    public static final JavaSymbolToken COMMENT = new JavaSymbolToken(260);
    
    public static final JavaSymbolToken CALL = new JavaSymbolToken(270);
    
    // undefined constant
    public static final JavaSymbolToken UNDEF = new JavaSymbolToken(999);
    
    /**
     * Constructor.
     * 
     * @param id the id
     */
    private JavaSymbolToken(int id)
    {
        // The id stored here is what getType returns to toString.
        super(id);
    }
    
    /**
     * @see torvatra.pattern.vo.type.AbstractType#toString()
     */
    @Override
    public String toString()
    {
        // Each case matches the id given to one constant above; for example ENUM has id 42 and
        // prints "ENUM".
        switch (getType())
        {
            case 0:
                return "NULL";
            case 10:
                return "PACKAGE";
            case 20:
                return "IMPORT";
            case 30:
                return "CLASS";
            case 40:
                return "INTERFACE";
            case 42:
                return "ENUM";
            case 50:
                return "IDENT";
            case 60:
                return "ANNOTATION";
            case 61:
                return "ANNOTATION_DEFINITION";
            case 64:
                return "MODIFIER";
            case 70:
                return "FIELD";
            case 80:
                return "METHOD";
            case 90:
                return "SEPARATOR";
            case 100:
                return "LPAREN";
            case 101:
                return "RPAREN";
            case 110:
                return "LBRACE";
            case 111:
                return "RBRACE";
            case 120:
                return "LBRACK";
            case 121:
                return "RBRACK";
            case 130:
                return "LESS";
            case 131:
                return "GREATER";
            case 136:
                return "QUESTION";
            case 137:
                return "COMBINE";
            case 160:
                return "CONTROL";
            case 170:
                return "EXTENDS";
            case 171:
                return "SUPER";
            case 180:
                return "IMPLEMENTS";
            case 190:
                return "COMMA";
            case 200:
                return "PTYPE";
            case 210:
                return "THROWS";
            case 220:
                return "LITERAL";
            case 230:
                return "NUMBER";
            case 240:
                return "ASSIGN";
            case 250:
                return "NEW";
            case 260:
                return "COMMENT";
            case 270:
                return "CALL";
            case 999:
                return "UNDEF";
            default:
                // An id with no case here is printed by the base class's getTypeAsString instead.
                return getTypeAsString();
        }
    }

    /**
     * Finds the token of the given keyword; unknown words are identifiers.
     * 
     * @param currentData the data to look up
     * @return the token
     */
    public static synchronized SymbolToken findKeyword(ByteArray currentData)
    {
        // ConcurrentHashMap.get throws on a null key, so null data is looked up as the empty
        // string; that string is not a key in the table, so the result is IDENT.
        String k = "";
        if (currentData != null)
        {
            // Lookup is by exact String equality, so it is case sensitive: "Public" is not found
            // and becomes IDENT.
            k = currentData.toString();
        }
        
        // The method is synchronized on the class, so the first call builds the table under that
        // lock; the cast is needed because getKeywordTable returns a raw Map.
        JavaSymbolToken token = (JavaSymbolToken)getKeywordTable().get(k);
        if (token == null)
        {
            // Words absent from the table, for example "return", "this", "break" or any user name,
            // fall back to IDENT.
            token = JavaSymbolToken.IDENT;
        }
        return token;
    }
    
    // the java keyword table
    private static Map<String, JavaSymbolToken> keywordTable = null;
    
    /**
     * @return the keywordTable
     */
    private static Map getKeywordTable()
    {
        // The table is built lazily on the first lookup; its only caller in this class is
        // findKeyword, which holds the class lock.
        if (keywordTable == null)
        {
            // Keys and values must be non-null, since ConcurrentHashMap rejects null for both.
            keywordTable = new ConcurrentHashMap<String, JavaSymbolToken>();

            // Type declaration keywords each get their own token.
            keywordTable.put("package",JavaSymbolToken.PACKAGE);
            keywordTable.put("import",JavaSymbolToken.IMPORT);
            keywordTable.put("class",JavaSymbolToken.CLASS);
            keywordTable.put("interface",JavaSymbolToken.INTERFACE);
            keywordTable.put("enum",JavaSymbolToken.ENUM);
            
            // Eleven modifier words map to MODIFIER.
            keywordTable.put("public",JavaSymbolToken.MODIFIER);
            keywordTable.put("protected",JavaSymbolToken.MODIFIER);
            keywordTable.put("private",JavaSymbolToken.MODIFIER);
            keywordTable.put("static",JavaSymbolToken.MODIFIER);
            keywordTable.put("abstract",JavaSymbolToken.MODIFIER);
            keywordTable.put("final",JavaSymbolToken.MODIFIER);
            keywordTable.put("native",JavaSymbolToken.MODIFIER);
            keywordTable.put("synchronized",JavaSymbolToken.MODIFIER);
            keywordTable.put("transient",JavaSymbolToken.MODIFIER);
            keywordTable.put("volatile",JavaSymbolToken.MODIFIER);
            keywordTable.put("strictfp",JavaSymbolToken.MODIFIER);
            
            keywordTable.put("if",JavaSymbolToken.CONTROL);
            keywordTable.put("else",JavaSymbolToken.CONTROL);
            keywordTable.put("case",JavaSymbolToken.CONTROL);
            // "default" is grouped with the modifiers, not with CONTROL, so both a switch label
            // and a default interface method scan as MODIFIER.
            keywordTable.put("default",JavaSymbolToken.MODIFIER);
            keywordTable.put("while",JavaSymbolToken.CONTROL);
            keywordTable.put("for",JavaSymbolToken.CONTROL);
            keywordTable.put("continue",JavaSymbolToken.CONTROL);
            
            keywordTable.put("try",JavaSymbolToken.CONTROL);
            keywordTable.put("catch",JavaSymbolToken.CONTROL);
            keywordTable.put("finally",JavaSymbolToken.CONTROL);
            
            // The keywords extends, super and implements each get a token of their own, distinct
            // from IDENT.
            keywordTable.put("extends",JavaSymbolToken.EXTENDS);
            keywordTable.put("super",JavaSymbolToken.SUPER);
            keywordTable.put("implements",JavaSymbolToken.IMPLEMENTS);
            
            // Nine entries, void and the eight primitives, all map to PTYPE.
            keywordTable.put("void",JavaSymbolToken.PTYPE);
            keywordTable.put("boolean",JavaSymbolToken.PTYPE);
            keywordTable.put("byte",JavaSymbolToken.PTYPE);
            keywordTable.put("short",JavaSymbolToken.PTYPE);
            keywordTable.put("char",JavaSymbolToken.PTYPE);
            keywordTable.put("int",JavaSymbolToken.PTYPE);
            keywordTable.put("long",JavaSymbolToken.PTYPE);
            keywordTable.put("float",JavaSymbolToken.PTYPE);
            keywordTable.put("double",JavaSymbolToken.PTYPE);
            
            keywordTable.put("throws",JavaSymbolToken.THROWS);
            
            // the literal
            keywordTable.put("true",JavaSymbolToken.LITERAL);
            // Each of the three literal words maps to LITERAL.
            keywordTable.put("false",JavaSymbolToken.LITERAL);
            keywordTable.put("null",JavaSymbolToken.LITERAL);
            
            // This is the last entry; Java keywords not listed, such as "throw", "switch" or "do",
            // are looked up as IDENT.
            keywordTable.put("new",JavaSymbolToken.NEW);
        }
        return keywordTable;
    }
}

package torvatra.util;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class contains a simple helper method for a regular expression string<br><br>
 * 
 */
public class RegularExpressionHolder implements Serializable, Cloneable
{

    /**
     * Serializable.
     */
    private static final long serialVersionUID = 3258133565614403638L;
    
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";
    
    // ----------------------------------------------------------------------
    
    private int flags;
    private String expression;
    private Pattern pattern;
    
    /**
     * Create a Regular expression holder (with default flag (0)).
     * @param exp the expression to create.
     * @throws PatternSyntaxException if the expression is invalid.
     */
    public RegularExpressionHolder(String exp) throws PatternSyntaxException
    {
        this(exp, 0);
    }

    /**
     * Create a Regular expression holder.
     * @param exp the expression to create.
     * @param flags the flags (see {@link Pattern})
     * @throws PatternSyntaxException if the expression is invalid.
     */
    public RegularExpressionHolder(String exp, int flags) throws PatternSyntaxException
    {
        String newExp = exp;
        // A null or blank expression becomes ".*", which matches any input. Other expressions are
        // trimmed before compiling, so surrounding spaces never belong to the pattern.
        if (newExp == null || newExp.trim().length() == 0)
        {
            expression = ".*";
        }
        else
        {
            expression = newExp.trim();
        }
        this.flags = flags;
        // Flags of zero or below compile the pattern with no flags.
        if (flags > 0)
        {
            pattern = Pattern.compile(expression, flags);
        }
        else
        {
            pattern = Pattern.compile(expression);
        }
    }
    
    /**
     * Returns the compiled pattern instance
     * @return the pattern instance.
     */
    public Pattern getPattern()
    {
        return pattern;
    }
    
    /**
     * Match the input, if the pattern matches the expression.
     * @param exp the expression to check.
     * @return <code>true</code>, if the expression is matching.
     * @throws PatternSyntaxException if the expression is invalid.
     */
    public boolean match(String exp) throws PatternSyntaxException
    {
        // matches() requires the whole input to match, not a substring. A null input throws
        // NullPointerException.
        Matcher matcher = pattern.matcher(exp);
        return matcher.matches();
    }

    /**
     * Match the input, if the given pattern expression matches the value.
     * @param exp the pattern expression.
     * @param input the input value to check.
     * @return <code>true</code> , if exp != null AND exp not empty AND the input match the pattern.
     */
    public static boolean match(String exp, CharSequence input)
    {
        // Unlike the constructor, this does not trim exp, and a blank exp gives false instead of
        // matching everything. The pattern is compiled on every call.
        return ((exp != null) && (!(exp.trim().isEmpty())) && (Pattern.matches(exp, input)));
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Only the trimmed expression text counts, so holders with different flags are equal and
        // share a hash code.
        return expression.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }
        if (!expression.equals(((RegularExpressionHolder)other).expression))
        {
            return false;
        }
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return expression;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public RegularExpressionHolder clone()
    {
        // The pattern is rebuilt from text and flags, so a clone matches exactly like the source.
        return new RegularExpressionHolder(this.expression, this.flags);
    }    
}

package torvatra.testing;

import java.util.regex.PatternSyntaxException;

import torvatra.util.RegularExpressionHolder;

/**
 * A testcase for regular expression tests.
 * <p>
 * The following examples show the most used regular expression containers:
 * <ul>
 * <li>Positive Lookahead<br>
 * <code>substr(?=asubstr)</code><br>
 * Must be followed by substr.<br>
 * </li>
 * <li>Negative Lookahead<br>
 * <code>substr(?!asubstr)</code><br>
 * Must not be followed by substr.<br>
 * </li>
 * <li>Positive Lookbehind<br>
 * <code>(?<=prefix)substr</code><br>
 * The substr is preceded by prefix. prefix is not part of the matched string<br> 
 * </li>
 * <li>Negative Lookbehind<br>
 * <code>(?<!prefix)substr</code><br>
 * The substr is not preceded by prefix.<br>
 * </li>
 * <li>Atomic Grouping<br>
 * <code>(?>re)</code><br>
 * Groups a RE without backtracking.<br> 
 * </li>
 * <li>Grouping<br>
 * <code>(re1|re2|..|REn)</code><br> 
 * </li>
 * <li>Comment<br>
 * <code>(?#comment)</code><br> 
 * </li>
 * </ul>
 */
public class RETestCase extends LoggerTestCase
{

    /**
     * Constructor.
     * @param name Name of the Testcase to be used.
     */
    public RETestCase(String name)
    {
        super(name);
    }
    /**
     * Check for correct regular expression result.
     * @param expression Regular expression to use.
     *        The syntax is described in class java.util.regex.Pattern
     * @param textToTest Text to compile.
     */
    public void assertRE(String expression, String textToTest)
    {
        try
        {
            // Flags cannot be given here; the three-argument overload takes them.
            RegularExpressionHolder holder = new RegularExpressionHolder(expression);

            // Fails when the text does not match the expression.
            assertTrue(holder.match(textToTest));
        }
        catch (PatternSyntaxException e)
        {
            // An invalid expression becomes a test failure carrying the syntax error, not an
            // uncaught exception.
            fail("Error in regular expression: " + e.toString());
        }
    }
    /**
     * Check for correct regular expression result.
     * @param expression Regular expression to use.<br>
     *        The syntax is described in class java.util.regex.Pattern
     * @param flags possible flags:<br>
     *        <ul>
     *        <li>{@link java.util.regex.Pattern#CANON_EQ}</li>
     *        <li>{@link java.util.regex.Pattern#CASE_INSENSITIVE}</li>
     *        <li>{@link java.util.regex.Pattern#COMMENTS}</li>
     *        <li>{@link java.util.regex.Pattern#DOTALL}</li>
     *        <li>{@link java.util.regex.Pattern#MULTILINE}</li>
     *        <li>{@link java.util.regex.Pattern#UNIX_LINES}</li>
     *        </ul>
     * @param textToTest Text to compile.
     */
    public void assertRE(String expression, String textToTest, int flags)
    {
        try
        {
            // Several Pattern flags can be combined with bitwise OR, e.g. CASE_INSENSITIVE |
            // MULTILINE.
            RegularExpressionHolder holder = new RegularExpressionHolder(expression, flags);

            assertTrue(holder.match(textToTest));
        }
        catch (PatternSyntaxException e)
        {
            // An invalid expression becomes a test failure carrying the syntax error, not an
            // uncaught exception.
            fail("Error in regular expression: " + e.toString());
        }
    }

    /**
     * Check that the regular expression does not match.
     * @param expression Regular expression to use.
     *        The syntax is described in class java.util.regex.Pattern
     * @param textToTest Text to compile.
     */
    public void assertREFail(String expression, String textToTest)
    {
        try
        {
            RegularExpressionHolder holder = new RegularExpressionHolder(expression);

            // The inverse of assertRE: fails when the text does match.
            assertFalse(holder.match(textToTest));
        }
        catch (PatternSyntaxException e)
        {
            // A syntax error also fails here, so a broken expression cannot pass as "does not
            // match".
            fail("Error in regular expression: " + e.toString());
        }
    }
    /**
     * Check that the regular expression does not match.
     * @param expression Regular expression to use.<br>
     *        The syntax is described in class java.util.regex.Pattern
     * @param flags possible flags:<br>
     *        <ul>
     *        <li>{@link java.util.regex.Pattern#CANON_EQ}</li>
     *        <li>{@link java.util.regex.Pattern#CASE_INSENSITIVE}</li>
     *        <li>{@link java.util.regex.Pattern#COMMENTS}</li>
     *        <li>{@link java.util.regex.Pattern#DOTALL}</li>
     *        <li>{@link java.util.regex.Pattern#MULTILINE}</li>
     *        <li>{@link java.util.regex.Pattern#UNIX_LINES}</li>
     *        </ul>
     * @param textToTest Text to compile.
     */
    public void assertREFail(String expression, String textToTest, int flags)
    {
        try
        {
            RegularExpressionHolder holder = new RegularExpressionHolder(expression, flags);

            // Uses the same flag rules as the matching overload of assertRE.
            assertFalse(holder.match(textToTest));
        }
        catch (PatternSyntaxException e)
        {
            // A syntax error also fails here, so a broken expression cannot pass as "does not
            // match".
            fail("Error in regular expression: " + e.toString());
        }
    }
}

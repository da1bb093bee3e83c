/*
 * Checked exception for input that cannot be parsed; Parser.logParseError throws it with the
 * cleaned message after logging the context.
 */
package torvatra.parser;

public class ParseException extends Exception
{
    private static final long serialVersionUID = 4049919380844525616L;

    public static final String VERSION = "$Revision: 1.0 $";

	public ParseException()
    {
        super();
    }

	public ParseException(String message)
    {
        super(message);
    }
    
	public ParseException(String msg, Throwable t)
    {
        super(msg, t);
    }
}

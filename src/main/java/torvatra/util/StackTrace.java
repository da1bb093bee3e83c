package torvatra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives information about the calls on the stack of the current thread, and reads stack traces from text.
 * <p>
 * A trace is a string array: index 0 the whole call ("package.Class.method(File.java:12)"), 1 the line number,
 * 2 the method name, 3 the class name without package, 4 the package name (empty for the default package).
 */
public final class StackTrace
{
    /** The package of the logger, whose calls {@link #getLastTrace()} passes over. */
    private static final String LOGGER_PACKAGE = "torvatra.logger.";

    /**
     * Hidden constructor: the class has only static methods.
     */
    private StackTrace()
    {
    }

    /**
     * Returns the trace of a call on the stack: shift 0 is the method which calls this method, 1 its caller, and
     * so on.
     *
     * @param shift the number of calls to pass over
     * @return the trace, or <code>null</code> if the stack is not that deep
     */
    public static String[] getTrace(int shift)
    {
        java.lang.StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 of the new Throwable is getTrace itself, so shift 0 maps to frame 1, the caller.
        int idx = shift + 1;
        if (shift < 0 || idx >= stack.length)
        {
            return null;
        }
        return toTrace(stack[idx]);
    }

    /**
     * Returns the trace of the last call from outside the logger, that is the latest call on the stack whose class
     * is neither in the package torvatra.logger (or below) nor this class.
     *
     * @return the trace, or <code>null</code> if there is no such call
     */
    public static String[] getLastTrace()
    {
        for (java.lang.StackTraceElement e : new Throwable().getStackTrace())
        {
            // The prefix ends with a dot, so subpackages are passed over but a package such as
            // torvatra.loggerx is not. Frame 0, this method, is passed over by the class check.
            if (!e.getClassName().startsWith(LOGGER_PACKAGE) && !e.getClassName().equals(StackTrace.class.getName()))
            {
                return toTrace(e);
            }
        }
        return null;
    }

    /**
     * Reads the calls ("at package.Class.method(File.java:12)" lines) of a printed stack trace. Lines of another
     * form are passed over.
     *
     * @param text the printed stack trace
     * @param start the index of the first call to return
     * @param max the maximum number of calls to return, -1 for all
     * @return the calls
     * @throws IOException if the text cannot be read
     */
    public static java.lang.StackTraceElement[] parseStackTraceElements(String text, int start, int max) throws IOException
    {
        List<java.lang.StackTraceElement> result = new ArrayList<java.lang.StackTraceElement>();
        BufferedReader reader = new BufferedReader(new StringReader(text == null ? "" : text));
        int count = 0;
        String line = reader.readLine();
        // start counts matching lines only; earlier matches are parsed and dropped. max 0 gives an
        // empty array, and reading stops once max calls are held.
        while (line != null && (max < 0 || result.size() < max))
        {
            java.lang.StackTraceElement element = parseLine(line.trim());
            if (element != null)
            {
                if (count >= start)
                {
                    result.add(element);
                }
                count++;
            }
            line = reader.readLine();
        }
        return result.toArray(new java.lang.StackTraceElement[result.size()]);
    }

    /**
     * Reads one "at ..." line, or returns <code>null</code> if the line has another form.
     */
    private static java.lang.StackTraceElement parseLine(String line)
    {
        int open = line.indexOf('(');
        if (!line.startsWith("at ") || open < 0 || !line.endsWith(")"))
        {
            return null;
        }
        // The text between "at " and '(' is the qualified method. Example: "at
        // java.base/java.lang.Thread.run(Thread.java:833)" becomes "java.lang.Thread.run" after
        // the cut below.
        String call = line.substring(3, open).trim();
        // a module or class loader name comes before a '/'
        call = call.substring(call.lastIndexOf('/') + 1);
        int dot = call.lastIndexOf('.');
        // No dot, or only a leading one, leaves no class name, so the line is not taken as a call.
        if (dot <= 0)
        {
            return null;
        }
        String source = line.substring(open + 1, line.length() - 1);
        String fileName = null;
        int lineNumber = -1;
        if ("Native Method".equals(source))
        {
            // -2 is the line number StackTraceElement uses to mark a native method.
            lineNumber = -2;
        }
        else if (!"Unknown Source".equals(source))
        {
            // A source without a colon is a file name with line -1. A non-numeric line part still
            // cuts off the file name and gives -1.
            int colon = source.lastIndexOf(':');
            fileName = source;
            if (colon > 0)
            {
                fileName = source.substring(0, colon);
                try
                {
                    lineNumber = Integer.parseInt(source.substring(colon + 1));
                }
                catch (NumberFormatException e)
                {
                    lineNumber = -1;
                }
            }
        }
        return new java.lang.StackTraceElement(call.substring(0, dot), call.substring(dot + 1), fileName, lineNumber);
    }

    /**
     * Converts a call into a trace array.
     */
    private static String[] toTrace(java.lang.StackTraceElement e)
    {
        String className = e.getClassName();
        int dot = className.lastIndexOf('.');
        // Example: "a.b.C$D" gives package "a.b" and name "C$D". A class without a dot has package
        // "".
        String packageName = dot < 0 ? "" : className.substring(0, dot);
        String simpleName = className.substring(dot + 1);
        // Negative line numbers (unknown source or native) become an empty string.
        String lineNumber = e.getLineNumber() >= 0 ? String.valueOf(e.getLineNumber()) : "";
        return new String[] {e.toString(), lineNumber, e.getMethodName(), simpleName, packageName};
    }
}

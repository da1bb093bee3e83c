package torvatra.util;

/**
 * This class converts parameter with pattern into a string.<br>
 * It has a similar behavior as: {@link java.text.MessageFormat#format(String, Object...)}, but the internal structure of the parameter will be
 * handled different ({@link java.text.MessageFormat} needs to expand array parameter by its own, this class will expand the parameter all in one).
 * 
 */
public final class ParameterExpander
{
    /** The char represents the opening char of the replace pattern. */
    private static final char DELIM_START = '{';

    /** The char represents the closing char of the replace pattern. */
    private static final char DELIM_STOP = '}';

    /** The replace pattern (e.g. <code>{}</code>). */
    private static final String DELIM_STR = "{}";

    /** The escape char (for the replace pattern). */
    private static final char ESCAPE_CHAR = '\\';

    /** The length of the replace pattern (helper variable). */
    private static final int DELIM_LENTGH = DELIM_STR.length();

    /**
     * Internal holder class.
     */
    private static class HOLDER
    {
        /**
         * The JVM loads HOLDER and builds INSTANCE only on the first getInstance() call, and class
         * initialization makes that creation thread-safe without locking.
         */
        static final ParameterExpander INSTANCE = new ParameterExpander();
    }

    /**
     * Hidden constructor
     */
    private ParameterExpander()
    {
        // do nothing
    }

    /**
     * Returns the parameter expander.
     * 
     * @return the expander.
     */
    public static ParameterExpander getInstance()
    {
        return HOLDER.INSTANCE;
    }

    /**
     * Replaces all matches of the pattern with all given parameters.<br>
     * The given parameters are copied into a StringBuilder.<br>
     * 
     * <pre>
     * expand(&quot;a {} test {} is successful&quot;, new Object[]
     * { new Integer(1), &quot;ok&quot; })
     *       =&gt; &quot;a 1 test ok is successful&quot;
     *  expand(&quot;a {} test {} is successful&quot;, new Object[]
     * { class1.members, new Integer(2) })
     *       =&gt; &quot;a [a, b] test 2 is successful&quot;,
     * </pre>
     * 
     * @param inputParameterPattern the pattern text
     * @param parameterArguments the object list.
     * @return the resulting string.
     * 
     */
    public String expand(String inputParameterPattern, Object[] parameterArguments)
    {
        // A null pattern is treated as empty, so the result is never null.
        String parameterPattern = inputParameterPattern;
        if (parameterPattern == null)
        {
            parameterPattern = "";
        }
        // With no arguments the pattern is returned as is, so escape sequences such as \{} stay
        // unresolved in the output.
        if ((parameterArguments == null) || (parameterArguments.length == 0))
        {
            return parameterPattern;
        }

        StringBuilder buffer = new StringBuilder(parameterPattern.length());
        int index;
        int lastIndex = 0;
        int objectCount = parameterArguments.length;

        // Try to find the replace pattern in the text.
        for (int i = 0; i < objectCount; i++)
        {
            // Searches from lastIndex, so each "{}" is looked at once and text already copied is
            // never scanned again.
            index = parameterPattern.indexOf(DELIM_STR, lastIndex);
            // More arguments than placeholders: the remaining arguments are appended right after
            // the pattern with no separator. For example, expand("a {}", [1, 2]) gives "a 12".
            if (index < 0)
            {
                // Ok, at the end of the pattern.
                buffer.append(parameterPattern, lastIndex, parameterPattern.length());
                for (; i < objectCount; i++)
                {
                    // Add the rest of the parameters.
                    appendParameter(buffer, parameterArguments[i]);
                }
                return buffer.toString();
            }
            if (!isEscapedDelimeter(parameterPattern, index))
            {
                // Append the characters including the current replace pattern.
                buffer.append(parameterPattern, lastIndex, index);
                appendParameter(buffer, parameterArguments[i]);
                // Skips both characters of "{}".
                lastIndex = index + DELIM_LENTGH;
            }
            else
            {
                // This is an escape sequence, check whether it is a double escape sequence (\\{}).
                if (!isDoubleEscaped(parameterPattern, index))
                {
                    // Ok, seems to be really an escape sequence.
                    buffer.append(parameterPattern, lastIndex, index - 1);
                    buffer.append(DELIM_START);
                    // Resumes at the '}', so it is copied as plain text with the next chunk. For
                    // example, "x\{}{}" with ["a"] gives "x{}a".
                    lastIndex = index + 1;
                    // This escape used no argument, so the loop stays on the same argument for the
                    // next placeholder.
                    i--;
                }
                else
                {
                    // Ok, we get here the data \{}
                    buffer.append(parameterPattern, lastIndex, index - 1);
                    buffer.append(DELIM_START);
                    buffer.append(DELIM_STOP);
                    lastIndex = index + DELIM_LENTGH;
                    // This literal "{}" used no argument, so the same argument waits for the next
                    // placeholder.
                    i--;
                }
            }
        }
        // Copies the tail as is. When there are more placeholders than arguments, the extra "{}"
        // and any escapes after the last used placeholder stay unchanged, e.g. expand("{} {}",
        // [1]) gives "1 {}".
        buffer.append(parameterPattern, lastIndex, parameterPattern.length());

        return buffer.toString();
    }

    private boolean isEscapedDelimeter(String parameterPattern, int delimeterStartIndex)
    {
        if (delimeterStartIndex == 0)
        {
            return false;
        }
        char potentialEscape = parameterPattern.charAt(delimeterStartIndex - 1);
        if (potentialEscape == ESCAPE_CHAR)
        {
            return true;
        }
        return false;
    }

    private boolean isDoubleEscaped(String parameterPattern, int delimeterStartIndex)
    {
        if (delimeterStartIndex >= DELIM_LENTGH)
        {
            if (parameterPattern.charAt(delimeterStartIndex - DELIM_LENTGH) == ESCAPE_CHAR)
            {
                return true;
            }
        }
        return false;
    }

    private void appendParameter(StringBuilder buffer, Object o)
    {
        // Null arguments, and null array elements, print as "null".
        if (o == null)
        {
            buffer.append("null");
            return;
        }
        if (!o.getClass().isArray())
        {
            buffer.append(o.toString());
        }
        else
        {
            buffer.append('[');
            // Primitive arrays are tested first because they are not Object[]. Every other array
            // type is Object[], so the cast on the last branch holds.
            if (o instanceof boolean[])
            {
                appendBooleanArray(buffer, (boolean[]) o);
            }
            else if (o instanceof byte[])
            {
                appendByteArray(buffer, (byte[]) o);
            }
            else if (o instanceof char[])
            {
                appendCharArray(buffer, (char[]) o);
            }
            else if (o instanceof short[])
            {
                appendShortArray(buffer, (short[]) o);
            }
            else if (o instanceof int[])
            {
                appendIntegerArray(buffer, (int[]) o);
            }
            else if (o instanceof long[])
            {
                appendLongArray(buffer, (long[]) o);
            }
            else if (o instanceof float[])
            {
                appendFloatArray(buffer, (float[]) o);
            }
            else if (o instanceof double[])
            {
                appendDoubleArray(buffer, (double[]) o);
            }
            else
            {
                // Nested arrays recurse through appendParameter, so an Object[] inside an Object[]
                // prints as nested brackets. An empty array prints "[]".
                appendObjectArray(buffer, (Object[]) o);
            }
            buffer.append(']');
        }
    }

    private void appendObjectArray(StringBuilder buffer, Object[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            appendParameter(buffer, o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendBooleanArray(StringBuilder buffer, boolean[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendByteArray(StringBuilder buffer, byte[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendCharArray(StringBuilder buffer, char[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            // Chars are appended one by one, so {'a','b'} prints "[a, b]" and not "ab".
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendShortArray(StringBuilder buffer, short[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendIntegerArray(StringBuilder buffer, int[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendLongArray(StringBuilder buffer, long[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendFloatArray(StringBuilder buffer, float[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }

    private void appendDoubleArray(StringBuilder buffer, double[] o)
    {
        int len = o.length;
        for (int i = 0; i < len; i++)
        {
            buffer.append(o[i]);
            if (i != (len - 1))
            {
                buffer.append(", ");
            }
        }
    }
}

package torvatra.util;

/**
 * Replaces names of the form <code>${name}</code> in a text by the value of the environment variable of that
 * name, or else by the system property of that name. Names with neither are kept as they are.
 */
public final class EnvironmentHelper implements IPropertyExpander
{
    /** The instance. */
    private static final EnvironmentHelper INSTANCE = new EnvironmentHelper();

    /**
     * Hidden constructor: use {@link #getInstance()}.
     */
    private EnvironmentHelper()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static EnvironmentHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Replaces the environment names in a text.
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @return the text with the names replaced
     */
    public String replaceEnvironmentNames(String data)
    {
        if (data == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int pos = 0;
        int start = data.indexOf("${");
        while (start >= 0)
        {
            // The closing brace is searched after "${". If there is none, the loop stops and the
            // rest of the text is copied as it is.
            int end = data.indexOf('}', start + 2);
            if (end < 0)
            {
                break;
            }
            String name = data.substring(start + 2, end);
            // The environment variable wins over a system property of the same name.
            String value = System.getenv(name);
            if (value == null)
            {
                value = System.getProperty(name);
            }
            result.append(data, pos, start);
            // An unknown name is kept as it stands, including "${" and "}".
            result.append(value != null ? value : data.substring(start, end + 1));
            pos = end + 1;
            // The search continues after the replaced part, so values are not expanded again. For
            // example, "a${X}b" with X=1 gives "a1b".
            start = data.indexOf("${", pos);
        }
        result.append(data.substring(pos));
        return result.toString();
    }

    /**
     * Same as {@link #replaceEnvironmentNames(String)}.
     *
     * @see torvatra.util.IPropertyExpander#expand(java.lang.String)
     */
    @Override
    public String expand(String data)
    {
        return replaceEnvironmentNames(data);
    }
}

package torvatra.util;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * This class will print out the complete object structure. <br>
 * This class is not very fast, so use this class only for debug purpose, not for implementation purpose.
 *
 */
public class PrintObjectTreeInstance
{
    /** Logging instance. */
    private static Logger log = Logger.getLogger(PrintObjectTreeInstance.class);

    /** The used log information. */
    private LogInformation logInfo;

    /** The output column. */
    private int column = 40;

    /** If set to TRUE null values will be ignored. */
    private boolean ignoreNullValues = true;

    /** The indent data. */
    private String indent = "    ";

    /** The methods will be ignored. */
    private List<String> ignoreMethodList = new ArrayList<String>();

    /** List of all visited objects. */
    private Set<Object> visitedObjects = new HashSet<Object>();

    /**
     * Default constructor.
     */
    public PrintObjectTreeInstance()
    {
        // hashCode and getClass take no parameters and would otherwise be invoked and printed for
        // every object.
        ignoreMethodList.add("equals");
        ignoreMethodList.add("compareTo");
        ignoreMethodList.add("hashCode");
        ignoreMethodList.add("getClass");
    }

    /**
     * Constructor with user specified methods to ignore.
     *
     * @param ignoreMethods list of methods to ignore.
     */
    public PrintObjectTreeInstance(List<String> ignoreMethods)
    {
        this();
        // Replaces the defaults entirely. The given list is stored and used directly, so later
        // changes to it change the filtering. It must not be null.
        ignoreMethodList = ignoreMethods;
    }

    /**
     * Logs the object data with given log level.
     *
     * @param level the log level.
     * @param instance the object.
     */
    public void log(Level level, Object instance)
    {
        log.log(level, logInfo, getObjectTreeInstance(instance));
    }

    /**
     * Writes the object data as String.
     *
     * @param instance the object.
     * @return the object data string.
     */
    public String getObjectTreeInstance(Object instance)
    {
        StringBuffer buffer = new StringBuffer();
        // visitedObjects is never cleared, so an object already printed by an earlier call on this
        // instance shows up as an "@see" line here.
        processObject(buffer, 0, instance, false);
        return buffer.toString();
    }

    /**
     * Writes the object data buffer.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param instance the object to process.
     * @param suppressType if set to TRUE hide the type data (e.g. [Integer(C5)]).
     */
    protected void processObject(StringBuffer buffer, int step, Object instance, boolean suppressType)
    {
        // Null produces no output here. Callers that want a "(null)" line write it themselves.
        if (instance == null)
        {
            return;
        }
        Class c = instance.getClass();
        // Arrays are handled before the visited check, so they are never recorded and a shared
        // array is printed in full each time.
        if (c.isArray())
        {
            processObjectArray(buffer, step, instance);
            return;
        }

        String name = c.getName();
        // The set compares with equals/hashCode, so a distinct but equal object is also printed as
        // an "@see" reference.
        if (checkAlreadyProcessedInstance(instance))
        {
            appendLine(buffer, step, "@see " + prepareName(name) + prepareResultHash(instance));
            return;
        }
        // java.lang values print directly. Other JDK types print via toString unless they are a
        // non-empty Collection or Map. All other types are expanded through their methods.
        boolean simpleType = name.startsWith("java.");
        if (simpleType && (name.startsWith("java.lang")))
        {
            if (suppressType == false)
            {
                appendLine(buffer, step, "[" + prepareName(name) + prepareResultHash(instance) + "]");
                appendLine(buffer, step + 1, "[" + instance + "]");
            }
            else
            {
                appendLine(buffer, step, "[" + instance + "]");
            }
        }
        else if (processCollectionOject(buffer, step, name, instance) == false)
        {
            if (simpleType)
            {
                appendLine(buffer, step + 1, "[" + instance + "]");
            }
            else
            {
                if (suppressType == false)
                {
                    appendLine(buffer, step, "[" + prepareName(name) + prepareResultHash(instance) + "]");
                }
                processMethods(buffer, step, instance);
            }
        }
    }

    /**
     * Processes the collection object and writes its data into the buffer.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param name the name of the object type.
     * @param instance the object to process.
     * @return TRUE if the object is a non empty collection or map, otherwise FALSE.
     */
    protected boolean processCollectionOject(StringBuffer buffer, int step, String name, Object instance)
    {
        boolean map = false;
        Iterator it = null;
        if (instance instanceof Collection)
        {
            it = ((Collection) instance).iterator();
            map = false;
        }
        else if (instance instanceof Map)
        {
            it = ((Map) instance).keySet().iterator();
            map = true;
        }

        if (it != null)
        {
            if (it.hasNext() == false)
            {
                return false;
            }
            while (it.hasNext())
            {
                Object val = it.next();
                if (map == true)
                {
                    appendLine(buffer, step, "Key");
                    processObject(buffer, step + 1, val, false);
                    appendLine(buffer, step, "Value");
                    // Each value is looked up again by its key, so it is printed under that key.
                    processObject(buffer, step + 1, ((Map) instance).get(val), false);
                }
                else
                {
                    processObject(buffer, step, val, false);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Processes an array object.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param instance the object to process.
     */
    protected void processObjectArray(StringBuffer buffer, int step, Object instance)
    {
        if (instance == null)
        {
            return;
        }

        Class c = instance.getClass();

        // Array class names like "[Ljava.lang.String;" lose "[L" and ";", giving
        // "java.lang.String". Two-character primitive names like "[I" stay unchanged.
        int startIdx = 0;
        int endIdx = c.getName().length();
        if (c.getName().length() > 2)
        {
            startIdx = 2;
            endIdx--;
        }

        String name = c.getName().substring(startIdx, endIdx);
        if (Array.getLength(instance) > 0)
        {
            Object o1 = Array.get(instance, 0);
            // Only the first element is checked. For String[][] the name "[Ljava.lang.String"
            // becomes "java.lang.String[]".
            if (o1 != null && o1.getClass().isArray())
            {
                // an array of array?
                name = name.substring(1, name.length()) + "[]";
            }
        }

        appendLine(buffer, step, "[" + prepareName(name) + "[]" + prepareResultHash(instance) + "]");

        int len = Array.getLength(instance);

        // An empty array prints the same "(null)" line as a null element.
        if (len <= 0)
        {
            appendLine(buffer, step + 1, "(null)");
            return;
        }

        for (int i = 0; i < len; i++)
        {
            Object o2 = Array.get(instance, i);
            if (o2 != null)
            {
                // java.lang elements are printed without their own type line.
                boolean suppressType = (o2.getClass().getName().startsWith("java.lang"));
                processObject(buffer, step + 1, o2, suppressType);
            }
            else
            {
                appendLine(buffer, step + 1, "(null)");
            }
        }
    }

    /**
     * Processes the object methods.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param instance the object to process.
     */
    private void processMethods(StringBuffer buffer, int step, Object instance)
    {
        if (instance == null)
        {
            return;
        }
        Class c = instance.getClass();

        Method[] methods = c.getMethods();
        if (methods != null)
        {
            for (int i = 0; i < methods.length; i++)
            {
                Method m = methods[i];
                processFilteredMethod(buffer, step + 1, instance, m);
            }
        }
    }

    /**
     * Process the method data of the object.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param instance the object to process.
     * @param method the method to process.
     */
    private void processFilteredMethod(StringBuffer buffer, int step, Object instance, Method method)
    {
        if (method == null)
        {
            return;
        }

        int modifiers = method.getModifiers();

        // Working only on non static methods!
        if (Modifier.isStatic(modifiers))
        {
            return;
        }
        // Working only on public methods!
        if (Modifier.isPublic(modifiers) == false)
        {
            return;
        }
        // Ignore all void methods
        if ("void".equals("" + method.getReturnType()))
        {
            return;
        }

        String methodName = method.getName();

        Class[] parameters = method.getParameterTypes();
        // Methods with parameters are only listed with "[...]" and hash "(0)". They are never
        // invoked.
        if ((parameters != null) && (parameters.length > 0))
        {
            // Methods with a parameter list are only listed, not invoked
            appendLine(buffer, step, preapreFormatedHeaderData("[" + prepareName(getTypeAsString(method.getReturnType())) + prepareResultHash(null) + " "
                + methodName + "(...)]", column, "[...]"));
            return;
        }

        // The ignore list only affects parameterless methods, because methods with parameters were
        // already listed above.
        if (ignoreMethodList.contains(methodName))
        {
            return;
        }

        processSimpleMethod(buffer, step, instance, method);
    }

    /**
     * Processes a method without a parameter list.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param instance the object to process.
     * @param method the method to process.
     */
    private void processSimpleMethod(StringBuffer buffer, int step, Object instance, Method method)
    {
        if ((instance == null) || (method == null))
        {
            return;
        }

        String methodName = method.getName();

        try
        {
            // Every public, non-static, non-void parameterless method is invoked, so any side
            // effects of these methods happen while printing.
            Object result = method.invoke(instance);
            if ((ignoreNullValues == true) && (result == null))
            {
                return;
            }

            // Get type
            Class c;
            String type;
            if (result == null)
            {
                c = method.getReturnType();
                // The variable's static type Class selects the Class overload. At 707 the Object
                // overload is used even when the result itself is a Class.
                type = getTypeAsString(c);
            }
            else
            {
                type = getTypeAsString(result);
                c = result.getClass();
            }

            // Arrays, collections, maps and non-java.lang results get a header line and a nested
            // subtree. java.lang values are shown inline, padded to column.
            if (c.isArray() || (result instanceof Collection) || (result instanceof Map) || (type.startsWith("java.lang") == false))
            {
                appendLine(buffer, step, "[" + prepareName(type) + prepareResultHash(result) + " " + methodName + "()]");
                processObject(buffer, step + 1, result, false);
            }
            else
            {
                appendLine(buffer, step, preapreFormatedHeaderData("[" + prepareName(type) + prepareResultHash(result) + " " + methodName + "()]", column,
                    "[" + result + "]"));
            }
        }
        catch (InvocationTargetException e)
        {
            // The invoked method threw, so "[n/a]" is printed.
            appendLine(buffer, step, preapreFormatedHeaderData("[not accessable " + methodName + "(?)]", column, "[n/a]"));
        }
        catch (IllegalAccessException e)
        {
            appendLine(buffer, step, preapreFormatedHeaderData("[not accessable " + methodName + "(?)]", column, "[n/a]"));
        }
        catch (Exception e)
        {
            // Ok, all other exceptions will be ignored.
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Could not read [" + methodName + "]: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Helper method to convert object data into its string representation.
     *
     * @param instance the object.
     * @return the string representation.
     */
    private String getTypeAsString(Object instance)
    {
        if (instance == null)
        {
            return null;
        }
        Class c = instance.getClass();
        String type = c.getName();

        if (c.isArray())
        {
            int startIdx = 0;
            int endIdx = c.getName().length();
            if (c.getName().length() > 2)
            {
                startIdx = 2;
                endIdx--;
            }

            type = c.getName().substring(startIdx, endIdx) + "[]";

            if (Array.getLength(instance) > 0)
            {
                Object o1 = Array.get(instance, 0);
                if (o1 != null && o1.getClass().isArray())
                {
                    // an array of array?
                    type = type.substring(1, type.length()) + "[]";
                }
            }
        }
        return type;
    }

    /**
     * Helper method to convert a class into its string representation.
     *
     * @param c the class.
     * @return the string representation.
     */
    private String getTypeAsString(Class c)
    {
        String type = c.getName();

        if (c.isArray())
        {
            int startIdx = 0;
            int endIdx = c.getName().length();
            if (c.getName().length() > 2)
            {
                startIdx = 2;
                endIdx--;
            }

            type = c.getName().substring(startIdx, endIdx) + "[]";
            if (type.startsWith("["))
            {
                type = type.substring(1) + "[]";
            }
        }

        return type;
    }

    /**
     * Helper method to append the indent.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     */
    private void appendIndent(StringBuffer buffer, int step)
    {
        for (int i = 0; i < step; i++)
        {
            buffer.append(indent);
        }
    }

    /**
     * Helper method to append a new line into the buffer.
     *
     * @param buffer the buffer to write into.
     * @param step the indent value.
     * @param msg the line to write.
     */
    private void appendLine(StringBuffer buffer, int step, String msg)
    {
        appendIndent(buffer, step);
        // Always uses "\n", whatever the platform's line separator is.
        buffer.append(msg + "\n");
    }

    /**
     * Helper method to prepare the given name.
     *
     * @param name the name to prepare.
     * @return the prepared name.
     */
    private String prepareName(String name)
    {
        if (name == null)
        {
            return "void";
        }
        // Removes every "java.lang." occurrence, e.g. "java.lang.String[]" becomes "String[]". A
        // null type name shows as "void".
        return replace(name, "java.lang.", "");
    }

    /**
     * Helper method to prepare the result hash value.
     *
     * @param instance the object to prepare for.
     * @return the prepared value.
     */
    public static String prepareResultHash(Object instance)
    {
        int hash = 0;
        if (instance != null)
        {
            hash = instance.hashCode();
        }
        // Upper-case hex of hashCode, e.g. Integer 197 gives "(C5)". Null gives "(0)".
        return "(" + Integer.toHexString(hash).toUpperCase() + ")";
    }

    /**
     * Returns TRUE if the instance is already processed.
     *
     * @param instance the object to check.
     * @return TRUE if the object is already processed.
     */
    private boolean checkAlreadyProcessedInstance(Object instance)
    {
        // java.lang instances are never tracked, so repeated strings or numbers are printed in
        // full each time.
        if (instance.getClass().getName().startsWith("java.lang") == false)
        {
            if (visitedObjects.contains(instance) == true)
            {
                return true;
            }
            visitedObjects.add(instance);
        }
        return false;
    }

    /**
     * Helper method to replace sub string by a new one.
     *
     * @param data the data to scan.
     * @param replaceData the old sub string.
     * @param newData the new sub string.
     * @return the modified result data.
     */
    private static String replace(String data, String replaceData, String newData)
    {
        if (data == null)
        {
            return null;
        }
        if ((replaceData == null) || (replaceData.length() == 0))
        {
            return data;
        }
        if (newData == null)
        {
            return data;
        }

        StringBuffer workData = new StringBuffer();

        int maxLength = data.length();
        int len = replaceData.length();
        int start = 0;
        int end = data.indexOf(replaceData);

        // Replaces non-overlapping matches from left to right.
        while ((start >= 0) && (end >= 0))
        {
            workData.append(data.substring(start, end));
            workData.append(newData);
            start = end + len;
            end = data.indexOf(replaceData, start);
        }

        // When the pattern ends the data, nothing remains to copy.
        if (start < maxLength)
        {
            workData.append(data.substring(start));
        }

        return workData.toString();
    }

    /**
     * Fills the header with white spaces until max length is reached. <br>
     * Will add the result data after a colon separator.
     *
     * @param header the data to fill into.
     * @param headerLen the max length.
     * @param data the data to append after the header.
     * @return the newly header line.
     */
    private static String preapreFormatedHeaderData(String header, int headerLen, String data)
    {
        String result = header;

        // Pads the header to headerLen, e.g. a 10-character header gets 30 spaces at column 40.
        // Longer headers are not cut, and ": " follows them directly.
        for (int i = header.length(); i < headerLen; i++)
        {
            result += " ";
        }
        result += ": " + data;

        return result;
    }
}

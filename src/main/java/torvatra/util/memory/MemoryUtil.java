package torvatra.util.memory;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Estimates the memory usage of an object graph and formats byte sizes. The estimate walks the
 * graph by reflection and assumes a 64 bit JVM with compressed references (12 byte object header,
 * 16 byte array header, 4 byte references, objects aligned to 8 bytes). Objects reached twice are
 * counted once. The internals of JDK classes are not accessible, so strings are measured by their
 * characters, and JDK collections and maps by their elements.
 * This class is used as Singleton (simply call 'getInstance()').
 */
public class MemoryUtil
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * These sizes assume a 64 bit JVM with compressed references, as the class comment states.
     */
    private static final int OBJECT_HEADER = 12;
    private static final int ARRAY_HEADER = 16;
    private static final int REFERENCE = 4;
    private static final int ALIGNMENT = 8;
    /** The estimated size of a map entry node (header, hash, key, value and next reference). */
    private static final int MAP_ENTRY = 32;
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};

    private static MemoryUtil instance = new MemoryUtil();

    /** The instance fields per class (including the super classes). */
    private final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<Class<?>, List<Field>>();
    /** The shallow size per class. */
    private final Map<Class<?>, Long> shallowSizeCache = new ConcurrentHashMap<Class<?>, Long>();

    /**
     * Only the singleton is used.
     */
    private MemoryUtil()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static MemoryUtil getInstance()
    {
        return instance;
    }

    /**
     * Tells if memory usage can be measured. The estimate needs no agent or JVM option, so it is
     * always available.
     * 
     * @return true
     */
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Estimates the memory used by the given object and all objects it references.
     * 
     * @param object the object; <code>null</code> gives 0
     * @return the estimated size in bytes
     */
    public long memoryUsageOf(Object object)
    {
        long size = 0;
        // Visited objects are kept by identity, so an equal but distinct object is still counted,
        // each object is counted once, and cycles end.
        IdentityHashMap<Object, Object> visited = new IdentityHashMap<Object, Object>();
        // An explicit stack takes the place of recursion, so a long chain of objects cannot
        // overflow the call stack.
        Deque<Object> stack = new ArrayDeque<Object>();
        push(stack, visited, object);
        while (!stack.isEmpty())
        {
            Object current = stack.pop();
            Class<?> clazz = current.getClass();
            if (clazz.isArray())
            {
                int length = Array.getLength(current);
                Class<?> componentType = clazz.getComponentType();
                // Example: int[10] gives 16 + 40 = 56 bytes; byte[3] gives 19, aligned to 24.
                size += align(ARRAY_HEADER + (long)length * sizeOfType(componentType));
                // Primitive elements hold no references, so there is nothing to push.
                if (!componentType.isPrimitive())
                {
                    for (int i = 0; i < length; i++)
                    {
                        push(stack, visited, Array.get(current, i));
                    }
                }
                continue;
            }

            // Every object that is not an array, strings and collections included, counts its
            // header and fields.
            size += shallowSize(clazz);
            if (current instanceof String)
            {
                // The characters are estimated from the string itself, since its internal array is
                // not read.
                size += sizeOfStringValue((String)current);
            }
            else if (!isOpen(clazz) && current instanceof Collection)
            {
                Collection<?> collection = (Collection<?>)current;
                // The backing array is estimated as one reference per element, with unused
                // capacity ignored. Example: 10 elements give 16 + 40 = 56 bytes.
                size += align(ARRAY_HEADER + (long)collection.size() * REFERENCE);
                for (Object element : collection)
                {
                    push(stack, visited, element);
                }
            }
            else if (!isOpen(clazz) && current instanceof Map)
            {
                Map<?, ?> map = (Map<?, ?>)current;
                // Example: 3 entries give align(16 + 12) = 32 for the table plus 3 * 32 = 96 for
                // the entries, 128 in all.
                size += align(ARRAY_HEADER + (long)map.size() * REFERENCE) + (long)map.size() * MAP_ENTRY;
                for (Map.Entry<?, ?> entry : map.entrySet())
                {
                    push(stack, visited, entry.getKey());
                    push(stack, visited, entry.getValue());
                }
            }
            else
            {
                for (Field field : getFields(clazz))
                {
                    // Primitive fields are already counted in the shallow size. Objects behind
                    // fields that cannot be made accessible are skipped.
                    if (!field.getType().isPrimitive() && field.trySetAccessible())
                    {
                        try
                        {
                            push(stack, visited, field.get(current));
                        }
                        catch (IllegalAccessException e)
                        {
                            // not accessible: the referenced object is not counted
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Formats a number of bytes with a binary unit, e.g. 512 gives "512 B" and 1536 gives
     * "1.50 KB".
     * 
     * @param bytes the number of bytes
     * @return the formatted size
     */
    public String prettyPrintBytes(long bytes)
    {
        long abs = Math.abs(bytes);
        // Values below 1024 in magnitude, negatives included, print as whole bytes, e.g. -500
        // gives "-500 B".
        if (abs < 1024)
        {
            return bytes + " " + UNITS[0];
        }
        int unit = 0;
        double value = bytes;
        // The loop stops at EB, the largest unit.
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1)
        {
            value = value / 1024;
            unit++;
        }
        // A fixed locale keeps the decimal point independent of the default locale. Example: 1536
        // gives "1.50 KB".
        return String.format(Locale.ENGLISH, "%.2f %s", value, UNITS[unit]);
    }

    /**
     * Adds the object to the stack if it is not null and not yet visited.
     */
    private void push(Deque<Object> stack, IdentityHashMap<Object, Object> visited, Object object)
    {
        // put returns null only on the first visit, so each object is pushed at most once.
        if (object != null && visited.put(object, Boolean.TRUE) == null)
        {
            stack.push(object);
        }
    }

    /**
     * Tells if the fields of the class and its super classes can be read by reflection.
     */
    private boolean isOpen(Class<?> clazz)
    {
        // The walk stops before Object, which has no instance fields and whose package would
        // otherwise make every class count as closed.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
        {
            // The unnamed module is open to every module, so classes loaded from the class path
            // count as open.
            if (!c.getModule().isOpen(c.getPackageName(), MemoryUtil.class.getModule()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The size of the character array behind a string: one byte per character if all characters
     * fit into Latin-1 (compact strings), two otherwise.
     */
    private long sizeOfStringValue(String value)
    {
        int bytesPerChar = 1;
        for (int i = 0; i < value.length(); i++)
        {
            // A single character above 0xFF makes the whole string two bytes per character.
            // Example: "abc" gives 16 + 3 = 19, aligned to 24.
            if (value.charAt(i) > 0xFF)
            {
                bytesPerChar = 2;
                break;
            }
        }
        return align(ARRAY_HEADER + (long)value.length() * bytesPerChar);
    }

    /**
     * The size of an instance of the class without the objects it references.
     */
    private long shallowSize(Class<?> clazz)
    {
        // Two threads may compute the same entry at the same time; both store the same value.
        Long size = shallowSizeCache.get(clazz);
        if (size == null)
        {
            // Example: a class with one int and one reference gives 12 + 4 + 4 = 20, aligned to
            // 24. Padding between fields is ignored.
            long s = OBJECT_HEADER;
            for (Field field : getFields(clazz))
            {
                s += sizeOfType(field.getType());
            }
            size = align(s);
            shallowSizeCache.put(clazz, size);
        }
        return size;
    }

    /**
     * All instance fields of the class and its super classes.
     */
    private List<Field> getFields(Class<?> clazz)
    {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null)
        {
            fields = new ArrayList<Field>();
            for (Class<?> c = clazz; c != null; c = c.getSuperclass())
            {
                for (Field field : c.getDeclaredFields())
                {
                    // Static fields are left out, as they belong to the class and not to the
                    // instance.
                    if (!Modifier.isStatic(field.getModifiers()))
                    {
                        fields.add(field);
                    }
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    /**
     * The size of a field or array element of the given type.
     */
    private int sizeOfType(Class<?> type)
    {
        if (type == long.class || type == double.class)
        {
            return 8;
        }
        if (type == int.class || type == float.class)
        {
            return 4;
        }
        if (type == short.class || type == char.class)
        {
            return 2;
        }
        if (type == byte.class || type == boolean.class)
        {
            return 1;
        }
        // Every non-primitive type is a 4 byte compressed reference.
        return REFERENCE;
    }

    /**
     * Rounds the size up to the object alignment.
     */
    private long align(long size)
    {
        // Rounds up to a multiple of 8, e.g. 19 gives 24 and 24 stays 24.
        return (size + ALIGNMENT - 1) / ALIGNMENT * ALIGNMENT;
    }
}

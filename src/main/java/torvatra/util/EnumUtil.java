package torvatra.util;

/**
 * Helpers for enumerations.
 */
public final class EnumUtil
{
    /**
     * Hidden constructor: the class has only static methods.
     */
    private EnumUtil()
    {
    }

    /**
     * Returns the constant of an enumeration whose name (or else whose text) equals the given name, ignoring
     * the case.
     *
     * @param <E> the enumeration type
     * @param enumClass the enumeration class
     * @param name the name
     * @return the constant, or <code>null</code> if there is none with that name
     */
    public static <E extends Enum<E>> E valueOf(Class<E> enumClass, String name)
    {
        if (enumClass == null || name == null)
        {
            return null;
        }
        // The name is trimmed. Constant names are checked in a first full pass, so a name match
        // wins over another constant's toString() text.
        String n = name.trim();
        for (E e : enumClass.getEnumConstants())
        {
            if (e.name().equalsIgnoreCase(n))
            {
                return e;
            }
        }
        for (E e : enumClass.getEnumConstants())
        {
            // The name is the receiver here, so a constant whose toString() returns null gives
            // false instead of an exception.
            if (n.equalsIgnoreCase(e.toString()))
            {
                return e;
            }
        }
        return null;
    }
}

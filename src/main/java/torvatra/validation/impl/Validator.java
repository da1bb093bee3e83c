package torvatra.validation.impl;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import torvatra.validation.ValidationType;

/**
 * Simple value checks. This class is used as Singleton (simply call 'getInstance()').
 */
public class Validator
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /** A decimal number with optional sign, fraction and exponent, e.g. "-1.5e3". */
    private static final Pattern DOUBLE_NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * Created eagerly during class initialization, so getInstance needs no locking and every
     * caller gets the same object.
     */
    private static Validator instance = new Validator();

    /**
     * Only the singleton is used.
     */
    private Validator()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static Validator getInstance()
    {
        return instance;
    }

    /**
     * Checks for an integer number that fits into a long (optional sign, digits only, no blanks),
     * so that Long.parseLong accepts it.
     * 
     * @param value the text
     * @return VALID or INVALID (also for <code>null</code>)
     */
    public ValidationType checkNumber(String value)
    {
        if (value == null)
        {
            return ValidationType.INVALID;
        }
        try
        {
            // Rejects empty text, blanks, a decimal point and values outside the long range such
            // as "9223372036854775808"; a leading '+' or '-' is accepted.
            Long.parseLong(value);
            return ValidationType.VALID;
        }
        catch (NumberFormatException e)
        {
            return ValidationType.INVALID;
        }
    }

    /**
     * Checks for a decimal number such as "12", "1.5", ".5" or "-2.5E10" (no blanks).
     * 
     * @param value the text
     * @return VALID or INVALID (also for <code>null</code>)
     */
    public ValidationType checkDoubleNumber(String value)
    {
        // matches() needs the whole text to fit; "1." and ".5" pass, "." and "e5" fail. There is
        // no range check, so "1e999" counts as VALID.
        if (value == null || !DOUBLE_NUMBER.matcher(value).matches())
        {
            return ValidationType.INVALID;
        }
        return ValidationType.VALID;
    }

    /**
     * Checks if the value is empty: <code>null</code>, a text without characters, or an empty
     * collection, map or array.
     * 
     * @param value the value
     * @return true if it is empty
     */
    public boolean isEmpty(Object value)
    {
        if (value == null)
        {
            return true;
        }
        if (value instanceof CharSequence)
        {
            return ((CharSequence)value).length() == 0;
        }
        if (value instanceof Collection)
        {
            return ((Collection<?>)value).isEmpty();
        }
        if (value instanceof Map)
        {
            return ((Map<?, ?>)value).isEmpty();
        }
        // Covers arrays of primitives as well, since Array.getLength works for any array type.
        if (value.getClass().isArray())
        {
            return Array.getLength(value) == 0;
        }
        return false;
    }
}

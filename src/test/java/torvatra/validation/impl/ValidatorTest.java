package torvatra.validation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import torvatra.validation.ValidationType;

/**
 * Number and emptiness checks of the Validator.
 */
public class ValidatorTest
{
    /**
     * An integer must fit a long; a double needs digits and no letters other than the exponent.
     */
    @Test
    public void numbers()
    {
        Validator v = Validator.getInstance();
        assertEquals(ValidationType.VALID, v.checkNumber("-42"));
        assertEquals(ValidationType.INVALID, v.checkNumber("1.5"));
        // Twenty digits exceed Long.MAX_VALUE, which has nineteen.
        assertEquals(ValidationType.INVALID, v.checkNumber("99999999999999999999"));
        assertEquals(ValidationType.VALID, v.checkDoubleNumber("1.5e3"));
        // Both "NaN" and "1f" pass Double.parseDouble, yet this check rejects them.
        assertEquals(ValidationType.INVALID, v.checkDoubleNumber("NaN"));
        assertEquals(ValidationType.INVALID, v.checkDoubleNumber("1f"));
    }

    /**
     * Empty texts and collections are empty, other objects are not.
     */
    @Test
    public void empty()
    {
        Validator v = Validator.getInstance();
        assertTrue(v.isEmpty(""));
        assertTrue(v.isEmpty(Collections.emptySet()));
        assertFalse(v.isEmpty(" x"));
        // Only texts and collections can be empty; a zero number is not.
        assertFalse(v.isEmpty(Integer.valueOf(0)));
    }
}

package torvatra.security.messagedigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests the {@link HashId}.
 */
public class HashIdTest
{
    /**
     * The same number gives the same id, other numbers (also negative ones) other ids of letters and digits.
     */
    @Test
    public void testEncrypt()
    {
        // The id depends only on the number: two new instances give the same id for the same
        // hashCode.
        String id = HashId.createHashId().encrypt("myBean".hashCode());
        assertEquals(id, HashId.createHashId().encrypt("myBean".hashCode()));
        assertNotEquals(id, HashId.createHashId().encrypt("myBean2".hashCode()));
        assertNotEquals(HashId.createHashId().encrypt(-1), HashId.createHashId().encrypt(1));
        // Integer.MIN_VALUE has no positive counterpart. Even this value must give only letters
        // and digits.
        assertTrue(HashId.createHashId().encrypt(Integer.MIN_VALUE).matches("[a-zA-Z0-9]+"));
    }
}

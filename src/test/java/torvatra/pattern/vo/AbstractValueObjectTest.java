package torvatra.pattern.vo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import torvatra.exception.ReadOnlyModeException;
import torvatra.repository.FileId;

/**
 * Read only mode and the helpers of AbstractValueObject, through FileId.
 */
public class AbstractValueObjectTest
{
    /**
     * A read only value object rejects a setter.
     */
    @Test(expected = ReadOnlyModeException.class)
    public void readOnlyRejectsSetter()
    {
        FileId id = new FileId("a.txt", 1L, 2L, false, false);
        // After readOnly any setter throws ReadOnlyModeException.
        id.readOnly();
        id.setFilename("b.txt");
    }

    /**
     * Equal fields make equal objects, whatever the read only mode.
     */
    @Test
    public void equalsAndCompare()
    {
        FileId a = new FileId("a.txt", 1L, 2L, false, false);
        FileId b = a.clone();
        // Only b is read only; equals and hashCode ignore that mode.
        b.readOnly();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}

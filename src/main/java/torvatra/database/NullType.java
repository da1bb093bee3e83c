package torvatra.database;

import java.io.Serializable;

/**
 * Marks an SQL NULL value, e.g. a statement parameter which is bound as NULL.
 */
public class NullType implements Serializable
{
    /** The serial version UID. */
    private static final long serialVersionUID = 6710380221838474218L;

    /**
     * Returns the SQL text of the value.
     * 
     * @return NULL
     */
    @Override
    public String toString()
    {
        // The SQL keyword itself, so the value can be written into statement text without quotes.
        return "NULL";
    }
}

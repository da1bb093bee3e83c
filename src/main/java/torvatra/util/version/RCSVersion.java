package torvatra.util.version;

/**
 * Helper for RCS/CVS keywords. The keywords are assembled at run time, so that the version control
 * system does not expand them in this source file.
 */
public final class RCSVersion
{
    /** The delimiter of RCS keywords. */
    private static final char DELIMITER = '$';

    /**
     * Only static methods.
     */
    private RCSVersion()
    {
    }

    /**
     * Returns the RCS keyword for the given name, e.g. "Revision" gives "$Revision$".
     * 
     * @param name the keyword name, e.g. Revision, Date, Author, Id or Log
     * @return the keyword
     */
    public static String getRCSTag(String name)
    {
        // The leading empty string makes the expression a string from the start, so the chars are
        // never added as numbers; "Id" gives "$Id$".
        return "" + DELIMITER + name + DELIMITER;
    }
}

package torvatra.util.version;

import java.io.Serializable;

import torvatra.parser.ParseException;

/**
 * A version number of the form major[.minor[.build]], e.g. "2", "2.1" or "2.1.7". A part that is
 * not given is -1, and an empty text gives a version without any part (all -1). Versions are
 * compared part by part, a missing part sorting before 0.
 */
public class Version implements Serializable, Comparable<Version>
{
    /** The serial version id */
    private static final long serialVersionUID = 2390173532916543720L;

    /** The separator between the parts. */
    private static final char SEPARATOR = '.';

    private int majorNumber;
    private int minorNumber;
    private int buildNumber;

    /**
     * Parses the given version text.
     * 
     * @param version the text, e.g. "1.2.3"; <code>null</code> or blank gives a version without
     *        any part
     * @throws ParseException if a part is not a non-negative number or there are more than three
     *         parts
     */
    public Version(String version) throws ParseException
    {
        // All parts start missing, so a null or blank text returns a version without any part.
        majorNumber = -1;
        minorNumber = -1;
        buildNumber = -1;
        if (version == null || version.trim().length() == 0)
        {
            return;
        }

        // The dot is escaped for the regex. Limit -1 keeps trailing empty parts, so "1." fails on
        // its empty part instead of passing as "1".
        String[] parts = version.trim().split("\\" + SEPARATOR, -1);
        if (parts.length > 3)
        {
            throw new ParseException("Invalid version '" + version + "': more than three parts!");
        }
        // A non-blank text always splits into at least one part.
        majorNumber = parsePart(version, parts[0]);
        if (parts.length > 1)
        {
            minorNumber = parsePart(version, parts[1]);
        }
        if (parts.length > 2)
        {
            buildNumber = parsePart(version, parts[2]);
        }
    }

    /**
     * Constructor with all parts.
     * 
     * @param majorNumber the major number
     * @param minorNumber the minor number
     * @param buildNumber the build number
     */
    public Version(int majorNumber, int minorNumber, int buildNumber)
    {
        // The numbers are not checked; any negative number acts as a missing part in toString.
        this.majorNumber = majorNumber;
        this.minorNumber = minorNumber;
        this.buildNumber = buildNumber;
    }

    /**
     * @return the major number, -1 if not given
     */
    public int getMajorNumber()
    {
        return majorNumber;
    }

    /**
     * @return the minor number, -1 if not given
     */
    public int getMinorNumber()
    {
        return minorNumber;
    }

    /**
     * @param minorNumber the minor number
     */
    public void setMinorNumber(int minorNumber)
    {
        // Changing a part changes equals and hashCode, so a version used as a hash key must not be
        // changed.
        this.minorNumber = minorNumber;
    }

    /**
     * @return the build number, -1 if not given
     */
    public int getBuildNumber()
    {
        return buildNumber;
    }

    /**
     * @param buildNumber the build number
     */
    public void setBuildNumber(int buildNumber)
    {
        this.buildNumber = buildNumber;
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Version other)
    {
        // Missing (-1) sorts before 0, so "2" < "2.0" < "2.0.0", and none of them are equal.
        int result = Integer.compare(majorNumber, other.majorNumber);
        if (result == 0)
        {
            result = Integer.compare(minorNumber, other.minorNumber);
        }
        if (result == 0)
        {
            result = Integer.compare(buildNumber, other.buildNumber);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        return compareTo((Version)obj) == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return (majorNumber * 31 + minorNumber) * 31 + buildNumber;
    }

    /**
     * Returns the given parts joined by dots, e.g. "1.2.3" or "3"; a version without any part
     * gives an empty text.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        // Output stops at the first missing part.
        if (majorNumber >= 0)
        {
            result.append(majorNumber);
            if (minorNumber >= 0)
            {
                result.append(SEPARATOR).append(minorNumber);
                if (buildNumber >= 0)
                {
                    result.append(SEPARATOR).append(buildNumber);
                }
            }
        }
        return result.toString();
    }

    /**
     * Parses one part of the version.
     */
    private int parsePart(String version, String part) throws ParseException
    {
        String p = part.trim();
        // At most 9 digits, so parseInt cannot overflow: 999999999 is below 2147483647.
        if (p.length() == 0 || p.length() > 9)
        {
            throw new ParseException("Invalid version '" + version + "': invalid part '" + part + "'!");
        }
        for (int i = 0; i < p.length(); i++)
        {
            // ASCII digits only; parseInt alone would also accept a sign or non-ASCII digits.
            if (p.charAt(i) < '0' || p.charAt(i) > '9')
            {
                throw new ParseException("Invalid version '" + version + "': invalid part '" + part + "'!");
            }
        }
        return Integer.parseInt(p);
    }
}

package torvatra.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * Information about the running Java, the host and the user.
 */
public class JavaInformation
{
    /** The width of the label column of {@link #getInformation(String, int)}. */
    private static final int LABEL_WIDTH = 14;

    /**
     * Constructor.
     */
    public JavaInformation()
    {
    }

    /**
     * Returns the name of the local host, or "localhost" if it cannot be found.
     *
     * @return the host name
     */
    public String getHostInformation()
    {
        try
        {
            // Resolving the local host name can fail when the host has no resolvable name, hence
            // the fallback.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            return "localhost";
        }
    }

    /**
     * Returns the name of the user running Java.
     *
     * @return the user name
     */
    public String getUsername()
    {
        // This can be null if the property is not set.
        return System.getProperty("user.name");
    }

    /**
     * Tells if the cryptography is not restricted, that is if AES keys longer than 128 bits may be used.
     *
     * @return <code>true</code> if the strength is unlimited
     */
    public boolean isUnlimitedJurisdiction()
    {
        try
        {
            // Restricted cryptography caps AES at 128 bits. Unlimited strength reports a larger
            // maximum, usually Integer.MAX_VALUE.
            return Cipher.getMaxAllowedKeyLength("AES") > 128;
        }
        catch (NoSuchAlgorithmException e)
        {
            return false;
        }
    }

    /**
     * Returns the Java version, vendor, home, the operating system, host and user as lines of the form
     * <code>prefix + label + ": " + value</code>, the values wrapped at the width. The last line has no new line.
     *
     * @param prefix the prefix of each line
     * @param width the width of the values
     * @return the information
     */
    public String getInformation(String prefix, int width)
    {
        // A missing property shows as the text "null". In the OS line it appears inside the
        // concatenated value.
        String[][] entries = {
            {"Java version", System.getProperty("java.version")},
            {"Java vendor", System.getProperty("java.vendor")},
            {"Java home", System.getProperty("java.home")},
            {"OS", System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
                   + System.getProperty("os.arch") + ")"},
            {"Host", getHostInformation()},
            {"User", getUsername()}};
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < entries.length; i++)
        {
            // The last flag is false only for the last entry, which matches the missing new line
            // after the last line.
            result.append(StringHelper.getFormatedHeaderData(prefix, entries[i][0], LABEL_WIDTH, entries[i][1], width,
                                                             true, false, i < entries.length - 1));
        }
        return result.toString();
    }
}

package torvatra.web.util;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import torvatra.util.StringHelper;

/**
 * Http utility class.<p>
 *
 */
public class WebTextUtils
{
    /** My instance */
    private static WebTextUtils instance = new WebTextUtils();
    /** Html content parser. */
    private HTMLContentParser textParser = new HTMLContentParser();

    /**
     * Constructor.
     */
    private WebTextUtils()
    {
    }

    /**
     * Return my singleton.
     * @return my singleton.
     */
    public static WebTextUtils getInstance()
    {
        return instance;
    }

    /**
     * replaces html umlaute assigned in the text to uppercase letters
     *
     * @param text the text to upper case
     * @return all umalute replaced with the uppercase format
     */
    public String getTextInUpperCase(String text)
    {
        if ((text == null) || (text.trim().length() == 0))
            return "";

        // Uppercasing first turns "&#xe4;" into "&#XE4;", so each table below only needs the
        // uppercase form of an entity. For example, "&#xe4;" becomes "&#XE4;" and then "&#XC4;".
        String srcText = text.toUpperCase();
        // first check if we may has these umlaute assigned heax values
        if (srcText.indexOf("&#X") > -1)
        {
            String retText = null;
            retText = StringHelper.replace(srcText, "&#XE4;", "&#XC4;");
            retText = StringHelper.replace(retText, "&#XF6;", "&#XD6;");
            retText = StringHelper.replace(retText, "&#XFC;", "&#XDC;");
            retText = StringHelper.replace(retText, "&#XE7;", "&#XC7;");
            retText = StringHelper.replace(retText, "&#XE0;", "&#XC0;");
            retText = StringHelper.replace(retText, "&#XE1;", "&#XC1;");
            retText = StringHelper.replace(retText, "&#XE2;", "&#XC2;");
            retText = StringHelper.replace(retText, "&#XE8;", "&#XC8;");
            retText = StringHelper.replace(retText, "&#XE9;", "&#XC9;");
            retText = StringHelper.replace(retText, "&#XEA;", "&#XCA;");
            retText = StringHelper.replace(retText, "&#XEC;", "&#XCC;");
            retText = StringHelper.replace(retText, "&#XED;", "&#XCD;");
            retText = StringHelper.replace(retText, "&#XEE;", "&#XCE;");
            retText = StringHelper.replace(retText, "&#XF2;", "&#XD2;");
            retText = StringHelper.replace(retText, "&#XF3;", "&#XD3;");
            retText = StringHelper.replace(retText, "&#XF4;", "&#XD4;");
            retText = StringHelper.replace(retText, "&#XF9;", "&#XD9;");
            retText = StringHelper.replace(retText, "&#XFA;", "&#XDA;");
            retText = StringHelper.replace(retText, "&#XFB;", "&#XDB;");
            return retText;
        }
        else if (srcText.indexOf("&#") > -1)
        {
            String retText = null;
            retText = StringHelper.replace(srcText, "&#252;", "&#220;");
            retText = StringHelper.replace(retText, "&#246;", "&#214;");
            retText = StringHelper.replace(retText, "&#228;", "&#196;");
            retText = StringHelper.replace(retText, "&#239;", "&#207;");
            retText = StringHelper.replace(retText, "&#231;", "&#199;");
            retText = StringHelper.replace(retText, "&#224;", "&#192;");
            retText = StringHelper.replace(retText, "&#225;", "&#193;");
            retText = StringHelper.replace(retText, "&#226;", "&#194;");
            retText = StringHelper.replace(retText, "&#232;", "&#200;");
            retText = StringHelper.replace(retText, "&#233;", "&#201;");
            retText = StringHelper.replace(retText, "&#234;", "&#202;");
            retText = StringHelper.replace(retText, "&#236;", "&#204;");
            retText = StringHelper.replace(retText, "&#237;", "&#205;");
            retText = StringHelper.replace(retText, "&#238;", "&#206;");
            retText = StringHelper.replace(retText, "&#242;", "&#210;");
            retText = StringHelper.replace(retText, "&#243;", "&#211;");
            retText = StringHelper.replace(retText, "&#244;", "&#212;");
            retText = StringHelper.replace(retText, "&#249;", "&#217;");
            retText = StringHelper.replace(retText, "&#250;", "&#218;");
            retText = StringHelper.replace(retText, "&#251;", "&#219;");
            return retText;
        }
        return srcText;
    }

    /**
     * Shortens an text that it has the given length.
     * @param text the text to shorten
     * @param len the len as maxlength
     * @param showDots if the result text should contain ... at the end
     * @return the shorten text if the text is too long or some parts of it, otherwise the originale text
     */
    public synchronized String getShortedText(String text, int len, boolean showDots)
    {
        if ((text == null) || (text.trim().length() == 0))
            return "";
        // Text is handed to the parser only when it is longer than len. A null suffix asks for no
        // dots.
        if (text.length() > len)
        {
            if (showDots)
                return textParser.getShortedText(text, "...", len);
            return textParser.getShortedText(text, null, len);
        }
        return text;
    }

    /**
     * verifies the given url if its a valid one.
     * @param url the url as string to verify
     * @return true if the url is correct, false otherwise
     */
    public boolean verifyUrl(String url)
    {
        if ((url == null) || (url.trim().length() == 0))
            return false;
        try
        {
            // The URL constructor only checks the syntax and known protocol; no connection is
            // opened.
            new URL(url);
        }
        catch (MalformedURLException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Converts plain text to html format.
     *
     * @param html
     *            the text that should be encoded
     * @return the encoded text
     */
    public String htmlEncode(String html)
    {
        // Null or blank input is returned unchanged here, while most other methods in this class
        // return "".
        if ((html == null) || (html.trim().length() == 0))
            return html;
        String s = html;
        StringBuilder str = new StringBuilder();
        for (int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);
            // Only these four ASCII characters are replaced; all other ASCII characters are copied
            // as they are.
            if (c < 128)
            {
                switch (c)
                {
                case '<':
                    str.append("&lt;");
                    break;

                case '>':
                    str.append("&gt;");
                    break;

                case '&':
                    str.append("&amp;");
                    break;

                case '"':
                    str.append("&quot;");
                    break;

                default:
                    str.append(c);
                    break;
                }
            }
            else if (c < 255)
            {
                // A char is written as a decimal reference, so a char with value 233 becomes
                // "&#233;". A character outside the BMP gives one reference for each surrogate.
                String dec = Integer.toString(c);
                str.append("&#" + dec + ";");
            }
            else
            {
                String dec = Integer.toString(c);
                str.append("&#" + dec + ";");
            }
        }
        return str.toString();
    }

    /**
     * Set javascript slashes into a html text.
     *
     * @param s The text that should be slashed.
     * @return The slashed text.
     */
    public String slashes(String s)
    {
        if ((s == null) || (s.trim().length() == 0))
            return "";
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            // The backslash is escaped too, so a backslash already in the text is not read as the
            // start of an escape.
            if ((s.charAt(i) == '\\') || (s.charAt(i) == '"') || (s.charAt(i) == '\''))
                str.append('\\');
            str.append(s.charAt(i));
        }
        return str.toString();
    }

    /** wraps the text into <p> tags, starting a new paragraph at each blank line */
    public String wrapParagraph(String s)
    {
        if ((s == null) || (s.trim().length() == 0))
            return "";
        StringBuilder result = new StringBuilder();
        result.append("<p>");
        char lastC = 0;
        char thisC = 0;
        for (int i = 0; i < s.length(); i++)
        {
            thisC = s.charAt(i);
            // The first '\n' of a pair is already appended. "a\n\nb" gives
            // "<p>a\n</p>\n\n<p>b</p>", and each further '\n' in the run opens another paragraph.
            // "\r\n\r\n" never matches, because lastC is '\r'.
            if ((thisC == '\n') && (lastC == '\n'))
            {
                result.append("</p>\n\n<p>");
            }
            else
            {
                result.append(thisC);
            }
            lastC = thisC;
        }
        result.append("</p>");
        return result.toString();
    }

    /**
     * converts a given color-object to an hex value
     *
     * @param c
     *            the color that should be formated
     * @return the hex value of the color
     */
    public String colorToHex(Color c)
    {
        String r = Integer.toHexString(c.getRed());
        String g = Integer.toHexString(c.getGreen());
        String b = Integer.toHexString(c.getBlue());

        // Each channel is padded to two digits, so red 10 gives "0a" and the result is always
        // "#rrggbb" in lowercase.
        if (r.length() < 2)
        {
            r = '0' + r;
        }
        if (g.length() < 2)
        {
            g = '0' + g;
        }
        if (b.length() < 2)
        {
            b = '0' + b;
        }
        return '#' + r + g + b;
    }

    /**
     * converts an given hex value to a standard color object
     *
     * @param theColor
     *            the hex value that contains the color info
     * @return the color object with the given colors
     */
    public Color hexToColor(String theColor)
    {
        if ((theColor == null) || (theColor.trim().length() == 0))
            return Color.black;
        String color = theColor;
        try
        {
            if (color.charAt(0) == '#')
            {
                // With a leading '#', at least 7 characters are required; shorter input throws and
                // ends as black. Without '#', the first six characters are used and the rest is
                // ignored. For example, "#ff8000" gives (255, 128, 0).
                color = color.substring(1, 7);
            }
            int[] col = new int[3];
            for (int i = 0; i < 3; i++)
            {
                col[i] = Integer.parseInt(color.substring((i * 2), (i * 2) + 2), 16);
            }
            return new Color(col[0], col[1], col[2]);
        }
        catch (Exception e)
        {
            return Color.black;
        }
    }

    /** Parse an string that represents an number to an integer */
    public int parseInt(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return 0;
        int i = 0;
        try
        {
            i = Integer.parseInt(in);
        }
        catch (Exception e)
        {
            // Integer.parseInt does not trim, but the float fallback does. So " 5" gives 5, "3.7"
            // gives 3 (the cast truncates), and text that cannot be parsed gives 0.
            i = (int) parseFloat(in);
        }
        return i;
    }

    /** Parse an string that represents an number to an long */
    public long parseLong(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return 0;
        long l = 0;
        try
        {
            l = Long.parseLong(in);
        }
        catch (Exception e)
        {
            // The long fallback goes through double, so values above 2^53 given with a fraction or
            // exponent can lose precision.
            l = (long) parseDouble(in);
        }
        return l;
    }

    /** Parse an string that represents an number to an float */
    public float parseFloat(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return 0;
        float f = 0;
        try
        {
            f = Float.parseFloat(in);
        }
        catch (Exception e)
        {
            // ignore
        }
        return f;
    }

    /** Parse an string that represents an number to an Double */
    public double parseDouble(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return 0;
        double d = 0;
        try
        {
            d = Double.parseDouble(in);
        }
        catch (Exception e)
        {
            // ignore
        }
        return d;
    }

    /** Parse an string that represents an boolean to an boolean */
    public boolean parseBoolean(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return false;
        if ("true".equalsIgnoreCase(in.trim()))
        {
            return true;
        }
        else if ("yes".equalsIgnoreCase(in.trim()))
        {
            return true;
        }
        else if ("false".equalsIgnoreCase(in.trim()))
        {
            return false;
        }
        else if ("no".equalsIgnoreCase(in.trim()))
        {
            return false;
        }
        // we have some synonyms
        switch (in.trim().charAt(0))
        {
        case 'y':
        case 'Y': // yes
        case 'j':
        case 't':
        case 'T': // truth, ja
            return true;

        default:
            return false;
        }
    }

    /** This method builds a pure number by removing/replacing unused chars. It's only for extracting numbers of other text! */
    public String extractNumber(String in)
    {
        if ((in == null) || (in.trim().length() == 0))
            return "0";
        StringBuilder result = new StringBuilder();
        char c;
        boolean seenDot = false;
        boolean seenMinus = false;
        boolean seenNumber = false;

        for (int i = 0; i < in.length(); i++)
        {
            c = in.charAt(i);
            // Only the first dot is kept, and a dot before any digit gets a leading "0".
            // "abc-1.2.3x" gives "-1.23", and "." gives "0" once the trailing dot is removed.
            if (c == '.')
            {
                if (!seenDot)
                {
                    seenDot = true;
                    if (!seenNumber)
                    {
                        result.append('0');
                    }
                    result.append('.');
                }
            }
            else
            {
                if (c == '-')
                {
                    // Only the first minus is kept, wherever it occurs, so "5-3" stays "5-3" and
                    // "-" alone is returned as "-".
                    if (!seenMinus)
                    {
                        seenMinus = true;
                        result.append('-');
                    }
                }
                else
                {
                    if (((c == '0') || ((c >= '1') && (c <= '9'))))
                    {
                        seenNumber = true;
                        result.append(c);
                    }
                }
            }
        }
        int length = result.length();
        if ((length > 0) && (result.charAt(length - 1) == '.'))
        {
            result.deleteCharAt(length - 1);
        }
        return (result.length() == 0) ? "0" : result.toString();
    }

    /**
     * Searches the given string for valid urls and returns a new string with url-links.
     *
     * @param txt
     *            The text that contains the urls.
     * @return The new text, in which the urls are substituted with links to these urls.
     */
    public String linkURL(String txt)
    {
        return linkURL(txt, null);
    }

    /**
     * Searches the given string for valid urls and returns a new string with url-links
     *
     * @param txt
     *            The text that contains the urls
     * @param target
     *            the target to use
     * @return the new text, in which the urls are substituted with links to these urls
     */
    public String linkURL(String txt, String target)
    {
        if ((txt == null) || (txt.trim().length() == 0))
            return "";
        String str = txt;
        int lastEndIndex = -1;
        String urlLink, urlToDisplay, urlStr;

        String targetString = "";
        if ((target != null) && (target.trim().length() > 0))
        {
            targetString = " target=\"" + target.trim() + "\"";
        }

        while (true)
        {
            int httpIndex = str.toLowerCase().indexOf("http://", lastEndIndex + 1);
            int wwwIndex = str.toLowerCase().indexOf("www.", lastEndIndex + 1);
            int ftpIndex = str.toLowerCase().indexOf("ftp://", lastEndIndex + 1);
            if ((httpIndex == -1) && (wwwIndex == -1) && (ftpIndex == -1))
                return str; // there remain no further links to substitute.
            // Math.min returns -1 when one index is missing, so the other found index is taken.
            // With http = -1 and www = 10, the start is 10.
            int tempLinkStartIndex = Math.min(httpIndex, wwwIndex);
            if (tempLinkStartIndex == -1)
            {
                if (httpIndex == -1)
                    tempLinkStartIndex = wwwIndex;
                else
                    tempLinkStartIndex = httpIndex;
            }

            int linkStartIndex = Math.min(tempLinkStartIndex, ftpIndex);
            if (linkStartIndex == -1)
            {
                if (tempLinkStartIndex == -1)
                    linkStartIndex = ftpIndex;
                else
                    linkStartIndex = tempLinkStartIndex;
            }

            int linkEndIndex = linkStartIndex;
            urlStr = "";
            // read url till invalid char is found
            do
            {
                // "&amp;" inside a URL is collapsed to "&" in str itself. That shortens str by 4,
                // and all later indexes refer to the changed text.
                if ((str.charAt(linkEndIndex) == '&') && (linkEndIndex + 5 <= str.length()))
                {
                    String all5Chars = str.substring(linkEndIndex, linkEndIndex + 5);
                    if (all5Chars.equalsIgnoreCase("&amp;"))
                    {
                        str = str.substring(0, linkEndIndex) + "&" + str.substring(linkEndIndex + 5);
                    }
                }
                if (!isValidURLChar(str.charAt(linkEndIndex)))
                    break;
                urlStr += str.charAt(linkEndIndex);
                linkEndIndex++;
            }
            while (linkEndIndex != str.length());
            // linkEndIndex stopped one past the URL, so step back to its last character.
            linkEndIndex--;

            // continue till no invalid char is in the end of the url
            while (true)
            {
                char lastChar = urlStr.charAt(urlStr.length() - 1);
                // Trailing punctuation, such as a sentence-ending period, is dropped from the
                // link. linkEndIndex moves back with it, so that character stays in the text after
                // the anchor.
                if ((lastChar == '.') || (lastChar == ':') || (lastChar == '-') || (lastChar == '~'))
                {
                    urlStr = urlStr.substring(0, urlStr.length() - 1);
                    linkEndIndex--;
                }
                else
                    break;
            }
            urlToDisplay = htmlEncode(new String(urlStr));if (urlStr.toLowerCase().startsWith("www."))
            {
                urlStr = "http://" + urlStr;
            }
            if (verifyUrl(urlStr))
            {
                urlLink = "<a href=\"" + urlStr + "\"" + targetString + ">" + urlToDisplay + "</a>";
                str = str.substring(0, linkStartIndex) + urlLink + str.substring(linkEndIndex + 1);
                // The scan resumes after the last character of the inserted anchor.
                lastEndIndex = linkStartIndex - 1 + urlLink.length();
            }
            else
            {
                // A candidate that fails verifyUrl stays plain text, and the scan moves on past
                // it.
                lastEndIndex = linkStartIndex - 1 + urlStr.length();
            }
        }
    }

    /** is valid email-address char or not */
    private boolean isValidEmailChar(char c)
    {
        return ((c >= 'A') && (c <= 'Z'))
            || ((c >= 'a') && (c <= 'z'))
            || ((c == '-') || (c == '.'))
            || ((c >= '0') && (c <= '9'));
    }

    /** is valid url char or not */
    private boolean isValidURLChar(char c)
    {
        if (isValidEmailChar(c))
            return true;

        // These characters are accepted in addition to the letters, digits, '-' and '.' that are
        // valid email characters.
        return (c == '?') || (c == '&') || (c == '%') || (c == '/') || (c == '~') || (c == ':') || (c == '=') || (c == '#') || (c == '_');
    }
}

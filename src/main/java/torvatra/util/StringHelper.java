package torvatra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers to replace, split, trim, pad and format strings.
 */
public final class StringHelper
{
    /**
     * Hidden constructor: the class has only static methods.
     */
    private StringHelper()
    {
    }

    /**
     * Replaces every occurrence of a text (no regular expression).
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @param search the text to search; <code>null</code> or empty leaves data as it is
     * @param replacement the replacement; <code>null</code> counts as empty
     * @return the text with the replacements
     */
    public static String replace(String data, String search, String replacement)
    {
        // An empty search returns data as is. String.replace with "" would put the replacement
        // between all characters: "ab" with "-" would give "-a-b-".
        if (data == null || search == null || search.isEmpty())
        {
            return data;
        }
        return data.replace(search, replacement == null ? "" : replacement);
    }

    /**
     * Splits a text at each occurrence of a separator (no regular expression). Empty parts are kept.
     *
     * @param data the text; <code>null</code> gives an empty list
     * @param separator the separator
     * @return the parts
     */
    public static List<String> splitAsList(String data, String separator)
    {
        List<String> result = new ArrayList<String>();
        if (data == null)
        {
            return result;
        }
        // An empty separator would be found at every index without start moving, so the loop would
        // never end. The whole text is therefore one part.
        if (separator == null || separator.isEmpty())
        {
            result.add(data);
            return result;
        }
        int start = 0;
        int idx = data.indexOf(separator);
        while (idx >= 0)
        {
            // Example: "a,,b," split at "," gives [a, , b, ]. Unlike String.split, trailing empty
            // parts stay, and "" gives one empty part.
            result.add(data.substring(start, idx));
            // The search goes on after the separator, so occurrences do not overlap: "aaa" split
            // at "aa" gives [, a].
            start = idx + separator.length();
            idx = data.indexOf(separator, start);
        }
        result.add(data.substring(start));
        return result;
    }

    /**
     * Removes all leading occurrences of a character.
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @param ch the character to remove
     * @return the trimmed text
     */
    public static String trimLeft(String data, char ch)
    {
        if (data == null)
        {
            return null;
        }
        int i = 0;
        while (i < data.length() && data.charAt(i) == ch)
        {
            i++;
        }
        // A text made only of ch gives an empty text.
        return data.substring(i);
    }

    /**
     * Removes all trailing white space.
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @return the trimmed text
     */
    public static String trimRight(String data)
    {
        if (data == null)
        {
            return null;
        }
        int i = data.length();
        while (i > 0 && Character.isWhitespace(data.charAt(i - 1)))
        {
            i--;
        }
        return data.substring(0, i);
    }

    /**
     * Removes all trailing occurrences of a character.
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @param ch the character to remove
     * @return the trimmed text
     */
    public static String trimRight(String data, char ch)
    {
        if (data == null)
        {
            return null;
        }
        int i = data.length();
        while (i > 0 && data.charAt(i - 1) == ch)
        {
            i--;
        }
        return data.substring(0, i);
    }

    /**
     * Creates a text of a repeated character.
     *
     * @param count the number of characters; zero or less gives an empty text
     * @param ch the character
     * @return the text
     */
    public static StringBuilder prepareString(int count, char ch)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            result.append(ch);
        }
        return result;
    }

    /**
     * Creates a text of a repeated text.
     *
     * @param count the number of repetitions; zero or less gives an empty text
     * @param str the text to repeat
     * @return the text
     */
    public static StringBuilder prepareString(int count, String str)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            // A null str is appended as "null".
            result.append(str);
        }
        return result;
    }

    /**
     * Pads a text with a fill character up to a minimum width. A longer text is kept as it is.
     *
     * @param data the text; <code>null</code> counts as empty
     * @param width the minimum width
     * @param fillChar the fill character
     * @param leftAlign <code>true</code> to fill on the right (left aligned), <code>false</code> to fill on the left
     *            (right aligned)
     * @return the padded text
     */
    public static String getFormatedStringWidth(CharSequence data, int width, char fillChar, boolean leftAlign)
    {
        String str = data == null ? "" : data.toString();
        // The fill count is width minus length; zero or less adds nothing. Example: "abc", width
        // 5, '.' gives "abc.." left aligned or "..abc" right aligned.
        StringBuilder fill = prepareString(width - str.length(), fillChar);
        if (leftAlign)
        {
            return str + fill;
        }
        return fill + str;
    }

    /**
     * Pads a text on the left (right aligned) up to a minimum width.
     *
     * @param data the text; <code>null</code> counts as empty
     * @param width the minimum width
     * @param fillChar the fill character
     * @return the padded text
     */
    public static String getFormatedStringWidthLeft(CharSequence data, int width, char fillChar)
    {
        return getFormatedStringWidth(data, width, fillChar, false);
    }

    /**
     * Formats a text as a block of lines: each line of the text (split at new lines, and wrapped at the last blank
     * before the width, or cut hard where there is none) becomes an output line. Lines are joined by a new line,
     * every line after the first starts with the prefix.
     *
     * @param prefix the prefix of the lines
     * @param text the text; <code>null</code> counts as empty
     * @param width the maximum line width; zero or less does not wrap
     * @param prefixFirstLine <code>true</code> to put the prefix before the first line too
     * @param newLineAtEnd <code>true</code> to end the block with a new line
     * @param fillUp <code>true</code> to fill each line with blanks up to the width
     * @return the block
     */
    public static String getFormatedBlockString(String prefix, String text, int width, boolean prefixFirstLine,
                                                boolean newLineAtEnd, boolean fillUp)
    {
        // The new line is the suffix, so newLineAtEnd decides whether the last line gets one.
        return getFormatedBlockString(prefix, text, "\n", width, prefixFirstLine, newLineAtEnd, fillUp, ' ');
    }

    /**
     * Formats a text as a block of lines: each line of the text (split at new lines, and wrapped at the last blank
     * before the width, or cut hard where there is none) becomes an output line. Each line but the last ends with
     * the suffix, every line after the first starts with the prefix.
     *
     * @param prefix the prefix of the lines
     * @param text the text; <code>null</code> counts as empty
     * @param suffix the end of the lines (it holds the new line)
     * @param width the maximum line width; zero or less does not wrap
     * @param prefixFirstLine <code>true</code> to put the prefix before the first line too
     * @param suffixAtEnd <code>true</code> to end the last line with the suffix too
     * @param fillUp <code>true</code> to fill each line with the fill character up to the width
     * @param fillChar the fill character
     * @return the block
     */
    public static String getFormatedBlockString(String prefix, String text, String suffix, int width,
                                                boolean prefixFirstLine, boolean suffixAtEnd, boolean fillUp,
                                                char fillChar)
    {
        // wrapLines gives at least one line, so an empty or null text still yields one line, which
        // is prefixed and filled like any other.
        List<String> lines = wrapLines(text, width);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lines.size(); i++)
        {
            if ((i > 0 || prefixFirstLine) && prefix != null)
            {
                result.append(prefix);
            }
            if (fillUp)
            {
                // With width zero or less, no fill is added.
                result.append(getFormatedStringWidth(lines.get(i), width, fillChar, true));
            }
            else
            {
                result.append(lines.get(i));
            }
            // The suffix separates lines, and follows the last line only with suffixAtEnd.
            // Example: text "a\nb", prefix "> ", suffix "\n", prefixFirstLine false gives "a\n>
            // b".
            if ((i < lines.size() - 1 || suffixAtEnd) && suffix != null)
            {
                result.append(suffix);
            }
        }
        return result.toString();
    }

    /**
     * Formats a header entry: prefix, the name filled up to its width, ": " and the value. Further value lines
     * start with the prefix and blanks up to the value column.
     *
     * @param prefix the line prefix
     * @param name the name
     * @param nameWidth the width of the name column
     * @param value the value; <code>null</code> counts as empty
     * @param valueWidth the width of the value column
     * @param wrap <code>true</code> to wrap the value at the value width
     * @param rightAlign <code>true</code> to fill the value on the left up to the value width (right aligned)
     * @param newLineAtEnd <code>true</code> to end the entry with a new line
     * @return the entry
     */
    public static String getFormatedHeaderData(String prefix, String name, int nameWidth, String value,
                                               int valueWidth, boolean wrap, boolean rightAlign,
                                               boolean newLineAtEnd)
    {
        String p = prefix == null ? "" : prefix;
        StringBuilder result = new StringBuilder(p);
        // A name longer than nameWidth is not cut. Its first value line then starts further right
        // than the indent of the later lines.
        result.append(getFormatedStringWidth(name, nameWidth, ' ', true)).append(": ");
        // The indent lines up later value lines under the first: the prefix, nameWidth blanks and
        // two more for ": ". Example: prefix "# " and nameWidth 6 give "# " followed by 8 blanks.
        String indent = p + prepareString(Math.max(0, nameWidth) + 2, ' ');
        // -1 turns wrapping off, but new lines in the value still start new lines.
        List<String> lines = wrapLines(value, wrap ? valueWidth : -1);
        for (int i = 0; i < lines.size(); i++)
        {
            if (i > 0)
            {
                result.append("\n").append(indent);
            }
            if (rightAlign)
            {
                result.append(getFormatedStringWidth(lines.get(i), valueWidth, ' ', false));
            }
            else
            {
                result.append(lines.get(i));
            }
        }
        if (newLineAtEnd)
        {
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Puts the prefix before each line of a block.
     *
     * @param block the text; <code>null</code> counts as empty
     * @param prefix the prefix
     * @return the prefixed block
     */
    public static String insertBlockString(String block, String prefix)
    {
        if (block == null || block.isEmpty())
        {
            return "";
        }
        StringBuilder result = new StringBuilder();
        int start = 0;
        while (start < block.length())
        {
            int idx = block.indexOf('\n', start);
            // end takes the '\n' along with its line, so line ends are kept and a final new line
            // gets no prefix after it. Example: "a\nb\n" with "> " gives "> a\n> b\n". A null
            // prefix is written as "null".
            int end = idx < 0 ? block.length() : idx + 1;
            result.append(prefix).append(block, start, end);
            start = end;
        }
        return result.toString();
    }

    /**
     * Converts a text to camel case: the characters '_', '-', '.' and blanks are removed and the letter after them
     * becomes upper case. All other characters stay as they are.
     *
     * @param data the text; <code>null</code> gives <code>null</code>
     * @param firstLetterUpperCase <code>true</code> to make the first letter upper case; <code>false</code> keeps it
     * @return the camel case text
     */
    public static String toCamelCase(String data, boolean firstLetterUpperCase)
    {
        if (data == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean upper = firstLetterUpperCase;
        for (int i = 0; i < data.length(); i++)
        {
            char ch = data.charAt(i);
            if (ch == '_' || ch == '-' || ch == '.' || Character.isWhitespace(ch))
            {
                // A separator asks for upper case only once something is written, unless
                // firstLetterUpperCase is set. Example: "_foo_bar" gives "fooBar" (false) and
                // "FooBar" (true). Several separators act as one, and a trailing one is dropped.
                upper = result.length() > 0 || firstLetterUpperCase;
                continue;
            }
            result.append(upper ? Character.toUpperCase(ch) : ch);
            upper = false;
        }
        return result.toString();
    }

    /**
     * Makes the first letter upper case.
     *
     * @param data the text; <code>null</code> or empty is returned as it is
     * @return the text
     */
    public static String changeFirstLetterToUpperCase(String data)
    {
        if (data == null || data.isEmpty())
        {
            return data;
        }
        return Character.toUpperCase(data.charAt(0)) + data.substring(1);
    }

    /**
     * Makes the first letter lower case.
     *
     * @param data the text; <code>null</code> or empty is returned as it is
     * @return the text
     */
    public static String changeFirstLetterToLowerCase(String data)
    {
        if (data == null || data.isEmpty())
        {
            return data;
        }
        return Character.toLowerCase(data.charAt(0)) + data.substring(1);
    }

    /**
     * Joins texts with a blank, as on a command line; a text holding a blank is put in double quotes.
     *
     * @param data the texts; <code>null</code> gives an empty text
     * @return the joined text
     */
    public static String convertToString(String[] data)
    {
        StringBuilder result = new StringBuilder();
        if (data == null)
        {
            return "";
        }
        for (int i = 0; i < data.length; i++)
        {
            if (i > 0)
            {
                result.append(' ');
            }
            // Only the blank ' ' leads to quotes; tabs do not. Example: {"a", "b c"} gives a "b
            // c". A null entry is written as "null".
            if (data[i] != null && data[i].indexOf(' ') >= 0)
            {
                result.append('"').append(data[i]).append('"');
            }
            else
            {
                result.append(data[i]);
            }
        }
        return result.toString();
    }

    /**
     * Splits a text into lines at new lines and wraps each line at the width.
     */
    private static List<String> wrapLines(String text, int width)
    {
        List<String> result = new ArrayList<String>();
        // Every '\r' is dropped first, so "\r\n" ends a line like "\n", and a lone '\r' ends none.
        for (String line : splitAsList(replace(text == null ? "" : text, "\r", ""), "\n"))
        {
            String rest = line;
            while (width > 0 && rest.length() > width)
            {
                // lastIndexOf searches down from index width, so a blank right at the width is
                // found: "aaaa bbbb" at width 4 gives "aaaa" and "bbbb".
                int cut = rest.lastIndexOf(' ', width);
                // No blank, or one only at index 0, cuts hard at the width: "abcdefgh" at width 3
                // gives "abc", "def", "gh".
                if (cut <= 0)
                {
                    result.add(rest.substring(0, width));
                    rest = rest.substring(width);
                }
                else
                {
                    result.add(rest.substring(0, cut));
                    // Only the one blank at the cut is dropped; any further blanks start the next
                    // line.
                    rest = rest.substring(cut + 1);
                }
            }
            result.add(rest);
        }
        return result;
    }
}

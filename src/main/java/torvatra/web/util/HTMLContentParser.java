package torvatra.web.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;

/**
 * Shortens HTML text to a number of visible characters. Tags are kept and do not count; an entity
 * such as <code>&amp;amp;</code> counts as one character. Elements left open by the cut are
 * closed, so the result stays well formed.
 */
public class HTMLContentParser
{
    /** Elements without end tag. */
    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area", "base", "br", "col", "embed", "hr", "img",
        "input", "link", "meta", "param", "source", "track", "wbr"));

    /**
     * Shortens the text.
     *
     * @param text the (HTML) text, can be null.
     * @param suffix the text appended when the text is cut, e.g. "..."; null for none. It counts
     *            into the length, unless it is longer than the length.
     * @param len the maximum number of visible characters.
     * @return the text if it is not longer, otherwise the cut text with the suffix and the end tags
     *         of the open elements; null for null text.
     */
    public String getShortedText(String text, String suffix, int len)
    {
        if (text == null)
        {
            return null;
        }
        String append = (suffix == null) ? "" : suffix;
        // A text that fits is returned unchanged and without the suffix; this count must treat
        // tags and entities exactly like the cutting loop below.
        if (getVisibleCount(text) <= len)
        {
            return text;
        }
        // E.g. len 10 with "..." keeps 7 visible characters plus the suffix; len 2 with "..."
        // keeps 2 characters and drops the suffix.
        int maxVisible = len - append.length();
        if (maxVisible < 0)
        {
            maxVisible = len;
            append = "";
        }

        StringBuilder result = new StringBuilder();
        Stack<String> openElements = new Stack<String>();
        int visible = 0;
        int i = 0;
        while (i < text.length())
        {
            char ch = text.charAt(i);
            if (ch == '<')
            {
                // Tags are copied before the limit check, so tags right after the last kept
                // character, such as its own end tag, still go into the result.
                int end = text.indexOf('>', i);
                if (end < 0)
                {
                    // an unclosed '<' is text
                    end = i;
                }
                else
                {
                    String tag = text.substring(i, end + 1);
                    trackElement(tag, openElements);
                    result.append(tag);
                    i = end + 1;
                    continue;
                }
            }
            if (visible >= maxVisible)
            {
                break;
            }
            // An entity is copied whole, so a cut never splits "&amp;".
            int next = nextCharacter(text, i);
            result.append(text, i, next);
            visible++;
            i = next;
        }
        // The suffix goes before the generated end tags, so it stays inside the open elements.
        result.append(append);
        while (!openElements.isEmpty())
        {
            result.append("</").append(openElements.pop()).append('>');
        }
        return result.toString();
    }

    /**
     * Counts the visible characters (tags skipped, entities as one).
     *
     * @param text the text.
     * @return the number of visible characters.
     */
    private static int getVisibleCount(String text)
    {
        int count = 0;
        int i = 0;
        while (i < text.length())
        {
            char ch = text.charAt(i);
            if (ch == '<')
            {
                int end = text.indexOf('>', i);
                if (end >= 0)
                {
                    i = end + 1;
                    continue;
                }
            }
            int next = nextCharacter(text, i);
            count++;
            i = next;
        }
        return count;
    }

    /**
     * @param text the text.
     * @param i the position of a visible character.
     * @return the position after it; an entity like "&amp;amp;" (up to 10 characters, no blank) is one character.
     */
    private static int nextCharacter(String text, int i)
    {
        if (text.charAt(i) == '&')
        {
            int semicolon = text.indexOf(';', i);
            int blank = text.indexOf(' ', i);
            // The ';' must be at most 10 positions after the '&', with at least one character
            // between and no blank before it; otherwise the '&' is one plain character, e.g. "&;"
            // counts as two.
            if ((semicolon > i + 1) && (semicolon - i <= 10) && ((blank < 0) || (blank > semicolon)))
            {
                return semicolon + 1;
            }
        }
        return i + 1;
    }

    /**
     * Keeps the stack of open elements up to date.
     *
     * @param tag the tag including '&lt;' and '&gt;'.
     * @param openElements the open elements.
     */
    private void trackElement(String tag, Stack<String> openElements)
    {
        if (tag.startsWith("<!") || tag.startsWith("<?") || tag.endsWith("/>"))
        {
            // comment, declaration, processing instruction or empty element
            return;
        }
        boolean endTag = tag.startsWith("</");
        int start = endTag ? 2 : 1;
        int end = start;
        // The name ends at the first character other than a letter, digit, ':' or '-', e.g. "<DIV
        // class=x>" gives "div"; lowercasing lets it match "</div>".
        while ((end < tag.length()) && (Character.isLetterOrDigit(tag.charAt(end)) || tag.charAt(end) == ':' || tag.charAt(end) == '-'))
        {
            end++;
        }
        String name = tag.substring(start, end).toLowerCase(Locale.ENGLISH);
        // Void elements are never pushed, so "<br>" without a slash gets no "</br>".
        if (name.length() == 0 || VOID_ELEMENTS.contains(name))
        {
            return;
        }
        if (endTag)
        {
            // closes the innermost open element of that name (and all opened inside it)
            int pos = openElements.lastIndexOf(name);
            // An end tag without a matching open element is ignored; with [div, b, i] open, "</b>"
            // leaves [div].
            if (pos >= 0)
            {
                while (openElements.size() > pos)
                {
                    openElements.pop();
                }
            }
        }
        else
        {
            openElements.push(name);
        }
    }
}

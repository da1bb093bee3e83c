package torvatra.parser.language.oo.java;

import java.util.Stack;

/**
 * Records nested blocks of a scanned content by their byte positions. {@link #start(int)} opens a
 * block, {@link #end(int)} closes the innermost open block, which becomes the current block; its
 * text is read by {@link #getCurrentContentBlock(boolean, boolean, boolean, boolean, boolean)}.
 */
public class ContentStack
{
    /** The content as the scanner reads it. */
    private final byte[] content;

    /** The start positions of the open blocks. */
    private final Stack<Integer> startPositions;

    /** The start of the last closed block, or -1. */
    private int currentStart;

    /** The end (exclusive) of the last closed block, or -1. */
    private int currentEnd;

    /**
     * Constructor.
     *
     * @param content the scanned content
     */
    public ContentStack(String content)
    {
        // Block positions are byte offsets into this platform-charset encoding, so with multibyte
        // characters they differ from String char indexes.
        this.content = (content == null) ? new byte[0] : content.getBytes();
        this.startPositions = new Stack<Integer>();
        this.currentStart = -1;
        this.currentEnd = -1;
    }

    /**
     * Opens a block.
     *
     * @param position the start position
     */
    public void start(int position)
    {
        startPositions.push(Integer.valueOf(position));
    }

    /**
     * Closes the innermost open block, which becomes the current block. Without an open block
     * nothing happens.
     *
     * @param position the end position (exclusive)
     */
    public void end(int position)
    {
        if (startPositions.isEmpty())
        {
            return;
        }
        // Only the last closed block is kept: closing an outer block after an inner one replaces
        // the inner one as the current block.
        currentStart = startPositions.pop().intValue();
        currentEnd = position;
    }

    /**
     * Gets the number of open blocks.
     *
     * @return the number of open blocks
     */
    public int size()
    {
        return startPositions.size();
    }

    /**
     * Checks if no block is open.
     *
     * @return true if no block is open
     */
    public boolean isEmpty()
    {
        return startPositions.isEmpty();
    }

    /**
     * Checks if a block was closed, so that there is a current block.
     *
     * @return true if there is a current block
     */
    public boolean hasCurrentPosition()
    {
        // Both positions stay -1 until the first end with an open block.
        return currentStart >= 0 && currentEnd >= 0;
    }

    /**
     * Gets the text of the current block.
     *
     * @param ignoreBracketAtStartAndEnd drop a bracket, brace or parenthesis at the start and the end
     * @param ignoreHeadingAndTrailingNewlines drop heading and trailing newlines
     * @param ignoreHeadingAndTrailingCR drop heading and trailing carriage returns
     * @param ignoreHeadingAndTrailingTabs drop heading and trailing tabs
     * @param ignoreHeadingAndTrailingBlanks drop heading and trailing blanks
     * @return the text, or an empty string if there is no current block
     */
    public String getCurrentContentBlock(boolean ignoreBracketAtStartAndEnd, boolean ignoreHeadingAndTrailingNewlines,
                                         boolean ignoreHeadingAndTrailingCR, boolean ignoreHeadingAndTrailingTabs,
                                         boolean ignoreHeadingAndTrailingBlanks)
    {
        if (!hasCurrentPosition())
        {
            return "";
        }
        // Positions are clamped to the content: an end beyond the content is cut to its length,
        // and an end before the start gives an empty text, e.g. start 5 and end 3.
        int start = Math.max(0, Math.min(currentStart, content.length));
        int end = Math.max(start, Math.min(currentEnd, content.length));
        // The bracket kinds need not match: "{a}" gives "a", and "(a]" also loses both. At least 2
        // bytes are needed, so a lone "{" is kept.
        if (ignoreBracketAtStartAndEnd && end - start >= 2 && isOpeningBracket(content[start])
            && isClosingBracket(content[end - 1]))
        {
            start++;
            end--;
        }
        // Brackets are removed before the trimming, so " {a} " keeps its braces when its blanks
        // are within the block.
        while (start < end && isIgnored(content[start], ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
            ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks))
        {
            start++;
        }
        while (end > start && isIgnored(content[end - 1], ignoreHeadingAndTrailingNewlines, ignoreHeadingAndTrailingCR,
            ignoreHeadingAndTrailingTabs, ignoreHeadingAndTrailingBlanks))
        {
            end--;
        }
        // The bytes are decoded with the platform default charset, the same one that encoded them.
        return new String(content, start, end - start);
    }

    /**
     * Checks for an opening bracket.
     *
     * @param b the byte
     * @return true for <code>{ ( [ &lt;</code>
     */
    private static boolean isOpeningBracket(byte b)
    {
        return b == '{' || b == '(' || b == '[' || b == '<';
    }

    /**
     * Checks for a closing bracket.
     *
     * @param b the byte
     * @return true for <code>} ) ] &gt;</code>
     */
    private static boolean isClosingBracket(byte b)
    {
        return b == '}' || b == ')' || b == ']' || b == '>';
    }

    /**
     * Checks if a heading or trailing byte is dropped.
     *
     * @param b the byte
     * @param newlines drop newlines
     * @param cr drop carriage returns
     * @param tabs drop tabs
     * @param blanks drop blanks
     * @return true if dropped
     */
    private static boolean isIgnored(byte b, boolean newlines, boolean cr, boolean tabs, boolean blanks)
    {
        return (newlines && b == '\n') || (cr && b == '\r') || (tabs && b == '\t') || (blanks && b == ' ');
    }
}

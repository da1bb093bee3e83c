/*
 * Checks that CommentParser turns a Javadoc block into one untagged entry for the main text
 * followed by one entry per @tag, and that consecutive // lines become a single entry whose
 * description joins them with newlines.
 */
package torvatra.parser.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import torvatra.model.ICommentLine;

/**
 * CommentParser splits a Javadoc comment into its main text and its @tag items.
 */
public class CommentParserTest
{
  @Test
  public void splitsJavadocIntoTextAndTags()
  {
    CommentParser parser = new CommentParser();
    // The blank " *" line between text and tags yields no entry of its own, so three entries
    // result.
    List<ICommentLine> lines = parser.parse("/**\n * Adds two numbers.\n *\n * @param a the first {@link Integer}\n * @return the sum\n */");

    assertFalse(parser.hasErrors());
    assertEquals(3, lines.size());
    assertNull(lines.get(0).getTag());
    assertTrue(lines.get(0).getDescription().contains("Adds two numbers."));
    // The @ sign is removed before comparing, so the check holds whether or not getTag keeps it.
    assertEquals("param", lines.get(1).getTag().replace("@", ""));
    assertTrue(lines.get(1).getDescription().contains("a the first {@link Integer}"));
    assertEquals("return", lines.get(2).getTag().replace("@", ""));
    assertEquals("the sum", lines.get(2).getDescription().trim());
  }

  @Test
  public void keepsEveryLineOfALineComment()
  {
    CommentParser parser = new CommentParser();
    // The // markers and the blank after them are stripped from each line.
    List<ICommentLine> lines = parser.parse("// first line\n// second line");

    assertEquals(1, lines.size());
    assertEquals("first line\nsecond line", lines.get(0).getDescription());
  }
}

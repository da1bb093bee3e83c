/*
 * Checks getShortedText. It cuts text to a visible length and closes any tags left open. The flag
 * decides whether "..." is counted and added, and text within the limit comes back unchanged.
 */
package torvatra.web.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Shortening (HTML) text.
 */
public class WebTextUtilsTest
{
  @Test
  public void shortensVisibleTextAndClosesOpenTags()
  {
    WebTextUtils utils = WebTextUtils.getInstance();
    // With the flag set, 5 letters of "Hello" plus "..." fill the limit of 8, and </b> is still
    // closed.
    assertEquals("<b>Hello...</b>", utils.getShortedText("<b>Hello world</b>", 8, true));
    // Entities count as one character and tags as none: "a & b" (5) plus "cd" (2) reaches 7.
    assertEquals("<p>a &amp; b<br>cd</p>", utils.getShortedText("<p>a &amp; b<br>cdef</p>", 7, false));
    assertEquals("short", utils.getShortedText("short", 8, true));
  }
}

package torvatra.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import torvatra.exception.ReadOnlyModeException;
import torvatra.model.IComment;
import torvatra.model.IStereotype;

/**
 * Tests comments with tags and meta data with stereotypes.
 */
public class CommentImplTest
{
  /**
   * Job 3: a parsed comment keeps its text and its tags; tagged lines are found, removed and sorted
   * by their key.
   */
  @Test
  public void commentKeepsTextAndTags()
  {
    // The two @param tags are out of key order (b before a), so sort has something to reorder.
    IComment comment = new CommentImpl("/**\n * Reads a row.\n * @param b the b\n * @param a the a\n * @return the row\n */");

    assertEquals("Reads a row.", comment.getComment());
    // A tagged line is found by tag and key, and its value is the text after the key.
    assertEquals("the a", comment.getComment("@param", "a"));
    assertTrue(comment.containsAndIsNotEmpty("@return"));

    comment.sort(Arrays.asList(new StringModelElementReferenceImpl("a"), new StringModelElementReferenceImpl("b")));
    // With a null key the first @param line comes back whole, key included; after sorting by the
    // given references that is "a".
    assertEquals("a the a", comment.getComment("@param", null));

    comment.remove("@param", "a");
    assertNull(comment.getComment("@param", "a"));
    assertEquals("the b", comment.getComment("@param", "b"));
    assertFalse(comment.isOnlySeeComment());
  }

  /**
   * Job 3: the meta data keeps stereotypes by their full qualified name, refuses a duplicate and
   * refuses changes once read only.
   */
  @Test
  public void metaDataKeepsStereotypes()
  {
    MetaDataReferencesImpl metaData = new MetaDataReferencesImpl();
    // Stereotypes are stored by full qualified name, and the simple name is the last segment, as
    // in "DTO".
    metaData.addStereotype(new StereotypeImpl("torvatra.stereotype.DTO", null));

    assertTrue(metaData.hasStereotype("torvatra.stereotype.DTO"));
    IStereotype s = metaData.getStereotype("torvatra.stereotype.DTO");
    assertEquals("DTO", s.getName());
    try
    {
      // A second stereotype with the same full qualified name is refused with
      // IllegalArgumentException.
      metaData.addStereotype(new StereotypeImpl("torvatra.stereotype.DTO", null));
      throw new AssertionError("duplicate accepted");
    }
    catch (IllegalArgumentException e)
    {
      // expected
    }
    // After readOnly every add throws ReadOnlyModeException, even for a name not yet present.
    metaData.readOnly();
    try
    {
      metaData.addStereotype(new StereotypeImpl("torvatra.stereotype.DAO", null));
      throw new AssertionError("read only meta data changed");
    }
    catch (ReadOnlyModeException e)
    {
      // expected
    }
  }
}

/*
 * Compares the stereotype sets of two metadata holders between model versions 1 and 2, then checks
 * where each result is recorded. A stereotype only in the first set gets a REMOVED result under
 * version 2, and a shared one records nothing. A stereotype only in the second set gives an ADDED
 * result stored on the first holder, pointing to the new element. Two differently named
 * stereotypes compared directly give CHANGED.
 */
package torvatra.model.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import torvatra.model.IModelVersion;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.ModelVersionImpl;
import torvatra.model.impl.StereotypeImpl;
import torvatra.util.version.Version;

/**
 * Tests the comparison of two versions of model elements.
 */
public class ModelCompareHelperTest
{
  /**
   * Job 3: comparing the stereotypes of version 1 with those of version 2 reports the removed and
   * the added one; a renamed element is reported as changed.
   */
  @Test
  public void twoVersionsReportAddedRemovedAndChanged()
  {
    IModelVersion v1 = new ModelVersionImpl(new Version(1, 0, 0), null, null, null, null);
    IModelVersion v2 = new ModelVersionImpl(new Version(2, 0, 0), null, null, null, null);
    // Results are looked up below by v2, the later version of this status.
    ModelElementCompareStatus status = new ModelElementCompareStatus(v1, v2);
    MetaDataReferencesImpl m1 = new MetaDataReferencesImpl();
    m1.addStereotype(new StereotypeImpl("s.A", null));
    m1.addStereotype(new StereotypeImpl("s.B", null));
    MetaDataReferencesImpl m2 = new MetaDataReferencesImpl();
    m2.addStereotype(new StereotypeImpl("s.B", null));
    m2.addStereotype(new StereotypeImpl("s.C", null));

    // Elements are matched by name: s.A only in m1, s.B in both, s.C only in m2.
    assertTrue(ModelCompareHelper.getInstance().compare(status, m1, m1.getStereotypes(), m2, m2.getStereotypes(), ModelCompareElementType.NAME));

    assertEquals(CompareStatusType.REMOVED, m1.getStereotype("s.A").getModelElementVersionStatus(v2).get(0).getStatus().getStatus());
    // A stereotype that matched unchanged has null here, not an empty list.
    assertNull(m1.getStereotype("s.B").getComparedModelVersions());
    // s.C has no counterpart in m1, so its ADDED result is stored on the holder m1.
    List<IModelElementCompareResult> added = m1.getModelElementVersionStatus(v2);
    assertEquals(1, added.size());
    assertEquals(CompareStatusType.ADDED, added.get(0).getStatus().getStatus());
    assertSame(m2.getStereotype("s.C"), ((ModelElementCompareResult)added.get(0)).getElement2());

    StereotypeImpl x = new StereotypeImpl("s.X", null);
    // Comparing two stereotypes directly with different names yields a CHANGED result on the first
    // one.
    assertTrue(x.compareModel(status, new StereotypeImpl("s.Y", null)));
    assertEquals(CompareStatusType.CHANGED, x.getModelElementVersionStatus(v2).get(0).getStatus().getStatus());
  }
}

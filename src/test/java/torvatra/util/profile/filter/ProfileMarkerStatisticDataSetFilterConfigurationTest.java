/*
 * Tests the sort order syntax: terms such as most_expensive(25%), std_dev(>10) and call_num(>3),
 * joined with "+". They are applied to four data sets built from call times. parse accepts any
 * case and spacing but normalises them for toConfiguration and equals. filter returns the sets
 * that the terms pick, in term order, and malformed text raises IllegalArgumentException.
 */
package torvatra.util.profile.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import torvatra.util.profile.ProfileMarkerFactory;
import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet;

/**
 * The sort order syntax of the profile report.
 */
public class ProfileMarkerStatisticDataSetFilterConfigurationTest
{
  /**
   * Creates a data set for a new marker and adds each time as one call.
   */
  private static ProfileMarkerStatisticDataSet dataSet(String name, long... times)
  {
    ProfileMarkerStatisticDataSet set = new ProfileMarkerStatisticDataSet(ProfileMarkerFactory.getInstance().createProfileMarker(name));
    for (long t : times)
    {
      set.add(t);
    }
    return set;
  }

  private static List<String> names(List<ProfileMarkerStatisticDataSet> list)
  {
    List<String> result = new ArrayList<String>();
    for (ProfileMarkerStatisticDataSet s : list)
    {
      // Reads each name back through the histogram identifier, since that is where the data set
      // keeps its marker.
      result.add(s.getHistogram().getHistogramIdentifier().getProfileMarkerName());
    }
    return result;
  }

  @Test
  public void termsSelectInTheirOrderAndAreJoined()
  {
    // sums: exp 100, wide 60 (std dev 20), many 6 (4 calls), once 2
    List<ProfileMarkerStatisticDataSet> list = Arrays.asList(dataSet("once", 2), dataSet("many", 1, 1, 2, 2), dataSet("wide", 10, 50), dataSet("exp", 100));

    // Upper case and extra spaces are accepted, and toConfiguration prints them in lower case with
    // " + " between terms.
    ProfileMarkerStatisticDataSetFilterConfiguration config = ProfileMarkerStatisticDataSetFilterConfiguration.parse(" MOST_EXPENSIVE( 25% )+std_dev(>10) + call_num(>3)");
    assertEquals("most_expensive(25%) + std_dev(>10) + call_num(>3)", config.toConfiguration());
    // exp (sum 100) comes from the first term, wide (std dev 20) from the second, and many (4
    // calls) from the third. once, with one call of 2, matches none.
    assertEquals(Arrays.asList("exp", "wide", "many"), names(config.filter(list)));

    // Without an argument, most_expensive keeps all four sets, ordered by sum: 100, 60, 6, 2.
    assertEquals(Arrays.asList("exp", "wide", "many", "once"), names(ProfileMarkerStatisticDataSetFilterConfiguration.parse("most_expensive").filter(list)));
    assertEquals(config, ProfileMarkerStatisticDataSetFilterConfiguration.parse("most_expensive(25%)+std_dev(>10)+call_num(>3)"));
  }

  @Test
  public void invalidSyntaxIsRejected()
  {
    // Each must fail: a trailing "+", an unknown term, a call_num bound without ">", and std_dev
    // given 120%.
    for (String invalid : new String[] {"most_expensive +", "slowest", "call_num(5)", "std_dev(120%)"})
    {
      try
      {
        ProfileMarkerStatisticDataSetFilterConfiguration.parse(invalid);
        fail(invalid);
      }
      catch (IllegalArgumentException e)
      {
        // expected
      }
    }
  }
}

package torvatra.model.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/**
 * Tests the model filter by name pattern and date range.
 */
public class ModelFilterImplTest
{
  /**
   * Job 3: a name must match the include pattern and not the ignore pattern; a date must lie in the
   * range, both ends included.
   */
  @Test
  public void selectsByNamePatternAndDate()
  {
    ModelFilterImpl filter = new ModelFilterImpl();
    filter.setIncludePattern("*.sql");
    // A name that matches the include pattern is still rejected when it also matches the ignore
    // pattern, as drop_table.sql is.
    filter.setIgnorePattern("drop_.*");
    filter.setFromDate(new Date(1000L));
    filter.setToDate(new Date(2000L));

    assertTrue(filter.isSelected("create_table.sql"));
    assertFalse(filter.isSelected("drop_table.sql"));
    assertFalse(filter.isSelected("table.xml"));
    // Both date bounds are included: 1000 and 2000 ms pass, and 2001 ms does not.
    assertTrue(filter.isSelected(new Date(1000L)));
    assertTrue(filter.isSelected(new Date(2000L)));
    assertFalse(filter.isSelected(new Date(2001L)));
  }
}

package torvatra.model.oo.impl.reference;

import torvatra.util.StringHelper;

/**
 * Reformats the original rule identification information. (e.g. from toplevel to TopLevel)
 *
 *
 */
public class CamelCaseReferenceFormatter implements IReferenceIdentifierFormatter
{

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.impl.reference.IReferenceIdentifierFormatter#format(java.lang.String)
   */
  @Override
  public String format(String name)
  {
    // A null name is returned as null instead of reaching StringHelper.
    if (name == null)
    {
      return null;
    }
    // Non-null names go to StringHelper.toCamelCase with the flag true.
    return StringHelper.toCamelCase(name, true);
  }

}

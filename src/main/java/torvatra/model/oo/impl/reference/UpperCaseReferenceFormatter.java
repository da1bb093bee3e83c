package torvatra.model.oo.impl.reference;

/**
 * Reformats the original rule identification information. (e.g. from topLevel to TOPLEVEL)
 *
 *
 */
public class UpperCaseReferenceFormatter implements IReferenceIdentifierFormatter
{

  /**
   * {@inheritDoc}
   * @see  torvatra.model.oo.impl.reference.IReferenceIdentifierFormatter#format(java.lang.String)
   */
  @Override
  public String format(String name)
  {
    // No null check, so a null name throws NullPointerException. Uses the default locale.
    return name.toUpperCase();
  }

}

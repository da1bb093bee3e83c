package torvatra.model.impl.dependency.chooser;

import torvatra.model.dependency.IDependencyReferenceChooser;

/**
 * The default dependency reference chooser.
 */
public class DefaultDependencyReferenceChooserImpl implements IDependencyReferenceChooser
{
  /**
   * Creates the chooser.
   */
  public DefaultDependencyReferenceChooserImpl()
  {
  }
}

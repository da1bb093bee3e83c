package torvatra.model.oo.metadata;

import torvatra.model.oo.base.IMethod;

/**
 * A method of a meta data (annotation) declaration, which may have a default value.
 */
public interface IMetaDataMethod extends IMethod
{
  /**
   * Gets the default value.
   * 
   * @return the default value or null
   */
  String getDefaultValue();

  /**
   * Sets the default value.
   * 
   * @param defaultValue the default value
   */
  void setDefaultValue(String defaultValue);

  /**
   * Clones the method.
   * 
   * @return the clone
   */
  @Override
  IMetaDataMethod clone();
}

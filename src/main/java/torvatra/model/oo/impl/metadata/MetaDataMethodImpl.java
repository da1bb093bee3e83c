/*
 * Models an annotation member method as a MethodImpl plus an optional default value string. The
 * default value is appended by toString and is included in equals and hashCode.
 */
package torvatra.model.oo.impl.metadata;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.metadata.IMetaDataMethod;

public class MetaDataMethodImpl extends MethodImpl implements IMetaDataMethod
{

  private static final long serialVersionUID = 2010981997234201892L;

  private String defaultValue;

  public MetaDataMethodImpl(String name, IDeclarationType returnType, IModifiers modifiers, IMetaDataReferences metaData, String defaultValue,
      IModelElement parent)
  {
    super(name, null, returnType, modifiers, metaData, parent);

    this.defaultValue = defaultValue;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String defaultValue)
  {
    checkReadOnlyMode();

    this.defaultValue = defaultValue;
  }

  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (defaultValue != null)
    {
      // With a default value the hash is 1000003 * superHash + valueHash; without one it equals
      // the superclass hash.
      result = PRIME * result + defaultValue.hashCode();
    }
    return result;
  }

  @Override
  public String toString()
  {
    if (defaultValue != null)
    {
      // A default value of 5 gives the superclass text followed by " default 5;".
      return super.toString() + " default " + defaultValue + ";";
    }
    else
    {
      return super.toString();
    }
  }

  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    // The cast relies on super.equals having returned false for objects that are not
    // MetaDataMethodImpl.
    MetaDataMethodImpl other = (MetaDataMethodImpl) oth;
    if (defaultValue == null)
    {
      if (other.defaultValue != null)
      {
        return false;
      }
    }
    else if (!defaultValue.equals(other.defaultValue))
    {
      return false;
    }
    return true;
  }

  public List<IModelElementReference> getReferences()
  {
    return super.getReferences();
  }

  public MetaDataMethodImpl clone()
  {
    MetaDataMethodImpl sym = (MetaDataMethodImpl) super.clone();
    if (defaultValue != null)
    {
      // Strings are immutable, so the clone shares the same default value.
      sym.defaultValue = defaultValue;
    }
    return sym;
  }
}

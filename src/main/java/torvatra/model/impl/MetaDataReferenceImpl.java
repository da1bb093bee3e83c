/*
 * Holds a named metadata reference with an optional map from parameter keys to value lists and an
 * optional set of child references. Both containers stay null until the first addParameter or
 * addChild call creates them, so null means nothing was ever added. Each of the three add methods
 * calls checkReadOnlyMode before touching them. toString renders the reference as "@name(
 * children, key = value )", while equals, hashCode and clone extend the superclass versions with
 * both containers.
 */
package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.model.IMetaDataReference;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Meta data implementation with the meaning of enhancing the current model with some construct information.
 */
public class MetaDataReferenceImpl
  extends AbstractModelElementReferenceImpl
  implements IMetaDataReference
{
  /** The serialization version identifier */
  private static final long serialVersionUID = 2298793136683876341L;

  /** stores the parameters for this meta data reference */
  private Map<String, List<String>> parameters = null;

  /** Stores the information about the child element metadata references */
  private List<IMetaDataReference> childObjects = null;

  /**
   * Creates a metadata reference object.
   * 
   * @param metaDataReference
   *          define the name of the metadata content which should be used for enhance this model
   * @param parent
   *          defines the parent of the metadata reference object, this should be a model element
   */
  public MetaDataReferenceImpl(String metaDataReference, IModelElement parent) {
    super(metaDataReference, parent);
  }

  /**
   * Returns true if this meta data object is empty, otherwise false.
   * 
   * @return true if this meta data object is empty, otherwise false
   */
  public boolean isEmpty()
  {
    // An added key with an empty value list still counts, so isEmpty is false after
    // addParameter("k").
    if (parameters == null)
    {
      return true;
    }
    return parameters.isEmpty();
  }

  /** {@inheritDoc} */
  public void addParameter(String key)
  {
    checkReadOnlyMode();
    if (parameters == null)
    {
      parameters = new NaturalOrderMap<String, List<String>>();
    }
    // A null key is stored under the empty string, and an existing key is replaced by a fresh
    // empty list.
    if (key == null)
    {
      parameters.put("", new ArrayList<String>());
    }
    else
    {
      parameters.put(key, new ArrayList<String>());
    }
  }

  /** {@inheritDoc} */
  public void addParameter(String key, String... v)
  {
    checkReadOnlyMode();
    if (parameters == null)
    {
      parameters = new NaturalOrderMap<String, List<String>>();
    }
    // A null array and null elements are dropped, so addParameter("k", "a", null, "b") stores [a,
    // b] and a null array stores an empty list.
    List<String> value = new ArrayList<String>();
    if (v != null)
    {
      for (int i = 0; i < v.length; i++)
      {
        if (v[i] != null)
        {
          value.add(v[i]);
        }
      }
    }
    if (key == null)
    {
      parameters.put("", value);
    }
    else
    {
      parameters.put(key, value);
    }
  }

  /** {@inheritDoc} */
  public boolean containsKey(String key)
  {
    if (parameters == null)
    {
      return false;
    }
    return parameters.containsKey(key);
  }

  /** {@inheritDoc} */
  public List<String> getValue(String key)
  {
    if (parameters == null)
    {
      return null;
    }
    return parameters.get(key);
  }

  /** {@inheritDoc} */
  public boolean containsValue(List<String> valueList)
  {
    if (parameters == null)
    {
      return false;
    }
    return parameters.containsValue(valueList);
  }

  /** {@inheritDoc} */
  public Map<String, List<String>> getParameters()
  {
    // Returns the stored map itself rather than a copy, and null until a parameter has been added.
    return parameters;
  }

  /** {@inheritDoc} */
  public void addChild(IMetaDataReference ref)
  {
    checkReadOnlyMode();
    if (childObjects == null)
    {
      childObjects = new NaturalOrderSet<IMetaDataReference>();
    }
    // Skips a reference equal to one already in the set, so adding the same child twice keeps one
    // entry.
    if (!childObjects.contains(ref))
    {
      childObjects.add(ref);
    }
  }

  /**
   * Returns the list of child meta data references.
   * 
   * @return the child meta data references
   */
  public List<IMetaDataReference> getChildMetaDataReferences()
  {
    return childObjects;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("@" + getName());

    // Parentheses only wrap non-empty content, so a reference with no children and no parameters
    // prints as just "@name".
    boolean appendParent = ((childObjects != null) || ((parameters != null) && (!parameters.isEmpty())));
    if (appendParent)
    {
      buffer.append("( ");
    }

    // Children come first, each rendered by its own toString and separated by commas, and the
    // parameters follow. Name M with child @C and parameter a=[x] prints "@M( @C, a = x )".
    if (childObjects != null)
    {
      boolean firstTime = true;
      for (IMetaDataReference r : childObjects)
      {
        if (!firstTime)
        {
          buffer.append(", ");
        }
        else
        {
          firstTime = false;
        }
        buffer.append(r.toString());
      }
    }

    if ((parameters != null) && (!parameters.isEmpty()))
    {
      boolean firstTime = true;
      for (String key : parameters.keySet())
      {
        if (!firstTime)
        {
          buffer.append(", ");
        }
        else
        {
          firstTime = false;
        }
        buffer.append(key + "");

        List<String> valueList = parameters.get(key);
        // The value part appears only when the first value is non-blank: ["x"] gives "k = x",
        // ["x", "y"] gives "k = { x, y }", and [] or [" "] gives just "k". Empty later values
        // leave nothing between their commas.
        if (valueList != null && valueList.size() > 0 && (valueList.get(0) != null && valueList.get(0).trim().length() > 0))
        {
          buffer.append(" = ");
          if (valueList.size() > 1)
          {
            buffer.append("{ ");
          }
          int i = 0;
          for (String value : valueList)
          {
            if (i > 0)
            {
              buffer.append(", ");
            }
            if (value != null && value.length() > 0)
            {
              buffer.append(value);
            }
            else
            {
              buffer.append("");
            }
            i++;
          }
          if (valueList.size() > 1)
          {
            buffer.append(" }");
          }
        }
      }
    }

    if (appendParent)
    {
      buffer.append(" )");
    }

    return buffer.toString();
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    int PRIME = 1000003;
    // Starts from the superclass hash and folds in the parameter map and child set, leaving the
    // result unchanged for a null container.
    int result = super.hashCode();
    if (parameters != null)
    {
      result = PRIME * result + parameters.hashCode();
    }
    if (childObjects != null)
    {
      result = PRIME * result + childObjects.hashCode();
    }
    return result;
  }

  /** {@inheritDoc} */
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

    MetaDataReferenceImpl other = (MetaDataReferenceImpl) oth;
    if (parameters == null)
    {
      if (other.parameters != null)
      {
        return false;
      }
    }
    else
    {
      if (!parameters.equals(other.parameters))
      {
        return false;
      }
    }

    if (childObjects == null)
    {
      if (other.childObjects != null)
      {
        return false;
      }
    }
    else
    {
      if (!childObjects.equals(other.childObjects))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Clones the complete model element object.
   * 
   * @return the cloned object
   */
  @Override
  public MetaDataReferenceImpl clone() {
    MetaDataReferenceImpl sym = (MetaDataReferenceImpl) super.clone();
    if (parameters != null)
    {
      // The clone gets its own map and set, but they hold the same value lists and child objects
      // as this one, so changing a value list shows in both.
      sym.parameters = new NaturalOrderMap<String, List<String>>();
      sym.parameters.putAll(parameters);
    }
    if (childObjects != null)
    {
      sym.childObjects = new NaturalOrderSet<IMetaDataReference>();
      sym.childObjects.addAll(childObjects);
    }
    return sym;
  }

  /** {@inheritDoc} */
  public List<IModelElementReference> getReferences()
  {
    // Passes the child references to addReference on each call before returning the internal
    // reference list.
    addReference(childObjects);
    return getInternalReferences();
  }
}

/*
 * Keeps the schema types of a definition grouped by service name, with one list of types per
 * service. addType creates a service's list the first time a type is added for it and makes this
 * object each type's parent. Lookups scan the service's list by type name and return the first
 * match. The namespace prefix of a service comes from the first type in its list. clone,
 * getReferences and readOnly each walk every list.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.ITypes;
import torvatra.util.NaturalOrderMap;

/**
 * Implementation of {@link ITypes}: the type lists by service name, in the order they were added.
 */
public class TypesImpl extends AbstractWebserviceModelElementReferenceImpl implements ITypes
{
  /** the serial version id */
  private static final long serialVersionUID = -3504829384405528866L;

  /** the types by service name */
  private Map<String, List<IType>> types;

  /**
   * Creates empty types.
   */
  public TypesImpl()
  {
    super("types", null);
    // The map is created here and never set to null, so the methods below use it without null
    // checks.
    types = new NaturalOrderMap<String, List<IType>>();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#addType(java.lang.String, torvatra.model.webservice.wsdl.v12.IType)
   */
  @Override
  public IType addType(String serviceName, IType type)
  {
    checkReadOnlyMode();
    // A null type is ignored and returns null, and no list is created for the service name.
    if (type == null)
    {
      return null;
    }
    List<IType> list = types.get(serviceName);
    if (list == null)
    {
      list = new ArrayList<IType>();
      types.put(serviceName, list);
    }
    // The type is linked to this container before it is stored.
    type.setParent(this);
    list.add(type);
    return type;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#getType(java.lang.String, java.lang.String)
   */
  @Override
  public IType getType(String serviceName, String name)
  {
    List<IType> list = types.get(serviceName);
    // A null name returns null rather than matching a type without a name.
    if (list == null || name == null)
    {
      return null;
    }
    for (IType t : list)
    {
      // With duplicate names only the first one added is found.
      if (name.equals(t.getName()))
      {
        return t;
      }
    }
    return null;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#containsType(java.lang.String, java.lang.String)
   */
  @Override
  public boolean containsType(String serviceName, String name)
  {
    return getType(serviceName, name) != null;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#getTypes(java.lang.String)
   */
  @Override
  public List<IType> getTypes(String serviceName)
  {
    // Returns the stored list itself, or null for a service without types.
    return types.get(serviceName);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#getServiceNames()
   */
  @Override
  public Set<String> getServiceNames()
  {
    return types.keySet();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#getServiceNamespaceId(java.lang.String)
   */
  @Override
  public String getServiceNamespaceId(String serviceName)
  {
    List<IType> list = types.get(serviceName);
    // Only the first type counts: if its namespace has prefix "tns", the result is "tns" whatever
    // namespaces later types have.
    if (list == null || list.isEmpty() || list.get(0).getNamespace() == null)
    {
      return null;
    }
    return list.get(0).getNamespace().getPrefix();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.ITypes#hasTypes()
   */
  @Override
  public boolean hasTypes()
  {
    for (List<IType> list : types.values())
    {
      // Stops at the first non-empty list.
      if (!list.isEmpty())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Built from the map alone, so objects that are equal, and therefore have equal maps, get
    // equal hash codes.
    return types.hashCode();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    // Needs both base equality and equal maps, meaning the same service names with lists equal
    // element by element in order.
    return super.equals(oth) && types.equals(((TypesImpl)oth).types);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    return types.toString();
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public TypesImpl clone()
  {
    TypesImpl sym = (TypesImpl)super.clone();
    // New map and new lists, each holding a clone of every type, so the copy shares no list with
    // the original.
    sym.types = new NaturalOrderMap<String, List<IType>>();
    for (Map.Entry<String, List<IType>> e : types.entrySet())
    {
      List<IType> list = new ArrayList<IType>();
      for (IType t : e.getValue())
      {
        list.add(t.clone());
      }
      sym.types.put(e.getKey(), list);
    }
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    for (List<IType> list : types.values())
    {
      // Each service's list is added as one reference group, in the map's iteration order.
      addReference(list);
    }
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    for (List<IType> list : types.values())
    {
      // Every type in every list is made read-only before this container itself.
      readOnly(list);
    }
    super.readOnly();
  }
}

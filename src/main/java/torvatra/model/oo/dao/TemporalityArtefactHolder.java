package torvatra.model.oo.dao;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import torvatra.model.database.IDBAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IInterface;
import torvatra.util.KeyValueHolder;

/**
 * Holder of all generated temporality artefacts during model synchronisation.
 * 
 *
 */
public class TemporalityArtefactHolder
{
  private IInterface temporalityInterface;
  private IClass temporalityClass;
  private Map<String, IInterface> temporalTypeKeyInterfaces;
  private Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalAttributeTypes;
  private Set<IDBAttribute> temporalDBAttributeNames;
  /**
   * All fields except the configuration stay null until their setters are called.
   */
  private Map<String, KeyValueHolder<String, String>> temporalityConfiguration;
  
  /**
   * Create a new holder for the given configuration.
   * @param temporalityConfiguration the temporality configuration.
   */
  public TemporalityArtefactHolder(Map<String, KeyValueHolder<String, String>> temporalityConfiguration)
  {
    // Stored as given, not copied.
    this.temporalityConfiguration = temporalityConfiguration;
  }
  
  /**
   * Gets the temporality configuration used for this artefact holder.
   * @return the temporality configuration.
   */
  public Map<String, KeyValueHolder<String, String>> getTemporalityConfiguration()
  {
    return temporalityConfiguration;
  }
  
  /**
   * Gets the temporality interface for this class (may be null).
   * @return the temporality interface or null.
   */
  public IInterface getTemporalityInterface()
  {
    return temporalityInterface;
  }

  /**
   * Sets the temporality interface for this class (may be null).
   * @param temporalityInterface the temporality interface or null. 
   */
  public void setTemporalityInterface(IInterface temporalityInterface)
  {
    this.temporalityInterface = temporalityInterface;
  }
  
  /**
   * Gets the temporality class for this class (may be null).
   * @return the temporality class or null.
   */
  public IClass getTemporalityClass()
  {
    return temporalityClass;
  }

  /**
   * Sets the temporality class for this class (may be null).
   * @param temporalityClass the temporality class or null. 
   */
  public void setTemporalityClass(IClass temporalityClass)
  {
    this.temporalityClass = temporalityClass;
  }

  /**
   * Sets the temporality type interfaces (may be null).
   * @param temporalTypeKeyInterfaces the temporality type key interfaces or null. 
   */
  public void setTemporalityTypeInterfaces(Map<String, IInterface> temporalTypeKeyInterfaces)
  {
    this.temporalTypeKeyInterfaces = temporalTypeKeyInterfaces;
  }

  /**
   * Gets the temporality type interface (may be null).
   * @return the temporality type interfaces.
   */
  public Map<String, IInterface> getTemporalityTypeInterfaces()
  {
    return temporalTypeKeyInterfaces;
  }

  /**
   * Gets the temporal type key interface for a given type (may be null).<br>
   * The type is the unique key of the interface to access.
   * @param type the type name.
   * @return the interface or null.
   */
  public IInterface getTemporalTypeKeyInterface(String type)
  {
    // No type interfaces set yields null for every type.
    if (temporalTypeKeyInterfaces == null)
    {
      return null;
    }
    
    return temporalTypeKeyInterfaces.get(type);
  }
  

  /**
   * Sets all attributes hold by this temporality artefact holder.
   * @param temporalAttributeTypes the list of attribute to set.
   */
  public void setTemporalityAttributes(Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> temporalAttributeTypes)
  {
    // Null or empty input is ignored, and any attributes set before are kept, not cleared.
    if ((temporalAttributeTypes == null) || (temporalAttributeTypes.size() <= 0))
    {
      return;
    }
    
    this.temporalAttributeTypes = temporalAttributeTypes;

    // Rebuilt on each accepted call from every non-null key and value of the pairs. For example,
    // {"A": (s1, e1), "B": (s2, null)} gives {s1, e1, s2}. Lookups depend on the equals and
    // hashCode of IDBAttribute.
    this.temporalDBAttributeNames = new HashSet<IDBAttribute>();
    IDBAttribute attr;
    KeyValueHolder<IDBAttribute, IDBAttribute> h;
    for (String type : temporalAttributeTypes.keySet())
    {
      h = temporalAttributeTypes.get(type);
      
      attr = h.getKey();
      if (attr != null)
      {
        temporalDBAttributeNames.add(attr);
      }
      attr = h.getValue();
      if (attr != null)
      {
        temporalDBAttributeNames.add(attr);
      }
    }
  }
  
  /**
   * Checks if a given DB attribute belongs the temporal attributes for this artefact holder.
   * @param attribute the DB attribute to check.
   * @return true if the attribute is a temporal DB attribute.
   */
  public boolean containsTemporalityDBAttribute(IDBAttribute attribute)
  {
    // Before a non-empty setTemporalityAttributes call, no attribute counts as temporal.
    if (temporalDBAttributeNames == null)
    {
      return false;
    }
    
    return temporalDBAttributeNames.contains(attribute);
  }

  /**
   * Gets the temporal database attributes per type.
   * @return the map of temporal database attribute pairs.
   */
  public Map<String, KeyValueHolder<IDBAttribute, IDBAttribute>> getDBTemporalityAttributes()
  {
    return temporalAttributeTypes;
  }

  /**
   * Gets the set of temporal database attributes.
   * @return the set of temporal database attributes.
   */
  public Set<IDBAttribute> getTemporalityAttributes()
  {
    // May be null, and it is the holder's own set, not a copy.
    return temporalDBAttributeNames;
  }
  
}

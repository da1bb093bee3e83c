package torvatra.model.oo.dao;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import torvatra.model.IModelInformation;
import torvatra.model.IStereotype;
import torvatra.model.UniqueModelElement.UniqueModelIdentifier;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.impl.StereotypeImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * This class maps the OO attributes to the database attributes per class.
 * 
 */
public class DBAttributeMapping implements Serializable, Cloneable
{
  /** The input multiplier stereotype. */
  public final static IStereotype INPUT_MULTIPLIER = new StereotypeImpl("torvatra.stereotype.INPUT-MULTIPLIER", null);

  
  // ---------------------------------------------------------------------------------------
  // Global   members:   
  // ---------------------------------------------------------------------------------------
  
  private static final long serialVersionUID = 1546209649652116290L;
  
  /**
   * Optional; read lazily by isPrimitiveType(). Null means the result has not been worked out yet.
   */
  private IModelInformation modelInformation;
  private IClass clazz;
  private Set<IAttribute> attributes;
  private Set<IDBAttribute> dbAttributes;
  private Map<UniqueDBAttribute, UniqueAttribute> mapping;
  private Map<IDBAttribute, UniqueModelIdentifier> attrCounter;
  private Boolean isPrimitiveType;
  
  /**
   * Create a new DBAttributeMapping.
   * @param modelInformation the global model.
   * @param clazz the object
   */
  public DBAttributeMapping(
      IModelInformation modelInformation,
      IClass clazz)
  {
    this.modelInformation = modelInformation;
    this.clazz = clazz;
    this.isPrimitiveType = null;
    
    this.attributes = new NaturalOrderSet<IAttribute>();
    this.dbAttributes = new NaturalOrderSet<IDBAttribute>();
    this.mapping = new NaturalOrderMap<UniqueDBAttribute, UniqueAttribute>();
    this.attrCounter = new NaturalOrderMap<IDBAttribute, UniqueModelIdentifier>();
  }
  
  /**
   * Checks if the class is using primitive types.
   * @return true if the class is java.util.Date, a primitive type or a primitive object type.
   */
  public boolean isPrimitiveType()
  {
    // The result is worked out on the first call only. Later calls return the stored value.
    if (isPrimitiveType == null)
    {
      String name = clazz.getFullqualifiedName();
      
      // The name is compared without regard to case.
      if (name.equalsIgnoreCase("java.util.Date"))
      {
        // ok, this is a java.util.Date
        isPrimitiveType = true;
      }
      else
      {
        IDeclarationType t = new DeclarationTypeImpl(name);
        isPrimitiveType = (t.isPrimitiveType() || t.isPrimitiveObjectType());
      } 
    }
    
    return isPrimitiveType;
  }
  
  /**
   * Get the global model information.
   * @return the global model.
   */
  public IModelInformation getModelInformation()
  {
    return modelInformation;
  }

  /**
   * Gets the class modeled by this database entity.
   * @return the class for this database entity
   */
  public IClass getObjectClass()
  {
    return clazz;
  }
  
  /**
   * Set the class modeled by this database entity.
   * @param clazz the class for this database entity
   */
  public void setObjectClass(IClass clazz)
  {
    this.clazz = clazz;
  }
  
  /**
   * Add a new mapping between a database attribute and an attribute.
   * @param dbAttr the new database attribute
   * @param attr the attribute
   * @return true if add was ok
   */
  public boolean add(IDBAttribute dbAttr, IAttribute attr)
  {
    if (dbAttr == null || attr == null)
    {
      throw new IllegalArgumentException("Invalid object:" + dbAttr + ", " + attr);
    }
    
    // Each call for the same database attribute builds a new identifier from the one last stored
    // for it. Repeated mappings of one database attribute therefore get separate keys and do not
    // replace each other.
    UniqueModelIdentifier id = this.attrCounter.get(dbAttr);
    
    if (id == null)
    {
      id = new UniqueModelIdentifier();
    }
    else
    {
      id = new UniqueModelIdentifier(id);
    }

    this.attrCounter.put(dbAttr, id);
    add(new UniqueDBAttribute(dbAttr, id),
        new UniqueAttribute(attr, id));
    
    return true;
  }
  
  /**
   * Add a new mapping between a database attribute and an attribute.
   * @param dbAttr the new database attribute
   * @param attr the attribute
   * @return true if add was ok
   */
  public boolean add(UniqueDBAttribute dbAttr, UniqueAttribute attr)
  {
    if (dbAttr == null || attr == null)
    {
      throw new IllegalArgumentException("Invalid object:" + dbAttr + ", " + attr);
    }
    
    // Both sides must carry an identifier object. When both identifiers have a value, those values
    // must be equal. A null value on either side is accepted.
    if ((    dbAttr.getUniqueModelIdentifier() == null)
     || (    attr.getUniqueModelIdentifier() == null)
     || (    (dbAttr.getUniqueModelIdentifier().getIdentifier() != null)
         &&  (attr.getUniqueModelIdentifier().getIdentifier() != null)
         && (!dbAttr.getUniqueModelIdentifier().equals(attr.getUniqueModelIdentifier()))))
    {    
      throw new IllegalArgumentException("Invalid unique model identifer: " +
        "{" + dbAttr + "} <=> {" + attr + "}" +
        dbAttr.getUniqueModelIdentifier().getIdentifier() + "/" +
        attr.getUniqueModelIdentifier().getIdentifier() );
    }
    
    // For each database attribute, attrCounter keeps the lowest identifier value seen, and a value
    // always replaces a null one. For example, with 3 stored, an incoming 1 replaces it, while an
    // incoming 5 leaves 3 in place.
    UniqueModelIdentifier id = this.attrCounter.get(dbAttr.getModelElement());
    
    if (id == null)
    {
      id = dbAttr.getUniqueModelIdentifier();
    }
    else 
    {
      if (id.getIdentifier() == null)
      {
        if (dbAttr.getUniqueModelIdentifier().getIdentifier() != null)
        {
          id = dbAttr.getUniqueModelIdentifier();
        }
      }
      else if ((dbAttr.getUniqueModelIdentifier().getIdentifier() != null)
          && (dbAttr.getUniqueModelIdentifier().getIdentifier().intValue() < id.getIdentifier().intValue()))
      {
        id = dbAttr.getUniqueModelIdentifier();
      }
    }

    // The plain element sets hold each attribute once, however many identifiers it is mapped
    // under.
    if (!this.attributes.contains(attr.getModelElement()))
    {
      this.attributes.add(attr.getModelElement());
    }

    if (!this.dbAttributes.contains(dbAttr.getModelElement()))
    {
      this.dbAttributes.add(dbAttr.getModelElement());
    }

    this.attrCounter.put(dbAttr.getModelElement(), id);
    // An equal key replaces the attribute mapped before.
    this.mapping.put(dbAttr, attr);
    
    return true;
  }
  
  /**
   * Gets the attribute associated to the given database attribute.
   * @param dbAttr the database attribute.
   * @return the associated attribute or null if not found.
   */
  public UniqueAttribute getAttribute(UniqueDBAttribute dbAttr)
  {
    UniqueAttribute result = this.mapping.get(dbAttr);

    return result;
  }
  
  /**
   * Search for a given database attribute.
   * @param dbAttr the database attribute.
   * @return true if found.
   */
  public boolean contains(IDBAttribute dbAttr)
  {    
    // Checks the plain element set, not the keys with identifiers.
    return this.dbAttributes.contains(dbAttr);
  }
  
  /**
   * Search for a given database attribute and check for equal value (useful if DBAttribute.equals() = false and DBAttribute.hashCode == 0 
   * @param dbAttrToCheck the database attribute.
   * @return true if a similar mapping was found, false otherwise..
   */
  public boolean containsSimilarEntry(IDBAttribute dbAttrToCheck)
  {    
    // Linear scan over all keys. Name, type name, precision, scale and JDBC type must all match,
    // with null equal to null.
    for (UniqueDBAttribute dbAttr : mapping.keySet())
    {
      if (equalsObject(dbAttr.getName(), dbAttrToCheck.getName()) &&
          equalsObject(dbAttr.getModelElement().getTypeName(), dbAttrToCheck.getTypeName()) &&
          equalsObject(dbAttr.getModelElement().getPrecision(), dbAttrToCheck.getPrecision()) &&
          equalsObject(dbAttr.getModelElement().getScale(), dbAttrToCheck.getScale()) &&
          equalsObject(dbAttr.getModelElement().getJDBCType(), dbAttrToCheck.getJDBCType()))
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Search for a given attribute.
   * @param attr the attribute.
   * @return true if found.
   */
  public boolean contains(IAttribute attr)
  {
    return attributes.contains(attr);
  }
  
  /**
   * Gets all database attributes for this class (as defined by {@link #getAttributes()}!
   * @return the set of attributes.
   */
  public Set<UniqueDBAttribute> getDBAttributes()
  {
    // This is the map's own key set, not a copy.
    return mapping.keySet();
  }
  
  /**
   * Gets all attributes for this class (as defined by {@link #getDBAttributes()}!
   * @return the set of attributes.
   */
  public Set<UniqueAttribute> getAttributes()
  {
    // A new set on each call. Equal attributes fold into one entry, so its size may be smaller
    // than size().
    return new NaturalOrderSet<UniqueAttribute>(mapping.values());
  }
  
  /**
   * Gets the number of attributes.
   * @return the number of attributes for this class.
   */
  public int size()
  {
    // Counts mapping entries, including several per database attribute, not distinct plain
    // attributes.
    return mapping.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("DBAttributeMapping for " + clazz.getFullqualifiedName() + "\n");
    for (UniqueDBAttribute dbAttr : mapping.keySet())
    {
      UniqueAttribute attr = mapping.get(dbAttr);
      
      if (attr != null)
      {
        buffer.append("    => " + dbAttr.getModelElement().getParentDotAttributeName() + " maps to " +attr.getName() + "\n");
      }
      else
      {
        buffer.append("    => " + dbAttr.getModelElement().getParentDotAttributeName() + " maps to (null)\n");
      }
    }
    return buffer.toString();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public DBAttributeMapping clone()
  {
    try
    {
      // The class is cloned deeply, and both maps and both sets are copied as new collections
      // holding the same entries. The model information stays shared with the original.
      DBAttributeMapping obj = (DBAttributeMapping) super.clone();
      
      if (obj.attributes != null)
      {
        obj.attributes = new NaturalOrderSet<IAttribute>(obj.attributes);
      }
      if (obj.dbAttributes != null)
      {
        obj.dbAttributes = new NaturalOrderSet<IDBAttribute>(obj.dbAttributes);
      }
      
      if (obj.clazz != null)
      {
        obj.clazz = obj.clazz.clone();
      }
      if (obj.mapping != null)
      {
        obj.mapping = new NaturalOrderMap<UniqueDBAttribute, UniqueAttribute>(obj.mapping);
      }
      if (obj.attrCounter != null)
      {
        obj.attrCounter = new NaturalOrderMap<IDBAttribute, UniqueModelIdentifier>(obj.attrCounter);
      }

      return obj;
    }
    catch (CloneNotSupportedException e)
    {
      // Keeps the original stack trace on the error that is thrown.
      InternalError ex = new InternalError("Could not clone object " + this.getClass().getName() + ": " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      throw ex;
    }
  }
  
  /**
   * Compares two objects.
   * @param <T> the type of objects to compare.
   * @param e1 Object 1
   * @param e2 Object 2
   * @return true if equals, false if not
   */
  private <T> boolean equalsObject(T e1, T e2)
  {
    // Null-safe equality, where two nulls count as equal.
    if (e1 == null && e2 == null)
    {
      return true;
    }
    
    if (e1 == null || e2 == null)
    {
      return false;
    }

    return e1.equals(e2);
  }
}

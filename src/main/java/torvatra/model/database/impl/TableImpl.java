/*
 * Models a database table as an entity that, beyond what AbstractEntity keeps, holds catalog, type
 * and options text plus triggers and indexes keyed by upper-cased name. Both keyed collections
 * stay null until the first addTrigger or addIndex, and every reader checks for null first, so it
 * returns null or false rather than an empty result. Adding a trigger, index or attribute makes
 * this table its parent. clone, readOnly, getReferences and compareModel extend the superclass
 * versions to the table's own fields and children, and an optional IndexResolver matches attribute
 * lists against the stored indexes.
 */
package torvatra.model.database.impl;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IIndex;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IndexResolver;
import torvatra.model.database.ResolvedIndex;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Implementation of the ITable interface.
 * 
 */
public class TableImpl extends AbstractEntity implements ITable
{
  private static final long serialVersionUID = -8506248436546505726L;
  /** Catalog */
  private String catalog;
  /** Type */
  private String type;
  /** Options */
  private String options;
  /** List of indexes */
  private NaturalOrderMap<String, IIndex> indexList;
  /** List of triggers */
  private NaturalOrderMap<String, ITrigger> triggerList;
  /** Resolver for indices */
  private IndexResolver indexResolver;

  /**
   * Constuctor.
   * 
   * @param schema
   *          the schema
   * @param tableIdentifier
   *          the table identifier
   */
  public TableImpl(ISchema schema, String tableIdentifier)
  {
    // Every table built this way gets its own new resolver, so resolveIndex can answer; use the
    // three-argument constructor with null to turn resolving off.
    this(schema, tableIdentifier, new IndexResolverImpl(10000L));
  }
  
  /**
   * Constuctor.
   * 
   * @param schema
   *          the schema
   * @param tableIdentifier
   *          the table identifier
   * @param indexResolver
   *          the resolver for indices. null means no resolving at all
   */
  public TableImpl(ISchema schema, String tableIdentifier, IndexResolver indexResolver)
  {
    super(tableIdentifier, schema);
    this.indexResolver = indexResolver;
    // All optional fields start null; the trigger and index maps are created lazily by addTrigger
    // and addIndex, so a null map means nothing has been added yet.
    catalog = null;
    type = null;
    options = null;
    indexList = null;
    triggerList = null;
  }

  /**
   * Constuctor.
   * 
   * @param catalog
   *          the catalog of the table
   * @param name
   *          the name of the table
   * @param alias
   *          the alias of the table
   * @param type
   *          the type of the table
   */
  public TableImpl(String catalog, String name, String alias, String type)
  {
    // Chains to the schema-less constructor, so the table has no schema and gets a default
    // resolver; catalog and type are assigned directly rather than through the setters, so the
    // read-only check is not applied here.
    this(null, name);
    setAlias(alias);
    this.catalog = catalog;
    this.type = type;
  }

  public String getCatalog()
  {
    return catalog;
  }

  public void setCatalog(String catalog)
  {
    checkReadOnlyMode();
    this.catalog = catalog;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    checkReadOnlyMode();
    this.type = type;
  }

  public void addAttribute(IDBAttribute attribute)
  {
    // The parent is set before the superclass stores the attribute, so the attribute already
    // points at this table when it is added.
    attribute.setParent(this);
    super.addAttribute(attribute);
  }

  public String getOptions()
  {
    return options;
  }
  
  public void setOptions(String options)
  {
    checkReadOnlyMode();
    this.options = options;
  }
  
  public List<ITrigger> getTriggers()
  {
    if (triggerList == null)
    {
      return null;
    }
    return triggerList.values();
  }
  
  public ITrigger getTrigger(String name)
  {
    if (triggerList == null)
    {
      return null;
    }
    // The name is upper-cased to match the keys written by addTrigger, so getTrigger("trg_x")
    // finds a trigger named "TRG_X"; a null name throws NullPointerException once any trigger
    // exists.
    return triggerList.get(name.toUpperCase());
  }
  
  public void addTrigger(ITrigger trigger)
  {
    checkReadOnlyMode();
    if (triggerList == null)
    {
      triggerList = new NaturalOrderMap<String, ITrigger>();
    }
    trigger.setParent(this);
    // Triggers whose names differ only in case land on the same key, for example "Trg" and "TRG"
    // both map to "TRG".
    triggerList.put(trigger.getName().toUpperCase(), trigger);
  }
  
  public boolean existIndex(String indexName)
  {
    if (indexList == null)
    {
      return false;
    }
    return indexList.containsKey(indexName.toUpperCase());
  }
  
  public IIndex getIndex(String indexName)
  {
    if (indexList == null)
    {
      return null;
    }
    return indexList.get(indexName.toUpperCase());
  }
  
  public void addIndex(IIndex index)
  {
    checkReadOnlyMode();
    if (indexList == null)
    {
      indexList = new NaturalOrderMap<String, IIndex>();
    }
    index.setParent(this);
    indexList.put(index.getName().toUpperCase(), index);
  }
  
  public ResolvedIndex resolveIndex(List<IDBAttribute> attributes)
  {
    // Returns null when resolving is turned off or no index was ever added; otherwise hands every
    // stored index and the given attributes to the resolver.
    if (indexResolver == null || indexList == null)
    {
      return null;
    }
    return indexResolver.resolve(indexList.values(), attributes);
  }
  
  public Set<IIndex> getIndex()
  {
    if (indexList == null)
    {
      return null;
    }
    // Builds a new set from the index values on each call rather than handing out the map itself.
    return new NaturalOrderSet<IIndex>(indexList.values());
  }
  
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("Table:\n");
    buffer.append(super.toString() + "\n");
    if (type != null)
    {
      buffer.append("  type: " + type + "\n");
    }
    if (catalog != null)
    {
      buffer.append("  catalog: " + catalog + "\n");
    }
    if (options != null)
    {
      buffer.append("  options: " + options + "\n");
    }
    if (triggerList != null)
    {
      // Triggers and indexes are listed by their upper-cased keys, not by their full text.
      buffer.append("  triggers: " + triggerList.keySet() + "\n");
    }
    if (indexList != null)
    {
      buffer.append("  index: " + indexList.keySet() + "\n");
    }
    return buffer.toString();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!super.equals(o))
    {
      return false;
    }
    if (o == null)
    {
      return false;
    }
    // The exact-class test means a subclass instance never equals a TableImpl; indexResolver is
    // not compared, so tables differing only in their resolver are equal.
    if (o.getClass() != getClass())
    {
      return false;
    }
    TableImpl castedObj = (TableImpl) o;
    return (catalog == null ? castedObj.catalog == null : catalog.equals(castedObj.catalog)) //
    && (options == null ? castedObj.options == null : options.equals(castedObj.options)) //
    && (triggerList == null ? castedObj.triggerList == null : triggerList.equals(castedObj.triggerList)) //
    && (indexList == null ? castedObj.indexList == null : indexList.equals(castedObj.indexList)) //
    && (type == null ? castedObj.type == null : type.equals(castedObj.type));
  }

  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    // Mixes the same five fields as equals in a fixed order and leaves out indexResolver, as
    // equals does. With all five null, the result is the superclass hash multiplied by PRIME five
    // times, wrapping on int overflow.
    int hashCode = super.hashCode();
    hashCode = PRIME * hashCode + (catalog == null ? 0 : catalog.hashCode());
    hashCode = PRIME * hashCode + (options == null ? 0 : options.hashCode());
    hashCode = PRIME * hashCode + (triggerList == null ? 0 : triggerList.hashCode());
    hashCode = PRIME * hashCode + (indexList == null ? 0 : indexList.hashCode());
    hashCode = PRIME * hashCode + (type == null ? 0 : type.hashCode());
    return hashCode;
  }

  @Override
  public TableImpl clone()
  {
    TableImpl sym = (TableImpl) super.clone();
    sym.catalog = this.catalog;
    sym.options = this.options;
    sym.type = this.type;

    if (indexResolver != null)
    {
      sym.indexResolver = indexResolver.clone();
    }
    
    if (this.triggerList != null)
    {
      // A fresh map is filled through addTrigger, which keys each cloned trigger by its
      // upper-cased name and makes the copy its parent.
      sym.triggerList = new NaturalOrderMap<String, ITrigger>();
      for (ITrigger t : this.triggerList.values())
      {
        ITrigger triggerClone = t.clone();
        sym.addTrigger(triggerClone);
        // fix trigger attribute
        if (t.getAttribute() != null)
        {
          // The trigger clone carries its own cloned attribute; it is replaced with the same-named
          // attribute of the copied table so the trigger refers to a column of its own table.
          String triggerAttributeName = t.getAttribute().getName();
          IDBAttribute triggerAttribute = sym.getAttribute(triggerAttributeName);
          triggerClone.setAttribute(triggerAttribute);
        }
      }
    }
    if (this.indexList != null)
    {
      sym.indexList = new NaturalOrderMap<String, IIndex>();
      for (IIndex i : this.indexList.values())
      {
        // Indexes are cloned one by one and made children of the copy through addIndex.
        sym.addIndex(i.clone());
      }
    }
    return sym;
  }
  
  @Override
  public List<IModelElementReference> getReferences()
  {
    if (triggerList != null)
    {
      // Triggers and indexes are registered as references through addReference before the
      // superclass list is returned.
      addReference(triggerList.values());
    }
    if (indexList != null)
    {
      addReference(indexList.values());
    }
    return super.getReferences();
  }
  
  @Override
  public void readOnly()
  {
    super.readOnly();
    // Read-only mode is passed on to the triggers and indexes after the table itself.
    readOnly(triggerList);
    readOnly(indexList);
  }
  
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // A missing counterpart is recorded as a table present only in the first model, and no
    // property is compared.
    if (modelElement == null)
    {
      // table not found in second model
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.TABLE, this, null));
      return true;
    }
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    // The superclass compares inherited properties first; each following check runs whatever
    // earlier ones returned, so every compare call is made, and the method returns true if the
    // superclass or any compare call returned true.
    boolean result = super.compareModel(status, modelElement);
    ITable element = (ITable)modelElement;
    if (ModelCompareHelper.getInstance().compare(status, this, getCatalog(), element, element == null? null : element.getCatalog(), DatabaseModelCompareElementType.CATALOG))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getType(), element, element == null? null : element.getType(), DatabaseModelCompareElementType.TYPE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getOptions(), element, element == null? null : element.getOptions(), DatabaseModelCompareElementType.OPTIONS))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getIndex(), element, element == null? null : element.getIndex(), DatabaseModelCompareElementType.INDEX))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getUniqueConstraints(), element, element == null? null : element.getUniqueConstraints(), DatabaseModelCompareElementType.UNIQUE_CONSTRAINT))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getCheckConstraints(), element, element == null? null : element.getCheckConstraints(), DatabaseModelCompareElementType.CHECK_CONSTRAINT))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getTriggers(), element, element == null? null : element.getTriggers(), DatabaseModelCompareElementType.TRIGGER))
    {
      result = true;
    }
    return result;
  }
}

/*
 * Holds the contents of one database schema: tables, views, sequences and domains. Each is kept in
 * a NaturalOrderMap keyed by the upper-cased element name, so name lookups ignore case. Tables and
 * views are also indexed by id in a second map, which addTable and addView fill together with the
 * name map. Every add method rejects a null element or a null or blank name, sets this schema as
 * the element's parent and returns the element. equals, hashCode, getReferences, readOnly, clone
 * and compareModel all handle the four collections in the same order: tables, views, sequences,
 * domains.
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
import torvatra.model.database.IDBDomain;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Holding the schema definitition of a relational database.
 */
public class SchemaImpl
    extends AbstractBaseObject
    implements ISchema
{
  /** generated serial version id */
  private static final long           serialVersionUID = 7441884105203373922L;

  /** The tables. */
  private NaturalOrderMap<String, ITable>  tables           = new NaturalOrderMap<String, ITable>();

  /** Helper for fast table access. */
  private NaturalOrderMap<Integer, ITable> idTableMapping   = new NaturalOrderMap<Integer, ITable>();

  /** The view elements hashMap. */
  private NaturalOrderMap<String, IView>   views            = new NaturalOrderMap<String, IView>();

  /** Helper for fast view access. */
  private NaturalOrderMap<Integer, IView>  idViewMapping    = new NaturalOrderMap<Integer, IView>();

  /** The sequences elements hashMap. */
  private NaturalOrderMap<String, ISequence>      sequences        = new NaturalOrderMap<String, ISequence>();

  /** The domains elements hashMap. */
  private NaturalOrderMap<String, IDBDomain> domains          = new NaturalOrderMap<String, IDBDomain>();

  /**
   * Constructor for the schema. Creates a new schema object with the given
   * parameter.
   * 
   * @param name The name of the schema. The name can be <code>null</code> and this object is used
   * for defining the default schema.
   */
  public SchemaImpl(String name)
  {
    // A null name is allowed and marks the default schema; the schema itself is given no parent.
    super(name, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<ITable> getTables()
  {
    // Each call builds a new set from the current table values.
    return new NaturalOrderSet<ITable>(tables.values());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ITable addTable(ITable table)
  {
    // A null table, or one whose name is null, empty or only whitespace such as "  ", is not
    // stored, and null is returned so callers can tell rejection from success.
    if (table == null || table.getName() == null || table.getName().trim().length() == 0)
    {
      return null;
    }

    // The table is parented to this schema before it becomes reachable through either map.
    table.setParent(this);
    // The key is upper-cased, so "Orders" and "ORDERS" share the key "ORDERS", and a later add
    // under either spelling replaces the earlier table in this map. The id map below is keyed
    // separately by getId.
    tables.put(table.getName().toUpperCase(), table);
    idTableMapping.put(table.getId(), table);
    return table;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existTable(String name)
  {
    // Goes through getTable, so the same case-insensitive key rules apply.
    return getTable(name) != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ITable getTable(String name)
  {
    // Prefixing an empty string turns a null name into the text "null", so the lookup uses the key
    // "NULL" instead of throwing; for "orders" the key is "ORDERS".
    String key = "" + name;
    return tables.get(key.toUpperCase());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ITable getTable(Integer id)
  {
    // Looks only in the id index that addTable fills, keyed by the id the table had when it was
    // added.
    return idTableMapping.get(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<IView> getViews()
  {
    return new NaturalOrderSet<IView>(views.values());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IView addView(IView view)
  {
    // Views follow the same rules as tables: missing or blank names are rejected, keys are
    // upper-cased, and an id index is kept alongside the name map.
    if (view == null || view.getName() == null || view.getName().trim().length() == 0)
    {
      return null;
    }

    view.setParent(this);
    views.put(view.getName().toUpperCase(), view);
    idViewMapping.put(view.getId(), view);
    return view;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existView(String name)
  {
    return getView(name) != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IView getView(String name)
  {
    String key = "" + name;
    return views.get(key.toUpperCase());
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public IView getView(Integer id)
  {
    return idViewMapping.get(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<ISequence> getSequences()
  {
    return new NaturalOrderSet<ISequence>(sequences.values());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISequence addSequence(ISequence sequence)
  {
    if (sequence == null || sequence.getName() == null || sequence.getName().trim().length() == 0)
    {
      return null;
    }

    // Sequences and domains have no id index, so they can be reached only by name.
    sequence.setParent(this);
    sequences.put(sequence.getName().toUpperCase(), sequence);
    return sequence;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existSequence(String name)
  {
    // Tests the key directly rather than going through getSequence, with the same null-to-"NULL"
    // and upper-case key handling; existDomain works the same way.
    String key = "" + name;
    return sequences.containsKey(key.toUpperCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ISequence getSequence(String name)
  {
    String key = "" + name;
    return sequences.get(key.toUpperCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Set<IDBDomain> getDomains()
  {
    return new NaturalOrderSet<IDBDomain>(domains.values());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBDomain addDomain(IDBDomain domain)
  {
    if (domain == null || domain.getName() == null || domain.getName().trim().length() == 0)
    {
      return null;
    }

    domain.setParent(this);
    domains.put(domain.getName().toUpperCase(), domain);
    return domain;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existDomain(String name)
  {
    String key = "" + name;
    return domains.containsKey(key.toUpperCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IDBDomain getDomain(String name)
  {
    String key = "" + name;
    return domains.get(key.toUpperCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("Schema:\n");
    buffer.append(super.toString());

    // Each collection is listed by its upper-cased keys only, and empty collections are left out.
    if (tables != null && tables.size() > 0)
    {
      buffer.append("  tables: " + tables.keySet() + "\n");
    }

    if (views != null && views.size() > 0)
    {
      buffer.append("  views: " + views.keySet() + "\n");
    }

    if (sequences != null && sequences.size() > 0)
    {
      buffer.append("  sequences: " + sequences.keySet() + "\n");
    }

    if (domains != null && domains.size() > 0)
    {
      buffer.append("  domains: " + domains.keySet() + "\n");
    }

    return buffer.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // The inherited comparison runs before the class check, so whatever the base class compares
    // must already match.
    if (!super.equals(o))
    {
      return false;
    }

    if (o == null)
    {
      return false;
    }

    if (o.getClass() != getClass())
    {
      return false;
    }

    SchemaImpl castedObj = (SchemaImpl)o;
    // Equality covers the four name-keyed maps; the id indexes are not compared.
    return (tables == null ? castedObj.tables == null : tables.equals(castedObj.tables))
        && (views == null ? castedObj.views == null : views.equals(castedObj.views))
        && (sequences == null ? castedObj.sequences == null : sequences.equals(castedObj.sequences))
        && (domains == null ? castedObj.domains == null : domains.equals(castedObj.domains));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    // Each collection's hash is folded in with the prime 1000003 in the order tables, views,
    // sequences, domains, using 0 for a null map. The id indexes are left out, as in equals.
    int hashCode = super.hashCode();
    hashCode = PRIME * hashCode + (tables == null ? 0 : tables.hashCode());
    hashCode = PRIME * hashCode + (views == null ? 0 : views.hashCode());
    hashCode = PRIME * hashCode + (sequences == null ? 0 : sequences.hashCode());
    hashCode = PRIME * hashCode + (domains == null ? 0 : domains.hashCode());
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // The elements of all four collections are registered through addReference before the
    // inherited list is returned.
    if (tables != null)
    {
      addReference(tables.values());
    }
    if (views != null)
    {
      addReference(views.values());
    }
    if (sequences != null)
    {
      addReference(sequences.values());
    }
    if (domains != null)
    {
      addReference(domains.values());
    }
    return super.getReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readOnly()
  {
    // The schema itself is switched first, then each of the four name-keyed maps is handed to the
    // inherited readOnly helper.
    super.readOnly();
    readOnly(tables);
    readOnly(views);
    readOnly(sequences);
    readOnly(domains);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public SchemaImpl clone()
  {
    // After the inherited clone, every collection is rebuilt with fresh maps, and cloned elements
    // are added through the add methods. Each copy is therefore parented to the new schema and
    // indexed again by upper-cased name and, for tables and views, by id.
    SchemaImpl sym = (SchemaImpl)super.clone();
    // clone tables
    if (tables != null)
    {
      sym.tables = new NaturalOrderMap<String, ITable>();
      sym.idTableMapping = new NaturalOrderMap<Integer, ITable>();
      for (ITable t : tables.values())
      {
        sym.addTable(t.clone());
      }
    }
    // clone views
    if (views != null)
    {
      sym.views = new NaturalOrderMap<String, IView>();
      sym.idViewMapping = new NaturalOrderMap<Integer, IView>();
      for (IView v : views.values())
      {
        sym.addView(v.clone());
      }
    }
    // clone sequences
    if (sequences != null)
    {
      sym.sequences = new NaturalOrderMap<String, ISequence>();
      for (ISequence s : sequences.values())
      {
        sym.addSequence(s.clone());
      }
    }
    // clone domains
    if (domains != null)
    {
      sym.domains = new NaturalOrderMap<String, IDBDomain>();
      for (IDBDomain d : domains.values())
      {
        sym.addDomain(d.clone());
      }
    }

    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // A missing counterpart is recorded as an added SCHEMA result and reported as true without
    // comparing any contents.
    if (modelElement == null)
    {
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.SCHEMA, this, null));
      return true;
    }

    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }

    // The four collections are compared as whole sets via the getters. result turns true if the
    // inherited comparison or any collection comparison returns true, and all four comparisons
    // run.
    boolean result = super.compareModel(status, modelElement);
    ISchema element = (ISchema)modelElement;

    if (ModelCompareHelper.getInstance().compare(status, this, this.getTables(), element, element == null ? null : element.getTables(), DatabaseModelCompareElementType.TABLE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getViews(), element, element == null ? null : element.getViews(), DatabaseModelCompareElementType.VIEW))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getSequences(), element, element == null ? null : element.getSequences(), DatabaseModelCompareElementType.SEQUENCE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, this.getDomains(), element, element == null ? null : element.getDomains(), DatabaseModelCompareElementType.DOMAIN))
    {
      result = true;
    }

    return result;
  }
}

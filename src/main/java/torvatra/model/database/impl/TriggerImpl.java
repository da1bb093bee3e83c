/*
 * Models a database trigger whose parent is a table, holding the trigger statement text and an
 * optional attribute (column) it is tied to. Schema and sequence name are not stored but derived
 * through the parent table and the attribute. equals, hashCode, clone and compareModel extend the
 * superclass versions with these two fields.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;

/**
 * Implementation of the ITrigger interface
 * 
 */
public class TriggerImpl extends AbstractBaseObject implements ITrigger
{
  private static final long serialVersionUID = -2217660757650161963L;
  /**
   * Optional attribute the trigger refers to; getSequenceName reads the sequence name from it.
   */
  private IDBAttribute  dbAttr; 
  private String        stmnt;
  
  public TriggerImpl(ITable table, String name, IDBAttribute dbAttr, String statement)
  {
    super(name, table);
    this.dbAttr = dbAttr;
    this.stmnt = statement;
  }

  public ISchema getSchema()
  {
    // The parent is cast to ITable, matching the table the constructor takes as parent; a trigger
    // with no parent has no schema.
    ITable table = (ITable)getParent();
    if (table == null)
    {
      return null;
    }
    return table.getSchema();
  }
  
  public String getSchemaDotName()
  {
    ISchema schema = getSchema();
    String result = getName();
    // Prefixes the schema name only when it is non-empty: schema "HR" and trigger "TRG_ID" give
    // "HR.TRG_ID", while an empty schema name or no schema gives just "TRG_ID".
    if (schema != null && schema.getName().length() > 0)
    {
      result = "" + schema.getName() + "." + getName();
    }
    return result;
  }
  
  public IDBAttribute getAttribute()
  {
    return dbAttr;
  }
  
  public void setAttribute(IDBAttribute dbAttr)
  {
    checkReadOnlyMode();
    this.dbAttr = dbAttr;
  }
  
  public String getSequenceName()
  {
    if (dbAttr == null)
    {
      // Without an attribute there is no sequence to report.
      return null;
    }
    return dbAttr.getAttributeSequenceName();
  }

  public String getStatement()
  {
    return stmnt;
  }

  public void setStatement(String statement)
  {
    checkReadOnlyMode();
    this.stmnt = statement;
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("TriggerImpl:\n");
    buffer.append(super.toString());
    buffer.append("  dbAttr: [" + dbAttr + "]");
    // No separator comes between the attribute and statement parts, so both appear on one line.
    buffer.append("  stmnt: [" + stmnt + "]");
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
    if (o.getClass() != getClass())
    {
      return false;
    }
    TriggerImpl castedObj = (TriggerImpl) o;
    // Two triggers are equal only if the superclass fields, the statement and the attribute all
    // match, the attribute compared with its own equals.
    return (stmnt == null ? castedObj.stmnt == null : stmnt.equals(castedObj.stmnt))//
    && (dbAttr == null ? castedObj.dbAttr == null : dbAttr.equals(castedObj.dbAttr));
  }

  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    hashCode = PRIME * hashCode + (stmnt == null ? 0 : stmnt.hashCode());
    hashCode = PRIME * hashCode + (dbAttr == null ? 0 : dbAttr.hashCode());
    return hashCode;
  }

  @Override
  public TriggerImpl clone()
  {
    TriggerImpl sym = (TriggerImpl) super.clone();
    sym.stmnt = this.stmnt; // String is immutable
    // The attribute is cloned rather than shared; TableImpl.clone then swaps it for the copied
    // table's attribute of the same name.
    sym.dbAttr = this.dbAttr == null ? null : this.dbAttr.clone();
    return sym;
  }

  @Override
  public List<IModelElementReference> getReferences()
  {
    // no additional references
    return super.getReferences();
  }
  
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // A trigger with no counterpart is recorded as present only in the first model.
    if (modelElement == null)
    {
      // trigger not found in second model
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.TRIGGER, this, null));
      return true;
    }
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    // Both checks run whatever the earlier one returned, so each compare call is made; attributes
    // are compared as ATTRIBUTE elements and statements as STATEMENT elements.
    boolean result = super.compareModel(status, modelElement);
    ITrigger element = (ITrigger)modelElement;
    if (ModelCompareHelper.getInstance().compare(status, this, getAttribute(), element, element == null? null : element.getAttribute(), DatabaseModelCompareElementType.ATTRIBUTE))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getStatement(), element, element == null? null : element.getStatement(), DatabaseModelCompareElementType.STATEMENT))
    {
      result = true;
    }
    return result;
  }
}

/*
 * Models a database view as an entity whose only own field is its defining statement text. Each
 * override either delegates to AbstractEntity alone or adds the statement to the superclass
 * result, as toString, equals, hashCode, clone and compareModel do.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.ISchema;
import torvatra.model.database.IView;

/**
 * Implementation of the IView interface.
 * 
 */
public class ViewImpl extends AbstractEntity implements IView
{
  private static final long serialVersionUID = 7520785626467723250L;
  /** Statement */
  private String stmnt = null;

  /**
   * Constuctor.
   * 
   * @param schema
   *          the schema
   * @param identifier
   *          the view identifier
   */
  public ViewImpl(ISchema schema, String identifier)
  {
    super(identifier, schema);
  }

  public String getStatement()
  {
    return stmnt;
  }

  public void setStatement(String stmnt)
  {
    checkReadOnlyMode();
    this.stmnt = stmnt;
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append("View:\n");
    buffer.append(super.toString());
    // The statement goes on a line of its own after the superclass text, in brackets so null and
    // empty values stay visible.
    buffer.append("\n  stmnt: [" + stmnt + "]");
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
    ViewImpl castedObj = (ViewImpl) o;
    // Views are equal when the superclass fields match and the statements are both null or equal
    // strings.
    return stmnt == null ? castedObj.stmnt == null : stmnt.equals(castedObj.stmnt);
  }

  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    // Superclass hash times 1000003 plus the statement hash, or plus zero when there is no
    // statement.
    hashCode = PRIME * hashCode + (stmnt == null ? 0 : stmnt.hashCode());
    return hashCode;
  }

  @Override
  public ViewImpl clone()
  {
    ViewImpl sym = (ViewImpl) super.clone();
    sym.stmnt = stmnt; // String is immutable
    return sym;
  }
  
  @Override
  public List<IModelElementReference> getReferences()
  {
    return super.getReferences();
  }
  
  @Override
  public void readOnly()
  {
    // A view holds no child collections of its own, so nothing beyond the superclass needs to be
    // made read-only.
    super.readOnly();
  }
  
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    // A view missing from the second model is recorded as present only in the first, and no
    // statement comparison happens.
    if (modelElement == null)
    {
      // view not found in second model
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.VIEW, this, null));
      return true;
    }
    // A counterpart of any other class is rejected with an IllegalArgumentException rather than
    // compared.
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    boolean result = super.compareModel(status, modelElement);
    IView element = (IView)modelElement;
    if (ModelCompareHelper.getInstance().compare(status, this, getStatement(), element, element == null? null : element.getStatement(), DatabaseModelCompareElementType.STATEMENT))
    {
      result = true;
    }
    return result;
  }
}

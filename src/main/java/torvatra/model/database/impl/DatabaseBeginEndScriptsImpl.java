/*
 * Holds an optional begin script and an optional end script as plain strings, with read-only
 * checks on writes, equality and hashing over both scripts, and a model comparison that reports
 * each script as a statement difference.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDatabaseBeginEndScripts;
import torvatra.model.impl.AbstractModelElementReferenceImpl;

/**
 * Default implementation of a pair of begin and end scripts.
 */
public class DatabaseBeginEndScriptsImpl extends AbstractModelElementReferenceImpl implements IDatabaseBeginEndScripts
{
  /** The serial version UID. */
  private static final long serialVersionUID = 3416226005712845533L;

  /** The begin script. */
  private String beginScript;

  /** The end script. */
  private String endScript;

  /**
   * Constructor.
   * 
   * @param parent the parent reference
   */
  public DatabaseBeginEndScriptsImpl(IModelElement parent)
  {
    // Null is passed as the name; both scripts start as null.
    super(null, parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getBeginScript()
  {
    return beginScript;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setBeginScript(String script)
  {
    // The read-only check runs first, so the script changes only after it returns.
    checkReadOnlyMode();
    this.beginScript = script;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getEndScript()
  {
    return endScript;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setEndScript(String script)
  {
    checkReadOnlyMode();
    this.endScript = script;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Only the internal references of the base class are returned; the scripts add none.
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    if (beginScript != null)
    {
      // Each script is wrapped in brackets so leading and trailing whitespace stays visible, and a
      // null script is left out; no header or base text is printed.
      buffer.append("  beginScript: [" + beginScript + "]\n");
    }
    if (endScript != null)
    {
      buffer.append("  endScript: [" + endScript + "]\n");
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
    if (!super.equals(o))
    {
      return false;
    }
    // The cast throws ClassCastException if super.equals accepts an object of another class.
    DatabaseBeginEndScriptsImpl other = (DatabaseBeginEndScriptsImpl) o;
    return (beginScript == null ? other.beginScript == null : beginScript.equals(other.beginScript))
        && (endScript == null ? other.endScript == null : endScript.equals(other.endScript));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int hashCode = super.hashCode();
    // A null script adds 0; for example, with both scripts null the result is super.hashCode() *
    // 1000003 * 1000003, wrapping on int overflow.
    hashCode = PRIME * hashCode + (beginScript == null ? 0 : beginScript.hashCode());
    hashCode = PRIME * hashCode + (endScript == null ? 0 : endScript.hashCode());
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public DatabaseBeginEndScriptsImpl clone()
  {
    // The shallow copy shares the script strings, which is enough because Java strings are
    // immutable.
    return (DatabaseBeginEndScriptsImpl) super.clone();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    if (modelElement == null)
    {
      // With no counterpart, this element is recorded as added with a null partner and true is
      // returned.
      addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.STATEMENT, this, null));
      return true;
    }
    if (modelElement.getClass() != getClass())
    {
      throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
    }
    boolean result = super.compareModel(status, modelElement);
    IDatabaseBeginEndScripts element = (IDatabaseBeginEndScripts) modelElement;
    // Both scripts are compared as text under the same STATEMENT type; result becomes true when
    // super.compareModel or either compare call returns true.
    if (ModelCompareHelper.getInstance().compare(status, this, getBeginScript(), element, element.getBeginScript(), DatabaseModelCompareElementType.STATEMENT))
    {
      result = true;
    }
    if (ModelCompareHelper.getInstance().compare(status, this, getEndScript(), element, element.getEndScript(), DatabaseModelCompareElementType.STATEMENT))
    {
      result = true;
    }
    return result;
  }
}

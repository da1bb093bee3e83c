/*
 * Models one column of an index as a reference to a database attribute, adding only an optional
 * sort order to the inherited reference state. Equality, hashing, cloning, printing and model
 * comparison each extend the parent result with that sort order, while readOnly and getReferences
 * pass straight through to the parent.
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
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;

/**
 * Implementation of a index column.
 * <p>
 */
public class IndexColumnImpl extends DBRefAttributeImpl implements IIndexColumn
{
    /**
     * A generated serial id.
     */
    private static final long serialVersionUID = 2005508274232376100L;

    /** The attribute sort order. */
    private IIndexColumn.IndexColumnSortOrder sortOrder = null;

    /**
     * Default constructor.
     * 
     * @param index The parent index.
     * @param name The name of the index column.
     * @param attr The attribute this index column should refer to.
     */
    public IndexColumnImpl(IIndex index, String name, final IDBAttribute attr)
    {
        // The parent constructor takes the name before the index, the reverse of this
        // constructor's parameter order.
        super(name, index, attr);
    }

    /**
     * {@inheritDoc}
     */
    public IIndexColumn.IndexColumnSortOrder getColumnSortOrder()
    {
        // Null when no sort order has been set.
        return sortOrder;
    }

    /**
     * {@inheritDoc}
     */
    public void setColumnSortOrder(IIndexColumn.IndexColumnSortOrder sortOrder)
    {
        checkReadOnlyMode();
        this.sortOrder = sortOrder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("IndexColumnImpl:\n");
        buffer.append(super.toString());
        if (sortOrder != null)
        {
            // Unlike the lines written before it, this line gets no trailing line break.
            buffer.append("  sortOrder: [" + sortOrder + "]");
        }
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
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
        if (o.getClass() != this.getClass())
        {
            return false;
        }
        IndexColumnImpl castedObj = (IndexColumnImpl) o;
        // Reached only when the parent fields match and the classes are identical; two columns
        // with no sort order are equal on this field.
        return (sortOrder == null ? (castedObj.sortOrder == null) : sortOrder.equals(castedObj.sortOrder));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int PRIME = 1000003;
        int hashCode = super.hashCode();
        // The sort order is hashed through its string form rather than its own hashCode, so the
        // hash depends on its printed value. For example, a parent hash of 2 with no sort order
        // gives 2000006.
        hashCode = (PRIME * hashCode) + (sortOrder == null ? 0 : ("" + sortOrder).hashCode());
        return hashCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public IndexColumnImpl clone()
    {
        IndexColumnImpl sym = (IndexColumnImpl) super.clone();
        // The sort order value is shared between the original and the clone.
        sym.sortOrder = sortOrder;
        return sym;
    }

    @Override
    public void readOnly()
    {
        super.readOnly();
    }

    @Override
    public List<IModelElementReference> getReferences()
    {
        return super.getReferences();
    }

    /**
     * A null counterpart is reported as an added index column and returns true, and a counterpart
     * of another class throws IllegalArgumentException. Otherwise the parent comparison runs first
     * and the sort orders are compared after it. The method returns true if either of them
     * reported a difference.
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // check if the other elements are null
        if (modelElement == null)
        {
            // element was added
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(),
                            DatabaseModelCompareElementType.INDEX_COLUMN, this, null));
            return true;
        }

        // check if both elements are of the same type
        if (modelElement.getClass() != this.getClass())
        {
            throw new IllegalArgumentException("Invalid model element to compare, current element is from type "
                            + modelElement.getClass() + "!");
        }

        // call super
        boolean result = super.compareModel(status, modelElement);

        // check the sort order
        IIndexColumn element = (IIndexColumn) modelElement;
        if (ModelCompareHelper.getInstance().compare(status, this, getColumnSortOrder(), element,
                        (element == null ? null : element.getColumnSortOrder()), DatabaseModelCompareElementType.SORT_ORDER))
        {
            result = true;
        }
        return result;
    }


}

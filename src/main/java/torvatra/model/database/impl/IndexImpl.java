/*
 * Models a database index that belongs to a table. It holds an optional options string, an
 * optional index type, and an ordered map of index columns keyed by column name, which is created
 * on the first addIndexColumn call. The schema is reached through the parent table and supplies
 * the prefix of the schema-qualified name. Equality, hashing, cloning and model comparison cover
 * these three fields on top of the inherited ones, and readOnly and getReferences hand the columns
 * on to base class helpers.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * Implementation of the index model object
 * <p>
 */
public class IndexImpl extends AbstractBaseObject implements IIndex
{

    /**
     * A generated serial id.
     */
    private static final long serialVersionUID = 6293821791371463291L;

    /** The index options. */
    private String options = null;

    /** The type of index. */
    private IIndex.IndexType indexType = null;

    /** The index columns. */
    private NaturalOrderMap<String, IIndexColumn> indexColumns;

    /**
     * Default constructor.
     * 
     * @param table The parent table.
     * @param name The name of the index.
     */
    public IndexImpl(ITable table, String name)
    {
        super(name, table);
    }

    /**
     * {@inheritDoc}
     */
    public ISchema getSchema()
    {
        // The parent is cast to ITable, so an index whose parent is not a table fails here with a
        // ClassCastException; with no parent the schema is null.
        ITable table = (ITable) getParent();
        if (table == null)
        {
            return null;
        }
        return table.getSchema();
    }

    /**
     * {@inheritDoc}
     */
    public String getSchemaDotName()
    {
        ISchema schema = getSchema();
        String result = getName();
        // The prefix is added only for a schema with a non-empty name: schema app and index IDX_A
        // give app.IDX_A, while an empty schema name leaves just IDX_A.
        if (schema != null && schema.getName().length() > 0)
        {
            result = ("" + schema.getName() + "." + getName());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public String getOptions()
    {
        return options;
    }

    /**
     * {@inheritDoc}
     */
    public void setOptions(String options)
    {
        checkReadOnlyMode();
        this.options = options;
    }

    /**
     * {@inheritDoc}
     */
    public IIndex.IndexType getIndexType()
    {
        return indexType;
    }

    /**
     * {@inheritDoc}
     */
    public void setIndexType(IIndex.IndexType indexType)
    {
        checkReadOnlyMode();
        this.indexType = indexType;
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasIndexColum(String indexColum)
    {
        if (indexColumns == null)
        {
            return false;
        }
        // Looks up the column by name in the map; returns false while no column has been added.
        return indexColumns.containsKey(indexColum);
    }

    /**
     * {@inheritDoc}
     */
    public IIndexColumn getIndexColumn(String indexColumn)
    {
        if (indexColumns == null)
        {
            return null;
        }
        // The lookup is guarded, so an unknown name yields null.
        if (hasIndexColum(indexColumn))
        {
            return indexColumns.get(indexColumn);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void addIndexColumn(IIndexColumn indexColumn)
    {
        checkReadOnlyMode();
        if (indexColumns == null)
        {
            // The map is created lazily, so the column map stays null until the first column is
            // added.
            indexColumns = new NaturalOrderMap<String, IIndexColumn>();
        }
        // Columns are keyed by their own name, which is how getIndexColumn finds them; a column
        // whose name is already present goes to that same key.
        indexColumns.put(indexColumn.getName(), indexColumn);
    }

    /**
     * {@inheritDoc}
     */
    public List<IIndexColumn> getIndexColumns()
    {
        if (indexColumns != null)
        {
            // Returns null, not an empty list, when no column has ever been added.
            return indexColumns.values();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Index:\n");
        buffer.append(super.toString());

        if (options != null)
        {
            buffer.append("  options: " + options + "\n");
        }
        if (indexType != null)
        {
            buffer.append("  indexType: " + indexType + "\n");
        }
        if (indexColumns != null)
        {
            // The column map's own text is inserted as a block indented by four spaces, so it
            // nests under the indexColumns label.
            buffer.append("  indexColumns: \n" + StringHelper.insertBlockString(indexColumns + "", "    "));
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
        // Parent fields are checked first; columns, type and options are compared only when those
        // match and the classes are identical, and for each field null equals only null.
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
        IndexImpl castedObj = (IndexImpl) o;
        return ((indexColumns == null ? (castedObj.indexColumns == null) : indexColumns
                        .equals(castedObj.indexColumns))
                        && (indexType == null ? (castedObj.indexType == null) : indexType.equals(castedObj.indexType)) && (options == null ? (castedObj.options == null)
                        : options.equals(castedObj.options)));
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
        hashCode = (PRIME * hashCode) + (indexColumns == null ? 0 : indexColumns.hashCode());
        hashCode = (PRIME * hashCode) + (options == null ? 0 : options.hashCode());
        // Each field is folded in with the prime multiplier in wrapping int arithmetic, in the
        // order columns, options, type. The type is hashed through its string form.
        hashCode = (PRIME * hashCode) + (indexType == null ? 0 : ("" + indexType).hashCode());
        return hashCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    public IndexImpl clone()
    {
        IndexImpl sym = (IndexImpl) super.clone();
        sym.options = options;
        sym.indexType = indexType;
        // The clone gets its own column map built from this one, or null when this index has none;
        // options and type are carried over as they are.
        sym.indexColumns = (indexColumns == null ? null : new NaturalOrderMap<String, IIndexColumn>(indexColumns));
        return sym;
    }

    @Override
    public List<IModelElementReference> getReferences()
    {
        if (indexColumns != null)
        {
            addReference(indexColumns.values());
        }
        // After the columns are registered, getInternalReferences() is returned directly rather
        // than going through the parent's getReferences.
        return getInternalReferences();
    }

    @Override
    public void readOnly()
    {
        super.readOnly();
        // The column map is handed to the inherited readOnly helper after the index itself is
        // frozen.
        readOnly(indexColumns);
    }

    /**
     * A null counterpart is recorded as an added index and returns true, and another class throws
     * IllegalArgumentException. Otherwise the inherited comparison runs first, then options, index
     * type and index columns are compared in that order.
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // check if the other elements are null
        if (modelElement == null)
        {
            // element was added
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(),
                            DatabaseModelCompareElementType.INDEX, this, null));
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

        // check the options
        IIndex element = (IIndex) modelElement;
        // None of the three comparisons is skipped when an earlier one found a difference; any one
        // of them sets the result to true.
        if (ModelCompareHelper.getInstance().compare(status, this, getOptions(), element,
                        (element == null ? null : element.getOptions()), DatabaseModelCompareElementType.OPTIONS))
        {
            result = true;
        }

        // check the index type
        if (ModelCompareHelper.getInstance().compare(status, this, getIndexType(), element,
                        (element == null ? null : element.getIndexType()), DatabaseModelCompareElementType.INDEX_TYPE))
        {
            result = true;
        }

        // check the index columns
        if (ModelCompareHelper.getInstance().compare(status, this, getIndexColumns(), element,
                        (element == null ? null : element.getIndexColumns()),
                        DatabaseModelCompareElementType.INDEX_COLUMN))
        {
            // Columns are compared as whole lists, as returned by getIndexColumns, so either side
            // may be null when no column was added.
            result = true;
        }

        return result;
    }


}

/*
 * Describes a record layout as an ordered list of field definitions plus a strict-sort-order flag,
 * with lookup by position or by case-insensitive name. Name lookup goes through a map that is
 * rebuilt from the list whenever the list is set, so the list and the map stay in step. The copy
 * constructor walks another structure by index and wraps each field definition in a new
 * DataFieldDefinition. Equality and hashing use only the list and the flag.
 */
package torvatra.io.bulkservice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.logger.Level;
import torvatra.logger.StackTraceLogger;
import torvatra.util.NaturalOrderMap;

/**
 * It defines the data structure of a {@link IDataRecord}. It consists of a list of {@link IDataFieldDefinition}, which define
 * the structure.
 */
public class BulkServiceDataStructureImpl implements IBulkServiceDataStructure, Serializable
{

    /** The serialVersionUID */
    private static final long serialVersionUID = -4573203355550184305L;

    /** The list of data field definitions */
    private List<? extends IDataFieldDefinition> dataFieldDefinitionList;

    /** The hasStrictSortOrder flag */
    private boolean hasStrictSortOrder;

    /** The field definition map */
    private Map<String, IDataFieldDefinition> dataFieldDefinitionMap;

    /**
     * Constructor.
     *
     * @param hasStrictSortOrder the hasStrictSortOrder flag
     * @param dataFieldDefinitionList the list of data field definitions
     */
    public BulkServiceDataStructureImpl(boolean hasStrictSortOrder, List<? extends IDataFieldDefinition> dataFieldDefinitionList)
    {
        super();
        this.hasStrictSortOrder = hasStrictSortOrder;
        this.dataFieldDefinitionList = dataFieldDefinitionList;
        // The map is derived from the list and is never null, even for a null list, so name
        // lookups need no null check on it.
        this.dataFieldDefinitionMap = prepareDataFieldDefinitionMap(dataFieldDefinitionList);
    }

    /**
     * Constructor.
     *
     * @param bulkServiceDataStructure a other {@link IBulkServiceDataStructure}
     */
    public BulkServiceDataStructureImpl(IBulkServiceDataStructure bulkServiceDataStructure)
    {
        // Chaining with a null list gives an empty map, so a null argument leaves a structure with
        // strict sort order true and zero fields.
        this(true, (List<? extends IDataFieldDefinition>)null);
        if(bulkServiceDataStructure != null)
        {
            this.hasStrictSortOrder = bulkServiceDataStructure.hasStrictSortOrder();
            List<IDataFieldDefinition> dl = new ArrayList<IDataFieldDefinition>();
            for(int i=0;i<bulkServiceDataStructure.getNumberOfDataFields();i++)
            {
                // Each position of the source is wrapped in a new DataFieldDefinition built from
                // the source's entry, so the new list holds objects of its own.
                dl.add(new DataFieldDefinition(bulkServiceDataStructure.getDataFieldDefinition(i)));
            }
            this.dataFieldDefinitionList = dl;
            // The map must be rebuilt here because the chained constructor built it from the null
            // list.
            this.dataFieldDefinitionMap = prepareDataFieldDefinitionMap(dataFieldDefinitionList);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasStrictSortOrder()
    {
        return hasStrictSortOrder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfDataFields()
    {
        if(dataFieldDefinitionList == null)
        {
            return 0;
        }
        return dataFieldDefinitionList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataFieldDefinition getDataFieldDefinition(int idx)
    {
        // An index at or past the end gives null rather than an exception; for example, with 3
        // fields, index 3 returns null.
        if(dataFieldDefinitionList != null && idx < dataFieldDefinitionList.size())
        {
            return dataFieldDefinitionList.get(idx);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDataFieldDefinition getDataFieldDefinition(String name)
    {
        if(dataFieldDefinitionList != null && name != null)
        {
            // Keys are stored lower-cased, so "Amount" and "AMOUNT" both find the field stored as
            // "amount".
            return dataFieldDefinitionMap.get(name.toLowerCase());
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The map is left out because it is derived from the list; 1231 and 1237 are the values
        // Boolean.hashCode uses for true and false.
        result = prime * result + ((dataFieldDefinitionList == null) ? 0 : dataFieldDefinitionList.hashCode());
        result = prime * result + (hasStrictSortOrder ? 1231 : 1237);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BulkServiceDataStructureImpl other = (BulkServiceDataStructureImpl)obj;
        if (dataFieldDefinitionList == null)
        {
            if (other.dataFieldDefinitionList != null)
                return false;
        } else if (!dataFieldDefinitionList.equals(other.dataFieldDefinitionList))
            return false;
        if (hasStrictSortOrder != other.hasStrictSortOrder)
            return false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        // String concatenation turns a null list into the text "null" instead of throwing.
        return this.dataFieldDefinitionList + "";
    }

    /**
     * Get the list of data field definitions.
     *
     * @return the list of data field definitions
     */
    protected List<? extends IDataFieldDefinition> getDataFieldDefinitionList()
    {
        return this.dataFieldDefinitionList;
    }

    /**
     * Prepare the field definition map.
     *
     * @param dl the field definition list
     * @return the field definition map (never null)
     */
    protected Map<String, IDataFieldDefinition> prepareDataFieldDefinitionMap(List<? extends IDataFieldDefinition> dl)
    {
        Map<String, IDataFieldDefinition> map = new NaturalOrderMap<String, IDataFieldDefinition>();
        if(dl != null && !dl.isEmpty())
        {
            for(int i=0;i<dl.size();i++)
            {
                IDataFieldDefinition dataFieldDefinition = dl.get(i);
                // Null entries and entries without a name are skipped with a warning. They still
                // count in getNumberOfDataFields and can be reached by index, but never by name.
                if(dataFieldDefinition != null && dataFieldDefinition.getFieldName() != null)
                {
                    // When two definitions share a lower-cased name, both are put under the same
                    // key, so the later position is the one stored last.
                    map.put(dataFieldDefinition.getFieldName().toLowerCase(), dataFieldDefinition);
                }
                else
                {
                    StackTraceLogger.getInstance().log(Level.WARN, "Empty data field definition found (pos:" +   i + "): " + dl);
                }
            }
        }
        return map;
    }
}

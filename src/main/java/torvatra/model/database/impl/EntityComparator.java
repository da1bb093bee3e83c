/*
 * Orders entities by schema dot name, ignoring case: null entities sort first, then entities
 * without a name, then named ones.
 */
package torvatra.model.database.impl;

import java.util.Comparator;

import torvatra.model.database.IEntity;

/**
 * Compares entities by their schema dot name, ignoring case.
 * 
 */
public class EntityComparator implements Comparator<IEntity>
{
    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(IEntity o1, IEntity o2)
    {
        if(o1 == null && o2 == null)
        {
            return 0;
        }
        // Two entities without a name compare equal.
        if(o1 != null && o1.getSchemaDotName() == null
            && o2 != null && o2.getSchemaDotName() == null)
        {
            return 0;
        }
        if(o1 == null)
        {
            return -1;
        }
        if(o2 == null)
        {
            return 1;
        }
        if(o1.getSchemaDotName() == null)
        {
            return -1;
        }
        if(o2.getSchemaDotName() == null)
        {
            return 1;
        }
        // Case is ignored, so "Sales.Order" and "SALES.order" compare as 0 and a sorted set using
        // this comparator keeps only one of them.
        return o1.getSchemaDotName().compareToIgnoreCase(o2.getSchemaDotName());
    }
}

package torvatra.util;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.PatternSyntaxException;

/**
 * This class implements a reg. exp. map implementation. You can add regular
 * expressions to objects. You can then add a string and the map will check
 * all regular expressions. If a regular expression matches the given string
 * the object will be returned.<br><br> 
 * 
 * The map is optimized for read access (modification is expensive)
 */
public class REMap implements Serializable
{
    /**
     * Serializable
     */
    private static final long serialVersionUID = 3257570615677695800L;

    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";
    
    // ---------------------------------------------------------------------------------
    
    private List<KeyValueHolder<RegularExpressionHolder, Object>> ruleList; 

    /**
     * Creates a new empty list.
     */
    public REMap()
    {
        // CopyOnWriteArrayList copies the array on every change. Lookups therefore iterate a
        // snapshot without locking, while adds and clears are costly.
        ruleList = new CopyOnWriteArrayList<KeyValueHolder<RegularExpressionHolder, Object>>();
    }

    /**
     * Create a new list from a given list.
     * @param list the list to add.
     */
    public REMap(REMap list)
    {
        // The new map starts with the same entries. Later adds to either map do not affect the
        // other.
        ruleList = new CopyOnWriteArrayList<KeyValueHolder<RegularExpressionHolder, Object>>(list.ruleList);
    }
    
    /**
     * Adds a new rule to the object
     * @param expression rule to add.
     * @param object object to return, if the expression is evaluated.
     * @throws PatternSyntaxException if the given expression could not be compiled. 
     */
    public void addRoot(String expression, Object object) throws PatternSyntaxException
    {
        // A null or empty expression, or a null object, is ignored without error. Inserting at
        // index 0 makes this rule win over all existing rules.
        if (expression != null && expression.length() > 0 && object != null)
        {
            ruleList.add(0, new KeyValueHolder<RegularExpressionHolder, Object>(new RegularExpressionHolder(expression), object));
        }        
    }

    /**
     * Adds a new rule to the object
     * @param expression rule to add.
     * @param object object to return, if the expression is evaluated.
     * @throws PatternSyntaxException if the given expression could not be compiled. 
     */
    public void add(String expression, Object object)  throws PatternSyntaxException
    {
        if (expression != null && expression.length() > 0 && object != null)
        {
            // Appended rules are checked after all existing ones.
            ruleList.add(new KeyValueHolder<RegularExpressionHolder, Object>(new RegularExpressionHolder(expression), object));
        }        
    }

    /**
     * Returns the first object which is matching the passed filter expression.
     * @param query the filter expression.
     * @return the first object which is matching (or <code>null</code> if none of the entries is matching)
     */
    public Object getObject(String query)
    {
        // A null or empty query returns null without testing any rule, so even ".*" does not match
        // "".
        if (query != null && query.length() > 0)
        {
            // Rules are tried in list order and the first full match wins.
            for (KeyValueHolder<RegularExpressionHolder, Object> holder : ruleList)
            {
                RegularExpressionHolder expr = holder.getKey();
                if (expr.match(query))
                {
                    return holder.getValue();
                }
            }
        }
        return null;
    }

    /**
     * If any entry is matching with the query
     * @param query the query to check
     * @return <code>true</code>, if one entry is matching
     */
    public boolean contains(String query)
    {
        // Null objects are never stored, so null here means that no rule matched.
        Object obj = getObject(query);  
        if (obj == null)
        {
            return false;
        }
        return true;
    }


    /**
     * Clear the internal map.
     */
    public void clear()
    {
        ruleList.clear();        
    }
    
    /**
     * Estimates the number of elements.
     * @return the number of elements in this key set (corresponding to the number of mappings).  
     */
    public int size()
    {
        return ruleList.size();        
    }
    
    /**
     * Is it empty ?
     * @return <code>true</code> if it contains no elements.
     */
    public boolean isEmpty()
    {
        return ruleList.isEmpty();        
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ruleList == null) ? 0 : ruleList.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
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
        REMap other = (REMap)obj;
        if (ruleList == null)
        {
            if (other.ruleList != null)
                return false;
        }
        else
        {
            // Equality depends on rule order, so the same rules added in a different order compare
            // unequal.
            if (!ruleList.equals(other.ruleList))
            {
                return false;
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "" + ruleList;
    }
}

package torvatra.parser.language.oo.java;

import java.util.Comparator;
import java.util.List;

import torvatra.model.oo.base.IModifiers;

/**
 * Compares the java modifers.<br>
 *
 */
public class JavaModifierSymbolComparator
    implements Comparator
{
    /**
     * Compares the two IModifiers objects.<br>
     * The result of this comparision are based on:
     * <ul>
     * 	<li>modifers</li>
     * </ul>
     *
     * @param o1 the first object
     * @param o2 the second objects
     * @return -1 if o1 is smaller than o2, 0 if equal, 1 if o1 is bigger as o2
     */
    public int compare(Object o1, Object o2)
    {
        // Same null rule as the modifier comparator: null first gives -1, and a null second also
        // gives -1.
        if (o1 == null)
        {
            if (o2 == null)
            {
                return 0;
            }
            return -1;
        }
        if (o2 == null)
        {
            return -1;
        }
        
        try
        {
            // Arguments that are not IModifiers raise a ClassCastException, rethrown below with
            // both class names.
            IModifiers data1 = (IModifiers)o1;
            IModifiers data2 = (IModifiers)o2;
            List modifiers1 = data1.getModifiers();
            List modifiers2 = data2.getModifiers();
            
            if (modifiers1 == null && modifiers2 == null)
            {
            	return 0;
            }

            // A null list sorts before a non-null one.
            if (modifiers1 == null)
            {
            	return -1;
            }
            
            if (modifiers2 == null)
            {
            	return 1;
            }
            
            // Only two empty lists are equal here; a single empty list goes on through the
            // visibility checks.
            if (modifiers1.size() == 0 && modifiers2.size() == 0)
            {
                return 0;
            }
            
            
            // check the modifiers
            if (modifiers1.contains(JavaModifier.PUBLIC))
            {
            	// Ranking follows o1's visibility first: public, then protected, then private.
            	if (modifiers2.contains(JavaModifier.PUBLIC))
            	{
            		return 0;
            	}
            	return -1;
            }
            
            if (modifiers1.contains(JavaModifier.PROTECTED))
            {
            	if (modifiers2.contains(JavaModifier.PUBLIC))
            	{
            		return 1;
            	}
            	
                if (modifiers2.contains(JavaModifier.PROTECTED))
            	{
                	return 0;
            	}
            	
                return -1;
            }
            
            if (modifiers1.contains(JavaModifier.PRIVATE))
            {
            	if (modifiers2.contains(JavaModifier.PRIVATE))
            	{
                	return 0;
            	}
            	// Private sorts after any set that does not contain private.
            	return 1;
            }
            
            // When o1 holds none of the three access modifiers the result is 1 if o2 is public or
            // protected, otherwise -1.
            if (modifiers2.contains(JavaModifier.PUBLIC) || modifiers2.contains(JavaModifier.PROTECTED))
            {
            	return 1;
            }
            return -1;
        }
        catch (ClassCastException e)
        {
            ClassCastException ex = new ClassCastException("Invalid objects: " + 
                                                            o1.getClass().getName() + " / " + 
                                                            o2.getClass().getName() + ": " +
                                                            e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

}

package torvatra.parser.language.oo.java;

import java.util.Comparator;

import torvatra.model.oo.base.IModifier;

/**
 * Compares java modifier.<br>
 *
 */
public class JavaModifierComparator implements Comparator<IModifier>
{
    /**
     * Compares the two modifier objects.<br>
     * The result of this comparision are based on:
     * <ul>
     * 	 <li>public, private, protected</li>
     * 	 <li>abstract</li>
     * 	 <li>static</li>
     * 	 <li>default</li>
     * 	 <li>native</li>
     * </ul>
     *
     * @param o1 the first object
     * @param o2 the second objects
     * @return -1 if o1 is smaller than o2, 0 if equal, 1 if o1 is bigger as o2
     */
    public int compare(IModifier o1, IModifier o2)
    {
        // A null first argument sorts before a non-null one; a null second argument also gives -1.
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
        	// Identical string forms count as equal; this check is case-sensitive while the ones
        	// below ignore case.
        	int idx = (o1.toString()).compareTo(o2.toString());
        	if (idx == 0)
        	{
        		// same element
        		return 0;
        	}
        	
        	
        	// we check for the most important entries first
            if (JavaModifier.PUBLIC.toString().equalsIgnoreCase(o1.toString()) ||
   		        JavaModifier.PROTECTED.toString().equalsIgnoreCase(o1.toString()) ||
   		        JavaModifier.PRIVATE.toString().equalsIgnoreCase(o1.toString()))
            {
            	// public/private/protected before any other
            	return -1;
            }
    		// Reached only when o1 is no access modifier; two different access modifiers always
    		// give -1, since o1 is tested first.
    		if (JavaModifier.PUBLIC.toString().equalsIgnoreCase(o2.toString()) ||
      		    JavaModifier.PROTECTED.toString().equalsIgnoreCase(o2.toString()) ||
     		    JavaModifier.PRIVATE.toString().equalsIgnoreCase(o2.toString()))
            {
    			// public/private/protected before any other
    			return 1;
            }
            
    		// From here on, the side that is abstract, static, default or native sorts first,
    		// checked in that order. For example compare(FINAL, STATIC) gives 1 and
    		// compare(STATIC, FINAL) gives -1.
    		if (JavaModifier.ABSTRACT.toString().equalsIgnoreCase(o1.toString()))
            {
            	// abstract after public/private/protected and before native
            	return -1;
            }
    		if (JavaModifier.ABSTRACT.toString().equalsIgnoreCase(o2.toString()))
            {
            	// abstract after public/private/protected and before native
            	return 1;
            }
            
    		if (JavaModifier.STATIC.toString().equalsIgnoreCase(o1.toString()))
            {
            	// static after abstract/public/privat/protected and before native
            	return -1;
            }
    		if (JavaModifier.STATIC.toString().equalsIgnoreCase(o2.toString()))
            {
            	// static after abstract/public/privat/protected and before native
            	return 1;
            }
    		
    		if (JavaModifier.DEFAULT.toString().equalsIgnoreCase(o1.toString()))
            {
            	// default after static/abstract/public/privat/protected and before native
            	return -1;
            }
    		if (JavaModifier.DEFAULT.toString().equalsIgnoreCase(o2.toString()))
            {
            	// default after static/abstract/public/privat/protected and before native
            	return 1;
            }
    		
    		if (JavaModifier.NATIVE.toString().equalsIgnoreCase(o1.toString()))
            {
            	// native after abstract/public/privat/protected
            	return -1;
            }
    		if (JavaModifier.NATIVE.toString().equalsIgnoreCase(o2.toString()))
            {
            	// native after abstract/public/privat/protected
            	return 1;
            }            
            
    		// all other after native
            return 1;
        }
        catch (ClassCastException e)
        {
            // Rethrows with both class names in the message, keeping the original stack trace.
            ClassCastException ex = new ClassCastException("Invalid objects: " + 
                                                            o1.getClass().getName() + " / " + 
                                                            o2.getClass().getName() + ": " +
                                                            e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
    }

}

/*
 * Defines twelve fixed modifier constants, each built on an integer id that toString maps to an
 * upper-case keyword, and that keyword drives name, equality, hashing and model comparison.
 * resolve turns one keyword, ignoring case and surrounding blanks, into its constant.
 * resolveModifiers splits a blank-separated string into words and resolves each one into an
 * IModifiers collection. Each instance also keeps a parent link and a map from model version to
 * the compare results recorded for it; the map is created lazily on the first valid result and
 * dropped by resetModelElementStatus. Because the constants are static instances with a private
 * constructor, a parent or results set on a constant are seen by every holder of that constant.
 */
package torvatra.parser.language.oo.java;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.model.IModelElement;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelCompareElementType;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.parser.StringParser;
import torvatra.pattern.vo.type.AbstractType;
import torvatra.util.ByteArray;
import torvatra.util.NaturalOrderMap;

/**
 * Enumeration for java modifier.
 *
 */
public class JavaModifier
    extends AbstractType
    implements IModifier
{
	/** serialVersionUID */
	private static final long serialVersionUID = 3257005462523032624L;

	/** Modifier public */
    public static final JavaModifier PUBLIC = new JavaModifier(0);

    /** Modifier protected */
    public static final JavaModifier PROTECTED = new JavaModifier(1);

    /** Modifier private */
    public static final JavaModifier PRIVATE = new JavaModifier(2);

    /** Modifier static */
    public static final JavaModifier STATIC = new JavaModifier(3);

    /** Modifier abstract */
    public static final JavaModifier ABSTRACT = new JavaModifier(4);

    /** Modifier final */
    public static final JavaModifier FINAL = new JavaModifier(5);

    /** Modifier native */
    public static final JavaModifier NATIVE = new JavaModifier(6);

    /** Modifier synchronized */
    public static final JavaModifier SYNCHRONIZED = new JavaModifier(7);

    /** Modifier transient */
    public static final JavaModifier TRANSIENT = new JavaModifier(8);

    /** Modifier volatile */
    public static final JavaModifier VOLATILE = new JavaModifier(9);

    /** Modifier strictfp */
    public static final JavaModifier STRICTFP = new JavaModifier(10);

    /** Modifier default */
    public static final JavaModifier DEFAULT = new JavaModifier(11);
    
	/** Container reference */
	private IModelElement parent = null;
	
	/** The modifiable version status */
	private Map<IModelVersion, List<IModelElementCompareResult>> modelCompareResults = null;
    
    /**
     * Constructor.
     *
     * @param id enumeration id
     */
    private JavaModifier(int id)
    {
        // The id is what getType returns in toString, where ids 0 to 11 map to keywords.
        super(id);
    }
    
	/**
	 * {@inheritDoc}
	 */
	public IModelElement getParent()
	{
		return parent;
	}

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        // The name is the keyword, so FINAL's name is "FINAL"; compareModel compares modifiers
        // through this value.
        return this.toString();
    }
	
	/**
	 * {@inheritDoc}
	 */
    public IModelElement setParent(IModelElement parent)
    {
    	// The previous parent is returned, or null if none was set, so a caller can restore it.
    	IModelElement oldParent = this.parent;
    	this.parent = parent;
    	
    	return oldParent;
    }
    
	/**
	 * {@inheritDoc}
	 */
	public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element)
	{
		// A null element passes a null name. The comparison is typed as NAME, so two modifiers
		// match when their keywords match.
		return ModelCompareHelper.getInstance().compare(status, this, 
														this.getName(), element, element == null ? null : element.getName(), 
														ModelCompareElementType.NAME);
	}    
    
	/**
	 * {@inheritDoc}
	 */
	public void addModelElementCompareResult(IModelElementCompareResult compareResult)
	{
		// A result without a status, version or status value is dropped silently, since the
		// version becomes the map key.
		if (compareResult == null || compareResult.getStatus() == null ||
			compareResult.getStatus().getVersion() == null || compareResult.getStatus().getStatus() == null)
		{
			return;
		}
		
		if (modelCompareResults == null)
		{
			// The map exists only after the first accepted result, so the getters return null
			// rather than an empty value before then.
			modelCompareResults = new NaturalOrderMap<IModelVersion, List<IModelElementCompareResult>>();
		}
		
		IModelVersion version = compareResult.getStatus().getVersion();
		// Results are grouped per version, and two results for the same version are appended to
		// one list in call order.
		List<IModelElementCompareResult> changeList = modelCompareResults.get(version);
		if (changeList == null)
		{
			changeList = new ArrayList<IModelElementCompareResult>();
			modelCompareResults.put(version, changeList);
		}
		changeList.add(compareResult);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Set<IModelVersion> getComparedModelVersions()
	{
		if (modelCompareResults == null)
		{
			// Gives null, not an empty set, when nothing has been recorded or after
			// resetModelElementStatus.
			return null;
		}
		
		return modelCompareResults.keySet();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version)
	{
		if (modelCompareResults == null)
		{
			return null;
		}
		
		return modelCompareResults.get(version);
	}

	/**
	 * {@inheritDoc}
	 */
	public void resetModelElementStatus()
	{
		if (modelCompareResults != null)
		{
			modelCompareResults.clear();
		}
		modelCompareResults = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object oth)
	{
        if (oth == null)
        {
            return false;
        }
        
        if (this == oth)
        {
            return true;
        }
        
        // Equality rests only on the keyword string, so any object whose toString is "PUBLIC"
        // equals PUBLIC, and a clone with the same id equals its original; hashCode uses the same
        // string to stay consistent.
        return this.toString().equals(oth.toString());
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode()
	{
		return this.toString().hashCode();
	}
    
    /**
     * Returns the modifier as string value.<br>
     *
     * @return the modifier as string value
     * @see torvatra.pattern.vo.type.AbstractType#toString()
     */
    public String toString()
    {
    	// An id outside 0 to 11 falls through to getTypeAsString.
    	switch(this.getType())
    	{
    		case 0:
    			return "PUBLIC";
    		case 1:
    			return "PROTECTED";
    		case 2:
    			return "PRIVATE";
    		case 3:
    			return "STATIC";
    		case 4:
    			return "ABSTRACT";
    		case 5:
    			return "FINAL";
    		case 6:
    			return "NATIVE";
    		case 7:
    			return "SYNCHRONIZED";
    		case 8:
    			return "TRANSIENT";
    		case 9:
    			return "VOLATILE";
    		case 10:
    			return "STRICTFP";
    		case 11:
    			return "DEFAULT";
    	}

        return this.getTypeAsString();
    }
    
	/**
	 * {@inheritDoc}
	 */
    public JavaModifier clone()
	{
    	JavaModifier m = (JavaModifier) super.clone();
    	
    	return m;
	}
    
    /**
     * Resolves the given modifier.<br>
     *
     * @param modifier the modifier to resolve
     * @return the modifier type
     * @throws IllegalArgumentException thrown if the modifier is unknown
     */
    public static JavaModifier resolve(String modifier)
    {
        String m = modifier;
        // Null or empty input throws with no message. A blank-only string passes this check, but
        // once trimmed it matches no keyword and throws at the end.
        if (m == null || m.length() <= 0)
        {
            throw new IllegalArgumentException();
        }
        
        // Each keyword is upper case and compared ignoring case after trimming, so "public" and "
        // Public " both give PUBLIC. The keywords are distinct, so the order of these checks does
        // not change the result.
        if (PUBLIC.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.PUBLIC;
        }
        if (PROTECTED.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.PROTECTED;
        }
        if (PRIVATE.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.PRIVATE;
        }
        if (STATIC.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.STATIC;
        }
        if (ABSTRACT.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.ABSTRACT;
        }
        if (FINAL.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.FINAL;
        }
        if (NATIVE.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.NATIVE;
        }
        if (DEFAULT.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.DEFAULT;
        }
        if (SYNCHRONIZED.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.SYNCHRONIZED;
        }
        if (TRANSIENT.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.TRANSIENT;
        }
        if (VOLATILE.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.VOLATILE;
        }
        if (STRICTFP.toString().equalsIgnoreCase(m.trim()))
        {
            return JavaModifier.STRICTFP;
        }
       
        // Any other word, such as "const", ends here.
        throw new IllegalArgumentException();
    }
    
    /**
     * Resolves the given next modifiers.<br>
     *
     * @param modifiers the modifiers like public/final/abstract
     * @return the modifiers
     * @throws IllegalArgumentException thrown if an modifier is unknown
     */
    public static IModifiers resolveModifiers(String modifiers)
    {
        String m = modifiers;
        // The same precondition as resolve applies: null or empty input throws.
        if (m == null || m.length() <= 0)
        {
            throw new IllegalArgumentException();
        }
        
        StringParser parser = new StringParser();
        parser.init(modifiers);
        // With a space as a stop byte, each readId call returns one word. The loop skips blanks
        // and then reads a word, so "public static final" adds PUBLIC, STATIC and FINAL in that
        // order.
        parser.addStopBytes(ByteArray.SPACE);
        IModifiers modifier = new ModifiersImpl();
        while (!parser.isEOL())
        {
        	parser.readBlanks();
        	// Trailing blanks bring the parser to the end of the line, and breaking here keeps an
        	// empty id from reaching resolve, which would throw.
        	if (parser.isEOL())
        	{
        		break;
        	}
        	// An unknown word makes resolve throw at this point, and the partly filled collection
        	// is discarded.
        	modifier.add(resolve(parser.readId().toString()));
        }
        
        return modifier;
    }
}

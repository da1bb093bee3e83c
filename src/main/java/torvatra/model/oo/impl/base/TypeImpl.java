/*
 * Models one object-oriented type: its generic declaration, the types it extends, its attributes,
 * and the classes, interfaces and enums nested in it. Each of the five child lists starts as null
 * and is created on the first add. Each add method sets the new child's parent to this type, which
 * is what lets getPackageName climb from a nested type up to its compilation unit. Every mutator
 * calls checkReadOnlyMode before changing state, and readOnly passes the read-only state down to
 * the children. Equality, hashing, cloning, reference collection and readOnly all cover the same
 * six fields on top of the base class's state.
 */
package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.AttributeImpl;
import torvatra.model.oo.impl.ClassImpl;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.model.util.ModelElementHelper;

/**
 * This is the object which represents a type (could be a class, interface, enum, annotation ...).
 * 
 */
public class TypeImpl extends MetaDataDeclarationImpl
	   implements IType
{

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = -5617456466723965878L;

	/** the log channel */
	private static Logger log = Logger.getLogger(TypeImpl.class);
	
	/** Generic defs. e.g. <T> */
	private IGenericType genericType;
	
	/** Class extends */
	private List<IExtends> classExtends;

    /** List of the attribute of the class */
    private List<IAttribute> attributes;
    
    /** List of the inner classes */
    private List<IClass> innerClasses;
    
    /** List of the inner interfaces */
    private List<IInterface> innerInterfaces;
    
    /** List of the inner enums */
    private List<IEnum> innerEnums;


	/**
	 * Standard constructor
	 * 
	 * @param name
	 * @param genericType 
	 * @param modifiers
	 * @param metaDataRef
	 * @param parent
	 */
	public TypeImpl(String name, IGenericType genericType, IModifiers modifiers, IMetaDataReferences metaDataRef, IModelElement parent)
	{
		// Every child list starts as null rather than empty. The add methods create them lazily,
		// so getters such as getAttributes return null until the first add, and the has methods
		// treat null and empty alike.
		super(name, modifiers, metaDataRef, parent);
		this.genericType = genericType;
		this.classExtends = null;
		this.attributes = null;
		this.innerClasses = null;
		this.innerInterfaces = null;
		this.innerEnums = null;
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public String getFullqualifiedName()
    {
        // Joins the package found by walking up the parent chain with this type's own name. With
        // package "com.acme" and name "Inner" the result is "com.acme.Inner". A null or empty
        // package yields just "Inner". For a nested type the enclosing type's name is not part of
        // the result.
        String packageName = getPackageName();
    	if ((packageName != null) && (packageName.length() > 0))
        {
            return packageName + "." + getName();
        }
        else
        {
            return getName();
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public String getPackageName()
    {
    	// evaluate package...
        IModelElement parent = getParent();
        // A type with no parent, or whose parent is neither a compilation unit nor a TypeImpl, has
        // no package and gets null.
        if (parent != null)
        {
            // parent is a compilation unit
            if (parent instanceof CompilationUnitImpl)
            {
                return ((CompilationUnitImpl) parent).getPackageName();
            }

            // parent is surrounding class of inner class
            if (parent instanceof TypeImpl)
            {
                // Nested types recurse through each enclosing TypeImpl until the compilation unit
                // is reached, so every level of nesting reports the same package.
                return ((TypeImpl) parent).getPackageName();
            }
        }

        // no package found
        return null;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IGenericType getGenericType()
	{
		return genericType;
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public void setGenericType(IGenericType genericType)
	{
		checkReadOnlyMode();
		this.genericType = genericType;
	}
	
    /** 
     * {@inheritDoc}
     */
    @Override
	public String getTypeIdentifier()
	{
		// Need to be overwritten!
		return "<none>";
	}
	
	/** 
     * {@inheritDoc}
     */
	@Override
	public IExtends addExtends(IExtends e)
	{
		// The read-only check comes before the null test, so even a null argument goes through it.
		checkReadOnlyMode();
		if (e == null)
		{
			// A null extends is ignored and null is returned, leaving the list untouched, and
			// still null if it was never created.
			return null;
		}
		
		// The parent is set on the argument before it is stored. No name check is made, so adding
		// a second extends with the same name keeps both entries.
		e.setParent(this);
		if (classExtends == null)
		{
			classExtends = new ArrayList<IExtends>();
		} 
		classExtends.add(e);
		return e;
	}

	/** 
     * {@inheritDoc}
     */
    @Override
	public boolean hasExtends()
	{
		// A list that was created and then emptied by removals counts the same as one never
		// created.
		if ((classExtends != null) && (!classExtends.isEmpty()))
		{
			return true;
		}
		else	
		{
			return false;
		}
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean containsExtend(String name)
	{
		return (getExtends(name) != null);
	}
	
    /** 
     * {@inheritDoc}
     */
    @Override
	public IExtends getExtends(String name)
	{
		// The lookup gets the raw field, which is null until the first addExtends or setExtends.
		return ModelElementHelper.getInstance().getModelElement(classExtends, name);
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public IExtends removeExtends(String name)
	{
		checkReadOnlyMode();
		return ModelElementHelper.getInstance().removeModelElement(classExtends, name);
	}
	
    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IExtends> getExtends()
	{
		// Returns the stored list itself, not a copy, so changes made through it alter this type
		// directly.
		return classExtends;
	}
	
    /** 
     * {@inheritDoc}
     */
    @Override
	public void setExtends(List<IExtends> classExtends)
	{
		checkReadOnlyMode();
		// The given list is stored as is; unlike addExtends, no parent is set on its entries.
		this.classExtends = classExtends;
	}
    
    /** 
     * {@inheritDoc}
     */
    @Override
	public IAttribute addAttribute(IAttribute a)
    {
		checkReadOnlyMode();
        if (a == null)
        {
            return null;
        }
        // As with extends, the parent is set before storing, and attributes with duplicate names
        // are all kept.
        a.setParent(this);
        if (attributes == null)
        {
            attributes = new ArrayList<IAttribute>();
        }
        attributes.add(a);

        return a;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IAttribute addAttribute(int idx, IAttribute a)
    {
		checkReadOnlyMode();
        if (a == null)
        {
            return null;
        }
        a.setParent(this);
        if (attributes == null)
        {
            attributes = new ArrayList<IAttribute>();
        }
        // idx must lie between 0 and the current size. On the first call the list is new and
        // empty, so only 0 is valid, and any other index makes ArrayList throw
        // IndexOutOfBoundsException.
        attributes.add(idx, a);

        return a;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean hasAttributes()
    {
        if ((attributes != null) && (!attributes.isEmpty()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean containsAttribute(String name)
    {
        return (getAttribute(name) != null);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IAttribute getAttribute(String name)
    {
        return ModelElementHelper.getInstance().getModelElement(attributes, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IAttribute removeAttribute(String name)
    {
		checkReadOnlyMode();
        return ModelElementHelper.getInstance().removeModelElement(attributes, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IAttribute> getAttributes()
    {
        // Live internal list, null until the first attribute is added; this class has no setter
        // that replaces it.
        return attributes;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
	public IClass addInnerClass(IClass c)
    {
		checkReadOnlyMode();
        if (c == null)
        {
            return null;
        }
        // The inner class becomes a child of this type, which is how its getPackageName reaches
        // the enclosing compilation unit.
        c.setParent(this);
        if (innerClasses == null)
        {
            innerClasses = new ArrayList<IClass>();
        }
        innerClasses.add(c);

        return c;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean hasInnerClasses()
    {
        if ((innerClasses != null) && (!innerClasses.isEmpty()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean containsInnerClass(String name)
    {
        return (getInnerClass(name) != null);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IClass getInnerClass(String name)
    {
        return ModelElementHelper.getInstance().getModelElement(innerClasses, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IClass removeInnerClass(String name)
    {
		checkReadOnlyMode();
        return ModelElementHelper.getInstance().removeModelElement(innerClasses, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IClass> getInnerClasses()
    {
        return innerClasses;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
	public IInterface addInnerInterface(IInterface i)
    {
		checkReadOnlyMode();
    	if (i == null)
       	{
            return null;
        }
       	// Same pattern as the other add methods: parent set first, list created on demand, no
       	// duplicate check.
       	i.setParent(this);

    	if (innerInterfaces == null)
        {
        	innerInterfaces = new ArrayList<IInterface>();
        }
       	innerInterfaces.add(i);

        return i;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean hasInnerInterfaces()
    {
        if ((innerInterfaces != null) && (!innerInterfaces.isEmpty()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean containsInnerInterface(String name)
    {
        return (getInnerInterface(name) != null);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IInterface getInnerInterface(String name)
    {
        return ModelElementHelper.getInstance().getModelElement(innerInterfaces, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IInterface removeInnerInterface(String name)
    {
		checkReadOnlyMode();
        return ModelElementHelper.getInstance().removeModelElement(innerInterfaces, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IInterface> getInnerInterfaces()
    {
        return innerInterfaces;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
	public IEnum addInnerEnumeration(IEnum e)
    {
		checkReadOnlyMode();
    	if (e == null)
       	{
            return null;
        }
       	// The enum's parent is set before storing, just as for inner classes and interfaces.
       	e.setParent(this);

    	if (innerEnums == null)
        {
        	innerEnums = new ArrayList<IEnum>();
        }
    	innerEnums.add(e);

        return e;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean hasInnerEnumerations()
    {
        if ((innerEnums != null) && (!innerEnums.isEmpty()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean containsInnerEnumeration(String name)
    {
        return (getInnerEnumeration(name) != null);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IEnum getInnerEnumeration(String name)
    {
        return ModelElementHelper.getInstance().getModelElement(innerEnums, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public IEnum removeInnerEnumeration(String name)
    {
		checkReadOnlyMode();
        return ModelElementHelper.getInstance().removeModelElement(innerEnums, name);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IEnum> getInnerEnumerations()
    {
        return innerEnums;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
	public List<IModelElementReference> getReferences()
    {
    	// The base class's references are gathered first, then these six groups in a fixed order.
    	// The result is read back from getInternalReferences rather than from the super call's
    	// return value.
    	super.getReferences();
    	addReference(genericType);
    	addReference(innerClasses);
    	addReference(innerInterfaces);
    	addReference(innerEnums);
    	addReference(attributes);
    	addReference(classExtends);
    	return getInternalReferences();
    }

    // ------------------------------------------------------------------------
    // Object related stuff
	// ------------------------------------------------------------------------

    /** 
     * {@inheritDoc}
     */
    @Override
	public int hashCode()
	{
    	// Fields that are null are skipped rather than folded in as zero; each other field updates
    	// result as PRIME * result + hash, wrapping on int overflow. With a base hash of 7, a
    	// generic type hashing to 2 and every list null, the result is 7 * 1000003 + 2 = 7000023.
    	int PRIME = 1000003;
		int result = super.hashCode();
		if (genericType != null)
		{
			result = PRIME * result + genericType.hashCode();
		}
		// An empty ArrayList hashes to 1, so a null list and an empty list give different hashes,
		// which matches equals telling them apart.
		if (classExtends != null)
		{
			result = PRIME * result + classExtends.hashCode();
		}
		if (attributes != null)
		{
			result = PRIME * result + attributes.hashCode();
		}
		if (innerClasses != null)
		{
			result = PRIME * result + innerClasses.hashCode();
		}
		if (innerInterfaces != null)
		{
			result = PRIME * result + innerInterfaces.hashCode();
		}
		if (innerEnums != null)
		{
			result = PRIME * result + innerEnums.hashCode();
		}
		return result;
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public boolean equals(Object oth)
	{	
		// Delegates without logging; the two-argument form logs a debug message when the base
		// comparison fails.
		return equals(oth, false);	
	}

    /** 
     * Compares this type with the given object.
     * 
     * @param oth the object to compare with
     * @param logReason true to log the reason if the objects are not equal
     * @return true if both are equal
     */
    @SuppressWarnings("unchecked")
	public boolean equals(Object oth, boolean logReason)
	{
		if (this == oth)
		{
			return true;
		}
		
		// compare the parent...
		if (!super.equals(oth))
		{
            if (logReason && log.isDebugEnabled())
            {
                log.debug("Parent are not equal!");
            }
			return false;
		}
		// The cast follows super.equals having returned true. Only the base-class check logs a
		// reason; the field checks below return false silently.
		TypeImpl other = (TypeImpl) oth;
		
		// compare generic type
		if (genericType == null) 
		{
			// A null field equals only a null field. Each list comparison is order-sensitive, so
			// the same attributes added in a different order make two types unequal, and a null
			// list differs from an empty one.
			if (other.genericType != null)
			{
				return false;
			}
		} 
		else if (!genericType.equals(other.genericType))
		{
			return false;
		}	

		// compare class extends 
		if (classExtends == null) 
		{
			if (other.classExtends != null)
			{
				return false;
			}
		} 
		else if (!classExtends.equals(other.classExtends))
		{
			return false;
		}
		
		// compare attributes
		if (attributes == null)
        {
            if (other.attributes != null)
            {
                return false;
            }
        }
        else if (!attributes.equals(other.attributes))
        {
            return false;
        }
		
		// compare inner classes
		if (innerClasses == null)
        {
            if (other.innerClasses != null)
            {
                return false;
            }
        }
        else if (!innerClasses.equals(other.innerClasses))
        {
            return false;
        }
		
		// compare inner interfaces
		if (innerInterfaces == null)
        {
            if (other.innerInterfaces != null)
            {
                return false;
            }
        }
        else if (!innerInterfaces.equals(other.innerInterfaces))
        {
            return false;
        }
		
		// compare inner enums
		if (innerEnums == null)
        {
            if (other.innerEnums != null)
            {
                return false;
            }
        }
        else if (!innerEnums.equals(other.innerEnums))
        {
            return false;
        }
		
		return true;
	}

    /** 
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
	@Override
	public TypeImpl clone()
	{
		// The base class clones first; then each non-null child list is replaced by a new list, so
		// the copy shares no list object with the original.
		TypeImpl sym = (TypeImpl) super.clone();

		// create attributes
		if (attributes != null) {
			sym.attributes = new ArrayList<IAttribute>();
			Iterator<IAttribute> it = attributes.iterator();
			while (it.hasNext()) {
				// Attributes are cast to AttributeImpl and inner classes to ClassImpl before
				// cloning, so any other implementation in those lists makes clone throw
				// ClassCastException.
				AttributeImpl s = (AttributeImpl) it.next();
				sym.attributes.add((IAttribute) s.clone());
			}
		}
		
		// clone generic type
		if (genericType != null)
		{
			sym.genericType = genericType.clone();
		}
		
		// clone inner classes
		if (innerClasses != null) {
			sym.innerClasses = new ArrayList<IClass>();
			Iterator<IClass> it = innerClasses.iterator();
			while (it.hasNext()) {
				ClassImpl s = (ClassImpl) it.next();
				sym.innerClasses.add((IClass) s.clone());
			}
		}
		
		// clone inner interfaces
		if (innerInterfaces != null) {
			sym.innerInterfaces = new ArrayList<IInterface>();
			for (IInterface s : innerInterfaces) {
				// Interfaces and enums are cloned through their own interface clone method, with
				// no cast.
				sym.innerInterfaces.add(s.clone());
			}
		}
		
		// clone inner enums
		if (innerEnums != null) {
			sym.innerEnums = new ArrayList<IEnum>();
			for (IEnum s : innerEnums) {
				sym.innerEnums.add(s.clone());
			}
		}
		
		// clone extends
		if (classExtends != null) {
			// Only the list is copied: the new list holds the same IExtends objects as the
			// original, so both types share those entries.
			sym.classExtends = new ArrayList<IExtends>(classExtends);
		}

		return sym;
	}

    /** 
     * {@inheritDoc}
     */
    @Override
	public void readOnly()
    {
    	// Read-only state goes to the base class first, then to the generic type and each child
    	// list. The raw Collection casts let the typed lists be passed to the Collection overload
    	// of readOnly.
    	super.readOnly();
    	readOnly(genericType);
    	readOnly((Collection) classExtends);
    	readOnly((Collection) attributes);
    	readOnly((Collection) innerClasses);
    	readOnly((Collection) innerEnums);
    	readOnly((Collection) innerInterfaces);
    }

}

/*
 * Models one extends clause as a wrapper around the supertype's declaration type. While a type is
 * set, getName reads the name from it on every call; setType also renames the element and
 * registers the new type. Clauses sort by that name through compareTo. Equality, hashing, cloning
 * and read-only propagation include the type.
 */
package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IExtends;

/**
 * This class implements IExtends.
 * 
 * <p>This class represents an extends clause for a class, interface, etc. 
 * <pre>
 * class B extends A
 * {
 *      //B inherite the A method: f();
 * }
 * class A 
 * {
 *      public void f() { }
 * }
 * </pre>
 * </p>
 */
public class ExtendsImpl extends AbstractModelElementReferenceImpl implements IExtends, Comparable<IExtends> 
{
    private static final long serialVersionUID = 1282150476355887175L;
    
    private IDeclarationType type;

    /**
     * Default constructor. 
     * 
     * @param type the extend type
     * @param parent the corresponding parent 
     */
    public ExtendsImpl(IDeclarationType type, IModelElement parent)
    {
        // The initial name is the type's text; getName falls back to this stored name only when no
        // type is set.
        super("" + type, parent);
        
        this.type = type;
        addReference(type);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {    
        return getInternalReferences();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        if (type == null)
        {
            return super.getName();
        }
        // Derived on each call, so later changes to the type's rendering show up here.
        return "" + getType();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IDeclarationType getType()
    {
        return type;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setType(IDeclarationType type)
    {
        checkReadOnlyMode();
        
        // The stored name is kept in step with the new type, and the new type is added to the
        // references.
        setName("" + type);
        this.type = type;
        addReference(type);
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        String result = super.toString();
        if (type != null)
        {
            // Shows the type's own text when present, otherwise the inherited rendering.
            result = type.toString();
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int PRIME = 1000003;
        int result = super.hashCode();
        if (type != null)
        {
            result = PRIME * result + type.hashCode();
        }
        return result;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object oth)
    {
        if (this == oth) 
        {
            return true;
        }
        if (!super.equals(oth))
        {
            return false;
        }

        final ExtendsImpl other = (ExtendsImpl)oth;

        if (type == null)
        {
            if (other.type != null)
            {
                return false;
            }
        }
        else if (!type.equals(other.type))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ExtendsImpl clone()
    {
        ExtendsImpl sym = (ExtendsImpl) super.clone();
        if (type != null)
        {
            // The type is cloned so the copy has its own type.
            sym.type = type.clone();
        }
        return sym;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void readOnly()
    {
        super.readOnly();
        
        // The wrapped type is frozen together with this element.
        readOnly(type);
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(IExtends o)
    {
        // A null argument sorts after this clause; otherwise names compare as strings, so "A"
        // comes before "B".
        if (o == null)
        {
            return -1;
        }
        return getName().compareTo(o.getName());
    }
}

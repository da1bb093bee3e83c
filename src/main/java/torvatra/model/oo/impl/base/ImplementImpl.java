/*
 * Models one implements clause as a wrapper around an interface's declaration type. The name is
 * the type's text at construction. The type is added to the references then and again on each
 * getReferences call. Equality, hashing, cloning and read-only propagation all include the type.
 */
package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImplement;

/**
 * This class implements IImplement.
 * 
 * <p>This class represents an implements statement:
 * <pre>
 * class B implements A
 * {
 * }
 * </pre>
 * </p>
 */
public class ImplementImpl extends AbstractModelElementReferenceImpl implements IImplement
{
    private static final long serialVersionUID = -1388109894245095011L;

    private IDeclarationType type;
    
    /**
     * Default constructor. 
     * 
     * @param type the type
     * @param parent the corresponding parent 
     */
    public ImplementImpl(IDeclarationType type, IModelElement parent)
    {
        // The name is taken from the type's toString once and is not updated when the type is
        // replaced.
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
        // Adds the current type, so a type replaced after construction is also reported.
        addReference(type);
        return getInternalReferences();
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
    public void setName(IDeclarationType type)
    {
        // Replaces the type, not the element name, after the read-only check.
        checkReadOnlyMode();
        
        this.type = type;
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

        final ImplementImpl other = (ImplementImpl)oth;
        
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
    public void readOnly()
    {
        super.readOnly();
        
        // The wrapped type is frozen together with this element.
        readOnly(type);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ImplementImpl clone()
    {
        ImplementImpl sym = (ImplementImpl) super.clone();
        if (type != null)
        {
            // The type is cloned so the copy has its own type.
            sym.type = type.clone();
        }
        return sym;
    } 
}

/*
 * Models one exception in a throws clause as a wrapper around its declaration type. The element
 * name is the type's text at construction time, and the type is registered as a reference then.
 * Equality, hashing, cloning and read-only propagation all include the type.
 */
package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;

/**
 * This class implements IException.
 * 
 * <p>This class represents an exception like: 
 * <pre>
 * class B
 * {
 *      public void f()  throws Exception { }
 * }
 * </pre>
 * </p>
 */
public class ExceptionImpl extends AbstractModelElementReferenceImpl implements IException
{
    private static final long serialVersionUID = -2142479213638376188L;
    
    private IDeclarationType type;

    /**
     * Default constructor. 
     * 
     * @param type the exception type
     * @param parent the corresponding parent 
     */
    public ExceptionImpl(IDeclarationType type, IModelElement parent)
    {
        // The name is fixed from the type's toString, for example "Exception" for
        // DeclarationTypeImpl.EXCEPTION, or "null" for a null type.
        super("" + type, parent);
        
        this.type = type;
        addReference(type);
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
        
        // Replaces only the type field; the name set at construction and the reference added then
        // are left as they were.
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

        final ExceptionImpl other = (ExceptionImpl)oth;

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
    public ExceptionImpl clone()
    {
        ExceptionImpl sym = (ExceptionImpl) super.clone();
        if (type != null)
        {
            // The type is cloned so the copy's type can be changed independently.
            sym.type = type.clone();
        }
        return sym;
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {    
        // Returns the list filled by the constructor; nothing is added here.
        return getInternalReferences();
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
}

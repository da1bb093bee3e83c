/*
 * Models an enum declaration as a type whose identifier is "enum", with an optional initializer
 * statement. Naming, generics, meta data and the parent link come from TypeImpl. This class adds
 * the initializer to references, equality, hashing, cloning and read-only propagation.
 */
package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.generic.IGenericType;

/**
 * This class implements IEnumType.
 * 
 * <p>Example:
 * <pre>
 * public enum Coin 
 * { 
 *      a; 
 * }
 * enum Coin {}
 * </pre>
 * </p> 
 */
public class EnumTypeImpl extends TypeImpl implements IEnumType
{
    private static final long serialVersionUID = 2519912515411619707L;

    private IStatement initializer;
    
    /**
     * Default constructor.
     * 
     * @param enumName enum name
     */
    public EnumTypeImpl(String enumName)
    {
        // Builds an enum with no generic type, meta data, initializer or parent.
        this(enumName, null, null, null, null);
    }

    /**
     * Default constructor.
     * 
     * @param enumName enum name
     * @param genericType the generic types
     * @param meta the corresponding meta data
     * @param initializer the initializer
     * @param parent the corresponding parent
     */
    public EnumTypeImpl(String enumName, IGenericType genericType, IMetaDataReferences meta, IStatement initializer, IModelElement parent)
    {
        super(enumName, genericType, null, meta, parent);
        
        this.initializer = initializer;
        if (this.initializer != null)
        {
            // The supplied initializer is reparented to this enum before it is registered as a
            // reference.
            this.initializer.setParent(this);
        }
        addReference(this.initializer);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IStatement getInitializer()
    {
        return initializer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitializer(IStatement initializer)
    {
        checkReadOnlyMode();
        
        // Only the field changes here: the new statement is not reparented, and it reaches the
        // reference list only when getReferences runs.
        this.initializer = initializer;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTypeIdentifier()
    {
        return "enum";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        // The inherited references are gathered first, then the initializer is added to the same
        // internal list.
        super.getReferences();
        addReference(initializer);
        return getInternalReferences();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int PRIME = 1000003;
        int result = super.hashCode();
        if (initializer != null)
        {
            // Added to the inherited hash only when present, matching the null handling in equals.
            result = PRIME * result + initializer.hashCode();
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

        final EnumTypeImpl other = (EnumTypeImpl)oth;
        
        if (initializer == null)
        {
            if (other.initializer != null)
            {
                return false;
            }
        }
        else if (!initializer.equals(other.initializer))
        {
            return false;
        }
        return true;
    }
  
    /**
     * {@inheritDoc}
     */
    @Override
    public EnumTypeImpl clone()
    {
        EnumTypeImpl sym = (EnumTypeImpl) super.clone();
        if (initializer != null)
        {
            // The initializer is cloned so the copy owns its own statement.
            sym.initializer = initializer.clone();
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
        
        // After the type itself is frozen, the initializer is frozen too.
        readOnly(initializer);
    }
}

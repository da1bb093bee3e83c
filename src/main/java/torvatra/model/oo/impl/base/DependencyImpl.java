/*
 * Models a named dependency from a client element to a supplier element, tagged with an optional
 * DependencyType. The client starts as the parent passed to the constructor and the supplier as
 * null; setters can replace either. Equality and hashing consider the inherited state and the
 * dependency type only. toString draws client, type and supplier as an arrow, and getReferences
 * reports just the type.
 */
package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.impl.StringModelElementReferenceImpl;
import torvatra.model.oo.base.IDependency;

/**
 * This class implements IDependency.
 */
public class DependencyImpl extends AbstractModelElementReferenceImpl implements IDependency
{
    private static final long serialVersionUID = 7778035503082076977L;

    private DependencyType dependencyType;
    private IModelElement client;
    private IModelElement supplier;
    

    /**
     * Default constructor.
     * 
     * @param name dependency name
     * @param parent the corresponding parent 
     */
    public DependencyImpl(String name, IModelElement parent)
    {
        super(name, parent);
        // The owning element is taken as the client by default; setClient can point the dependency
        // elsewhere.
        this.client = parent;
        this.supplier = null;
        this.dependencyType = null;
    }
    
    /**
     * {@inheritDoc}
     */
    public DependencyType getDependencyType()
    {
        return dependencyType;
    }
    
    /**
     * Sets the dependency type.
     * 
     * @param dependencyType the dependency type
     */
    public void setDependencyType(DependencyType dependencyType)
    {
        this.dependencyType = dependencyType;
    }
    
    /**
     * {@inheritDoc}
     */
    public IModelElement getClient()
    {
        return client;
    }
    
    /**
     * Sets the client of the dependency.
     * 
     * @param client the client
     */
    public void setClient(IModelElement client)
    {
        this.client = client;
    }
    
    /**
     * {@inheritDoc}
     */
    public IModelElement getSupplier()
    {
        return supplier;
    }
    
    /**
     * Sets the supplier of the dependency.
     * 
     * @param supplier the supplier
     */
    public void setSupplier(IModelElement supplier)
    {
        this.supplier = supplier;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        int PRIME = 1000003;
        // Client and supplier are left out, matching equals, so two dependencies that differ only
        // in their ends hash and compare alike.
        int result = super.hashCode();
        
        if (dependencyType != null)
        {
            result = PRIME * result + dependencyType.hashCode();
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

        final DependencyImpl other = (DependencyImpl)oth;
        
        if (dependencyType == null)
        {
            if (other.dependencyType != null)
            {
                return false;
            }
        }
        else if (!dependencyType.equals(other.dependencyType))
        {
            return false;
        }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        String clientName = ""; 
        String supplierName = ""; 
        String typeStr = "";
        
        if (client != null)
        {
            clientName = client.getName();
        }
        if (supplier != null)
        {
            supplierName = supplier.getName();
        }
        if (dependencyType != null)
        {
            typeStr = "[" + dependencyType + "]";
        }
        // For name d, client A, type X and supplier B this gives "d: A -[X]-> B"; missing parts
        // become empty, so with no type it gives "d: A --> B".
        return getName() + ": " + clientName + " -" +  typeStr + "-> " + supplierName;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public DependencyImpl clone()
    {
        // The client and supplier references are shared with the copy, not cloned.
        DependencyImpl sym = (DependencyImpl) super.clone();
        sym.dependencyType = dependencyType;
        sym.client = client;
        sym.supplier = supplier;
        return sym;
    }  

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        if (dependencyType != null)
        {
            // The dependency type is referenced by its enum constant name; client and supplier are
            // not added here.
            addReference(new StringModelElementReferenceImpl(dependencyType.name()));
        }        
        return getInternalReferences();
    }    
}

package torvatra.model.oo.impl.xmi;

import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;

/**
 * A declaration type referenced by the XMI id of its type. Until it is resolved its type name is
 * the XMI id; {@link #setModelElement(IDeclarationType)} takes over the name and generic type of
 * the resolved type, while array flags and multiplicities stay those of this reference. Instances
 * are equal only to themselves, so each reference can be resolved on its own.
 */
public class XMIDeclarationType extends DeclarationTypeImpl
{
    /** serialVersionUID */
    private static final long serialVersionUID = 4471806917337601593L;

    /** The XMI id of the referenced type. */
    private final String reference;

    /** The XMI id of the association, or null. */
    private final String association;

    /** The resolved type, or null. */
    private IDeclarationType modelElement;

    /**
     * Constructor.
     * 
     * @param reference the XMI id of the referenced type
     * @param association the XMI id of the association, or null
     */
    public XMIDeclarationType(String reference, String association)
    {
        // The XMI id serves as type name until resolved, so an unresolved reference shows its id.
        super(reference, null, null);
        this.reference = reference;
        this.association = association;
        this.modelElement = null;
    }

    /**
     * Gets the XMI id of the referenced type.
     * 
     * @return the XMI id
     */
    public String getReference()
    {
        return reference;
    }

    /**
     * Gets the XMI id of the association.
     * 
     * @return the XMI id or null
     */
    public String getAssociation()
    {
        return association;
    }

    /**
     * Gets the resolved type.
     * 
     * @return the resolved type or null
     */
    public IDeclarationType getModelElement()
    {
        return modelElement;
    }

    /**
     * Resolves the reference: the name and generic type of the given type are taken over. A null
     * type leaves the reference unresolved.
     * 
     * @param type the resolved type
     */
    public void setModelElement(IDeclarationType type)
    {
        this.modelElement = type;
        // A null type leaves the name and generic type as they were.
        if (type != null)
        {
            setType(type.getType());
            // The generic type is cloned, because one registered type can resolve many
            // placeholders; a shared instance would let changes to one show in all.
            setGenericType(type.getGenericType() == null ? null : type.getGenericType().clone());
        }
    }

    /**
     * @see torvatra.model.oo.impl.base.DeclarationTypeImpl#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Identity hash, to match the identity equals, so two references to the same id stay
        // distinct in sets and maps.
        return System.identityHashCode(this);
    }

    /**
     * @see torvatra.model.oo.impl.base.DeclarationTypeImpl#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object oth)
    {
        return this == oth;
    }

    /**
     * @see torvatra.model.oo.impl.base.DeclarationTypeImpl#clone()
     */
    @Override
    public XMIDeclarationType clone()
    {
        return (XMIDeclarationType) super.clone();
    }
}

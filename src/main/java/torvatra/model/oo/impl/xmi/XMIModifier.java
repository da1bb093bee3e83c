package torvatra.model.oo.impl.xmi;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelElement;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelCompareElementType;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.oo.base.IModifier;
import torvatra.pattern.vo.type.AbstractType;

/**
 * A modifier of the XMI model (<code>isAbstract</code>). Modifiers are equal by their name, so
 * {@link #ABSTRACT} equals the Java modifier <code>ABSTRACT</code>.
 */
public final class XMIModifier extends AbstractType implements IModifier
{
    /** serialVersionUID */
    private static final long serialVersionUID = -1539163405527704981L;

    /** The abstract modifier. */
    public static final XMIModifier ABSTRACT = new XMIModifier(4);

    /**
     * Constructor.
     * 
     * @param type the type id
     */
    private XMIModifier(int type)
    {
        // The only instance uses type id 4, which toString maps to "ABSTRACT".
        super(type);
    }

    /**
     * @see torvatra.model.oo.base.IModifier#getParent()
     */
    @Override
    public IModelElement getParent()
    {
        // No parent is stored, so the one shared constant can belong to any number of elements.
        return null;
    }

    /**
     * The shared constant has no parent; this call is ignored.
     * 
     * @see torvatra.model.oo.base.IModifier#setParent(torvatra.model.IModelElement)
     */
    @Override
    public IModelElement setParent(IModelElement parent)
    {
        // The parent is ignored and null is returned.
        return null;
    }

    /**
     * @see torvatra.model.compare.IModelComparableElement#getName()
     */
    @Override
    public String getName()
    {
        // The name is the toString text, so ABSTRACT's name is "ABSTRACT".
        return toString();
    }

    /**
     * @see torvatra.model.compare.IModelComparableElement#compareModel(torvatra.model.compare.ModelElementCompareStatus, torvatra.model.compare.IModelComparableElement)
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element)
    {
        // Modifiers are compared only by name, and a null element is compared with a null name.
        return ModelCompareHelper.getInstance().compare(status, this, getName(), element,
            element == null ? null : element.getName(), ModelCompareElementType.NAME);
    }

    /**
     * Compare results are not kept for the shared constant.
     * 
     * @see torvatra.model.compare.IModelComparableElement#addModelElementCompareResult(torvatra.model.compare.IModelElementCompareResult)
     */
    @Override
    public void addModelElementCompareResult(IModelElementCompareResult compareResult)
    {
        // the shared constant keeps no compare results
    }

    /**
     * @see torvatra.model.compare.IModelComparableElement#getComparedModelVersions()
     */
    @Override
    public Set<IModelVersion> getComparedModelVersions()
    {
        // This returns null, not an empty set, because nothing is recorded.
        return null;
    }

    /**
     * @see torvatra.model.compare.IModelComparableElement#getModelElementVersionStatus(torvatra.model.IModelVersion)
     */
    @Override
    public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version)
    {
        // This returns null, not an empty list, for every version.
        return null;
    }

    /**
     * @see torvatra.model.compare.IModelComparableElement#resetModelElementStatus()
     */
    @Override
    public void resetModelElementStatus()
    {
        // nothing kept
    }

    /**
     * Modifiers are equal by their name.
     * 
     * @see torvatra.pattern.vo.type.AbstractType#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object oth)
    {
        // Any object whose toString gives the same text, for example "ABSTRACT", is equal,
        // whatever its class.
        return oth != null && toString().equals(oth.toString());
    }

    /**
     * @see torvatra.pattern.vo.type.AbstractType#hashCode()
     */
    @Override
    public int hashCode()
    {
        // The hash code is taken from the same text as equals, which keeps the two consistent.
        return toString().hashCode();
    }

    /**
     * @see torvatra.pattern.vo.type.AbstractType#toString()
     */
    @Override
    public String toString()
    {
        // Type 4 is fixed to "ABSTRACT" so that the name equals the Java modifier name, whatever
        // getTypeAsString gives.
        if (getType() == 4)
        {
            return "ABSTRACT";
        }
        return getTypeAsString();
    }

    /**
     * @see torvatra.pattern.vo.type.AbstractType#clone()
     */
    @Override
    public XMIModifier clone()
    {
        return (XMIModifier) super.clone();
    }
}

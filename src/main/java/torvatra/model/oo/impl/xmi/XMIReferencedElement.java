package torvatra.model.oo.impl.xmi;

import torvatra.model.impl.AbstractModelElement;

/**
 * A placeholder for a model element referenced by its XMI id, until the referenced element is
 * resolved at the end of the document.
 */
public class XMIReferencedElement extends AbstractModelElement
{
    /** serialVersionUID */
    private static final long serialVersionUID = 5306177145029733617L;

    /**
     * Constructor.
     * 
     * @param reference the XMI id of the referenced element
     */
    public XMIReferencedElement(String reference)
    {
        // The XMI id is stored as the element name, and the second argument is null.
        super(reference, null);
    }

    /**
     * Gets the XMI id of the referenced element.
     * 
     * @return the XMI id
     */
    public String getReferenceType()
    {
        // The id is kept as the name, so this returns the id given to the constructor.
        return getName();
    }
}

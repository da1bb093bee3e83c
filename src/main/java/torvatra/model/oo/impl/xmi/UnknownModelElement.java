package torvatra.model.oo.impl.xmi;

import torvatra.model.impl.AbstractModelElement;

/**
 * A model element for XMI content that is not read (such as an unsupported packaged element).
 */
public class UnknownModelElement extends AbstractModelElement
{
    /** serialVersionUID */
    private static final long serialVersionUID = -3180744362717236211L;

    /**
     * Constructor.
     * 
     * @param name the name
     */
    public UnknownModelElement(String name)
    {
        // Only the name is given; the second argument is always null here.
        super(name, null);
    }
}

package torvatra.model.oo.impl.xmi;

/**
 * A diagram element of a MagicDraw XMI extension (<code>mdElement</code>), such as the text box of
 * an association role, with the model element it shows.
 */
public class XMIAssociation
{
    /** The diagram element class, such as <code>TextBox</code>. */
    private final String elementClass;

    /** The id of the diagram element. */
    private final String id;

    /** The id of the shown model element. */
    private String elementId;

    /** The text of the diagram element. */
    private String text;

    /** True if the element shows a multiplicity. */
    private boolean multiplicy;

    /** True if the element is visible. */
    private boolean visible;

    /**
     * Constructor.
     * 
     * @param elementClass the diagram element class
     * @param id the id of the diagram element
     */
    public XMIAssociation(String elementClass, String id)
    {
        // Class and id are fixed; the other fields are set while the element is read.
        this.elementClass = elementClass;
        this.id = id;
        this.elementId = null;
        this.text = null;
        this.multiplicy = false;
        // A new element starts visible, with no element id, no text and no multiplicity.
        this.visible = true;
    }

    /**
     * Gets the diagram element class.
     * 
     * @return the element class
     */
    public String getElementClass()
    {
        return elementClass;
    }

    /**
     * Gets the id of the diagram element.
     * 
     * @return the id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the id of the shown model element.
     * 
     * @return the id or null
     */
    public String getElementId()
    {
        return elementId;
    }

    /**
     * Sets the id of the shown model element.
     * 
     * @param elementId the id
     */
    public void setElementId(String elementId)
    {
        this.elementId = elementId;
    }

    /**
     * Gets the text.
     * 
     * @return the text or null
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets the text.
     * 
     * @param text the text
     */
    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Marks the element as showing a multiplicity.
     * 
     * @param multiplicy true if it shows a multiplicity
     */
    public void setMultiplicy(boolean multiplicy)
    {
        this.multiplicy = multiplicy;
    }

    /**
     * Sets the visibility.
     * 
     * @param visible true if visible
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Example output: "TextBox[a->b, text=null, multiplicy=false, visible=true]".
        return elementClass + "[" + id + "->" + elementId + ", text=" + text + ", multiplicy=" + multiplicy + ", visible=" + visible + "]";
    }
}

package torvatra.model.oo.impl.xmi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.model.IModelElement;

/**
 * Maps the XMI ids (<code>xmi:id</code>) of a document to the model elements read for them.
 */
public class XMIReferenceMapping
{
    /** The mapping. */
    private final Map<String, IModelElement> mapping = new ConcurrentHashMap<String, IModelElement>();

    /**
     * Adds a mapping; a null id or element is ignored.
     * 
     * @param reference the XMI id
     * @param element the model element
     */
    public void add(String reference, IModelElement element)
    {
        // ConcurrentHashMap rejects null keys and values, so null pairs are dropped here instead
        // of throwing.
        if (reference != null && element != null)
        {
            // A later element with the same id replaces the earlier one.
            mapping.put(reference, element);
        }
    }

    /**
     * Gets the model element of an XMI id.
     * 
     * @param reference the XMI id
     * @return the model element or null
     */
    public IModelElement getModelElement(String reference)
    {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        if (reference == null)
        {
            return null;
        }
        return mapping.get(reference);
    }
}

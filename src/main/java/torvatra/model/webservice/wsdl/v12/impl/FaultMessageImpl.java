/*
 * Represents a fault of an operation that carries a message string. toString renders a fault
 * element as it would appear inside a binding, while equals and hashCode extend the superclass
 * comparison with the message value. clone keeps the message, and the class adds no references or
 * children of its own.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IFaultMessage;

/**
 * Implementation for {@link IFaultMessage}.
 */
public class FaultMessageImpl extends AbstractWebserviceModelElementReferenceImpl implements IFaultMessage
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1389003348101297555L;

    /** Member stores the message value. */
    private String message = null;

    /*
     * @see torvatra.model.webservice.wsdl.v12.IFaultMessage#getMessage()
     */
    @Override
    public String getMessage()
    {
        return message;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IFaultMessage#setMessage(java.lang.String)
     */
    @Override
    public void setMessage(String message)
    {
        checkReadOnlyMode();
        this.message = message;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The 16-space indent nests fault inside an operation within a binding.
        String ident = "                ";
        // The output uses only the name, never the message, and always writes use literal. Name
        // Err gives the indented lines <fault name="Err">, <soap:body use="literal" /> and
        // </fault>, each ending in a newline, and a null name is written as null.
        StringBuilder buffer = new StringBuilder();
        buffer.append(ident);
        buffer.append("<fault ");
        buffer.append("name=\"");
        buffer.append(getName());
        buffer.append("\"");
        buffer.append(">");
        buffer.append("\n");
        buffer.append(ident);
        buffer.append("    <soap:body use=\"literal\" />\n");
        buffer.append(ident);
        buffer.append("</fault>\n");
        return buffer.toString();
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        // A null message leaves the superclass hash unchanged. Otherwise the message is mixed in
        // with int arithmetic that wraps on overflow, so a super hash of 7 and a message hash of
        // 97 give 7 * 1000003 + 97 = 7000118.
        int result = super.hashCode();
        if (message != null)
        {
            result = PRIME * result + message.hashCode();
        }
        return result;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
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
        // The cast relies on super.equals having already returned false for objects of another
        // class; two null messages count as equal.
        FaultMessageImpl other = (FaultMessageImpl)oth;
        if (message == null)
        {
            if (other.message != null)
            {
                return false;
            }
        }
        else if (!message.equals(other.message))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FaultMessageImpl clone()
    {
        FaultMessageImpl sym = (FaultMessageImpl)super.clone();
        if (message != null)
        {
            // Strings are immutable, so the clone can hold the same message object.
            sym.message = message;
        }
        return sym;
    }

    /*
     * @see torvatra.model.IModelElementReference#getReferences()
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        // This element adds no references of its own.
        initReferences();
        // names are not part of the reference
        // empty strings are not part of the reference
        return getInternalReferences();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readOnly()
    {
        // There are no child elements here, so only the superclass readOnly runs.
        super.readOnly();
    }
}

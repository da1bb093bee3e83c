package torvatra.util.profile.impl;

import torvatra.util.profile.IProfileFlowIdentifier;

/**
 * The profile flow identifier created by the {@link torvatra.util.profile.ProfileFlowIdentifierFactory}; identifiers
 * are equal by their flow name.
 */
public class ProfileFlowIdentifierImpl implements IProfileFlowIdentifier
{
    /** The flow name. */
    private final String flowIdentifier;

    /**
     * Constructor.
     * 
     * @param flowIdentifier the flow name
     */
    public ProfileFlowIdentifierImpl(String flowIdentifier)
    {
        this.flowIdentifier = flowIdentifier;
    }

    /**
     * @see torvatra.util.profile.IProfileFlowIdentifier#getFlowIdentifier()
     */
    @Override
    public String getFlowIdentifier()
    {
        return flowIdentifier;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // A null name hashes to 0, matching equals, which treats two null names as equal.
        return (flowIdentifier == null) ? 0 : flowIdentifier.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Comparing classes instead of using instanceof means a subclass instance never equals
        // this one, so equals stays symmetric.
        if (obj == null || obj.getClass() != getClass())
            return false;
        String other = ((ProfileFlowIdentifierImpl)obj).flowIdentifier;
        // Only the name counts, so two separately created identifiers with the same name address
        // the same flow.
        return (flowIdentifier == null) ? (other == null) : flowIdentifier.equals(other);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return flowIdentifier;
    }
}

package torvatra.util.profile.impl;

import torvatra.util.profile.IProfileMarker;

/**
 * The profile marker created by the {@link torvatra.util.profile.ProfileMarkerFactory}; markers are equal by name.
 */
public class ProfileMarkerImpl implements IProfileMarker
{
    /** Serial Id. */
    private static final long serialVersionUID = -2071335816467339157L;

    /** The marker name. */
    private final String profileMarkerName;

    /**
     * Constructor.
     * 
     * @param profileMarkerName the marker name
     */
    public ProfileMarkerImpl(String profileMarkerName)
    {
        this.profileMarkerName = profileMarkerName;
    }

    /**
     * @see torvatra.util.profile.IProfileMarker#getProfileMarkerName()
     */
    @Override
    public String getProfileMarkerName()
    {
        return profileMarkerName;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // A null name hashes to 0, matching equals, which treats two null names as equal.
        return (profileMarkerName == null) ? 0 : profileMarkerName.hashCode();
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
        String other = ((ProfileMarkerImpl)obj).profileMarkerName;
        // Only the name counts, so markers created separately with the same name are equal.
        return (profileMarkerName == null) ? (other == null) : profileMarkerName.equals(other);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return profileMarkerName;
    }
}

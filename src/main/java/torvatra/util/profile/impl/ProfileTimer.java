package torvatra.util.profile.impl;

import java.io.Serializable;

import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileResult;

/**
 * Profiler timer.
 *
 * <p>
 * All time values may be in milli or nano seconds.
 * A timer measures the time between {@link #setStartTime()} and {@link #setEndTime()}
 * and may hold child profiles.<br>
 * <br>
 * Time may be also invalid; that means the processing time is not valid (use nanoseconds to catch the real processing time if you want 
 * to profile in milliseconds!).
 * You can also have a look to a @see IProfileMarker.
 * 
 */
public class ProfileTimer extends ProfileResult implements Serializable
{
	/** Serial Id. */
    private static final long serialVersionUID = 3834591023677584953L;
    
    /** Holds the start time ot this profile. */
    private long startTime = -1;
        
    /**
     * Default constructor. <br>
     * It is important to realize here: you must set the start, before set the end time ...
     *
     * @param profileMarker the profile marker
     * @param profileInNanoSeconds if the profiling must be run in nano seconds, or in milli-seconds if set to false
     * @see #setStartTime()
     * @see #setEndTime()
     */
    public ProfileTimer(IProfileMarker profileMarker, boolean profileInNanoSeconds)
    {
        // The child-time argument starts at zero; the total stays unset until setEndTime computes
        // it from the stored start.
        super(profileMarker, 0, profileInNanoSeconds);
    }
    
    /**
     * Sets the start time (use nano or milli seconds, depends on the profiling setting).
     */
    public void setStartTime()
    {
    	if (isProfileInNanoSeconds() == true)
    		startTime = System.nanoTime();
    	else
    		startTime = System.currentTimeMillis();
    }
    
    /**
     * Sets the end time (use nano or milli seconds, depends on the profiling setting).
     */
    public void setEndTime()
    {
    	// With no prior setStartTime the start is still -1, so the result is the raw clock value
    	// plus one, not an elapsed time.
    	if (isProfileInNanoSeconds() == true)
    		setTotalTime(System.nanoTime() - startTime);
    	else
    		setTotalTime(System.currentTimeMillis() - startTime);
    }
    
    /**
     * Adds a child profile.
     * 
     * @param child the children to add
     */
    public void addChildProfile(ProfileTimer child)
    {
    	super.addChildProfile(child);
    }
    
    /**
     * Sets the parent profile.
     * 
     * @param typedParent the parent profile
     */
    protected void setParentProfile(ProfileTimer typedParent)
    {
    	super.setParentProfile(typedParent);
    }
    
    /**
     * @return the parent profile
     */
    @Override
    public ProfileTimer getParent()
    {
    	return (ProfileTimer)super.getParent();
    }
    
    /**
     * Invalidates the end time, that means mark this profiling as invalide
     */
    public void invalidateEndTime()
    {
    	// A total time of -1 is the invalid marker; toString appends " -> invalid" through
    	// isInvalid.
    	setTotalTime(-1);
    }    

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
	public int hashCode()
    {
        // Only the start time is hashed, as equals compares only the start time; it is folded in as
        // its high and low 32-bit halves.
        final int PRIME = 1000003;
        // Because result starts at 0, the first step contributes only the high half; the prime
        // then scales it once more.
        int result = 0;
        result = PRIME * result + (int) (startTime >>> 32);
        result = PRIME * result + (int) (startTime &  0xFFFFFFFFL);
        return result;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object oth)
    {
        if (this == oth)
            return true;
        if (oth == null)
            return false;
        if (oth.getClass() != getClass())
            return false;
        final ProfileTimer other = (ProfileTimer) oth;
        // Only the start time and the runtime class are compared, so two timers started on the
        // same clock tick are equal whatever their markers or totals.
        if (startTime != other.startTime)
            return false;
        
        return true;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
    	String timeGranurality = "ms";
    	if (isProfileInNanoSeconds() == true)
    	{
    		timeGranurality = "ns";
    	}
    	String valid = "";
    	if (isInvalid() == true)
    		valid = " -> invalid";
    	// Output has the form "[name], from start: total unit, childTotal unit" with an optional
    	// invalid suffix, such as "[db], from 100: 25ms, 10ms".
    	return "[" + getProfileMarker().getProfileMarkerName() + "], " + "from " + startTime + ": " + getTotalTime() + timeGranurality + ", " + getTotalChildrenProfileTime() + timeGranurality + valid;
    }
}

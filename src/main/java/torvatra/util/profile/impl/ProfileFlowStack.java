package torvatra.util.profile.impl;

import java.util.HashMap;
import java.util.Map;

import torvatra.util.profile.IProfileFlowIdentifier;

/**
 * The open flows of one thread: for each flow identifier the innermost started and not yet ended
 * {@link ProfileTimer}. The outer timers of a flow are reached through {@link ProfileTimer#getParent()}.
 */
public class ProfileFlowStack
{
    /** The current timer of each flow. */
    private final Map<IProfileFlowIdentifier, ProfileTimer> flowMap = new HashMap<IProfileFlowIdentifier, ProfileTimer>();

    /**
     * Constructor.
     */
    public ProfileFlowStack()
    {
    }

    /**
     * @param flowIdentifier the flow identifier
     * @return the current (innermost open) timer of the flow, or null if the flow is not open
     */
    public ProfileTimer getCurrentProfileTimer(IProfileFlowIdentifier flowIdentifier)
    {
        return flowMap.get(flowIdentifier);
    }

    /**
     * Join a new timer into a flow: it becomes a child of the current timer of the flow (if any) and then the current
     * timer itself.
     * 
     * @param flowIdentifier the flow identifier
     * @param newProfileTimer the new timer
     * @return the previous current timer (the parent of the new one), or null if the new timer starts the flow
     */
    public ProfileTimer joinFlow(IProfileFlowIdentifier flowIdentifier, ProfileTimer newProfileTimer)
    {
        // The current timer must be read before put replaces it; after that the new timer reaches
        // it only through the parent link set by addChildProfile.
        ProfileTimer parent = flowMap.get(flowIdentifier);
        // Without a current timer the new one starts the flow as a root and gets no parent.
        if (parent != null)
        {
            parent.addChildProfile(newProfileTimer);
        }
        flowMap.put(flowIdentifier, newProfileTimer);
        return parent;
    }

    /**
     * Make the given timer the current timer of the flow.
     * 
     * @param flowIdentifier the flow identifier
     * @param parentProfileTimer the new current timer
     * @return the previous current timer
     */
    public ProfileTimer changeParentProfileTimer(IProfileFlowIdentifier flowIdentifier, ProfileTimer parentProfileTimer)
    {
        // Unlike joinFlow, no child link is added. A null timer is stored as an entry, so the flow
        // then reads as not open while isEmpty still returns false; only removeFlow drops it.
        return flowMap.put(flowIdentifier, parentProfileTimer);
    }

    /**
     * Remove a flow.
     * 
     * @param flowIdentifier the flow identifier
     * @return the current timer of the removed flow, or null if the flow was not open
     */
    public ProfileTimer removeFlow(IProfileFlowIdentifier flowIdentifier)
    {
        return flowMap.remove(flowIdentifier);
    }

    /**
     * @return true if no flow is open
     */
    public boolean isEmpty()
    {
        return flowMap.isEmpty();
    }
}

package torvatra.util.profile.impl;

import torvatra.util.profile.IProfileFlowIdentifier;

/**
 * This is a {@link ProfileTimer}s store around a user call flow.
 * <br>
 * That means, it uses an {@link IProfileFlowIdentifier} around every call to identify the flow.
 * 
 * <p>
 * The flows are held per thread in a {@link ThreadLocal}; when the last flow of a thread
 * is removed, the thread local entry is removed as well.
 */
public final class ProfileTimerHolder
{
    /** These is the profile timer info holder (thread based). */
    private static final ThreadLocal<ProfileFlowStack> userThreadLocal = new ThreadLocal<ProfileFlowStack>();
    
    /**
     * Constructor.
     */
    private ProfileTimerHolder()
    {
        
    }

    /**
     * @param flowIdentifier the specific flow identifier to get from
     * @return get the current profile timer, or null if the flow identifier is null
     * 
     * @see ProfileTimer
     */
    public static ProfileTimer getCurrentProfileTimer(IProfileFlowIdentifier flowIdentifier)
    {
        // The thread local is a static final field and is never null here; only the flow
        // identifier check can return early.
        if (userThreadLocal == null || flowIdentifier == null)
            return null;
        
        // Reading creates an empty stack for this thread if none exists yet, so a lookup can leave
        // an entry that only removeFlow clears.
        return get().getCurrentProfileTimer(flowIdentifier);
    }
 
    /**
     * Join a new flow.
     * 
     * @param flowIdentifier the specific flow identifier to create
     * @param newProfileTimer the new profile timer
     * @return the result of the flow stack, or null if one of the parameters is null
     */
    public static ProfileTimer joinFlow(IProfileFlowIdentifier flowIdentifier, ProfileTimer newProfileTimer)
    {
        if (flowIdentifier == null || newProfileTimer == null)
            return null;
        
        return get().joinFlow(flowIdentifier, newProfileTimer);
    }
    
    /**
     * Overwrite the parent profile timer of the flow with the given one.
     * 
     * @param flowIdentifier the specific flow identifier
     * @param parentProfileTimer the new parent profile timer of the flow
     * @return the result of the flow stack, or null if one of the parameters is null
     */
    public static ProfileTimer changeParentProfileTimer(IProfileFlowIdentifier flowIdentifier, ProfileTimer parentProfileTimer)
    {
        if (flowIdentifier == null || parentProfileTimer == null)
            return null;
        
        return get().changeParentProfileTimer(flowIdentifier, parentProfileTimer);
    }
    
    /**
     * Remove the existing flow.<br>
     * If no flow of the current thread is left afterwards, the thread local entry is removed.
     * 
     * @param flowIdentifier the specific flow identifier to remove
     * @return the removed ProfileTimer, or null if the flow identifier is null
     */
    public static ProfileTimer removeFlow(IProfileFlowIdentifier flowIdentifier)
    {
        // Null identifiers return before get(), so they never create a thread local entry.
        if (userThreadLocal == null || flowIdentifier == null)
            return null;
        
        ProfileFlowStack profileFlowStack = get();
        ProfileTimer result = profileFlowStack.removeFlow(flowIdentifier);
        
        // Removing the entry once the stack is empty stops the thread from keeping an idle stack,
        // which matters on pooled threads.
        if (profileFlowStack.isEmpty() == true)
        {
            userThreadLocal.remove();
        }
        
        return result;
    }
    
    /**
     * @return the current thread local, never returns null
     */
    private static ProfileFlowStack get()
    {
        // The stack is per thread, so no locking is needed; each thread sees only its own flows.
        ProfileFlowStack profileFlowStack = userThreadLocal.get();
        if (profileFlowStack == null)
        {
            profileFlowStack = new ProfileFlowStack();
            userThreadLocal.set(profileFlowStack);
        }
        return profileFlowStack;
    }
}

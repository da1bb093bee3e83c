package torvatra.util.profile;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.mbean.MBeanRegistry;
import torvatra.resource.Configurator;
import torvatra.util.NaturalOrderSet;
import torvatra.util.profile.impl.ProfileData;
import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;
import torvatra.util.profile.writer.IProfileWriter;
import torvatra.util.statistic.StatisticData;

/**
 * Manager to start, stop a profiling process, and generate the statistic.
 * 
 */
public final class ProfileStack implements ProfileStackMBean, Serializable
{
  /** Serialize id */
  private static final long serialVersionUID = 3257562897637782066L;

  /** Logger */
  private static Logger log = Logger.getLogger(ProfileStack.class);

  /** The singleton instance */
  private static ProfileStack instance = new ProfileStack();

  /** Flag to indicate the status of the profiling */
  private volatile boolean isActive;

  /**
   * Minimum time for printing out system timing.
   */
  private volatile long minTime;

  /** The configuration */
  private ProfileConfig config;

  /** The profile writer */
  private IProfileWriter profileWriter;

  /** The current profile data */
  private final ProfileData profileData = new ProfileData();

  /** List of {@link IProfileNotifier} */
  private final List<IProfileNotifier> profileNotifierList;

  /**
   * Constructor.
   */
  private ProfileStack()
  {
    // A new instance starts inactive with no configuration, so every start/end call is a no-op
    // until setConfig or getConfig has run.
    isActive = false;
    minTime = 0;
    config = null;
    profileWriter = null;
    profileNotifierList = new ArrayList<IProfileNotifier>();

    // register the MBean
    try
    {
      // Registration happens while the singleton is still being built, so the registry receives
      // this instance before its static field is assigned.
      MBeanRegistry.getInstance().register(this);
    }
    catch (Exception e)
    {
      // A failed MBean registration is only logged; profiling keeps working without the management
      // interface.
      log.info("==>Could not registered MBean: " + getClass().getName(), e);
    }
  }

  /**
   * @return the profile stack singleton
   */
  public static ProfileStack getInstance()
  {
    // The instance is created eagerly in the static initializer, so every caller gets the same
    // object.
    return instance;
  }

  /**
   * Start a profiling entry.
   * 
   * @param profileMarker the profile marker
   * @throws IllegalArgumentException
   */
  public <T extends IProfileMarker> void start(T profileMarker)
  {
    if (profileMarker == null || profileMarker.getProfileMarkerName().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile profile marker!");
    }

    // The null flow identifier is replaced by a freshly created default identifier in the
    // two-argument overload.
    start(null, profileMarker);
  }

  /**
   * Start a profiling entry.
   * 
   * @param profileMarkerEnum the profile marker enum
   * @throws IllegalArgumentException
   */
  public <T extends IProfileMarker> void start(Enum< ? > profileMarkerEnum)
  {
    if (profileMarkerEnum == null || profileMarkerEnum.name().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    // The marker is validated before the activity check, so an invalid marker throws even while
    // profiling is off.
    if (!isActive())
    {
      return;
    }

    start(null, profileMarkerEnum);
  }

  /**
   * Start a profile flow.
   * 
   * @param flowIdentifier the flow identifier
   * @param profileMarker the profile marker
   * @throws IllegalArgumentException
   */
  public <T extends IProfileMarker> void start(IProfileFlowIdentifier flowIdentifier, T profileMarker)
  {
    if (profileMarker == null || profileMarker.getProfileMarkerName().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    // When profiling is off the call returns quietly; the marker has already been checked, so bad
    // input still throws.
    if (!isActive())
    {
      return;
    }

    // check for default identifier
    IProfileFlowIdentifier id = flowIdentifier;
    if (id == null)
    {
      // A null identifier gets a new one from the factory on every call, so start and end calls
      // without an identifier each use their own identifier.
      id = ProfileFlowIdentifierFactory.getInstance().createProfileFlowIdentifier();
    }

    // start the profiling
    profileData.startProfiling(id, profileMarker);
  }

  /**
   * Start a profile flow.
   * 
   * @param flowIdentifier the flow identifier
   * @param profileMarkerEnum the profile marker enum
   * @throws IllegalArgumentException
   */
  public <T extends IProfileMarker> void start(IProfileFlowIdentifier flowIdentifier, Enum< ? > profileMarkerEnum)
  {
    if (profileMarkerEnum == null || profileMarkerEnum.name().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    if (!isActive())
    {
      return;
    }

    // check for default identifier
    IProfileFlowIdentifier id = flowIdentifier;
    if (id == null)
    {
      id = ProfileFlowIdentifierFactory.getInstance().createProfileFlowIdentifier();
    }

    // create marker
    IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(profileMarkerEnum.name());

    // start the profiling
    profileData.startProfiling(id, profileMarker);
  }

  /**
   * End a profiling entry.
   * 
   * @param profileMarker the profile marker
   * @return the end timing
   */
  public ProfileResult end(IProfileMarker profileMarker)
  {
    if (profileMarker == null || profileMarker.getProfileMarkerName().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    // The activity check happens in the delegate, which returns an empty result when profiling is
    // off.
    return end(null, profileMarker);
  }

  /**
   * End a profiling entry.
   * 
   * @param profileMarkerEnum the profile marker enum
   * @return the end timing
   */
  public <T extends IProfileMarker> ProfileResult end(Enum< ? > profileMarkerEnum)
  {
    if (profileMarkerEnum == null || profileMarkerEnum.name().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    return end(null, profileMarkerEnum);
  }

  /**
   * End a profiling entry. Log the end timing.
   * 
   * @param flowIdentifier the flow identifier
   * @param profileMarker the profile marker
   * @return the result or an empty result if no profiling is active.
   */
  public <T extends IProfileMarker> ProfileResult end(IProfileFlowIdentifier flowIdentifier, T profileMarker)
  {
    if (profileMarker == null || profileMarker.getProfileMarkerName().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    if (!isActive())
    {
      // Callers can always use the returned result without a null check, because profiling being
      // off yields the shared empty result.
      return ProfileResult.EMPTY_PROFILE_RESULT;
    }

    // check for default identifier
    IProfileFlowIdentifier id = flowIdentifier;
    if (id == null)
    {
      id = ProfileFlowIdentifierFactory.getInstance().createProfileFlowIdentifier();
    }

    // end the profiling
    ProfileResult result = profileData.endProfiling(id, profileMarker);

    // prepare the logging
    String logOutput = prepareProfileLog(flowIdentifier, result);
    // Only ended top-level results produce output; nested results give null and nothing is logged.
    if (logOutput != null && logOutput.trim().length() > 0)
    {
      log.log(Level.PROFILE, logOutput);
    }

    // notify the profile notifier
    notifyProfileNotifierList(id, result);

    return result;
  }

  /**
   * End a profiling entry. Log the end timing.
   * 
   * @param flowIdentifier the flow identifier
   * @param profileMarkerEnum the profile marker enum
   * @return the result or an empty result if no profiling is active.
   */
  public <T extends IProfileMarker> ProfileResult end(IProfileFlowIdentifier flowIdentifier, Enum< ? > profileMarkerEnum)
  {
    if (profileMarkerEnum == null || profileMarkerEnum.name().trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid profile marker!");
    }

    if (!isActive())
    {
      return ProfileResult.EMPTY_PROFILE_RESULT;
    }

    // check for default identifier
    IProfileFlowIdentifier id = flowIdentifier;
    if (id == null)
    {
      id = ProfileFlowIdentifierFactory.getInstance().createProfileFlowIdentifier();
    }

    // create marker
    IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(profileMarkerEnum.name());

    // end the profiling
    ProfileResult result = profileData.endProfiling(id, profileMarker);

    // prepare the logging
    String logOutput = prepareProfileLog(flowIdentifier, result);
    if (logOutput != null && logOutput.trim().length() > 0)
    {
      log.log(Level.PROFILE, logOutput);
    }

    // notify the profile notifier
    notifyProfileNotifierList(id, result);

    return result;
  }

  /**
   * End the latest started profiling entry (use with caution).
   * 
   * @param flowIdentifier the flow identifier
   * @return the result or an empty result if no profiling is active.
   */
  public ProfileResult endLast(IProfileFlowIdentifier flowIdentifier)
  {
    if (!isActive())
    {
      return ProfileResult.EMPTY_PROFILE_RESULT;
    }

    // The identifier is passed on as given, without a default being substituted.
    return profileData.endLast(flowIdentifier);
  }

  /**
   * Check if profiling is active.
   * 
   * @return true if profiling is active
   */
  public boolean isActive()
  {
    return isActive;
  }

  /**
   * @return get the configuration
   */
  public ProfileConfig getConfig()
  {
    // The null check runs without a lock, so two threads may both build a configuration; whichever
    // is set last wins.
    if (config == null)
    {
      synchronized (profileData)
      {
        // read in the configuration
        ProfileConfig c = new ProfileConfig();
        // Only the "profile." sub-configuration is read; the false flag is passed through
        // unchanged to Configurator.
        c.addProperties(Configurator.getSubConfig(Configurator.getInstance().getConfig(), "profile.", false));
        setConfig(c);
      }
    }

    return config;
  }

  /**
   * Set the statistic configuration.
   * 
   * @param c the configuration.
   */
  public void setConfig(ProfileConfig c)
  {
    if (c == null)
    {
      throw new IllegalArgumentException("Invalid configuration!");
    }

    // initialize the data
    synchronized (profileData)
    {
      this.config = c;
      // With no "profile.minTime" property the value is 0; with no "profile.active" property
      // profiling becomes active.
      minTime = config.getPropertyAsLong("profile.minTime", "0");
      isActive = config.getPropertyAsBoolean("profile.active", "true");

      try
      {
        // A writer that cannot be created leaves the previous writer in place; the configuration
        // is still applied.
        profileWriter = config.getProfileWriter();
      }
      catch (Exception e)
      {
        log.warn("Could not initialize profile writer: " + e.getMessage(), e);
      }

      profileData.setConfig(config);
    }
  }

  /**
   * Add a profile notifier to receive the profile result.
   * 
   * @param profileNotifier the profile notifier to add.
   */
  public void addProfileNotifier(IProfileNotifier profileNotifier)
  {
    // The list is final and always created in the constructor, so this guard never returns early.
    if (profileNotifierList == null)
    {
      return;
    }

    synchronized (profileNotifierList)
    {
      profileNotifierList.add(profileNotifier);
    }
  }

  /**
   * Clear the {@link IProfileNotifier} list.
   */
  public void clearProfileNotifierList()
  {
    if (profileNotifierList == null)
    {
      return;
    }

    synchronized (profileNotifierList)
    {
      profileNotifierList.clear();
    }
  }

  /**
   * @see torvatra.util.profile.ProfileStackMBean#generateStatistic()
   */
  @Override
  public void generateStatistic()
  {
    ProfileEvaluateFilter filter = new ProfileEvaluateFilter();
    generateStatistic(filter);
  }

  /**
   * Generate the statistic.
   * 
   * @param filter the (optional) filter for structure filtering
   */
  public void generateStatistic(ProfileEvaluateFilter filter)
  {
    DateTimeFormatter formatter = Logger.getConfig().getTimeStampFactory().getDateFormat();
    generateStatistic(LocalDateTime.now().format(formatter), filter);
  }

  /**
   * Generate the statistic.
   * 
   * @param name the unique name for this statistic
   * @param filter the (optional) filter for structure filtering
   */
  public void generateStatistic(String name, ProfileEvaluateFilter filter)
  {
    if (name == null || name.trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid statistic name!");
    }

    if (!isActive())
    {
      return;
    }

    try
    {
      // The start and end messages are still logged when no writer is configured, but no snapshot
      // is taken.
      log.info("Write data to the profile writer (" + (profileWriter != null ? profileWriter.getClass().getName() : null) + "): [" + name + "]");
      log.increaseHierarchyLevel();
      try
      {
        if (profileWriter != null)
        {
          // get a snapshot of the statistic
          long start = System.currentTimeMillis();
          // The statistic is cloned so the writer works on a stable snapshot while profiling goes
          // on.
          ProfileStatisticSnapshot statisticSnapshot = profileData.cloneStatistic(filter);

          // write the data
          if (statisticSnapshot != null)
          {
            long end = System.currentTimeMillis();
            log.debug("Used " + (end - start) + " ms to clone the profile statistic");
            profileWriter.writeData(name, getConfig(), statisticSnapshot);
          }
          else
          {
            log.debug("No statistic data received to write profile statistic!");
          }
        }
      }
      finally
      {
        // The hierarchy level is restored even when cloning or writing throws; the outer catch
        // then only logs.
        log.decreaseHierarchyLevel();
      }
    }
    catch (Exception e)
    {
      log.warn("Could not generate the profile statistic: " + e.getMessage(), e);
    }
  }

  /**
   * @see torvatra.util.profile.ProfileStackMBean#resetStatistic()
   */
  @Override
  public void resetStatistic()
  {
    // reset the statistic data
    profileData.resetStatistic();

    // inform all registered profile notifiers
    if (profileNotifierList != null && profileNotifierList.isEmpty() == false)
    {
      // The isEmpty check above runs without the lock and is only a shortcut; the loop itself
      // holds the lock.
      synchronized (profileNotifierList)
      {
        for (IProfileNotifier notifier : profileNotifierList)
        {
          try
          {
            // One failing notifier is logged and skipped, so the remaining notifiers are still
            // reset.
            notifier.resetStatistic();
          }
          catch (Exception e)
          {
            log.warn("Could not reset profile notifier: " + notifier.getClass().getName() + ": " + e.getMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Prepare a log String out of the profile result.
   * 
   * @param profileFlowIdentifier the profile flow identifier or null for default identifier
   * @param result the result to format
   * @return the output
   */
  private String prepareProfileLog(IProfileFlowIdentifier profileFlowIdentifier, ProfileResult result)
  {
    // Only ended root results are formatted, so a nested flow is logged once as a whole tree when
    // its outermost marker ends.
    if (result.getParent() == null && result.hasEnded() == true)
    {
      // format the result
      String output = config.getLayout().format(result, minTime, config);
      String prefix = "Profile marker";
      if (result.isInvalid())
      {
        prefix = "Failed profile marker";
      }
      if (profileFlowIdentifier != null)
      {
        return prefix + " for profile flow [" + profileFlowIdentifier.getFlowIdentifier() + "]:\n" + output;
      }
      return prefix + ":\n" + output;
    }

    return null;
  }

  /**
   * Notify all registered {@link IProfileNotifier} of the new profiling result
   * 
   * @param flowIdentifier the flow identifier
   * @param result the profile entry description
   */
  private void notifyProfileNotifierList(IProfileFlowIdentifier flowIdentifier, ProfileResult result)
  {
    if (profileNotifierList == null || profileNotifierList.isEmpty())
    {
      return;
    }

    // As with logging, notifiers are called only for ended root results, with statistics for every
    // marker in that tree.
    if (result != null && result.getProfileMarker() != null && result.getParent() == null && result.hasEnded())
    {
      // get the profile markers, whose entries has changed
      Set<IProfileMarker> profileMarkerSet = new NaturalOrderSet<IProfileMarker>();
      selectProfileMarker(profileMarkerSet, result);

      // get the changed statistics as a clone
      StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> statisticData = profileData.cloneStatistic(profileMarkerSet);

      // call all registered notifier
      synchronized (profileNotifierList)
      {
        for (IProfileNotifier notifier : profileNotifierList)
        {
          try
          {
            notifier.profileCall(result, statisticData);
          }
          catch (Exception e)
          {
            log.warn("Could not notify profile notifier: " + notifier.getClass().getName() + ": " + e.getMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Select the marker of the {@link ProfileResult} and of all its children and add them to the set.
   * 
   * @param profileMarkerSet the profile marker set, to add the marker.
   * @param result the result to use
   */
  private void selectProfileMarker(Set<IProfileMarker> profileMarkerSet, ProfileResult result)
  {
    // The set removes duplicates, so a marker repeated in the tree appears once.
    if (profileMarkerSet.contains(result.getProfileMarker()) == false)
    {
      profileMarkerSet.add(result.getProfileMarker());
    }
    {
      if (result.getChildenProfileList() != null)
      {
        // The recursion follows the whole child tree; its depth equals the nesting depth of the
        // profiled calls.
        for (ProfileResult r : result.getChildenProfileList())
        {
          selectProfileMarker(profileMarkerSet, r);
        }
      }
    }
  }
}

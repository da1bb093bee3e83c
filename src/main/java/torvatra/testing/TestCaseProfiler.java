package torvatra.testing;

import java.util.Date;

import torvatra.util.formatter.TimeDifferenceFormatter;

/**
 * The profile settings and times of one test run of the {@link TestFramework}: start and end of the run, the
 * tolerances of the profile checks, whether the profiles are compared with and stored into
 * {@value TestProfileConfig#TESTCASE_PROFILE_FILENAME}, the name of the stored profile and the maximum number of stored
 * profiles.
 */
public class TestCaseProfiler
{
  /** The default time tolerance of the profile checks in percent. */
  public static final int DEFAULT_TIME_PROFILE_TOLERANCE = 10;

  /** The time tolerance in percent (-1: no time check). */
  private int timeProfileTolerance;

  /** The memory tolerance in percent (-1: no memory check). */
  private int memoryProfileTolerance;

  /** True to compare the profiles with the stored ones. */
  private boolean compareProfileConfiguration;

  /** True to store the profiles. */
  private boolean updateProfileConfiguration;

  /** The name given for the stored profile, or null for a time stamp. */
  private String profileName;

  /** The name of the profile of this run. */
  private String profileConfigurationName;

  /** The maximum number of stored profiles (0 or less: no limit). */
  private int maxNumberOfProfiles;

  /** The start of the run. */
  private Date startDate;

  /** The end of the run. */
  private Date endDate;

  /**
   * Constructor.
   */
  public TestCaseProfiler()
  {
    // Time checks are on by default at ten percent, while memory checks stay off (-1) until a
    // tolerance is set.
    timeProfileTolerance = DEFAULT_TIME_PROFILE_TOLERANCE;
    memoryProfileTolerance = -1;
    compareProfileConfiguration = false;
    updateProfileConfiguration = false;
    // A null name makes createNewProfileConfigurationName fall back to a time stamp.
    profileName = null;
    profileConfigurationName = null;
    // Zero means the number of stored profiles is not limited.
    maxNumberOfProfiles = 0;
  }

  /**
   * Marks the start of the run.
   */
  public void startTestCases()
  {
    // Starting again begins a new measurement from this moment.
    startDate = new Date();
    // Clearing the end date makes getTimeDifference measure up to the current time until
    // endTestCases is called again.
    endDate = null;
  }

  /**
   * Marks the end of the run.
   */
  public void endTestCases()
  {
    endDate = new Date();
  }

  /**
   * Returns the start of the run.
   *
   * @return the start
   */
  public Date getStartDate()
  {
    return startDate;
  }

  /**
   * Returns the end of the run.
   *
   * @return the end
   */
  public Date getEndDate()
  {
    return endDate;
  }

  /**
   * Returns the duration of the run (until now while it runs), e.g. "1min 3s 20ms".
   *
   * @return the duration
   */
  public String getTimeDifference()
  {
    // Before startTestCases there is no start date, so the duration is reported as zero instead of
    // being measured.
    if (startDate == null)
    {
      return new TimeDifferenceFormatter().formatAsString(0L);
    }
    // While the run is open the end is the current time, so the result grows with each call. For
    // example, a run started 63020 ms ago gives 63020 ms, which is 1 min, 3 s and 20 ms.
    long end = (endDate == null) ? System.currentTimeMillis() : endDate.getTime();
    return new TimeDifferenceFormatter().formatAsString(end - startDate.getTime());
  }

  /**
   * Returns the time tolerance of the profile checks.
   *
   * @return the tolerance in percent (-1: no time check)
   */
  public int getTimeProfileTolerance()
  {
    return timeProfileTolerance;
  }

  /**
   * Sets the time tolerance of the profile checks.
   *
   * @param timeProfileTolerance the tolerance in percent (-1: no time check)
   */
  public void setTimeProfileTolerance(int timeProfileTolerance)
  {
    this.timeProfileTolerance = timeProfileTolerance;
  }

  /**
   * Sets the memory tolerance of the profile checks.
   *
   * @param memoryProfileTolerance the tolerance in percent (-1: no memory check)
   */
  public void setMemoryProfileTolerance(int memoryProfileTolerance)
  {
    this.memoryProfileTolerance = memoryProfileTolerance;
  }

  /**
   * Tells if the profiles are compared with the stored ones.
   *
   * @return true to compare
   */
  public boolean isCompareProfileConfiguration()
  {
    return compareProfileConfiguration;
  }

  /**
   * Sets if the profiles are compared with the stored ones.
   *
   * @param compareProfileConfiguration true to compare
   */
  public void setCompareProfileConfiguration(boolean compareProfileConfiguration)
  {
    this.compareProfileConfiguration = compareProfileConfiguration;
  }

  /**
   * Tells if the profiles are stored.
   *
   * @return true to store
   */
  public boolean isUpdateProfileConfiguration()
  {
    return updateProfileConfiguration;
  }

  /**
   * Sets if the profiles are stored.
   *
   * @param updateProfileConfiguration true to store
   */
  public void setUpdateProfileConfiguration(boolean updateProfileConfiguration)
  {
    this.updateProfileConfiguration = updateProfileConfiguration;
  }

  /**
   * Sets the name of the stored profile (instead of a time stamp).
   *
   * @param name the name
   */
  public void setProfileConfigurationName(String name)
  {
    this.profileName = name;
  }

  /**
   * Creates the name of the profile of this run: <code>profile.</code> and the given name, or a time stamp if none
   * was given (see {@link TestProfileConfig#createProfileName(String)}).
   */
  public void createNewProfileConfigurationName()
  {
    // The name is fixed when this runs, so a name set afterwards takes effect only after another
    // call.
    profileConfigurationName = TestProfileConfig.createProfileName(profileName);
  }

  /**
   * Returns the name of the profile of this run.
   *
   * @return the name, null before {@link #createNewProfileConfigurationName()}
   */
  public String getProfileConfigurationName()
  {
    return profileConfigurationName;
  }

  /**
   * Returns the maximum number of stored profiles.
   *
   * @return the maximum (0 or less: no limit)
   */
  public int getMaxNumberOfProfiles()
  {
    return maxNumberOfProfiles;
  }

  /**
   * Sets the maximum number of stored profiles.
   *
   * @param maxNumberOfProfiles the maximum (0 or less: no limit)
   */
  public void setMaxNumberOfProfiles(int maxNumberOfProfiles)
  {
    this.maxNumberOfProfiles = maxNumberOfProfiles;
  }
}

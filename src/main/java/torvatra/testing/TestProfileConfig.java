package torvatra.testing;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import torvatra.resource.PropertiesManager;
import torvatra.util.ArchiveUtil;
import torvatra.util.ByteArray;
import torvatra.util.SerializeObject;
import torvatra.util.encoding.Base64;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.ProfileResult;

/**
 * This class is responsible for create the profile configuration.<br>
 * The configuration has the following structure:<br>
 * <pre>
 * Map    -&gt; (top level map)
 *  Maps   -&gt; (profiles of one started test to operation system)
 *   Maps    -&gt; (profile of the tests)
 *     ProfileResult       -&gt; (profile result of one test)
 * </pre>
 */
public class TestProfileConfig
{
  /** Filename to the profile. */
  public static final String TESTCASE_PROFILE_FILENAME = "testcase.profile";

  /** Prefix in the property file for the testcase profiles. */
  public static final String PROFILE_ENTRY = "profile.";

  /**
   * Create the profile name.
   *
   * @param name required profile name (may be null)
   * @return a valid profile name (not null)
   */
  public static String createProfileName(String name)
  {
    if ((name == null) || (name.trim().length() == 0))
    {
      // The fixed-width timestamp sorts lexically in time order, which removeOldProfiles relies on
      // when it drops the lowest keys first.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
      return PROFILE_ENTRY + formatter.format(new Date());
    }
    else
    {
      // The prefix is required: loading and cleanup only handle keys that start with it.
      return PROFILE_ENTRY + name.trim();
    }
  }

  /**
   * Compares (if possible) the current test run with a previously test run.
   *
   * @param config configuration to the created profile.
   * @param profileConfiguration profile configuration taken from the profile file.
   * @param profileMap profile data of the current test run.
   * @return the top profile (not null)
   */
  public static Map<String, ProfileResult> compareProfileConfiguration(ProfileConfig config, Map<String, Map<String, ProfileResult>> profileConfiguration, Map profileMap)
  {
    Map<String, ProfileResult> rep = null;

    rep = createProfileRepository(profileConfiguration);
    // Comparing with update enabled merges the current results into rep, so the returned map holds
    // the newest value for every known test.
    compareProfiles(new ConsoleTestCaseProfileListener(), rep, profileMap, true);
    return rep;
  }

  /**
   * Compares test case profile data with previous profile data.
   *
   * @param listener listener which is notified if a test was check or has bad performance or is new (may be null).
   * @param sourceProfile data from a previously test.
   * @param profileToTest data which should be tested with the previous data.
   * @param updateSourceProfile if true then update the source with the data from profileToTest.
   */
  public static void compareProfiles(TestCaseProfileListener listener, Map<String, ProfileResult> sourceProfile, Map profileToTest, boolean updateSourceProfile)
  {
    ProfileResult result = null;
    ProfileResult repResult = null;
    Iterator it = profileToTest.keySet().iterator();
    String key = null;
    int val = 0;

    while (it.hasNext())
    {
      key = (String)it.next();
      result = (ProfileResult)profileToTest.get(key);
      // Without a listener nothing is reported, but the source is still updated below.
      if (listener != null)
      {
        if (sourceProfile.containsKey(key))
        {
          listener.notifyCheckTestcase(key, result);
          repResult = sourceProfile.get(key);
          // Only 1 (slower) and -1 (faster) trigger a notification; any other result just counts
          // as checked.
          val = result.checkTotalTime(repResult.getTotalTime());
          if (val == 1)
          {
            listener.notiyBadPerformance(key, repResult, result);
          }
          else if (val == -1)
          {
            listener.notifyBetterPerformance(key, repResult, result);
          }
        }
        else
        {
          listener.notifyNewTestcase(key, result);
        }
      }
      if (updateSourceProfile)
      {
        // Overwrites the previous result and adds tests not seen before.
        sourceProfile.put(key, result);
      }
    }
  }

  /**
   * Load the profile configuration from the file 'testcase.profile'.
   *
   * @return all present profiles (not null)
   */
  public static Map<String, Map<String, ProfileResult>> loadProfileConfiguration()
  {
    Map<String, Map<String, ProfileResult>> configuration = new HashMap<String, Map<String, ProfileResult>>();

    java.util.Properties prop = null;
    PropertiesManager propManager = new PropertiesManager();
    TestCaseLogger log = TestCaseLogger.getInstance();
    byte[] data;
    byte[] zipppedData;
    Map<String, ProfileResult> profileMap;
    String b64Data = null;
    // Any exception leaves prop null, which yields an empty configuration instead of an error.
    try
    {
      // read the file
      prop = (java.util.Properties)propManager.getFile(TESTCASE_PROFILE_FILENAME);
      log.logToConsole("   -load successful profile configuration from file " + TESTCASE_PROFILE_FILENAME + "\n");
    }
    catch (Exception e)
    {
      // there is no file or the file is wrong!
    }

    // create a configuration
    if (prop == null)
    {
      log.logToConsole("   -create new configuration.\n");
      return configuration;
    }

    String key = null;
    Enumeration e = prop.keys();
    while (e.hasMoreElements())
    {
      key = (String)e.nextElement();
      if (key.startsWith(PROFILE_ENTRY))
      {
        // A broken entry is logged and skipped; the other entries are still loaded.
        try
        {
          b64Data = prop.getProperty(key);
          // Decoding reverses storeProfileConfiguration: Base64, then gunzip, then deserialize.
          zipppedData = Base64.getInstance().decode(b64Data.getBytes());
          data = ArchiveUtil.gunzip(zipppedData);
          // The cast is unchecked; wrong element types only show up later as a ClassCastException
          // where they are used.
          profileMap = (Map<String, ProfileResult>)SerializeObject.getInstance().deSerialize(data);
          configuration.put(key, profileMap);
        }
        catch (Exception ex)
        {
          log.logErrorToConsole("   -could not prepare profile configuration entry '" + key + "'!\n");
          ex.printStackTrace();
        }
      }
    }

    return configuration;
  }

  /**
   * Store the profile configuration in the file 'testcase.profile'.
   *
   * @param config the profile configuration to write (not null)
   */
  public static void storeProfileConfiguration(Map<String, Map<String, ProfileResult>> config) throws FileNotFoundException, IOException
  {
    // Only the entries of config are put into the written properties.
    java.util.Properties profileConfiguration = new java.util.Properties();
    Iterator<String> it = config.keySet().iterator();
    String key = null;
    Map<String, ProfileResult> value = null;
    ByteArray data;
    byte[] zippedData;
    ByteArray b64;

    while (it.hasNext())
    {
      key = it.next();
      value = config.get(key);

      // Serialize, gzip and Base64 so the binary map fits into a text property value. Loading
      // relies on this exact order.
      data = SerializeObject.getInstance().serialize(value);
      zippedData = ArchiveUtil.gzip(data.toBytes());
      b64 = new ByteArray(Base64.getInstance().encode(zippedData));

      // Keys are written as given, but loading only reads keys with the profile prefix.
      profileConfiguration.setProperty(key, b64.toString());
    }
    PropertiesManager propManager = new PropertiesManager();
    propManager.putFile(TESTCASE_PROFILE_FILENAME, profileConfiguration);

    TestCaseLogger.getInstance().logToConsole(" Profile data are stored successfull to file "+TESTCASE_PROFILE_FILENAME+"\n");
  }

  /**
   * Removes old profile data. Check the number of profiles in the profileConfiguration, and remove all older profiles
   * until the profile size is the maxNumberOfProfiles.
   *
   * @param profileConfiguration the profile configuration to test (not null)
   * @param maxNumberOfProfiles the maximum number of profiles for one test (0 or less disables the cleanup)
   */
  public static void removeOldProfiles(Map<String, Map<String, ProfileResult>> profileConfiguration, int maxNumberOfProfiles)
  {
    if (maxNumberOfProfiles <= 0)
    {
      // no limit, nothing to remove
      return;
    }

    // The keys are copied into a sorted set so entries can be removed from profileConfiguration in
    // the second pass without disturbing the iteration. Ascending order puts timestamp-named
    // profiles oldest first.
    Set<String> keys = new TreeSet<String>(profileConfiguration.keySet());
    Iterator it = keys.iterator();
    String key;
    // Starts at 1, so after the loop the counter is one more than the number of keys with the
    // profile prefix.
    int profileCounter = 1;
    while (it.hasNext())
    {
      key = (String)it.next();
      if (key.startsWith(PROFILE_ENTRY))
      {
        profileCounter++;
      }
    }

    // Cleanup only runs when the count of prefixed keys reaches maxNumberOfProfiles.
    if (maxNumberOfProfiles >= profileCounter)
    {
      // no cleanup is needed
      return;
    }
    // Worked example: 5 profile keys and a maximum of 3 give profileCounter 6 and numToRemove 3,
    // so the 3 lowest-sorting keys go and 2 remain.
    int numToRemove = profileCounter - maxNumberOfProfiles;
    if (numToRemove == 0)
    {
      numToRemove++;
    }

    TestCaseLogger log = TestCaseLogger.getInstance();
    log.logToConsole("   -remove old profile(s) " + numToRemove + "\n");
    int currentCount = 0;
    // Removes in ascending key order and stops as soon as numToRemove entries are gone.
    it = keys.iterator();
    while (it.hasNext())
    {
      key = (String)it.next();
      if (key.startsWith(PROFILE_ENTRY))
      {
        if (currentCount < numToRemove)
        {
          log.logToConsole("     -remove key " + key + "\n");
          currentCount++;
          profileConfiguration.remove(key);
        }
        else
        {
          return;
        }
      }
    }
  }

  /**
   * Compile a profile data which contains the latest values for the last executed testcases.<br>
   * This is important to not loose profiles testcases which wasn't executed and they shouldn't loose the entry of
   * the profile because they will be used further. For example if you add a new testcase "B" and the new testcase
   * is listed in between the existing values "A" and "C" you then will loose the profile from "C" if only the last
   * profile is used.
   *
   * @param profileConfiguration all profiles (not null)
   * @return a map which contains the latest profile values from all profiles (not null)
   */
  @SuppressWarnings("unchecked")
  private static Map<String, ProfileResult> createProfileRepository(Map<String, Map<String, ProfileResult>> profileConfiguration)
  {
    // Keys are walked in ascending order, and later puts overwrite earlier ones. For a test
    // found in several profiles, the value from the last profile visited wins. Tests missing from
    // newer profiles keep an older value.
    TreeMap<String, Object> rep = new TreeMap<String, Object>();
    // Only the keys of this copy are used; the values are read again from profileConfiguration
    // below.
    rep.putAll(profileConfiguration);
    ProfileResult result = null;
    Map<String, ProfileResult> value;
    Iterator jt;
    String testcaseName;
    // Sorted by test name; a null test name would make put throw.
    Map<String, ProfileResult> repository = new TreeMap<String, ProfileResult>();

    // walk the profiles in ascending key order, so timestamp-named profiles come oldest first
    Iterator it = rep.keySet().iterator();
    String key;
    while (it.hasNext())
    {
      key = (String)it.next();
      if (key != null)
      {
        if (key.startsWith(PROFILE_ENTRY))
        {
          // get from the first level of the configuration the profiles
          value = profileConfiguration.get(key);
          jt = value.keySet().iterator();
          // take over each test profile
          while (jt.hasNext())
          {
            testcaseName = (String)jt.next();
            result = value.get(testcaseName);
            repository.put(testcaseName, result);
          }
        }
      }
    }
    return repository;
  }
}

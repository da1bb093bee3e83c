package torvatra.testing;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;
import torvatra.parser.KeyValueParser;
import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.testing.gui.ChooseTestCaseFrame;
import torvatra.testing.junit.JUnitUIRunner;
import torvatra.testing.junit.JUnitUIRunner3;
import torvatra.testing.junit.JUnitUIRunner4;
import torvatra.util.ByteArray;
import torvatra.util.ClassInstance;
import torvatra.util.JavaInformation;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.ProfileResult;
import torvatra.util.profile.ProfileStack;

import junit.framework.Test;

/**
 * Reads the test cases from the <code>testcase.conf</code> file and runs them by using a JUnit UI runner.
 * <br>
 * Each entry names a test class, optionally followed by <code>#methodName</code> to run a single test
 * method, and an optional time tolerance parameter.
 * <br>
 * Entries starting with <code>::</code> are macros: <code>exit</code>, <code>stop</code>,
 * <code>verbose</code>, <code>profileTolerance</code>, <code>failureLog</code>, <code>failedTestcases</code>,
 * <code>profileCompare</code>, <code>profileUpdate</code>, <code>profileMaxHistory</code> and
 * <code>profileMemory</code>.
 */
public class TestFramework
   extends TestCase
   implements MacroCommands
{
   /** The common date formatter */
   private static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");
   
   /** Column width for display */
   protected static final int COLUMN_WIDTH = 60;
   
   /** Draw the simple line */
   public static final StringBuilder LINE = StringHelper.prepareString(84, '-');
   
   /** The current version */
   public static final String VERSION = "$Revision: 1.3 $";

   /** Name of the testcase file */   
   public static final String TESTCASE_FILENAME = "testcase.conf";

   /** Shows a gui to display all testcases */   
   public static final String TESTCASE_GUI = "torvatra.testing.TestFramework.gui";

   /** Enables the testcase verbose mode */
   public static final String VERBOSE_ON_TESTCASE = "torvatra.testing.EnableTestVerboseMode";
   
   /** Disables the testcase verbose mode */
   public static final String VERBOSE_OFF_TESTCASE = "torvatra.testing.DisableTestVerboseMode";
   
   /** The test suite */
   private TestSuite suite = null;
   
   /** The testcase list */
   private List<KeyValueHolder<String,String> > testCaseList;
   
   /** The list with the selected test cases */
   private List selectedTestCases;
   
   /** The container with all test method test suites for the method test cases */
   private Map<String, MethodTestSuite> methodTestSuites; 
   
   /** The test case profiler */
   private TestCaseProfiler testCaseProfiler = new TestCaseProfiler();
   
   /** True if you want to choose the testcases */
   private boolean chooseTestcases;
   
   /** The debug mode */
   private static boolean debug = true;
   
   /** The runner class object etc */
   private static JUnitUIRunner runner;
   
   /**
    * Search valid test runner.
    */
   static 
   {
      // Tries the JUnit 3 runner first, then JUnit 4. If neither is available, runner still holds
      // the JUnit 4 instance and only an error is logged.
      runner = new JUnitUIRunner3();
      if(runner.isAvailable() == false)
      {
         runner = new JUnitUIRunner4();
         if(runner.isAvailable() == false)
         {
            TestCaseLogger log = TestCaseLogger.getInstance();
            log.logErrorToConsole("Give up, no testcase unit runner found!\n\n");
         }
      }
   }
   
   /**
    * The default constructor
    */
   public TestFramework()
   {
       super("torvaTra TestFramework");
      // The default test case file is read at construction, before any macro has been processed.
      testCaseList = TestCaseFile.readTestCaseFile(TESTCASE_FILENAME);
      selectedTestCases = null;
      methodTestSuites = new HashMap<String, MethodTestSuite>();
      chooseTestcases = false;
      
      // Enables the gui
      String enableGui = System.getProperty(TESTCASE_GUI);
      if(enableGui != null && enableGui.trim().length() > 0)
      {
         // Only "TRUE", in any case, enables the GUI; any other non-blank value disables it.
         chooseTestcases = "TRUE".equalsIgnoreCase(enableGui.trim());
      }
   }

   /**
    * Constructor
    * 
    * @param fileName the filename with the testcases
    * @param chooseTestcases true if a gui must be started
    */
   public TestFramework(String fileName, boolean chooseTestcases)
   {
      this();
      testCaseList = TestCaseFile.readTestCaseFile(fileName);
      // This constructor can only turn the GUI on. Passing false keeps the choice made from the
      // system property.
      if(chooseTestcases == true)
      {
         this.chooseTestcases = chooseTestcases;
      }
   }
   
   /**
    * Get the suite with all required test cases. 
    * 
    * @return the test Suite
    */
   public junit.framework.TestSuite getSuite()
   {
      TestCaseLogger log = TestCaseLogger.getInstance();
      
      if(debug == true)
      {
         JavaInformation info = new JavaInformation();
         log.logToConsole(LINE + "\n"); 
         log.logToConsole(" Starting " + this.getClass().getName() + "\n"); 
         log.logToConsole(info.getInformation("   ", COLUMN_WIDTH) + "\n");
         log.logToConsole("   JUnit         : " + runner.getVersion() + "\n");
         log.logToConsole(LINE + "\n");
         log.logToConsole("\n");
      }

      // put all test cases together
      log.logToConsole(LINE + "\n"); 
      log.logToConsole(" Adding test cases... ");
      log.logToConsole("\n");
      int numberOfTestCases = 0;

      // Test cases
      Map<String, List<String> > testCaseMap = new TreeMap<String, List<String> >();
      int testcaseId = -1; 
      // Each pass rebuilds the suite from testCaseList. A pass ends with suite still null only
      // when a ::failedTestcases macro swapped in a new list, which triggers another pass. The
      // hashCode check stops the loop once a pass starts with a list whose hash equals the
      // previous one, so re-reading an identical file cannot loop forever; the suite then stays
      // null and the run aborts below.
      while(suite == null && testCaseList != null && !testCaseList.isEmpty() && testcaseId != testCaseList.hashCode())
      {
         testcaseId = testCaseList.hashCode();
         // The suite takes the tolerance known at the start of the pass, before any macro in this
         // pass has run.
         suite = new TestSuite(this, testCaseProfiler.getTimeProfileTolerance());
         Iterator i = testCaseList.iterator();
         while (i.hasNext())
         {
            KeyValueHolder holder = (KeyValueHolder)i.next();
            if(holder != null && holder.getKey() != null)
            {
               int testCases = appendTestSuite(testCaseMap, (String)holder.getKey());
               if(testCases < 0)
               {
                  // exit macro found or restart requested
                  break;
               }
               numberOfTestCases += testCases;
            }
         }
      }
      
      for(Map.Entry<String, List<String>> e : testCaseMap.entrySet())
      {
         String key = e.getKey();
      }
      log.logToConsole("   -testcase(s): " + numberOfTestCases + "\n");
      log.logToConsole(LINE + "\n"); 
      log.logToConsole("\n"); 
      
      if(chooseTestcases == true)
      {
         // The GUI may replace the suite with the user's selection; the null check below also
         // covers that result.
         suite = ChooseTestCaseFrame.startGUI(suite, selectedTestCases);
      }

      // Callers never receive null: an aborted run returns an empty suite.
      if(suite == null)
      {
         log.logToConsole("\n" + LINE + "\n"); 
         log.logToConsole(" Abort\n"); 
         log.logToConsole(LINE + "\n"); 
         suite = new TestSuite();
      }
      else if(suite.testCount() == 0)
      {
         log.logToConsole(LINE + "\n"); 
         log.logToConsole(" Abort, no test cases\n"); 
         log.logToConsole(LINE + "\n"); 
      }
      return suite;
   }

   /**
    * Append a test suite to the test framework suites.
    * 
    * @param testCaseMap the test case map to store the package and class name for a short statistic.
    * @param t the testcase from the testcase filename 
    * @return the number of appended test cases.
    */
   private int appendTestSuite(Map<String, List<String> > testCaseMap, String t)
   {
      String testcaseName = t;
      TestCaseLogger log = TestCaseLogger.getInstance();
      MacroData data;
      // The default is read from the profiler for each entry. A ::profileTolerance macro earlier
      // in the file therefore changes the tolerance of every entry after it.
      int timeTolerance = testCaseProfiler.getTimeProfileTolerance(); // default testcase tolerance
      int numberOfTestCases = 0;
      
      if(testcaseName != null && testcaseName.length() > 0)
      {
         // test macro
         if(checkExit(testcaseName) == true)
         {
            // ::exit and ::stop end the pass with suite still set, so the remaining entries are
            // ignored and the outer loop stops.
            return -1;
         }
         // Every handled macro resolves to null and so adds no test. Plain entries come back
         // unchanged. ::verbose resolves to the name of a verbose on/off test class, which is then
         // added like any other test case.
         testcaseName = resolveAlias(testcaseName);
         // A null suite here means resolveAlias just loaded a failed-testcase file and requested a
         // restart. Returning -1 breaks the inner loop so getSuite starts a new pass with the new
         // list.
         if(suite == null)
         {
            return -1;
         }
         
         // test classes
         if(testcaseName != null)
         {
            try
            {
               // Non-macro entries are parsed too, to separate the name from an optional
               // tolerance. '#' is not a stop byte, so "a.B#testX 500" gives the name "a.B#testX"
               // and a tolerance of 500. A tolerance that is not a number becomes -1.
               data = parseMacro(testcaseName);
               testcaseName = data.getName();
               if(data.hasParameters() == true)
               {
                  // append parameterized tolerance
                  timeTolerance = data.getParameterAsInteger(0);
               }

               // to process
               String className = testcaseName;
               String methodName = null;
               
               // is a method given
               int methodIndex = className.indexOf('#');
               // Only a '#' after at least one character splits off a method. For "a.B#testX" the
               // class is "a.B" and the method is "testX".
               if(methodIndex > 0)
               {
                  methodName = className.substring(methodIndex + 1);
                  className = className.substring(0, methodIndex);
               }
               
               // append test case(s)
               numberOfTestCases += appendTestCase(testCaseMap, 
                                                   suite, 
                                                   methodTestSuites,
                                                   testcaseName, 
                                                   className, 
                                                   methodName,
                                                   timeTolerance);
            }
            catch (Exception ex)
            {
               ex.printStackTrace();
               log.logErrorToConsole("   ==>test suite '" + testcaseName + "' not found!\n");
            }
         }
      } 
      return numberOfTestCases;
   }
   
   /**
    * Append a test class as a test case and the optional method name.
    * 
    * @param testCaseMap container with all test cases for a statistic informations.
    * @param suite the test suite where to append the test cases
    * @param methodTestSuites the special test suite for each singe method
    * @param testcaseName the test case name from the testcase filename
    * @param className the class name of the test case
    * @param methodName the name of the method to test
    * @param timeTolerance the time tolerance
    * @return the number of test cases (0 or 1)
    * @throws ClassNotFoundException
    */
   @SuppressWarnings("unchecked")
   public static int appendTestCase(Map<String, List<String> > testCaseMap, 
                                    TestSuite suite,
                                    Map<String, MethodTestSuite> methodTestSuites,
                                    String testcaseName,
                                    String className, 
                                    String methodName,
                                    int timeTolerance) throws ClassNotFoundException
   {
       // A ClassNotFoundException propagates to appendTestSuite, which logs the entry as not found
       // and counts 0.
       Class<? extends TestCase> obj = (Class<? extends TestCase>) ClassInstance.<TestCase>getClassObject(className);
       int counter = 0;
       if(methodName != null)
       {
          String key = obj.getName();
          String m = methodName;
          MethodTestSuite testSuite = null;
          
          // add method tests
          if(methodTestSuites.containsKey(key) == true)
          {
             testSuite = methodTestSuites.get(key);
             
             TestSuite s = new TestSuite();
             s.addTestSuite(obj);
             boolean found = false;
             Enumeration e = s.tests();
             while(e.hasMoreElements())
             {
                // addTestSuite added the class as a nested suite; its tests are searched one level
                // down.
                junit.framework.TestSuite t = (junit.framework.TestSuite)e.nextElement();
                for(int i = 0; i < t.testCount(); i++)
                {
                   Test test = t.testAt(i);
                   // Looks for a JUnit 3 test whose name is the method plus the class in brackets,
                   // e.g. method testX of class a.B gives "testX(a.B)". If no test matches, an
                   // error is logged and 0 is counted.
                   if((m + "(" + key + ")").equals(test.toString()))
                   {
                      found = true;
                      testSuite.addTest(test);
                      addTestCase(testCaseMap, obj.getName(), null);
                      counter++;
                      break;
                   }
                }
             }
             if(found == false)
             {
                TestCaseLogger.getInstance().logErrorToConsole("   ==>test suite '" + testcaseName + "' not found!\n");
             }
          }
          else
          {
             testSuite = new MethodTestSuite(obj, methodName, timeTolerance);
             methodTestSuites.put(key, testSuite);
             suite.addTest(testSuite);
             
             // statistic
             addTestCase(testCaseMap, obj.getName(), methodName);
             counter++;
          }
       }
       else
       {
          // statistic
          addTestCase(testCaseMap, obj.getName(), null);
          counter++;
          
          // add suite with all methods 
          suite.addTest(new TestSuite(obj, timeTolerance));
       }
       return counter;
   }

   /**
    * Add the test case to the map for a summary of all test cases.
    * 
    * @param testCaseMap the container with all test cases
    * @param inputClassName the class name of test case file
    * @param methodName the method name, may be null
    */
   private static void addTestCase(Map<String, List<String> > testCaseMap, String inputClassName, String methodName)
   {
      if(inputClassName == null)
      {
         return;
      }
      String packageName = "";
      String className = inputClassName;
      int idx = className.lastIndexOf('.');
      // Classes in the default package are grouped under the empty package name; the full class
      // name is kept in the list.
      if(idx > 0)
      {
         packageName = className.substring(0, idx);
      }
      
      List<String> classList = testCaseMap.get(packageName);
      if(classList == null)
      {
         classList = new ArrayList<String>();
         testCaseMap.put(packageName, classList);
      }
      classList.add(className);
   }
   
   /**
    * Create the test suite.
    * 
    * @param testSuite the framework test suite
    * @return the test suite
    */
    public static junit.framework.TestSuite suite(TestFramework testSuite) 
    {
       return testSuite.getSuite();
    }

    /**
     * Create the test suite.
     * 
     * @return the test suite
     */
    public static junit.framework.TestSuite suite() 
    {
       return suite(new TestFramework());
    }

    /**
     * Create the test suite.
     * 
     * @param fileName the filename with the testcases
     * @param chooseTestcases true if a gui must be started
     * @return the test suite
     */
     public static junit.framework.TestSuite suite(String fileName, boolean chooseTestcases) 
     {
        return suite(new TestFramework(fileName, chooseTestcases));
     }
    
   /**
    * Start the system with the considered test classes.
    * 
    * @param args the command line args
    */
   public static void main(String[] args) 
   {
      try
      {
         // extract the command line parameter
         TestCaseLogger log = TestCaseLogger.getInstance();
         String name = TestFramework.class.getName();
         List list = null;
         KeyValueHolder holder = null;
         String key = null;
         String fileName = null;
         boolean chooseGui = false;
         
         String parameters = "";
         for(int i = 0; i < args.length; i++)
         {
            parameters += " " + args[i];
         }
         if(parameters.length() > 0)
         {
            // Arguments are joined with spaces and parsed as keys prefixed with '-'. For example,
            // "-f my.conf" gives key f with value my.conf.
            KeyValueParser parser = new KeyValueParser(parameters, "-", " ");
            try
            {
               list = parser.parse();
            }
            catch (ParseException e)
            {
               BootstrapLog.log(TestFramework.class, Level.DEBUG, "Parse error:", e);
               log.logToConsole("==>Wrong parameter!\n");
               log.logToConsole("==>usage: <java> " + name + " [-useGui] [-f fileName] \n");
               return;
            }
            Iterator i = list.listIterator();
            while (i.hasNext())
            {
               holder = (KeyValueHolder)i.next();
               key = (String)holder.getKey();
               
               if(key.equals("chooseGui"))
               {
                  chooseGui = true;
               }
               else if(key.equals("f"))
               {
                  fileName = (String)holder.getValue();
               }
               else if(key.equals("d"))
               {
                  debug = true;
               }
            }
         }
         junit.framework.TestSuite suite = null;
         if(fileName != null && fileName.length() > 0)
         {
            suite = suite(fileName, chooseGui);
         }
         else
         {
            suite = suite(TESTCASE_FILENAME, chooseGui);
         }

         if(suite != null)
         {
            runner.callUI(suite);
         }
         else
         {
            BootstrapLog.log(TestFramework.class, Level.WARN, "No tests found!");
            log.logErrorToConsole("==>No tests found!\n");
         }
      }
      catch(Exception e)
      {
         TestCaseLogger log = TestCaseLogger.getInstance();
         log.logErrorToConsole("General failure occured: " + e.getMessage());
         e.printStackTrace();
      }
   }
    
   /**
    * Start the test suite
    */
   protected void startTestSuite()
   {
      TestCaseLogger log = TestCaseLogger.getInstance();
      // The profiler has to start first, since the start date it returns is printed below.
      testCaseProfiler.startTestCases();
      String d = DATE_FORMATTER.format(testCaseProfiler.getStartDate());
      log.logToConsole(LINE + "\n");
      log.logToConsole(" Starting tests: " + d + "\n");
      log.logToConsole(LINE + "\n");
      log.logToFailureLog(LINE + "\n");
      log.logToFailureLog(" Starting tests: " + d + "\n");
      log.logToFailureLog(LINE + "\n");
   }
   
   /**
    * End the test suite
    * 
    * @param timeTolerance the time tolerance for time consumption comparison
    */
   protected void endTestSuite(int timeTolerance)
   {
      testCaseProfiler.endTestCases();
      TestCaseLogger log = TestCaseLogger.getInstance();
      
      log.logToConsole("\n");
      log.logToConsole(LINE + "\n");
      log.logToConsole(" End tests: " + DATE_FORMATTER.format(testCaseProfiler.getEndDate()) + "\n");
      log.logToConsole(LINE + "\n");
      log.logToConsole("\n");
      log.logToConsole(LINE + "\n");
      log.logToConsole(" Test overview\n");
      log.logToConsole("    Total testsuite(s): " + suite.getNumberOfTestSuites() + "\n");
      log.logToConsole("    Total testcase(s) : " + suite.getNumberOfTestCases() + "\n");
      if(log.isFailureLogEnabled())
      {
         // The failure log file name is shown only when that log is enabled.
         log.logToConsole("    Total failure(s)  : " + suite.numberOfFailres + " (see " + log.getFailureLogFilename() + ")" + "\n");
         log.logToConsole("    Total error(s)    : " + suite.numberOfErrors + " (see " + log.getFailureLogFilename() + ")" +"\n");
      }
      else
      {
         log.logToConsole("    Total failure(s)  : " + suite.numberOfFailres + "\n");
         log.logToConsole("    Total error(s)    : " + suite.numberOfErrors + "\n");
      }
      log.logToConsole("    Total time        : " + testCaseProfiler.getTimeDifference() + "\n");

      log.logToFailureLog(LINE + "\n");
      log.logToFailureLog(" End tests: " + DATE_FORMATTER.format(testCaseProfiler.getEndDate()) + "\n");
      log.logToFailureLog(LINE + "\n");
      log.logToFailureLog(" Test overview\n");
      log.logToFailureLog("    Total testsuite(s): " + suite.getNumberOfTestSuites() + "\n");
      log.logToFailureLog("    Total testcase(s) : " + suite.getNumberOfTestCases() + "\n");
      log.logToFailureLog("    Total failure(s)  : " + suite.numberOfFailres + "\n");
      log.logToFailureLog("    Total error(s)    : " + suite.numberOfErrors + "\n");
      log.logToFailureLog("    Total time        : " + testCaseProfiler.getTimeDifference() + "\n");
      
      
      // compare profile
      if(testCaseProfiler.isCompareProfileConfiguration() == true)
      {
         log.logToConsole("\n");
         log.logToConsole(" Run profile checks...\n");
         Map profileMap = TestCaseLogger.getInstance().getProfileMap();
         
         // load configuration
         Map<String, Map<String, ProfileResult>> profileConfiguration = TestProfileConfig.loadProfileConfiguration();
         Map<String, ProfileResult> profile = TestProfileConfig.compareProfileConfiguration(ProfileStack.getInstance().getConfig(), profileConfiguration, profileMap);
         // Each run's results are stored under a newly created configuration name. The history is
         // trimmed to the maximum count only when the update is enabled.
         testCaseProfiler.createNewProfileConfigurationName();
         profileConfiguration.put(testCaseProfiler.getProfileConfigurationName(), profile);
         if(testCaseProfiler.isUpdateProfileConfiguration() == true)
         {
            TestProfileConfig.removeOldProfiles(profileConfiguration, testCaseProfiler.getMaxNumberOfProfiles());
            try
            {
               TestProfileConfig.storeProfileConfiguration(profileConfiguration);
            }
            catch (Exception e)
            {
               log.logErrorToConsole(" Could not store profile data.\n");
               e.printStackTrace();
            }
         }
      }
      
      log.logToConsole(LINE + "\n");
      log.logToFailureLog(LINE.toString());
      // Both logs are closed before the failed-testcase file may be removed.
      log.logToFailureLogClose();
      log.logFailedTestcaseLogClose();
      // After a run without failures or errors, the failed-testcase file is removed, so a later
      // ::failedTestcases finds nothing and runs the full list.
      if(suite.numberOfErrors == 0 && suite.numberOfFailres == 0)
      {
         FileAccess.getInstance().removeFile(log.getFailedTestcaseLogFilename());
      }
   }
   
   /**
    * Check if exit macro found.
    * 
    * @param data the test case data
    * @return true if exit macro found
    */
   private boolean checkExit(String data)
   {
      // The whole entry is compared without trimming, ignoring case only.
      if(!(data.equalsIgnoreCase("::stop") || data.equalsIgnoreCase("::exit")))
      {
         return false;
      }
      return true;
   }
   
   /**
    * Resolve a given alias name.
    * 
    * @param key the key to interpret
    * @return the given value or null if the value not allowed to call the testcases
    */
   private String resolveAlias(String key)
   {
      MacroData data;
      String k = key;
      if(k != null)
      {
         TestCaseLogger log = TestCaseLogger.getInstance();
         // A bare "::" is not treated as a macro and falls through unchanged.
         if(k.startsWith("::") && k.trim().length() > "::".length())
         {
            data = parseMacro(k);
            // Defaults to null so configuration macros never become a test case; only ::verbose
            // sets a name.
            k = null;
            if(data.checkMacro("verbose") == true)
            {
               k = VERBOSE_ON_TESTCASE;
               if(data.hasParameters() == true)
               {
                  String param = data.getParameter(0);
                  if("ON".equalsIgnoreCase(param) ||
                     "TRUE".equalsIgnoreCase(param))
                  {
                     k = VERBOSE_ON_TESTCASE;
                  }
                  else if("OFF".equalsIgnoreCase(param) ||
                          "FALSE".equalsIgnoreCase(param))
                  {
                     k = VERBOSE_OFF_TESTCASE;
                  }
                  else
                  {
                     log.logErrorToConsole("  ==>Invalid verbose macro found: [" + k + "]!\n");
                     k = null;
                  }
               }
            }
            else if(data.checkMacro("profileTolerance") == true)
            {
               if(data.hasParameters() == false)
               {
                  log.logErrorToConsole("  ==>No parameter found for macro: " + data.getName() + "!\n");
               }
               else
               {
                  // A non-numeric tolerance is stored as -1. The second parameter, if given, sets
                  // the memory tolerance.
                  testCaseProfiler.setTimeProfileTolerance(data.getParameterAsInteger(0));
                  if(data.getNumberOfParameters() > 1)
                  {
                     testCaseProfiler.setMemoryProfileTolerance(data.getParameterAsInteger(1));
                  }
               }
            }
            else if(data.checkMacro("failureLog") == true)
            {
               String failureLog = "testcase.failures";
               if(data.hasParameters() == true)
               {
                  failureLog = data.getParameter(0);
               }
               log.setFailureLogFilename(failureLog);
            }
            else if(data.checkMacro("failedTestcases") == true)
            {
               String failedTestcases = "";
               if(data.hasParameters() == true)
               {
                  boolean exit = false;
                  failedTestcases = data.getParameter(0);
                  
                  failedTestcases = ResourceManager.getInstance().getMappedResourceName(failedTestcases);
                  // A restart happens only if the mapped file exists, is readable and is not
                  // empty. The method suites and MethodTestSuite's shared state are reset so the
                  // re-read entries build fresh suites. Setting suite to null is the restart
                  // signal checked by appendTestSuite and getSuite.
                  if(FileAccess.getInstance().existReadableFile(failedTestcases) &&
                     new File(failedTestcases).length() > 0)
                  {
                     // re-read testcases and restart
                     log.logToConsole("   -failed testcase file found: " + failedTestcases + ", restart...\n");
                     testCaseList = TestCaseFile.readTestCaseFile(failedTestcases);
                     
                     methodTestSuites.clear();
                     MethodTestSuite.reset();
                     suite = null;
                     exit = true;
                  }
                  
                  // The same file is also registered as the output for failed test cases, so a
                  // later run can restart from it. With a second parameter, only the value false
                  // keeps it registered; true disables the output.
                  if(FileAccess.getInstance().existWritableFile(failedTestcases))
                  {
                     // the second parameter disables the failed testcase file
                     if(data.getNumberOfParameters() > 1)
                     {
                        if(!data.getParameterAsBoolean(1))
                        {
                           log.setFailedTestcaseFile(failedTestcases);
                        }
                     }
                     else if(data.getNumberOfParameters() == 1)
                     {
                        log.setFailedTestcaseFile(failedTestcases);
                     }
                  }
                  // Returns only after the output file is registered, so a restarted run still
                  // rewrites the failed-testcase file.
                  if(exit)
                  {
                     return null;
                  }
               }
            }
            else if(data.checkMacro("profileCompare") == true)
            {
               testCaseProfiler.setCompareProfileConfiguration(true);
            }
            else if(data.checkMacro("profileUpdate") == true)
            {
               // an optional profile configuration name
               if(data.hasParameters() == true)
               {
                  testCaseProfiler.setProfileConfigurationName(data.getParameter(0));
               }
               
               // start profiling for the test 
               ProfileConfig config = ProfileStack.getInstance().getConfig();
               // ::profileUpdate turns on profile statistics, clears old data and implies profile
               // comparison. The results are stored at the end of the run.
               config.setProperty("profile.enableStatistic", "true");
               ProfileStack.getInstance().setConfig(config);
               
               // reset old data for test
               ProfileStack.getInstance().resetStatistic();

               testCaseProfiler.setUpdateProfileConfiguration(true);
               testCaseProfiler.setCompareProfileConfiguration(true);
            }
            else if(data.checkMacro("profileMaxHistory") == true)
            {
               if(data.hasParameters() == true)
               {
                  testCaseProfiler.setMaxNumberOfProfiles(data.getParameterAsInteger(0));
               }
            }
            else if(data.checkMacro("profileMemory") == true)
            {
               // start profiling for the test 
               ProfileConfig config = ProfileStack.getInstance().getConfig();
               // ::profileMemory turns on statistics and comparison but not the update, so the
               // stored profile configuration is left unchanged.
               config.setProperty("profile.enableStatistic", "true");
               ProfileStack.getInstance().setConfig(config);
               
               // reset old data for test
               ProfileStack.getInstance().resetStatistic();
               
               testCaseProfiler.setCompareProfileConfiguration(true);
            }
            else
            {
               log.logErrorToConsole("  ==>Invalid macro found: [" + data.getName() + "]!\n");
            }
         }
      }
      return k;
   }

   /**
    * Parse the macro data.
    * 
    * @param line the current line to split
    * @return the macro data
    */
   public MacroData parseMacro(String line)
   {
      MacroData data = null;
      String macroLine = line;
      if(line.startsWith("::"))
      {
         // The "::" prefix is stripped before the name is read. Space, ',' and '=' all separate
         // the name from the parameters, e.g. "::profileTolerance 10,20" gives two parameters.
         macroLine = line.substring("::".length()).trim();
      }

      StringParser parser = new StringParser();
      parser.init(macroLine);
      parser.addStopBytes(ByteArray.SPACE);
      parser.addStopBytes(new ByteArray(","));
      parser.addStopBytes(new ByteArray("="));

      String name = null;
      if(parser.isEOL() == false)
      {
         name = parser.readText();
      }
      data = new MacroData(name);
      while (parser.isEOL() == false)
      {
         parser.readSeparator();
         String param = parser.readText();
         // Empty pieces between separators are dropped, so the parameter positions count only
         // non-empty values.
         if(param.length() > 0)
         {
            data.addParameter(param);
         }
      }
      return data;
   }

   /**
    * Holds the macro data.
    * 
    */
   class MacroData
   {
      /** The macro name */
      private String name;
     
      /** The macro parameters */
      private List<String> parameters;
      
      /**
       * The constructor.
       * 
       * @param name the macro name
       */
      MacroData(String name)
      {
         this.name = name;
         parameters = new ArrayList<String>();
      }
      
      /**
       * Return the name.
       * 
       * @return the name
       */
      public String getName()
      {
         return name;
      }
      
      /**
       * Check if it's the same name.
       * 
       * @param nameToTest the name to test
       * @return true if the macro name is equal to the tested one
       */
      public boolean checkMacro(String nameToTest)
      {
         if(nameToTest == null || nameToTest.length() == 0)
         {
            return false;
         }
         
         if(name == null || name.length() == 0)
         {
            return false;
         }
         return name.equalsIgnoreCase(nameToTest);
      }
      
      /**
       * Check if there are parameters.
       * 
       * @return true if there are parameters.
       */
      public boolean hasParameters()
      {
         return parameters.size() > 0;
      }
      
      /**
       * Return the number of paramters.
       * 
       * @return the number of parameters.
       */
      public int getNumberOfParameters()
      {
         return parameters.size();
      }
      
      /**
       * Return the parameter for the given position.
       * 
       * @param pos the position
       * @return the parameter
       */
      public String getParameter(int pos)
      {
         return parameters.get(pos);
      }
      
      /**
       * Return the parameter for the given position as an integer.
       * 
       * @param pos the position
       * @return the integer
       */
      public int getParameterAsInteger(int pos)
      {
         try
         {
            return Integer.parseInt(getParameter(pos));
         }
         catch(Exception e)
         {
            TestCaseLogger.getInstance().logErrorToConsole("  ==>Invalid macro parameter: " + getName() + "!\n");
            // Returns -1 for a missing or non-numeric parameter; callers use the value as it is.
            return -1;
         }
      }
      /**
       * Return the parameter for the given position as an boolean.
       * 
       * @param pos the position
       * @return the boolean
       */
      public boolean getParameterAsBoolean(int pos)
      {
         try
         {
            // Only "true", in any case, gives true. Anything else, including a missing position,
            // gives false.
            return "true".equalsIgnoreCase(getParameter(pos).trim());
         }
         catch(Exception e)
         {
            TestCaseLogger.getInstance().logErrorToConsole("  ==>Invalid macro parameter: " + getName() + "!\n");
            return false;
         }
      }
       
      
      /**
       * Add a parameter.
       * 
       * @param param the parameter to add
       */
      void addParameter(String param)
      {
         parameters.add(param);
      }
   }
}

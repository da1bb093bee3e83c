package torvatra.testing;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.util.StackTrace;
import java.lang.StackTraceElement;
import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileMarkerFactory;
import torvatra.util.profile.ProfileResult;
import torvatra.util.profile.ProfileStack;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestListener;
import junit.framework.TestResult;

/**
 * Test suite.
 */
public class TestSuite extends junit.framework.TestSuite 
{
  /** Global failure counter. */
  static long failureCounter = 0;
  
  /** Add the listener only once. */
  private static boolean listenerAdded = false;
  
  /** Number of test suites. */
  private static int numberOfTestSuites = 0;
  
  /** Number of test cases. */
  private static int numberOfTestCases = 0;
  
  /** The parent testframework. */ 
  private TestFramework testFramework = null; 
  
  /** The tolerance level for the profile test. */ 
  private int timeProfileTolerance = -1; 
  
  /** List of errors. */
  List<FailureInfo> failures = new ArrayList<FailureInfo>();

  /** Number of errors. */
  int numberOfErrors = 0;
  
  /** Number of failures. */
  int numberOfFailres = 0;
  
  /**
   * Constructor.
   */
  public TestSuite()
  {
  	super();
  }
  
  /**
   * Constructor.
   * 
   * @param testFramework the parent test framework (may be null)
   * @param timeProfileTolerance the profile tolerance level (if -1 then this is ignored)
   */
  public TestSuite(TestFramework testFramework, int timeProfileTolerance)
  {
    super();
    this.testFramework = testFramework; 
    this.timeProfileTolerance = timeProfileTolerance;
  }
  
  /**
   * Constructor.
   * 
   * @param name the test suite name
   * @param s the suite to copy
   */
  public TestSuite(String name, TestSuite s)
  {
    super(name);
    this.testFramework = s.testFramework; 
    this.timeProfileTolerance = s.timeProfileTolerance;
  }
  
  /**
   * Contructor
   * 
   * See super-class Constructor for more details.
   */
  public TestSuite(Class< ? extends TestCase> theClass, String name)
  {
  	super(theClass, name);
  }
  
  /**
   * Contructor
   * 
   * See super-class Constructor for more details.
   */
  public TestSuite(Class< ? extends TestCase> theClass, int timeProfileTolerance)
  {
    super(theClass);
    this.timeProfileTolerance = timeProfileTolerance; 
  }
  
  /**
   * Contructor
   * 
   * See super-class Constructor for more details.
   */
  public TestSuite(Class< ? extends TestCase> theClass, String name, int timeProfileTolerance)
  {
  	super(theClass, name);
    this.timeProfileTolerance = timeProfileTolerance; 
  }
  
  /**
   * Contructor
   * 
   * See super-class Constructor for more details.
   */
  public TestSuite(Class< ? extends TestCase> theClass)
  {
  	super(theClass);
  }
  
  /**
   * Contructor
   * 
   * See super-class Constructor for more details.
   */
  public TestSuite(String name)
  {
    super(name);
  }
  
  /**
   * Return the current profile tolerance.
   * 
   * @return the profile tolerance (-1 means no use)
   */
  public int getTimeProfileTolerance()
  {
  	return timeProfileTolerance;
  }

  /**
   * Add the test.   
   * 
   * See super-class method addTest for more details.
   */	
  public void addTest(Test test)
  {
  	// JUnit 3 adds a test named "warning" when a class has no usable tests or cannot be built.
  	// Matching its toString drops it instead of letting it fail the run.
  	if (!(test.toString().equals("warning(junit.framework.TestSuite$1)")))
  	{
      super.addTest(test);
  	}
  }
  
  /**
   * Add the test suite.
   * 
   * See super-class method addTestSuite for more details.
   */
  public void addTestSuite(Class testClass)
  {
  	super.addTestSuite(testClass);
  }
  
  /**
   * Returns the number of test cases.
   * 
   * See super-class method countTestCases for more details.
   */
  public int countTestCases()
  {
  	return super.countTestCases();
  }

  /**
   * Runs all the tests in the suite.
   * 
   * See super-class method run for more details.
   */		
  public void run(TestResult result) 
  {
    if (testFramework != null)
    {
      // startTestSuite and endTestSuite bracket the whole run, including a run cut short by
      // shouldStop.
      testFramework.startTestSuite();
    }
    // Called only for its side effect; the instance is not used here.
    TestCaseLogger.getInstance();
    boolean isTestSuite = false;
    String name = "";
    String printName = "";
    String lastName = "";
    int sameMethodNameCounter = 1;
    
    // The flag is static, so only the first run in this JVM registers the listener. The failures
    // list and counters it updates belong to the suite instance that registered it.
    if (listenerAdded == false)
    {
      addFailureListener(result);
    }
    // process all tests
    for (Enumeration e= tests(); e.hasMoreElements();) 
    {
      isTestSuite = false;
      LogInformation logInfo = null;
    	// Holds the previous test's printName for the duplicate-name check below.
    	lastName = printName;
      
    	// Checked before taking the next test so nothing more runs after a stop request.
    	if (result.shouldStop() ) 
      {
        break;
      }
      Test test = (Test)e.nextElement();
      // get test name
      name = test.getClass().getName();    
      printName = name;    
      // Checked before the plain junit TestCase branch so its LogInformation is picked up.
      if (test instanceof LoggerTestCase)
      {
        name = name + "."+((LoggerTestCase)test).getName();
        name = name.trim();
        printName = name;
        logInfo = ((LoggerTestCase)test).getLogInformation();
        // These counters are static and add up across all suites and runs in the JVM.
        numberOfTestCases++;
      }
      else if (test instanceof junit.framework.TestCase)
      {
        name = name + "."+((junit.framework.TestCase)test).getName();
        name = name.trim();
        printName = name;
        numberOfTestCases++;
      }
      else if (test instanceof junit.framework.TestSuite)
      {
        // A suite without a name keeps its class name.
        if (((junit.framework.TestSuite)test).getName() != null)
        {
          name = ((junit.framework.TestSuite)test).getName();
        }
        name = name.trim();
        printName = name;
        isTestSuite = true;
        numberOfTestSuites++;
      }
      else if (lastName.equals(printName))
      {
  	    name = name + sameMethodNameCounter;
        sameMethodNameCounter++;
      }
      else
      {
        sameMethodNameCounter = 1;
      }
      
      callTestCase(result, test, printName, name, isTestSuite, logInfo, timeProfileTolerance);
    }
    if (testFramework != null)
    {
      testFramework.endTestSuite(timeProfileTolerance);
    }
  }

  private void addFailureListener(TestResult result) 
  {
    listenerAdded = true;
    result.addListener(
        new TestListener()
        {
          public void addError(Test currentTest, Throwable t)
          {
            // Errors from JUnit's own test classes, such as its warning tests, are not counted or
            // logged.
            if (currentTest.getClass().getName().startsWith("junit.framework"))
            {
              return;
            }
            numberOfErrors++;
            processThrowable(currentTest, t);
          }

          public void addFailure(Test currentTest, AssertionFailedError f)
          {
            if (currentTest.getClass().getName().startsWith("junit.framework"))
            {
              return;
            }
            numberOfFailres++;
            processThrowable(currentTest, f);
          }

          /**
           * Evaluate the discovered failure.
           *
           * @param currentTest test which failed (not null)
           * @param t throwable which has occured (not null)
           */
          private void processThrowable(Test currentTest, Throwable t)
          {

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            // The trace is rendered to text and parsed back into frames.
            t.printStackTrace(printWriter);

            try
            {
              StackTraceElement[] elements = StackTrace.parseStackTraceElements(stringWriter.toString(), 0, -1);
              int pos = 0;
              List<StackTraceElement> stackTrace = new ArrayList<StackTraceElement>();

              StackTraceElement element = elements[pos];
              if ((element != null) && (element.getClassName() != null))
              {
                // skip the leading junit frames
                while (element.getClassName().startsWith("junit.") && (pos < elements.length))
                {
                  element = elements[pos];
                  pos++;
                }

                for (int i = pos + 1; i < elements.length; i++)
                {
                  // Frames from JUnit, reflection, the Eclipse JUnit runner, this suite class and
                  // sun packages are left out of the stored trace.
                  if ((element != null) && (element.getClassName().startsWith("junit.") == false) &&
                      (element.getClassName().startsWith("java.lang.reflect.") == false) &&
                      (element.getClassName().startsWith("org.eclipse.jdt.internal.junit.") == false) &&
                      (element.getClassName().startsWith("torvatra.testing.TestSuite") == false) &&
                      (element.getClassName().startsWith("sun.") == false))
                  {
                    stackTrace.add(element);
                  }
                  element = elements[i];
                }
              }
              FailureInfo info = new FailureInfo(currentTest.getClass().getName(), t.getMessage(), stackTrace, t);
              TestCaseLogger.getInstance().logFailedTestcaseLog(currentTest.toString());
              TestCaseLogger.getInstance().logToFailureLog(info);
              failures.add(info);
            }
            catch (IOException e)
            {
              e.printStackTrace();
            }
          }

          public void startTest(Test currentTest)
          {}

          public void endTest(Test currentTest) 
          {}
        });
  }

  /**
   * Runs a Test.
   * 
   * See super-class method runTest for more details.
   */    
  public void runTest( Test test, TestResult result )
  {
    // Once the result asks to stop, remaining tests are skipped here as well as in run.
    if (result.shouldStop())
    {
      return;
    }
    
  	super.runTest(test, result);
  }
  
  /**
   * @see junit.framework.TestSuite#testAt(int)
   */
  public Test testAt(int index)
  {
    return super.testAt(index);
  }

  /**
   * Return the number of test.
   * 
   * See super-class method testCount for more details.
   */      
  public int testCount()
  {
    return super.testCount();
  }
  
  /**
   * Return all tests.
   * 
   * See super-class method tests for more details.
   */    
  public Enumeration tests()
  {
    return super.tests();
  }
  
  /**
   * Return the number of test suites.
   * 
   * @return the number of test suites
   */
  public int getNumberOfTestSuites()
  {
  	return numberOfTestSuites;
  }
  
  /**
   * Return the number of test cases.
   * 
   * @return the number of test cases
   */
  public int getNumberOfTestCases()
  {
  	return numberOfTestCases;
  }
  
  /**
   * Calls the testcase.
   * 
   * @param result the test result (not null)
   * @param test the test to call (not null)
   * @param className the class name of the test used for continues profiling (not null)
   * @param name the name of the test (not null)
   * @param isTestSuite flag is the test is a test suite (true) or not (false)
   * @param logInfo required information about the test (may be null)
   * @param timeTolerance required tolerance to check the profile values (in percent; -1 disable the test)
   */
  private void callTestCase(TestResult result, Test test, String className, String name, boolean isTestSuite, LogInformation logInfo, int timeTolerance)
  {
    // The marker is keyed by name, which is why run makes repeated names distinct.
    IProfileMarker profileMarker = ProfileMarkerFactory.getInstance().createProfileMarker(name);
    TestCaseLogger testcaseLogger = TestCaseLogger.getInstance();

    // Tests that toggle the verbose mode are neither logged nor profiled.
    if (!"torvatra.testing.EnableTestVerboseMode".equals(name) &&
        !"torvatra.testing.EnableTestVerboseMode.testEnableVerboseMode".equals(name) &&
        !"torvatra.testing.DisableTestVerboseMode".equals(name) &&
        !"torvatra.testing.DisableTestVerboseMode.testEnableVerboseMode".equals(name))
    {
      if (!isTestSuite)
      {
        testcaseLogger.startTest(logInfo, name);
        ProfileStack.getInstance().start(profileMarker);
      }
      else
      {
        testcaseLogger.startTest(logInfo, name);
        ProfileStack.getInstance().start(profileMarker);
      }
    }

    runTest(test, result);

    // Must match the condition above exactly; otherwise ProfileStack.end would run without a
    // matching start, or the reverse.
    if (!"torvatra.testing.EnableTestVerboseMode".equals(name) &&
        !"torvatra.testing.EnableTestVerboseMode.testEnableVerboseMode".equals(name) &&
        !"torvatra.testing.DisableTestVerboseMode".equals(name) &&
        !"torvatra.testing.DisableTestVerboseMode.testEnableVerboseMode".equals(name))
    {
      if (!isTestSuite)
      {
        ProfileResult profileResult = ProfileStack.getInstance().end(profileMarker);
        testcaseLogger.endTest(logInfo, name, profileResult, timeProfileTolerance);
      }
      else
      {
        ProfileResult profileResult = ProfileStack.getInstance().end(profileMarker);
        testcaseLogger.endTest(logInfo, name, profileResult, timeProfileTolerance);
        // Statistics are generated once a nested suite has finished.
        ProfileStack.getInstance().generateStatistic();
      }
    }
  }

  class FailureInfo
  {
    private long id;
    private String className;
    private List stackTrace;
    private String message;
    private Throwable throwable;

    FailureInfo(String className, String message, List stackTrace, Throwable throwable)
    {
      // The id comes from a static counter shared by all suites; the first failure in the JVM gets
      // 1.
      failureCounter++;
      id = failureCounter;
      this.className = className;
      this.message = message;
      this.stackTrace = stackTrace;
      this.throwable = throwable;
    }

    public long getFailureId()
    {
      return id;
    }

    public String getClassName()
    {
      return className;
    }

    public void setClassName(String className)
    {
      this.className = className;
    }

    public String getMessage()
    {
      return message;
    }

    public void setMessage(String message)
    {
      this.message = message;
    }

    public List getStackTrace()
    {
      return stackTrace;
    }

    public void setStackTrace(List stackTrace)
    {
      this.stackTrace = stackTrace;
    }

    public Throwable getThrowable()
    {
      return throwable;
    }

    public void setThrowable(Throwable throwable)
    {
      this.throwable = throwable;
    }
  }
}

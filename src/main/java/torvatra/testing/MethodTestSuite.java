package torvatra.testing;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.parser.StringParser;

import junit.framework.Test;

/**
 * MethodTestSuite.
 * <p>
 * A testsuite to filter methods of a given <code>TestCase</code> class.
 * <p>
 * To adjust a <code>TestCase</code> class to the use of the method filter, implement the <code>suite()</code> method
 * like the following code:
 * <pre>
 * public static TestSuite suite()
 * {
 *     return new MethodTestSuite(XYZ.class, torvatra.testing.TestCaseRunner.getSingleTestMethod(), torvatra.testing.TestCaseRunner.getTimeProfileTolerance());
 * }
 * </pre> 
 *
 */
public class MethodTestSuite extends TestSuite
{
    /** Method filters of testcases to be used. */
    private static Map<String, String> methodFilters = new ConcurrentHashMap<String, String>();

    /**
     * Constructor.
     * @param theClass testcase class to use.
     * @param methodFilter name of the method to execute.
     * @param timeProfileTolerance time profile tolerance.
     */
    public MethodTestSuite(Class<? extends TestCase> theClass, String methodFilter, int timeProfileTolerance)
    {
        // The filter is registered while the constructor argument is evaluated, so it exists
        // before the superclass constructor runs.
        super(theClass, addMethodTest(theClass, methodFilter), timeProfileTolerance);
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
    public void addTest(Test test)
    {
        if (getName() != null)
        {
            // Filtering applies only when this suite's name is one of the registered class names;
            // otherwise every test is added.
            if (methodFilters.containsValue(getName()))
            {
                // check method
                String name = test.toString();
                
                // A JUnit test's toString has the form "method(class)", e.g. "testFoo(a.B)"
                // becomes the key "a.B#testFoo".
                StringParser parser = new StringParser();
                parser.init(name);
                parser.addStopBytes("(");
                parser.addStopBytes(")");
                
                String call = null;

                String methodName = parser.readText();
                if (!parser.isEOL() && "(".equals(parser.readSeparator().toString()))
                {
                    if (!parser.isEOL())
                    {
                        String className = parser.readText();
                        if (!parser.isEOL() && ")".equals(parser.readSeparator().toString()))
                        {
                            call = className + "#" + methodName;
                        }
                    }
                }
                // A test whose name cannot be split this way is kept without filtering.
                if (call == null)
                {
                    super.addTest(test);
                }
                else
                {
                    // Only tests whose "class#method" key was registered are added; the rest of
                    // the class is dropped.
                    if (methodFilters.containsKey(call))
                    {
                        super.addTest(test);
                    }
                }
            }  
            else
            {
                super.addTest(test);
            }
        }
        else
        {
            super.addTest(test);
        }
    }

    /**
     * Add method testcase.
     * @param theClass class to use.
     * @param methodFilter method filter to use.
     * @return display name for the filter test.
     */
    @SuppressWarnings("rawtypes")
    private static synchronized String addMethodTest(Class theClass, String methodFilter)
    {
        String className = theClass.getName();
        // Key and value differ, so the same class can register several methods; the static map
        // keeps them across suites until reset.
        String call = className + "#" + methodFilter;
        
        methodFilters.put(call, className);
        return "[filtered] " + className;
    }
    
    /**
     * Reset testcase.
     */
    public static void reset()
    {
        // Replaces the map instead of clearing it, so any filter registered after this goes into
        // the new map.
        methodFilters = new ConcurrentHashMap<String, String>();
    }
}

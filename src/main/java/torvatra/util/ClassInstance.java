package torvatra.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;
import torvatra.runtime.ReflectionUtil;

/**
 * Class to help with the loading of classes and creating object instances.
 * 
 */
public class ClassInstance<T>
{
  /** The version. */
  public static final String VERSION = "$Revision: 1.0 $";

  /**
   * We only use static methods here
   */
  private ClassInstance()
  {
  }

  /**
   * Creates a generic array
   * 
   * @param theClass the component class, must not be null
   * @param length the length of the array, must be positive
   * @return the new array
   */
  public static <T> T[] createArray(Class<T> theClass, int length)
  {
    // A null class or a length of zero or less is rejected before any array is built.
    if (theClass == null || length <= 0)
    {
      throw new IllegalArgumentException("Invalid data to create an array!");
    }
    // the array has the given component class
    T[] array = (T[]) Array.newInstance(theClass, length);
    return array;        
  }
  
  /**
   * Create a new instance of a given class.
   * 
   * @param clazz the class
   * 
   * @return an instance of the given class
   * 
   * @throws SecurityException was thrown if no access allowed
   * @throws InstantiationException was thrown if the instance could not created
   * @throws IllegalAccessException was thrown if the access for the instance was failed
   */
  public static <T> T newInstance(Class<T> clazz) throws SecurityException, InstantiationException, IllegalAccessException
  {
    if(clazz == null)
    {
      // A null class is reported as InstantiationException rather than NullPointerException, so
      // callers only handle the declared exceptions.
      throw new InstantiationException("Invalid empty class!");
    }
    try
    {
      // Disable error "WARNING: An illegal reflective access operation has occurred" for protected or private constructors
      ReflectionUtil.getInstance().disableAccessWarnings();
      
      // Only the no-argument constructor is looked up, whatever its visibility, and setAccessible
      // lets private constructors run. A class without one ends in NoSuchMethodException, which is
      // rethrown below as InstantiationException.
      Constructor<?> constructor = clazz.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (T) constructor.newInstance();
    }
    catch (InvocationTargetException | NoSuchMethodException e)
    {
      // Both reflection failures become the declared InstantiationException. Copying the stack
      // trace keeps the original failure location visible, but only the message is carried over,
      // not the cause.
      InstantiationException ex = new InstantiationException(e.getMessage()); 
      ex.setStackTrace(e.getStackTrace());
      throw ex;
    }
  }
  
  /**
   * Creates a new object of the same class as the passed instance.
   * 
   * @param theInstance the instance to clone
   * @return the cloned instance
   * @throws CloneNotSupportedException in case ifyou object doesn't support clone
   */
  public static <T> T clone(T theInstance) throws CloneNotSupportedException
  {
    try
    {
      // The result is a fresh object from the no-argument constructor, and no field values are
      // copied from theInstance. A null argument fails in getClass and, like every other failure,
      // surfaces as CloneNotSupportedException.
      return ClassInstance.newInstance((Class<T>)theInstance.getClass());
    }
    catch(Exception ex)
    {
      CloneNotSupportedException e = new CloneNotSupportedException(ex.getMessage());
      e.setStackTrace(ex.getStackTrace());
      throw e;
    }
  }

  /**
   * Gets a class object for the given class using the default classloader.
   * 
   * @param className the class name
   * 
   * @return the instance of the requested class
   * 
   * @throws ClassNotFoundException was thrown if the class was not found.
   */
  public static <T> Class<T> getClassObject(String className) throws ClassNotFoundException
  {
    Class<T> aClass = null;
    // Null or empty names fail with ClassNotFoundException, and the name is trimmed first.
    // Class.forName with one argument initializes the class, so its static initializers run here.
    if (className != null && className.length() > 0)
    {
      Class c = Class.forName(className.trim());
      aClass = (Class<T>) c;
    }
    if (aClass == null)
    {
      throw new ClassNotFoundException("Could not load class " + className);
    }
    return aClass;
  }
  

  /**
   * Create a new instance of the given class.
   * 
   * @param className the name of the class
   * 
   * @return an instance of the given class
   * 
   * @throws ClassNotFoundException was thrown if the class was not found.
   * @throws IllegalAccessException was thrown if the access for the instance was failed
   * @throws InstantiationException was thrown if the instance could not created
   * @throws SecurityException was thrown if no access allowed
   */
  public static <T> T getInstance(String className) throws ClassNotFoundException, InstantiationException,
      IllegalAccessException, SecurityException
  {
    Class<T> aClass = getClassObject(className);
    T obj = null;
    if (aClass != null)
    {
      obj = newInstance(aClass);
    }
    if (obj == null)
    {
      throw new ClassNotFoundException("Could not load class " + className);
    }
    return obj;
  }

  /**
   * Get the public method object.
   * 
   * @param className the class name
   * @param methodName the method name
   * @param paramType the object array containing the parameters
   * @return the method
   * 
   * @throws ClassNotFoundException was thrown if the class was not found
   * @throws NoSuchMethodException was thrown if the method does not exists in the class
   * @throws SecurityException was thrown if no access allowed
   */
  public static <T> Method getMethod(String className, String methodName,
      Class[] paramType) throws SecurityException, NoSuchMethodException, ClassNotFoundException
  {
    Class<? extends T> clazz = getClassObject(className);
    // getMethod finds public methods only, inherited ones included, matched exactly by paramType.
    return clazz.getMethod(methodName, paramType);
  }

  /**
   * Call the method with the given parameters. The class or object can be for static and non static methods.
   * 
   * @param classInstance the class or object instance where the method is part
   * @param className the class name
   * @param methodName the method name
   * @param paramType the object array containing the parameters
   * @param param the parameters 
   * 
   * @return the result
   *          
   * @throws ClassNotFoundException was thrown if the class was not found
   * @throws NoSuchMethodException was thrown if the method does not exists in the class
   * @throws SecurityException was thrown if no access allowed
   * @throws IllegalArgumentException was thrown if there was an invalid argument
   * @throws InvocationTargetException was thrown if there was a problem to get the result
   * @throws IllegalAccessException was thrown if there was a illegal access
   */
  public static <T> Object callMethod(Object classInstance, String className, String methodName,
      Class[] paramType, Object[] param) throws SecurityException, NoSuchMethodException, IllegalArgumentException,
      IllegalAccessException, InvocationTargetException, ClassNotFoundException
  {
    Method method = getMethod(className, methodName, paramType);
    // For a static method classInstance is ignored and may be null.
    return method.invoke(classInstance, param);
  }
  
  /**
   * Check if a class is available or not.
   * @param className the class name
   * @return true or false to determine if the class is avaialble or not
   */
  public static boolean isClassAvailable(String className)
  {
    try
    {
      // Passing false skips class initialization, so the check runs no static initializers.
      // NoClassDefFoundError is caught as well because a class whose dependencies are missing
      // fails with that error. A null name also ends here and yields false.
      Class.forName(className, false, ClassInstance.class.getClassLoader());
      return true;
    }
    catch (NoClassDefFoundError | Exception e)
    {
      BootstrapLog.log(ClassInstance.class, Level.WARN, "Check of class " + className + " is failed: " + e.getMessage());
      return false;
    } 
  }
  
  /**
   * Check if a class implements a specific interface.
   * @param className the class name
   * @param interfaceClazz the name of the interface clazz to check
   * @return true or false to determine if the class implements the interface
   */
  public static boolean implementsInterface(String className, Class<?> interfaceClazz)
  {
    if (className == null || className.trim().isEmpty())
    {
      return false;
    }
    try
    {
      Class<?> clazz = getClassObject(className);
      if (clazz == null)
      {
        return false;
      }
      // isAssignableFrom is also true when interfaceClazz is a superclass or the class itself, not
      // only an implemented interface. A null interfaceClazz throws NullPointerException.
      return interfaceClazz.isAssignableFrom(clazz);
    }
    catch (ClassNotFoundException e)
    {
      // an unknown class implements nothing
    }
    return false;
  }
}

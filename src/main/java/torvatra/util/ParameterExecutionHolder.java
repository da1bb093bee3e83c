package torvatra.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds one command line parameter of an application: its key, the object and the name of the
 * setter to call when the key is given, optional fixed arguments and a help text.
 * Without fixed arguments the setter is called with the value given after the key as a String.
 */
public class ParameterExecutionHolder
{
  /** The parameter key, e.g. <code>-f</code>. */
  private String key;

  /** The object whose setter is called. */
  private Object target;

  /** The name of the setter. */
  private String methodName;

  /** The fixed arguments, or null to pass the parameter value. */
  private Object[] fixedArguments;

  /** The help text. */
  private String helpText;

  /** True if the parameter may be left out (shown in brackets in the help). */
  private boolean optional;

  /**
   * Constructor for a parameter that must be given.
   *
   * @param key the parameter key
   * @param target the object whose setter is called
   * @param methodName the name of the setter
   * @param fixedArguments the fixed arguments for the setter, or null to pass the parameter value
   * @param helpText the help text
   */
  public ParameterExecutionHolder(String key, Object target, String methodName, Object[] fixedArguments, String helpText)
  {
    this(key, target, methodName, fixedArguments, helpText, false);
  }

  /**
   * Constructor.
   *
   * @param key the parameter key
   * @param target the object whose setter is called
   * @param methodName the name of the setter
   * @param fixedArguments the fixed arguments for the setter, or null to pass the parameter value
   * @param helpText the help text
   * @param optional true if the parameter may be left out
   */
  public ParameterExecutionHolder(String key, Object target, String methodName, Object[] fixedArguments, String helpText, boolean optional)
  {
    this.key = key;
    this.target = target;
    this.methodName = methodName;
    this.fixedArguments = fixedArguments;
    this.helpText = helpText;
    this.optional = optional;
  }

  /**
   * Gets the parameter key.
   *
   * @return the key
   */
  public String getKey()
  {
    return key;
  }

  /**
   * Gets the help text.
   *
   * @return the help text
   */
  public String getHelpText()
  {
    return helpText;
  }

  /**
   * Tells if the parameter may be left out.
   *
   * @return true if optional
   */
  public boolean isOptional()
  {
    return optional;
  }

  /**
   * Tells if the parameter takes a value (it has no fixed arguments).
   *
   * @return true if a value follows the key
   */
  public boolean hasValue()
  {
    // An empty fixed array also counts as fixed: no value is read, and a setter without parameters
    // is called.
    return fixedArguments == null;
  }

  /**
   * Calls the setter: with the fixed arguments if there are any, otherwise with the given value.
   * The setter is looked up by the exact classes of the arguments (a Boolean argument needs a
   * setter taking Boolean).
   *
   * @param value the value given after the key
   * @throws NoSuchMethodException if the target has no public setter for the arguments
   * @throws IllegalAccessException if the setter cannot be accessed
   * @throws InvocationTargetException if the setter throws an exception
   */
  public void execute(String value) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    // The fixed array is used as given, not copied.
    Object[] arguments = fixedArguments;
    if (arguments == null)
    {
      arguments = new Object[] { value };
    }
    Class<?>[] types = new Class<?>[arguments.length];
    for (int i = 0; i < arguments.length; i++)
    {
      // A null argument is matched as a String parameter. Other arguments match only their exact
      // runtime class: an Integer needs a setter taking Integer, not int or Number.
      types[i] = (arguments[i] == null) ? String.class : arguments[i].getClass();
    }
    // getMethod finds public methods only, inherited ones included. A null target throws
    // NullPointerException here.
    Method method = target.getClass().getMethod(methodName, types);
    // An exception thrown by the setter comes out wrapped in an InvocationTargetException.
    method.invoke(target, arguments);
  }
}

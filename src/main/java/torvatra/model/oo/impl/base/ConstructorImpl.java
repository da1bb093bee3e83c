package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IImplementation;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.util.ModelElementHelper;

/**
 * This class represents a constructor.
 */
public class ConstructorImpl extends MemberImpl implements IConstructor
{

  /** The serial version UID. */
  private static final long serialVersionUID = -4122436210844725423L;

  /** The generic type. */
  private IGenericType genericType = null;

  /** The meta data. */
  private IMetaDataReferences metaData = null;

  /** The parameter instances. */
  private List<IParameter> parameters = null;

  /** The throw exceptions. */
  private List<IException> exceptions = null;

  /** The implementation. */
  private IImplementation impl = null;

  /**
   * Creates a new instance of ConstructorImpl with the specified parameters.
   * 
   * @param name
   *          the name of this constructor
   * @param modifiers
   *          the modifiers.
   */
  public ConstructorImpl(String name, IModifiers modifiers)
  {
    // No generic type, meta data or parent is given.
    this(name, null, modifiers, null, null);
  }

  /**
   * Creates a new instance of ConstructorImpl with the specified parameters.
   * 
   * @param name
   *          the name of this constructor
   * @param genericType
   *          the generic type
   * @param modifiers
   *          the modifiers.
   * @param metaData
   *          the meta data
   * @param parent
   *          the parent
   */
  public ConstructorImpl(String name, IGenericType genericType, IModifiers modifiers, IMetaDataReferences metaData,
      IModelElement parent)
  {
    super(name, modifiers, parent);
    this.genericType = genericType;
    this.metaData = metaData;
    // The parameter and exception lists and the implementation start as null. They are only
    // created by the first add call, so their getters return null until then.
    parameters = null;
    exceptions = null;
    impl = null;

    // add meta data references
    addReference(genericType);
    // These references are registered right away. getReferences later resets them and rebuilds the
    // full set.
    addReference(metaData);
  }

  /**
   * Return the generic type.
   * 
   * @see torvatra.model.oo.base.IConstructor#getGenericType()
   */
  @Override
  public IGenericType getGenericType()
  {
    return genericType;
  }

  /**
   * Set the generic type.
   * 
   * @see torvatra.model.oo.base.IConstructor#setGenericType(torvatra.model.oo.generic.IGenericType)
   */
  @Override
  public void setGenericType(IGenericType genericType)
  {
    checkReadOnlyMode();
    this.genericType = genericType;
  }

  /**
   * Return the meta data references.
   * 
   * @see torvatra.model.oo.base.IConstructor#getMetaDataReferences()
   */
  @Override
  public IMetaDataReferences getMetaDataReferences()
  {
    return metaData;
  }

  /**
   * Set the meta data.
   * 
   * @see torvatra.model.oo.base.IConstructor#setMetaDataReferences(torvatra.model.IMetaDataReferences)
   */
  @Override
  public void setMetaDataReferences(IMetaDataReferences metaData)
  {
    checkReadOnlyMode();
    this.metaData = metaData;
  }

  /**
   * Returns the identifier, which should be used as data type row, when printed out.
   * 
   * @return the identifier
   */
  @Override
  public String getMethodIdentifier()
  {
    // This is a fixed label used as the data type row when the constructor is printed.
    return "constructor";
  }

  /**
   * Adds a new parameter at first position.
   * <p>
   * Sets automatically the parent of this parameter to this constructor.
   * </p>
   * 
   * @param param
   *          the parameter
   * @return the parameter
   */
  @Override
  public IParameter addFirstParameter(IParameter param)
  {
    // A null parameter is ignored and returns null. Otherwise the parent is set to this
    // constructor and the parameter goes first. Example: [a, b] plus c gives [c, a, b].
    checkReadOnlyMode();
    if (param == null)
    {
      return null;
    }
    param.setParent(this);
    if (parameters == null)
    {
      parameters = new ArrayList<IParameter>();
    }
    parameters.add(0, param);
    return param;
  }

  /**
   * Adds a new parameter at last position.
   * <p>
   * Sets automatically the parent of this parameter to this constructor.
   * </p>
   * 
   * @param param
   *          the parameter
   * @return the parameter
   */
  @Override
  public IParameter addParameter(IParameter param)
  {
    // A null parameter is ignored and returns null. Otherwise the parent is set to this
    // constructor and the parameter is appended. The list is created on the first call.
    checkReadOnlyMode();
    if (param == null)
    {
      return null;
    }
    param.setParent(this);
    if (parameters == null)
    {
      parameters = new ArrayList<IParameter>();
    }
    parameters.add(param);
    return param;
  }

  /**
   * Adds a list of parameter to this constructor.
   * 
   * @param param
   *          the parameter list
   */
  @Override
  public void addParameters(List<IParameter> param)
  {
    // Each entry goes through addParameter, so the order is kept, null entries are skipped and
    // every parent is set.
    checkReadOnlyMode();
    if (param == null)
    {
      return;
    }

    for (IParameter p : param)
    {
      addParameter(p);
    }
  }

  /**
   * Removes a parameter from this constructor and returns the instance.
   * 
   * @param name
   *          the parameter name to be removed
   * @return the removed parameter, otherwise <code>null</code>
   */
  @Override
  public IParameter removeParameter(String name)
  {
    // A null or empty name, or having no parameters yet, returns null. Only the first parameter
    // with that name is removed. The entries must be ParameterImpl instances for the cast below.
    checkReadOnlyMode();
    if (name == null || name.length() == 0 || parameters == null)
    {
      return null;
    }

    ParameterImpl sym = null;
    Iterator it = parameters.iterator();
    while (it.hasNext())
    {
      ParameterImpl current = (ParameterImpl) it.next();
      if (name.equals(current.getName()))
      {
        it.remove();
        sym = current;
        break;
      }
    }
    return sym;
  }

  /**
   * Checks if this constructor contains the parameter.
   * 
   * @param parameterName
   *          the parameter name
   * @return <code>true</code> if the parameter name exists, otherwise <code>false</code>
   */
  @Override
  public boolean containsParameter(String parameterName)
  {
    return getParameter(parameterName) != null;
  }

  /**
   * Return the parameter.
   * 
   * @param parameterName
   *          the parameter name
   * @return the parameter instance or <code>null</code> if no parameter with the specific name exists.
   */
  @Override
  public IParameter getParameter(String parameterName)
  {
    // Name lookup is delegated, and the parameter list may still be null at this point.
    return ModelElementHelper.getInstance().getModelElement(parameters, parameterName);
  }

  /**
   * Checks if the constructor contains parameters.
   * 
   * @return <code>true</code> if the constructor contains parameters, otherwise <code>false</code>.
   */
  @Override
  public boolean hasParameters()
  {
    // Both a null list and an empty list count as having no parameters.
    if (parameters != null)
    {
      return parameters.size() > 0;
    }
    return false;
  }

  /**
   * Return all parameters of this constructor or <code>null</code> if there are no parameters.
   * 
   * @return A list with parameters.
   */
  @Override
  public List<IParameter> getParameters()
  {
    return parameters;
  }

  /**
   * Set all parameters at once as a list.
   * 
   * @param parameters
   *          the list of parameters
   */
  @Override
  public void setParameters(List<IParameter> parameters)
  {
    // The list is stored as given. Unlike addParameter, the parents of its entries are not
    // changed.
    checkReadOnlyMode();
    this.parameters = parameters;
  }

  /**
   * Adds an exception to this exception list deleration.
   * <p>
   * Sets automatically the parent of this exception to this constructor.
   * </p>
   * 
   * @param param
   *          the exception
   * @return the exception
   */
  @Override
  public IException addException(IException param)
  {
    // A null exception is ignored and returns null. Otherwise the parent is set to this
    // constructor and the exception is appended to a list that is created on first use.
    checkReadOnlyMode();
    if (param == null)
    {
      return null;
    }
    param.setParent(this);
    if (exceptions == null)
    {
      exceptions = new ArrayList<IException>();
    }
    exceptions.add(param);
    return param;
  }

  /**
   * Adds a list of exceptions to this exception list deleration.
   * 
   * @param param
   *          the exception list
   */
  @Override
  public void addExceptions(List<IException> param)
  {
    // Each entry goes through addException, so null entries are skipped and parents are set.
    checkReadOnlyMode();
    if (param == null)
    {
      return;
    }
    for (IException e : param)
    {
      addException(e);
    }
  }

  /**
   * Checks if the constructor contains exceptions.
   * 
   * @return <code>true</code> if the constructor contains exceptions, otherwise <code>false</code>.
   */
  @Override
  public boolean hasExceptions()
  {
    if (exceptions != null)
    {
      return exceptions.size() > 0;
    }
    return false;
  }

  /**
   * Return all exceptions from this exception list or <code>null</code> if there is no exception list.
   * 
   * @return A list with exceptions.
   */
  @Override
  public List<IException> getExceptions()
  {
    return exceptions;
  }

  /**
   * Set all exceptions at once as a list.
   * 
   * @param exceptions
   *          the list of exceptions
   */
  @Override
  public void setExceptions(List<IException> exceptions)
  {
    checkReadOnlyMode();
    this.exceptions = exceptions;
  }

  /**
   * Return <code>true</code> if the exception list contains this exception.
   * <p>
   * If the exception name have a prefix, then the prefix is removed and only the exception name is compared.
   * 
   * @param param
   *          the exception name
   * @return <code>true</code> if the parameter is already in the exception list, otherwise <code>false</code>.
   */
  @Override
  public boolean containsException(String param)
  {
    // Only the part after the last dot is compared. Example: "java.io.IOException" looks up
    // "IOException". A name whose only dot is at index 0 is looked up unchanged.
    if (param == null)
    {
      return false;
    }

    // remove prefix
    int index = param.lastIndexOf('.');
    if (index > 0)
    {
      return getException(param.substring(index + 1)) != null;
    }
    else
    {
      return getException(param) != null;
    }
  }

  /**
   * Return the exception instance with the specified name.
   * 
   * @param exceptionName
   *          the exception name
   * @return the exception instance or <code>null</code> if not found
   */
  @Override
  public IException getException(String exceptionName)
  {
    // Name lookup is delegated, and the exception list may still be null at this point.
    return ModelElementHelper.getInstance().getModelElement(exceptions, exceptionName);
  }

  /**
   * Adds a new statement to this constructor.
   * <p>
   * Sets automatically the parent of this statement to the implementation of this constructor.
   * </p>
   * 
   * @param sym
   *          the statement
   * @return the statement
   */
  @Override
  public IStatement addStatement(IStatement sym)
  {
    // The implementation is created on the first statement, with this constructor as its owner.
    checkReadOnlyMode();
    if (sym == null)
    {
      return null;
    }

    // create implementation
    if (impl == null)
    {
      impl = new ImplementationImpl(this);
    }

    // add statement
    sym.setParent(impl);
    impl.addStatement(sym);

    return sym;
  }

  /**
   * Adds a list of statements to this constructor.
   * 
   * @param param
   *          the statement list
   */
  @Override
  public void addStatements(List<IStatement> param)
  {
    checkReadOnlyMode();
    if (param == null)
    {
      return;
    }
    for (IStatement s : param)
    {
      addStatement(s);
    }
  }

  /**
   * Return the implementation of this constructor.
   * 
   * @see torvatra.model.oo.base.IConstructor#getImplementation()
   */
  @Override
  public IImplementation getImplementation()
  {
    return impl;
  }

  /**
   * Set the implementation.
   * 
   * @see torvatra.model.oo.base.IConstructor#setImplementation(torvatra.model.oo.base.IImplementation)
   */
  @Override
  public void setImplementation(IImplementation impl)
  {
    checkReadOnlyMode();
    this.impl = impl;
  }

  /**
   * Returns a string representation of this object.
   * 
   * @return A string representation of this object.
   */
  @Override
  public String toString()
  {
    // Parentheses appear only when a parameter list exists. An empty list prints "()" and a null
    // list prints nothing. Example: "...(a, b) throws X, Y".
    StringBuilder buffer = new StringBuilder();
    buffer.append(super.toString());

    // parameters
    if (parameters != null)
    {
      buffer.append("(");

      int count = 0;
      if (parameters.size() > 0)
      {
        Iterator it = parameters.iterator();
        while (it.hasNext())
        {
          if (count > 0)
          {
            buffer.append(", ");
          }
          // Every entry must be a ParameterImpl for this cast.
          ParameterImpl sym = (ParameterImpl) it.next();
          buffer.append(sym.toString());
          count++;
        }
      }

      buffer.append(")");
    }

    // exceptions
    if (exceptions != null && exceptions.isEmpty() == false)
    {
      buffer.append(" throws ");
      int count = 0;
      Iterator it = exceptions.iterator();
      while (it.hasNext())
      {
        if (count > 0)
        {
          buffer.append(", ");
        }
        ExceptionImpl sym = (ExceptionImpl) it.next();
        buffer.append(sym.toString());
        count++;
      }
    }

    return buffer.toString();
  }

  /**
   * Return all sub model element references contained in this model element.
   * 
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // reset
    initReferences();

    // add references
    addReference(genericType);
    // All five parts are registered again after the reset, including the lazily created lists and
    // implementation.
    addReference(metaData);
    addReference(parameters);
    addReference(exceptions);
    addReference(impl);

    return getInternalReferences();
  }

  /**
   * Gets the <code>hash</code> code value for this object.
   * 
   * @return the <code>hash</code> code value for this object
   */
  @Override
  public int hashCode()
  {
    // This uses the same five fields as equals, with prime 1000003. Null fields are skipped.
    final int PRIME = 1000003;

    int result = 0;

    result = super.hashCode();
    if (metaData != null)
    {
      result = PRIME * result + metaData.hashCode();
    }

    if (genericType != null)
    {
      result = PRIME * result + genericType.hashCode();
    }

    if (parameters != null)
    {
      result = PRIME * result + parameters.hashCode();
    }

    if (exceptions != null)
    {
      result = PRIME * result + exceptions.hashCode();
    }

    if (impl != null)
    {
      result = PRIME * result + impl.hashCode();
    }

    return result;
  }

  /**
   * Standard <code>equals</code> operation.
   * 
   * @param oth
   *          the object to compare with
   * @return <code>true</code> if equals, <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    // The cast below depends on super.equals having returned false for an object of another class.
    if (!super.equals(oth))
    {
      return false;
    }

    // all type ok and same, so cast ...
    ConstructorImpl other = (ConstructorImpl) oth;

    if (metaData == null)
    {
      if (other.metaData != null)
      {
        return false;
      }
    }
    else
    {
      if (!metaData.equals(other.metaData))
      {
        return false;
      }
    }

    if (genericType == null)
    {
      if (other.genericType != null)
      {
        return false;
      }
    }
    else
    {
      if (!genericType.equals(other.genericType))
      {
        return false;
      }
    }

    if (parameters == null)
    {
      if (other.parameters != null)
      {
        return false;
      }
    }
    else
    {
      if (!parameters.equals(other.parameters))
      {
        return false;
      }
    }

    if (exceptions == null)
    {
      if (other.exceptions != null)
      {
        return false;
      }
    }
    else
    {
      if (!exceptions.equals(other.exceptions))
      {
        return false;
      }
    }

    if (impl == null)
    {
      if (other.impl != null)
      {
        return false;
      }
    }
    else
    {
      if (!impl.equals(other.impl))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Clone this object.
   * 
   * @return the cloned object
   */
  @Override
  public ConstructorImpl clone()
  {
    ConstructorImpl sym = (ConstructorImpl) super.clone();
    if (metaData != null)
    {
      sym.metaData = metaData.clone();
    }
    if (genericType != null)
    {
      sym.genericType = genericType.clone();
    }
    // parameters
    if (parameters != null)
    {
      // New lists hold clones of each parameter and exception, so the clone and the original share
      // no list and no entry.
      sym.parameters = new ArrayList<IParameter>();
      for (IParameter p : parameters)
      {
        sym.parameters.add(p.clone());
      }
    }
    // exceptions
    if (exceptions != null)
    {
      sym.exceptions = new ArrayList<IException>();
      for (IException e : exceptions)
      {
        sym.exceptions.add(e.clone());
      }
    }
    if (impl != null)
    {
      sym.impl = impl.clone();
    }
    return sym;
  }

  /**
   * Sets the model element to "read-only".
   * 
   * @see torvatra.model.impl.AbstractModelElementImpl#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The read-only state is passed on to the generic type, exceptions, implementation, meta data
    // and parameters after the element itself is switched.
    super.readOnly();
    readOnly(genericType);
    readOnly((Collection) exceptions);
    readOnly(impl);
    readOnly(metaData);
    readOnly((Collection) parameters);
  }
}

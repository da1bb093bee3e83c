/*
 * Holds three ordered child lists of a binding operation: inputs, outputs and faults. Each add
 * method checks read-only mode, skips null, sets this operation as the child's parent and appends
 * the child. clone, getReferences and readOnly each walk the three lists in the same order
 * (inputs, outputs, faults), and readOnly reaches the children before the operation itself.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBindingFault;
import torvatra.model.webservice.wsdl.v12.IBindingInput;
import torvatra.model.webservice.wsdl.v12.IBindingOperation;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;

/**
 * Implementation of {@link IBindingOperation}: a binding operation with its inputs, outputs and faults.
 */
public class BindingOperationImpl extends AbstractWebserviceModelElementReferenceImpl implements IBindingOperation
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the bindingInputs */
  private List<IBindingInput> bindingInputs = new ArrayList<IBindingInput>();

  /** the bindingOutputs */
  private List<IBindingOutput> bindingOutputs = new ArrayList<IBindingOutput>();

  /** the bindingFaults */
  private List<IBindingFault> bindingFaults = new ArrayList<IBindingFault>();

  /**
   * Creates an empty element.
   */
  public BindingOperationImpl()
  {
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#addBindingInput(torvatra.model.webservice.wsdl.v12.IBindingInput)
   */
  @Override
  public IBindingInput addBindingInput(IBindingInput element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      return null;
    }
    // Null is returned without adding anything. The parent is set before the append, and
    // duplicates are not detected, so adding one input twice lists it twice.
    element.setParent(this);
    bindingInputs.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#getBindingInputs()
   */
  @Override
  public List<IBindingInput> getBindingInputs()
  {
    // Returns the live internal list, so edits to it change this operation.
    return bindingInputs;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#addBindingOutput(torvatra.model.webservice.wsdl.v12.IBindingOutput)
   */
  @Override
  public IBindingOutput addBindingOutput(IBindingOutput element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      return null;
    }
    // Follows the same steps as addBindingInput: null is ignored, the parent is set, then the
    // output is appended at the end.
    element.setParent(this);
    bindingOutputs.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#getBindingOutputs()
   */
  @Override
  public List<IBindingOutput> getBindingOutputs()
  {
    return bindingOutputs;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#addBindingFault(torvatra.model.webservice.wsdl.v12.IBindingFault)
   */
  @Override
  public IBindingFault addBindingFault(IBindingFault element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      return null;
    }
    // Follows the same steps as the other add methods, for faults.
    element.setParent(this);
    bindingFaults.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOperation#getBindingFaults()
   */
  @Override
  public List<IBindingFault> getBindingFaults()
  {
    return bindingFaults;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // The three lists print back to back with no separator, so an operation op with input in and
    // no outputs or faults gives op [in][][].
    return getName() + " " + bindingInputs + bindingOutputs + bindingFaults;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public BindingOperationImpl clone()
  {
    BindingOperationImpl sym = (BindingOperationImpl)super.clone();
    // Each list is rebuilt from clones of its elements, so the copy and the original share no
    // child objects through these lists.
    sym.bindingInputs = new ArrayList<IBindingInput>();
    for (IBindingInput e : bindingInputs)
    {
      sym.bindingInputs.add(e.clone());
    }
    sym.bindingOutputs = new ArrayList<IBindingOutput>();
    for (IBindingOutput e : bindingOutputs)
    {
      sym.bindingOutputs.add(e.clone());
    }
    sym.bindingFaults = new ArrayList<IBindingFault>();
    for (IBindingFault e : bindingFaults)
    {
      sym.bindingFaults.add(e.clone());
    }
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    // References are gathered inputs first, then outputs, then faults.
    addReference(bindingInputs);
    addReference(bindingOutputs);
    addReference(bindingFaults);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The children are made read-only before the operation itself.
    readOnly(bindingInputs);
    readOnly(bindingOutputs);
    readOnly(bindingFaults);
    super.readOnly();
  }
}

package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * An operation of a binding with its inputs, outputs and faults.
 */
public interface IBindingOperation extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Adds a binding input.
   *
   * @param bindingInput the binding input
   * @return the added binding input
   */
  IBindingInput addBindingInput(IBindingInput bindingInput);

  /**
   * Returns the binding inputs.
   *
   * @return the binding inputs, never null
   */
  List<IBindingInput> getBindingInputs();

  /**
   * Adds a binding output.
   *
   * @param bindingOutput the binding output
   * @return the added binding output
   */
  IBindingOutput addBindingOutput(IBindingOutput bindingOutput);

  /**
   * Returns the binding outputs.
   *
   * @return the binding outputs, never null
   */
  List<IBindingOutput> getBindingOutputs();

  /**
   * Adds a binding fault.
   *
   * @param bindingFault the binding fault
   * @return the added binding fault
   */
  IBindingFault addBindingFault(IBindingFault bindingFault);

  /**
   * Returns the binding faults.
   *
   * @return the binding faults, never null
   */
  List<IBindingFault> getBindingFaults();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IBindingOperation clone();
}

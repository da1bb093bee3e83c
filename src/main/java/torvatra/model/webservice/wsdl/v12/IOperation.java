package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * An operation of a port type with its input, output and fault messages.
 */
public interface IOperation extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the parameter order.
   *
   * @return the parameter order or null
   */
  String getParameterOrder();

  /**
   * Sets the parameter order.
   *
   * @param parameterOrder the parameter order (part names separated by blanks)
   */
  void setParameterOrder(String parameterOrder);

  /**
   * Adds an input message.
   *
   * @param inputMessage the input message
   * @return the added input message
   */
  IInputMessage addInputMessage(IInputMessage inputMessage);

  /**
   * Adds an input message which follows a binding input: its name and message
   * (<code>namespacePrefix:name</code>) are those of the binding input when they are read.
   *
   * @param namespacePrefix the namespace prefix of the message
   * @param bindingInput the binding input
   * @return the added input message
   */
  IInputMessage addInputMessage(String namespacePrefix, IBindingInput bindingInput);

  /**
   * Returns the input messages.
   *
   * @return the input messages, never null
   */
  List<IInputMessage> getInputMessages();

  /**
   * Adds an output message.
   *
   * @param outputMessage the output message
   * @return the added output message
   */
  IOutputMessage addOutputMessage(IOutputMessage outputMessage);

  /**
   * Adds an output message which follows a binding output (see {@link #addInputMessage(String, IBindingInput)}).
   *
   * @param namespacePrefix the namespace prefix of the message
   * @param bindingOutput the binding output
   * @return the added output message
   */
  IOutputMessage addOutputMessage(String namespacePrefix, IBindingOutput bindingOutput);

  /**
   * Returns the output messages.
   *
   * @return the output messages, never null
   */
  List<IOutputMessage> getOutputMessages();

  /**
   * Adds a fault message.
   *
   * @param faultMessage the fault message
   * @return the added fault message
   */
  IFaultMessage addFaultMessage(IFaultMessage faultMessage);

  /**
   * Adds a fault message which follows a binding fault (see {@link #addInputMessage(String, IBindingInput)}).
   *
   * @param namespacePrefix the namespace prefix of the message
   * @param bindingFault the binding fault
   * @return the added fault message
   */
  IFaultMessage addFaultMessage(String namespacePrefix, IBindingFault bindingFault);

  /**
   * Returns the fault messages.
   *
   * @return the fault messages, never null
   */
  List<IFaultMessage> getFaultMessages();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IOperation clone();
}

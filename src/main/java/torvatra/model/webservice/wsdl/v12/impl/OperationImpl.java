package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.IWebserviceModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBindingFault;
import torvatra.model.webservice.wsdl.v12.IBindingInput;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;
import torvatra.model.webservice.wsdl.v12.IFaultMessage;
import torvatra.model.webservice.wsdl.v12.IInputMessage;
import torvatra.model.webservice.wsdl.v12.IOperation;
import torvatra.model.webservice.wsdl.v12.IOutputMessage;

/**
 * Implementation of {@link IOperation}. Messages added with a binding element follow it: their name
 * and message are read from the binding element, so a later rename of it is taken over.
 */
public class OperationImpl extends AbstractWebserviceModelElementReferenceImpl implements IOperation
{
  /** the serial version id */
  private static final long serialVersionUID = 6004387613460853719L;

  /** the parameter order */
  private String parameterOrder;

  /** the input messages */
  private List<IInputMessage> inputMessages = new ArrayList<IInputMessage>();

  /** the output messages */
  private List<IOutputMessage> outputMessages = new ArrayList<IOutputMessage>();

  /** the fault messages */
  private List<IFaultMessage> faultMessages = new ArrayList<IFaultMessage>();

  /**
   * Creates an empty operation.
   */
  public OperationImpl()
  {
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#getParameterOrder()
   */
  @Override
  public String getParameterOrder()
  {
    return parameterOrder;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#setParameterOrder(java.lang.String)
   */
  @Override
  public void setParameterOrder(String parameterOrder)
  {
    checkReadOnlyMode();
    // The parameter order is held as given and is not checked against the messages.
    this.parameterOrder = parameterOrder;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addInputMessage(torvatra.model.webservice.wsdl.v12.IInputMessage)
   */
  @Override
  public IInputMessage addInputMessage(IInputMessage inputMessage)
  {
    return add(inputMessages, inputMessage);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addInputMessage(java.lang.String, torvatra.model.webservice.wsdl.v12.IBindingInput)
   */
  @Override
  public IInputMessage addInputMessage(final String namespacePrefix, final IBindingInput bindingInput)
  {
    // The binding input must not be null: the created message reads its name from it on every call
    // rather than copying it now.
    return add(inputMessages, new LinkedInputMessage(namespacePrefix, bindingInput));
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#getInputMessages()
   */
  @Override
  public List<IInputMessage> getInputMessages()
  {
    // The live list is returned; entries added through it get no parent and skip the read-only
    // check.
    return inputMessages;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addOutputMessage(torvatra.model.webservice.wsdl.v12.IOutputMessage)
   */
  @Override
  public IOutputMessage addOutputMessage(IOutputMessage outputMessage)
  {
    return add(outputMessages, outputMessage);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addOutputMessage(java.lang.String, torvatra.model.webservice.wsdl.v12.IBindingOutput)
   */
  @Override
  public IOutputMessage addOutputMessage(String namespacePrefix, IBindingOutput bindingOutput)
  {
    return add(outputMessages, new LinkedOutputMessage(namespacePrefix, bindingOutput));
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#getOutputMessages()
   */
  @Override
  public List<IOutputMessage> getOutputMessages()
  {
    return outputMessages;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addFaultMessage(torvatra.model.webservice.wsdl.v12.IFaultMessage)
   */
  @Override
  public IFaultMessage addFaultMessage(IFaultMessage faultMessage)
  {
    return add(faultMessages, faultMessage);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#addFaultMessage(java.lang.String, torvatra.model.webservice.wsdl.v12.IBindingFault)
   */
  @Override
  public IFaultMessage addFaultMessage(String namespacePrefix, IBindingFault bindingFault)
  {
    return add(faultMessages, new LinkedFaultMessage(namespacePrefix, bindingFault));
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IOperation#getFaultMessages()
   */
  @Override
  public List<IFaultMessage> getFaultMessages()
  {
    return faultMessages;
  }

  /**
   * Adds a message to a list.
   *
   * @param <T> the message type
   * @param list the list
   * @param message the message
   * @return the message
   */
  private <T extends IWebserviceModelElementReference> T add(List<T> list, T message)
  {
    // The read-only check runs before the null test, so a null message still goes through it.
    checkReadOnlyMode();
    // A null message leaves the list unchanged and null is returned.
    if (message == null)
    {
      return null;
    }
    // The parent is set before the message is listed; adding the same message twice lists it
    // twice.
    message.setParent(this);
    list.add(message);
    return message;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // The lists are joined without separators, e.g. operation getOrder with one input message m
    // and nothing else gives "getOrder [m][][]".
    return getName() + " " + inputMessages + outputMessages + faultMessages;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public OperationImpl clone()
  {
    // Each list is replaced by a new one holding clones of the messages, so adding to the copy
    // leaves this operation's lists unchanged.
    OperationImpl sym = (OperationImpl)super.clone();
    sym.inputMessages = new ArrayList<IInputMessage>();
    for (IInputMessage m : inputMessages)
    {
      sym.inputMessages.add((IInputMessage)m.clone());
    }
    sym.outputMessages = new ArrayList<IOutputMessage>();
    for (IOutputMessage m : outputMessages)
    {
      sym.outputMessages.add((IOutputMessage)m.clone());
    }
    sym.faultMessages = new ArrayList<IFaultMessage>();
    for (IFaultMessage m : faultMessages)
    {
      sym.faultMessages.add((IFaultMessage)m.clone());
    }
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // The messages are the operation's only references; the parameter order is not one.
    initReferences();
    addReference(inputMessages);
    addReference(outputMessages);
    addReference(faultMessages);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The messages are made read-only before the operation itself.
    readOnly(inputMessages);
    readOnly(outputMessages);
    readOnly(faultMessages);
    super.readOnly();
  }

  /**
   * An input message which follows a binding input.
   */
  private static class LinkedInputMessage extends InputMessageImpl
  {
    /** the serial version id */
    private static final long serialVersionUID = 1L;

    /** the namespace prefix */
    private final String prefix;

    /** the binding element */
    private final IBindingInput binding;

    /**
     * Creates the message.
     *
     * @param prefix the namespace prefix
     * @param binding the binding element
     */
    LinkedInputMessage(String prefix, IBindingInput binding)
    {
      // Only the prefix and the binding are held; name and message are worked out on each call, so
      // they follow a rename of the binding.
      this.prefix = prefix;
      this.binding = binding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
      return binding.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage()
    {
      // The message is always built from the binding name, e.g. prefix tns and binding name
      // GetOrder give tns:GetOrder.
      return prefix + ":" + binding.getName();
    }
  }

  /**
   * An output message which follows a binding output.
   */
  private static class LinkedOutputMessage extends OutputMessageImpl
  {
    /** the serial version id */
    private static final long serialVersionUID = 1L;

    /** the namespace prefix */
    private final String prefix;

    /** the binding element */
    private final IBindingOutput binding;

    /**
     * Creates the message.
     *
     * @param prefix the namespace prefix
     * @param binding the binding element
     */
    LinkedOutputMessage(String prefix, IBindingOutput binding)
    {
      this.prefix = prefix;
      this.binding = binding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
      return binding.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage()
    {
      // Same form as for input messages: prefix, colon, binding name.
      return prefix + ":" + binding.getName();
    }
  }

  /**
   * A fault message which follows a binding fault.
   */
  private static class LinkedFaultMessage extends FaultMessageImpl
  {
    /** the serial version id */
    private static final long serialVersionUID = 1L;

    /** the namespace prefix */
    private final String prefix;

    /** the binding element */
    private final IBindingFault binding;

    /**
     * Creates the message.
     *
     * @param prefix the namespace prefix
     * @param binding the binding element
     */
    LinkedFaultMessage(String prefix, IBindingFault binding)
    {
      this.prefix = prefix;
      this.binding = binding;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
      return binding.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage()
    {
      // Same form as for input messages: prefix, colon, binding name.
      return prefix + ":" + binding.getName();
    }
  }
}

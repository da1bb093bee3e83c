package torvatra.model.webservice.wsdl.v12.impl;

import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractXMLDOMModelReader;
import torvatra.model.impl.CommentImpl;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.model.webservice.IWebserviceModelElementReference;
import torvatra.model.webservice.IWritableWSModelRepository;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IBindingFault;
import torvatra.model.webservice.wsdl.v12.IBindingInput;
import torvatra.model.webservice.wsdl.v12.IBindingOperation;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IFaultMessage;
import torvatra.model.webservice.wsdl.v12.IInputMessage;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IOperation;
import torvatra.model.webservice.wsdl.v12.IOutputMessage;
import torvatra.model.webservice.wsdl.v12.IPart;
import torvatra.model.webservice.wsdl.v12.IPort;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.WSDLConstants;
import torvatra.parser.language.CommentParser;
import torvatra.resource.Configuration;
import torvatra.util.version.Version;
import torvatra.xml.XMLRawDocument;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Node;

/**
 * This is the wsdl model reader implementation for wsdl 1.2.
 * 
 */
public class WSDLModelReader extends AbstractXMLDOMModelReader<IWSModelRepository> implements WSDLConstants
{
    /**
     * The logger.
     */
    private static final Logger log = Logger.getLogger(WSDLModelReader.class);
    
    /**
     * The comment parser.
     */
    private CommentParser commentParser = new CommentParser();
    
    @Override
    public void initialize(IModelConfiguration modelConfig, Configuration c)
    {
        super.initialize(modelConfig, c);
    }

    @Override
    public IModelVersion getModelVersion(String modelName, Version version, String versionLabel,
                                         Date versionDate, String versionComment, String versionDescription)
    {
        return super.getModelVersion(modelName, version, versionLabel, versionDate, versionComment,
            versionDescription);
    }
    
    @Override
    public WSDLModelReader clone()
    {
        // The copy gets its own comment parser so that the clone and the original never share
        // parser state.
        WSDLModelReader obj = (WSDLModelReader)super.clone();
        // Without this line both readers would parse documentation through one shared
        // CommentParser instance.
        obj.commentParser = new CommentParser();
        return obj;
    }
    
    @Override
    protected int processXMLDocument(XMLRawDocument doc, String modelName, Date timestamp,
                                     ModelGeneratorResult result)
    {
        // With no document nothing is read and no repository is registered; zero definitions are
        // reported.
        if (doc == null)
        {
            return 0;
        }

        // The file name keeps the full model name, while the project name drops the last
        // extension. For example, "orders.v2.wsdl" gives the project "orders.v2".
        String fileName = modelName;
        String projectName = modelName;
        int idx = projectName.lastIndexOf('.');
        // The check is idx > 0 and not idx >= 0, so a name that starts with its only dot, such as
        // ".wsdl", stays whole instead of becoming empty.
        if (idx > 0)
        {
            projectName = projectName.substring(0, idx);
        }
        IModelInformation info = new ModelInformationImpl(projectName, fileName, null, getAuthor(), null, null, timestamp, 
            ModelType.WSDL, getModelVersion(fileName, null, null, timestamp, null, null));  
        // A fresh repository is created and registered for every document. Each definitions node
        // then writes into this same repository.
        IWritableWSModelRepository repository =  new WritableWSModelRepositoryImpl(getLogInformation(), info);
        addModelRepository(repository);

        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Read WSDL model" + "\n   projectname: " + projectName + 
                "\n   filename: " + fileName);
        }
        // Every increaseHierarchyLevel call in this class is matched by a decreaseHierarchyLevel
        // call on the normal path. An exception in between leaves the log indentation raised.
        log.increaseHierarchyLevel(getLogInformation());

        int modelCounters = 0;
        List<Node> definitionNodes = doc.selectNodes("/*[local-name()='definitions']");
        // The return value counts the definitions nodes that were read, not the messages, port
        // types or services.
        for (Node definitionNode : definitionNodes)
        {
            readDefinitionNode(repository, doc, modelName, timestamp, definitionNode, result);
            modelCounters++;
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
        return modelCounters;
    }

    /**
     * Reads the definition section.
     * 
     * @param doc the xml document.
     * @param modelName  the model name.
     * @param timestamp  the timestamp.
     * @param definitionNode  the root node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readDefinitionNode(IWritableWSModelRepository repository, XMLRawDocument doc, String modelName, Date timestamp, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the definition section " + modelName);
        log.increaseHierarchyLevel(getLogInformation());

        // Each definitions node replaces the repository's definition. If a document has several,
        // the last one read is kept.
        IDefinition definition = new DefinitionImpl(modelName);
        repository.setDefinition(definition);

        // Documentation and namespaces are read before the sections that depend on them.
        readDocumentation(doc, definitionNode, definition, result);
        definition.setNamespaces(readNamespace(doc, definitionNode, result));
        
        // The order matters. Bindings look up port types through the repository, and ports look up
        // bindings. Moving readBindings before readPortTypes, or readServices before readBindings,
        // leaves those references unset.
        readTypes(repository, doc, definitionNode, result);
        readMessages(repository, doc, definitionNode, result);
        readPortTypes(repository, doc, definitionNode, result);
        readBindings(repository, doc, definitionNode, result);
        readServices(repository, doc, definitionNode, result);
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Reads the types section.
     * 
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readTypes(IWritableWSModelRepository repository, XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the types section...");
        log.increaseHierarchyLevel(getLogInformation());
        
        // Each schema of the types section holds the types of one service, named after the prefix
        // of its target namespace: its elements, complex types and simple types are read.
        List<Node> nodeTypes = doc.selectNodes(definitionNode, "*[local-name()='types']/*[local-name()='schema']");
        for (Node schema : nodeTypes)
        {
            String targetNamespace = XMLUtils.getAttributeValue(schema, "targetNamespace");
            String prefix = (targetNamespace == null) ? null : doc.getNamespaceContext().getPrefix(targetNamespace);
            INamespace namespace = new NamespaceImpl((prefix == null) ? "" : prefix, targetNamespace);
            String serviceName = (prefix == null) ? targetNamespace : prefix;
            for (Node n : doc.selectNodes(schema, "*[local-name()='element' or local-name()='complexType' or local-name()='simpleType']"))
            {
                IType type = readType(doc, n, namespace);
                type.setIsAnonymousTypeElement("element".equals(n.getLocalName()));
                repository.addType(serviceName, type);
                log.debug(getLogInformation(), "Type " + type.getName() + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Reads a schema type: an element or complex type with the elements of its sequence as
     * attributes, or a simple type with its enumeration values as attributes.
     * 
     * @param doc  the xml document.
     * @param node  the element, complexType or simpleType node.
     * @param namespace  the namespace of the schema.
     * @return the type.
     */
    protected IType readType(XMLRawDocument doc, Node node, INamespace namespace)
    {
        IType type = new TypeImpl();
        type.setName(XMLUtils.getAttributeValue(node, "name"));
        type.setNamespace(namespace);
        type.setType(XMLUtils.getAttributeValue(node, "type"));
        String documentation = doc.getValueFromNode(node, "*[local-name()='annotation']/*[local-name()='documentation']");
        type.setComment((documentation == null) ? new CommentImpl() : new CommentImpl(commentParser.parse(documentation)));
        for (Node n : doc.selectNodes(node, "*[local-name()='restriction']/*[local-name()='enumeration']"))
        {
            IType value = new TypeImpl();
            value.setName(XMLUtils.getAttributeValue(n, "value"));
            type.addAttribute(value);
            type.setIsEnumeration(true);
        }
        for (Node n : doc.selectNodes(node, "*[local-name()='sequence']/*[local-name()='element'] | *[local-name()='complexType']/*[local-name()='sequence']/*[local-name()='element']"))
        {
            IType attribute = readType(doc, n, namespace);
            String minOccurs = XMLUtils.getAttributeValue(n, "minOccurs");
            String maxOccurs = XMLUtils.getAttributeValue(n, "maxOccurs");
            attribute.setLowerMultiplicity((minOccurs == null) ? Integer.valueOf(1) : Integer.valueOf(minOccurs));
            if (maxOccurs != null)
            {
                attribute.setUpperMultiplicity("unbounded".equals(maxOccurs) ? IDeclarationType.MULTIPLICY_ANY : Integer.valueOf(maxOccurs));
            }
            type.addAttribute(attribute);
        }
        return type;
    }
    
    /**
     * Read the message sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readMessages(IWritableWSModelRepository repository, XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the message sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        // Every message is registered under a QName built from its raw name attribute. A missing
        // name passes null to the QName constructor, and that constructor rejects null.
        List<Node> nodeMessages = doc.selectNodes(definitionNode, "*[local-name()='message']");
        if (nodeMessages != null)
        {
            for (Node n : nodeMessages)
            {
                String name = XMLUtils.getAttributeValue(n, "name");
                log.debug(getLogInformation(), "Node message " + name + " found.");

                IMessage message = new MessageImpl();
                // The name is used as the local part with no namespace, so a prefix stays part of
                // the name.
                message.setQName(new QName(name));
                repository.addMessage(message);

                // The message is added to the repository before its parts are read. Parts are
                // attached to the same instance afterwards.
                readParts(repository, doc, n, message, result);
                readDocumentation(doc, n, message, result);
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the part sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param messageNode  the message node.
     * @param message  the current message.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readParts(IWritableWSModelRepository repository, XMLRawDocument doc, Node messageNode, IMessage message, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the part sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> nodeParts = doc.selectNodes(messageNode, "*[local-name()='part']");
        if (nodeParts != null)
        {
            for (Node n : nodeParts)
            {
                // A part may carry a type, an element, both or neither. Only the attributes that
                // are present are set.
                IPart part = new PartImpl();
                String name = XMLUtils.getAttributeValue(n, "name");
                part.setName(name);
                
                String type = XMLUtils.getAttributeValue(n, "type");
                if (type != null)
                {
                    // The type is kept verbatim as a local name. For example, "xsd:string" becomes
                    // a QName with the local part "xsd:string", not a namespace and "string".
                    part.setTypeName(new QName(type));
                }
                
                String element = XMLUtils.getAttributeValue(n, "element");
                if (element != null)
                {
                    part.setElementName(new QName(element));
                }
                
                message.addPart(part);
                readDocumentation(doc, n, part, result);
                log.debug(getLogInformation(), "Node part " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }
    
    /**
     * Read the port type sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readPortTypes(IWritableWSModelRepository repository, XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the port type sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> nodePortTypes = doc.selectNodes(definitionNode, "*[local-name()='portType']");
        if (nodePortTypes != null)
        {
            for (Node n : nodePortTypes)
            {
                IPortType portType = new PortTypeImpl();
                String name = XMLUtils.getAttributeValue(n, "name");
                portType.setName(name);
                
                repository.addPortType(portType);
                
                readDocumentation(doc, n, portType, result);
                readOperations(repository, doc, n, portType, result);
                log.debug(getLogInformation(), "Node port type " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the operation sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param messageNode  the message node.
     * @param portType  the current port type.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readOperations(IWritableWSModelRepository repository, XMLRawDocument doc, Node messageNode, IPortType portType, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the operation sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        // This searches the given node, which is a port type node even though the parameter is
        // called messageNode.
        List<Node> nodeOperations = doc.selectNodes(messageNode, "*[local-name()='operation']");
        if (nodeOperations != null)
        {
            for (Node n : nodeOperations)
            {
                // The operation is attached to the port type before its attributes are set, so it
                // is added even if it has no name.
                IOperation operation = new OperationImpl();
                portType.addOperation(operation);
                
                String name = XMLUtils.getAttributeValue(n, "name");
                operation.setName(name);
                
                // The parameter order is stored as the raw attribute string, with no splitting
                // into part names.
                String parameterOrder = XMLUtils.getAttributeValue(n, "parameterOrder");
                if (parameterOrder != null)
                {
                    operation.setParameterOrder(parameterOrder);
                }
                
                readDocumentation(doc, n, operation, result);
                readInputMessages(repository, doc, n, operation, result);
                readOutputMessages(repository, doc, n, operation, result);
                readFaultMessages(repository, doc, n, operation, result);
                
                log.debug(getLogInformation(), "Operation " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }
    
    /**
     * Read the input messages.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readInputMessages(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the input message sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> inputNodes = doc.selectNodes(operationNode, "*[local-name()='input']");
        if (inputNodes != null)
        {
            for (Node n : inputNodes)
            {
                IInputMessage inputMessage = new InputMessageImpl();
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    inputMessage.setName(name);
                }
                
                // The message reference is kept as a string and not resolved against the
                // repository's messages. The output and fault readers do the same.
                String message = XMLUtils.getAttributeValue(n, "message");
                if (message != null)
                {
                    inputMessage.setMessage(message);
                }
                
                readDocumentation(doc, n, inputMessage, result);
                operation.addInputMessage(inputMessage);

                log.debug(getLogInformation(), "Input message " + name + " found: " + message);
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the output messages.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readOutputMessages(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the output message sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> outputNodes = doc.selectNodes(operationNode, "*[local-name()='output']");
        if (outputNodes != null)
        {
            for (Node n : outputNodes)
            {
                IOutputMessage outputMessage = new OutputMessageImpl();
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    outputMessage.setName(name);
                }
                
                String message = XMLUtils.getAttributeValue(n, "message");
                if (message != null)
                {
                    outputMessage.setMessage(message);
                }
                
                readDocumentation(doc, n, outputMessage, result);
                operation.addOutputMessage(outputMessage);
                
                log.debug(getLogInformation(), "Output message " + name + " found: " + message);
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the fault messages.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readFaultMessages(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the fault message sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> faultNodes = doc.selectNodes(operationNode, "*[local-name()='fault']");
        if (faultNodes != null)
        {
            for (Node n : faultNodes)
            {
                IFaultMessage faultMessage = new FaultMessageImpl();
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    faultMessage.setName(name);
                }
                
                String message = XMLUtils.getAttributeValue(n, "message");
                if (message != null)
                {
                    faultMessage.setMessage(message);
                }
                
                readDocumentation(doc, n, faultMessage, result);
                operation.addFaultMessage(faultMessage);
                
                log.debug(getLogInformation(), "Fault message " + name + " found: " + message);
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    
    /**
     * Read the bindings sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readBindings(IWritableWSModelRepository repository, XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the bindings section...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> nodeBindings = doc.selectNodes(definitionNode, "*[local-name()='binding']");
        if (nodeBindings != null)
        {
            for (Node n : nodeBindings)
            {
                // A binding with no name attribute is still added to the repository, but without a
                // QName.
                IBinding binding = new BindingImpl();
                
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    binding.setQName(new QName(name));
                }
                
                String type = XMLUtils.getAttributeValue(n, "type");
                if (type != null)
                {
                    // The type is looked up with a namespace-free QName of the local part of the
                    // attribute (e.g. "tns:OrderPortType" finds the port type "OrderPortType").
                    IPortType portType = repository.getPortType(new QName(type.substring(type.indexOf(':') + 1)));
                    // If the port type is unknown, the binding is kept without one and no error is
                    // recorded in the result.
                    if (portType != null)
                    {
                        binding.setPortType(portType);
                    }
                }
                
                readDocumentation(doc, n, binding, result);
                // The binding is registered before its operations are read. Ports can find it
                // through getBinding as soon as services are read.
                repository.addBinding(binding);
                
                readBindingOperations(repository, doc, n, binding, result);
                log.debug(getLogInformation(), "Binding " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }


    /**
     * Read the operation sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param messageNode  the message node.
     * @param binding  the current binding.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readBindingOperations(IWritableWSModelRepository repository, XMLRawDocument doc, Node messageNode, IBinding binding, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the operation binding sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> nodeOperations = doc.selectNodes(messageNode, "*[local-name()='operation']");
        if (nodeOperations != null)
        {
            for (Node n : nodeOperations)
            {
                IBindingOperation operation = new BindingOperationImpl();
                binding.addBindingOperation(operation);
                
                String name = XMLUtils.getAttributeValue(n, "name");
                operation.setName(name);
                
                readDocumentation(doc, n, operation, result);
                readBindingInput(repository, doc, n, operation, result);
                readBindingOutput(repository, doc, n, operation, result);
                readBindingFault(repository, doc, n, operation, result);
                
                log.debug(getLogInformation(), "Operation " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the binding inputs.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current binding operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readBindingInput(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IBindingOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the binding input sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> inputNodes = doc.selectNodes(operationNode, "*[local-name()='input']");
        if (inputNodes != null)
        {
            for (Node n : inputNodes)
            {
                // Binding inputs, outputs and faults keep only their name and documentation. Their
                // other attributes and child elements are not read.
                IBindingInput input = new BindingInputImpl();

                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    input.setName(name);
                }
                
                readDocumentation(doc, n, input, result);
                operation.addBindingInput(input);
                
                log.debug(getLogInformation(), "Input binding " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the binding outputs.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current binding operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readBindingOutput(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IBindingOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the binding output sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> outputNodes = doc.selectNodes(operationNode, "*[local-name()='output']");
        if (outputNodes != null)
        {
            for (Node n : outputNodes)
            {
                IBindingOutput output = new BindingOutputImpl();

                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    output.setName(name);
                }
                
                readDocumentation(doc, n, output, result);
                operation.addBindingOutput(output);
                
                log.debug(getLogInformation(), "Output message " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the binding faults.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param operationNode  the operation node.
     * @param operation  the current binding operation.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readBindingFault(IWritableWSModelRepository repository, XMLRawDocument doc, Node operationNode, IBindingOperation operation, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the binding fault sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> faultNodes = doc.selectNodes(operationNode, "*[local-name()='fault']");
        if (faultNodes != null)
        {
            for (Node n : faultNodes)
            {
                IBindingFault fault = new BindingFaultImpl();
                
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    fault.setName(name);
                }
                
                readDocumentation(doc, n, fault, result);
                operation.addBindingFault(fault);
                
                log.debug(getLogInformation(), "Fault message " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the service sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readServices(IWritableWSModelRepository repository, XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the service section...");
        log.increaseHierarchyLevel(getLogInformation());

        List<Node> nodeServices = doc.selectNodes(definitionNode, "*[local-name()='service']");
        if (nodeServices != null)
        {
            for (Node n : nodeServices)
            {
                IService service = new ServiceImpl();
                
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    service.setName(name);
                }
                
                // Ports are read before the service is added to the repository. Each port resolves
                // its binding through the repository.
                readPorts(repository, doc, n, service, result);
                
                readDocumentation(doc, n, service, result);
                repository.addService(service);
                log.debug(getLogInformation(), "Node found " + n.getNodeName());
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    /**
     * Read the port sections.
     * 
     * @param repository  the model repository.
     * @param doc  the xml document.
     * @param serviceNode  the service node.
     * @param service  the current service.
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readPorts(IWritableWSModelRepository repository, XMLRawDocument doc, Node serviceNode, IService service, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the port sections...");
        log.increaseHierarchyLevel(getLogInformation());
        
        List<Node> faultNodes = doc.selectNodes(serviceNode, "*[local-name()='port']");
        if (faultNodes != null)
        {
            for (Node n : faultNodes)
            {
                IPort port = new PortImpl();
                
                String name = XMLUtils.getAttributeValue(n, "name");
                if (name != null)
                {
                    port.setName(name);
                }
                
                String binding = XMLUtils.getAttributeValue(n, "binding");
                if (binding != null)
                {
                    // The local part of the binding attribute is turned into a QName with no
                    // namespace, just as readBindings builds the binding's name.
                    IBinding b = repository.getBinding(new QName(binding.substring(binding.indexOf(':') + 1)));
                    if (b != null)
                    {
                        port.setBinding(b);
                    }
                }
                
                readDocumentation(doc, n, port, result);
                service.addPort(port);
                log.debug(getLogInformation(), "Port " + name + " found.");
            }
        }
        
        log.decreaseHierarchyLevel(getLogInformation());
    }
    
    /**
     * Read the current namespace elements.
     * 
     * @param doc  the xml document.
     * @param definitionNode  the definition node.
     * @param result  the model generator result (for collecting any errors/warnings).
     * @return the namespaces.
     */
    protected INamespaces readNamespace(XMLRawDocument doc, Node definitionNode, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the namespaces...");
        log.increaseHierarchyLevel(getLogInformation());
        
        // read namespace information
        INamespaces namespaces = new NamespacesImpl();
        
        XMLRawDocument.DocumentNamespaceContext namespaceContext = doc.getNamespaceContext();
        // The prefixes come from the namespace context of the whole document, not from this
        // definitions node alone.
        for (String name : namespaceContext.getPrefixes())
        {
            String namespaceURI = namespaceContext.getNamespaceURI(name);

            // A prefix named "targetNamespace" is treated as the target namespace. Every other
            // prefix is recorded as an ordinary namespace.
            if ("targetNamespace".equals(name))
            {
                log.debug(getLogInformation(), "Set target namespave: {targetNamespace: [" + namespaceURI + "]}");
                namespaces.setTargetNamespace(namespaceURI);
            }
            else
            {
                log.debug(getLogInformation(), "Add namespace: {prefix: [" + name + "], namespaceURI: [" + namespaceURI + "]}");
                namespaces.addNamespace(new NamespaceImpl(name, namespaceURI));
            }
        }
        log.debug(getLogInformation(), "Namespace information: " + namespaces);

        log.decreaseHierarchyLevel(getLogInformation());
        return namespaces;
    }
    
    
    /**
     * Reads the documentation.
     *  
     * @param result  the model generator result (for collecting any errors/warnings).
     */
    protected void readDocumentation(XMLRawDocument doc, Node node, IWebserviceModelElementReference element, ModelGeneratorResult result)
    {
        log.debug(getLogInformation(), "Reads the documentation...");
        log.increaseHierarchyLevel(getLogInformation());
        
        // Only the text of a documentation child of the given node is used.
        String nodeComment = doc.getValueFromNode(node, "*[local-name()='documentation']");
        IComment comment = null;
        // An element without documentation still gets an empty comment, so after this call
        // setComment never receives null.
        if (nodeComment != null)
        {
            comment = new CommentImpl(commentParser.parse(nodeComment));
        }
        else
        {
            comment = new CommentImpl();
        }
        element.setComment(comment);     
        
        log.decreaseHierarchyLevel(getLogInformation());
    }

    @Override
    public ModelType[] getSupportedModelTypes()
    {
        return new ModelType[] {ModelType.WSDL};
    }

    /**
     * Returns the logger.
     * 
     * @return  the logger.
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }
}

/*
 * Reads an XMI document through SAX callbacks and turns each recognised node into a call on the
 * XMIModelListener, while keeping track of which model element is currently open. startNode routes
 * nodes under the /xmi:XMI root either to processModel (model content) or to processModelExtension
 * (mount table, diagram views, stereotype lists). Each packagedElement or nestedClassifier pushes
 * one entry onto packagedElementStack, and its end tag pops it in endNode. Packages also go onto
 * packageStack, and diagram mdElements collect on mdElementStack. processPackagedElement() tests
 * the top of the element stack to decide whether child nodes are handled. When the document ends,
 * the repository's model information is rebuilt with the version fields.
 */
package torvatra.model.oo.impl.xmi;

import java.util.Map;
import java.util.Stack;

import torvatra.logger.Logger;
import torvatra.model.IModelElement;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IDependency;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.xml.AbstractSAXDefaultHandler;

import org.xml.sax.SAXException;

/**
 * SAX handler which reads an XMI document and forwards the found elements to the listener.
 * 
 */
public class XMISaxDefaultHandler extends AbstractSAXDefaultHandler {

    /** The Constant log. */
    private static final Logger log = Logger.getLogger(XMISaxDefaultHandler.class);

    /** The XMI node. */
    private static final String XMI_NODE = "/xmi:XMI";

    /** The model repository. */
    private IWritableOOModelRepository modelRepository;

    /** The model reader. */
    private XMIModelReader modelReader;

    /** The listener. */
    private XMIModelListener listener;

    /** The package stack. */
    private Stack<IPackage> packageStack;

    /** The packaged element stack. */
    private Stack<IModelElement> packagedElementStack;

    /**
     * One XMIAssociation for each mdElement that is open inside diagram views; nested mdElements
     * stack up, and each is popped and handed to the listener at its end tag.
     */
    private Stack<XMIAssociation> mdElementStack;

    /** The version number. */
    private String versionNumber;

    /** The version label. */
    private String versionLabel;

    /** The version comment. */
    private String versionComment;

    /** The version description. */
    private String versionDescription;

    /**
     * Position of the next parameterSubstitution inside the current templateBinding, starting at
     * 1; it is reset at startDocument and whenever a templateBinding element ends.
     */
    private int templatePos;

    /**
     * @param modelReader the model reader
     * @param listener the listener
     * @param modelRepository the model repository object
     * @param result the result object
     */
    public XMISaxDefaultHandler(XMIModelReader modelReader, XMIModelListener listener, IWritableOOModelRepository modelRepository, ModelGeneratorResult result) {
        // The base handler takes the reader's log information, which endNode later passes back to
        // the logger through getLogInformation().
        super(modelReader.getLogInformation());

        this.listener = listener;
        this.modelReader = modelReader;
        this.modelRepository = modelRepository;
        this.packagedElementStack = new Stack<IModelElement>();
        this.mdElementStack = new Stack<XMIAssociation>();
        this.packageStack = new Stack<IPackage>();
        setVerbose(false);
        this.versionNumber = null;
        this.versionLabel = null;
        this.versionComment = null;
        this.versionDescription = null;
    }

    /**
     * Replaces the listener used by every later callback; events that were already dispatched stay
     * with the previous listener.
     */
    void setListener(XMIModelListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the model repository.
     * 
     * @return the model repository
     */
    public IWritableOOModelRepository getModelRepository() {
        return modelRepository;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // The listener is notified only after the base class has done its own start-of-document
        // handling.
        this.listener.startDocument();
        // Reset for each document, so a handler that parses a second document starts its template
        // numbering at 1 again.
        templatePos = 1;
    }

    @Override
    public void endDocument() throws SAXException {
        // The listener finishes before the model information is rebuilt, so the update reads the
        // repository in its post-parse state.
        this.listener.endDocument();
        super.endDocument();
        updateModelInformation();
    }

    /**
     * Update the model infromation.
     */
    protected void updateModelInformation() {
        IModelInformation modelInfo = modelRepository.getModelInformation();
        IModelVersion v = modelInfo.getVersion();
        // Every field of the current model information is copied unchanged except the version,
        // which modelReader builds from the file name, the parsed version number, the label,
        // comment and description fields, and the date of the existing version. Both
        // getModelInformation() and its getVersion() are dereferenced, so neither may be null
        // here.
        IModelInformation newModelInfo = new ModelInformationImpl(modelInfo.getModelName(), modelInfo.getFileName(), modelInfo.getProductName(),
                modelInfo.getAuthor(), modelInfo.getCopyright(), modelInfo.getCreateDate(), modelInfo.getModifiedDate(), modelInfo.getModelType(),
                modelReader.getModelVersion(modelInfo.getFileName(), XMIModelHelper.getInstance().parseVersionNumber(versionNumber), versionLabel,
                        v.getDate(), versionComment, versionDescription));

        // The repository gets a new information object rather than a modified one.
        modelRepository.setModelInformation(newModelInfo);
    }

    /**
     * @see torvatra.xml.AbstractSAXDefaultHandler#startNode(java.lang.String, java.lang.String, java.util.Map,
     * torvatra.xml.AbstractSAXDefaultHandler.NodePath)
     */
    @Override
    protected void startNode(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath) {
        // The whole path is compared as a string, so a node is handled only when its path begins
        // with the /xmi:XMI root; all other nodes are ignored.
        String n = nodePath.toString();

        if (n.startsWith(XMI_NODE)) {
            // Case-insensitive match on the root element itself, which carries the XMI version
            // attributes.
            if (n.equalsIgnoreCase(XMI_NODE)) {
                listener.visitXMIVersion(uri, nodeName, attributeMap, nodePath);
            } else if (nodePath.getCurrentNode().equalsIgnoreCase("xmi:Documentation")) {
                // Documentation is forwarded only when exporterVersion is present and non-empty;
                // the element form of the exporter version is read from text in endNode instead.
                String fileFormatVersion = attributeMap.get("exporterVersion");
                if ((fileFormatVersion != null) && (fileFormatVersion.length() > 0)) {
                    listener.visitDocumentation(uri, nodeName, fileFormatVersion, nodePath);
                }
            } else if (nodePath.getCurrentNode().equalsIgnoreCase("uml:Model")) {

                // ignore first tag <uml:Model>

            } else if (nodePath.contains("uml:Model")) {
                // The uml:Model tag itself is skipped by the branch above, and only its
                // descendants reach here. Because this test comes before the xmi:Extension test,
                // an extension nested inside the model is handled as model content.
                processModel(uri, nodeName, attributeMap, nodePath);
            } else if (nodePath.contains("xmi:Extension")) {
                // Extensions outside uml:Model go here. The last branch treats a direct child of
                // the root (path size 2) whose name does not start with xmi: as a stereotype
                // application.
                processModelExtension(uri, nodeName, attributeMap, nodePath);
            } else if ((nodePath.size() == 2) && (!nodePath.getCurrentNode().startsWith("xmi:"))) {
                // stereotype
                listener.visitStereotypeReference(uri, nodeName, attributeMap, nodePath);
            }
        }
    }

    /**
     * Process model.
     * 
     * @param uri the uri
     * @param nodeName the node name
     * @param attributeMap the attribute map
     * @param nodePath the node path
     */
    protected void processModel(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath) {
        // name and type are only used by the final packagedElement/nestedClassifier branch.
        String name = attributeMap.get("name");
        String type = attributeMap.get("xmi:type");

        // Branches are tested in order and the first match wins, so specific paths must stay ahead
        // of general ones. For example, an ownedComment under ownedOperation reaches
        // visitMethodComment before the generic packagedElement comment branch. A comment found
        // while the stack is empty, or while an unsupported element is on top, is reported as a
        // project comment.
        if ((!processPackagedElement()) && nodePath.getCurrentNode().equalsIgnoreCase("ownedComment")) {
            listener.visitProjectComment(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && (nodePath.getCurrentNode().equalsIgnoreCase("ownedOperation"))) {
            listener.visitMethod(uri, nodeName, attributeMap, nodePath);

        } else if (processPackagedElement() && (nodePath.contains("ownedOperation")) && (!nodePath.contains("ownedRule"))
                && (!nodePath.contains("ownedParameter"))
                && (nodePath.getCurrentNode().equalsIgnoreCase("ownedComment"))) {
            // Comments inside ownedRule or ownedParameter are excluded here so that they reach the
            // constraint-comment and parameter-comment branches further down.
            listener.visitMethodComment(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && (nodePath.contains("ownedOperation")) && (nodePath.contains("raisedException"))
                && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            // A referenceExtension below raisedException is caught here, before the parameter and
            // packagedElement referenceExtension branches can take it.
            listener.visitMethodRefException(uri, nodeName, attributeMap, nodePath);
            
        } else if (processPackagedElement() && (nodePath.contains("ownedOperation")) 
        		&& (nodePath.getCurrentNode().equalsIgnoreCase("raisedException"))
                && ((attributeMap.containsKey("xmi:idref")))) {
        	// A raisedException without xmi:idref matches no branch at all, so no callback is made
        	// for it.
        	listener.visitMethodException(uri, nodeName, attributeMap, nodePath);
        	
        } else if (nodePath.getCurrentNode().equalsIgnoreCase("ownedParameter")) {
            // The parameter branches do not test processPackagedElement(), so parameters are
            // forwarded even under a missing or unsupported element.
            listener.visitParameter(uri, nodeName, attributeMap, nodePath);
        } else if (nodePath.contains("ownedParameter") && (nodePath.getCurrentNode().equalsIgnoreCase("type"))) {
            // A type node inside a parameter uses the same callback as a type node inside an
            // attribute.
            listener.visitProfilRefAttribute(uri, nodeName, attributeMap, nodePath);
        } else if (nodePath.contains("ownedParameter")
                && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            listener.visitParameterType(uri, nodeName, attributeMap, nodePath);
        } else if (nodePath.contains("ownedParameter") && (nodePath.getCurrentNode().equalsIgnoreCase("ownedComment"))) {
            listener.visitParameterComment(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && (nodePath.getCurrentNode().equalsIgnoreCase("ownedAttribute"))) {
            listener.visitAttribute(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("lowerValue"))) {
        	// Lower and upper multiplicity bounds arrive as separate child nodes of the attribute
        	// and are passed on one at a time.
        	listener.visitAttributeLowerMultiplicy(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("upperValue"))) {
        	listener.visitAttributeUpperMultiplicy(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("type"))) {
            listener.visitProfilRefAttribute(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            listener.visitRefAttribute(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("ownedComment"))) {
            listener.visitAttributeComment(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedAttribute")
                && (nodePath.getCurrentNode().equalsIgnoreCase("defaultValue"))) {
            listener.visitAttributeDefaultValue(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("packagedElement")
                && (nodePath.contains("ownedLiteral"))) {
            // Every node anywhere below an ownedLiteral inside a packagedElement goes to
            // visitLiteral, not only the ownedLiteral node itself.
            listener.visitLiteral(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedOperation")
                && (nodePath.getCurrentNode().equalsIgnoreCase("ownedRule"))) {
        	// Opening an ownedRule on an operation starts a method constraint; its specification,
        	// constrained elements and comments follow in the branches below, and the body text
        	// arrives in endNode.
        	listener.visitMethodConstraint(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedOperation") && nodePath.contains("ownedRule")
                && (nodePath.getCurrentNode().equalsIgnoreCase("specification"))) {
        	listener.visitMethodConstraintAttributeBody(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedOperation") && (nodePath.contains("ownedRule"))
                && (nodePath.getCurrentNode().equalsIgnoreCase("constrainedElement")) && ((attributeMap.containsKey("xmi:idref")))) {
        	listener.visitMethodConstrainedElement(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("ownedOperation") && (nodePath.contains("ownedRule"))
                && (nodePath.getCurrentNode().equalsIgnoreCase("ownedComment"))) {
        	listener.visitMethodConstraintComment(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.getCurrentNode().equalsIgnoreCase("supplier")
                && (packagedElementStack.peek() instanceof IDependency)) {
            // peek() cannot fail here because processPackagedElement() is checked first and
            // returns false on an empty stack. Supplier and client are only taken when the open
            // element is an IDependency.
            listener.visitSupplierDependency(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.getCurrentNode().equalsIgnoreCase("client")
                && (packagedElementStack.peek() instanceof IDependency)) {
            listener.visitClientDependency(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("packagedElement") && nodePath.contains("templateBinding")
                && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            // The referenceExtension receives the current position without advancing it. The
            // parameterSubstitution below receives it and then post-increments, so a binding with
            // two substitutions passes 1 and then 2, and the next templateBinding starts at 1
            // again.
            listener.visitInterfaceTemplateBinding(uri, nodeName, attributeMap, nodePath, templatePos);
        } else if (processPackagedElement() && nodePath.contains("packagedElement") && nodePath.contains("templateBinding")
                && (nodePath.getCurrentNode().equalsIgnoreCase("parameterSubstitution"))) {
            listener.visitInterfaceTemplateBindingType(uri, nodeName, attributeMap, nodePath, templatePos++);
        } else if (processPackagedElement() && nodePath.contains("packagedElement")
                && (nodePath.getCurrentNode().equalsIgnoreCase("annotatedElement"))) {
            listener.visitStereotypeReference(uri, nodeName, attributeMap, nodePath);
        } else if (processPackagedElement() && nodePath.contains("packagedElement")
                && (nodePath.getCurrentNode().equalsIgnoreCase("ownedComment"))) {
            // The comment is attached to whatever element is open on top of the stack.
            listener.visitComment(uri, nodeName, attributeMap, nodePath, packagedElementStack.peek());
        } else if (processPackagedElement() && nodePath.contains("packagedElement")
                && (nodePath.getCurrentNode().equalsIgnoreCase("generalization"))) {
            listener.visitExtends(uri, nodeName, attributeMap, nodePath, packagedElementStack.peek());
        } else if (processPackagedElement() && nodePath.contains("packagedElement") && nodePath.contains("generalization")
                && nodePath.contains("general") && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            // A referenceExtension under generalization/general calls the same extends callback as
            // the generalization node itself, again with the open element.
            listener.visitExtends(uri, nodeName, attributeMap, nodePath, packagedElementStack.peek());
        } else if (nodePath.contains("packagedElement")
                && (nodePath.getCurrentNode().equalsIgnoreCase("referenceExtension"))) {
            // This fallback does not test processPackagedElement(). The reference is forwarded
            // only when referentPath is not blank.
            String referentPath = attributeMap.get("referentPath");
            if ((referentPath != null) && (referentPath.trim().length() > 0)) {
                listener.visitPackagedElementReferenceExtension(referentPath);
            }
        } else if (nodePath.getCurrentNode().equalsIgnoreCase("packagedElement")
                || nodePath.getCurrentNode().equalsIgnoreCase("nestedClassifier")) {
            String href = attributeMap.get("href");
            // A packagedElement or nestedClassifier without a name is only a real element when it
            // is a uml:Usage. Otherwise it is either a reference to another file via href, or it
            // is unknown. Both push the unknown element, so its end tag pops that entry.
            if ((name == null) && (!"uml:Usage".equals(type))) {
                if ((href != null) && (href.trim().length() > 0)) {
                    listener.visitPackagedElementHref(href);
                    packagedElementStack.push(listener.visitUnknown(uri, nodeName, attributeMap, nodePath));
                } else {
                    packagedElementStack.push(listener.visitUnknown(uri, nodeName, attributeMap, nodePath));
                }
            } else {
                // processPackagedElement(...) pushes exactly one entry in each of its cases, which
                // matches the single pop in endNode. The listener's comment state is reset only
                // after the new element has been visited.
                processPackagedElement(uri, nodeName, attributeMap, nodePath);
                listener.resetComment();
            }
        }
    }

    /**
     * Process the model extension part (mount table, diagram elements and stereotypes).
     * 
     * @param uri the uri
     * @param nodeName the node name
     * @param attributeMap the attribute map
     * @param nodePath the node path
     */
    protected void processModelExtension(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath) {
        // Mount table entries describe other repositories; the handler passes itself with the
        // module callback.
        if (nodePath.contains("mountTable")) {
            if (nodePath.getCurrentNode().equalsIgnoreCase("module")) {
                listener.visitModelRepositoryReference(this, uri, nodeName, attributeMap, nodePath);
            } else if (nodePath.getCurrentNode().equalsIgnoreCase("mount")) {
                listener.visitModelRepositoryMountPoint(uri, nodeName, attributeMap, nodePath);
            }

        } else if (nodePath.contains("mdOwnedDiagrams") && nodePath.contains("mdOwnedViews")) {
            // Missing elementClass or xmi:id values become empty strings, so the association is
            // always built with non-null strings.
            if (nodePath.getCurrentNode().equalsIgnoreCase("mdElement")) {
                String elementClass = attributeMap.get("elementClass");
                if (elementClass == null) {
                    elementClass = "";
                }

                String id = attributeMap.get("xmi:id");
                if (id == null) {
                    id = "";
                }
                XMIAssociation e = new XMIAssociation(elementClass, id);
                mdElementStack.push(e);
            } else if (nodePath.contains("mdElement")) {
                if (nodePath.getCurrentNode().equalsIgnoreCase("visible")) {
                    String value = attributeMap.get("xmi:value");
                    // Visibility is changed only when the value is false (any case); any other
                    // value leaves the association's default as it is.
                    if ((value != null) && (value.equalsIgnoreCase("false"))) {
                        // The property applies to the innermost open mdElement, the one on top of
                        // the stack.
                        XMIAssociation e = mdElementStack.peek();
                        e.setVisible(false);
                    }
                } else if (nodePath.getCurrentNode().equalsIgnoreCase("roleMultiplicityID")) {
                    // Multiplicity ids are forwarded to the listener at once rather than stored on
                    // the association.
                    String id = attributeMap.get("xmi:idref");
                    if (id != null) {
                        this.listener.visitAssocitaionMultiplicy(id);
                    }
                } else if (nodePath.getCurrentNode().equalsIgnoreCase("elementID")) {
                    String id = attributeMap.get("xmi:idref");
                    if (id != null) {
                        XMIAssociation e = mdElementStack.peek();
                        e.setElementId(id);
                    }
                }
            }
        } else if ((nodePath.contains("stereotypesIDS") || nodePath.contains("stereotypesHREFS"))
                && nodePath.getCurrentNode().equalsIgnoreCase("stereotype")) {
            // Stereotype mappings are accepted from either the id list or the href list.
            listener.visitStereotypeMapping(uri, nodeName, attributeMap, nodePath);
        }
    }

    /**
     * Process package element.
     * 
     * @return true, if successful
     */
    protected boolean processPackagedElement() {
        // The element is compared with the unsupported placeholder by name, not by identity. False
        // on an empty stack or on the placeholder keeps most child nodes of unknown elements from
        // being dispatched.
        return (!packagedElementStack.isEmpty())
                && (!XMIModelListener.NOT_SUPPORTED_FEATURE.getName().equals(packagedElementStack.peek().getName()));
    }

    /**
     * Process package element.
     * 
     * @param uri the uri
     * @param nodeName the node name
     * @param attributeMap the attribute map
     * @param nodePath the node path
     */
    protected void processPackagedElement(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath) {
        // xmi:type is matched case-insensitively. A null or unlisted type falls through to
        // visitUnknown, so a placeholder is still pushed.
        String type = attributeMap.get("xmi:type");

        if ("uml:Package".equalsIgnoreCase(type)) {
            IPackage currentPackage = null;
            // The enclosing package is the top of packageStack, or null for a top-level package.
            if (packageStack.size() > 0) {
                currentPackage = packageStack.peek();
            }

            IPackage p = listener.visitPackage(uri, nodeName, attributeMap, nodePath, currentPackage);
            // Packages go onto both stacks. endNode pops packageStack only when the popped element
            // is an IPackage, which keeps the two stacks aligned.
            packageStack.push(p);
            packagedElementStack.push(p);
        } else if ("uml:Interface".equalsIgnoreCase(type)) {
            IInterface i = listener.visitInterface(uri, nodeName, attributeMap, nodePath);
            packagedElementStack.push(i);
        } else if ("uml:Class".equalsIgnoreCase(type)) {
            IClass c = listener.visitClass(uri, nodeName, attributeMap, nodePath);
            packagedElementStack.push(c);
        } else if ("uml:Enumeration".equalsIgnoreCase(type)) {
            IEnum e = listener.visitEnum(uri, nodeName, attributeMap, nodePath);
            packagedElementStack.push(e);
        } else if ("uml:Stereotype".equalsIgnoreCase(type)) {
            // Stereotypes receive their enclosing package but are not pushed onto packageStack, so
            // they are not themselves treated as packages.
            IPackage currentPackage = null;
            if (packageStack.size() > 0) {
                currentPackage = packageStack.peek();
            }

            IClass c = listener.visitStereotypeDefinition(uri, nodeName, attributeMap, nodePath, currentPackage);
            packagedElementStack.push(c);
        } else if ("uml:Usage".equalsIgnoreCase(type)) {
            IDependency d = listener.visitDependency(uri, nodeName, attributeMap, nodePath);
            // A null dependency is replaced by the unknown placeholder, so the matching end tag
            // still has an entry to pop.
            if (d != null) {
                packagedElementStack.push(d);
            } else {
                packagedElementStack.push(listener.visitUnknown(uri, nodeName, attributeMap, nodePath));
            }
        } else {
            packagedElementStack.push(listener.visitUnknown(uri, nodeName, attributeMap, nodePath));
        }
    }

    /**
     * @see torvatra.xml.AbstractSAXDefaultHandler#endNode(java.lang.String, java.lang.String, java.util.Stack,
     * torvatra.xml.AbstractSAXDefaultHandler.NodePath)
     */
    @Override
    protected void endNode(String uri, String nodeName, Stack<String> textElementStack, NodePath nodePath) {
        StringBuilder buffer = new StringBuilder();
        // Drains the character chunks collected for this node. They are appended in push order.
        // The stack is left empty for the next node.
        for (String chunk : textElementStack) {
            buffer.append(chunk);
        }
        textElementStack.clear();

        String n = nodePath.toString();
        if (n.startsWith(XMI_NODE)) {
            // The element form of the exporter version, whose text collected in the buffer becomes
            // the version string.
            if (nodePath.getCurrentNode().equalsIgnoreCase("xmi:exporterVersion")) {
                listener.visitDocumentation(uri, nodeName, buffer.toString(), nodePath);
            } else if (nodePath.contains("uml:Model")) {

                if (nodePath.contains("packagedElement") && (nodePath.contains("ownedOperation"))
                        && (nodePath.contains("ownedRule"))
                        && (nodePath.contains("specification")) && (nodePath.getCurrentNode().equalsIgnoreCase("body"))) {
                    // The collected text of a method constraint's specification body is passed as
                    // a string.
                    listener.visitMethodConstraintBody(uri, nodeName, "" + buffer, nodePath);
                } else if (nodePath.getCurrentNode().equalsIgnoreCase("packagedElement")
                        || nodePath.getCurrentNode().equalsIgnoreCase("nestedClassifier")) {
                    IModelElement element = null;

                    // An empty stack gives a null element, which is only logged.
                    if (!packagedElementStack.isEmpty()) {
                        element = packagedElementStack.pop();
                    }

                    if (element == null) {
                        log.debug(getLogInformation(), "End unknow package (" + nodePath + ")");
                    } else {
                        // The closing name defaults to the repository's current type's fully
                        // qualified name, or "" when there is no current type. For a package it is
                        // replaced by the name of the package popped from packageStack.
                        IType type = modelRepository.getCurrentType();
                        String name = "";
                        if (type != null) {
                            name = type.getFullqualifiedName();
                        }

                        if (element instanceof IPackage) {
                            IPackage p = packageStack.pop();
                            name = p.getName();
                        }

                        listener.visitClose(name, element);
                    }
                }

            } else if (nodePath.contains("xmi:Extension")
                    && (nodePath.contains("mdOwnedDiagrams")) && (nodePath.contains("mdOwnedViews"))) {
                if (nodePath.getCurrentNode().equalsIgnoreCase("mdElement")) {
                    // The loop walks the still-open mdElements from innermost to outermost, and
                    // each non-null id overwrites the last one. With open ids [a, null, c] (bottom
                    // to top), the popped association gets c and then a, so it ends with a, the
                    // outermost. With no enclosing ids it keeps its own.
                    XMIAssociation a = mdElementStack.pop();
                    for (int i = mdElementStack.size() - 1; i >= 0; i--) {
                        String elementId = mdElementStack.get(i).getElementId();
                        if ((mdElementStack.get(i).getElementId()) != null) {
                            a.setElementId(elementId);
                        }
                    }
                    this.listener.visitAssocitaion(a);
                } else if (nodePath.getCurrentNode().equalsIgnoreCase("text")) {
                    // Text inside an mdElement is stored on the innermost open association.
                    XMIAssociation e = mdElementStack.peek();
                    e.setText(buffer.toString());
                }
            }
        }

        // This check runs for any path, even outside the XMI root, so every ending templateBinding
        // resets the numbering to 1.
        if (nodePath.contains("packagedElement") && (nodePath.getCurrentNode().equalsIgnoreCase("templateBinding"))) {
            templatePos = 1;
        }
    }
}

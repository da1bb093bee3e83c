/*
 * Models one web-service definition as an editable tree. It holds keyed maps of bindings,
 * messages, port types and services, a list of imports per namespace URI, three namespace holders
 * and two type holders, and it sets itself as the parent of each child it accepts. A QName lookup
 * checks the local map first, then walks the imported definitions registered under that QName's
 * namespace URI, recursing through their own imports; the getAll methods merge local and imported
 * entries the same way. Each setter, add and remove method calls checkReadOnlyMode before touching
 * state, and readOnly pushes the mode down to the children before this object. toString renders
 * the tree as XML-like text, while equals, hashCode and clone compare, hash and deep-copy the
 * members field by field.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.ITypes;
import torvatra.model.webservice.wsdl.v12.IWebserviceImport;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * Implementation for {@link IDefinition}.
 */
public class DefinitionImpl extends AbstractWebserviceModelElementReferenceImpl implements IDefinition
{
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 187534989748600263L;

    /** The default common service name. */
    public static final String COMMON_SERVICE_NAME = "common";

    /** Member stores the encoding value. */
    private String encoding = "UTF-8";

    /** Member stores the baseURL value. */
    private String baseURL;

    /** Member stores the qname value. */
    private QName qname;

    /** Member stores the namespaces value. */
    private INamespaces namespaces;

    /** Member stores the typesNamespaces value. */
    private INamespaces typesNamespaces;

    /** Member stores the commonTypesNamespaces value. */
    private INamespaces commonTypesNamespaces;

    /** Member stores the bindings value. */
    private Map<QName, IBinding> bindings;

    /** Member stores the imports value. */
    private Map<String, List<IWebserviceImport>> imports;

    /** Member stores the messages value. */
    private Map<QName, IMessage> messages;

    /** Member stores the portTypes value. */
    private Map<QName, IPortType> portTypes;

    /** Member stores the services value. */
    private Map<QName, IService> services;

    /** Member stores the types value. */
    private ITypes types;

    /** Member stores the commonTypes value. */
    private ITypes commonTypes;

    /**
     * Ctor.
     *
     * @param name
     *            the name of the definition
     */
    public DefinitionImpl(String name)
    {
        // Only the types holder is created up front. The binding, import, message, port-type and
        // service maps stay null until their first add, so their getters can return null and
        // callers must test for it. The QName built from the name has an empty namespace URI, and
        // a null name makes the QName constructor throw IllegalArgumentException.
        super(name, null);
        qname = new QName(name);
        namespaces = null;
        typesNamespaces = null;
        commonTypesNamespaces = null;
        bindings = null;
        imports = null;
        messages = null;
        portTypes = null;
        services = null;
        types = new TypesImpl();
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getEncoding()
     */
    @Override
    public String getEncoding()
    {
        return encoding;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setEncoding(java.lang.String)
     */
    @Override
    public void setEncoding(String encoding)
    {
        // Setters and add/remove methods all start with checkReadOnlyMode, so the check runs
        // before any field is written.
        checkReadOnlyMode();
        this.encoding = encoding;
    }

    /**
     * Reports empty when each child map is either still null or holds nothing, and both type
     * holders answer false to hasTypes. Encoding, baseURL, the QName and the three namespace
     * holders are not consulted, so a definition that has only namespaces set still counts as
     * empty.
     */
    @Override
    public boolean isEmpty()
    {
        return    (bindings == null || bindings.isEmpty())
               && (imports == null || imports.isEmpty())
               && (messages == null || messages.isEmpty())
               && (portTypes == null || portTypes.isEmpty())
               && (services == null || services.isEmpty())
               && (types == null || !types.hasTypes())
               && (commonTypes == null || !commonTypes.hasTypes());
    }
    
    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getBaseURL()
     */
    @Override
    public String getBaseURL()
    {
        return baseURL;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setBaseURL(java.lang.String)
     */
    @Override
    public void setBaseURL(String baseURL)
    {
        checkReadOnlyMode();
        this.baseURL = baseURL;
    }

    /*
     * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#setName(java.lang.String)
     */
    @Override
    public void setName(String name)
    {
        checkReadOnlyMode();
        // Keeps the QName in step with the plain name. The new QName has no namespace, so
        // setName("Orders") followed by getQName() yields local part Orders with an empty
        // namespace URI.
        super.setName(name);
        qname = new QName(name);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getQName()
     */
    @Override
    public QName getQName()
    {
        return qname;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setQName(javax.xml.namespace.QName)
     */
    @Override
    public void setQName(QName qname)
    {
        checkReadOnlyMode();
        this.qname = qname;
        // The element name becomes QName.toString(): new QName("urn:x", "Orders") gives
        // "{urn:x}Orders", and a QName with an empty namespace gives just "Orders". A null
        // argument throws NullPointerException here after the field has already been set.
        super.setName(qname.toString());
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getNamespaces()
     */
    @Override
    public INamespaces getNamespaces()
    {
        return namespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setNamespaces(torvatra.model.webservice.wsdl.v12.INamespaces)
     */
    @Override
    public void setNamespaces(INamespaces namespaces)
    {
        checkReadOnlyMode();
        // setParent is called on the argument before the field is assigned, so a null argument
        // throws NullPointerException and the previous holder stays in place. setTypesNamespaces,
        // setCommonTypesNamespaces and setTypes follow the same order.
        namespaces.setParent(this);
        this.namespaces = namespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getTypesNamespaces()
     */
    @Override
    public INamespaces getTypesNamespaces()
    {
        return typesNamespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setTypesNamespaces(torvatra.model.webservice.wsdl.v12.INamespaces)
     */
    @Override
    public void setTypesNamespaces(INamespaces typesNamespaces)
    {
        checkReadOnlyMode();
        typesNamespaces.setParent(this);
        this.typesNamespaces = typesNamespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getCommonTypesNamespaces()
     */
    @Override
    public INamespaces getCommonTypesNamespaces()
    {
        return commonTypesNamespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setCommonTypesNamespaces(torvatra.model.webservice.wsdl.v12.INamespaces)
     */
    @Override
    public void setCommonTypesNamespaces(INamespaces commonTypesNamespaces)
    {
        checkReadOnlyMode();
        commonTypesNamespaces.setParent(this);
        this.commonTypesNamespaces = commonTypesNamespaces;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getCommonTypes()
     */
    @Override
    public ITypes getCommonTypes()
    {
        return commonTypes;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addCommonType(torvatra.model.webservice.wsdl.v12.IType)
     */
    @Override
    public void addCommonType(IType commonType)
    {
        checkReadOnlyMode();
        // The common-types holder is created lazily on first use, whereas types is created in the
        // constructor.
        if (commonTypes == null)
        {
            commonTypes = new TypesImpl();
        }
        // Every common type is filed under COMMON_SERVICE_NAME rather than under a name supplied
        // by the caller.
        commonTypes.addType(COMMON_SERVICE_NAME, commonType);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addBinding(torvatra.model.webservice.wsdl.v12.IBinding)
     */
    @Override
    public IBinding addBinding(IBinding binding)
    {
        checkReadOnlyMode();
        // A null binding is ignored and returns null without creating the map.
        if (binding == null)
        {
            return null;
        }
        if (bindings == null)
        {
            bindings = new NaturalOrderMap<QName, IBinding>();
        }
        // The map key is the binding's QName at the moment it is added. A second binding with an
        // equal QName replaces the first, and renaming a binding afterwards does not re-key it.
        // addMessage, addPortType and addService follow the same rules.
        binding.setParent(this);
        bindings.put(binding.getQName(), binding);
        return binding;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getBinding(javax.xml.namespace.QName)
     */
    @Override
    public IBinding getBinding(QName name)
    {
        // Searches in two stages. For {urn:b}B that is missing locally, only the imports listed
        // under "urn:b" are tried, in the order they were added. Each import's definition is asked
        // recursively, imports without a definition are skipped, and the first non-null hit ends
        // the loop. If that namespace has no import entry, the result is null.
        if (name == null)
        {
            return null;
        }
        IBinding result = null;
        if (bindings != null)
        {
            result = bindings.get(name);
        }
        if (result == null && name != null)
        {
            // find in imports
            List<IWebserviceImport> importList = getImports(name.getNamespaceURI());
            if (importList != null)
            {
                for (IWebserviceImport importDef : importList)
                {
                    IDefinition importedDef = importDef.getDefinition();
                    if (importedDef != null)
                    {
                        result = importedDef.getBinding(name);
                    }
                    if (result != null)
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#removeBinding(javax.xml.namespace.QName)
     */
    @Override
    public IBinding removeBinding(QName name)
    {
        checkReadOnlyMode();
        if (name == null)
        {
            return null;
        }
        if (bindings == null)
        {
            return null;
        }
        // Removes only from the local map; a binding reachable through an import is untouched, and
        // getBinding can still return it.
        return bindings.remove(name);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getBindings()
     */
    @Override
    public Map<QName, IBinding> getBindings()
    {
        // Returns the internal map itself, not a copy, and returns null before the first
        // addBinding. Entries put through it do not get the setParent call that addBinding makes.
        return bindings;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getAllBindings()
     */
    @Override
    public Map<QName, IBinding> getAllBindings()
    {
        // Builds a fresh HashMap, so the result has no guaranteed order and edits to it do not
        // reach this definition.
        Map<QName, IBinding> allBindings = new HashMap<QName, IBinding>();
        if (bindings != null)
        {
            allBindings.putAll(bindings);
        }

        // find in imports
        Map<String, List<IWebserviceImport>> importMap = getImports();
        // Local entries go in first and imported ones are merged after, so an imported entry with
        // an equal QName wins. For example, local {urn:a}X=b1 and imported {urn:a}X=b2 leave X
        // mapped to b2. Because each import contributes its own getAllBindings result, nested
        // imports are included at any depth.
        if (importMap != null)
        {
            for (List<IWebserviceImport> importList : importMap.values())
            {
                IWebserviceImport i;
                for (Iterator<IWebserviceImport> iitr = importList.iterator(); iitr.hasNext();)
                {
                    i = iitr.next();
                    IDefinition importedDef = i.getDefinition();
                    if (importedDef != null)
                    {
                        allBindings.putAll(importedDef.getAllBindings());
                    }
                }
            }
        }
        return allBindings;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addImport(torvatra.model.webservice.wsdl.v12.IWebserviceImport)
     */
    @Override
    public IWebserviceImport addImport(IWebserviceImport importDef)
    {
        checkReadOnlyMode();
        if (importDef == null)
        {
            return null;
        }
        if (imports == null)
        {
            // Imports are grouped into one list per namespace URI, keyed by the import's URI at
            // the moment it is added.
            imports = new NaturalOrderMap<String, List<IWebserviceImport>>();
        }
        String namespaceURI = importDef.getNamespaceURI();
        List<IWebserviceImport> importList = imports.get(namespaceURI);
        if (importList == null)
        {
            importList = new ArrayList<IWebserviceImport>();
            imports.put(namespaceURI, importList);
        }
        importDef.setParent(this);
        // Lists keep insertion order, which sets the search order in getBinding and the other
        // single lookups. Nothing prevents the same import from being added twice, and it is then
        // held twice.
        importList.add(importDef);
        return importDef;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#removeImport(torvatra.model.webservice.wsdl.v12.IWebserviceImport)
     */
    @Override
    public IWebserviceImport removeImport(IWebserviceImport importDef)
    {
        checkReadOnlyMode();
        if (importDef == null)
        {
            return null;
        }
        if (imports == null)
        {
            return null;
        }
        String namespaceURI = importDef.getNamespaceURI();
        List<IWebserviceImport> importList = imports.get(namespaceURI);
        IWebserviceImport removed = null;
        if (importList != null)
        {
            // List.remove drops only the first element equal to importDef. The per-namespace list
            // stays in the map even when it becomes empty, so getImports(uri) then returns an
            // empty list instead of null.
            if (importList.remove(importDef))
            {
                removed = importDef;
            }
        }
        return removed;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getImports(java.lang.String)
     */
    @Override
    public List<IWebserviceImport> getImports(String namespaceURI)
    {
        // A null URI and a definition with no imports yet both yield null. Otherwise the stored
        // list itself is returned, not a copy.
        if (namespaceURI == null)
        {
            return null;
        }
        if (imports == null)
        {
            return null;
        }
        return imports.get(namespaceURI);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getImports()
     */
    @Override
    public Map<String, List<IWebserviceImport>> getImports()
    {
        return imports;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addMessage(torvatra.model.webservice.wsdl.v12.IMessage)
     */
    @Override
    public IMessage addMessage(IMessage message)
    {
        checkReadOnlyMode();
        if (message == null)
        {
            return null;
        }
        if (messages == null)
        {
            messages = new NaturalOrderMap<QName, IMessage>();
        }
        message.setParent(this);
        messages.put(message.getQName(), message);
        return message;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getMessage(javax.xml.namespace.QName)
     */
    @Override
    public IMessage getMessage(QName name)
    {
        if (name == null)
        {
            return null;
        }
        IMessage result = null;
        if (messages != null)
        {
            result = messages.get(name);
        }
        // Same two-stage search as getBinding: the local map first, then recursively the
        // definitions imported under the name's namespace URI, stopping at the first hit.
        if (result == null && name != null)
        {
            // find in imports
            List<IWebserviceImport> importList = getImports(name.getNamespaceURI());
            if (importList != null)
            {
                for (IWebserviceImport importDef : importList)
                {
                    IDefinition importedDef = importDef.getDefinition();
                    if (importedDef != null)
                    {
                        result = importedDef.getMessage(name);
                    }
                    if (result != null)
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#removeMessage(javax.xml.namespace.QName)
     */
    @Override
    public IMessage removeMessage(QName name)
    {
        checkReadOnlyMode();
        if (name == null)
        {
            return null;
        }
        if (messages == null)
        {
            return null;
        }
        // Only the local map is changed; a message supplied by an import still resolves through
        // getMessage.
        return messages.remove(name);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getMessages()
     */
    @Override
    public Map<QName, IMessage> getMessages()
    {
        return messages;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setMessages(java.util.Map)
     */
    @Override
    public void setMessages(Map<QName, IMessage> messages)
    {
        checkReadOnlyMode();
        // Takes the caller's map instance as it is, without copying it and without calling
        // setParent on its messages. A null value is accepted, and hasMessages then reports false.
        this.messages = messages;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#hasMessages()
     */
    @Override
    public boolean hasMessages()
    {
        // A null map and an empty map both count as having no messages.
        if (messages == null || messages.isEmpty())
        {
            return false;
        }
        return true;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addPortType(torvatra.model.webservice.wsdl.v12.IPortType)
     */
    @Override
    public IPortType addPortType(IPortType portType)
    {
        checkReadOnlyMode();
        if (portType == null)
        {
            return null;
        }
        if (portTypes == null)
        {
            portTypes = new NaturalOrderMap<QName, IPortType>();
        }
        portType.setParent(this);
        portTypes.put(portType.getQName(), portType);
        return portType;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getPortType(javax.xml.namespace.QName)
     */
    @Override
    public IPortType getPortType(QName name)
    {
        if (name == null)
        {
            return null;
        }
        IPortType result = null;
        if (portTypes != null)
        {
            result = portTypes.get(name);
        }
        // Same two-stage search as getBinding, applied to port types.
        if (result == null && name != null)
        {
            // find in imports
            List<IWebserviceImport> importList = getImports(name.getNamespaceURI());
            if (importList != null)
            {
                for (IWebserviceImport importDef : importList)
                {
                    IDefinition importedDef = importDef.getDefinition();
                    if (importedDef != null)
                    {
                        result = importedDef.getPortType(name);
                    }
                    if (result != null)
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#removePortType(javax.xml.namespace.QName)
     */
    @Override
    public IPortType removePortType(QName name)
    {
        checkReadOnlyMode();
        if (name == null)
        {
            return null;
        }
        if (portTypes == null)
        {
            return null;
        }
        // Affects the local map only; imported port types stay reachable.
        return portTypes.remove(name);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getPortTypes()
     */
    @Override
    public Map<QName, IPortType> getPortTypes()
    {
        return portTypes;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getAllPortTypes()
     */
    @Override
    public Map<QName, IPortType> getAllPortTypes()
    {
        // Merges the same way as getAllBindings: a fresh HashMap, local entries first, then each
        // import's recursive result, with imported entries overwriting equal local keys.
        Map<QName, IPortType> allPortTypes = new HashMap<QName, IPortType>();
        if (portTypes != null)
        {
            allPortTypes.putAll(portTypes);
        }

        // find in imports
        Map<String, List<IWebserviceImport>> importMap = getImports();
        if (importMap != null)
        {
            for (List<IWebserviceImport> importList : importMap.values())
            {
                IWebserviceImport i;
                for (Iterator<IWebserviceImport> iitr = importList.iterator(); iitr.hasNext();)
                {
                    i = iitr.next();
                    IDefinition importedDef = i.getDefinition();
                    if (importedDef != null)
                    {
                        allPortTypes.putAll(importedDef.getAllPortTypes());
                    }
                }
            }
        }
        return allPortTypes;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#addService(torvatra.model.webservice.wsdl.v12.IService)
     */
    @Override
    public IService addService(IService service)
    {
        checkReadOnlyMode();
        if (service == null)
        {
            return null;
        }
        if (services == null)
        {
            services = new NaturalOrderMap<QName, IService>();
        }
        service.setParent(this);
        services.put(service.getQName(), service);
        return service;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getService(javax.xml.namespace.QName)
     */
    @Override
    public IService getService(QName name)
    {
        if (name == null)
        {
            return null;
        }
        IService result = null;
        if (services != null)
        {
            result = services.get(name);
        }
        // Same two-stage search as getBinding, applied to services.
        if (result == null && name != null)
        {
            // find in imports
            List<IWebserviceImport> importList = getImports(name.getNamespaceURI());
            if (importList != null)
            {
                for (IWebserviceImport importDef : importList)
                {
                    IDefinition importedDef = importDef.getDefinition();
                    if (importedDef != null)
                    {
                        result = importedDef.getService(name);
                    }
                    if (result != null)
                    {
                        break;
                    }
                }
            }
        }
        return result;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#removeService(javax.xml.namespace.QName)
     */
    @Override
    public IService removeService(QName name)
    {
        checkReadOnlyMode();
        if (name == null)
        {
            return null;
        }
        if (services == null)
        {
            return null;
        }
        // Affects the local map only; imported services stay reachable.
        return services.remove(name);
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getServices()
     */
    @Override
    public Map<QName, IService> getServices()
    {
        return services;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getAllServices()
     */
    @Override
    public Map<QName, IService> getAllServices()
    {
        // Merges like getAllBindings; an imported service with an equal QName replaces the local
        // one in the result.
        Map<QName, IService> allServices = new HashMap<QName, IService>();
        if (services != null)
        {
            allServices.putAll(services);
        }

        // find in imports
        Map<String, List<IWebserviceImport>> importMap = getImports();
        if (importMap != null)
        {
            for (List<IWebserviceImport> importList : importMap.values())
            {
                IWebserviceImport i;
                for (Iterator<IWebserviceImport> iitr = importList.iterator(); iitr.hasNext();)
                {
                    i = iitr.next();
                    IDefinition importedDef = i.getDefinition();
                    if (importedDef != null)
                    {
                        allServices.putAll(importedDef.getAllServices());
                    }
                }
            }
        }
        return allServices;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#setTypes(torvatra.model.webservice.wsdl.v12.ITypes)
     */
    @Override
    public void setTypes(ITypes types)
    {
        checkReadOnlyMode();
        types.setParent(this);
        this.types = types;
    }

    /*
     * @see torvatra.model.webservice.wsdl.v12.IDefinition#getTypes()
     */
    @Override
    public ITypes getTypes()
    {
        // Never null after construction unless replaced, since setTypes rejects null by throwing.
        return types;
    }

    /*
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The name attribute is written through QName.toString, so a namespaced qname prints as
        // {uri}local. The namespace block is indented with the string that
        // StringHelper.prepareString(12, " ") returns.
        StringBuilder buffer = new StringBuilder();
        String ident = StringHelper.prepareString(12, " ").toString();
        // first line
        buffer.append("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
        // header
        buffer.append("<definitions name=\"" + qname + "\"\n");
        if (namespaces != null)
        {
            buffer.append(StringHelper.getFormatedBlockString(ident, namespaces.toString(), -1, false, false, false));
            buffer.append("\n");
        }
        buffer.append(">\n");
        // Sections are written in this fixed order: bindings, imports, messages, port types,
        // services, types. Each child writes its own markup through toString. A section whose map
        // exists but is empty still adds one newline.
        if (bindings != null)
        {
            for (IBinding m : bindings.values())
            {
                buffer.append(m.toString());
            }
            buffer.append("\n");
        }
        if (imports != null)
        {
            // Imports are flattened across all namespace lists, keeping list order within each
            // namespace.
            for (List<IWebserviceImport> l : imports.values())
            {
                for (IWebserviceImport m : l)
                {
                    buffer.append(m.toString());
                }
            }
            buffer.append("\n");
        }
        if (messages != null)
        {
            for (IMessage m : messages.values())
            {
                buffer.append(m.toString());
            }
            buffer.append("\n");
        }
        if (portTypes != null)
        {
            for (IPortType m : portTypes.values())
            {
                buffer.append(m.toString());
            }
            buffer.append("\n");
        }
        if (services != null)
        {
            for (IService m : services.values())
            {
                buffer.append(m.toString());
            }
            buffer.append("\n");
        }
        if (types != null)
        {
            buffer.append(types.toString());
            buffer.append("\n");
        }
        buffer.append("</definitions>\n");
        return buffer.toString();
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Starts from super.hashCode() and folds in each non-null field as result = 1000003 *
        // result + fieldHash, with int overflow wrapping silently. For example, if the base gives
        // 1 and only encoding "UTF-8" (hash h) is set, the result is 1000003 + h modulo 2^32. Null
        // fields are skipped rather than folded in as zero.
        final int PRIME = 1000003;
        int result = super.hashCode();
        if (encoding != null)
        {
            result = PRIME * result + encoding.hashCode();
        }
        if (baseURL != null)
        {
            result = PRIME * result + baseURL.hashCode();
        }
        if (qname != null)
        {
            result = PRIME * result + qname.hashCode();
        }
        if (namespaces != null)
        {
            result = PRIME * result + namespaces.hashCode();
        }
        if (typesNamespaces != null)
        {
            result = PRIME * result + typesNamespaces.hashCode();
        }
        if (commonTypesNamespaces != null)
        {
            result = PRIME * result + commonTypesNamespaces.hashCode();
        }
        if (bindings != null)
        {
            result = PRIME * result + bindings.hashCode();
        }
        if (imports != null)
        {
            result = PRIME * result + imports.hashCode();
        }
        if (messages != null)
        {
            result = PRIME * result + messages.hashCode();
        }
        if (portTypes != null)
        {
            result = PRIME * result + portTypes.hashCode();
        }
        if (services != null)
        {
            result = PRIME * result + services.hashCode();
        }
        if (types != null)
        {
            result = PRIME * result + types.hashCode();
        }
        return result;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object oth)
    {
        if (this == oth)
        {
            return true;
        }
        if (!super.equals(oth))
        {
            return false;
        }
        // The cast relies on super.equals having returned true. An object of another class that
        // passed it would make this line throw ClassCastException.
        DefinitionImpl other = (DefinitionImpl)oth;

        // Each field is compared null-safely: two nulls match, but a null map and an empty map do
        // not, even though isEmpty treats them alike.
        if (encoding == null)
        {
            if (other.encoding != null)
            {
                return false;
            }
        }
        else if (!encoding.equals(other.encoding))
        {
            return false;
        }
        if (baseURL == null)
        {
            if (other.baseURL != null)
            {
                return false;
            }
        }
        else if (!baseURL.equals(other.baseURL))
        {
            return false;
        }
        if (qname == null)
        {
            if (other.qname != null)
            {
                return false;
            }
        }
        else if (!qname.equals(other.qname))
        {
            return false;
        }

        if (namespaces == null)
        {
            if (other.namespaces != null)
            {
                return false;
            }
        }
        else if (!namespaces.equals(other.namespaces))
        {
            return false;
        }

        if (typesNamespaces == null)
        {
            if (other.typesNamespaces != null)
            {
                return false;
            }
        }
        else if (!typesNamespaces.equals(other.typesNamespaces))
        {
            return false;
        }

        if (commonTypesNamespaces == null)
        {
            if (other.commonTypesNamespaces != null)
            {
                return false;
            }
        }
        else if (!commonTypesNamespaces.equals(other.commonTypesNamespaces))
        {
            return false;
        }

        if (bindings == null)
        {
            if (other.bindings != null)
            {
                return false;
            }
        }
        else if (!bindings.equals(other.bindings))
        {
            return false;
        }

        if (imports == null)
        {
            if (other.imports != null)
            {
                return false;
            }
        }
        else if (!imports.equals(other.imports))
        {
            return false;
        }

        if (messages == null)
        {
            if (other.messages != null)
            {
                return false;
            }
        }
        else if (!messages.equals(other.messages))
        {
            return false;
        }

        if (portTypes == null)
        {
            if (other.portTypes != null)
            {
                return false;
            }
        }
        else if (!portTypes.equals(other.portTypes))
        {
            return false;
        }

        if (services == null)
        {
            if (other.services != null)
            {
                return false;
            }
        }
        else if (!services.equals(other.services))
        {
            return false;
        }

        if (types == null)
        {
            if (other.types != null)
            {
                return false;
            }
        }
        else if (!types.equals(other.types))
        {
            return false;
        }
        return true;
    }

    @Override
    public DefinitionImpl clone()
    {
        // Starts from the base class copy, then replaces each member with its own copy. encoding
        // and baseURL are immutable Strings, so sharing them is enough.
        DefinitionImpl sym = (DefinitionImpl)super.clone();
        sym.encoding = encoding;
        sym.baseURL = baseURL;

        if (qname != null)
        {
            // Rebuilt from its namespace URI, local part and prefix, which gives an equal but
            // separate QName.
            sym.qname = new QName(qname.getNamespaceURI(), qname.getLocalPart(), qname.getPrefix());
        }

        if (namespaces != null)
        {
            sym.namespaces = namespaces.clone();
        }

        if (typesNamespaces != null)
        {
            sym.typesNamespaces = typesNamespaces.clone();
        }

        if (commonTypesNamespaces != null)
        {
            sym.commonTypesNamespaces = commonTypesNamespaces.clone();
        }

        if (messages != null)
        {
            // A fresh map means entries added to the copy never show up in the original.
            sym.messages = new NaturalOrderMap<QName, IMessage>();
            QName name;
            IMessage m;
            IMessage n;
            for (Iterator<QName> itr = messages.keySet().iterator(); itr.hasNext();)
            {
                name = itr.next();
                m = messages.get(name);
                n = m.clone();
                // Each clone is keyed by its own getQName() rather than by the old key, so the
                // copied map matches what the cloned children report.
                sym.messages.put(n.getQName(), n);
            }
        }

        if (bindings != null)
        {
            sym.bindings = new NaturalOrderMap<QName, IBinding>();
            QName name;
            IBinding m;
            IBinding n;
            for (Iterator<QName> itr = bindings.keySet().iterator(); itr.hasNext();)
            {
                name = itr.next();
                m = bindings.get(name);
                n = m.clone();
                sym.bindings.put(n.getQName(), n);
            }
        }

        if (imports != null)
        {
            // Each namespace gets a new list with every import cloned in the same order, so search
            // order in the copy matches the original.
            sym.imports = new NaturalOrderMap<String, List<IWebserviceImport>>();
            String name;
            List<IWebserviceImport> l;
            List<IWebserviceImport> nl;
            IWebserviceImport i;
            for (Iterator<String> itr = imports.keySet().iterator(); itr.hasNext();)
            {
                name = itr.next();
                l = imports.get(name);
                nl = new ArrayList<IWebserviceImport>();
                for (Iterator<IWebserviceImport> iitr = l.iterator(); iitr.hasNext();)
                {
                    i = iitr.next();
                    nl.add(i.clone());
                }
                sym.imports.put(name, nl);
            }
        }

        if (portTypes != null)
        {
            sym.portTypes = new NaturalOrderMap<QName, IPortType>();
            QName name;
            IPortType m;
            IPortType n;
            for (Iterator<QName> itr = portTypes.keySet().iterator(); itr.hasNext();)
            {
                name = itr.next();
                m = portTypes.get(name);
                n = m.clone();
                sym.portTypes.put(n.getQName(), n);
            }
        }

        if (services != null)
        {
            sym.services = new NaturalOrderMap<QName, IService>();
            QName name;
            IService m;
            IService n;
            for (Iterator<QName> itr = services.keySet().iterator(); itr.hasNext();)
            {
                name = itr.next();
                m = services.get(name);
                n = m.clone();
                sym.services.put(n.getQName(), n);
            }
        }

        // commonTypes is copied like types, so the clone holds its own common types holder.
        if (commonTypes != null)
        {
            sym.commonTypes = commonTypes.clone();
        }
        if (types != null)
        {
            // The types holder is cloned last, after all maps are copied.
            sym.types = types.clone();
        }
        return sym;
    }

    /*
     * @see torvatra.model.IModelElementReference#getReferences()
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        // The addReference calls made between initReferences and getInternalReferences decide what
        // the returned list holds. Null fields are passed to addReference unchanged.
        initReferences();
        // names are not part of the reference
        // empty strings are not part of the reference
        addReference(namespaces);
        addReference(typesNamespaces);
        addReference(commonTypesNamespaces);
        addReference(bindings);
        if (imports != null)
        {
            // The import map is not passed as one value; each namespace's list is added
            // separately.
            for (String name : imports.keySet())
            {
                addReference(imports.get(name));
            }
        }
        addReference(messages);
        addReference(portTypes);
        addReference(services);
        addReference(types);
        return getInternalReferences();
    }

    @Override
    public void readOnly()
    {
        // Children are switched over first, and super.readOnly runs last.
        readOnly(namespaces);
        readOnly(typesNamespaces);
        readOnly(commonTypesNamespaces);
        readOnly(bindings);
        if (imports != null)
        {
            for (String name : imports.keySet())
            {
                // Each import list is handed over through a raw Collection cast, one namespace at
                // a time.
                readOnly((Collection)imports.get(name));
            }
        }
        readOnly(messages);
        readOnly(portTypes);
        readOnly(services);
        readOnly(types);
        super.readOnly();
    }
}

package torvatra.model.oo.impl.xmi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;

/**
 * Maps the types of an XMI 2 document. Types of the model are registered under their XMI id;
 * references to them are created as {@link XMIDeclarationType} placeholders, extends and exceptions
 * are created per referenced id, and all are resolved by {@link #resolve(List, List)} at the end of
 * the document. Types of profiles are given as <code>::</code> paths (<code>referentPath</code>),
 * such as <code>UML Standard Profile::UML2 Metamodel::PrimitiveTypes::String</code> or
 * <code>Model::java::util::List</code>.
 */
public class DeclarationTypeMapping
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(DeclarationTypeMapping.class);

    /** The type of unresolved references if unknown types are corrected. */
    private static final String UNKNOWN_TYPE = "Object";

    /** The log information. */
    protected LogInformation logInfo;

    /** True to give unresolved references the type <code>Object</code>. */
    private final boolean forceCorrectUnknownTypes;

    /** The parser of type names. */
    private final DeclarationTypeParser declarationParser;

    /** The registered types by XMI id. */
    private final Map<String, IDeclarationType> registeredTypes;

    /** The references to resolve. */
    private final List<XMIDeclarationType> references;

    /** The extends by referenced XMI id. */
    private final Map<String, IExtends> extendsMapping;

    /** The exceptions by referenced XMI id. */
    private final Map<String, IException> exceptionMapping;

    /**
     * Constructor.
     * 
     * @param logInfo the log information
     * @param forceCorrectUnknownTypes true to give unresolved references the type <code>Object</code>
     */
    public DeclarationTypeMapping(LogInformation logInfo, boolean forceCorrectUnknownTypes)
    {
        this.logInfo = logInfo;
        this.forceCorrectUnknownTypes = forceCorrectUnknownTypes;
        this.declarationParser = new DeclarationTypeParser(logInfo);
        // ConcurrentHashMap rejects null keys and values, so ids used with these maps must not be
        // null.
        this.registeredTypes = new ConcurrentHashMap<String, IDeclarationType>();
        // A plain list in call order; resolve walks it once, in that order.
        this.references = new ArrayList<XMIDeclarationType>();
        this.extendsMapping = new ConcurrentHashMap<String, IExtends>();
        this.exceptionMapping = new ConcurrentHashMap<String, IException>();
    }

    /**
     * Creates a reference to a type of the model by its XMI id.
     * 
     * @param reference the XMI id of the type
     * @param association the XMI id of the association, or null
     * @return the reference, resolved by {@link #resolve(List, List)}
     */
    public IDeclarationType createDeclarationTypeReference(String reference, String association)
    {
        XMIDeclarationType type = new XMIDeclarationType(reference, association);
        // Every call adds a new placeholder, even for an id seen before; each one is resolved
        // separately.
        references.add(type);
        return type;
    }

    /**
     * Creates a type from a type name or a <code>::</code> path.
     * 
     * @param type the type name or path
     * @param referentType the kind of the referenced element (such as <code>PrimitiveType</code>), for the log
     * @param primitiveTypeFound true if the element was marked as primitive type
     * @return the type, or null for a blank name
     */
    public IDeclarationType createDeclarationType(String type, String referentType, boolean primitiveTypeFound)
    {
        if (type == null || type.trim().length() == 0)
        {
            return null;
        }
        String typeToParse = type;
        // Paths are reduced to type names, e.g. "Model::java::util::List" to "java.util.List". If
        // parseDataType finds nothing, e.g. for "UML Standard Profile::Foo", the last segment
        // "Foo" is used.
        if (type.indexOf("::") >= 0)
        {
            typeToParse = parseDataType(type);
            if (typeToParse == null)
            {
                typeToParse = type.substring(type.lastIndexOf("::") + 2);
            }
        }
        // An empty argument list is dropped: "List<>" becomes "List".
        if (typeToParse.endsWith("<>"))
        {
            typeToParse = typeToParse.substring(0, typeToParse.length() - 2);
        }
        // Mapping runs after the path is stripped, so "...::PrimitiveTypes::Integer" becomes
        // "Integer" and then "int".
        if (primitiveTypeFound)
        {
            typeToParse = toPrimitiveType(typeToParse);
        }
        // A parse failure does not abort reading; a plain type named by the unparsed text is
        // returned and a warning logged.
        try
        {
            IDeclarationType t = declarationParser.parseType(typeToParse);
            LOG.debug(logInfo, "Data type " + type + " (" + referentType + ") -> " + t);
            return t;
        }
        catch (ParseException e)
        {
            LOG.warn(logInfo, "Could not parse type " + type + ": " + e.getMessage());
            return new DeclarationTypeImpl(typeToParse);
        }
    }

    /**
     * Creates the extends of a type of the model by its XMI id; one instance per id.
     * 
     * @param reference the XMI id
     * @return the extends
     */
    public IExtends createExtends(String reference)
    {
        // One instance per id, so every use of the same id shares this extends and its
        // placeholder. A null id throws, since the map rejects null keys.
        IExtends result = extendsMapping.get(reference);
        if (result == null)
        {
            result = new ExtendsImpl(createDeclarationTypeReference(reference, null), null);
            extendsMapping.put(reference, result);
        }
        return result;
    }

    /**
     * Creates the exception of a type of the model by its XMI id; one instance per id.
     * 
     * @param reference the XMI id
     * @return the exception
     */
    public IException createException(String reference)
    {
        // Same rule as createExtends: shared per id, and the id must not be null.
        IException result = exceptionMapping.get(reference);
        if (result == null)
        {
            result = new ExceptionImpl(createDeclarationTypeReference(reference, null), null);
            exceptionMapping.put(reference, result);
        }
        return result;
    }

    /**
     * Binds a template parameter of an interface: the simple name of the bound type in the
     * interface name is replaced by its full qualified name.
     * 
     * @param i the interface
     * @param dataType the bound type as <code>::</code> path
     * @param referentType the kind of the bound element
     * @param templatePos the position of the template parameter (from 1)
     */
    public void registerInterfaceTemplateBinding(IType i, String dataType, String referentType, int templatePos)
    {
        // Example: "Model::com::x::Item" gives "com.x.Item", and the interface "List<Item>"
        // becomes "List<com.x.Item>". Nothing changes without a dot, with a dot at position 0, or
        // for java.lang types.
        String bound = (dataType == null) ? null : parseDataType(dataType);
        int idx = (bound == null) ? -1 : bound.lastIndexOf('.');
        if (idx <= 0 || bound.startsWith("java.lang."))
        {
            LOG.debug(logInfo, "(" + templatePos + ") Ignore template binding " + dataType + " of " + i.getName());
            return;
        }
        String simpleName = bound.substring(idx + 1);
        // Every occurrence of the simple name is replaced, also as part of a longer name.
        String name = i.getName().replace(simpleName, bound);
        LOG.debug(logInfo, "(" + templatePos + ") Template binding " + i.getName() + " -> " + name);
        i.setName(name);
    }

    /**
     * Binds a template parameter of an interface to a type of the model: the generic argument at
     * the position refers to the type of the given XMI id.
     * 
     * @param i the interface
     * @param reference the XMI id of the bound type, or null
     * @param templatePos the position of the template parameter (from 1)
     */
    public void registerInterfaceTemplateBindingType(IType i, String reference, int templatePos)
    {
        IGenericType g = i.getGenericType();
        // templatePos counts from 1; a missing id, generic type or argument list, or an
        // out-of-range position, only logs.
        if (reference == null || g == null || g.getTypeArguments() == null || templatePos < 1
            || templatePos > g.getTypeArguments().size())
        {
            LOG.debug(logInfo, "(" + templatePos + ") No generic argument to bind in " + i.getName() + " (" + reference + ")");
            return;
        }
        IGenericTypeArgument a = g.getTypeArguments().get(templatePos - 1);
        // The new placeholder is filled in later by resolve.
        a.setWildcardType(createDeclarationTypeReference(reference, null));
    }

    /**
     * Registers a type of the model under its XMI id; the first registration of an id counts.
     * 
     * @param t the type
     * @param reference the XMI id
     */
    public void registerType(IType t, String reference)
    {
        if (t == null || reference == null)
        {
            return;
        }
        // The first registration of an id wins; later ones are ignored.
        if (!registeredTypes.containsKey(reference))
        {
            // The name must not be blank, or createDeclarationType returns null, which the map
            // rejects.
            registeredTypes.put(reference, createDeclarationType(t.getFullqualifiedName(), null, false));
        }
    }

    /**
     * Resolves all references, extends and exceptions.
     * 
     * @param refs the referenced model repositories (for the log)
     * @param ignoreRootPathList the root paths that are ignored (for the log)
     */
    public void resolve(List<IModelRepositoryReference> refs, List<String> ignoreRootPathList)
    {
        // refs and ignoreRootPathList are only logged.
        LOG.debug(logInfo, "Resolve types (references: " + refs + ", ignored root paths: " + ignoreRootPathList + ")...");
        // Must run after all types are registered. A placeholder whose id is unknown keeps its XMI
        // id as type name, unless unknown types are corrected to Object.
        for (XMIDeclarationType t : references)
        {
            IDeclarationType type = registeredTypes.get(t.getReference());
            if (type == null)
            {
                if (forceCorrectUnknownTypes)
                {
                    LOG.warn(logInfo, "Could not resolve type " + t.getReference() + ", set to " + UNKNOWN_TYPE + ".");
                    type = new DeclarationTypeImpl(UNKNOWN_TYPE);
                }
                else
                {
                    LOG.warn(logInfo, "Could not resolve type " + t.getReference() + "!");
                }
            }
            // A null type leaves the placeholder unchanged.
            t.setModelElement(type);
        }
        // Exceptions are renamed only after the placeholders are resolved, since before that their
        // type name is the XMI id.
        for (IException ex : exceptionMapping.values())
        {
            if (ex.getType() != null && ex.getType().getType() != null)
            {
                ex.setName(ex.getType().getType());
            }
        }
    }

    /**
     * Converts a <code>::</code> path into a type name: in the UML standard profile only the part
     * after <code>PrimitiveTypes</code> or <code>datatypes</code> counts; elsewhere the first segment
     * (the model) and following <code>.jar</code> segments are dropped and the rest is joined by dots.
     * 
     * @param dataType the path
     * @return the type name or null
     */
    protected String parseDataType(String dataType)
    {
        // split drops trailing empty strings; parts[0] is the model or profile name and is never
        // part of the result. Example: "UML Standard Profile::UML2
        // Metamodel::PrimitiveTypes::String" gives "String".
        String[] parts = dataType.split("::");
        List<String> result = new ArrayList<String>();
        if ("UML Standard Profile".equalsIgnoreCase(parts[0].trim()))
        {
            boolean enabled = false;
            for (int i = 1; i < parts.length; i++)
            {
                if (enabled)
                {
                    result.add(parts[i].trim());
                }
                else
                {
                    // Once enabled it stays enabled; the marker segment itself is not kept.
                    enabled = "PrimitiveTypes".equalsIgnoreCase(parts[i].trim()) || "datatypes".equalsIgnoreCase(parts[i].trim());
                }
            }
        }
        else
        {
            int start = 1;
            // Only jar segments directly after the model are skipped:
            // "Model::lib.jar::java::util::List" gives "java.util.List". A segment starting with
            // ".jar" is kept, since the index must be above 0.
            while (start < parts.length && parts[start].indexOf(".jar") > 0)
            {
                start++;
            }
            for (int i = start; i < parts.length; i++)
            {
                result.add(parts[i].trim());
            }
        }
        // Null if nothing follows the model or marker, e.g. for a profile path without
        // PrimitiveTypes or datatypes.
        if (result.isEmpty())
        {
            return null;
        }
        return String.join(".", result);
    }

    /**
     * Maps the UML primitive type names to Java types.
     * 
     * @param type the type name
     * @return the Java type name
     */
    private static String toPrimitiveType(String type)
    {
        // The comparison is exact and case-sensitive; other names such as "String" are returned
        // unchanged.
        if ("Integer".equals(type))
        {
            return "int";
        }
        if ("Boolean".equals(type))
        {
            return "boolean";
        }
        if ("Real".equals(type))
        {
            return "double";
        }
        if ("UnlimitedNatural".equals(type))
        {
            return "long";
        }
        return type;
    }
}

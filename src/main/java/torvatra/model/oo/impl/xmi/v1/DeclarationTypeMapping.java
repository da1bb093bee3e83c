/*
 * Keeps the lookup tables that turn XMI type references into declaration types while a model file
 * is read, then patches them in one pass at the end. Extends and exception clauses, and any
 * reference whose target may not be known yet, get an XMIDeclarationType placeholder recorded
 * against its reference string. registerType maps each reference to the type built from a class's
 * qualified name and pushes that type on a stack, whose top the two template binding methods then
 * refine or replace. resolve has to run after all types are registered, since it swaps each
 * placeholder for whatever its reference maps to at that moment.
 */
package torvatra.model.oo.impl.xmi.v1;

import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.xmi.XMIDeclarationType;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.util.StringHelper;

public class DeclarationTypeMapping extends torvatra.model.oo.impl.xmi.DeclarationTypeMapping
{
    private static final Logger log = Logger.getLogger(DeclarationTypeMapping.class);

    /**
     * Turns a type name into a declaration type; used by createDeclarationType.
     */
    private DeclarationTypeParser declarationParser;

    /**
     * Every placeholder handed out by createDeclarationTypeReference, stored with the reference it
     * stands for; resolve walks this map to fill each one in.
     */
    private Map<XMIDeclarationType, String> referenceTypeMapping;

    /**
     * Reference to the declaration type it names; registerType only adds a reference that is not
     * yet present, while template binding may overwrite an entry.
     */
    private Map<String, IDeclarationType> declarationTypeMapping;

    /**
     * Reverse of declarationTypeMapping, used to find the reference of the type on top of the
     * stack when a template binding replaces that type.
     */
    private Map<IDeclarationType, String> typeReferenceMapping;

    /**
     * One shared IExtends per reference, so repeated extends of the same class reuse one object
     * and resolve updates it once.
     */
    private Map<String, IExtends> extendsMapping;

    /**
     * One shared IException per reference, kept and resolved the same way as the extends entries.
     */
    private Map<String, IException> exceptionMapping;

    /**
     * Types pushed by registerType; the template binding methods work on the top entry, so
     * registerType must come first or peek throws EmptyStackException.
     */
    private Stack<IDeclarationType> types;

    /**
     * Constructor.
     * 
     * @param logInfo the used log information.
     */
    public DeclarationTypeMapping(LogInformation logInfo)
    {
        super(logInfo, false);
        declarationParser = new DeclarationTypeParser(logInfo);
        // Concurrent maps reject null keys and values, so every reference and type stored in these
        // maps must be non-null.
        declarationTypeMapping = new ConcurrentHashMap<String, IDeclarationType>();
        referenceTypeMapping = new ConcurrentHashMap<XMIDeclarationType, String>();
        typeReferenceMapping = new ConcurrentHashMap<IDeclarationType, String>();
        extendsMapping = new ConcurrentHashMap<String, IExtends>();
        exceptionMapping = new ConcurrentHashMap<String, IException>();
        types = new Stack<IDeclarationType>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeclarationType createDeclarationTypeReference(String reference, String association)
    {
        XMIDeclarationType type = new XMIDeclarationType(reference, association);
        // Each placeholder is stored against its reference so that resolve can later point it at
        // the registered type.
        referenceTypeMapping.put(type, reference);
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeclarationType createDeclarationType(String type, String referentType, boolean primitiveTypeFound)
    {
        // Null or whitespace-only input yields null instead of a type.
        if ((type == null) || (type.trim().length() == 0))
        {
            return null;
        }
        else
        {
            // An XMI path such as Model::java::util::List becomes java.util.List; a plain name
            // without :: converts to null and is parsed as given.
            String typeToParse = parseXMIDataType(type);
            if (typeToParse == null)
            {
                typeToParse = type;
            }
            try
            {
                // A trailing empty diamond is dropped, so List<> is parsed as List.
                if (typeToParse.endsWith("<>"))
                {
                    typeToParse = typeToParse.substring(0, typeToParse.length() - 2);
                }
                IDeclarationType t = declarationParser.parseType(typeToParse);
                return t;
            }
            catch (ParseException e)
            {
                // On a parse failure the original input, not the converted path, becomes the name
                // of the returned type.
                log.error(logInfo, "Could not parse type: " + type + "!", e);
                IDeclarationType t = new DeclarationTypeImpl(type);
                return t;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IExtends createExtends(String reference)
    {
        // Cached per reference: a second call for the same reference returns the same object
        // without creating another placeholder.
        IExtends result = extendsMapping.get(reference);
        if (result != null)
        {
            return result;
        }

        // The extended class may not be registered yet, so a placeholder stands in until resolve
        // swaps in the real type.
        IDeclarationType extendsType = createDeclarationTypeReference(reference, null);
        result = new ExtendsImpl(extendsType, null);

        extendsMapping.put(reference, result);

        log.debug(logInfo, "Add extends type (" + reference + ", " + result.hashCode() + "): " + result.getType()
            + "(" + result.getType().hashCode() + ")");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IException createException(String reference)
    {
        IException result = exceptionMapping.get(reference);
        if (result != null)
        {
            return result;
        }

        // As with extends, a placeholder stands in for the thrown type until resolve runs.
        IDeclarationType excpetionType = createDeclarationTypeReference(reference, null);
        result = new ExceptionImpl(excpetionType, null);

        exceptionMapping.put(reference, result);

        log.debug(logInfo, "Add exception type (" + reference + ", " + result.hashCode() + "): " + result.getType()
            + "(" + result.getType().hashCode() + ")");

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerInterfaceTemplateBinding(IType i, String dataType, String referentType, int templatePos)
    {
        // A name without "::" yields null from the parser, so the raw name is used as given.
        String templateBindingType = parseXMIDataType(dataType);
        if (templateBindingType == null)
        {
            templateBindingType = dataType;
        }
        // Only package-qualified names go on: for java.util.List the package is java.util and the
        // simple name List, while a name with no dot, or one whose only dot is first, is ignored.
        int idx = templateBindingType.lastIndexOf('.');
        if (idx > 0)
        {
            String importPackage = templateBindingType.substring(0, idx);
            String typeToReplace = templateBindingType.substring(idx + 1);
            String name = i.getName();
            String oldName = name;
            // The binding refines the type most recently pushed by registerType; its reference is
            // looked up so the replacement can take over the same reference.
            IDeclarationType oldType = types.peek();
            log.debug(logInfo, "Register interface template bind (" + oldType + ")/" + templateBindingType + "...");
            String reference = typeReferenceMapping.get(oldType);

            // Bindings to java.lang types leave the interface, the maps and the stack unchanged.
            if (!importPackage.equals("java.lang"))
            {
                // The interface name is passed through StringHelper.replace to swap the simple
                // name for the qualified one, and the interface gets the template binding
                // stereotype, added at most once.
                name = StringHelper.replace(name, typeToReplace, templateBindingType);
                i.setName(name);
                IMetaDataReferences r = i.getMetaDataReferences();
                if (r == null)
                {
                    r = new MetaDataReferencesImpl();
                    i.setMetaDataReferences(r);
                }
                if (!r.hasStereotype(torvatra.model.oo.impl.xmi.XMIModelListener.TEMPLATE_BINDING))
                {
                    r.addStereotype(torvatra.model.oo.impl.xmi.XMIModelListener.TEMPLATE_BINDING);
                }
                // A new declaration type is built from the updated name; when the reference is not
                // yet mapped, a placeholder for the reference is used instead so resolve can fill
                // it in.
                IDeclarationType newType = createDeclarationType(i.getName(), null, false);
                if (reference == null)
                {
                    log.error(logInfo, "No type found to reference (" + reference + "):" + newType.toString() + "!");
                }
                else if (!declarationTypeMapping.containsKey(reference))
                {
                    newType = createDeclarationTypeReference(reference, null);
                }

                // Both directions are updated so later lookups and resolve see the new type, and
                // the stack top is replaced so later template bindings for this class act on the
                // same entry.
                typeReferenceMapping.put(newType, reference);
                declarationTypeMapping.put(reference, newType);

                types.pop();
                types.push(newType);
                log.debug(logInfo, "(" + templatePos + ") Add update type (" + reference + "): " + oldName + "("
                    + oldType + ") -> " + declarationTypeMapping.get(reference));
            }
            else
            {
                log.debug(logInfo, "(" + templatePos + ") Ignore type: " + oldName + " -> " + oldType);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerInterfaceTemplateBindingType(IType i, String reference, int templatePos)
    {
        // Works on the type pushed by the latest registerType; templatePos counts from 1 and picks
        // a generic type argument of that type.
        IDeclarationType currentType = types.peek();
        String oldType = "" + currentType.getType();
        String fullName = i.getFullqualifiedName();
        // Without a reference only the first template position is handled, by qualifying the
        // argument's bare type name with the interface's package.
        if (reference == null)
        {
            // TYPE without a referenced head type
            String packageName = i.getPackageName();
            if (templatePos <= 1)
            {
                if (currentType.getGenericType() != null)
                {
                    IGenericType g = currentType.getGenericType();
                    if (g.getTypeArguments() != null)
                    {
                        IGenericTypeArgument a = g.getTypeArguments().get(templatePos - 1);
                        IDeclarationType w = a.getWildcardType();
                        // Arguments of the ANY kind have nothing to qualify and are left as they
                        // are.
                        if (IGenericTypeArgument.GenericEnumType.ANY.equals(a.getGenericEnumType()))
                        {
                            log.debug(logInfo, "(" + templatePos + ") Any generic type (" + reference + "): "
                                + oldType + " -> " + currentType);
                        }
                        else
                        {
                            // Only a bare name without a dot is qualified; a name that already
                            // holds a package, or a missing name, is left alone.
                            if ((fullName != null) && (w.getType() != null) && (w.getType().indexOf('.') < 0))
                            {
                                // Nothing is set when the package name ends with a dot.
                                if (!packageName.endsWith("."))
                                {
                                    // String, Object and the boxed primitive wrappers stay
                                    // unqualified; any other bare name gets the package prefix, so
                                    // with package a.b the name Foo becomes a.b.Foo.
                                    if ("String".equals(w.getType()) || "Boolean".equals(w.getType())
                                        || "Character".equals(w.getType()) || "Byte".equals(w.getType())
                                        || "Short".equals(w.getType()) || "Integer".equals(w.getType())
                                        || "Long".equals(w.getType()) || "Float".equals(w.getType())
                                        || "Double".equals(w.getType()) || "Object".equals(w.getType()))
                                    {
                                        a.setWildcardType(createDeclarationType(w.getType(), null, false));
                                    }
                                    else
                                    {
                                        a.setWildcardType(createDeclarationType(packageName + "." + w.getType(), null,
                                            false));
                                    }
                                    log.debug(logInfo, "(" + templatePos + ") Set2 type (" + reference + "): " + oldType
                                        + " -> " + currentType);
                                }
                            }
                            else
                            {
                                log.debug(logInfo, "(" + templatePos + ") No type found to reference (" + reference
                                    + "): " + fullName + " [" + oldType + "]");
                            }
                        }
                    }
                    else
                    {
                        log.error(logInfo, "No generic type arguments to reference (" + reference + "): " + fullName
                                + " [" + oldType + "]");
                    }
                }
                else
                {
                    log.error(logInfo, "No generic type found to reference (" + reference + "): " + fullName + " ["
                            + oldType + "]");
                }
            }
            log.debug(logInfo, "(" + templatePos + ") Set type (" + reference + "): " + oldType + " -> " + currentType
                + " (package:" + packageName + ")");

            return;
        }

        // With a reference, the argument takes the type registered for it, or a fresh placeholder
        // that resolve fills in later.
        IDeclarationType t = declarationTypeMapping.get(reference);
        if ((t == null) && (reference != null))
        {
            t = createDeclarationTypeReference(reference, null);
        }
        if (currentType.getGenericType() != null)
        {
            IGenericType g = currentType.getGenericType();
            if (g.getTypeArguments() != null)
            {
                IGenericTypeArgument a = g.getTypeArguments().get(templatePos - 1);
                IDeclarationType w = a.getWildcardType();
                // As in the branch above, only an argument whose type is a bare unqualified name
                // is replaced.
                if ((t == null) || (w.getType() == null) || (w.getType().indexOf('.') >= 0))
                {
                    log.debug(logInfo, "(" + templatePos + ") No type found to reference (" + reference + "): "
                        + fullName + " [" + oldType + "]");
                }
                else
                {
                    a.setWildcardType(t);
                    log.debug(logInfo, "(" + templatePos + ") Set type (" + reference + "): " + oldType + " -> "
                        + currentType);
                }
            }
            else
            {
                log.error(logInfo, "No generic type arguments to reference (" + reference + "): " + fullName + " ["
                        + oldType + "]");
            }
        }
        else
        {
            log.error(logInfo, "No generic type found to reference (" + reference + "): " + fullName + " [" + oldType
                    + "]");
        }
        log.debug(logInfo, "Add update type (" + reference + ", " + templatePos + "): " + oldType + " -> "
            + currentType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerType(IType t, String reference)
    {
        // The type is built from the class's qualified name; the map lookups on it rely on the
        // declaration type's equals and hashCode.
        IDeclarationType type = createDeclarationType(t.getFullqualifiedName(), null, false);
        // The two checks warn when the maps disagree: a new reference whose type is already
        // mapped, or a known reference whose type is not.
        if (!declarationTypeMapping.containsKey(reference))
        {
            if (typeReferenceMapping.containsKey(type))
            {
                log.warn(logInfo, "Error: " + type + ", " + reference);
            }
        }
        else
        {
            if (!typeReferenceMapping.containsKey(type))
            {
                log.warn(logInfo, "Error: " + type + ", " + reference);
            }
        }

        // Pushing here sets the target for the template binding calls that follow for this class.
        types.push(type);
        // The type is mapped to its latest reference, but an existing reference keeps the type
        // first registered for it.
        typeReferenceMapping.put(type, reference);
        log.debug(logInfo, "Add " + type + ", " + reference);
        if (!declarationTypeMapping.containsKey(reference))
        {
            declarationTypeMapping.put(reference, type);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resolve(List<IModelRepositoryReference> refs, List<String> ignoreRootPathList)
    {
        // resolve types
        log.debug(logInfo, "Resolve types...");
        // Raises the log nesting for the three passes; it is lowered again at the end.
        log.increaseHierarchyLevel(logInfo);
        IDeclarationType type = null;
        // Every placeholder is pointed at its reference's mapped type, or at null with a warning
        // when none was registered.
        for (XMIDeclarationType t : referenceTypeMapping.keySet())
        {
            String reference = referenceTypeMapping.get(t);
            type = declarationTypeMapping.get(reference);
            if (type != null)
            {
                log.debug(logInfo, "Resolved type " + reference + " to " + type + "(" + type.hashCode() + ")");
            }
            else
            {
                log.warn(logInfo, "Could not resolve type " + reference);
            }
            t.setModelElement(type);
        }

        // resolve extends
        IExtends e;
        for (String reference : extendsMapping.keySet())
        {
            e = extendsMapping.get(reference);
            // Only extends entries still holding a placeholder are changed, so entries already
            // resolved are left alone.
            if (e.getType() instanceof XMIDeclarationType)
            {
                type = declarationTypeMapping.get(reference);
                e.setType(type);
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Resolved extend type " + reference + " to " + e + "(" + type.hashCode() + ")");
                }
            }
        }

        // resolve exception
        IException ex;
        for (String reference : exceptionMapping.keySet())
        {
            ex = exceptionMapping.get(reference);
            if (ex.getType() instanceof XMIDeclarationType)
            {
                type = declarationTypeMapping.get(reference);
                // Unmapped exceptions keep their placeholder; resolved ones also take the type's
                // name as their own.
                if (type == null)
                {
                    log.warn(logInfo, "Could not resolve exception type " + reference);
                    continue;
                }
                ex.setType(type);
                ex.setName(type.getType());
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Resolved exception type " + reference + " to " + ex + "(" + type.hashCode()
                        + ")");
                }
            }
        }

        log.decreaseHierarchyLevel(logInfo);
    }

    /**
     * Converts the XMI datatype.
     * 
     * @param dataType the data type.
     * @return the parsed data type or null.
     */
    public static String parseXMIDataType(String dataType)
    {
        // Returns null when no type name can be taken from the path; dataType must be non-null
        // because it is split directly.
        String type = null;
        String dataTypeInfo[] = dataType.split("::");
        if ((dataTypeInfo != null) && (dataTypeInfo.length > 0))
        {
            // The full path of the UML kernel Element, compared without regard to case, maps to
            // Object.
            if ("UML Standard Profile::UML2 Metamodel::Classes::Kernel::Element"
                .equalsIgnoreCase(dataType))
            {
                type = "Object";
            }
            else if (!"UML Standard Profile".equalsIgnoreCase(dataTypeInfo[0]))
            {
                // Outside the standard profile the first segment is dropped, as are following
                // segments containing .jar after their first character; the rest join with dots,
                // so Model::rt.jar::java::lang::String gives java.lang.String and a single segment
                // gives null.
                int startIdx = 1;
                for (int i = startIdx; i < dataTypeInfo.length; i++)
                {
                    int idx = dataTypeInfo[i].indexOf(".jar");
                    if (idx > 0)
                    {
                        startIdx++;
                    }
                    else
                    {
                        break;
                    }
                }
                for (int i = startIdx; i < dataTypeInfo.length; i++)
                {
                    if (type == null)
                    {
                        type = "";
                    }
                    else
                    {
                        type += ".";
                    }
                    type += dataTypeInfo[i];
                }
            }
            else
            {
                // Inside the standard profile, segments are taken only after one named
                // PrimitiveTypes or datatypes, so UML Standard Profile::UML2
                // Metamodel::PrimitiveTypes::Integer gives Integer, and a path without that marker
                // gives null.
                boolean enabled = false;
                for (int i = 1; i < dataTypeInfo.length; i++)
                {
                    if (!enabled)
                    {
                        enabled =
                            "PrimitiveTypes".equalsIgnoreCase(dataTypeInfo[i])
                                || "datatypes".equalsIgnoreCase(dataTypeInfo[i]);
                    }
                    else
                    {
                        if (type == null)
                        {
                            type = "";
                        }
                        else
                        {
                            type += ".";
                        }
                        type += dataTypeInfo[i];
                    }
                }
            }
            log.debug("Data type: " + dataType + " --> " + type);
        }

        return type;
    }
}

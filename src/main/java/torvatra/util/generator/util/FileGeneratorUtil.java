package torvatra.util.generator.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IType;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;
import torvatra.util.generator.GeneratorConfig;

/**
 * Util class, which handles special, often used operations.
 */
public class FileGeneratorUtil
{
    private static Logger log = Logger.getLogger(FileGeneratorUtil.class);

    /**
     * Hide default constructor
     */
    private FileGeneratorUtil()
    {
        // empty constructor
    }

    /**
     * Creates a method name by given header and trailer. It is connected to following: headerAttributeNameUpperCase
     * 
     * @param header the header of the method
     * @param trailer the trailer/attributename
     * @return the correctly formatted method name
     */
    public static String createMethodName(String header, String trailer)
    {
        // A null header leaves just the capitalised trailer.
        String result = "";

        if (header != null)
        {
            result += header;
        }
        // The header is used unchanged and only the first letter of the trailer is raised, so
        // "get" and "name" give "getName".
        result += StringHelper.changeFirstLetterToUpperCase(trailer);

        return result;
    }

    /**
     * Creates the name of the getter method. It handles following prefixes: get.
     * 
     * @param attributeName the name of the attribute
     * @return the getter method name for the attribute
     */
    public static String createGetterMethodName(String attributeName)
    {
        return FileGeneratorUtil.createMethodName("get", attributeName);
    }

    /**
     * Creates the name of the setter method. It handles following prefixes: set.
     * 
     * @param attributeName the name of the attribute
     * @return the setter method name for the attribute
     */
    public static String createSetterMethodName(String attributeName)
    {
        return FileGeneratorUtil.createMethodName("set", attributeName);
    }

    /**
     * Handles a type of a given type-name.
     * 
     * @param logInfo the log message
     * @param typeName the name of the type to search
     * @param resolver the dependency resolver
     * @return true if the type-search was successfully; else false
     */
    public static boolean containsType(LogInformation logInfo, String typeName, IDependencyResolver<ICompilationUnit> resolver)
    {
        // A type counts as present when at least one interface, class or enum has exactly this
        // full name.
        List<IType> types = FileGeneratorUtil.searchTypes(logInfo, typeName, resolver);
        if (types != null && !types.isEmpty())
        {
            return true;
        }

        return false;
    }

    /**
     * Searches the classes which defines a type with given typeName.
     * 
     * @param logInfo the log message
     * @param typeName the name of the searching type
     * @param resolver the dependency resolver
     * @return the list of classes which defines the type; empty-list if none type is found
     */
    public static List<IType> searchTypes(LogInformation logInfo, String typeName, IDependencyResolver<ICompilationUnit> resolver)
    {
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Search type: " + typeName);
        }

        // The result is never null, so callers only need the empty check.
        List<IType> result = new ArrayList<IType>();

        try
        {
            List<ICompilationUnit> units = resolver.resolve(typeName);
            if (units != null && units.size() > 0)
            {
                for (ICompilationUnit u : units)
                {
                    // Only units whose full name equals the searched name are inspected; other
                    // units returned by the resolver are ignored.
                    if (u.getFullQualifiedName().equals(typeName))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug(logInfo, "Found!");
                        }

                        if (log.isDebugEnabled())
                        {
                            log.debug(logInfo, "Check class " + u.getFullQualifiedName());
                        }
                        // A unit may declare interfaces, classes and enums; every one matching the
                        // full name is added, so the result can hold more than one type.
                        if (u.getInterfaces() != null)
                        {
                            for (IInterface i : u.getInterfaces())
                            {
                                if (i.getFullqualifiedName().equals(typeName))
                                {
                                    if (log.isDebugEnabled())
                                    {
                                        log.debug(logInfo, "Found interface!");
                                    }
                                    result.add(i);
                                }
                            }
                        }

                        if (u.getClasses() != null)
                        {
                            for (IClass c : u.getClasses())
                            {
                                if (c.getFullqualifiedName().equals(typeName))
                                {
                                    if (log.isDebugEnabled())
                                    {
                                        log.debug(logInfo, "Found class!");
                                    }
                                    result.add(c);
                                }
                            }
                        }

                        if (u.getEnumerations() != null)
                        {
                            for (IEnum e : u.getEnumerations())
                            {
                                if (e.getFullqualifiedName().equals(typeName))
                                {
                                    if (log.isDebugEnabled())
                                    {
                                        log.debug(logInfo, "Found enumeration!");
                                    }
                                    result.add(e);
                                }
                            }
                        }

                    }
                }
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "No types found!");
                }
            }

        }
        catch (RuntimeException e)
        {
            // A runtime failure in the resolver is only logged; the caller then gets whatever was
            // collected so far, possibly an empty list.
            log.debug(logInfo, "Could not search methods: " + e.getMessage(), e);
        }

        log.decreaseHierarchyLevel(logInfo);
        return result;
    }

    /**
     * Handles a method of a given method-name.
     * 
     * @param logInfo the log message
     * @param classElement the type(classElement class itself) of the original content
     * @param name the name of the method to search
     * @param resolver the dependency resolver
     * @return true if the method-search was successfully; else false
     */
    public static boolean containsMethod(LogInformation logInfo, IType classElement, String name, IDependencyResolver<ICompilationUnit> resolver)
    {
        // Any non-empty match in the type or its super types counts, even if several overloads
        // exist.
        List<IMethod> methods = FileGeneratorUtil.searchMethods(logInfo, classElement, name, resolver);
        if (methods != null && !methods.isEmpty())
        {
            return true;
        }

        return false;
    }

    /**
     * Searches a method with given methodName. Returns the methods or null if nothing was found.
     * 
     * @param logInfo the log message
     * @param classElement the original content of the the file
     * @param methodName the name of the searching method
     * @param resolver the dependency resolver
     * @return the list of methods or null if nothing was found
     */
    public static List<IMethod> searchMethods(LogInformation logInfo, IType classElement, String methodName, IDependencyResolver<ICompilationUnit> resolver)
    {
        String name = methodName;
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Search method(s): " + name + "(?) in " + classElement.getName());
        }
        log.increaseHierarchyLevel(logInfo);

        // check type itself
        List<IMethod> methods = classElement.getMethods(name);
        // Methods declared on the type itself take priority over anything inherited.
        if (methods != null && !methods.isEmpty())
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Method " + name + " found in current class " + classElement.getFullqualifiedName());
            }
            log.decreaseHierarchyLevel(logInfo);
            // The hierarchy level raised above is lowered on every return path so the log
            // indentation stays balanced.
            return methods;
        }

        // check extends
        List<IExtends> exts = classElement.getExtends();
        if (exts == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "No extends, nothing to do.");
            }
            log.decreaseHierarchyLevel(logInfo);
            return null;
        }

        IImportList importList = null;
        try
        {
            ICompilationUnit comp = (ICompilationUnit) classElement.getParent();
            String packageName = comp.getPackageName();
            if (comp != null)
            {
                importList = comp.getImports();
            }

            String extendName;

            for (IExtends e : exts)
            {
                // The raw type name counts: ArrayList for ArrayList<String>.
                String rawName = e.getName().replaceFirst("<.*$", "");
                extendName = null;
                // try to resolve via import
                if (importList != null)
                {
                    IImport imp = importList.get(rawName);
                    if (imp != null)
                    {
                        extendName = imp.getName();
                    }
                }

                if (extendName == null)
                {
                    // Without a matching import the super type is assumed to live in the same
                    // package as the searching type.
                    extendName = packageName + "." + rawName;
                }

                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Resolve " + extendName + " (" + resolver.getClass().getName() + ")");
                }
                List<ICompilationUnit> units = resolver.resolve(extendName);
                if (units != null && units.size() > 0)
                {
                    for (ICompilationUnit u : units)
                    {
                        // Reaching a unit with the same simple name as the searched type stops the
                        // scan of this extends entry, which keeps a type that resolves to itself
                        // from recursing without end.
                        if (u.getName().equals(classElement.getName()))
                        {
                            if (log.isDebugEnabled())
                            {
                                log.debug(logInfo, "Found!");
                            }
                            // continue with the next extends
                            break;
                        }
                        if (log.isDebugEnabled())
                        {
                            log.debug(logInfo, "Check class " + u.getFullQualifiedName());
                        }
                        if (u.getClasses() != null)
                        {
                            for (IClass c : u.getClasses())
                            {
                                // The recursion walks up the hierarchy depth first; the first
                                // superclass with a method of this name wins, and later extends
                                // entries are not searched.
                                methods = FileGeneratorUtil.searchMethods(logInfo, c, name, resolver);
                                if (methods != null && !methods.isEmpty())
                                {
                                    if (log.isDebugEnabled())
                                    {
                                        log.debug(logInfo, "Method " + name + " found in " + c.getFullqualifiedName());
                                    }
                                    log.decreaseHierarchyLevel(logInfo);
                                    return methods;
                                }
                            }
                        }
                    }
                }
                else
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug(logInfo, "No compilation units found!");
                    }

                }
            }

            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Method " + name + " not found, give up.");
            }
        }
        catch (RuntimeException e)
        {
            log.debug(logInfo, "Could not search methods: " + e.getMessage(), e);
        }

        log.decreaseHierarchyLevel(logInfo);
        return null;
    }

    /**
     * Searches the base constructors. Returns the imports of the compilation unit and its constructors.
     * 
     * @param logInfo the log message
     * @param classElement the original content of the the file
     * @param resolver the dependency resolver
     * @return the imports and the list of constructors or null if nothing was found
     */
    public static KeyValueHolder<IImportList, List<IConstructor>> searchConstructors(LogInformation logInfo, IClass classElement, IDependencyResolver<ICompilationUnit> resolver)
    {
        // check extends
        List<IExtends> exts = classElement.getExtends();
        // A class without an extends list has no base constructors, so null is returned.
        if (exts == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "No extends, nothing to do.");
            }
            log.decreaseHierarchyLevel(logInfo);
            return null;
        }

        IImportList importList = null;
        ICompilationUnit comp = (ICompilationUnit) classElement.getParent();
        String packageName = comp.getPackageName();
        if (comp != null)
        {
            importList = comp.getImports();
        }

        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Imports: " + importList + ".");
        }

        String extendName;

        for (IExtends e : exts)
        {
            // The raw type name counts: ArrayList for ArrayList<String>.
            String rawName = e.getName().replaceFirst("<.*$", "");
            String importName = null;
            extendName = null;
            // try to resolve via import
            if (importList != null)
            {
                IImport imp = importList.get(rawName);
                if (imp != null)
                {
                    importName = imp.getName();
                    extendName = importName;
                }
            }

            if (extendName == null)
            {
                extendName = packageName + "." + rawName;
            }

            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Resolve " + extendName + " (" + resolver.getClass().getName() + ")");
            }
            List<ICompilationUnit> units = resolver.resolve(extendName);

            // The java.lang fallback is tried only when nothing resolved and the name did not come
            // from an import, because an imported name is already fully qualified.
            if ((units == null || units.size() == 0) && (importName == null || importName.trim().length() == 0))
            {
                // try to resolve the data from java.lang
                extendName = "java.lang." + rawName;

                log.debug(logInfo, "Try again to resolve " + extendName + " (" + resolver.getClass().getName() + ")");
                units = resolver.resolve(extendName);
            }

            if (units != null && units.size() > 0)
            {
                for (ICompilationUnit u : units)
                {
                    // A unit with the same simple name as the class itself ends the scan for this
                    // extends entry.
                    if (u.getName().equals(classElement.getName()))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug(logInfo, "Found!");
                        }
                        break;
                    }

                    if (log.isDebugEnabled())
                    {
                        log.debug(logInfo, "Check class " + u.getFullQualifiedName());
                    }

                    // check class
                    if (u.getClasses() != null)
                    {
                        for (IClass c : u.getClasses())
                        {
                            if (log.isDebugEnabled())
                            {
                                log.debug(logInfo, "Search constructor(s) in " + classElement.getName());
                            }
                            log.increaseHierarchyLevel(logInfo);

                            List<IConstructor> ctrs = c.getConstructors();
                            // The first class in the unit that has any constructors is taken; a
                            // class without constructors is passed over for the next one.
                            if (ctrs != null && !ctrs.isEmpty())
                            {
                                if (log.isDebugEnabled())
                                {
                                    log.debug(logInfo, "Constructor(s) found in current class " + classElement.getFullqualifiedName());
                                }
                                log.decreaseHierarchyLevel(logInfo);
                                // The imports of the super class are returned together with its
                                // constructors so that generated code can import the types used in
                                // their signatures.
                                return new KeyValueHolder<IImportList, List<IConstructor>>(u.getImports(), ctrs);
                            }
                        }
                    }
                }
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "No compilation units found!");
                }

            }
        }
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Constructor not found, give up.");
        }
        log.decreaseHierarchyLevel(logInfo);
        return null;
    }

    /**
     * Creates the name of the abstract super class from the configured header and trailer and the last part of the
     * package name.
     * 
     * @param config the generator configuration
     * @param packageName the package name
     * @return the name of the abstract super class
     */
    public static String createAbstractSuperClassName(GeneratorConfig config, String packageName)
    {
        String classNameHeader = "Abstract";
        String classNameTrailer = "";

        if (config != null)
        {
            // get prepared super class name
            classNameHeader = config.getProperty("javaGenerator.superClassHeaderName", "Abstract");
            classNameTrailer = config.getProperty("javaGenerator.superClassTrailerName", "");
        }

        // get super class name
        String baseName = StringHelper.changeFirstLetterToUpperCase(classNameHeader);

        // Without a package name the result is header plus trailer, for example "Abstract" with an
        // empty trailer.
        if (packageName != null && packageName.length() > 0)
        {
            String name = cutPackageName(packageName);
            if (name != null && name.length() > 0)
            {
                baseName += StringHelper.changeFirstLetterToUpperCase(name);
            }
            // The trailer is appended only when the last package segment differs from it ignoring
            // case, so a segment equal to the trailer is not written twice. Example: header
            // "Abstract", trailer "Dao", package "a.b.dao" gives "AbstractDao" rather than
            // "AbstractDaoDao".
            if (name == null || !name.equalsIgnoreCase(classNameTrailer))
            {
                baseName += StringHelper.changeFirstLetterToUpperCase(classNameTrailer);
            }
        }
        else
        {
            baseName += StringHelper.changeFirstLetterToUpperCase(classNameTrailer);
        }

        if (config != null)
        {
            // prepare the name
            baseName = config.prepareName(baseName);
        }
        return baseName;
    }

    /**
     * Cuts package name, e.g. test.vo.entry.Name<xy> return Name<xy>.
     * 
     * @param className the package name
     * @return the name without package path
     */
    public static String cutPackageName(String className)
    {
        // Null or empty input gives an empty string rather than null.
        if (className == null || className.length() == 0)
        {
            return "";
        }

        int index = className.lastIndexOf(46);
        // The index must be above zero, so a name whose only separator is the first character is
        // returned unchanged.
        if (index > 0)
        {
            return className.substring(index + 1);
        }

        return className;
    }

    /**
     * Appends a prefix/suffix.
     * 
     * @param name the original-name
     * @param appender the string which should be append to the original-name
     * @return the appended name
     */
    public static String appendString(String name, String appender)
    {
        // An empty or missing name yields an empty string even when the appender is not empty.
        if (name == null || name.length() == 0)
        {
            return "";
        }

        StringBuffer changedName = new StringBuffer(name);
        return changedName.append(appender).toString();

    }

    /**
     * Sometimes are class-names after packages.
     * 
     * @param name the name with the concated name
     * @return the pure name
     */
    public static String cutClassNameFromPackage(String name)
    {
        return cutName(name, 46);
    }

    /**
     * Sometimes are methods-names after class names.
     * 
     * @param name the name with the concated name
     * @return the pure name
     */
    public static String cutMethodNameFromClass(String name)
    {
        // Everything after the last "@" is removed and the part before it is returned.
        return cutName(name, 64/*@*/);
    }

    /**
     * Creates a static final string from the current name. It sets each separator in front of an uppercase letter and
     * changes all to uppercase letter.
     * 
     * @param name the name
     * @return the formated name
     */
    public static String formatToStaticFinalName(String name)
    {
        StringBuffer staticFinalName = new StringBuffer(name);
        char[] dist = new char[staticFinalName.length()];
        staticFinalName.getChars(0, staticFinalName.length(), dist, 0);

        // Find all upper cases and take the x position
        Collection<Integer> offsets = new ArrayList<Integer>();
        for (int i = 0; i < dist.length; i++)
        {
            // The first character is skipped even when upper case, so a leading capital never gets
            // an underscore in front of it.
            if (Character.isUpperCase(dist[i]) && i > 0)
            {
                offsets.add(i);
            }
        }

        // set separator in front of position
        int occurence = 0;
        Integer offset;
        for (Iterator iter = offsets.iterator(); iter.hasNext();)
        {
            offset = (Integer) iter.next();
            // Each underscore inserted shifts every later offset right by one, so the running
            // count is added to the recorded position. For "fooBarBaz" the offsets are 3 and 6;
            // inserts land at 3 and 7, giving "foo_Bar_Baz" and then "FOO_BAR_BAZ".
            staticFinalName.insert(offset.intValue() + occurence++, '_');
        }

        // Output in uppercase
        return staticFinalName.toString().toUpperCase();
    }

    /**
     * Adds imports to the parent.
     * 
     * @param logInfo the log message
     * @param parent the class which should be imported
     * @param imports the imports of the originalContent
     */
    public static void addImports(LogInformation logInfo, IModelElement parent, IImportList imports)
    {
        if (imports == null)
        {
            return;
        }

        // concat generated and current imports
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Prepare imports...");
        }
        log.increaseHierarchyLevel(logInfo);

        // Null entries in the import list are skipped.
        List refImports = imports.getImports();
        IImport sym;
        for (Iterator it = refImports.iterator(); it.hasNext();)
        {
            sym = (IImport) it.next();
            if (sym != null)
            {
                addImport(logInfo, parent, sym.getName());
            }
        }
        log.decreaseHierarchyLevel(logInfo);
    }

    /**
     * Adds an import to the parent.
     * 
     * @param logInfo the log message
     * @param parent the class which should be imported
     * @param importText the import to add
     */
    public static void addImport(LogInformation logInfo, IModelElement parent, String importText)
    {
        IModelElement element = parent;
        // Names without a separator after the first character are not added, so simple names stay
        // out of the import list.
        if (importText != null && importText.indexOf(46) <= 0)
        {
            return;
        }

        // The parent chain is walked up to the enclosing compilation unit; if none is found the
        // import is silently dropped.
        while (element != null)
        {
            if (element instanceof ICompilationUnit)
            {
                // found it
                if (log.isDebugEnabled())
                {
                    log.debug(logInfo, "Adding import of " + importText + " to " + parent.getName());
                }
                ((ICompilationUnit) element).addImport(importText);
                return;
            }
            else
            {
                element = element.getParent();
            }
        }
    }

    /**
     * Creates a new comment-line.
     * 
     * @param comment the model-element
     * @param singleLineComment true if the comment is a one-comment-line, else false
     * @return the new comment-line
     */
    public static IComment createComment(String comment, boolean singleLineComment)
    {
        // The comment text is stored as given; the flag only chooses single-line or block form.
        IComment sym = new CommentImpl(comment);
        sym.setSingleLineComment(singleLineComment);
        return sym;
    }

    /**
     * Checks if the modifier level of a method should be generated.
     * 
     * @param modifierLevel the modifier level
     * @param modifiers the modifer of the method
     * @return false if the method should be generated, else true
     */
    public static boolean isMethodIgnored(String modifierLevel, IModifiers modifiers)
    {
        // The return value is inverted against the name: true means skip the method, false means
        // generate it.
        if (modifiers == null)
        {
            return true; // very strange! 
        }

        // check modifiers all modifiers
        List<IModifier> modifierList = modifiers.getModifiers();
        if (modifierList == null)
        {
            return true; // very strange! 
        }

        // An empty or missing level means every method with a modifier list is generated.
        if (modifierLevel == null || modifierLevel.length() == 0)
        {
            return false;
        }

        // With no modifiers at all the method has package access, so it is kept only when the
        // level is PRIVATE.
        if (modifierList.isEmpty())
        {
            // the default keyword for package
            if (!modifierLevel.equalsIgnoreCase("PRIVATE"))
            {
                return true;
            }
            return false;
        }

        for (Iterator<IModifier> it = modifierList.iterator(); it.hasNext();)
        {
            IModifier mod = it.next();
            // At level PRIVATE only methods that are themselves private are ignored.
            if (mod != null && modifierLevel.equalsIgnoreCase("PRIVATE") && modifierLevel.equalsIgnoreCase(mod.toString()))
            {
                return true;
            }

            // At level DEFAULT only private methods are ignored.
            if (mod != null && modifierLevel.equalsIgnoreCase("DEFAULT") && "PRIVATE".equalsIgnoreCase(mod.toString()))
            {
                return true;
            }

            // At level PROTECTED both protected and private methods are ignored.
            if (mod != null && modifierLevel.equalsIgnoreCase("PROTECTED") && ("PROTECTED".equalsIgnoreCase(mod.toString()) || "PRIVATE".equalsIgnoreCase(mod.toString())))
            {
                return true;
            }

            // At level PUBLIC any public, protected or private modifier marks the method as
            // ignored; only methods with none of these three get through this loop.
            if (mod != null && modifierLevel.equalsIgnoreCase("PUBLIC") && (("PUBLIC".equalsIgnoreCase(mod.toString())) || ("PROTECTED".equalsIgnoreCase(mod.toString())) || ("PRIVATE".equalsIgnoreCase(mod
                    .toString()))))
            {
                return true;
            }

        }

        return false;
    }

    /**
     * Chooses the method with the given offset idx from the method-list.
     * 
     * @param logInfo the log message
     * @param methods the method list of the current-content
     * @param methodSym the original method-sym
     * @param countMethodWithSameName the offset which method of which should be taken
     * @return the determine method declaration
     */
    public static IMethod chooseMethod(LogInformation logInfo, List methods, IMethod methodSym, int countMethodWithSameName)
    {
        String name = methodSym.getName();

        // Check if method exists in original content
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Search method " + name + " in original content...");
        }
        log.increaseHierarchyLevel(logInfo);
        if (methods == null || methods.size() == 0)
        {
            log.debug(logInfo, "Could not found method " + name + ".");
            log.decreaseHierarchyLevel(logInfo);
            return null;
        }

        // A single candidate is returned whatever the requested index is.
        if (methods.size() == 1)
        {
            // only one method found...
            log.debug(logInfo, "Choose first method");
            log.decreaseHierarchyLevel(logInfo);
            return (IMethod) methods.get(0);
        }

        // The index selects among methods sharing one name; an index beyond the list yields null,
        // so the caller adds the method instead of reusing one.
        if (methods.size() > countMethodWithSameName)
        {
            log.debug(logInfo, "Choose method number: " + countMethodWithSameName);
            log.decreaseHierarchyLevel(logInfo);
            return (IMethod) methods.get(countMethodWithSameName);
        }
        log.warn(logInfo, "Error occured by choosing method( size:" + methods.size() + " / idx:" + countMethodWithSameName + "), adding method.");
        log.decreaseHierarchyLevel(logInfo);
        return null;
    }

    /**
     * Chooses the constructor with the given offset idx from the constructor-list.
     * 
     * @param logInfo the log message
     * @param constructors the constructor list of the current-content
     * @param count the offset which constructor should be taken
     * @return the determine constructor declaration
     */
    public static IConstructor chooseConstrcutor(LogInformation logInfo, List constructors, int count)
    {
        // Check if constructor exists in original content
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "Search constrcutor in original content...");
        }
        log.increaseHierarchyLevel(logInfo);
        if (constructors == null || constructors.size() == 0)
        {
            log.debug(logInfo, "Could not found constructor.");
            log.decreaseHierarchyLevel(logInfo);
            return null;
        }

        if (constructors.size() == 1)
        {
            // only one constructor found...
            log.debug(logInfo, "Choose first constructor");
            log.decreaseHierarchyLevel(logInfo);
            return (IConstructor) constructors.get(0);
        }

        // As with methods, an index outside the list yields null and only a warning.
        if (constructors.size() > count)
        {
            log.debug(logInfo, "Choose constructor number: " + count);
            log.decreaseHierarchyLevel(logInfo);
            return (IConstructor) constructors.get(count);
        }
        log.warn(logInfo, "Error occured by choosing constructor( size:" + constructors.size() + " / idx:" + count + "), adding constructor.");
        log.decreaseHierarchyLevel(logInfo);
        return null;
    }

    /**
     * Creates an attribute name and avoids that the name already exists.
     * 
     * @param type the type of the attribute
     * @param currentType the type which contains the attributes
     * @return the attribute-name
     */
    public static String createAttributeName(String type, IType currentType)
    {
        // check Attribute name and extend name if attribute name already exists
        List attributes = currentType.getAttributes();
        String theType = type;

        // Without an attribute list the type is returned unchanged, without lowering the first
        // letter.
        if (attributes == null)
        {
            return type;
        }

        String theName;
        theName = StringHelper.changeFirstLetterToLowerCase(theType);
        // The name is prefixed with underscores until it no longer matches an entry of the
        // attribute list, so repeated collisions give "_name", "__name" and so on.
        while (attributes.contains(theName))
        {
            theName = "_" + theName;
        }

        return theName;
    }

    /**
     * Creates an attribute by given type and name.
     * 
     * @param type the type the attribute
     * @param name the name of the attribute
     * @return the created attribute
     */
    public static String createAttribute(IDeclarationType type, String name)
    {
        // A missing declaration type also gives an empty string; otherwise its text form is used
        // as the type.
        if (type == null)
        {
            return "";
        }

        return createAttribute(type.toString(), name);
    }

    /**
     * Creates an attribute by given type and name.
     * 
     * @param type the type the attribute
     * @param name the name of the attribute
     * @return the created attribute
     */
    public static String createAttribute(String type, String name)
    {
        // A blank type gives an empty string so no declaration is emitted.
        if (type == null || type.trim().length() == 0)
        {
            return "";
        }

        String result = "";
        // Primitive types get a zero-like initial value in source form; every other type,
        // including wrappers and arrays, is initialised with null.
        if ("short".equals(type))
        {
            result = "0";
        }
        else
        {
            if ("int".equals(type))
            {
                result = "0";
            }
            else if ("long".equals(type))
            {
                result = "0";
            }
            else if ("double".equals(type))
            {
                result = "0.0";
            }
            else if ("float".equals(type))
            {
                result = "0.0f";
            }
            else if ("boolean".equals(type))
            {
                result = "false";
            }
            else if ("byte".equals(type))
            {
                result = "0x00";
            }
            else if ("char".equals(type))
            {
                result = "0x00";
            }
            else
            {
                result = "null";
            }
        }

        // The result is a complete declaration statement, for example "int count = 0;".
        return type + " " + name + " = " + result + ";";
    }

    /**
     * Creates a parameter call.
     * 
     * @param parameters the list of parameter
     * @return parameter call; e.g. ( a, b, c )
     */
    public static String createParameterlistCall(List parameters)
    {
        boolean addSpace = true;
        String parameterList = "(";

        // Parameters are expected to be strings; an empty or missing list yields "()" without
        // inner spaces, while a list gives for example "( a, b, c )".
        if (parameters != null && !parameters.isEmpty())
        {
            if (addSpace)
            {
                parameterList += " ";
            }

            for (Iterator it = parameters.iterator(); it.hasNext();)
            {
                String param = (String) it.next();
                parameterList += param;
                if (it.hasNext())
                {
                    parameterList += ",";
                    if (addSpace)
                    {
                        parameterList += " ";
                    }
                }
            }

            if (addSpace)
            {
                parameterList += " ";
            }
        }
        parameterList += ")";

        return parameterList;
    }

    /**
     * Joins the list between header and trailer. If the result is not shorter than maxLength, each element after the
     * first is placed on its own indented line.
     * 
     * @param header the header
     * @param trailer the trailer
     * @param separator the separator between the elements
     * @param list the elements
     * @param maxLength the maximum length of a single line
     * @return the created string
     */
    public static String createStepIndention(String header, String trailer, String separator, List<String> list, int maxLength, String newline, int indentLevel, String indentSymbol, int numberOfIndentSymbols, boolean newLineBeforeHeader, boolean newLineAfterHeader,
            boolean indentHeaderLength, boolean additionalIndentAfterHeader)
    {
        String data = header;

        if (list != null && list.size() > 0)
        {
            int listLength = 0;
            int num = 0;

            // compute the total length of the joined elements
            for (Iterator it = list.iterator(); it.hasNext();)
            {
                // Separators are counted between elements only, so n elements add n - 1 separator
                // lengths.
                if (num > 0)
                {
                    listLength += ((String) it.next()).length() + separator.length();
                }
                else
                {
                    listLength += ((String) it.next()).length();
                }
                num++;
            }

            int len = header.length() + listLength + trailer.length();

            // The single-line form is used only when header, all elements with separators and
            // trailer stay strictly below maxLength. Example: header "f(" (2), elements "a" and
            // "bb" with ", " (1 + 2 + 2 = 5) and trailer ")" (1) give 8, which fits for maxLength
            // 9 but not for 8.
            if (len < maxLength)
            {
                num = 0;
                int listSize = list.size();

                for (Iterator it = list.iterator(); it.hasNext();)
                {
                    data += (String) it.next();
                    if (listSize > 0 && num < listSize - 1)
                    {
                        data += separator;
                    }
                    num++;
                }
            }
            else
            {
                num = 0;
                int listSize = list.size();

                int indentLen = header.length();
                String indentHeader = StringHelper.prepareString(indentLevel * numberOfIndentSymbols, indentSymbol).toString();

                // With indentHeaderLength the continuation indent equals the header length, so
                // following lines start under the first element; the additional indent doubles
                // that length.
                if (indentHeaderLength)
                {
                    indentHeader = StringHelper.prepareString(header.length(), indentSymbol).toString();
                    indentLen = indentHeader.length();

                    if (additionalIndentAfterHeader)
                    {
                        // additional indention is simple the length as beginning
                        indentLen += indentLen;
                    }
                }
                else
                {
                    // Otherwise the continuation indent is one level deeper than indentLevel, or
                    // two levels with the additional indent. Example: indentLevel 1, four symbols
                    // per level, additional indent set gives level 3 and 12 symbols.
                    int level = indentLevel + 1;
                    if (additionalIndentAfterHeader)
                    {
                        level++;
                    }
                    indentLen = (level * numberOfIndentSymbols);
                }

                String indent = StringHelper.prepareString(indentLen, indentSymbol).toString();

                if (newLineBeforeHeader)
                {
                    // This replaces the header already placed in data, so the header appears once,
                    // preceded by a newline and the header indent.
                    data = newline;
                    data += indentHeader;
                    data += header;
                }

                if (newLineAfterHeader)
                {
                    // add a newline
                    data += newline;

                    // add indent level
                    data += indent;
                }

                for (Iterator it = list.iterator(); it.hasNext();)
                {
                    data += (String) it.next();

                    // The separator and line break go only between elements, so the last element
                    // is followed directly by the trailer.
                    if (listSize > 0 && num < listSize - 1)
                    {
                        // add separator
                        data += separator;

                        // add newLine
                        data += newline;

                        // add indent level
                        data += indent;
                    }
                    num++;

                }
            }
        }

        data += trailer;

        return data;
    }

    /**
     * Cuts a special character from a string and returns the pure string.
     * 
     * @param name the name with the concated name
     * @param character the name of the character
     * @return the pure name
     */
    private static String cutName(String name, int character)
    {
        String result = "";
        if (name == null || name.length() == 0)
        {
            return result;
        }

        // The last occurrence is used, so only the final segment is cut off; text without the
        // character yields an empty string, not the input.
        int index = name.lastIndexOf(character);
        if (index == -1)
        {
            return "";
        }
        // The part before the character is kept, the opposite of cutPackageName, which keeps the
        // part after it.
        result = name.substring(0, index);

        return result;
    }
}

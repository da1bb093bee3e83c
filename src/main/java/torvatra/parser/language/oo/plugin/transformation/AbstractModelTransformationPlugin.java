package torvatra.parser.language.oo.plugin.transformation;

import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.dependency.CombinedDependencyResolverImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.parser.language.oo.plugin.AbstractPlugin;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Implementation helper class for any kind of model transformation.
 * This class provides the common structure for deep changes in the model tree.
 * 
 */
public abstract class AbstractModelTransformationPlugin extends AbstractPlugin implements ModelTransformationPlugin
{
    /**
     * Logging
     */
    private static final Logger log = Logger.getLogger(AbstractModelTransformationPlugin.class);

    /**
     * Repository handed in by initialize. It stays null until then, and initialize also registers
     * it with the resolver as the model to resolve symbols against.
     */
    private IWritableOOModelRepository symbolTable;

    private String inputPath;

    private String outputPath;

    private CombinedDependencyResolverImpl resolver = null;

    public AbstractModelTransformationPlugin()
    {
        resolver = new CombinedDependencyResolverImpl();
    }

    /**
     * @see ModelTransformationPlugin#initialize(IWritableOOModelRepository, String, String, List)
     */
    @Override
    public void initialize(IWritableOOModelRepository repository, String inputPath, String outputPath,
            List<String> parameters)
    {
        super.initialize(parameters);

        symbolTable = repository;
        this.inputPath = inputPath;
        this.outputPath = outputPath;

        // add the source path to search for files
        resolver.addSourcePath(this.inputPath, repository.getFileExtension());
        // The output directory is registered as well, with the repository's file extension, so
        // files already generated there can be found next to the sources.
        resolver.addSourcePath(this.outputPath, repository.getFileExtension());
        // add the model for symbol resolving
        resolver.addModelRepository(symbolTable);
    }

    /**
     * Processes the given compilation unit.
     * 
     * @param compilationUnit the compilation unit to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    @Override
    public boolean process(ICompilationUnit compilationUnit, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        boolean result = false;

        // Readiness is tested first. Because && short-circuits, isCompilationUnitSelected never
        // receives a null unit or one missing its name, path, package or full name.
        boolean ready = isCompilationUnitSymbolsReady(compilationUnit);
        if (ready && isCompilationUnitSelected(compilationUnit))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Plugin " + this.getClass().getName() + " is running...");
            }
            // The hierarchy level is raised only around the actual processing and lowered again
            // before returning, so log lines written by the hooks appear nested under the "is
            // running" message.
            log.increaseHierarchyLevel(getLogInformation());
            result = processCompilationUnitSymbol(compilationUnit, formatterConfig, generatorConfig, author, version);
            log.decreaseHierarchyLevel(getLogInformation());
            return result;
        }
        else if (!ready)
        {
            // Only an unready unit ends here. A unit that isCompilationUnitSelected does not take
            // is left unchanged and reported as such below.
            throw new IllegalStateException("Could not run the ModelTransformationPlugin: " + this.getClass().getName()
                    + "!");
        }
        return result;
    }

    /**
     * Checks, if the current compilation unit was interesting and should be processed.
     * 
     * @param symbol the compilation unit to check.
     * @return <code>true</code> if the compilation unit should be processed, otherwise <code>false</code>.
     */
    protected abstract boolean isCompilationUnitSelected(ICompilationUnit symbol);

    /**
     * Processes the given compilation unit.
     * 
     * @param compilationUnit the compilation unit to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processCompilationUnitSymbol(ICompilationUnit compilationUnit,
            JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
    {
        // Walks the four top-level kinds in a fixed order: interfaces, classes, enumerations, then
        // meta data declarations. Hooks for an earlier kind have already run when a later kind is
        // visited.
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Process CompilationUnit " + compilationUnit + "...");
        }
        log.increaseHierarchyLevel(getLogInformation());
        boolean changed = false;

        // Each kind is tested in its own if rather than chained with ||. Every kind is still
        // visited after an earlier one reported a change; chaining would skip the rest.
        if (processInterfaces(compilationUnit, formatterConfig, generatorConfig, author, version))
        {
            changed = true;
        }
        if (processClasses(compilationUnit, formatterConfig, generatorConfig, author, version))
        {
            changed = true;
        }
        if (processEnumerations(compilationUnit, formatterConfig, generatorConfig, author, version))
        {
            changed = true;
        }
        if (processMetaDataDeclarations(compilationUnit, formatterConfig, generatorConfig, author, version))
        {
            changed = true;
        }
        log.decreaseHierarchyLevel(getLogInformation());
        return changed;
    }

    /**
     * This method checks the symbols of the compilation unit.
     * 
     * @param compilationUnit the compilation unit to check.
     * @return <code>true</code> if the compilation unit is ready, otherwise <code>false</code>.
     */
    protected boolean isCompilationUnitSymbolsReady(ICompilationUnit compilationUnit)
    {
        // Checks run in order and the first null property rejects the unit. Only null is tested,
        // so empty strings pass.
        if (compilationUnit == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Invalid compilation unit symbol!");
            }
            return false;
        }
        if (compilationUnit.getName() == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Invalid name: " + compilationUnit.getName());
            }
            return false;
        }
        if (compilationUnit.getPath() == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Invalid path: " + compilationUnit.getPath());
            }
            return false;
        }
        if (compilationUnit.getPackageName() == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Invalid package: " + compilationUnit.getPackageName());
            }
            return false;
        }
        if (compilationUnit.getFullname() == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Invalid fullname: " + compilationUnit.getFullname());
            }
            return false;
        }
        return true;
    }

    /**
     * Processes the interface symbols.
     * 
     * @param compilationUnit the compilation unit, which contains the interface symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processInterfaces(ICompilationUnit compilationUnit, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Only this overload guards against a null unit. The class, enumeration and meta data
        // overloads dereference it directly and rely on process having rejected null already.
        if (compilationUnit == null)
        {
            return false;
        }

        // Raw list: every element must be an IInterface, otherwise the cast in the loop throws
        // ClassCastException.
        List list = compilationUnit.getInterfaces();
        if (list == null || list.isEmpty())
        {
            return false;
        }
        return processInterfaces(list, formatterConfig, generatorConfig, author, version);
    }

    /**
     * Processes the interface symbols.
     * 
     * @param interfaces the interface to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processInterfaces(List interfaces, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // A null or empty list means nothing to visit and no change. This also ends the recursion
        // for types without inner interfaces.
        if (interfaces == null || interfaces.isEmpty())
        {
            return false;
        }
        boolean result = false;
        Iterator it = interfaces.iterator();
        while (it.hasNext())
        {
            IInterface interfaceSym = (IInterface) it.next();
            // changedInterfaceSymbol fires only for interfaces whose processing reported a change,
            // and only after their members and inner types were processed.
            if (processTypeSymbol(interfaceSym, formatterConfig, generatorConfig, author, version))
            {
                result = true;
                changedInterfaceSymbol(interfaceSym, formatterConfig, generatorConfig, author, version);
            }
        }
        return result;
    }

    /**
     * This method is called if the given interface symbol has changed.
     * 
     * @param theInterface the interface symbol, which was changed.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     */
    protected void changedInterfaceSymbol(IInterface theInterface, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // nothing to do by default
    }

    /**
     * Processes the given meta data declaration symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processMetaDataDeclarationSymbol(IMetaDataDeclaration sym,
            JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
    {
        // Methods are handled before meta data references, and nested declarations come last.
        // Hooks on an outer declaration therefore run before those of the declarations it
        // contains. A type's methods are left to processTypeSymbol, so they are walked once.
        boolean result = false;
        if (!(sym instanceof IType) && processMethods(sym, formatterConfig, generatorConfig, author, version))
        {
            result = true;
        }

        // Each step is its own if, so a change in the methods does not skip the references or the
        // nested declarations.
        if (processMetaDataReferences(sym, formatterConfig, generatorConfig, author, version))
        {
            result = true;
        }

        // recursive
        if (processMetaDataDeclarations(sym.getMetaDataDeclarations(), formatterConfig, generatorConfig, author,
                version))
        {
            result = true;
        }

        return result;
    }

    /**
     * Processes the given type symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processTypeSymbol(IType sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Order per type: the meta data walk (references, nested declarations), extends,
        // methods, then inner classes, inner interfaces and inner enumerations. Inner types go
        // through the same list walkers, so their changed callbacks fire before the enclosing
        // type's callback. The result is true if any single step reported a change, and no step is
        // skipped after a change.
        boolean result = false;

        if (processMetaDataDeclarationSymbol(sym, formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "MetaDataDeclarationSymbol in class " + sym.getName()
                        + " has been updated.");
            }
            result = true;
        }
        if (processExtends(sym, formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Extedns in class " + sym.getName() + " has been updated.");
            }
            result = true;
        }
        if (processMethods(sym, formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Methods in class " + sym.getName() + " has been updated.");
            }
            result = true;
        }

        // handle inner classes
        if (processClasses(sym.getInnerClasses(), formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Inner class " + sym.getName() + " has been updated.");
            }
            result = true;
        }

        // handle inner interfaces
        if (processInterfaces(sym.getInnerInterfaces(), formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Inner interface " + sym.getName() + " has been updated.");
            }
            result = true;
        }

        // handle inner enum's
        if (processEnumerations(sym.getInnerEnumerations(), formatterConfig, generatorConfig, author, version))
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Inner enum " + sym.getName() + " has been updated.");
            }
            result = true;
        }
        return result;
    }

    /**
     * Processes the class symbols.
     * 
     * @param compilationUnitSymbol the compilation unit, which contains the class symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processClasses(ICompilationUnit compilationUnitSymbol, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // No null check on the unit here. process calls this only after
        // isCompilationUnitSymbolsReady has rejected a null unit.
        List list = compilationUnitSymbol.getClasses();
        if (list == null || list.isEmpty())
        {
            return false;
        }
        return processClasses(list, formatterConfig, generatorConfig, author, version);
    }

    /**
     * Processes the given class symbols.
     * 
     * @param classes the classes to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processClasses(List classes, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // A null or empty list reports no change. Inner class lists of types without nested
        // classes end the recursion here.
        if (classes == null || classes.isEmpty())
        {
            return false;
        }
        boolean result = false;
        Iterator it = classes.iterator();
        while (it.hasNext())
        {
            // The raw list must hold only IClass elements; any other element makes the cast throw.
            IClass classSym = (IClass) it.next();
            boolean classHasChanged = processClass(classSym, formatterConfig, generatorConfig, author, version);
            if (classHasChanged)
            {
                result = true;

                // Called once per changed class, after processClass has finished its constructors,
                // attributes, members and inner types.
                changedClassSymbol(classSym, formatterConfig, generatorConfig, author, version);
            }
        }
        return result;
    }

    /**
     * This method processes the given class.
     * 
     * @param classSym the class to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processClass(IClass classSym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Order per class: constructors, attributes, the shared type walk from processTypeSymbol,
        // then implements. Every step runs even after an earlier one reported a change.
        boolean classHasChanged = false;

        if (processConstructors(classSym, formatterConfig, generatorConfig, author, version))
        {
            classHasChanged = true;
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Constructor in class " + classSym.getName() + " has been updated.");
            }
        }

        if (processAttributes(classSym, formatterConfig, generatorConfig, author, version))
        {
            classHasChanged = true;
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Attribute in class " + classSym.getName() + " has been updated.");
            }
        }

        if (processTypeSymbol(classSym, formatterConfig, generatorConfig, author, version))
        {
            classHasChanged = true;
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "TypeSymbol in class " + classSym.getName() + " has been updated.");
            }
        }

        if (processImplements(classSym, formatterConfig, generatorConfig, author, version))
        {
            classHasChanged = true;
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Implements in class " + classSym.getName() + " has been updated.");
            }
        }

        return classHasChanged;
    }

    /**
     * This method is called if the given class symbol has changed.
     * 
     * @param theClass the class symbol, which was changed.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     */
    protected void changedClassSymbol(IClass theClass, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // nothing to do by default
    }

    /**
     * Processes the enumeration symbols.
     * 
     * @param compilationUnitSymbol the compilation unit, which contains the enumeration symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processEnumerations(ICompilationUnit compilationUnitSymbol,
            JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
    {
        List list = compilationUnitSymbol.getEnumerations();
        if (list == null || list.isEmpty())
        {
            return false;
        }
        return processEnumerations(list, formatterConfig, generatorConfig, author, version);
    }

    /**
     * @see #processEnumerations(ICompilationUnit, JavaFileFormatterConfig, GeneratorConfig, String, String)
     * @param enumerations the enumerations to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processEnumerations(List enumerations, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // A null or empty list reports no change and ends the recursion for types without inner
        // enumerations.
        if (enumerations == null || enumerations.isEmpty())
        {
            return false;
        }
        boolean result = false;
        Iterator it = enumerations.iterator();
        while (it.hasNext())
        {
            IEnum enumSym = (IEnum) it.next();
            // The change is tracked per enum so that changedEnumSymbol fires at most once, even
            // when both the type walk and processEnumTypes report a change. result alone would not
            // tell which enum changed.
            boolean enumHasChanged = false;

            if (processTypeSymbol(enumSym, formatterConfig, generatorConfig, author, version))
            {
                result = true;
                enumHasChanged = true;
            }
            if (processEnumTypes(enumSym, formatterConfig, generatorConfig, author, version))
            {
                result = true;
                enumHasChanged = true;
            }
            if (enumHasChanged)
            {
                changedEnumSymbol(enumSym, formatterConfig, generatorConfig, author, version);
            }
        }
        return result;
    }

    /**
     * This method is called if the given enum symbol has changed.
     * 
     * @param theEnum the enum symbol, which was changed.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     */
    protected void changedEnumSymbol(IEnum theEnum, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // nothing to do by default
    }

    /**
     * Processes the meta data declaration symbols.
     * 
     * @param compilationUnit the compilation unit, which contains the meta data declaration symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processMetaDataDeclarations(ICompilationUnit compilationUnit,
            JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
    {
        List list = compilationUnit.getMetaDataDeclarations();
        if (list == null || list.isEmpty())
        {
            return false;
        }
        return processMetaDataDeclarations(list, formatterConfig, generatorConfig, author, version);
    }

    /**
     * Processes the meta data declaration symbols.
     * 
     * @param metaDataDeclarations the meta data declarations to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the compilation unit is changed, otherwise <code>false</code>.
     */
    protected boolean processMetaDataDeclarations(List metaDataDeclarations, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // A null or empty list ends the recursion started in processMetaDataDeclarationSymbol.
        if (metaDataDeclarations == null || metaDataDeclarations.isEmpty())
        {
            return false;
        }
        boolean result = false;
        Iterator it = metaDataDeclarations.iterator();
        while (it.hasNext())
        {
            IMetaDataDeclaration metaSym = (IMetaDataDeclaration) it.next();
            boolean hasChanged = false;
            if (processMetaDataDeclarationSymbol(metaSym, formatterConfig, generatorConfig, author, version))
            {
                result = true;
                hasChanged = true;
            }
            if (hasChanged)
            {
                // Nested declarations report their own changes through this hook from the
                // recursion. Their callbacks run before the enclosing declaration's callback runs
                // here.
                changedMetaDataSymbol(metaSym, formatterConfig, generatorConfig, author, version);
            }
        }
        return result;
    }

    /**
     * This method is called if the given meta data declaration symbol has changed.
     * 
     * @param theMetaDataDeclaration the meta data declaration symbol, which was changed.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     */
    protected void changedMetaDataSymbol(IMetaDataDeclaration theMetaDataDeclaration,
            JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author, String version)
    {
        // nothing to do by default
    }

    /**
     * Processes attribute symbols in the given class symbol.
     * 
     * @param sym the class symbol with the attributes to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processAttributes(IClass sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // getAttributes is read only when hasAttributes is true. The walk assumes it then returns
        // a non-null list holding only IAttribute elements.
        if (sym == null || sym.hasAttributes() == false)
        {
            return false;
        }
        List attributes = sym.getAttributes();

        boolean result = false;
        Iterator it = attributes.iterator();
        while (it.hasNext())
        {
            IAttribute attr = (IAttribute) it.next();
            // A missing parent is filled in with the owning class before the hook runs, so
            // processAttribute overrides can rely on getParent. A parent that is already set is
            // kept as it is.
            if (attr.getParent() == null)
            {
                attr.setParent(sym);
            }
            if (processAttribute(attr, formatterConfig, generatorConfig, author, version))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Processes the given attribute symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processAttribute(IAttribute sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // The default hooks report no change, so this class alone never alters a unit. Subclasses
        // override the hooks to do the actual transformation and return true when they did.
        return false;
    }

    /**
     * Processes method symbols in the given meta data declaration symbol.
     * 
     * @param sym the meta data declaration symbol with the method symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processMethods(IMetaDataDeclaration sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Same contract as processAttributes: hasMethods gates the read of getMethods, and all of
        // its elements must be IMethod.
        if (sym == null || sym.hasMethods() == false)
        {
            return false;
        }
        List methods = sym.getMethods();

        boolean result = false;
        Iterator it = methods.iterator();
        while (it.hasNext())
        {
            IMethod method = (IMethod) it.next();
            // As for attributes, only a null parent is replaced, here with the declaration being
            // walked, before processMethod sees the method.
            if (method.getParent() == null)
            {
                method.setParent(sym);
            }
            if (processMethod(method, formatterConfig, generatorConfig, author, version))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Processes the given method symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processMethod(IMethod sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        return false;
    }

    /**
     * Processes constructor symbols in the given class symbol.
     * 
     * @param sym the class symbol with the constructor symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processConstructors(IClass sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // hasConstructors gates getConstructors, and all of its elements must be IConstructor.
        if (sym == null || sym.hasConstructors() == false)
        {
            return false;
        }
        List constructors = sym.getConstructors();

        boolean result = false;
        Iterator it = constructors.iterator();
        while (it.hasNext())
        {
            IConstructor constructor = (IConstructor) it.next();
            // A null parent is set to the owning class before processConstructor runs; a parent
            // that is already set is kept.
            if (constructor.getParent() == null)
            {
                constructor.setParent(sym);
            }
            if (processConstructor(constructor, formatterConfig, generatorConfig, author, version))
            {
                result = true;
            }
        }
        return result;
    }

    /**
     * Processes the given constructor symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processConstructor(IConstructor sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        return false;
    }

    /**
     * Processes the given enum symbol.
     * 
     * @param sym the symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processEnumTypes(IEnum sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Called once per enum in the list walk, after processTypeSymbol has handled the same
        // enum.
        return false;
    }

    /**
     * Processes the 'extends' symbols for the given type symbol.
     * 
     * @param sym the type symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processExtends(IType sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Reached for interfaces, classes and enums alike through processTypeSymbol.
        return false;
    }

    /**
     * Processes the 'implements' symbols for the given class symbol.
     * 
     * @param sym the class symbol to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processImplements(IClass sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Only classes reach this hook; interfaces and enums never call it.
        return false;
    }

    /**
     * Processes the meta data reference symbols in the given meta data declaration symbol.
     * 
     * @param sym the meta data declaration symbol with the meta data reference symbols to process.
     * @param formatterConfig the formatter configuration to use.
     * @param generatorConfig the generator configuration to use.
     * @param author the current author.
     * @param version the current version.
     * @return <code>true</code> if the symbol is changed, otherwise <code>false</code>.
     */
    protected boolean processMetaDataReferences(IMetaDataDeclaration sym, JavaFileFormatterConfig formatterConfig,
            GeneratorConfig generatorConfig, String author, String version)
    {
        // Reached for every meta data declaration, types included, since processTypeSymbol starts
        // with processMetaDataDeclarationSymbol.
        return false;
    }
}

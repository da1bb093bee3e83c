package torvatra.model.oo.impl.transformation.plugin.typescript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.transformation.plugin.dto.DTOGeneratorUtil;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * This class will transform into TS.
 */
public class TypescriptTransformer
{
  /** The logger. */
  private static final Logger log = Logger.getLogger(TypescriptTransformer.class);

  /** The loginfo. */
  private LogInformation logInfo = null;

  /** The parser which transforms an identifier into an IDeclarationType. */
  private DeclarationTypeParser declarationTypeParser = null;

  /** The cache. */
  private Map<PluginConfiguration, List<KeyValueHolder<IImplement, IImplement>>> implementsCache = null;

  /**
   * Creates a new instance of <code>TypescriptTransformer</code>.
   *
   * @param logInfo the loginfo.
   */
  public TypescriptTransformer(LogInformation logInfo)
  {
    // The implements cache is created lazily on first use in parseImplements, so a new instance
    // always starts without cached entries.
    this.logInfo = logInfo;
    this.implementsCache = null;
  }

  /**
   * This method will transform into TS.
   *
   * @param compilationUnitSymbol the java compilation unit.
   * @param config the configuration.
   * @param resolver the dependency resolver.
   * @param ignoreAttributeNames all attribute names which should be ignored.
   * @param modelTransformationResult the result.
   */
  public void transform(ICompilationUnit compilationUnitSymbol, PluginConfiguration config,
      IDependencyResolver<ICompilationUnit> resolver, Set<String> ignoreAttributeNames,
      ModelTransformationResult modelTransformationResult)
  {
    // Classes and enums of the unit are handled separately. Only classes get a default extends,
    // attribute aliases and an init constructor.
    List<IClass> classes = compilationUnitSymbol.getClasses();
    List<IEnum> enums = compilationUnitSymbol.getEnumerations();

    log.debug(logInfo, "Transform to TS (" + compilationUnitSymbol.getFullQualifiedName() + ")...");
    // The hierarchy level raised here is lowered once at the end, so any early exit added in
    // between would leave the log indentation raised.
    log.increaseHierarchyLevel(logInfo);

    if (classes != null && !classes.isEmpty())
    {
      log.debug(logInfo, "Prepare class...");
      for (IClass classElement : classes)
      {
        prepareTypeComment(config, classElement);

        // Java modifiers are cleared on every class, unlike enums, which instead get PUBLIC when
        // they have none.
        classElement.setModifiers(null);
        IImportList importList = compilationUnitSymbol.getImports();

        addExtends(compilationUnitSymbol, config, classElement, resolver, modelTransformationResult);
        addImplements(compilationUnitSymbol, config, classElement, resolver, modelTransformationResult);

        if (classElement.getAttributes() != null)
        {
          // Every attribute gets an underscore-prefixed alias, e.g. "name" becomes "_name". This
          // runs before the accessors and the init constructor are generated below.
          for (IAttribute attr : classElement.getAttributes())
          {
            attr.setAliasName("_" + attr.getName());
          }
        }
        // The false flag means the persisted primary key is not considered for classes.
        addSetterGetterMethods(classElement, config, resolver, ignoreAttributeNames, false);
        DTOGeneratorUtil.getInstance().updateAttributeComments(classElement);
        addInitConstructor(compilationUnitSymbol, config, classElement, importList, resolver);
      }
    }

    if (enums != null && !enums.isEmpty())
    {
      log.debug(logInfo, "Prepare enum...");
      for (IEnum enumElement : enums)
      {
        // Enums get no default extends and no ignore set, so accessors are generated for every
        // enum attribute.
        prepareTypeComment(config, enumElement);

        addImplements(compilationUnitSymbol, config, enumElement, resolver, modelTransformationResult);
        // An existing enum modifier is kept. Only a missing one is defaulted to PUBLIC.
        if (enumElement.getModifiers() == null)
        {
          enumElement.setModifiers(ModifiersImpl.PUBLIC);
        }
        addSetterGetterMethods(enumElement, config, resolver, null, false);
        DTOGeneratorUtil.getInstance().updateAttributeComments(enumElement);
      }
    }
    log.decreaseHierarchyLevel(logInfo);

  }

  /**
   * Add the setter and getter methods.
   *
   * @param sym the type.
   * @param config the configuration.
   * @param resolver the dependency resolver,
   * @param ignoreAttributeNames all attribute names which should be ignored.
   * @param supportIsPrimaryKeyPersisted <code>true</code> if the persisted primary key must be used.
   */
  private void addSetterGetterMethods(IType sym, PluginConfiguration config, IDependencyResolver<ICompilationUnit> resolver,
      Set<String> ignoreAttributeNames, boolean supportIsPrimaryKeyPersisted)
  {
    List<IAttribute> attributes = sym.getAttributes();
    // A type without attributes gets no accessors, and the configuration is not read.
    if ((attributes == null) || (attributes.size() == 0))
    {
      return;
    }
    // Both switches default to "true". Only when both are turned off is the generation skipped.
    boolean supportGetterMethod = config.getPropertyAsBoolean("supportGetterMethod", "true");
    boolean supportSetterMethod = config.getPropertyAsBoolean("supportSetterMethod", "true");
    if (supportGetterMethod || supportSetterMethod)
    {
      List<IMethod> methods = DTOGeneratorUtil.getInstance().addGetterSetterMethods(logInfo, sym, config, resolver, ignoreAttributeNames,
          false, false, supportIsPrimaryKeyPersisted);
      if ((methods != null) && (!methods.isEmpty()))
      {
        for (IMethod m : methods)
        {
          // Generated methods lose their Java modifiers. Names not starting with "get" or "set",
          // such as "isActive", keep their Java form.
          m.setModifiers(null);
          if (m.getName().startsWith("get") || m.getName().startsWith("set"))
          {
            // TS accessor form, e.g. "getName" becomes "get name"
            String methodName = m.getName().substring(0, 3) + " " + StringHelper.changeFirstLetterToLowerCase(m.getName().substring(3));
            m.setName(methodName);
          }
        }
      }
    }
  }

  /**
   * Add the init constructor.
   *
   * @param compilationUnitSymbol the unit.
   * @param config the configuration.
   * @param sym the type.
   * @param importList the imports.
   * @param resolver the dependency resolver.
   */
  private void addInitConstructor(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IImportList importList,
      IDependencyResolver<ICompilationUnit> resolver)
  {
    // The init constructor is created by the DTO utility. Only its modifiers are cleared here.
    List<IConstructor> constrList = DTOGeneratorUtil.getInstance().addInitializeConstructor(logInfo, sym, importList, config, false, resolver);
    if ((constrList != null) && (!constrList.isEmpty()))
    {
      for (IConstructor constr : constrList)
      {
        constr.setModifiers(null);
      }
    }
  }

  /**
   * Add the extend.
   *
   * @param compilationUnitSymbol the unit.
   * @param sym the class.
   * @param config the configuration.
   * @param resolver the dependency resolver,
   * @param modelTransformationResult the result.
   */
  private void addExtends(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IDependencyResolver<ICompilationUnit> resolver,
      ModelTransformationResult modelTransformationResult)
  {
    // The default superclass is applied only to a class without any extends. An empty property
    // means no default.
    String superClassName = config.getProperty("supportDefaultExtend", "");
    if (((sym.getExtends() == null) || (sym.getExtends().size() == 0)) && (superClassName != null) && (superClassName.length() > 0))
    {
      // An index above zero means a qualified name. The qualified name is imported and the simple
      // name is extended, without checking that it exists. A name starting with a dot falls to the
      // branch below.
      if (superClassName.indexOf('.') > 0)
      {
        String simpleSuperClassName = superClassName;
        simpleSuperClassName = FileGeneratorUtil.cutPackageName(superClassName);
        // Both forms are checked, so a class already extending either "a.B" or "B" is left
        // unchanged.
        if ((!sym.containsExtend(superClassName)) && (!sym.containsExtend(simpleSuperClassName)))
        {
          compilationUnitSymbol.addImport(superClassName);
          try
          {
            // A bad configured name only produces a warning. The class stays without extends and
            // the transformation goes on.
            sym.addExtends(new ExtendsImpl(parseType(simpleSuperClassName, false, resolver, modelTransformationResult), sym));
          }
          catch (ParseException e)
          {
            modelTransformationResult.addWarn("Could not add extends to class " + sym.getName()
                + " because the extends is in the configuration incorrect (" + simpleSuperClassName + "): " + e.getMessage(), e);
          }
        }
      }
      else
      {
        if (!sym.containsExtend(superClassName))
        {
          try
          {
            log.debug(logInfo, "Add extend " + superClassName);
            // An unqualified superclass is checked against the resolver. If it is missing, only a
            // warning is recorded.
            sym.addExtends(new ExtendsImpl(parseType(superClassName, true, resolver, modelTransformationResult), sym));
          }
          catch (ParseException e)
          {
            modelTransformationResult.addWarn("Could not add extends to class " + sym.getName()
                + " because the extends is in the configuration incorrect (" + superClassName + "): " + e.getMessage(), e);
          }
        }
      }
    }
  }

  /**
   * Add the implements.
   *
   * @param compilationUnitSymbol the unit.
   * @param sym the class.
   * @param config the configuration.
   * @param resolver the dependency resolver,
   * @param modelTransformationResult the result.
   */
  private void addImplements(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym,
      IDependencyResolver<ICompilationUnit> resolver, ModelTransformationResult modelTransformationResult)
  {
    // The class and enum overloads are identical apart from the parameter type, so any change
    // needs to be made in both.
    List<KeyValueHolder<IImplement, IImplement>> implementList = parseImplements(config, sym, resolver, modelTransformationResult);

    if ((implementList != null) && (!implementList.isEmpty()))
    {
      for (KeyValueHolder<IImplement, IImplement> k : implementList)
      {
        IImplement implementInterface = k.getKey();
        IImplement implementFullQualifiedInterface = k.getValue();
        // An interface is added only if the type implements neither its simple nor its qualified
        // form. This prevents duplicates when the unit already declares it.
        if ((sym.getImplements() == null) || (sym.getImplements().size() == 0)
            || ((!sym.getImplements().contains(implementInterface)) && (!sym.getImplements().contains(implementFullQualifiedInterface))))
        {
          // The simple name goes into the implements clause, while the qualified name is kept as a
          // reference and an import.
          sym.addImplements(implementInterface);
          sym.addReference(implementFullQualifiedInterface);
          compilationUnitSymbol.addImport(implementFullQualifiedInterface.getName());
        }
      }
    }
  }

  /**
   * Add the interfaces.
   *
   * @param compilationUnitSymbol the unit.
   * @param sym the enum.
   * @param config the configuration.
   * @param resolver the dependency resolver,
   * @param modelTransformationResult the result.
   */
  private void addImplements(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IEnum sym,
      IDependencyResolver<ICompilationUnit> resolver, ModelTransformationResult modelTransformationResult)
  {
    List<KeyValueHolder<IImplement, IImplement>> implementList = parseImplements(config, sym, resolver, modelTransformationResult);

    if ((implementList != null) && (!implementList.isEmpty()))
    {
      for (KeyValueHolder<IImplement, IImplement> k : implementList)
      {
        IImplement implementInterface = k.getKey();
        IImplement implementFullQualifiedInterface = k.getValue();
        if ((sym.getImplements() == null) || (sym.getImplements().size() == 0)
            || ((!sym.getImplements().contains(implementInterface)) && (!sym.getImplements().contains(implementFullQualifiedInterface))))
        {
          sym.addImplements(implementInterface);
          sym.addReference(implementFullQualifiedInterface);
          compilationUnitSymbol.addImport(implementFullQualifiedInterface.getName());
        }
      }
    }
  }

  /**
   * Prepare the class or enum comment.
   *
   * @param config the configuration.
   * @param classElement the type.
   */
  private void prepareTypeComment(PluginConfiguration config, IType classElement)
  {
    IComment comment = classElement.getComment();
    // An existing non-empty comment is kept as it is. Only a missing or empty one is replaced by a
    // generated value-object comment with author and version from the configuration.
    if ((comment == null) || (comment.isEmpty()))
    {
      comment = new CommentImpl();
      comment.addComment("<p>The value object <code>" + classElement.getName() + "</code>.</p>");
      comment.addComment("@author", config.getAuthor());
      comment.addComment("@version", config.getCommentVerison());
    }
    classElement.setComment(comment);
  }

  /**
   * Parse implements.
   *
   * @param config the configuration.
   * @param type the type.
   * @param resolver the dependency resolver.
   * @param modelTransformationResult the result.
   * @return the list with the implements.
   */
  private List<KeyValueHolder<IImplement, IImplement>> parseImplements(PluginConfiguration config, IType type,
      IDependencyResolver<ICompilationUnit> resolver, ModelTransformationResult modelTransformationResult)
  {
    String supportedImplements = config.getProperty("supportImplements", "");
    // A blank or missing "supportImplements" property yields null, which both callers treat as
    // nothing to add.
    if ((supportedImplements != null) && (supportedImplements.trim().length() != 0))
    {
      if (implementsCache == null)
      {
        implementsCache = new HashMap<PluginConfiguration, List<KeyValueHolder<IImplement, IImplement>>>();
      }
      // Results are cached per configuration instance. Later types with the same configuration
      // reuse the same list object, and their parse warnings are not repeated.
      List<KeyValueHolder<IImplement, IImplement>> result = implementsCache.get(config);
      if (result != null)
      {
        return result;
      }
      result = new ArrayList<KeyValueHolder<IImplement, IImplement>>();

      StringParser parser = new StringParser();
      parser.init(supportedImplements);
      parser.addStopBytes(",");
      // The property is a comma-separated list, e.g. "a.IOne,a.ITwo". Each entry is read up to the
      // next comma.
      while (!parser.isEOL())
      {
        String impInterface = parser.readText();
        String interfaceName = FileGeneratorUtil.cutPackageName(impInterface);
        try
        {
          // Key is the simple name, parsed without an existence check. Value is the qualified
          // name, checked against the resolver.
          result.add(new KeyValueHolder<IImplement, IImplement>(new ImplementImpl(parseType(interfaceName, false, resolver,
              modelTransformationResult), null), new ImplementImpl(parseType(impInterface, true, resolver, modelTransformationResult), null)));
        }
        catch (ParseException e)
        {
          // A bad entry is skipped with a warning, and the remaining entries are still parsed.
          modelTransformationResult.addWarn("Could not add implements to " + type.getName() + " because the implements is in the configuration incorrect ("
              + supportedImplements + "): " + e.getMessage(), e);
        }
        // The separator is consumed only when more text follows, so a trailing entry ends the loop
        // cleanly.
        if (!parser.isEOL())
        {
          parser.readSeparator();
        }
      }
      implementsCache.put(config, result);
      return result;
    }
    return null;
  }

  /**
   * Parse one type.
   *
   * @param type the type as string.
   * @param verifyExists <code>true</code> if it must be verified that the type exists in the model.
   * @param resolver the dependency resolver,
   * @param modelTransformationResult the result.
   * @return parsed identifier.
   * @throws ParseException if the parser has an internal error.
   */
  private IDeclarationType parseType(String type, boolean verifyExists, IDependencyResolver<ICompilationUnit> resolver,
      ModelTransformationResult modelTransformationResult) throws ParseException
  {
    // One parser is created lazily and reused for all later calls on this instance.
    if (declarationTypeParser == null)
    {
      declarationTypeParser = new DeclarationTypeParser(logInfo);
    }
    // A missing type is only reported as a warning. The name is still parsed and returned.
    if ((verifyExists) && (!resolver.existDependency(type)))
    {
      modelTransformationResult.addWarn("Could not found type " + type + "!");
    }

    return declarationTypeParser.parseType(type);
  }
}

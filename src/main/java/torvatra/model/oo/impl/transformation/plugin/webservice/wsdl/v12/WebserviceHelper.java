package torvatra.model.oo.impl.transformation.plugin.webservice.wsdl.v12;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.util.TypeSelector;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.webservice.IWritableWSModelRepository;
import torvatra.model.webservice.WebserviceConfiguration;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.impl.TypeImpl;
import torvatra.parser.ParseException;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;
import torvatra.util.version.Version;
import torvatra.validation.ValidationType;
import torvatra.validation.impl.Validator;

/**
 * This class contains some helper methods for webservice.
 */
public class WebserviceHelper
{
  /** The logger. */
  private static final Logger log = Logger.getLogger(WebserviceHelper.class);

  /** The static instance. */
  private static WebserviceHelper instance = null;

  /** The cache. */
  private IMapCacheImpl<String, String> namespaceCache = null;

  /**
   * Creates a new instance of <code>WebserviceHelper</code>.
   */
  private WebserviceHelper()
  {
    // Derived package names are held in an LRU cache limited to 100 entries.
    namespaceCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, 100L, true);
  }

  /**
   * Get the instance.
   *
   * @return the instance.
   */
  public static synchronized WebserviceHelper getInstance()
  {
    // Lazy singleton. The method is synchronized so concurrent first calls create only one
    // instance.
    if (instance == null)
    {
      instance = new WebserviceHelper();
    }
    return instance;
  }

  /**
   * Create a qname.
   *
   * @param defaultNamespace the default namespace.
   * @param type the type.
   * @return the QName.
   */
  public QName getQName(String defaultNamespace, String type)
  {
    // A null type yields null rather than a QName.
    if (type == null)
    {
      return null;
    }
    int idx = type.indexOf(':');
    // A colon after the first character splits the prefix off as the namespace part. A leading
    // colon or no colon uses the default namespace.
    if (idx > 0)
    {
      return new QName(type.substring(0, idx), type.substring(idx + 1));
    }
    return new QName(defaultNamespace, type);
  }

  /**
   * Read the version from the package name. The last package element which starts with a v or V is used for
   * the version number.
   *
   * @param logInfo the logger.
   * @param pkg the package information.
   * @return the created version number. <code>null</code> if no one was found.
   */
  public Version readVersionFromPackageName(LogInformation logInfo, IPackage pkg)
  {
    Version version = null;
    // The pattern is applied to the text after the leading v or V.
    RegularExpressionHolder h = new RegularExpressionHolder("^({1}[0-9]{1}([\\.0-9]*[0-9]{1})*)$");

    if ((pkg != null) && (pkg.getName() != null) && (pkg.getName().trim().length() > 0))
    {
      String packageName = pkg.getName();
      String[] pkgElements = packageName.split("\\.");
      if ((pkgElements != null) && (pkgElements.length > 0))
      {
        // Elements are scanned from last to first, so the last versioned element wins. For
        // "a.v1.b.v2", version 2 is returned.
        for (int i = (pkgElements.length - 1); i >= 0; i--)
        {
          if ((pkgElements[i].startsWith("v")) || (pkgElements[i].startsWith("V")))
          {
            String versionPart = pkgElements[i].substring(1);
            if (h.match(versionPart))
            {
              try
              {
                Version versionResult = new Version(versionPart);
                // Missing minor and build parts are normalized from negative to 0, so "v3" yields
                // 3.0.0.
                if (versionResult.getMinorNumber() < 0)
                {
                  versionResult.setMinorNumber(0);
                }
                if (versionResult.getBuildNumber() < 0)
                {
                  versionResult.setBuildNumber(0);
                }
                log.debug(logInfo, "Package version number found: " + versionResult);
                return versionResult;
              }
              catch (ParseException e)
              {
                // nothing to do
              }
            }
          }
        }
      }
    }
    return version;
  }

  /**
   * Read the version from the model information.
   *
   * @param logInfo the logger.
   * @param modelInfo the model information.
   * @return the created version number. <code>null</code> if no one was found.
   */
  public Version readVersionFromModelInformation(LogInformation logInfo, IModelInformation modelInfo)
  {
    Version version = null;
    // A missing model information or version gives null, as the package variant does when nothing
    // is found.
    if (modelInfo == null)
    {
      return version;
    }

    IModelVersion modelVersion = modelInfo.getVersion();
    if (modelVersion != null)
    {
      version = modelVersion.getVersionNumber();
      log.debug(logInfo, "Model version number found: " + version);
    }
    return version;
  }

  /**
   * Create the qname for the element in the service.
   *
   * @param model the webservice model.
   * @param serviceName the webservice name.
   * @param description the description.
   * @param serviceNamespaceId the service namespace id.
   * @param wsDataType the data type.
   * @param modelTransformationResult the result.
   * @return the wsdl type.
   */
  public QName getQName(IWritableWSModelRepository model, String serviceName, String description, String serviceNamespaceId, String wsDataType,
      ModelTransformationResult modelTransformationResult)
  {
    String namespaceId = serviceNamespaceId;
    QName elementName = getInstance().getQName(namespaceId, wsDataType);
    // Types in the "xsd" namespace, compared case-insensitively, keep the service namespace. Other
    // types take the prefix of where they are defined.
    if (!"xsd".equalsIgnoreCase(elementName.getNamespaceURI()))
    {
      // The service's own types are searched first. The "common" section is only consulted when
      // the type is not found there.
      IType type = model.getDefinition().getTypes().getType(serviceName, wsDataType);
      if (type == null)
      {
        if (model.getDefinition().getCommonTypes() != null)
        {
          type = model.getDefinition().getCommonTypes().getType("common", wsDataType);
          if (type != null)
          {
            namespaceId = type.getNamespace().getPrefix();
          }
        }
      }
      else
      {
        namespaceId = type.getNamespace().getPrefix();
      }
      // When the type is found in neither place, the name is rebuilt with the service namespace id
      // unchanged.
      elementName = getInstance().getQName(namespaceId, wsDataType);
    }

    return elementName;
  }

  /**
   * Create the base package name from the namespace.
   *
   * @param version the version.
   * @param namespaceURI the namespace.
   * @return the generated package.
   */
  public String createBasePackage(String version, String namespaceURI)
  {
    // The cache key is the namespace alone, so the version argument never changes a cached result.
    String result = namespaceCache.get(namespaceURI);
    if (result != null)
    {
      return result;
    }

    // Hyphens become underscores, since they are not allowed in package names.
    String basePackageName = StringHelper.replace(namespaceURI, "-", "_");
    int idx = basePackageName.indexOf("://");
    // Without "://", the result is just the namespace with hyphens replaced.
    if (idx > 0)
    {
      String path = "";
      basePackageName = basePackageName.substring(idx + 3);
      String servicename = basePackageName;
      idx = basePackageName.indexOf("/");
      if (idx > 0)
      {
        path = basePackageName.substring(idx + 1);
        servicename = basePackageName.substring(0, idx);
      }

      if (servicename != null)
      {
        String splits[] = servicename.split("\\.");
        basePackageName = "";
        if ((splits != null) && (splits.length > 0))
        {
          for (int i = (splits.length - 1); i >= 0; i--)
          {
            if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(splits[i])))
            {
              basePackageName += "_" + splits[i];
            }
            else
            {
              basePackageName += splits[i];
            }
            // A dot follows every host part, leaving a trailing dot that the path loop relies on
            // instead of adding another.
            if (basePackageName.length() > 0)
            {
              basePackageName += ".";
            }
          }
        }
      }
      if (path != null)
      {
        String pathPackage = StringHelper.replace(path, "/", ".");
        String splits[] = pathPackage.split("\\.");
        if ((splits != null) && (splits.length > 0))
        {
          for (int i = 0; i < splits.length; i++)
          {
            // A dot is added only when one is not already there, so path parts are joined with
            // single dots.
            if (!basePackageName.endsWith("."))
            {
              basePackageName += ".";
            }
            if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(splits[i])))
            {
              basePackageName += "_" + splits[i];
            }
            else
            {
              basePackageName += splits[i];
            }
          }
        }
      }
      if (basePackageName.endsWith("."))
      {
        basePackageName = basePackageName.substring(0, basePackageName.length() - 1);
      }
    }
    namespaceCache.put(namespaceURI, basePackageName);
    return basePackageName;
  }

  /**
   * Create a webservice wrapper type.
   *
   * @param logInfo the logger.
   * @param model the model.
   * @param config the configuration.
   * @param serviceName the service name.
   * @param serviceNamespace the service namespace.
   * @param wrapperName the wrapper name.
   * @param dataType the wrapped data type.
   * @param wrapperDataType the wrapped data type.
   * @return the name of the generated wrapper type.
   */
  public String createWrapper(LogInformation logInfo, IWritableWSModelRepository model, WebserviceConfiguration config, String serviceName,
      INamespace serviceNamespace, String wrapperName, String dataType, String wrapperDataType)
  {
    log.debug(logInfo, "Create webservice wrapper (" + wrapperName + ") of type (" + serviceName + "): " + dataType + " => "
        + serviceNamespace.getPrefix());
    log.increaseHierarchyLevel(logInfo);
    // The wrapper is an anonymous type element in the service namespace. It is registered under
    // the service before its single attribute is attached.
    IType type = createNewType(logInfo, config, wrapperName, serviceNamespace, wrapperName, null, false, false, true);
    addType(logInfo, model, serviceNamespace, serviceName, dataType, type, false);

    // The wrapper's attribute is named after the wrapped data type. Its webservice type is
    // resolved from the wrapper data type.
    IType attributeType = createNewType(logInfo, config, wrapperDataType, serviceNamespace, dataType, null, false, false, false);
    type.addAttribute(attributeType);
    log.decreaseHierarchyLevel(logInfo);

    return wrapperName;
  }

  /**
   * Create a type (which is updated after processing).
   *
   * @param logInfo the logger.
   * @param config the configuration.
   * @param fullqualifiedName the full qualified name.
   * @param namespace the namespace.
   * @param typeName the type name.
   * @param extension the extension.
   * @param isAbstract <code>true</code> if it is a abstract class.
   * @param isEnumeration <code>true</code> if it is an enumeration.
   * @param anonymousTypeElement if the type is an anonymous element within a parent.
   * @return the new type.
   */
  public IType createNewType(LogInformation logInfo, WebserviceConfiguration config, String fullqualifiedName, INamespace namespace, String typeName,
      String extension, boolean isAbstract, boolean isEnumeration, boolean anonymousTypeElement)
  {
    log.debug(logInfo, "Create type " + typeName + " (" + fullqualifiedName + "): " + namespace.getPrefix() + " (anonymous type:"
        + anonymousTypeElement + ")");
    IType type = new TypeImpl();
    String wsType = typeName;
    // Enumerations keep the type name as their webservice type. Other types resolve it through the
    // configuration from the qualified name.
    if (!isEnumeration)
    {
      wsType = config.resolveWebserviceType(fullqualifiedName);
    }
    type.setName(typeName);
    type.setNamespace(namespace);
    type.setType(wsType);
    type.setIsAnonymousTypeElement(anonymousTypeElement);

    return type;
  }

  /**
   * Add the type to the model definition.
   *
   * @param logInfo the logger.
   * @param model the model.
   * @param serviceNamespace the service namespace.
   * @param serviceName the service name.
   * @param fullqualifiedName the full qualified type.
   * @param type the type.
   * @param isCommon <code>true</code> if the type is common (which means, it will be added to the common section).
   */
  public void addType(LogInformation logInfo, IWritableWSModelRepository model, INamespace serviceNamespace, String serviceName, String fullqualifiedName,
      IType type, boolean isCommon)
  {
    log.debug(logInfo, "Add type " + type.getName() + " to model (" + fullqualifiedName + ").");
    if (isCommon)
    {
      // Common types are never anonymous elements and are added without a duplicate check.
      type.setIsAnonymousTypeElement(false);
      model.addCommonType(type);
    }
    else
    {
      // A service type with a name already defined for that service is ignored, so the first
      // definition wins.
      if (!(model.getDefinition().getTypes().containsType(serviceName, type.getName())))
      {
        model.addType(serviceName, type);
      }
      else
      {
        log.debug(logInfo, "Ignore " + type.getName() + ", it is already defined.");
      }
    }
  }

  /**
   * Create the version appendix for the package name.
   *
   * @param version the version information.
   * @param separator the separator.
   * @param minor <code>true</code> if the minor version will also be considered.
   * @param upperCase <code>true</code> if the upper case v should be used.
   * @return the created information.
   */
  public String createVersionAppendix(Version version, String separator, boolean minor, boolean upperCase)
  {
    if (version != null)
    {
      String prefix = "v";
      if (upperCase)
      {
        prefix = "V";
      }

      if (minor)
      {
        // The minor part is added only when it is above zero. Version 2.1 with "_" gives "v2_1",
        // while 2.0 gives "v2".
        if (version.getMinorNumber() > 0)
        {
          return prefix + version.getMajorNumber() + separator + version.getMinorNumber();
        }
      }
      return prefix + version.getMajorNumber();
    }
    // A null version gives an empty string, not null.
    return "";
  }

  /**
   * Create the version number for the namespace definition. The number starts with an underscore (otherwise it will be empty).
   *
   * @param versionNumber the version number.
   * @return the appendix.
   */
  public String createNamespaceVersionNumber(Version versionNumber)
  {
    String version = getInstance().createVersionAppendix(versionNumber, "_", true, false);

    String sepVersion = version;
    // The separator is only added to a non-empty appendix. Version 2.1 gives "_v2_1", and a null
    // version gives "".
    if ((sepVersion != null) && (sepVersion.length() > 0))
    {
      sepVersion = "_" + sepVersion;
    }
    return sepVersion;
  }

  /**
   * Create the date based version identifier. E.g.: '2010/2'.
   *
   * @return the version identifier.
   */
  public String createDateBasedIdentifier()
  {
    Calendar cal = Calendar.getInstance();

    int year = cal.get(Calendar.YEAR);
    // Calendar months are zero-based, hence the +1. The month is not padded, so the result is the
    // year, a slash and a one- or two-digit month.
    int month = cal.get(Calendar.MONTH) + 1;

    return "" + year + "/" + month;
  }

  /**
   * Collect all types of the webservice methods.
   *
   * @param logInfo the logger.
   * @param types all collected types.
   * @param method the method.
   * @param supportExceptions <code>true</code> if exceptions should also be considered.
   * @param dependencyResolver the dependency resolver.
   */
  public void collectTypes(LogInformation logInfo,
      Map<String, KeyValueHolder<torvatra.model.oo.base.IType, List<TypeSelector.TypeHolder>>> types, IMethod method,
      boolean supportExceptions, IDependencyResolver<ICompilationUnit> dependencyResolver)
  {
    if (method == null)
    {
      return;
    }

    List<IParameter> parameters = method.getParameters();
    if (parameters != null)
    {
      for (IParameter param : parameters)
      {
        // Parameters without a type are skipped. Each remaining one is processed with its @param
        // text as comment, if present and not empty.
        if (param.getType() != null)
        {
          String commentLine = null;
          if (method.getComment() != null)
          {
            commentLine = method.getComment().getComment("@param", param.getName());
          }
          IComment comment = null;
          if ((commentLine != null) && (commentLine.length() > 0))
          {
            comment = new CommentImpl(commentLine);
          }

          log.debug(logInfo, "Process parameter: " + param.getName());
          log.increaseHierarchyLevel(logInfo);
          TypeSelector.getInstance().process(logInfo, types, param, comment, dependencyResolver);
          log.decreaseHierarchyLevel(logInfo);
        }
      }
    }
    IDeclarationType type = method.getReturnType();
    // Void, primitive and primitive wrapper return types add nothing to the collected types.
    if ((type != null) && (!DeclarationTypeImpl.VOID.equals(type)) && (!type.isPrimitiveType()) && (!type.isPrimitiveObjectType()))
    {
      log.debug(logInfo, "Process return type: " + type.getType());
      TypeSelector.getInstance().process(logInfo, types, type, true, dependencyResolver);
    }

    // Exception types are collected only on request. Unlike return types, they are processed with
    // false as the flag.
    if (supportExceptions)
    {
      List<IException> exceptions = method.getExceptions();
      if ((exceptions != null) && (exceptions.size() > 0))
      {
        for (IException ex : exceptions)
        {
          log.debug(logInfo, "Process exception type: " + ex.getType());
          TypeSelector.getInstance().process(logInfo, types, ex.getType(), false, dependencyResolver);
        }
      }
    }
  }
}

/*
 * Builds up one WSDL model: the repository owns a single definition, created in the constructor
 * and named after the model file, and forwards each add and lookup call to it. The methods that
 * add namespaces, types namespaces, common types namespaces and types create their target
 * container on first use and then insert into it, so callers need not prepare the definition.
 * addType and addCommonType check read-only mode first and skip a null element, returning it
 * unchanged. compareModel checks that both models carry version information and builds a compare
 * status from the two versions before handing off to the element-level overload.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import javax.xml.namespace.QName;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.compare.IModelComparable;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.impl.AbstractModelRepository;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.model.webservice.IWritableWSModelRepository;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.ITypes;

/**
 * Implementation of {@link IWritableWSModelRepository}.
 * 
 */
public class WritableWSModelRepositoryImpl extends AbstractModelRepository
  implements IWritableWSModelRepository, IModelComparable<IWritableWSModelRepository>
{
  /** the static logger class */
  private static Logger log = Logger.getLogger(WritableWSModelRepositoryImpl.class);

  // the used log information
  private LogInformation logInfo = null;

  // the used definition
  private IDefinition definition = null;

  /**
   * The default constructor.
   * @param logInfo the log information object.
   * @param modelInfo the model information object.
   */
  public WritableWSModelRepositoryImpl(LogInformation logInfo, IModelInformation modelInfo)
  {
    super(modelInfo);
    this.logInfo = logInfo;
    // modelInfo is dereferenced here, so a null modelInfo fails with a NullPointerException.
    log.debug(logInfo, "Define webservice " + modelInfo.getFileName());
    // The definition takes the model's file name; setDefinition can later replace it wholesale.
    definition = new DefinitionImpl(modelInfo.getFileName());
  }
  
  public IDefinition getDefinition()
  {
    return definition;
  }
  
  public IDefinition setDefinition(IDefinition definition)
  {
    log.debug(logInfo, "Sets the definition: " + definition);
    // The definition is replaced as given, not copied, and every later add or lookup goes to it,
    // so it must not be null. The argument is returned unchanged.
    this.definition = definition;
    return definition;
  }
  
  public ITypes getCommonTypes()
  {
    return definition.getCommonTypes();
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addCommonType(torvatra.model.webservice.wsdl.v12.IType)
   */
  public IType addCommonType(IType commonType)
  {
    // The check comes before any change to the definition.
    checkReadOnlyMode();
    // A null type is skipped and returned as null.
    if (commonType != null)
    {
      definition.addCommonType(commonType);
    }
    return commonType;
  }  

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addNamespace(torvatra.model.webservice.wsdl.v12.INamespace)
   */
  public INamespace addNamespace(INamespace namespace)
  {
    INamespaces namespaces = definition.getNamespaces();
    // The new container is stored in the definition before the namespace is added, so the
    // namespace lands in the definition rather than in a detached set.
    if (namespaces == null)
    {
      namespaces = new NamespacesImpl();
      definition.setNamespaces(namespaces);
    }
    return namespaces.addNamespace(namespace);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addTypesNamespace(torvatra.model.webservice.wsdl.v12.INamespace)
   */
  public INamespace addTypesNamespace(INamespace namespace)
  {
    // The same lazy pattern as addNamespace, but against the definition's separate types namespace
    // set.
    INamespaces namespaces = definition.getTypesNamespaces();
    if (namespaces == null)
    {
      namespaces = new NamespacesImpl();
      definition.setTypesNamespaces(namespaces);
    }
    return namespaces.addNamespace(namespace);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addCommonTypesNamespace(torvatra.model.webservice.wsdl.v12.INamespace)
   */
  public INamespace addCommonTypesNamespace(INamespace namespace)
  {
    // This is a third, separate namespace set, read elsewhere when writing the common types
    // schema.
    INamespaces namespaces = definition.getCommonTypesNamespaces();
    if (namespaces == null)
    {
      namespaces = new NamespacesImpl();
      definition.setCommonTypesNamespaces(namespaces);
    }
    return namespaces.addNamespace(namespace);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addType(java.lang.String, torvatra.model.webservice.wsdl.v12.IType)
   */
  public IType addType(String serviceName, IType type)
  {
    checkReadOnlyMode();
    ITypes types = definition.getTypes();
    // The types container is created on the first call, after the read-only check.
    if (types == null)
    {
      types = new TypesImpl();
      definition.setTypes(types);
    }
    if (type != null)
    {
      // Types are grouped under serviceName; a null serviceName is passed on as is.
      types.addType(serviceName, type);
    }
    return type;
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addBinding(torvatra.model.webservice.wsdl.v12.IBinding)
   */
  public IBinding addBinding(IBinding binding)
  {
    // The return value is whatever the definition's addBinding returns.
    return definition.addBinding(binding);
  }

  public IBinding getBinding(QName binding)
  {
    return definition.getBinding(binding);
  }

  public IPortType getPortType(QName type)
  {
    return definition.getPortType(type);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addMessage(torvatra.model.webservice.wsdl.v12.IMessage)
   */
  public IMessage addMessage(IMessage message)
  {
    return definition.addMessage(message);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addPortType(torvatra.model.webservice.wsdl.v12.IPortType)
   */
  public IPortType addPortType(IPortType portType)
  {
    return definition.addPortType(portType);
  }

  /*
   * (non-Javadoc)
   * @see torvatra.model.webservice.IWritableWSModelRepository#addService(torvatra.model.webservice.wsdl.v12.IService)
   */
  public IService addService(IService service)
  {
    return definition.addService(service);
  }

  /* (non-Javadoc)
   * @see torvatra.model.compare.IModelComparable#compareModel(java.lang.Object)
   */
  public boolean compareModel(IWritableWSModelRepository model)
  {
    if (model == null)
    {
      // A missing compare model is rejected before any version check.
      throw new IllegalArgumentException("Invalid compare model!");
    }

    // the model must have version information
    if (getModelInformation() == null || getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Base model has no version information!");
    }
    if (model.getModelInformation() == null || model.getModelInformation().getVersion() == null)
    {
      // Both sides need a version, because the compare status is built from the pair.
      throw new IllegalArgumentException("Invalid compare model, has no version information!");
    }

    // compare status from the versions of both models
    ModelElementCompareStatus status = new ModelElementCompareStatus(getModelInformation().getVersion(), model.getModelInformation().getVersion());
    // The base model's version comes first and the compared model's version second, then the
    // element-level overload does the work.
    return compareModel(status, model);
  }

  /* (non-Javadoc)
   * @see torvatra.model.compare.IModelComparableElement#compareModel(torvatra.model.compare.ModelElementCompareStatus, torvatra.model.compare.IModelComparableElement)
   */
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    if (modelElement == null)
    {
      // This overload can be called directly with a caller-built status, so it repeats the null
      // check and the base version check.
      throw new IllegalArgumentException("Invalid compare model!");
    }

    // the model must have version information
    if (getModelInformation() == null || getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Base model has no version information!");
    }

    boolean result = false;
    IWSModelRepository model = (IWSModelRepository)modelElement;

    return result;
  }
}

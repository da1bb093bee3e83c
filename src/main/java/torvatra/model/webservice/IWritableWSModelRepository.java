package torvatra.model.webservice;

import torvatra.model.IModelRepositoryReference;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.IType;

/**
 * The WebService model repository interface.
 * 
 */
public interface IWritableWSModelRepository extends IWSModelRepository
{
   /**
   * Adds a new model repository to this reference.
   * Style: DOCUMENT
   *
   * @param modRepRef the model repository reference
   * @return the current repository reference (the model will not reside in the reference!)
   */
  IModelRepositoryReference addModelRepositoryReferences(final IModelRepositoryReference modRepRef);

  /**
   * To add an namespace as often as you want.
   * Style: DOCUMENT
   *
   * @param namespace the namespace element
   * @return returns the added element - so it's not the same instance as added!
   */
  INamespace addNamespace(final INamespace namespace);

  /**
   * To set the types namespace (only once allowed!).
   * Style: DOCUMENT
   *
   * @param namespace the namespace element
   * @return returns the added element - so it's not the same instance as added!  
   */
  INamespace addTypesNamespace(final INamespace namespace);
  
  /**
   * To set the common types namespace (only once allowed!).
   * Style: DOCUMENT
   *
   * @param namespace the namespace element
   * @return returns the added element - so it's not the same instance as added!  
   */
  INamespace addCommonTypesNamespace(final INamespace namespace);

  /**
   * To add an message as often as you want.
   * Style: DOCUMENT
   *
   * @param message the message definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IMessage addMessage(final IMessage message);

  /**
   * To add an portType as often as you want.
   * Style: DOCUMENT
   *
   * @param portType the portType definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IPortType addPortType(final IPortType portType);

  /**
   * To add an binding as often as you want.
   * Style: DOCUMENT
   *
   * @param binding the binding definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IBinding addBinding(final IBinding binding);

  /**
   * To add an service as often as you want.
   * Style: DOCUMENT
   *
   * @param service the service definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IService addService(final IService service);

  
  /**
   * To add an type as often as you want.
   * Style: DOCUMENT
   *
   * @param modelNameSpace the namespace in the model 
   * @param type the type definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IType addType(final String modelNameSpace, final IType type);

  /**
   * To add an common type as often as you want.
   * Style: DOCUMENT
   *
   * @param type the type definition
   * @return returns the added element - so it's not the same instance as added!  
   */
  IType addCommonType(final IType type);


  /**
   * To set the wsdl definitions (only once allowed!).
   * Style: DOCUMENT
   *
   * @param definition the wsdl document
   * @return returns the added element - so it's not the same instance as added!  
   */
  IDefinition setDefinition(final IDefinition definition);

}

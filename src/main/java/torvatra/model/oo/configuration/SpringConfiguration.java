package torvatra.model.oo.configuration;

import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.base.IImplement;
import torvatra.model.util.ModelInformationHelper;
import torvatra.security.messagedigest.HashId;
import torvatra.util.StringHelper;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLDocumentType;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Holds a spring XML configuration.
 */
public class SpringConfiguration
{

  /** XML document type for spring beans. */
  public static final DocumentType BEANS_DOCTYPE = new XMLDocumentType("beans", "-//SPRING//DTD BEAN//EN", "http://www.springframework.org/dtd/spring-beans.dtd", null);

  /**
   * Shared across all instances and built lazily; not synchronized, so concurrent first calls may
   * each create one.
   */
  private static IMetaDataReferences autowiredAnnotation = null;
   
  /** The configuration document. */
  private Document document;

  /** The internal beans element. */
  private Element springBeans;

  /** The number of element (used to check, if the beans section should be empty). */
  private int elements;

  /** The last model information. */
  private IModelInformation lastModelInformations;

  /** The hash id generation (if required). */
  private HashId hashId;

  /** The flag if a full qualified id should be used. */
  private boolean supportFullQualifiedId;

  /** The flag if a hash id should be used. */
  private boolean supportHashId;

  /** The id appendix. */
  private String idAppendix;

  /**
   * Default constructor.
   *
   * @param xmlConfig the XML configuration
   * @param comment the XML comment
   * @param supportFullQualifiedId <code>true</code>, if an full qualified id (package.id_name) should be created
   * @param supportHashId <code>true</code>, if an hash id should be created
   * @throws ParserConfigurationException if the parser creation failed
   */
  public SpringConfiguration(XMLConfig xmlConfig, String comment, boolean supportFullQualifiedId, boolean supportHashId) throws ParserConfigurationException
  {
    this(xmlConfig.getDocument(), comment, supportFullQualifiedId, supportHashId);
  }


  /**
   * Default constructor.
   *
   * @param document the XML document
   * @param comment the XML comment
   * @param supportFullQualifiedId <code>true</code>, if an full qualified id (package.id_name) should be created
   * @param supportHashId <code>true</code>, if an hash id should be created
   */
  public SpringConfiguration(Document document, String comment, boolean supportFullQualifiedId, boolean supportHashId)
  {
    super();

    this.document = document;
    this.springBeans = null;
    this.lastModelInformations = null;
    this.hashId = null;
    this.supportFullQualifiedId = supportFullQualifiedId;
    this.supportHashId = supportHashId;
    this.idAppendix = null;

    XMLUtils.appendComment(document, comment);
  }

  /**
   * Sets the id appendix. 
   * 
   * @param idAppendix the id appendix
   */
  public void setIdAppendix(String idAppendix)
  {
    this.idAppendix = idAppendix;
  }

  /**
   * Gets the beans section.
   *
   * @return the beans section
   */
  public Element getBeansSection()
  {
    if (springBeans != null)
    {
      return springBeans;
    }

    // The counter is reset only when the beans element is first created, so it counts beans in
    // this document only.
    elements = 0;
    springBeans = XMLUtils.appendChild(document, "beans");
    springBeans.setAttribute("xmlns", "http://www.springframework.org/schema/beans");
    springBeans.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    springBeans.setAttribute("xsi:schemaLocation", "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd");

    return springBeans;
  }

  /**
   * This will create a new bean section.
   *
   * @param modelInformation the model informnation to be added
   * @param clazz the class
   * @param scope the scope
   * @param parent the parent
   * @param prop the properties
   * @param comment the comment
   * @return the created bean section
   */
  public Element createBeanSection(IModelInformation modelInformation, IClass clazz, String scope, String parent, Properties prop, String comment)
  {
    // Creates the beans element if it does not exist yet.
    getBeansSection();

    // create the id value from the interface name (instead of the implementation name!)
    String nameMatch = clazz.getName();

    List<IImplement> implementedInterfaces = clazz.getImplements();
    if (implementedInterfaces != null)
    {
      // If the class name starts with an interface name (e.g. FooImpl implementing Foo) the id is
      // taken from the interface; when several match, the last one in the list wins.
      for (IImplement i : implementedInterfaces)
      {
        if (nameMatch.startsWith(i.getName()))
        {
          nameMatch = i.getName();
        }
      }
    }

    String className = clazz.getFullqualifiedName();
    String id = StringHelper.changeFirstLetterToLowerCase(nameMatch);
    // The fully qualified class name replaces the interface-based id entirely.
    if (supportFullQualifiedId)
    {
      id = className;
    }
    if (idAppendix != null && !idAppendix.trim().isEmpty())
    {
      id = id + "#" + idAppendix.trim();
    }
    // The hash suffix comes after the appendix, so it is derived from the id including the
    // appendix; one HashId is reused for the whole document.
    if (supportHashId)
    {
      if (hashId == null)
      {
        hashId = HashId.createHashId();
      }
      id = id + "#" + hashId.encrypt(id.hashCode());
    }
    return createBeanSection(modelInformation, id, className, scope, parent, prop, comment);
  }

  /**
   * This will create a new bean section.
   *
   * @param modelInformation the model informnation to be added
   * @param id the id
   * @param className the classname
   * @param scope the scope
   * @param parent the parent
   * @param prop the properties
   * @param comment the comment
   * @return the created bean section
   */
  public Element createBeanSection(IModelInformation modelInformation, String id, String className, String scope, String parent, Properties prop, String comment)
  {
    getBeansSection();

    // The model comment is written only when the model information changes, so consecutive beans
    // from the same model share one comment.
    if (modelInformation != null && (lastModelInformations == null || !lastModelInformations.equals(modelInformation)))
    {
      String modelComment = ModelInformationHelper.getInstance().formatModelInformationAsPlainText(modelInformation);
      XMLUtils.createXMLComment(springBeans, modelComment, null);
      lastModelInformations = modelInformation;
    }

    Element springBean = XMLUtils.appendChild(springBeans, "bean");
    springBean.setAttribute("id", id);
    springBean.setAttribute("class", className);

    if (scope != null)
    {
      springBean.setAttribute("scope", scope);
    }
    if (parent != null && parent.trim().length() > 0)
    {
      springBean.setAttribute("parent", parent);
    }
    // One property element is written per key.
    if (prop != null && prop.size() > 0)
    {
      for (Object key : prop.keySet())
      {
        Element property = XMLUtils.appendChild(springBean, "property");
        String k = "" + key;
        property.setAttribute("name", k);
        String value = prop.getProperty(k);
        if (value != null && value.length() > 0)
        {
          property.setAttribute("ref", value);
        }
      }
    }

    // getContent returns null until at least one bean was added.
    elements++;

    return springBean;
  }

  /**
   * Gets the content of the spring configuration.
   *
   * @return the document, if the spring configuration contains any content, otherwise <code>null</code>
   */
  public String getContent()
  {
    // No bean means no document, so callers write no file.
    if (elements <= 0)
    {
      return null;
    }

    XMLFileFormatter xmlFormatter = new XMLFileFormatter("UTF-8", false, false);
    xmlFormatter.createDocument(document);

    return "" + xmlFormatter.getContent();
  }

  /**
   * This will create the Java Autowired annotation.
   *
   * @return the autowired annotation
   */
  public static IMetaDataReferences createAutowiredAnnotation()
  {
    if (autowiredAnnotation == null)
    {
      // created once and shared by all callers
      autowiredAnnotation = new MetaDataReferencesImpl();
      autowiredAnnotation.addMetaDataReference(new MetaDataReferenceImpl("Autowired", null));
    }    
    return autowiredAnnotation;
  }
}

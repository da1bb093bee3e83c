package torvatra.model.oo.configuration;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import torvatra.model.IModelInformation;
import torvatra.model.database.UniqueDBAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.UniqueAttribute;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.model.util.ModelInformationHelper;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLDocumentType;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

/**
 * Holds a spring XML validation configuration (e.g. string length for attributes, not null for attributes and so on).
 */
public class SpringValidationConfiguration
{

  /** XML document type for spring beans. */
  public static final DocumentType BEANS_DOCTYPE = new XMLDocumentType("beans", "-//SPRING//DTD BEAN//EN", "http://www.springframework.org/dtd/spring-beans.dtd", null);

  /** A zero value, the default maximum length. */
  private static final Long LONG_ZERO = Long.valueOf(0);

  /** The configuration document. */
  private Document document;

  /** The internal validation element. */
  private Element springBeans;

  /** The number of element (used to check, if the validation section should be empty). */
  private int elements;

  /** The last model information. */
  private IModelInformation lastModelInformations;

  /**
   * Default constructor.
   *
   * @param xmlConfig the XML configuration
   * @param comment the XML comment
   * @throws ParserConfigurationException if the parser creation failed
   */
  public SpringValidationConfiguration(XMLConfig xmlConfig, String comment) throws ParserConfigurationException
  {
    this(xmlConfig.getDocument(), comment);
  }

  /**
   * Default constructor.
   *
   * @param document the XML document
   * @param comment the XML comment
   */
  public SpringValidationConfiguration(Document document, String comment)
  {
    super();

    this.document = document;
    this.springBeans = null;
    this.lastModelInformations = null;

    XMLUtils.appendComment(document, comment);
  }

  /**
   * Gets the validation section.
   *
   * @return the validation section
   */
  public Element getValidationSection()
  {
    if (springBeans != null)
    {
      return springBeans;
    }

    // The counter is reset only when the validation element is first created.
    elements = 0;
    springBeans = XMLUtils.appendChild(document, "validation");
    springBeans.setAttribute("xmlns", "http://www.springmodules.org/validation/bean");
    springBeans.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
    springBeans.setAttribute("xsi:schemaLocation", "http://www.springmodules.org/validation/bean http://www.springmodules.org/validation/bean/validation.xsd");

    return springBeans;
  }

  /**
   * This will create a new class validation section.
   *
   * @param modelInformation the model informnation to be added
   * @param clazz the class
   * @param dbMapping the database mapping for this class (might be <code>null</code>, if no database mapping exists)
   * @param comment the comment
   * @return the created class section
   */
  public Element createClassValidationSection(IModelInformation modelInformation, IClass clazz, DBAttributeMapping dbMapping, String comment)
  {
    // Must run first so the validation element exists before the second overload appends to it.
    getValidationSection();
    String className = clazz.getFullqualifiedName();

    return createClassValidationSection(modelInformation, className, dbMapping, comment);
  }

  /**
   * This will create a new class validation section.
   *
   * @param modelInformation the model informnation to be added
   * @param className the classname
   * @param dbMapping the database mapping for this class (might be <code>null</code>, if no database mapping exists)
   * @param comment the comment
   * @return the created class section
   */
  public Element createClassValidationSection(IModelInformation modelInformation, String className, DBAttributeMapping dbMapping, String comment)
  {
    getValidationSection();
    // Emits the model comment only when the model information differs from the previous class.
    if (modelInformation != null && (lastModelInformations == null || !lastModelInformations.equals(modelInformation)))
    {
      String modelComment = ModelInformationHelper.getInstance().formatModelInformationAsPlainText(modelInformation);
      XMLUtils.createXMLComment(springBeans, modelComment, null);
      lastModelInformations = modelInformation;
    }

    XMLUtils.createXMLComment(springBeans, "Validation information of class " + className, null);
    Element springBean = XMLUtils.appendChild(springBeans, "class");
    springBean.setAttribute("name", className);

    if (dbMapping != null)
    {
      for (UniqueDBAttribute dbAttr : dbMapping.getDBAttributes())
      {
        UniqueAttribute attr = dbMapping.getAttribute(dbAttr);

        Element validationClassElement = XMLUtils.appendChild(springBean, "property");
        validationClassElement.setAttribute("name", attr.getName());

        // the not-null
        int minValue = 0;
        // A not-null column also raises the minimum length from 0 to 1.
        if (dbAttr.getModelElement().isNotNull())
        {
          XMLUtils.appendChild(validationClassElement, "not-null");
          minValue = 1;
        }

        // Date attributes keep their not-null rule but get no length element.
        if (Date.class.getName().equals(dbAttr.getModelElement().getMappedObjectType()))
        {
          continue;
        }

        // the length information
        Long maxValue = LONG_ZERO;
        // Without a precision the maximum stays 0 and no max attribute is written, so only the
        // minimum length applies.
        if (dbAttr.getModelElement().getPrecision() != null)
        {
          maxValue = dbAttr.getModelElement().getPrecision();
        }

        Element attrLengthElement = XMLUtils.appendChild(validationClassElement, "length");
        attrLengthElement.setAttribute("min", "" + minValue);
        if (!LONG_ZERO.equals(maxValue))
        {
          attrLengthElement.setAttribute("max", "" + maxValue);
        }
      }
    }

    // Counted once per class, even when there is no database mapping and no properties.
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
    if (elements <= 0)
    {
      return null;
    }

    XMLFileFormatter xmlFormatter = new XMLFileFormatter("UTF-8", false, false);
    xmlFormatter.createDocument(document);

    return "" + xmlFormatter.getContent();
  }
}

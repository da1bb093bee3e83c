package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import org.w3c.dom.Element;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.xml.XMLUtils;

/**
 * Helper of the WSDL and XSD file formatters: writes namespace declarations and schema types
 * (<code>xsd:</code> prefix) into DOM elements.
 */
public class WSDLFormatterHelper
{
  /** the logger */
  private static final Logger LOG = Logger.getLogger(WSDLFormatterHelper.class);

  /** the schema namespace prefix */
  private static final String XSD = "xsd:";

  /** the instance */
  private static WSDLFormatterHelper instance = null;

  /**
   * Hidden constructor.
   */
  private WSDLFormatterHelper()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static synchronized WSDLFormatterHelper getInstance()
  {
    // The instance is created lazily under the class lock. It holds no state, so all formatters
    // share it.
    if (instance == null)
    {
      instance = new WSDLFormatterHelper();
    }
    return instance;
  }

  /**
   * Adds the target namespace and the namespace declarations to an element. The target namespace
   * prefix is declared for the target namespace if no namespace of this prefix exists.
   *
   * @param logInfo the log information
   * @param namespaces the namespaces, may be null
   * @param targetNamespaceName the prefix of the target namespace or null
   * @param element the element
   * @param isSchema true if the element is a schema (its elements are then qualified)
   */
  public void addNamespaces(LogInformation logInfo, INamespaces namespaces, String targetNamespaceName, Element element, boolean isSchema)
  {
    if (namespaces != null)
    {
      String targetNamespace = namespaces.getTargetNamespace();
      if (targetNamespace != null)
      {
        element.setAttribute("targetNamespace", targetNamespace);
      }
      boolean targetDeclared = false;
      for (INamespace ns : namespaces.getNamespaces())
      {
        String prefix = (ns.getPrefix() == null) ? "" : ns.getPrefix();
        // Only the prefix is compared, not the URI. A null target name never matches.
        targetDeclared |= prefix.equals(targetNamespaceName);
        // A missing or empty prefix becomes the default "xmlns" declaration.
        element.setAttribute(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, ns.getNamespaceURI());
      }
      // The target prefix is declared only if no namespace uses it, e.g. "tns" with no "tns" entry
      // adds xmlns:tns for the target namespace.
      if (!targetDeclared && targetNamespace != null && targetNamespaceName != null && targetNamespaceName.length() > 0)
      {
        element.setAttribute("xmlns:" + targetNamespaceName, targetNamespace);
      }
      LOG.debug(logInfo, "Namespaces added to " + element.getNodeName() + ": " + namespaces.getNamespaces());
    }
    if (isSchema)
    {
      // elementFormDefault is set for schemas even when no namespaces are given.
      element.setAttribute("elementFormDefault", "qualified");
    }
  }

  /**
   * Adds a top level type to a schema: an element (anonymous type element), a simple type
   * (enumeration) or a complex type holding the sequence of its attributes.
   *
   * @param logInfo the log information
   * @param schema the schema element
   * @param type the type
   * @param namespaceId the namespace prefix of unprefixed type references or null
   * @param supportComment true to write the comments as documentation
   * @param supportNillable true to write optional elements as nillable
   * @param supportMinOccursZero true to write optional elements with minOccurs 0
   */
  public void addType(LogInformation logInfo, Element schema, IType type, String namespaceId, boolean supportComment, boolean supportNillable, boolean supportMinOccursZero)
  {
    LOG.debug(logInfo, "Add type " + type.getName());
    Element e;
    // The anonymous element check comes before the enumeration check, so a type that is both is
    // written as an element.
    if (type.isAnonymousTypeElement())
    {
      e = XMLUtils.appendChild(schema, XSD + "element");
      e.setAttribute("name", type.getName());
      addDocumentation(e, type.getComment(), supportComment);
      if (type.getAttributes() != null)
      {
        addSequence(XMLUtils.appendChild(e, XSD + "complexType"), type.getAttributes(), namespaceId, supportComment, supportNillable, supportMinOccursZero);
      }
      else if (type.getType() != null)
      {
        // An element with neither attributes nor a type reference is written without content or a
        // type.
        e.setAttribute("type", qualify(type, namespaceId));
      }
    }
    else if (type.isEnumeration())
    {
      e = XMLUtils.appendChild(schema, XSD + "simpleType");
      e.setAttribute("name", type.getName());
      addDocumentation(e, type.getComment(), supportComment);
      Element restriction = XMLUtils.appendChild(e, XSD + "restriction");
      // Enumerations always restrict xsd:string, and their values are the names of the attribute
      // types.
      restriction.setAttribute("base", XSD + "string");
      if (type.getAttributes() != null)
      {
        for (IType value : type.getAttributes())
        {
          Element v = XMLUtils.appendChild(restriction, XSD + "enumeration");
          v.setAttribute("value", value.getName());
          addDocumentation(v, value.getComment(), supportComment);
        }
      }
    }
    else
    {
      e = XMLUtils.appendChild(schema, XSD + "complexType");
      e.setAttribute("name", type.getName());
      addDocumentation(e, type.getComment(), supportComment);
      addSequence(e, type.getAttributes(), namespaceId, supportComment, supportNillable, supportMinOccursZero);
    }
  }

  /**
   * Adds a sequence of attribute elements.
   *
   * @param parent the parent element
   * @param attributes the attributes or null
   * @param namespaceId the namespace prefix of unprefixed type references or null
   * @param supportComment true to write the comments as documentation
   * @param supportNillable true to write optional elements as nillable
   * @param supportMinOccursZero true to write optional elements with minOccurs 0
   */
  private void addSequence(Element parent, List<IType> attributes, String namespaceId, boolean supportComment, boolean supportNillable, boolean supportMinOccursZero)
  {
    Element sequence = XMLUtils.appendChild(parent, XSD + "sequence");
    // The sequence is appended before the null check, so null attributes still give an empty
    // sequence.
    if (attributes == null)
    {
      return;
    }
    for (IType a : attributes)
    {
      Element e = XMLUtils.appendChild(sequence, XSD + "element");
      e.setAttribute("name", a.getName());
      // A null lower multiplicity counts as optional.
      boolean optional = (a.getLowerMultiplicity() == null) || (a.getLowerMultiplicity().intValue() == 0);
      // A nested attribute list gets an inline complex type below instead of a type reference.
      if (a.getAttributes() == null && a.getType() != null)
      {
        e.setAttribute("type", qualify(a, namespaceId));
      }
      if (optional && supportMinOccursZero)
      {
        e.setAttribute("minOccurs", "0");
      }
      else if (!optional && a.getLowerMultiplicity().intValue() > 1)
      {
        e.setAttribute("minOccurs", a.getLowerMultiplicity().toString());
      }
      Integer upper = a.getUpperMultiplicity();
      // MULTIPLICY_ANY is written as unbounded. An upper bound of 1 or less, or none, is left out
      // and defaults to 1.
      if (upper != null && IDeclarationType.MULTIPLICY_ANY.equals(upper))
      {
        e.setAttribute("maxOccurs", "unbounded");
      }
      else if (upper != null && upper.intValue() > 1)
      {
        e.setAttribute("maxOccurs", upper.toString());
      }
      if (optional && supportNillable)
      {
        e.setAttribute("nillable", "true");
      }
      // The annotation is inserted as first child, so it precedes the complex type added below, as
      // XSD requires.
      addDocumentation(e, a.getComment(), supportComment);
      if (a.getAttributes() != null)
      {
        addSequence(XMLUtils.appendChild(e, XSD + "complexType"), a.getAttributes(), namespaceId, supportComment, supportNillable, supportMinOccursZero);
      }
    }
  }

  /**
   * Prefixes an unprefixed type reference with the prefix of the type's own namespace, or with the
   * given prefix when the type has none.
   *
   * @param type the type whose type reference is qualified
   * @param namespaceId the prefix or null
   * @return the qualified type reference
   */
  private String qualify(IType type, String namespaceId)
  {
    // The type's own non-empty prefix wins over namespaceId. For example, "string" with prefix
    // "xsd" gives "xsd:string", "xsd:int" is left as it is, and with no prefix at all the name
    // stays unprefixed.
    String prefix = (type.getNamespace() == null || type.getNamespace().getPrefix() == null || type.getNamespace().getPrefix().length() == 0) ? namespaceId : type.getNamespace().getPrefix();
    if (type.getType().indexOf(':') >= 0 || prefix == null || prefix.length() == 0)
    {
      return type.getType();
    }
    return prefix + ":" + type.getType();
  }

  /**
   * Adds a non empty comment as schema documentation (as first child).
   *
   * @param element the element
   * @param comment the comment or null
   * @param supportComment true if comments are written
   */
  private void addDocumentation(Element element, IComment comment, boolean supportComment)
  {
    if (!supportComment || comment == null || comment.isEmpty() || comment.getComment() == null || comment.getComment().trim().length() == 0)
    {
      return;
    }
    Element annotation = element.getOwnerDocument().createElement(XSD + "annotation");
    // The annotation is inserted before existing children because XSD requires the annotation
    // first.
    element.insertBefore(annotation, element.getFirstChild());
    XMLUtils.appendChild(annotation, XSD + "documentation", comment.getComment().trim());
  }
}

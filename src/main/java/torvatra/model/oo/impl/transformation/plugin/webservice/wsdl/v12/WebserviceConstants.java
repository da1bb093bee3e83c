package torvatra.model.oo.impl.transformation.plugin.webservice.wsdl.v12;

/**
 * Some constants.
 */
public interface WebserviceConstants
{

  /** The SOAP namespace value. */
  public static final String HTTP_SCHEMAS_XMLSOAP_ORG_WSDL_SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";

  /** HTTP schema. */
  public static final String HTTP_SCHEMAS_XMLSOAP_ORG_WSDL = "http://schemas.xmlsoap.org/wsdl/";

  /** HTTP schema. */
  public static final String HTTP_WWW_W3_ORG_2001_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

  /** The webservice schema validation class. */
  public static final String SCHEMA_VALIDATION = "com.sun.xml.ws.developer.SchemaValidation";

}

package torvatra.model.webservice.wsdl.v12;

/**
 * Marker of the WSDL 1.2 model: the readers and writers of this version implement it.
 */
public interface WSDLConstants
{
}

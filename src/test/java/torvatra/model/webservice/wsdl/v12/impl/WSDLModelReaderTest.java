package torvatra.model.webservice.wsdl.v12.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import torvatra.generator.ConsoleModelGenerator;
import torvatra.io.FileOutputResult;
import torvatra.model.IModelInformation;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Reads a WSDL file through the model generator and writes the read model again with the WSDL writer.
 */
public class WSDLModelReaderTest
{
  /** The temporary output folder. */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** The original standard output. */
  private PrintStream originalOut;

  /** The captured log. */
  private ByteArrayOutputStream out;

  /**
   * Captures the log.
   */
  @Before
  public void setUp()
  {
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
  }

  /**
   * Restores the standard output.
   */
  @After
  public void tearDown()
  {
    System.setOut(originalOut);
  }

  /**
   * The read namespaces, types, messages, port types, bindings and services with their ports are
   * written out again.
   *
   * @throws Exception on error
   */
  @Test
  public void testReadAndWriteAgain() throws Exception
  {
    File output = new File(folder.getRoot(), "out");
    GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig", "bin/genericapplicaion-torvatra.properties",
        "-config", "bin/model-wsdl-sample.properties", "-out", output.getPath(), "src/test/resources/model-webservice/order.wsdl" });
    String log = out.toString();
    assertTrue(log, log.contains("End successful"));
    String wsdl = new String(Files.readAllBytes(new File(output, "order.wsdl").toPath()), StandardCharsets.UTF_8);
    assertTrue(wsdl, wsdl.contains("targetNamespace=\"http://example.org/order\"") && wsdl.contains("xmlns:tns=\"http://example.org/order\""));
    assertTrue(wsdl, wsdl.contains("<documentation>Order service.</documentation>"));
    assertTrue(wsdl, wsdl.contains("<xsd:element maxOccurs=\"unbounded\" name=\"item\" type=\"xsd:string\""));
    assertTrue(wsdl, wsdl.contains("<xsd:enumeration value=\"CLOSED\""));
    assertTrue(wsdl, wsdl.contains("<part element=\"tns:GetOrderOut\" name=\"parameters\""));
    assertTrue(wsdl, wsdl.contains("<input message=\"tns:GetOrderIn\" name=\"GetOrderIn\""));
    assertTrue(wsdl, wsdl.contains("<binding name=\"Order_SOAPBinding\" type=\"tns:OrderPortType\""));
    assertTrue(wsdl, wsdl.contains("<port binding=\"tns:Order_SOAPBinding\" name=\"OrderPortType\""));
  }

  /**
   * The writer reports both written files, the WSDL file and the common XSD file.
   *
   * @throws Exception on error
   */
  @Test
  public void testWriteReportsWsdlAndXsd() throws Exception
  {
    File output = new File(folder.getRoot(), "out");
    GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig", "bin/genericapplicaion-torvatra.properties",
        "-config", "bin/model-wsdl-sample.properties", "-out", output.getPath(), "src/test/resources/model-webservice/order.wsdl" });
    String log = out.toString();
    assertTrue(new File(output, "order.wsdl").isFile() && new File(output, "WebService-CommonTypes.xsd").isFile());
    assertTrue(log, log.contains("Wrote successful 2 model elements"));
  }

  /**
   * An XSD file whose content cannot be created is neither written nor reported as written.
   *
   * @throws Exception on error
   */
  @Test
  public void testXsdNotWrittenOnContentError() throws Exception
  {
    WritableWSModelRepositoryImpl rep = new WritableWSModelRepositoryImpl(null, new ModelInformationImpl("order", ModelType.WSDL));
    MessageImpl message = new MessageImpl();
    message.setName("GetOrderIn");
    rep.addMessage(message);
    XSDFileFormatter formatter = new XSDFileFormatter(null)
    {
      @Override
      protected void createXMLDocumentContent(Document document, IModelInformation modelInfo, IDefinition definitions)
      {
        throw new IllegalStateException("No schema");
      }
    };
    formatter.setOutputPath(folder.getRoot().getPath());
    FileOutputResult result = formatter.createFile("order.xsd", rep, null);
    assertEquals(0, result.getNumberOfWrittenFiles());
    assertTrue(!new File(folder.getRoot(), "order.xsd").exists());
  }
}

package torvatra.model.oo.impl.transformation.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.generator.ConsoleModelGenerator;
import torvatra.model.oo.impl.transformation.plugin.webservice.wsdl.v12.WebserviceHelper;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the DTO, Typescript, annotation and web service plug-ins from the model generator start with
 * bin/model-oo-plugins-sample.properties on the XMI model src/test/resources/model-oo-plugins/shop.xmi,
 * and on the XMI model crm.xmi beside it with its own annotation stereotype crm.Audited added to the
 * annotation plug-in's stereotypes.
 */
public class OOPluginsModelGeneratorTest
{
  /** The temporary folder. */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /** The output folder. */
  private static File output;

  /** The output folder of the crm model. */
  private static File crm;

  /** The captured log. */
  private static String log;

  /**
   * Runs the model generator once on each model.
   *
   * @throws IOException on error
   */
  @BeforeClass
  public static void generate() throws IOException
  {
    output = new File(folder.getRoot(), "out");
    log = generate("bin/model-oo-plugins-sample.properties", output, "shop.xmi");
    File config = folder.newFile("crm.properties");
    Files.write(config.toPath(), (new String(Files.readAllBytes(new File("bin/model-oo-plugins-sample.properties").toPath()),
        StandardCharsets.ISO_8859_1) + "\nmodel.annotation.stereotypes=torvatra.stereotype.DTO, crm.Audited\n").getBytes(StandardCharsets.ISO_8859_1));
    crm = new File(folder.getRoot(), "crm");
    String crmLog = generate(config.getPath(), crm, "crm.xmi");
    assertTrue(crmLog, crmLog.contains("End successful"));
  }

  /**
   * Runs the model generator.
   *
   * @param config the model configuration
   * @param out the output folder
   * @param model the XMI model in src/test/resources/model-oo-plugins
   * @return the captured log
   */
  private static String generate(String config, File out, String model)
  {
    PrintStream originalOut = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try
    {
      GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig",
          "bin/genericapplicaion-torvatra.properties", "-config", config, "-out", out.getPath(),
          "src/test/resources/model-oo-plugins/" + model });
    }
    finally
    {
      System.setOut(originalOut);
    }
    return captured.toString();
  }

  /**
   * Restores nothing; the output is removed with the folder.
   */
  @AfterClass
  public static void done()
  {
    output = null;
  }

  /**
   * DTO plug-in: the DTO class and enumeration compile, with accessors, equals, clone, the constraint
   * annotation of the required attribute, the mapped enumeration type, and the reference file.
   *
   * @throws Exception on error
   */
  @Test
  public void testDTO() throws Exception
  {
    assertTrue(log, log.contains("End successful"));
    String order = read("shop/dto/Order.java");
    assertTrue(order, order.contains("public class Order implements Cloneable"));
    assertTrue(order, order.contains("@Deprecated") && order.contains("private String number;"));
    assertTrue(order, order.contains("public State getState()") && order.contains("public void setNumber(String number)"));
    assertTrue(order, order.contains("public boolean equals(Object obj)") && order.contains("public Order clone()"));
    assertTrue(read("shop/dto/State.java").contains("CLOSED"));
    assertTrue(read("shop-references.xml").contains("<reference name=\"shop.Order\""));
    compile("shop/dto/Order.java", "shop/dto/State.java");
  }

  /**
   * Typescript plug-in: the TS types are written as .ts files, their fields with the Typescript
   * types string, number and boolean.
   *
   * @throws Exception on error
   */
  @Test
  public void testTypescript() throws Exception
  {
    String order = read("shop/Order.ts");
    assertTrue(order, order.contains("export class Order") && order.contains("private _number: string;"));
    assertTrue(order, order.contains("private _amount: number;"));
    String invoice = read(crm, "crm/Invoice.ts");
    assertTrue(invoice, invoice.contains("private _paid: boolean;") && invoice.contains("private _total: number;"));
    assertTrue(order, order.contains("get number()"));
    assertTrue(new File(output, "shop/State.ts").isFile());
    assertTrue(!new File(output, "shop/OrderService.ts").exists());
  }

  /**
   * Annotation plug-in: the configured stereotypes of the input model become annotation
   * declarations, which compile on their own (without the web service output).
   *
   * @throws Exception on error
   */
  @Test
  public void testAnnotations() throws Exception
  {
    assertTrue(read("shop/dto/DTO.java").contains("public @interface DTO"));
    compile("shop/dto/TS.java");
    compile(crm, "crm/Audited.java");
  }

  /**
   * Web service plug-in: WSDL, common XSD, port type interface, implementation and sun-jaxws.xml.
   *
   * @throws Exception on error
   */
  @Test
  public void testWebservice() throws Exception
  {
    String wsdl = read("WebService.wsdl");
    assertTrue(wsdl, wsdl.contains("<portType name=\"OrderServicePortType\">") && wsdl.contains("<input message=\"tns:CountOrdersIn\""));
    assertTrue(wsdl, wsdl.contains("<binding name=\"OrderService_SOAPBinding\" type=\"tns:OrderServicePortType\">"));
    assertTrue(wsdl, wsdl.contains("<port binding=\"tns:OrderService_SOAPBinding\" name=\"OrderServicePortType\">"));
    assertTrue(new File(output, "WebService-CommonTypes.xsd").isFile());
    assertTrue(read("org/example/shop_/OrderServicePortType.java").contains("public int countOrders(String customer);"));
    assertTrue(read("org/example/shop_/impl/OrderServicePortTypeImpl.java").contains("@WebService( endpointInterface = \"org.example.shop_.OrderServicePortType\" )"));
    assertTrue(read("sun-jaxws.xml").contains("implementation=\"org.example.shop_.impl.OrderServicePortTypeImpl\""));
  }

  /**
   * Web service plug-in: a service method that returns a primitive type gets an output message in
   * its port type and binding operation.
   *
   * @throws Exception on error
   */
  @Test
  public void testWebservicePrimitiveReturnOutput() throws Exception
  {
    String wsdl = read("WebService.wsdl");
    assertTrue(wsdl, wsdl.contains("<message name=\"CountOrdersOut\">") && wsdl.contains("<output message=\"tns:CountOrdersOut\" name=\"CountOrdersOut\"/>"));
    assertTrue(wsdl, wsdl.contains("<output name=\"CountOrdersOut\">"));
  }

  /**
   * Web service names: a prefixed type gives the local part after the colon, and a namespace
   * without a path gives a package without a trailing dot.
   */
  @Test
  public void testWebserviceNames()
  {
    assertEquals("string", WebserviceHelper.getInstance().getQName("", "xsd:string").getLocalPart());
    assertEquals("org.example", WebserviceHelper.getInstance().createBasePackage(null, "http://example.org"));
  }

  /**
   * Web service plug-in on the crm model: every type that the WSDL or the common XSD references is
   * defined in the WSDL or, with the common prefix, in the common XSD; the DTO types of the service
   * operations are the common ones and a Boolean attribute is an xsd type.
   *
   * @throws Exception on error
   */
  @Test
  public void testWebserviceTypesDefined() throws Exception
  {
    String wsdl = read(crm, "WebService.wsdl");
    String xsd = read(crm, "WebService-CommonTypes.xsd");
    assertTrue(wsdl, wsdl.contains("type=\"common:Customer\"") && wsdl.contains("type=\"common:Address\""));
    Matcher m = Pattern.compile("type=\"(\\w+):(\\w+)\"").matcher(wsdl + xsd);
    while (m.find())
    {
      Matcher defined = Pattern.compile("<(xsd:complexType|xsd:simpleType|portType) name=\"" + m.group(2) + "\"").matcher(
          "common".equals(m.group(1)) ? xsd : wsdl);
      assertTrue(m.group() + "\n" + wsdl + xsd, "xsd".equals(m.group(1)) || defined.find());
    }
  }

  /**
   * Reads an output file.
   *
   * @param name the file name
   * @return the content
   * @throws IOException on error
   */
  private static String read(String name) throws IOException
  {
    return read(output, name);
  }

  /**
   * Reads a file of an output folder.
   *
   * @param out the output folder
   * @param name the file name
   * @return the content
   * @throws IOException on error
   */
  private static String read(File out, String name) throws IOException
  {
    return new String(Files.readAllBytes(new File(out, name).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Compiles output files.
   *
   * @param names the file names
   */
  private static void compile(String... names)
  {
    compile(output, names);
  }

  /**
   * Compiles files of an output folder on their own.
   *
   * @param out the output folder
   * @param names the file names
   */
  private static void compile(File out, String... names)
  {
    List<String> args = new ArrayList<String>();
    args.add("-d");
    args.add(new File(folder.getRoot(), "classes").getPath());
    for (String name : names)
    {
      args.add(new File(out, name).getPath());
    }
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0]));
    assertEquals(err.toString(), 0, rc);
  }
}

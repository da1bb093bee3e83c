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

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.generator.ConsoleModelGenerator;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the DTO, Typescript, annotation and web service plug-ins from the model generator start with
 * bin/model-oo-plugins-sample.properties on the XMI model src/test/resources/model-oo-plugins/shop.xmi.
 */
public class OOPluginsModelGeneratorTest
{
  /** The temporary folder. */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /** The output folder. */
  private static File output;

  /** The captured log. */
  private static String log;

  /**
   * Runs the model generator once.
   */
  @BeforeClass
  public static void generate()
  {
    PrintStream originalOut = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      output = new File(folder.getRoot(), "out");
      GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig",
          "bin/genericapplicaion-torvatra.properties", "-config", "bin/model-oo-plugins-sample.properties", "-out", output.getPath(),
          "src/test/resources/model-oo-plugins/shop.xmi" });
    }
    finally
    {
      System.setOut(originalOut);
    }
    log = out.toString();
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
   * Typescript plug-in: the TS types are written as .ts files.
   *
   * @throws Exception on error
   */
  @Test
  public void testTypescript() throws Exception
  {
    String order = read("shop/Order.ts");
    assertTrue(order, order.contains("export class Order") && order.contains("private _number: String;"));
    assertTrue(order, order.contains("get number()"));
    assertTrue(new File(output, "shop/State.ts").isFile());
    assertTrue(!new File(output, "shop/OrderService.ts").exists());
  }

  /**
   * Annotation plug-in: the configured stereotypes become annotation declarations.
   *
   * @throws Exception on error
   */
  @Test
  public void testAnnotations() throws Exception
  {
    assertTrue(read("shop/dto/DTO.java").contains("public @interface DTO"));
    compile("shop/dto/TS.java", "org/example/shop_/OrderServicePortType.java");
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
   * Reads an output file.
   *
   * @param name the file name
   * @return the content
   * @throws IOException on error
   */
  private static String read(String name) throws IOException
  {
    return new String(Files.readAllBytes(new File(output, name).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Compiles output files.
   *
   * @param names the file names
   */
  private static void compile(String... names)
  {
    List<String> args = new ArrayList<String>();
    args.add("-d");
    args.add(new File(folder.getRoot(), "classes").getPath());
    for (String name : names)
    {
      args.add(new File(output, name).getPath());
    }
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    int rc = ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0]));
    assertEquals(err.toString(), 0, rc);
  }
}

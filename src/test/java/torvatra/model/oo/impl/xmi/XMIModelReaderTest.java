package torvatra.model.oo.impl.xmi;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.model.oo.JavaSourceAssert;
import torvatra.model.oo.impl.java.JavaModelWriter;

/**
 * Reads an XMI model (XMI 2 and XMI 1 reader) through the model generator start and writes it with
 * the Java writer; the written files compile.
 */
public class XMIModelReaderTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File copyModel() throws Exception
  {
    File input = new File(folder.getRoot(), "shop.xmi");
    try (InputStream in = getClass().getResourceAsStream("shop.xmi"))
    {
      Files.copy(in, input.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    return input;
  }

  /**
   * XMI 2: packages, classes, extends, an interface, an enumeration, attributes with primitive,
   * referenced and multiple types, operations with primitive return types, and comments (also on a class).
   */
  @Test
  public void testXmi2ToJava() throws Exception
  {
    File out = JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1=" + XMIModelReader.class.getName() + " [xmi]\n"
      + "model.modelWriter.1=" + JavaModelWriter.class.getName() + " [java]\n", copyModel());
    String customer = JavaSourceAssert.read(out, "shop/Customer.java");
    assertTrue(customer, customer.contains("public class Customer extends shop.Entity"));
    assertTrue(customer, customer.contains("private java.util.List<shop.Order> orders;"));
    assertTrue(customer, customer.contains("private shop.Status status;"));
    assertTrue(customer, customer.contains("The name."));
    assertTrue(customer, customer.contains("A customer of the shop."));
    assertTrue(customer, customer.contains("public int countOrders()"));
    String repository = JavaSourceAssert.read(out, "shop/OrderRepository.java");
    assertTrue(repository, repository.contains("public shop.Order find(shop.Customer customer);"));
    assertTrue(JavaSourceAssert.read(out, "shop/Status.java").contains("CLOSED"));
  }

  /**
   * XMI 2: a nameless packaged element that only references another file keeps the enclosing
   * package open for the classes after it.
   */
  @Test
  public void testXmi2HrefElementInPackage() throws Exception
  {
    File model = copyModel();
    Files.write(model.toPath(), new String(Files.readAllBytes(model.toPath())).replace("name=\"shop\">",
      "name=\"shop\">\n      <packagedElement href=\"lib.xmi#_lib\"/>").getBytes());
    File out = JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1=" + XMIModelReader.class.getName() + " [xmi]\n"
      + "model.modelWriter.1=" + JavaModelWriter.class.getName() + " [java]\n", model);
    String customer = JavaSourceAssert.read(out, "shop/Customer.java");
    assertTrue(customer, customer.contains("package shop;") && customer.contains("public class Customer extends shop.Entity"));
  }

  /**
   * XMI 1 reader on the same model without its optional <code>xmi:Documentation</code>.
   */
  @Test
  public void testXmi1ToJava() throws Exception
  {
    File model = copyModel();
    Files.write(model.toPath(), new String(Files.readAllBytes(model.toPath())).replaceAll("<xmi:Documentation[^>]*>", "").getBytes());
    File out = JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1="
      + torvatra.model.oo.impl.xmi.v1.XMIModelReader.class.getName() + " [xmi]\n" + "model.modelWriter.1="
      + JavaModelWriter.class.getName() + " [java]\n", model);
    String entity = JavaSourceAssert.read(out, "shop/Entity.java");
    assertTrue(entity, entity.contains("public abstract class Entity"));
  }
}

package torvatra.model.oo.impl.plantuml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.SimpleLogInformation;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.JavaSourceAssert;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.impl.java.JavaModelWriter;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.plantuml.PlantUMLParser;

/**
 * Reads a PlantUML class diagram through the model generator start and writes it with the Java
 * writer: one file per type, and the files compile.
 */
public class PlantUMLModelReaderTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Classes with extends, implements, attributes and methods, an interface and an enumeration in
   * one diagram.
   */
  @Test
  public void testPlantUMLToJava() throws Exception
  {
    File input = new File(folder.getRoot(), "shop.txt");
    try (InputStream in = getClass().getResourceAsStream("shop.txt"))
    {
      Files.copy(in, input.toPath());
    }
    File out = JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1=" + PlantUMLModelReader.class.getName()
      + " [txt]\nmodel.modelWriter.1=" + JavaModelWriter.class.getName() + " [java]\n", input);
    String order = JavaSourceAssert.read(out, "shop/Order.java");
    assertTrue(order, order.contains("public class Order extends Base implements Comparable<Order>"));
    assertTrue(order, order.contains("private int amount = 0;"));
    assertTrue(JavaSourceAssert.read(out, "shop/State.java").contains("CLOSED"));
  }

  /**
   * An attribute without initializer and ';' ends before the next member and before the closing
   * brace.
   */
  @Test(timeout = 20000)
  public void testAttributeWithoutSeparator() throws Exception
  {
    String order = JavaSourceAssert.read(generate("namespace shop {\npublic class Order {\n  private String number\n"
      + "  private int amount\n}\n}\n"), "shop/Order.java");
    assertTrue(order, order.contains("private String number;"));
    assertTrue(order, order.contains("private int amount;"));
  }

  /**
   * A member of an enumeration constant body whose type is a class name follows another member,
   * and the constants after a constant with an empty body stay in the enumeration.
   */
  @Test(timeout = 20000)
  public void testEnumConstantBodies() throws Exception
  {
    String color = JavaSourceAssert.read(generate("namespace shop {\npublic enum Color {\n  RED {\n    int code;\n"
      + "    String label;\n  },\n  GREEN {\n  },\n  BLUE\n}\n}\n"), "shop/Color.java");
    assertTrue(color, color.contains("String label;"));
    assertTrue(color, color.contains("GREEN"));
    assertTrue(color, color.contains("BLUE"));
  }

  /**
   * An annotation definition whose body holds an inner class is read to its end: the class and the
   * element after it are both kept.
   */
  @Test(timeout = 20000)
  public void testAnnotationBodyWithInnerClass() throws Exception
  {
    final IMetaDataDeclaration[] marker = new IMetaDataDeclaration[1];
    final ICompilationUnit[] unit = new ICompilationUnit[1];
    PlantUMLParser parser = new PlantUMLParser(new SimpleLogInformation("uml"), null)
    {
      @Override
      protected void readTypeDeclaration(IImportList importList, IImportList staticImportList) throws ParseException
      {
        marker[0] = readAnnotationDefinition(null, null, false);
        unit[0] = modelRep.getCurrentCompilationUnit();
      }
    };
    parser.parse("marker.txt", "@startuml\nnamespace shop {\n@interface Marker {\n  class Inner {\n  }\n"
      + "  int value();\n}\n}\n@enduml\n");
    assertEquals(1, marker[0].getMethods().size());
    assertNotNull(unit[0].getClassElement("Inner"));
  }

  /**
   * Writes a PlantUML class diagram and generates the Java files from it.
   *
   * @param diagram the diagram between @startuml and @enduml
   * @return the output directory
   * @throws Exception on errors
   */
  private File generate(String diagram) throws Exception
  {
    File input = new File(folder.getRoot(), "diagram.txt");
    Files.write(input.toPath(), ("@startuml\n" + diagram + "@enduml\n").getBytes());
    return JavaSourceAssert.generateAndCompile(folder.getRoot(), "model.modelReader.1=" + PlantUMLModelReader.class.getName()
      + " [txt]\nmodel.modelWriter.1=" + JavaModelWriter.class.getName() + " [java]\n", input);
  }
}

package torvatra.util.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.model.IComment;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.impl.AttributeImpl;
import torvatra.model.oo.impl.ClassImpl;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.PackageImpl;
import torvatra.model.oo.impl.metadata.MetaDataDeclarationImpl;
import torvatra.parser.language.oo.plugin.transformation.MethodJavadocUpdate;
import torvatra.util.formatter.JavaFileFormatterConfig;

/**
 * Runs the Java file generator from its start on a source file made by the test.
 */
public class JavaFileGeneratorTest
{
  private static final String ORDER = "package shop;\n\nimport java.io.IOException;\n\n/**\n * An order.\n *\n * @version 1.0\n */\npublic class Order\n{\n"
      + "  /** The amount. */\n  private int amount;\n\n"
      + "  /**\n   * Adds to the amount.\n   *\n   * @param value the value\n   *        to add\n   * @param old a parameter that no longer exists\n   */\n"
      + "  public void add(int value, int factor) throws IOException\n  {\n    amount += value * factor;\n  }\n\n"
      + "  /**\n   * Gets the amount.\n   */\n  public int getAmount()\n  {\n    return amount;\n  }\n}\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A generator that adds a test class for each parsed class.
   */
  public static class TestClassGenerator extends AbstractJavaFileGenerator
  {
    /**
     * Constructor.
     */
    public TestClassGenerator()
    {
      super(new SimpleLogInformation("Test-Generator"), null);
    }

    @Override
    protected Logger getLogger()
    {
      return Logger.getLogger(TestClassGenerator.class);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void createContent(IPackage startPackage, String name, List classExtends, List methods, List attributes, IComment comment,
      IImportList imports, boolean fromInterface)
    {
      addTestClass(startPackage.getName(), name, null);
    }
  }

  /**
   * A plug-in that selects no compilation unit.
   */
  public static class NoUnitPlugin extends MethodJavadocUpdate
  {
    @Override
    protected boolean isCompilationUnitSelected(ICompilationUnit symbol)
    {
      return false;
    }
  }

  /**
   * A plug-in reports a unit that it does not select as unchanged instead of failing.
   */
  @Test
  public void testUnselectedUnitIsUnchanged()
  {
    ICompilationUnit unit = new CompilationUnitImpl("Order", ".java", new PackageImpl("shop", null), null);
    assertFalse(new NoUnitPlugin().process(unit, null, null, null, null));
  }

  /**
   * A plug-in that adds a line to the Javadoc of each method it is handed.
   */
  public static class CheckedMethodPlugin extends MethodJavadocUpdate
  {
    @Override
    protected boolean processMethod(IMethod sym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String author,
      String version)
    {
      sym.getComment().addComment("Checked.");
      return true;
    }
  }

  /**
   * A plug-in's method hook runs once for each method of a class.
   */
  @Test
  public void testMethodHookRunsOnce() throws Exception
  {
    File input = write("src/shop/Order.java", ORDER);
    File config = write("generator.properties", "javaGenerator.modelTransformationPlugin.1=" + CheckedMethodPlugin.class.getName() + "\n");
    File out = new File(folder.getRoot(), "out");

    new JavaFileGenerator().start(new String[] { "-config", config.getPath(), "-out", out.getPath(), input.getPath() });

    String order = new String(Files.readAllBytes(new File(out, "shop/Order.java").toPath()));
    assertEquals(order, 2, order.split("Checked\\.", -1).length - 1);
  }

  /**
   * The update of a compilation unit adds the attributes of the new classes that the original classes lack, also
   * to a class without any attribute.
   */
  @Test
  public void testUpdateAddsNewAttributes()
  {
    ICompilationUnit org = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC), new ClassImpl("Item", ModifiersImpl.PUBLIC));
    org.getClasses().get(0).addAttribute(new AttributeImpl("amount", "int", null, null, null));
    ICompilationUnit created = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC), new ClassImpl("Item", ModifiersImpl.PUBLIC));
    created.getClasses().get(0).addAttribute(new AttributeImpl("amount", "int", null, null, null));
    created.getClasses().get(0).addAttribute(new AttributeImpl("count", "int", null, null, null));
    created.getClasses().get(1).addAttribute(new AttributeImpl("name", "String", null, null, null));

    assertTrue(new JavaFileGenerator().new SimpleJavaCompilationUnitUpdate().process(org, created, null, null, null, null));
    assertNotNull(org.getClasses().get(0).getAttribute("count"));
    assertNotNull(org.getClasses().get(1).getAttribute("name"));
  }

  /**
   * The update of a compilation unit adds the constructors of a new class to an original class without any.
   */
  @Test
  public void testUpdateAddsNewConstructors()
  {
    ICompilationUnit org = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC));
    ICompilationUnit created = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC));
    created.getClasses().get(0).addConstructor(new ConstructorImpl("Order", ModifiersImpl.PUBLIC));

    assertTrue(new JavaFileGenerator().new SimpleJavaCompilationUnitUpdate().process(org, created, null, null, null, null));
    assertEquals(1, org.getClasses().get(0).getConstructors().size());
  }

  /**
   * The update of a compilation unit keeps the methods and constructors of an original class whose new class has none,
   * and adds an annotation declaration to an original unit without any.
   */
  @Test
  public void testUpdateFromUnitWithoutMembers()
  {
    ICompilationUnit org = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC));
    org.getClasses().get(0).addConstructor(new ConstructorImpl("Order", ModifiersImpl.PUBLIC));
    org.getClasses().get(0).addMethod(new MethodImpl("getAmount", null, new DeclarationTypeImpl("int"), ModifiersImpl.PUBLIC, null, null));
    ICompilationUnit created = unit(new ClassImpl("Order", ModifiersImpl.PUBLIC));
    created.addMetaDataDeclaration(new MetaDataDeclarationImpl("Checked", ModifiersImpl.PUBLIC, null, null));

    assertTrue(new JavaFileGenerator().new SimpleJavaCompilationUnitUpdate().process(org, created, null, null, null, null));
    assertEquals(1, org.getClasses().get(0).getConstructors().size());
    assertEquals(1, org.getClasses().get(0).getMethods().size());
    assertEquals(1, org.getMetaDataDeclarations().size());
  }

  /**
   * Makes a compilation unit in the package shop.
   *
   * @param classes the classes of the unit
   * @return the compilation unit
   */
  private ICompilationUnit unit(IClass... classes)
  {
    ICompilationUnit unit = new CompilationUnitImpl("Order", ".java", new PackageImpl("shop", null), null);
    for (IClass c : classes)
    {
      unit.addClass(c);
    }
    return unit;
  }

  /**
   * The configured MethodJavadocUpdate plug-in brings the Javadoc of the methods in line with their parameters,
   * return types and exceptions; the file is written back to the output path. A wrapped Javadoc line keeps its
   * <code> * </code>, and the promotion stands once before the tags, also after a run over the written file.
   */
  @Test
  public void testMethodJavadocUpdate() throws Exception
  {
    File input = write("src/shop/Order.java", ORDER);
    File config = write("generator.properties",
        "javaGenerator.modelTransformationPlugin.1=torvatra.parser.language.oo.plugin.transformation.MethodJavadocUpdate\n");
    File out = new File(folder.getRoot(), "out");

    new JavaFileGenerator().start(new String[] { "-config", config.getPath(), "-out", out.getPath(), input.getPath() });
    File again = new File(folder.getRoot(), "again");
    new JavaFileGenerator().start(new String[] { "-config", config.getPath(), "-out", again.getPath(), new File(out, "shop/Order.java").getPath() });

    String order = new String(Files.readAllBytes(new File(again, "shop/Order.java").toPath()));
    assertTrue(order, order.contains(" * An order.\n * This file is generated by the torvatra generator framework.\n * @version 1.0\n */"));
    assertTrue(order, order.contains("* @param value the value\n     * to add\n     * @param factor the factor\n     * @throws IOException"));
    assertFalse(order, order.contains("@param old"));
    assertTrue(order, order.contains("* Gets the amount.\n     * @return the int\n"));
    assertTrue(order, order.contains("public void add(int value, int factor) throws IOException"));
  }

  /**
   * The generated test classes are added to the testcase file given by <code>-t</code>.
   */
  @Test
  public void testTestcaseFile() throws Exception
  {
    File input = write("src/shop/Order.java", ORDER);
    File config = write("generator.properties", "javaGenerator.addSuperTestClass=false\njavaGenerator.package.shop.tests.OrderTest=shop.tests\n");
    File testcases = write("testcases.txt", "");
    File out = new File(folder.getRoot(), "out");

    new TestClassGenerator().start(new String[] { "-config", config.getPath(), "-out", out.getPath(), "-t", testcases.getPath(),
        input.getPath() });

    String list = new String(Files.readAllBytes(testcases.toPath()));
    assertTrue(list, list.contains("shop.tests.OrderTest"));
    assertTrue(new File(out, "shop/tests/OrderTest.java").isFile());
  }

  /**
   * Writes a file below the test folder.
   *
   * @param name the relative name
   * @param content the content
   * @return the file
   * @throws Exception on errors
   */
  private File write(String name, String content) throws Exception
  {
    File file = new File(folder.getRoot(), name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes());
    return file;
  }
}

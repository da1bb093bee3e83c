/*
 * Parses small Java sources with JavaParser and checks the generator helpers on the resulting
 * model. The checks cover Javadoc generator tags that rewrite a method's return type, comment and
 * exceptions, the ignore tag, and the configuration rules for ignored methods and test class
 * names. They also cover constant name formatting, method lookup through a generic superclass, and
 * field initializers that contain comparisons. Each test parses first, then fetches types from the
 * parser's model repository by qualified name.
 */
package torvatra.util.generator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.dependency.CombinedDependencyResolverImpl;
import torvatra.parser.language.oo.java.JavaParser;
import torvatra.util.generator.GeneratorConfig;

/**
 * The code generation helpers on a parsed compilation unit.
 */
public class GeneratorHelpersTest
{
  /**
   * The three methods each serve one case: find carries generator return and exception tags,
   * hidden carries the ignore tag, and internal is private.
   */
  private static final String SOURCE = "package shop;\n\npublic interface Service\n{\n"
      + "  /**\n   * Finds the names.\n   *\n   * @param id the id\n   * @generator.return java.util.List<String> the names found\n"
      + "   * @generator.exception IllegalStateException if closed\n   */\n  public String find(int id);\n\n"
      + "  /** @generator.ignore */\n  void hidden();\n\n  /** Hidden below protected. */\n  private void internal();\n}\n";

  /**
   * The generator tags of the Javadoc change the method, the configuration selects and names as documented;
   * a method is found through a generic super class.
   */
  @Test
  public void testTagsAndConfig() throws Exception
  {
    JavaParser parser = new JavaParser(null, null);
    parser.parse("Service.java", SOURCE);
    // Checked before any lookup, so a parse error fails here rather than as a missing model
    // element further down.
    assertFalse(parser.hasErrors());
    IInterface service = parser.getModelRepository().getCompilationUnit("shop.Service").getInterface("Service");

    IMethod find = service.getMethods("find").get(0);
    // Both prepare calls change find in place; the assertions after them read its new return type,
    // comment and exceptions.
    JavadocGeneratorTagUtil.prepareReturnTag(null, find, null);
    JavadocGeneratorTagUtil.prepareExceptionTag(null, find, null);
    assertEquals("java.util.List", find.getReturnType().getType());
    // The generic argument String from the tag is held as the wildcard type of the first type
    // argument.
    assertEquals("String", find.getReturnType().getGenericType().getTypeArguments().get(0).getWildcardType().getType());
    assertEquals("the names found", find.getComment().getComment("@return", null));
    // The generator tag is gone once its description has moved to the plain @return tag.
    assertNull(find.getComment().getComment("@generator.return", null));
    assertTrue(find.containsException("IllegalStateException"));

    IMethod hidden = service.getMethods("hidden").get(0);
    assertTrue(JavadocGeneratorTagUtil.checkIgnoreTag(null, "hidden", hidden.getComment(), null));
    assertFalse(JavadocGeneratorTagUtil.checkIgnoreTag(null, "find", find.getComment(), null));

    GeneratorConfig config = new GeneratorConfig();
    // The keyword property is set before initMappings is called, the order this test uses for the
    // Service to Facade renaming checked below.
    config.setProperty("javaGenerator.keyword.Service", "Facade");
    config.initMappings();
    // Only the private method is ignored; find, declared public, is kept.
    assertTrue(config.isMethodIgnored(service.getMethods("internal").get(0).getModifiers()));
    assertFalse(config.isMethodIgnored(find.getModifiers()));
    assertEquals("FacadeTest", JavaTestcaseGeneratorUtil.createTestClassName(config, "shop.Service"));
    // Each capital letter starts a new upper-case word joined by an underscore, so findAllNames
    // gives FIND_ALL_NAMES.
    assertEquals("FIND_ALL_NAMES", FileGeneratorUtil.formatToStaticFinalName("findAllNames"));

    parser.parse("Shelf.java", "package shop;\n\nimport java.util.ArrayList;\n\npublic class Shelf extends ArrayList<String>\n{\n}\n");
    IType shelf = parser.getModelRepository().getCompilationUnit("shop.Shelf").getClassElement("Shelf");
    // Shelf declares no methods of its own, so add can only be found in ArrayList<String> through
    // the dependency resolver.
    assertTrue(FileGeneratorUtil.containsMethod(null, shelf, "add", new CombinedDependencyResolverImpl()));
  }

  /**
   * A field initialized with a comparison ends at its ';', so the fields and methods after it are read.
   */
  @Test
  public void testInitializerWithComparison() throws Exception
  {
    JavaParser parser = new JavaParser(null, null);
    // The '<' in amount < 10 and the '<=' and '>=' after it sit inside field initializers; the
    // checks on full and getAmount show that parsing continued past them.
    parser.parse("Stock.java", "package shop;\n\npublic class Stock\n{\n  private int amount;\n  private boolean low = amount < 10;\n"
        + "  private boolean empty = amount <= 0, full = amount >= 99;\n\n  public int getAmount()\n  {\n    return amount;\n  }\n}\n");
    assertFalse(parser.hasErrors());
    IType stock = parser.getModelRepository().getCompilationUnit("shop.Stock").getClassElement("Stock");
    assertTrue(stock.containsAttribute("full"));
    assertTrue(stock.containsMethod("getAmount"));
  }

  /**
   * Every exception tag of a method is added, and a class without a package mapping keeps its own package.
   */
  @Test
  public void testExceptionTagsAndUnmappedPackage() throws Exception
  {
    JavaParser parser = new JavaParser(null, null);
    parser.parse("Store.java", "package shop;\n\npublic interface Store\n{\n  /**\n   * Saves.\n"
        + "   * @generator.exception IllegalStateException if closed\n"
        + "   * @generator.exception IllegalArgumentException if wrong\n   */\n  void save();\n}\n");
    IMethod save = parser.getModelRepository().getCompilationUnit("shop.Store").getInterface("Store").getMethods("save").get(0);
    // Both exception tags on save are handled by a single call.
    JavadocGeneratorTagUtil.prepareExceptionTag(null, save, null);
    assertTrue(save.containsException("IllegalStateException"));
    assertTrue(save.containsException("IllegalArgumentException"));
    // A fresh configuration maps no package, so shop.Store yields its own package shop.
    assertEquals("shop", JavadocGeneratorTagUtil.getPackageName(null, new GeneratorConfig(), "shop.Store", null, false, null));
  }
}

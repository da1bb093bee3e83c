/*
 * Checks that a class name resolves through three routes set up before any lookup: a model
 * repository filled by parsing source text, a source folder written to disk, and the classpath.
 * Each found name yields one compilation unit whose members are inspected; an unknown name reports
 * no dependency.
 */
package torvatra.model.oo.impl.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.model.oo.ICompilationUnit;
import torvatra.parser.language.oo.java.JavaParser;

/**
 * Resolves class names from an OO model, a source path and the classpath.
 */
public class CombinedDependencyResolverImplTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each route gives the compilation unit of the class (the source path in a folder named with digits and
   * dashes); an unknown class is no dependency.
   */
  @Test
  public void testResolve() throws Exception
  {
    JavaParser parser = new JavaParser(null, null);
    parser.parse("Invoice.java", "package sales;\n\npublic class Invoice\n{\n  private int total;\n}\n");
    CombinedDependencyResolverImpl resolver = new CombinedDependencyResolverImpl();
    // The parsed Invoice reaches the resolver only through this repository.
    resolver.addModelRepository(parser.getModelRepository());
    File shop = folder.newFolder("my-app2", "src", "shop");
    Files.write(new File(shop, "Color.java").toPath(), "package shop;\n\npublic enum Color\n{\n  GREEN\n}\n".getBytes());
    // The root is src, the parent of shop, so shop.Color is expected at src/shop/Color.java below
    // it.
    resolver.addSourcePath(shop.getParent(), ".java");

    List<ICompilationUnit> model = resolver.resolve("sales.Invoice");
    assertEquals(1, model.size());
    assertTrue(model.get(0).getClassElement("Invoice").containsAttribute("total"));

    List<ICompilationUnit> source = resolver.resolve("shop.Color");
    assertEquals(1, source.size());
    assertTrue(source.get(0).getEnumeration("Color").containsEnumType("GREEN"));

    List<ICompilationUnit> classpath = resolver.resolve("java.util.ArrayList");
    assertEquals(1, classpath.size());
    // A class read from the classpath keeps its type parameter in the superclass name.
    assertEquals("java.util.AbstractList<E>", classpath.get(0).getClassElement("ArrayList").getExtends().get(0).getName());
    assertTrue(classpath.get(0).getClassElement("ArrayList").containsMethod("add"));

    // Neither the parsed text, the source folder nor the classpath holds this name.
    assertFalse(resolver.existDependency("sales.Missing"));
  }
}

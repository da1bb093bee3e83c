package torvatra.util.generator.util;

import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.StringHelper;
import torvatra.util.generator.GeneratorConfig;

/**
 * Helpers to generate JUnit test classes: their names, their super class and the
 * <code>setUp</code>/<code>tearDown</code> methods.
 */
public final class JavaTestcaseGeneratorUtil
{
  /** The trailer of the test class names. */
  private static final String TEST_CLASS_TRAILER = "Test";

  /**
   * No instances.
   */
  private JavaTestcaseGeneratorUtil()
  {
  }

  /**
   * Creates the name of the test class of a class: its simple name with an upper case first letter followed by
   * <code>Test</code>, passed through the keyword mapping of the configuration
   * ({@link GeneratorConfig#prepareName(String)}); e.g. <code>shop.order</code> gives <code>OrderTest</code>.
   *
   * @param config the generator configuration or null
   * @param className the (full qualified) class name
   * @return the name of the test class
   */
  public static String createTestClassName(GeneratorConfig config, String className)
  {
    String name = FileGeneratorUtil.cutPackageName(className);
    // A null name leaves just the trailer, giving "Test" before prepareName.
    if (name == null)
    {
      name = "";
    }
    name = StringHelper.changeFirstLetterToUpperCase(name) + TEST_CLASS_TRAILER;
    // prepareName may still change the name, so the result need not end in "Test".
    return (config == null) ? name : config.prepareName(name);
  }

  /**
   * Gets the configured super class of the test classes (<code>javaGenerator.testSuperClass</code>, default
   * <code>junit.framework.TestCase</code>).
   *
   * @param config the generator configuration or null
   * @return the extends element with the full qualified name
   */
  public static IExtends getDefaultTestSuperClass(GeneratorConfig config)
  {
    String name = GeneratorConfig.DEFAULT_TEST_SUPER_CLASS;
    if (config != null)
    {
      name = config.getProperty(GeneratorConfig.TEST_SUPER_CLASS, GeneratorConfig.DEFAULT_TEST_SUPER_CLASS);
    }
    try
    {
      // A parsed name gives a structured type; if parsing fails, the raw text becomes a plain
      // type, so a bad configured value still gives an extends element.
      return new ExtendsImpl(new DeclarationTypeParser(null).parseType(name), null);
    }
    catch (ParseException e)
    {
      return new ExtendsImpl(new DeclarationTypeImpl(name), null);
    }
  }

  /**
   * Creates the method <code>protected void setUp() throws Exception</code> calling the super method.
   *
   * @return the method
   */
  public static IMethod getSetUpMethod()
  {
    return createFixtureMethod("setUp", "Sets up the fixture, for example, open a network connection.");
  }

  /**
   * Creates the method <code>protected void tearDown() throws Exception</code> calling the super method.
   *
   * @return the method
   */
  public static IMethod getTearDownMethod()
  {
    return createFixtureMethod("tearDown", "Tears down the fixture, for example, close a network connection.");
  }

  /**
   * Creates a fixture method that calls its super method.
   *
   * @param name the method name
   * @param description the first comment line
   * @return the method
   */
  private static IMethod createFixtureMethod(String name, String description)
  {
    // protected void with no parameters, as setUp and tearDown of junit.framework.TestCase are
    // declared.
    IMethod method = new MethodImpl(name, null, new DeclarationTypeImpl("void"), new ModifiersImpl(JavaModifier.PROTECTED), null, null);
    CommentImpl comment = new CommentImpl();
    comment.addComment(description);
    comment.addComment("@throws", "Exception if an error occurs");
    method.setComment(comment);
    // Declaring Exception matches the overridden method, so the generated body may throw any
    // checked exception.
    method.addException(new ExceptionImpl(new DeclarationTypeImpl("Exception"), method));
    // The super method is called so that the fixture of the super class still runs.
    method.addStatement(new StatementImpl("super." + name + "();", method));
    return method;
  }
}

package torvatra.model.oo.impl.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.generator.ConsoleModelGenerator;

/**
 * Runs the model generator start with the Java reader and the Java writer (bin/model-java-sample.properties,
 * with the copy plug-in of the tests) on the sample sources of src/test/resources.
 */
public class JavaModelReaderTest
{
  /**
   * This path is relative, so the tests must run with the project directory as the working
   * directory; the same holds for bin/model-java-sample.properties.
   */
  private static final String SAMPLE = "src/test/resources/torvatra/model/oo/impl/java/shop/";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Classes, an interface, an enum and an annotation with generics, annotations and Javadoc are read and
   * written again: the written files compile and keep the members and comments.
   */
  @Test
  public void testReadAndWrite() throws Exception
  {
    File out = run(SAMPLE + "Box.java", SAMPLE + "Shape.java", SAMPLE + "Color.java", SAMPLE + "Marker.java");

    List<String> files;
    try (Stream<java.nio.file.Path> s = Files.walk(out.toPath()))
    {
      files = s.filter(p -> p.toString().endsWith(".java")).map(java.nio.file.Path::toString).collect(Collectors.toList());
    }
    // Each of the four inputs writes exactly one file, and nothing else is written.
    assertEquals(files.toString(), 4, files.size());
    List<String> args = new ArrayList<String>();
    args.add("-d");
    args.add(folder.newFolder("classes").getPath());
    args.addAll(files);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // All written files are compiled together, so their references to one another must resolve.
    assertEquals(err.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0])));

    String box = new String(Files.readAllBytes(new File(out, "shop/Box.java").toPath()));
    assertTrue(box, box.contains("public class Box<T extends Comparable<T>> implements Shape<Integer>, Serializable"));
    assertTrue(box, box.contains("@Marker( value = \"box\", rank = 2 )"));
    assertTrue(box, box.contains("public final int add(T... values) throws IOException"));
    // The initializer keeps java.util.HashMap full qualified, while the declared type uses
    // imported simple names.
    assertTrue(box, box.contains("private static final Map<String, List<String>> NAMES = new java.util.HashMap<String, List<String>>();"));
    assertTrue(box, box.contains("private Color other;"));
    assertTrue(box, box.contains("@throws IOException if the box is full"));
    assertTrue(box, box.contains("public static class Label"));
    String color = new String(Files.readAllBytes(new File(out, "shop/Color.java").toPath()));
    assertTrue(color, color.contains("GREEN(\"g\", 2);") && color.contains("@param weight the weight"));
    String shape = new String(Files.readAllBytes(new File(out, "shop/Shape.java").toPath()));
    // The file header comment before the package statement stays the first text of the file.
    assertTrue(shape, shape.startsWith("/*\n * Sample sources of the Java reader test.\n */"));
    assertTrue(shape, shape.contains("default List<String> corners(String prefix)"));
    String marker = new String(Files.readAllBytes(new File(out, "shop/Marker.java").toPath()));
    assertTrue(marker, marker.contains("int rank() default 1;"));
  }

  /**
   * A syntax error is reported with the file and the line.
   */
  @Test
  public void testSyntaxError() throws Exception
  {
    File broken = folder.newFile("Broken.java");
    Files.write(broken.toPath(), "package shop;\n\npublic class Broken\n{\n  private int count\n  public int get() { return count; }\n}\n".getBytes());
    // The generator reports errors on System.out, so that stream is captured and restored in
    // finally even when run throws.
    PrintStream originalOut = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // Autoflush puts each message into the buffer before it is read.
    System.setOut(new PrintStream(log, true));
    try
    {
      run(broken.getPath());
    }
    finally
    {
      System.setOut(originalOut);
    }
    assertTrue(log.toString(), log.toString().contains(broken.getPath() + ":6: Expected ';' after the attribute count"));
  }

  /**
   * Runs the model generator start with the sample configuration.
   *
   * @param files the input files
   * @return the output directory
   * @throws Exception on errors
   */
  private File run(String... files) throws Exception
  {
    // Each test gets a fresh temporary folder, so out starts empty.
    File out = new File(folder.getRoot(), "out");
    List<String> args = new ArrayList<String>();
    args.add("-config");
    args.add("bin/model-java-sample.properties");
    args.add("-out");
    args.add(out.getPath());
    for (String f : files)
    {
      args.add(f);
    }
    new ConsoleModelGenerator().start(args.toArray(new String[0]));
    return out;
  }
}

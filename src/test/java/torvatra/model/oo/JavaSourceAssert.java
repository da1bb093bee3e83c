package torvatra.model.oo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import torvatra.generator.ConsoleModelGenerator;
import torvatra.model.oo.impl.transformation.plugin.OOModelCopyTransformationPlugin;

/**
 * Runs the model generator start on a model and compiles the written Java files.
 */
public final class JavaSourceAssert
{
  /**
   * The class holds static helpers only and is never instantiated.
   */
  private JavaSourceAssert()
  {
  }

  /**
   * Generates the Java files of a model and compiles them.
   * 
   * @param folder the working folder
   * @param config the model configuration
   * @param input the model file
   * @return the output directory
   * @throws Exception on errors
   */
  public static File generateAndCompile(File folder, String config, File input) throws Exception
  {
    File configFile = new File(folder, "model.properties");
    // The copy plug-in is appended to the caller's configuration, so config must end with a
    // newline, or its last property runs into this one.
    Files.write(configFile.toPath(), (config + "model.modelTransformationPlugin.1=" + OOModelCopyTransformationPlugin.class.getName() + "\n").getBytes());
    File out = new File(folder, "out");
    new ConsoleModelGenerator().start(new String[] { "-config", configFile.getPath(), "-out", out.getPath(), input.getPath() });

    List<String> files = new ArrayList<String>();
    try (Stream<java.nio.file.Path> s = Files.walk(out.toPath()))
    {
      // Every .java file under out, at any depth, goes into one compiler run, so references
      // between generated files resolve.
      files.addAll(s.filter(p -> p.toString().endsWith(".java")).map(java.nio.file.Path::toString).collect(Collectors.toList()));
    }
    assertTrue("no files written", !files.isEmpty());
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    List<String> args = new ArrayList<String>();
    args.add("-d");
    args.add(new File(folder, "classes").getPath());
    args.addAll(files);
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // The null streams fall back to the standard streams; diagnostics go to err, which becomes the
    // failure message when rc is not 0.
    int rc = compiler.run(null, null, err, args.toArray(new String[0]));
    assertEquals(err.toString(), 0, rc);
    return out;
  }

  /**
   * Reads a written file.
   * 
   * @param dir the output directory
   * @param name the relative file name
   * @return the content
   * @throws IOException if not readable
   */
  public static String read(File dir, String name) throws IOException
  {
    // The file is decoded with the platform default charset.
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }
}

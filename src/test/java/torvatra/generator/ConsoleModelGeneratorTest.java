package torvatra.generator;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.Logger;
import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelReader;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.util.ProgressMonitor;
import torvatra.util.application.GenericApplicationStarter;

/**
 * Runs the model generator from its console start with a configuration and input files made by the test.
 */
public class ConsoleModelGeneratorTest
{
  /**
   * A relative path resolves against the working directory, so the test depends on where it is
   * started.
   */
  private static final String CONFIG = "bin/genericapplicaion-torvatra.properties";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private PrintStream originalOut;
  private ByteArrayOutputStream out;

  /**
   * A reader of text models: one repository with the content of the file.
   */
  public static class TextModelReader extends AbstractModelReader<StringFileModelRepository>
  {
    @Override
    public ModelType[] getSupportedModelTypes()
    {
      return new ModelType[] { ModelType.TEXT_MODEL };
    }

    @Override
    public List<? extends IModelRepository> read(String name, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
    {
      File file = new File(name);
      // There is one repository per file, named by the file name without its folder. The whole
      // content is one element, which gives "Read successful 1 model element(s)".
      StringFileModelRepository repository = new StringFileModelRepository(new ModelInformationImpl(file.getName(), ModelType.TEXT_MODEL));
      repository.add(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
      List<StringFileModelRepository> list = new ArrayList<StringFileModelRepository>();
      list.add(repository);
      return list;
    }

    @Override
    protected Logger getLogger()
    {
      return Logger.getLogger(TextModelReader.class);
    }
  }

  @Before
  public void setUp()
  {
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    // The generator reports on System.out, and the tests assert on that text.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown()
  {
    // Restoring the stream keeps later tests from writing into this buffer.
    System.setOut(originalOut);
  }

  /**
   * The configured reader reads the input model; the run logs its configuration and the summary.
   */
  @Test
  public void testRun() throws IOException
  {
    // testNoReader uses the same configuration; only the extension of the input differs.
    File config = createFile("model.properties", "model.modelReader.1=" + TextModelReader.class.getName() + " [text]\n");
    File input = createFile("model.txt", "a text model");

    GenericApplicationStarter.main(new String[] { "-type", ConsoleModelGenerator.class.getName(), "-torvatraConfig", CONFIG,
        "-config", config.getPath(), "-out", new File(folder.getRoot(), "out").getPath(), input.getPath() });

    String output = out.toString();
    assertTrue(output, output.contains("Model configuration: " + config.getPath()));
    assertTrue(output, output.contains("Read successful 1 model element(s)."));
    assertTrue(output, output.contains("End successful"));
  }

  /**
   * A configuration without a reader for the input: reported, and the run ends with errors.
   */
  @Test
  public void testNoReader() throws Exception
  {
    File config = createFile("model.properties", "model.modelReader.1=" + TextModelReader.class.getName() + " [text]\n");
    // The configuration names only the text reader, so this input has no reader.
    File input = createFile("model.dez", "<xml/>");

    try
    {
      // start is called directly so the failure arrives as a ModelGeneratorException.
      new ConsoleModelGenerator().start(new String[] { "-config", config.getPath(), "-out", folder.getRoot().getPath(), input.getPath() });
      fail("missing reader not reported");
    }
    catch (ModelGeneratorException e)
    {
      String output = out.toString();
      assertTrue(output, output.contains("Modeling messages:"));
      assertTrue(output, output.contains("No valid reader found for " + input.getPath()));
      assertTrue(output, output.contains("End with error(s)"));
    }
  }

  /**
   * Creates a file.
   * @param name the file name
   * @param content the content
   * @return the file
   * @throws IOException if the file could not be written
   */
  private File createFile(String name, String content) throws IOException
  {
    // newFile refuses a name that already exists, so each name is used once per test.
    File file = folder.newFile(name);
    Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return file;
  }
}

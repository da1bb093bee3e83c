/*
 * Writes an object oriented model repository as Typescript files: write checks the repository
 * type, picks the author, configures a TypescriptFileFormatter from this writer's configuration
 * properties, lets it create the files, then logs and returns the result.
 */
package torvatra.model.oo.impl.typescript;

import java.io.IOException;

import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepository;
import torvatra.model.IModelWriter;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelWriter;
import torvatra.model.oo.IOOModelRepository;
import torvatra.util.ProgressMonitor;
import torvatra.util.formatter.TypescriptFileFormatter;
import torvatra.util.formatter.TypescriptFileFormatterConfig;

/**
 * Writes the object oriented models of the Typescript plug-in ({@link ModelType#TS}) as
 * <code>.ts</code> files through the {@link TypescriptFileFormatter}.
 */
public class TypescriptModelWriter extends AbstractModelWriter
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(TypescriptModelWriter.class);

  /**
   * @see torvatra.model.IModelWriter#write(java.lang.String, torvatra.model.IModelRepository, torvatra.model.IModelFilter,
   *      torvatra.model.ModelGeneratorResult, torvatra.util.ProgressMonitor)
   */
  @Override
  public IModelWriter.IModelWriterResult write(String outputName, IModelRepository rep, IModelFilter filter, ModelGeneratorResult result,
    ProgressMonitor progressMonitor) throws IOException
  {
    // A repository that is not an IOOModelRepository, null included, fails here, so the cast in
    // the formatter call below cannot throw.
    if (!(rep instanceof IOOModelRepository))
    {
      throw new IOException("Invalid Typescript model: " + ((rep == null) ? null : rep.getModelInformation()));
    }
    // The system author is the fallback; an author from the model information takes precedence
    // when present.
    String author = getSystemAuthor();
    if (rep.getModelInformation() != null && rep.getModelInformation().getAuthor() != null)
    {
      author = rep.getModelInformation().getAuthor();
    }
    TypescriptFileFormatter<IOOModelRepository> formatter = new TypescriptFileFormatter<IOOModelRepository>(getLogInformation(),
      new TypescriptFileFormatterConfig(getConfig().getProperties()));
    formatter.setAuthor(author);
    formatter.setOutputPath(outputName);
    // Verbose formatter output follows the debug level of this class's logger.
    formatter.setVerbose(LOG.isDebugEnabled());
    IModelWriter.IModelWriterResult modelWriterResult;
    try
    {
      modelWriterResult = new ModelWriterResult(formatter.createFiles((IOOModelRepository)rep, progressMonitor));
    }
    catch (IOException e)
    {
      // Wraps formatter failures so the message names the output, keeping the original exception
      // as cause.
      throw new IOException("Could not write file " + outputName + "!", e);
    }
    // Logging happens only after a successful write, since every failure above leaves by an
    // exception.
    logModelWriterResult(modelWriterResult);
    return modelWriterResult;
  }

  /**
   * @see torvatra.model.IModelWriter#getSupportedModelTypes()
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return new ModelType[] { ModelType.TS };
  }

  /**
   * @see torvatra.model.impl.AbstractModelWriter#clone()
   */
  @Override
  public TypescriptModelWriter clone()
  {
    // This class has no instance fields of its own, so the superclass copy cast to this type is
    // complete.
    return (TypescriptModelWriter)super.clone();
  }

  /**
   * @see torvatra.model.impl.AbstractModelWriter#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }
}

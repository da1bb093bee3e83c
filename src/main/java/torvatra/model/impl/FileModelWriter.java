/*
 * Writes every file of a FileModelRepository below an output path through a FileCacheManager,
 * adding up written bytes and files in a ModelWriterResult and driving an optional progress
 * monitor. The repository argument is cast to FileModelRepository, so a repository of another type
 * ends in a ClassCastException. A file that cannot be written is logged and marks the run as
 * failed, but the loop goes on with the next file. The only supported model type is FileTypes.
 */
package torvatra.model.impl;

import java.io.IOException;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.resource.FileCacheManager;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;

/**
 * The file model writer implementation.
 */
public class FileModelWriter
  extends AbstractModelWriter
{
  /** The logger */
  private static final Logger log = Logger.getLogger(FileModelWriter.class);

  /** Defines the model type of all supported writers. */
  public static final ModelType FileTypes = new ModelType(null, "Any", "");

  /** {@inheritDoc} */
  @Override
  public IModelWriterResult write(String outputPath, IModelRepository rep, IModelFilter filter, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
  {
    // standard init between writer and input repository
    FileModelRepository<?> vRep = (FileModelRepository<?>) rep;

    FileCacheManager manager = new FileCacheManager();

    // Normalizes the base path: null becomes empty, backslashes become slashes and a missing
    // trailing slash is added. For example "out\gen" turns into "out/gen/", while an empty path
    // leaves the file names relative as they are.
    String basePath = outputPath;
    if (basePath == null)
    {
      basePath = "";
    }
    basePath = StringHelper.replace(basePath, "\\", "/");
    if (basePath.length() > 0 && !(basePath.endsWith("/")))
    {
      basePath = basePath + "/";
    }

    Set<String> files = vRep.getFileNames();
    int totalFiles = 0;
    IModelWriterResult modelWriterResult = new ModelWriterResult();

    // Once set, failed stays true, so every later progress call reports the failure.
    boolean failed = false;

    if (files != null)
    {
      totalFiles = files.size();
      for (String fileName : files)
      {
        try
        {
          modelWriterResult.addNumberOfWrittenBytes(manager.putFile(basePath + fileName, vRep.getFileContent(fileName)));
          modelWriterResult.addNumberOfWrittenFiles(1);
        }
        catch (Exception e)
        {
          log.error(getLogInformation(), "Could not write file" + fileName + ": " + e.getMessage(), e);
          failed = true;
        }

        // only use the progress monitor if files were written
        if (progressMonitor != null && modelWriterResult.getNumberOfWrittenFiles() > 0)
        {
          progressMonitor.doSpin(modelWriterResult.getNumberOfWrittenFiles(), totalFiles, false, failed, false);
        }
      }
    }

    // only use the progress monitor if files were written
    if (progressMonitor != null && modelWriterResult.getNumberOfWrittenFiles() > 0)
    {
      // This final call at totalFiles of totalFiles makes the monitor show completion. With 3
      // files and one failure, the last per-file call reports 2 of 3 and this one reports 3 of 3
      // with failed true.
      progressMonitor.doSpin(totalFiles, totalFiles, false, failed, false);
    }

    logModelWriterResult(modelWriterResult);

    return modelWriterResult;
  }

  /** {@inheritDoc} */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return new ModelType[] { FileTypes };
  }

  /**
   * Clones the complete model element object.
   * 
   * @return the cloned object
   */
  public FileModelWriter clone() {
    FileModelWriter obj = (FileModelWriter) super.clone();
    return obj;
  }

  /** {@inheritDoc} */
  @Override
  protected Logger getLogger()
  {
    return log;
  }
}

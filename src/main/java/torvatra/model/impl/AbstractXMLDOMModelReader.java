package torvatra.model.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.repository.FileId;
import torvatra.repository.FileIdFilter;
import torvatra.repository.IFileRepository;
import torvatra.repository.impl.FileRepositoryFactory;
import torvatra.util.ProgressMonitor;
import torvatra.xml.XMLRawDocument;

/**
 * This abstract implementation of a model reader reads XML model files into DOM documents. The
 * model name is a file or a directory (then every file with a file extension of the supported model
 * types is read); a relative name which does not exist is looked up in the base input model path.
 * Each file is parsed and handed to {@link #processXMLDocument(XMLRawDocument, String, Date, ModelGeneratorResult)}.
 */
public abstract class AbstractXMLDOMModelReader<T extends IModelRepository> extends AbstractModelReader<T> {

  /**
   * Default constructor.
   */
  protected AbstractXMLDOMModelReader() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<? extends IModelRepository> read(String modelName, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException {
    // The repositories are reset first so models of an earlier read do not carry over. An empty
    // name returns the empty list.
    resetModelRepositories();
    if (modelName == null || modelName.trim().length() == 0) {
      return getModelRepositories();
    }

    File file = getInputFile(modelName);
    // A bare file name has no parent, so the current directory is searched.
    String path = file.getParent() == null ? "." : file.getParent();
    FileIdFilter filter;
    if (file.isDirectory()) {
      path = file.getPath();
      filter = new FileIdFilter(getFileExtensionPattern(), null);
    }
    else {
      // The name is quoted so dots and other characters match literally. The optional prefix lets
      // "model.xml" match both "model.xml" and "sub/model.xml".
      filter = new FileIdFilter("(.*/)?" + Pattern.quote(file.getName()), null);
    }

    IFileRepository repository = FileRepositoryFactory.getInstance().getRepository(path, false, true);
    repository.setLogInformation(getLogInformation());
    int counter = 0;
    try {
      Set<FileId> files = repository.getFiles(filter);
      // No matching file is an error, not an empty result.
      if (files.isEmpty()) {
        throw new IOException("Model " + modelName + " not found!");
      }
      for (FileId fileId : files) {
        counter += processFile(repository, fileId, fileId.getFullFilename(), result, progressMonitor);
      }
    }
    finally {
      // The repository is closed even when a file fails to read.
      repository.close(true);
    }
    getLogger().debug(getLogInformation(), "Read " + counter + " model(s) from " + modelName + ".");
    return getModelRepositories();
  }

  /**
   * Returns the file of the model name; a relative name which does not exist is taken relative to
   * the base input model path.
   * 
   * @param modelName the model name
   * @return the file
   */
  protected File getInputFile(String modelName) {
    File file = new File(modelName);
    String basePath = getBaseInputModelPath();
    // Only a relative name that does not exist is resolved against the base path; existing or
    // absolute names stay as given.
    if (!file.exists() && !file.isAbsolute() && basePath != null && basePath.length() > 0) {
      file = new File(basePath, modelName);
    }
    return file;
  }

  /**
   * Returns the pattern of the files with a file extension of the supported model types.
   * 
   * @return the pattern
   */
  private String getFileExtensionPattern() {
    StringBuilder b = new StringBuilder();
    ModelType[] types = getSupportedModelTypes();
    if (types != null) {
      for (ModelType t : types) {
        if (t.getFileExtension() != null && t.getFileExtension().length() > 0) {
          b.append(b.length() == 0 ? "" : "|").append(Pattern.quote(t.getFileExtension()));
        }
      }
    }
    // For example, the extensions ".xml" and ".xmi" give ".*(\Q.xml\E|\Q.xmi\E)". With no
    // extensions the pattern is ".*()", which matches every file.
    return ".*(" + b + ")";
  }

  /**
   * Reads one file of the repository: it is parsed and its document processed.
   * 
   * @param repository the file repository
   * @param fileId the file
   * @param modelName the model name
   * @param result the result which collects the messages
   * @param progressMonitor the progress monitor, may be null
   * @return the number of read models
   * @throws IOException if the file could not be read
   */
  protected int processFile(IFileRepository repository, FileId fileId, String modelName, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException {
    getLogger().debug(getLogInformation(), "Read XML file " + fileId.getFullFilename() + "...");
    Document document;
    InputStream in = repository.getFileAsStream(fileId);
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      // External entities, external DTDs and XInclude are switched off, so parsing never reads
      // other files or network resources named in the document.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(in);
    }
    catch (ParserConfigurationException | SAXException e) {
      // A parse failure is recorded and counts as zero models, so the other files are still read.
      // An IOException, by contrast, ends the whole read.
      result.addError("Could not parse the XML file " + fileId.getFullFilename() + ": " + e.getMessage(), e);
      getLogger().error(getLogInformation(), "Could not parse the XML file " + fileId.getFullFilename() + ": " + e.getMessage(), e);
      return 0;
    }
    finally {
      // The stream is closed before the document is processed, whether or not parsing succeeded.
      in.close();
    }
    int counter = processXMLDocument(new XMLRawDocument(document), modelName, fileId.getLastModified(), result);
    if (progressMonitor != null) {
      // The spin reports the error state of the whole result, not just this file.
      progressMonitor.doSpin(1, 1, false, result.hasErrors(ModelGeneratorResult.ErrorType.ERROR), false);
    }
    return counter;
  }

  /**
   * Processes the XML document of a model file.
   * 
   * @param doc the document
   * @param modelName the model name
   * @param timestamp the date of the file
   * @param result the result which collects the messages
   * @return the number of read models
   */
  protected abstract int processXMLDocument(XMLRawDocument doc, String modelName, Date timestamp, ModelGeneratorResult result);
}

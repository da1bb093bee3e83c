package torvatra.model.oo.impl.xmi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.IModelVersion;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.impl.AbstractModelReader;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.ModelVersionImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.repository.FileId;
import torvatra.repository.IFileRepository;
import torvatra.repository.impl.ZipFileRepository;
import torvatra.util.ProgressMonitor;
import torvatra.util.version.Version;
import torvatra.xml.XMLConfig;

/**
 * Reads an XMI 2 model (<code>uml:Model</code>) into an OO model repository. The input is an XMI
 * file or an archive (such as a MagicDraw <code>.mdzip</code>) whose model entries are read one
 * after the other into the same repository.
 */
public class XMIModelReader extends AbstractModelReader<IWritableOOModelRepository>
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(XMIModelReader.class);

  /** The SAX handler of the current read. */
  protected DefaultHandler defaultHandler;

  /** The listener of the current read. */
  private XMIModelListener listener;

  /** True if the listener was set from outside (by a listener loading a referenced model). */
  private boolean listenerSet;

  /** The XML configuration. */
  private XMLConfig xmlConfig;

  /**
   * Constructor.
   */
  public XMIModelReader()
  {
    super();
    defaultHandler = null;
    listener = null;
    listenerSet = false;
    xmlConfig = null;
  }

  /**
   * @see torvatra.model.IModelReader#getSupportedModelTypes()
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return new ModelType[] { ModelType.XMI };
  }

  /**
   * Reads an XMI file or an archive of XMI files.
   * 
   * @see torvatra.model.IModelReader#read(java.lang.String, torvatra.model.ModelGeneratorResult, torvatra.util.ProgressMonitor)
   */
  @Override
  public List<IWritableOOModelRepository> read(String name, ModelGeneratorResult result, ProgressMonitor progressMonitor)
    throws IOException
  {
    // A blank or null name returns null, not an empty list, and leaves the repositories and
    // handler of the previous read untouched.
    if (name == null || name.trim().length() == 0)
    {
      return null;
    }
    // Per-read state is cleared so that the repositories and handler of a previous read are not
    // reused.
    resetModelRepositories();
    defaultHandler = null;
    // A listener set from outside survives the reset, so a reader loading a referenced model fills
    // the caller's listener.
    if (!listenerSet)
    {
      listener = null;
    }

    File file = new File(name);
    // This check runs before the log level is raised, so a missing file leaves the hierarchy level
    // unchanged.
    if (!file.isFile())
    {
      throw new IOException("Model file " + name + " not found!");
    }
    LOG.debug(getLogInformation(), "Read model " + name + "...");
    LOG.increaseHierarchyLevel(getLogInformation());
    try
    {
      // Archives are recognised by their content, so an archive with any file name is read as an
      // archive.
      if (isArchive(file))
      {
        IFileRepository repository = new ZipFileRepository(false);
        repository.setLogInformation(getLogInformation());
        repository.open(file.getPath(), true, false);
        try
        {
          // The LinkedHashSet keeps the archive's entry order and drops duplicate entries.
          Set<FileId> files = new LinkedHashSet<FileId>();
          for (FileId fileId : repository.getFiles(null))
          {
            if (!fileId.isDirectory() && isValidFile(fileId))
            {
              files.add(fileId);
            }
          }
          int count = 0;
          for (FileId fileId : prepareModelArchiveFiles(files))
          {
            // processFile returns how many files it read, and the sum is only logged.
            count += processFile(repository, fileId, name, result, progressMonitor);
          }
          LOG.debug(getLogInformation(), count + " model file(s) read from " + name + ".");
        }
        finally
        {
          // The archive is closed even when an entry fails to parse.
          repository.close(true);
        }
      }
      else
      {
        InputStream in = new FileInputStream(file);
        try
        {
          parse(in, name, result);
        }
        finally
        {
          in.close();
        }
      }
    }
    finally
    {
      // This is paired with the increase above, so the log level is restored on every exit,
      // including exceptions.
      LOG.decreaseHierarchyLevel(getLogInformation());
    }
    return getModelRepositories();
  }

  /**
   * Checks if an archive entry is a model file: the extensions <code>xmi</code>, <code>uml</code>
   * and <code>xml</code>.
   * 
   * @param fileId the entry
   * @return true if the entry is read
   */
  protected boolean isValidFile(FileId fileId)
  {
    if (fileId == null || fileId.getFileExtension() == null)
    {
      return false;
    }
    // The extension is lowercased, so "XMI" and "Xml" also match.
    String ext = fileId.getFileExtension().toLowerCase();
    // endsWith also accepts longer extensions that end in one of these, for example "mdxml".
    return ext.endsWith("xmi") || ext.endsWith("uml") || ext.endsWith("xml");
  }

  /**
   * Gives the order in which the model files of an archive are read.
   * 
   * @param files the model files
   * @return the files in reading order
   */
  protected Set<FileId> prepareModelArchiveFiles(Set<FileId> files)
  {
    // Subclasses can override this to reorder or filter the entries; by default the entries keep
    // the archive order.
    return files;
  }

  /**
   * Reads a model file of an archive.
   * 
   * @param repository the archive
   * @param fileId the model file
   * @param modelName the name of the model (the archive)
   * @param result the generator result
   * @param progressMonitor the progress monitor or null
   * @return the number of read files
   * @throws IOException if the file cannot be read
   */
  protected int processFile(IFileRepository repository, FileId fileId, String modelName, ModelGeneratorResult result,
      ProgressMonitor progressMonitor) throws IOException
  {
    LOG.debug(getLogInformation(), "Read model file " + fileId.getFullFilename() + "...");
    InputStream in = repository.getFileAsStream(fileId);
    try
    {
      parse(in, modelName, result);
    }
    finally
    {
      in.close();
    }
    return 1;
  }

  /**
   * Parses an XMI document into the current repository; the repository is created at the first
   * document of a read.
   * 
   * @param in the document
   * @param modelName the model name
   * @param result the generator result
   * @throws IOException if the document cannot be read or parsed
   */
  protected void parse(InputStream in, String modelName, ModelGeneratorResult result) throws IOException
  {
    // A repository is created only for the first document of a read, and later archive entries are
    // parsed into the same repository.
    if (isEmpty())
    {
      IModelInformation modelInfo = new ModelInformationImpl(modelName, modelName, null, null, null, null, null,
          ModelType.XMI, new ModelVersionImpl(null, null, new Date(), null, null));
      addModelRepository(new WritableOOModelRepositoryImpl(getLogInformation(), modelInfo, null));
    }
    // The handler is created once per read, so the timestamp and result are only used on the first
    // call.
    DefaultHandler handler = getDefaultHandler(getCurrentModelRepository(), new Date(), result);
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // With namespaces off, the handler sees prefixed names such as "xmi:id" exactly as written.
      factory.setNamespaceAware(false);
      // External entities and external DTDs are not loaded, so parsing reads only the given
      // stream.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // This feature is parser-specific, and a parser that lacks it fails here with a
      // ParserConfigurationException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser parser = factory.newSAXParser();
      parser.parse(in, handler);
    }
    catch (ParserConfigurationException e)
    {
      // Parser failures are reported as IOException, with the cause kept.
      throw new IOException("Could not create XML parser: " + e.getMessage(), e);
    }
    catch (SAXException e)
    {
      throw new IOException("Could not parse model " + modelName + ": " + e.getMessage(), e);
    }
  }

  /**
   * Gets the SAX handler of the current read; it is created once per read.
   * 
   * @param modelRepository the repository to fill
   * @param timestamp the time of the read
   * @param result the generator result
   * @return the handler
   */
  protected DefaultHandler getDefaultHandler(IWritableOOModelRepository modelRepository, Date timestamp,
      ModelGeneratorResult result)
  {
    if (defaultHandler == null)
    {
      // A listener set through setListener is reused; otherwise one is built for the first
      // repository.
      if (listener == null)
      {
        listener = new XMIModelListener(getLogInformation(), getModelConfiguration(), modelRepository, timestamp,
            getConfig(), result);
      }
      defaultHandler = new XMISaxDefaultHandler(this, listener, modelRepository, result);
    }
    return defaultHandler;
  }

  /**
   * Gets the listener of the current read.
   * 
   * @return the listener, or null before the first model file was read
   */
  protected XMIModelListener getListener()
  {
    return listener;
  }

  /**
   * Sets the listener of the current read (a listener loading a referenced model uses this reader).
   * 
   * @param listener the listener
   */
  public void setListener(XMIModelListener listener)
  {
    this.listener = listener;
    // Setting null clears the flag, so the next read builds its own listener.
    this.listenerSet = (listener != null);
    // The listener of a handler that is already active is replaced as well.
    if (defaultHandler instanceof XMISaxDefaultHandler)
    {
      ((XMISaxDefaultHandler) defaultHandler).setListener(listener);
    }
  }

  /**
   * Gets the XML configuration.
   * 
   * @return the XML configuration
   */
  protected XMLConfig getXMLConfig()
  {
    if (xmlConfig == null)
    {
      xmlConfig = new XMLConfig(getLogInformation());
    }
    return xmlConfig;
  }

  /**
   * @see torvatra.model.impl.AbstractModelReader#getModelVersion(java.lang.String, torvatra.util.version.Version, java.lang.String, java.util.Date, java.lang.String, java.lang.String)
   */
  @Override
  protected IModelVersion getModelVersion(String fileName, Version version, String versionLabel, Date versionDate,
      String versionComment, String versionDescription)
  {
    return super.getModelVersion(fileName, version, versionLabel, versionDate, versionComment, versionDescription);
  }

  /**
   * @see torvatra.model.impl.AbstractModelReader#clone()
   */
  @Override
  public XMIModelReader clone()
  {
    XMIModelReader obj = (XMIModelReader) super.clone();
    // The clone drops the per-read state, so it never shares a handler or listener with this
    // reader.
    obj.defaultHandler = null;
    obj.listener = null;
    obj.listenerSet = false;
    return obj;
  }

  /**
   * @see torvatra.model.impl.AbstractModelReader#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return LOG;
  }

  /**
   * Checks for a zip archive by its first bytes.
   * 
   * @param file the file
   * @return true for a zip archive
   * @throws IOException if the file cannot be read
   */
  private static boolean isArchive(File file) throws IOException
  {
    InputStream in = new FileInputStream(file);
    try
    {
      // This checks for the zip local file header signature "PK", 3, 4. The check stops at the
      // first byte that does not match, and a file shorter than four bytes yields -1 and counts as
      // not an archive.
      return in.read() == 'P' && in.read() == 'K' && in.read() == 3 && in.read() == 4;
    }
    finally
    {
      in.close();
    }
  }
}

/*
 * Reads model archives holding XMI data, accepting files with the configured model extension as
 * well as those the XMI reader accepts. The files of an archive are sorted so that model-extension
 * files come first. A project dependency file is parsed as XML, and each used project URI in it is
 * handed to the XMI listener to load as an external model. Proxy dependency files are skipped, and
 * all other files go to the superclass's XMI processing. A thread-local holds the directory of the
 * first used project so that later used projects on the same thread resolve there, and read clears
 * it only if that read started the chain.
 */
package torvatra.model.oo.impl.magicdraw;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import torvatra.logger.Logger;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.xmi.XMIModelListener;
import torvatra.model.oo.impl.xmi.XMIModelReader;
import torvatra.repository.FileId;
import torvatra.repository.IFileRepository;
import torvatra.resource.Configuration;
import torvatra.util.NaturalOrderSet;
import torvatra.util.ProgressMonitor;
import torvatra.util.StringHelper;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The MagicdrawModelReader reads MagicDraw model files which contain XMI model descriptions.
 * 
 */
public class MagicdrawModelReader extends XMIModelReader implements MagicDrawConstants
{

  private static final Logger log = Logger.getLogger(MagicdrawModelReader.class);

  /**
   * Holds, per thread, the parent directory of the first used project met during a read. Null
   * means nothing has set it yet on this thread, which read uses to tell a top-level call from a
   * nested one.
   */
  private static final ThreadLocal<String> parentProfilePathThreadLocal = new ThreadLocal<String>();

  private XMIModelListener listener = null;

  /**
   * @see torvatra.model.IModelReader#getSupportedModelTypes()
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return new ModelType[] { ModelType.MAGICDRAW, ModelType.XMI };
  }

  /**
   * @see torvatra.model.oo.impl.xmi.XMIModelReader#isValidFile(torvatra.repository.FileId)
   */
  @Override
  protected boolean isValidFile(FileId fileId)
  {
    if (fileId == null || fileId.getFileExtension() == null)
    {
      return false;
    }
    // Accepts anything the XMI reader accepts, or any extension ending with modelFileExtension
    // (default "model"), so extension "model" passes even when the XMI check rejects it.
    return super.isValidFile(fileId)
        || fileId.getFileExtension().endsWith(getConfig().getProperty("modelFileExtension", "model"));
  }

  /**
   * Reads the model; a top level read forgets the profile path of its projects when it ends, while
   * a nested read of a used project keeps it.
   *
   * @see torvatra.model.oo.impl.xmi.XMIModelReader#read(java.lang.String, torvatra.model.ModelGeneratorResult, torvatra.util.ProgressMonitor)
   */
  @Override
  public List<IWritableOOModelRepository> read(String name, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
  {
    // Checked before super.read because a nested read on the same thread finds the value already
    // set by its outer read.
    boolean topLevel = parentProfilePathThreadLocal.get() == null;
    try
    {
      return super.read(name, result, progressMonitor);
    }
    finally
    {
      if (topLevel)
      {
        // Removing the value only at the top level keeps the directory for nested reads and keeps
        // it from reaching the next read on a reused thread.
        parentProfilePathThreadLocal.remove();
      }
    }
  }

  /**
   * @see torvatra.model.oo.impl.xmi.XMIModelReader#prepareModelArchiveFiles(java.util.Set)
   */
  @Override
  protected Set<FileId> prepareModelArchiveFiles(Set<FileId> files)
  {
    // if you have more than one 'model' file in the archive, you have to process the correct
    // order of the files.
    List<FileId> fileIdList = new ArrayList<FileId>(files);
    final String modelFileExtension = getConfig().getProperty("modelFileExtension", "model");
    Collections.sort(fileIdList, new Comparator<FileId>()
      {
        @Override
        public int compare(FileId o1, FileId o2)
        {
          // Names that are equal ignoring case compare as 0; otherwise o1 is placed first whenever
          // its name ends with the model extension, so a.model sorts before b.xml.
          if (o1.getFilename().equalsIgnoreCase(o2.getFilename()))
          {
            return 0;
          }
          if (o1.getFilename().endsWith(modelFileExtension))
          {
            return -1;
          }
          return 1;
        }
      });
    if (log.isDebugEnabled())
    {
      String listInfo = "";
      for (FileId fileId : fileIdList)
      {
        listInfo += "   " + fileId.getFilename() + "\n";
      }
      log.debug(getLogInformation(), "Files to process: \n" + listInfo);
    }
    // With more than one file in the archive, forceCorrectUnknownTypes is set to true on the
    // configuration returned by getConfig.
    if (fileIdList.size() > 1)
    {
      Configuration configuration = getConfig();
      configuration.setProperty("forceCorrectUnknownTypes", "true"); // magicdraw dependency
    }

    // set to sorted list, because processing order is important
    return new NaturalOrderSet<FileId>(fileIdList);
  }

  /**
   * @see torvatra.model.oo.impl.xmi.XMIModelReader#processFile(torvatra.repository.IFileRepository, torvatra.repository.FileId, java.lang.String,
   *      torvatra.model.ModelGeneratorResult, torvatra.util.ProgressMonitor)
   */
  @Override
  protected int processFile(IFileRepository repository, FileId fileId, String modelName, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException
  {
    int files = 0;
    // Files with no extension count as zero processed files.
    if (fileId == null || fileId.getFileExtension() == null)
    {
      return files;
    }
    // The dependency file suffix comes from the PROJECT_DEPENDENCY_FILE property, with a built-in
    // default.
    if (fileId.getFilename().endsWith(
        getConfig().getProperty(PROJECT_DEPENDENCY_FILE, "com.nomagic.ci.metamodel.project")))
    {
      // create project docment
      try
      {
        DocumentBuilder builder = getXMLConfig().getNewDocumentBuilder();
        // external entities and DTDs of the model file are read as empty text
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document projectDocument = builder.parse(repository.getFileAsStream(fileId));
        // Each projectUsages element under project:Project names one used project in its
        // usedProjectURI attribute, and blank URIs are skipped.
        Element projectElement = XMLUtils.getElement(projectDocument, "project:Project");
        NodeList nodeList = XMLUtils.getNodes(projectElement, "projectUsages");
        if (nodeList != null && nodeList.getLength() > 0)
        {
          for (int i = 0; i < nodeList.getLength(); i++)
          {
            Node node = nodeList.item(i);
            String usedProjectURI = XMLUtils.getAttributeValue(node, "usedProjectURI");
            if (usedProjectURI != null && usedProjectURI.trim().length() > 0)
            {
              // load file
              try
              {
                // A malformed URI raises an IOException subtype caught by the outer handler, which
                // adds a warning and continues with the next usage.
                URL url = new URL(usedProjectURI);
                File file = new File(url.getFile());
                try
                {
                  String fileName = url.getFile();
                  // replace all profiles again once the first has been loaded
                  if (parentProfilePathThreadLocal.get() != null)
                  {
                    // The first used project keeps its URL path and records its directory; later
                    // ones keep only their file name and resolve in that directory, so if
                    // /a/b/P1.mdzip comes first, /x/P2.mdzip becomes /a/b/P2.mdzip.
                    fileName = parentProfilePathThreadLocal.get() + "/" + file.getName();
                  }
                  else
                  {
                    parentProfilePathThreadLocal.set(file.getParent());
                  }
                  // Names that match the pattern are replaced by Java_Profile.mdzip in the
                  // recorded directory.
                  if (fileName.matches(".*/Java_._._Profile.mdzip"))
                  {
                    fileName = parentProfilePathThreadLocal.get() + "/Java_Profile.mdzip";
                  }
                  // URL paths keep spaces encoded as %20, so they are turned back into spaces
                  // before loading.
                  fileName = StringHelper.replace(fileName, "%20", " ");
                  log.debug(getLogInformation(), "Load file " + fileName + " (" + url.getFile() + ")...");

                  // The listener is fetched here if no XMI file has been processed yet; if none is
                  // available, the usage only produces a warning.
                  if (listener == null)
                  {
                    listener = getListener();
                  }
                  if (listener != null)
                  {
                    listener.loadExternalModelFile(fileName, false);
                  }
                  else
                  {
                    log.debug(getLogInformation(), "Could not load file " + fileName + " (" + url.getFile() + ")!");
                    result.addWarn("Could not load file " + fileName + " (" + url.getFile() + ")!");
                  }
                }
                catch (IOException ex)
                {
                  // ignore file
                }
              }
              catch (IOException ex)
              {
                result.addWarn("Could not load model reference " + usedProjectURI + ".", ex);
              }
            }
          }
        }
      }
      catch (SAXException e)
      {
        // Parse and configuration errors turn into one warning for the whole dependency file, and
        // usages already loaded stay loaded.
        result.addWarn("Error while parsing model reference " + fileId.getFullFilename() + ".", e);
      }
      catch (ParserConfigurationException e)
      {
        result.addWarn("Error while parsing model reference " + fileId.getFullFilename() + ".", e);
      }
    }
    else if (fileId.getFilename().endsWith(
        getConfig().getProperty(PRIVATE_PERSISTENCE_PROXY_FILE, "com.nomagic.ci.persistence.local.proxy.privatedependencylist")))
    {
      // ignore file

    }
    else
    {
      // process XMI file
      files = super.processFile(repository, fileId, modelName, result, progressMonitor);
      // The listener is refreshed after each XMI file so that later dependency files use the one
      // returned after the latest processed file.
      listener = getListener();
    }
    // Dependency and proxy files add zero to the count.
    return files;
  }

  /**
   * @see torvatra.model.impl.AbstractModelReader#getLogger()
   */
  @Override
  protected Logger getLogger()
  {
    return log;
  }
}

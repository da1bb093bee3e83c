package torvatra.model.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepository;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * A simple file base model (repository) implementation.
 * 
 * @param <T>
 *          defines the content type of the files
 */
public class FileModelRepository<T>
  extends AbstractModelRepository
  implements IModelRepository
{
  /** The logger */
  private static final Logger log = Logger.getLogger(FileModelRepository.class);

  /** the repository content */
  private Map<String, T> content = new NaturalOrderMap<String, T>();

  /**
   * Creates a FileModelRepository.
   * 
   * @param modelInfo
   *          the model information of the repository
   */
  public FileModelRepository(IModelInformation modelInfo) {
    super(modelInfo);
  }

  /**
   * Adds the file to the map with the defined file name.
   * 
   * @param fileName
   *          defines the key file name
   * @param fileContent
   *          defines the file content to store
   */
  public void add(String fileName, T fileContent)
  {
    // Null, empty and whitespace-only names are ignored. Null content never replaces an existing
    // entry, and a repeated name overwrites the earlier content.
    if (fileName == null || fileName.trim().length() == 0)
    {
      return;
    }
    if (fileContent != null)
    {
      content.put(fileName, fileContent);
    }
  }

  /**
   * Merges the input file repository with this.
   * 
   * @param logInfo
   *          defines the log information
   * @param model
   *          defines the file repository of the input model
   * @return true if the repository was successfully added to the model, false if the model could not be added
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public boolean merge(LogInformation logInfo, FileModelRepository<T> model)
  {
    if (model == null)
    {
      return false;
    }
    // An input without files counts as a failed merge and returns false.
    if (model.content == null || model.content.size() == 0)
    {
      return false;
    }

    // This repository must have model information; it is dereferenced without a check.
    IModelInformation modelInfo = getModelInformation();
    IMetaDataReferences modelMetaDataReferences = modelInfo.getMetaDataReferences();
    IMetaDataReference importMapping = null;
    if (modelMetaDataReferences != null)
    {
      // Only the import schema mapping is used to rewrite file content during the merge.
      importMapping = modelMetaDataReferences.getMetaDataReference("importSchemaMapping");
    }
    IMetaDataReference modelFileParameters = null;
    // File parameters of this base model take precedence; those of the imported model are used
    // only when the base has none.
    if (modelMetaDataReferences != null && modelMetaDataReferences.getMetaDataReference("MODEL_FILE_PARAMETERS") != null)
    {
      modelFileParameters = modelMetaDataReferences.getMetaDataReference("MODEL_FILE_PARAMETERS");
      log.debug(logInfo, "Use metadata reference from base project " + modelInfo.getFileName() + ": " + modelFileParameters);
    }
    else
    {
      // Get the metadata reference of the model which should be imported
      if (model.getModelInformation() != null && model.getModelInformation().getMetaDataReferences() != null)
      {
        modelFileParameters = model.getModelInformation().getMetaDataReferences().getMetaDataReference("MODEL_FILE_PARAMETERS");
        log.debug(logInfo, "Use metadata reference from import model " + model.getModelInformation().getFileName() + ": " + modelFileParameters);
      }
    }

    log.debug(logInfo, "Merge model:\n" + modelInfo);
    // The raised level covers the log lines of the nested file merge and must be balanced by the
    // decrease below.
    log.increaseHierarchyLevel(logInfo);

    // merge the file list of the model to import into this model
    mergeFiles(logInfo, model, importMapping);

    log.decreaseHierarchyLevel(logInfo);

    return true;
  }

  /**
   * Returns the file names as sorted set (natural order).
   * 
   * @return the file names of this model
   */
  public Set<String> getFileNames()
  {
    return content.keySet();
  }

  /**
   * Returns the file content belonging to the file name.
   * 
   * @param fileName
   *          the file name
   * @return the file content or null
   */
  public T getFileContent(String fileName)
  {
    return content.get(fileName);
  }

  /** {@inheritDoc} */
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
  {
    if (modelElement == null)
    {
      throw new IllegalArgumentException("Invalid compare model!");
    }
    if (!(modelElement instanceof FileModelRepository<?>))
    {
      throw new IllegalArgumentException("Invalid model element to compare!");
    }
    // A version on the base model is required before any comparison.
    if (getModelInformation() == null || getModelInformation().getVersion() == null)
    {
      throw new IllegalArgumentException("Base model has no version information!");
    }

    // Becomes true as soon as any file differs and stays true.
    boolean result = false;

    FileModelRepository<T> model = (FileModelRepository<T>) modelElement;
    // Only names from the compared model are visited, so files that exist only in this repository
    // do not affect the result.
    for (String fileName : model.getFileNames())
    {
      T element1 = getFileContent(fileName);
      T element2 = model.getFileContent(fileName);
      // When both sides are comparable model elements, the compare helper decides; otherwise plain
      // equals is used below.
      if ((element1 instanceof IModelComparableElement) && (element2 instanceof IModelComparableElement))
      {
        if (ModelCompareHelper.getInstance().compare(status, this, element1, modelElement, (modelElement == null ? null : element2), null))
        {
          result = true;
        }
      }
      else
      {
        // Compare by equals
        if (element1 == null && element2 != null)
        {
          result = true;
        }
        if (element2 == null)
        {
          result = true;
        }
        if (element1 != null && !element1.equals(element2))
        {
          result = true;
        }
      }
    }

    return result;
  }

  /**
   * Merges the files to the current model.
   * 
   * @param logInfo
   *          the log information
   * @param model
   *          defines the model to merge
   * @param importMapping
   *          defines the import metadata content
   */
  protected void mergeFiles(LogInformation logInfo, FileModelRepository<T> model, IMetaDataReference importMapping)
  {
    for (String name : model.getFileNames())
    {
      log.debug(logInfo, "Process " + name + ", " + importMapping);
      T c = model.getFileContent(name);
      log.debug(logInfo, "Add file " + name);
      // Content is mapped before it is added, so a name present in both repositories ends up with
      // the imported, mapped content.
      add(name, updateFileContent(logInfo, importMapping, c));
    }
  }

  /**
   * Modifies the content if a metadata reference is set.
   * 
   * @param logInfo
   *          defines the log information
   * @param metaDataReference
   *          defines the metadata reference information which is used to change the content
   * @param c
   *          defines the content, which is used for the replacement
   * @return the changed content or the original, if the methadata reference is not set
   */
  @SuppressWarnings({ "unchecked" })
  protected T updateFileContent(LogInformation logInfo, IMetaDataReference metaDataReference, T c)
  {
    T _content = c;

    // Without content or a mapping, the input is returned unchanged.
    if (_content == null || metaDataReference == null)
    {
      return _content;
    }

    // Keys are applied one after another to string content, each replaced by its first value, e.g.
    // key "${x}" with values [a, b] inserts "a". Keys without values are skipped, and non-string
    // content is never changed.
    for (String key : metaDataReference.getParameters().keySet())
    {
      List<String> valueList = metaDataReference.getParameters().get(key);
      if (valueList != null && valueList.size() > 0)
      {
        if (_content instanceof String)
        {
          _content = (T) StringHelper.replace((String) _content, key, valueList.get(0));
        }
      }
    }
    // The original is compared against the result, so the mapping is logged only when it actually
    // changed the content.
    if (!c.equals(_content))
    {
      log.increaseHierarchyLevel(logInfo);
      log.debug(logInfo, "Map content from:\n[" + c + "]\n" + "to:\n[" + _content + "]");
      log.decreaseHierarchyLevel(logInfo);
    }
    return _content;
  }
}

package torvatra.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.exception.ReadOnlyModeException;
import torvatra.model.IModelElement;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepository;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.util.NaturalOrderMap;

/**
 * This class represents the base model repository imlementation.
 * 
 */
public abstract class AbstractModelRepository implements IModelRepository {

  private boolean readOnly;
  private IModelInformation info;
  private List<IModelRepositoryReference> modelReferences;
  private Map<IModelVersion, List<IModelElementCompareResult>> modelCompareResults;

  /**
   * Constructor.
   * 
   * @param modelInfo The model information. 
   */
  public AbstractModelRepository(IModelInformation modelInfo) {
    this.info = modelInfo;
    readOnly = false;
    modelReferences = null;
    modelCompareResults = null;
  }

  @Override
  public String getName() {
    if (info != null) {
      return info.getModelName();
    }
    // With no model information the name is the empty string, not null.
    return "";
  }

  @Override
  public IModelInformation getModelInformation() {
    return info;
  }

  /**
   * Sets the model information of the model repository.
   * 
   * @param modelInfo The model information of the model repository.
   */
  protected void setModelInformation(IModelInformation modelInfo) {
    this.info = modelInfo;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void readOnly() {
    this.readOnly = true;
  }

  @Override
  public void addModelElementCompareResult(IModelElementCompareResult compareResult) {
    // Incomplete results are dropped because the version serves as the grouping key.
    if (compareResult == null || compareResult.getStatus() == null || compareResult.getStatus().getVersion() == null || compareResult.getStatus().getStatus() == null) {
      return;
    }
    if (modelCompareResults == null) {
      // The map is created lazily, so the getters return null until the first result is added.
      modelCompareResults = new NaturalOrderMap<IModelVersion, List<IModelElementCompareResult>>();
    }
    IModelVersion version = compareResult.getStatus().getVersion();
    List<IModelElementCompareResult> changeList = modelCompareResults.get(version);
    if (changeList == null) {
      changeList = new ArrayList<IModelElementCompareResult>();
      modelCompareResults.put(version, changeList);
    }

    changeList.add(compareResult);

  }

  @Override
  public Set<IModelVersion> getComparedModelVersions() {
    if (modelCompareResults == null) {
      return null;
    }
    return modelCompareResults.keySet();
  }

  @Override
  public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version) {
    if (modelCompareResults == null) {
      return null;
    }
    return modelCompareResults.get(version);
  }

  @Override
  public void resetModelElementStatus() {
    if (modelCompareResults != null) {
      modelCompareResults.clear();
    }
    // The map is nulled after clearing, so the getters return null and not an empty set.
    modelCompareResults = null;

  }

  @Override
  public List<IModelRepositoryReference> getModelRepositoryReferences() {
    // This returns the internal list directly, or null if no reference was ever added.
    return modelReferences;
  }

  /**
   * Adds the model repository reference to the model repository.
   * 
   * @param reference The reference object.
   * @return the reference object.
   */
  public IModelRepositoryReference addModelRepositoryReferences(IModelRepositoryReference reference) {
    // The read-only check runs before the null check, so even a null argument throws on a
    // read-only repository.
    checkReadOnlyMode();
    if (reference == null) {
      return null;
    }
    if (modelReferences == null) {
      // The list is created lazily on the first non-null reference. Duplicates are allowed.
      modelReferences = new ArrayList<IModelRepositoryReference>();
    }
    modelReferences.add(reference);

    return reference;
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param <T> The type of the model element.
   * @param e The model element.
   */
  protected <T extends IModelElement> void readOnly(T e) {
    // Unlike the element helper, there is no null guard, so a null argument throws a
    // NullPointerException.
    e.readOnly();
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param <T> The type of the model element.
   * @param e The collection of model elements.
   */
  protected <T extends IModelElement> void readOnly(Collection<T> e) {
    // A null collection, or a null entry in it, throws here.
    for (IModelElement m : e) {
      m.readOnly();
    }
  }

  /**
   * Checks if the element is in read only mode. An adding or modifying method call
   * is not allowed on a read only method and cause an exception. If the element is in
   * read only mode only get methods are allowed.
   * 
   * @throws ReadOnlyModeException If the repository is in read only modus.
   */
  protected void checkReadOnlyMode() {
    if (this.isReadOnly()) {
      String name = getName();
      if (getModelInformation() != null && getModelInformation().getFileName() != null) {
        // The file name, when one is known, identifies the repository in the message better than
        // the model name does.
        name = getModelInformation().getFileName();
      }
      String msg = "" + getClass().getName() + " " + name + " (" + hashCode() + ") is in read only mode!";
      throw new ReadOnlyModeException(msg);
    }
  }

  @Override
  public boolean equals(Object o) {
    // first the simple stuff
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    // is this object of same class?
    if (o.getClass() != getClass()) {
      return false;
    }

    AbstractModelRepository castedObj = (AbstractModelRepository)o;
    // Identity comes only from the model information. Read-only state, references and compare
    // results do not affect equality or the hash.
    return info == null ? castedObj.info == null : info.equals(castedObj.info);
  }

  @Override
  public int hashCode() {
    int hashCode = 1;
    // Uses the usual 31-based scheme. A null info hashes to 31.
    hashCode = 31 * hashCode + (info == null ? 0 : info.hashCode());
    return hashCode;
  }

  @Override
  public String toString() {
    return "Model: " + info;
  }
}

package torvatra.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.exception.ReadOnlyModeException;
import torvatra.model.IModelElement;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelCompareElementType;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.util.NaturalOrderMap;

/**
 * This class is a abstract implementation of the {@link IModelElement} interface containing the common
 * method for the concrete model elements.
 * 
 */
public abstract class AbstractModelElement implements IModelElement {

  /**
   * Default serial version id.
   */
  private static final long serialVersionUID = 3405470495550027008L;
  private boolean readOnly = false;
  private String name;
  private IModelElement parent;
  private Map<IModelVersion, List<IModelElementCompareResult>> modelCompareResults;

  /**
   * Constructor.
   */
  public AbstractModelElement(String name, IModelElement parent) {
    this.name = name;
    this.parent = parent;
    this.modelCompareResults = null;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Sets the element name.
   * 
   * @param name The name to set.
   */
  public void setName(String name) {
    checkReadOnlyMode();
    this.name = name;
  }

  @Override
  public IModelElement getParent() {
    return parent;
  }

  @Override
  public IModelElement setParent(IModelElement parent) {
    // Returns the previous parent. Changing the parent is refused in read-only mode.
    checkReadOnlyMode();

    IModelElement oldParent = this.parent;
    this.parent = parent;
    return oldParent;
  }

  @Override
  public void readOnly() {
    readOnly = true;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  @Override
  public void addModelElementCompareResult(IModelElementCompareResult compareResult) {
    // Results missing a status, a version or a status value are silently dropped, because the
    // version is the map key.
    if (compareResult == null || compareResult.getStatus() == null || compareResult.getStatus().getVersion() == null || compareResult.getStatus().getStatus() == null) {
      return;
    }
    if (modelCompareResults == null) {
      // The map is created lazily, so until the first result arrives both getters return null
      // rather than an empty collection.
      modelCompareResults = new NaturalOrderMap<IModelVersion, List<IModelElementCompareResult>>();
    }
    IModelVersion version = compareResult.getStatus().getVersion();
    List<IModelElementCompareResult> changeList = modelCompareResults.get(version);
    if (changeList == null) {
      changeList = new ArrayList<IModelElementCompareResult>();
      // Results are grouped per version, and the list keeps the order in which they were added.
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
    // The field is set back to null, so the getters return null again afterwards and not an empty
    // set.
    modelCompareResults = null;
  }

  @Override
  public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element) {
    // Only the names are compared here, using the NAME element type.
    return ModelCompareHelper.getInstance().compare(status, this, getName(), element, element == null ? null : element.getName(), ModelCompareElementType.NAME);
  }

  /**
   * Checks if the element is in read only mode. An adding or modifying method call
   * is not allowed on a read only method and cause an exception. If the element is in
   * read only mode only get methods are allowed.
   * 
   * @throws ReadOnlyModeException If the elements is read only.
   */
  protected void checkReadOnlyMode() {
    if (isReadOnly()) {
      throw new ReadOnlyModeException();
    }
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param <T> The type of the model element.
   * @param e The model element.
   */
  protected <T extends IModelElement> void readOnly(T e) {
    if (e != null) {
      e.readOnly();
    }
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param <T> The type of the model element.
   * @param e The collection of model elements.
   */
  protected <T extends IModelElement> void readOnly(Collection<T> e) {
    if (e != null) {
      for (IModelElement m : e) {
        m.readOnly();
      }
    }
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param <T> The type of the model element.
   * @param e The map containing the IModelElement as type.
   */
  protected <T extends IModelElement> void readOnly(Map<?, T> e) {
    if (e != null) {
      readOnly(e.values());
    }
  }

  /**
   * Enables the read only mode only get methods are allowed.
   * 
   * @param e The list of the model element.
   */
  protected void readOnly(List<IModelElement> e) {
    if (e != null) {
      for (IModelElement m : e) {
        m.readOnly();
      }
    }
  }

  @Override
  public int hashCode() {
    final int PRIME = 1000003;
    int result = 0;

    if (name != null) {
      // With result starting at 0 this equals name.hashCode(), and it is 0 for a null name. It
      // hashes only the name, consistent with equals.
      result = PRIME * result + name.hashCode();
    }

    return result;
  }

  @Override
  public boolean equals(Object oth) {
    // check if identical object
    if (this == oth) {
      return true;
    }
    // check if not null
    if (oth == null) {
      return false;
    }
    // check if same class
    if (oth.getClass() != getClass()) {
      // An exact class match is required, so subclasses are never equal to instances of the base
      // class.
      return false;
    }
    // check elements
    AbstractModelElement other = (AbstractModelElement)oth;

    // check name
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    }
    else {
      if (!name.equals(other.name)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String toString() {
    return name;
  }

  @Override
  public AbstractModelElement clone() {
    AbstractModelElement sym;
    try {
      sym = (AbstractModelElement)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // The method returns null if cloning is not supported, so callers have to handle a null
      // clone.
      return null;
    }

    // do not clone the read only flag
    sym.readOnly = false;
    // The parent is shared with the clone, while the compare results are copied, so changes to the
    // results of one object do not show up on the other.
    sym.name = name;
    sym.parent = parent;

    if (modelCompareResults != null) {
      sym.modelCompareResults = new NaturalOrderMap<IModelVersion, List<IModelElementCompareResult>>();
      for (Map.Entry<IModelVersion, List<IModelElementCompareResult>> entry : modelCompareResults.entrySet()) {
        sym.modelCompareResults.put(entry.getKey(), new ArrayList<IModelElementCompareResult>(entry.getValue()));
      }
    }

    return sym;
  }
}

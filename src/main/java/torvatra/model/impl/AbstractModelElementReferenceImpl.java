package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;

/**
 * This class is a abstract implementation of the {@link IModelElementReference} interface containing the common
 * method for the concrete model elements.
 * 
 * Note that the references of this class are <code>transient</code>, so they are not part of the
 * serialized form.
 * 
 */
public abstract class AbstractModelElementReferenceImpl extends AbstractModelElement implements IModelElementReference {

  /**
   * Default serial version id.
   */
  private static final long serialVersionUID = -2747331992602019088L;

  /**
   * The field is transient, so after deserialization it is null until initReferences is called
   * again, and addReference would then fail.
   */
  private transient List<IModelElementReference> references;

  public AbstractModelElementReferenceImpl(String name, IModelElement parent) {
    super(name, parent);
    // The constructor calls an overridable method, so a subclass override runs before that
    // subclass's own fields are initialised.
    initReferences();
  }

  @Override
  public abstract List<IModelElementReference> getReferences();

  @Override
  public void addReference(IModelElementReference ref) {
    if (ref == null) {
      return;
    }
    if (ref.getName() == null) {
      return;
    }
    String name = ref.getName();
    // References named "void" or with a null name are never stored.
    if (name.equals("void")) {
      return;
    }
    // No read-only check is made here, and duplicate references are kept.
    references.add(ref);
  }

  @Override
  public void resetModelElementStatus() {
    // This resets this element's own compare results and those of the referenced elements.
    super.resetModelElementStatus();
    List<IModelElementReference> l = getReferences();
    if (l != null) {
      for (IModelElementReference ref : l) {
        ref.resetModelElementStatus();
      }
    }
  }

  /**
   * Adds a reference to the model element.
   * 
   * @param refs the references to add.
   */
  protected void addReference(List<? extends IModelElementReference> refs) {
    if (refs == null || refs.size() == 0) {
      return;
    }
    for (IModelElementReference ref : refs) {
      addReference(ref);
    }
  }

  /**
   * Adds a reference to the model element.
   * 
   * @param refs the references to add.
   */
  protected void addReference(Map<?, ? extends IModelElementReference> refs) {
    if (refs == null || refs.size() == 0) {
      return;
    }
    for (IModelElementReference ref : refs.values()) {
      addReference(ref);
    }
  }

  /**
   * Initialize the reference. This could be override by subclasses.
   */
  protected void initReferences() {
    references = new ArrayList<IModelElementReference>();
  }

  /**
   * @return the internal references.
   */
  protected List<IModelElementReference> getInternalReferences() {
    return references;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public boolean equals(Object oth) {
    // check if identical object
    if (this == oth) {
      return true;
    }
    
    // Equality is still decided by class and name only; the references are ignored.
    if (!super.equals(oth)) {
      return false;
    }

    return true;
  }
  
  @Override
  public AbstractModelElementReferenceImpl clone() {
    AbstractModelElementReferenceImpl sym = (AbstractModelElementReferenceImpl)super.clone();

    if (references != null) {
      // The clone gets its own list, but the referenced elements in it are shared with the
      // original.
      sym.references = new ArrayList<IModelElementReference>(references);
    }

    return sym;
  }
}

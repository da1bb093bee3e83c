package torvatra.model.oo.impl.base;

import torvatra.model.IModelElement;
import torvatra.model.impl.AbstractModelElement;
import torvatra.model.oo.base.IImport;

/**
 * An import; its name is the imported type or package.
 */
public class ImportImpl extends AbstractModelElement implements IImport
{
  /** serialVersionUID */
  private static final long serialVersionUID = -8166129950241363785L;

  /**
   * Constructor.
   * 
   * @param name the imported name
   * @param parent the parent element
   */
  public ImportImpl(String name, IModelElement parent)
  {
    super(name, parent);
  }

  /**
   * Gets the simple name of the imported type, such as <code>List</code> for
   * <code>java.util.List</code>.
   * 
   * @return the simple name
   */
  public String getSimpleName()
  {
    String name = getName();
    int idx = name.lastIndexOf('.');
    // "java.util.List" gives "List"; a name without a dot is returned whole.
    return (idx < 0) ? name : name.substring(idx + 1);
  }

  /**
   * Gets the package part of the imported name.
   * 
   * @return the package part or an empty string
   */
  public String getPackagePart()
  {
    String name = getName();
    int idx = name.lastIndexOf('.');
    // "java.util.List" gives "java.util"; a name without a dot has an empty package part.
    return (idx < 0) ? "" : name.substring(0, idx);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#clone()
   */
  @Override
  public ImportImpl clone()
  {
    return (ImportImpl) super.clone();
  }
}

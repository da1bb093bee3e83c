package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.generic.IGenericType;

/**
 * A method: a constructor with a return type; a null return type means <code>void</code>.
 */
public class MethodImpl extends ConstructorImpl implements IMethod
{
  /** serialVersionUID */
  private static final long serialVersionUID = -3815273349102757264L;

  /** The return type. */
  private IDeclarationType returnType;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param genericType the generic type
   * @param returnType the return type or null for void
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param parent the parent element
   */
  public MethodImpl(String name, IGenericType genericType, IDeclarationType returnType, IModifiers modifiers,
      IMetaDataReferences metaData, IModelElement parent)
  {
    super(name, genericType, modifiers, metaData, parent);
    this.returnType = returnType;
    // The return type is registered as a reference at construction. A null return type means void.
    addReference(returnType);
  }

  /**
   * @see torvatra.model.oo.base.IMethod#getReturnType()
   */
  @Override
  public IDeclarationType getReturnType()
  {
    return returnType;
  }

  /**
   * @see torvatra.model.oo.base.IMethod#setReturnType(torvatra.model.oo.base.IDeclarationType)
   */
  @Override
  public void setReturnType(IDeclarationType returnType)
  {
    checkReadOnlyMode();
    this.returnType = returnType;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#getMethodIdentifier()
   */
  @Override
  public String getMethodIdentifier()
  {
    return "method";
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    List<IModelElementReference> refs = super.getReferences();
    // refs is returned after this call, so the return type appears in it only if super returned
    // the same list that addReference appends to.
    addReference(returnType);
    return refs;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#toString()
   */
  @Override
  public String toString()
  {
    String text = super.toString();
    String type = (returnType == null) ? "void" : returnType.toString();
    IModifiers modifiers = getModifiers();
    // Puts the return type between the modifiers and the name: "public static " and "foo()" give
    // "public static int foo()". Without that prefix, the type goes first.
    if (modifiers != null && text.startsWith(modifiers.toString()))
    {
      String m = modifiers.toString();
      return m + type + " " + text.substring(m.length());
    }
    return type + " " + text;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#hashCode()
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int result = super.hashCode();
    // A void (null) return type leaves the hash of super unchanged.
    if (returnType != null)
    {
      result = PRIME * result + returnType.hashCode();
    }
    return result;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    MethodImpl other = (MethodImpl) oth;
    if (returnType == null)
    {
      return other.returnType == null;
    }
    return returnType.equals(other.returnType);
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#clone()
   */
  @Override
  public MethodImpl clone()
  {
    MethodImpl sym = (MethodImpl) super.clone();
    if (returnType != null)
    {
      // The return type is copied, so the clone can change it without touching this method.
      sym.returnType = returnType.clone();
    }
    return sym;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#readOnly()
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    readOnly(returnType);
  }
}

package torvatra.model.oo.impl.base;

import torvatra.model.oo.IClass;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStaticBlock;

/**
 * A static (initializer) block of a class: a constructor named <code>static</code> without
 * parameters.
 */
public class StaticBlockImpl extends ConstructorImpl implements IStaticBlock
{
  /** serialVersionUID */
  private static final long serialVersionUID = 8842370264153270145L;

  /** The name of all static blocks. */
  public static final String STATIC = "static";

  /**
   * Constructor.
   * 
   * @param modifiers the modifiers
   * @param parent the class
   */
  public StaticBlockImpl(IModifiers modifiers, IClass parent)
  {
    // The name is always "static", whatever the modifiers.
    super(STATIC, null, modifiers, null, parent);
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#getMethodIdentifier()
   */
  @Override
  public String getMethodIdentifier()
  {
    // There is no parameter list in the identifier, so every static block of a class has the same
    // identifier "static".
    return STATIC;
  }

  /**
   * @see torvatra.model.oo.impl.base.ConstructorImpl#clone()
   */
  @Override
  public StaticBlockImpl clone()
  {
    // No own fields, so the constructor clone is the whole copy.
    return (StaticBlockImpl) super.clone();
  }
}

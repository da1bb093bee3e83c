package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.impl.AbstractModelElement;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IModifiers;
import torvatra.parser.language.oo.java.JavaModifier;

/**
 * An ordered set of modifiers. Modifiers are compared by their name, so a modifier is held once.
 */
public class ModifiersImpl extends AbstractModelElement implements IModifiers
{
  /** serialVersionUID */
  private static final long serialVersionUID = -6216794482753165127L;

  /** The shared read-only <code>public</code> modifiers. */
  public static final IModifiers PUBLIC = createReadOnly(JavaModifier.PUBLIC);

  /** The modifiers. */
  private List<IModifier> modifiers;

  /**
   * Constructor.
   * 
   * @param modifiers the initial modifiers
   */
  public ModifiersImpl(IModifier... modifiers)
  {
    // A modifier set has no name and no parent.
    super(null, null);
    this.modifiers = new ArrayList<IModifier>();
    // The array is null only when null is passed explicitly. Null and duplicate entries are
    // dropped by add.
    if (modifiers != null)
    {
      for (IModifier m : modifiers)
      {
        add(m);
      }
    }
  }

  /**
   * @see torvatra.model.oo.base.IModifiers#add(torvatra.model.oo.base.IModifier)
   */
  @Override
  public void add(IModifier modifier)
  {
    checkReadOnlyMode();
    // Duplicates are detected with IModifier.equals and ignored, so the first position of a
    // modifier is kept.
    if (modifier != null && !modifiers.contains(modifier))
    {
      modifiers.add(modifier);
    }
  }

  /**
   * @see torvatra.model.oo.base.IModifiers#remove(torvatra.model.oo.base.IModifier)
   */
  @Override
  public boolean remove(IModifier modifier)
  {
    checkReadOnlyMode();
    // Removing null or an absent modifier returns false.
    return modifiers.remove(modifier);
  }

  /**
   * @see torvatra.model.oo.base.IModifiers#contains(torvatra.model.oo.base.IModifier)
   */
  @Override
  public boolean contains(IModifier modifier)
  {
    return modifier != null && modifiers.contains(modifier);
  }

  /**
   * @see torvatra.model.oo.base.IModifiers#getModifiers()
   */
  @Override
  public List<IModifier> getModifiers()
  {
    return modifiers;
  }

  /**
   * The modifiers in lower case, each followed by a blank, such as <code>public static </code>.
   * 
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    for (IModifier m : modifiers)
    {
      // An empty set gives "". The trailing blank lets callers append a type or name directly.
      buffer.append(m.getName().toLowerCase()).append(' ');
    }
    return buffer.toString();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#hashCode()
   */
  @Override
  public int hashCode()
  {
    int result = 0;
    for (IModifier m : modifiers)
    {
      // A sum is independent of order, matching equals, so {public, static} and {static, public}
      // hash alike.
      result += m.hashCode();
    }
    return result;
  }

  /**
   * Two modifier sets are equal if they hold the same modifiers, in any order.
   * 
   * @see torvatra.model.impl.AbstractModelElement#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    // Unlike the other elements, this does not call super.equals, so only the modifiers are
    // compared.
    if (!(oth instanceof ModifiersImpl))
    {
      return false;
    }
    ModifiersImpl other = (ModifiersImpl) oth;
    // Size plus containsAll implies the same set only because add keeps entries distinct.
    return modifiers.size() == other.modifiers.size() && modifiers.containsAll(other.modifiers);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#clone()
   */
  @Override
  public ModifiersImpl clone()
  {
    ModifiersImpl sym = (ModifiersImpl) super.clone();
    // The list is copied, but the IModifier entries are shared with this set.
    sym.modifiers = new ArrayList<IModifier>(modifiers);
    return sym;
  }

  /**
   * Creates read-only modifiers.
   * 
   * @param modifier the modifier
   * @return the read-only modifiers
   */
  private static IModifiers createReadOnly(IModifier modifier)
  {
    IModifiers result = new ModifiersImpl(modifier);
    // The set is frozen before it is shared, so add and remove on it are refused by
    // checkReadOnlyMode. Callers that need to change it must clone it first.
    result.readOnly();
    return result;
  }
}

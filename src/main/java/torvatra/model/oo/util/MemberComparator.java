package torvatra.model.oo.util;

import java.util.Comparator;

import torvatra.model.IModelElement;
import torvatra.model.oo.base.IMember;
import torvatra.model.oo.base.IModifiers;
import torvatra.parser.language.oo.java.JavaModifier;

/**
 * Orders the members of a type: static members first, then by visibility (public, protected,
 * package, private), and, if alphabetical, by name. Members equal in these keys keep their order
 * when sorted.
 */
public class MemberComparator implements Comparator<IModelElement>
{
  /** True to order members of the same rank by name. */
  private final boolean alphabetical;

  /**
   * Constructor.
   * 
   * @param alphabetical true to order members of the same rank by name
   */
  public MemberComparator(boolean alphabetical)
  {
    this.alphabetical = alphabetical;
  }

  /**
   * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
   */
  @Override
  public int compare(IModelElement o1, IModelElement o2)
  {
    // Lower rank sorts first: static members rank 0 to 3, other members 4 to 7. For example,
    // public static is 0, protected instance is 5 and private instance is 7.
    int result = Integer.compare(rank(o1), rank(o2));
    if (result == 0 && alphabetical)
    {
      // A null element or a null name sorts as the empty string, so it comes before any named
      // element of the same rank.
      String n1 = (o1 == null || o1.getName() == null) ? "" : o1.getName();
      String n2 = (o2 == null || o2.getName() == null) ? "" : o2.getName();
      result = n1.compareTo(n2);
    }
    return result;
  }

  /**
   * Gets the rank of a member by its modifiers.
   * 
   * @param e the member
   * @return the rank, lower first
   */
  private static int rank(IModelElement e)
  {
    // Non-members and members without modifiers get rank 2, without the +4, so they sort with
    // static package members.
    if (!(e instanceof IMember) || ((IMember) e).getModifiers() == null)
    {
      return 2;
    }
    IModifiers m = ((IMember) e).getModifiers();
    int rank;
    // The checks run in this order, so a member with both public and private among its modifiers
    // ranks as public.
    if (m.contains(JavaModifier.PUBLIC))
    {
      rank = 0;
    }
    else if (m.contains(JavaModifier.PROTECTED))
    {
      rank = 1;
    }
    else if (m.contains(JavaModifier.PRIVATE))
    {
      rank = 3;
    }
    else
    {
      rank = 2;
    }
    // Non-static members move behind all static ones. For example, a private static member ranks
    // 3, ahead of a public instance member at 4.
    return m.contains(JavaModifier.STATIC) ? rank : rank + 4;
  }
}

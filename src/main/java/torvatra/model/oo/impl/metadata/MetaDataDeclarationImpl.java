/*
 * Models an annotation type declaration: a named element with modifiers, an optional comment, the
 * annotations applied to it, and collections of member methods and nested declarations created on
 * demand. Nested declarations are keyed by name and duplicates are rejected, while methods keep
 * insertion order and may share names. Each mutator calls checkReadOnlyMode first, and readOnly
 * passes the read-only state on to every held part. clone copies each part deeply, and equals and
 * hashCode cover all five parts.
 */
package torvatra.model.oo.impl.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.model.util.ModelElementHelper;
import torvatra.util.NaturalOrderMap;

public class MetaDataDeclarationImpl extends AbstractModelElementReferenceImpl implements IMetaDataDeclaration
{

  private static final long serialVersionUID = -5077827906402983087L;

  private IModifiers modifiers;

  private IComment comment;

  private IMetaDataReferences metaDataReferences;

  /**
   * Null until the first addMetaDataDeclaration; entries are keyed by each declaration's name, and
   * getMetaDataDeclarations returns the values in the map's order.
   */
  private NaturalOrderMap<String, IMetaDataDeclaration> metaDataDeclarations;

  /**
   * Null until addMethod or setMethods is called; getMethods returns this list itself, so a null
   * result means no method was ever added.
   */
  private List<IMethod> methods;

  public MetaDataDeclarationImpl(String name, IModifiers modifiers, IMetaDataReferences metaDataReferences, IModelElement parent)
  {
    super(name, parent);

    this.modifiers = modifiers;
    this.metaDataReferences = metaDataReferences;

    // Methods, nested declarations and comment start null and are created by the add and set
    // methods, so every reader below tests for null.
    methods = null;
    metaDataDeclarations = null;
    comment = null;
  }

  public MetaDataDeclarationImpl clone()
  {
    MetaDataDeclarationImpl sym = (MetaDataDeclarationImpl) super.clone();
    if (modifiers != null)
    {
      sym.modifiers = modifiers.clone();
    }
    if (methods != null)
    {
      sym.methods = new ArrayList<IMethod>();
      for (IMethod m : methods)
      {
        sym.methods.add(m.clone());
      }
    }
    if (metaDataReferences != null)
    {
      sym.metaDataReferences = metaDataReferences.clone();
    }
    if (comment != null)
    {
      sym.comment = comment.clone();
    }
    if (metaDataDeclarations != null)
    {
      sym.metaDataDeclarations = new NaturalOrderMap<String, IMetaDataDeclaration>();
      for (String name : metaDataDeclarations.keySet())
      {
        IMetaDataDeclaration s = metaDataDeclarations.get(name);
        // Each nested declaration is cloned and stored under its own name, which matches the old
        // key whenever entries were added through addMetaDataDeclaration.
        sym.metaDataDeclarations.put(s.getName(), s.clone());
      }
    }
    return sym;
  }

  public IModifiers getModifiers()
  {
    return modifiers;
  }

  public void setModifiers(IModifiers modifiers)
  {
    checkReadOnlyMode();

    this.modifiers = modifiers;
  }

  public IMethod addMethod(IMethod m)
  {
    checkReadOnlyMode();

    if (m == null)
    {
      return null;
    }
    if (methods == null)
    {
      methods = new ArrayList<IMethod>();
    }
    // The method is reparented to this declaration before it is stored; a null argument returns
    // null and creates no list.
    m.setParent(this);
    methods.add(m);
    return m;
  }

  public List<IMethod> getMethods()
  {
    return methods;
  }

  public void setMethods(List<IMethod> methods)
  {
    checkReadOnlyMode();

    this.methods = methods;
  }

  public boolean hasMethods()
  {
    if (methods == null || methods.isEmpty())
    {
      return false;
    }
    return true;
  }

  public boolean containsMethod(String name)
  {
    // Reports whether the helper finds a method with this name; getMethods(name) and
    // removeMethods(name) use the same helper lookup.
    return ModelElementHelper.getInstance().getModelElement(methods, name) != null;
  }

  public List<IMethod> getMethods(String name)
  {
    return ModelElementHelper.getInstance().getModelElements(methods, name);
  }

  public List<IMethod> removeMethods(String name)
  {
    checkReadOnlyMode();

    return ModelElementHelper.getInstance().removeModelElements(methods, name);
  }

  public IMetaDataReferences getMetaDataReferences()
  {
    return metaDataReferences;
  }

  public void setMetaDataReferences(IMetaDataReferences metaDataReferences)
  {
    checkReadOnlyMode();

    this.metaDataReferences = metaDataReferences;
  }

  public boolean hasMetaDataDeclaration(String name)
  {
    if (metaDataDeclarations == null)
    {
      return false;
    }
    return metaDataDeclarations.containsKey(name);
  }

  public IMetaDataDeclaration addMetaDataDeclaration(IMetaDataDeclaration sym)
  {
    checkReadOnlyMode();

    if (sym == null)
    {
      return null;
    }
    // The parent is set before the duplicate check, so a rejected declaration still points at this
    // one as its parent.
    sym.setParent(this);
    if (metaDataDeclarations == null)
    {
      metaDataDeclarations = new NaturalOrderMap<String, IMetaDataDeclaration>();
    }
    // A second declaration with an existing name throws IllegalArgumentException and leaves the
    // map unchanged.
    if (metaDataDeclarations.containsKey(sym.getName()))
    {
      throw new IllegalArgumentException("Duplicate annotation: " + sym.getName() + "!");
    }
    metaDataDeclarations.put(sym.getName(), sym);
    return sym;
  }

  public boolean hasMetaDataDeclarations()
  {
    if (metaDataDeclarations == null || metaDataDeclarations.isEmpty())
    {
      return false;
    }
    return true;
  }

  public boolean containsMetaDataDeclaration(String name)
  {
    return getMetaDataDeclaration(name) != null;
  }

  public IMetaDataDeclaration getMetaDataDeclaration(String name)
  {
    if (metaDataDeclarations == null)
    {
      return null;
    }
    return metaDataDeclarations.get(name);
  }

  public List<IMetaDataDeclaration> getMetaDataDeclarations()
  {
    if (metaDataDeclarations == null)
    {
      // Returns null rather than an empty list when nothing was ever added, whereas
      // hasMetaDataDeclarations returns false for both cases.
      return null;
    }
    return metaDataDeclarations.values();
  }

  public void setComment(IComment comment)
  {
    checkReadOnlyMode();

    this.comment = comment;
    // The comment is reparented to this declaration, and passing null clears it.
    if (this.comment != null)
    {
      this.comment.setParent(this);
    }
  }

  public IComment getComment()
  {
    return comment;
  }

  public String getTypeIdentifier()
  {
    return "@interface";
  }

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    if (comment != null)
    {
      buffer.append(comment);
    }

    if (metaDataReferences != null)
    {
      buffer.append(metaDataReferences.toString());
    }

    // Output order is the comment, the applied annotations, the header such as "@interface Name",
    // then nested declarations and methods one per line, with methods indented four spaces.
    buffer.append(getTypeIdentifier() + " " + getName() + "\n");
    buffer.append("{\n");

    if (metaDataDeclarations != null)
    {
      Iterator it = metaDataDeclarations.values().iterator();
      while (it.hasNext())
      {
        // These casts require every nested value to be a MetaDataDeclarationImpl and every method
        // a MethodImpl; any other implementation throws ClassCastException.
        buffer.append(((MetaDataDeclarationImpl) it.next()).toString());
        buffer.append("\n");
      }
    }
    if (methods != null)
    {
      Iterator it = methods.iterator();
      while (it.hasNext())
      {
        buffer.append("    " + ((MethodImpl) it.next()).toString());
        buffer.append("\n");
      }
    }
    buffer.append("}\n");

    return buffer.toString();
  }

  @Override
  public int hashCode()
  {
    // Each non-null part is folded in as result = 1000003 * result + partHash, in the order
    // modifiers, methods, comment, references, declarations; null parts are skipped rather than
    // hashed as zero.
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (modifiers != null)
    {
      result = PRIME * result + modifiers.hashCode();
    }
    if (methods != null)
    {
      result = PRIME * result + methods.hashCode();
    }
    if (comment != null)
    {
      result = PRIME * result + comment.hashCode();
    }
    if (metaDataReferences != null)
    {
      result = PRIME * result + metaDataReferences.hashCode();
    }
    if (metaDataDeclarations != null)
    {
      result = PRIME * result + metaDataDeclarations.hashCode();
    }
    return result;
  }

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
    // The cast relies on super.equals having returned false for anything that is not a
    // MetaDataDeclarationImpl.
    MetaDataDeclarationImpl other = (MetaDataDeclarationImpl) oth;
    // Each part counts as equal when both sides are null or both are equal, and the same pattern
    // repeats for all five parts.
    if (modifiers == null)
    {
      if (other.modifiers != null)
      {
        return false;
      }
    }
    else if (!modifiers.equals(other.modifiers))
    {
      return false;
    }
    if (methods == null)
    {
      if (other.methods != null)
      {
        return false;
      }
    }
    else if (!methods.equals(other.methods))
    {
      return false;
    }
    if (metaDataDeclarations == null)
    {
      if (other.metaDataDeclarations != null)
      {
        return false;
      }
    }
    else if (!metaDataDeclarations.equals(other.metaDataDeclarations))
    {
      return false;
    }
    if (comment == null)
    {
      if (other.comment != null)
      {
        return false;
      }
    }
    else if (!comment.equals(other.comment))
    {
      return false;
    }
    if (metaDataReferences == null)
    {
      if (other.metaDataReferences != null)
      {
        return false;
      }
    }
    else if (!metaDataReferences.equals(other.metaDataReferences))
    {
      return false;
    }
    return true;
  }

  public List<IModelElementReference> getReferences()
  {
    // References are rebuilt on every call from the methods, the applied annotations and the
    // nested declarations; modifiers and comment are not included.
    initReferences();
    addReference(methods);
    addReference(metaDataReferences);
    addReference(getMetaDataDeclarations());
    return getInternalReferences();
  }

  public void readOnly()
  {
    // Marks this element and then each held part read-only, the state that the mutators test
    // through checkReadOnlyMode.
    super.readOnly();
    readOnly(modifiers);
    readOnly(comment);
    readOnly(metaDataReferences);
    readOnly(metaDataDeclarations);
    readOnly((Collection) methods);
  }
}

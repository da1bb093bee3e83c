/*
 * Keeps four optional collections of meta data for a model element: annotations, stereotypes and
 * constraints keyed by a name, and a plain list of dependencies. Each collection stays null until
 * its first add, and its getter returns null rather than an empty list until then. The keyed add
 * methods throw IllegalArgumentException on a repeated key, while dependencies accept repeats.
 * addMetaDataReferences and clone fill collections with cloned entries, and getReferences passes
 * the three keyed collections to the inherited reference handling.
 */
package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElementReference;
import torvatra.model.IStereotype;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDependency;
import torvatra.util.NaturalOrderMap;

/**
 * Meta data references of a model element.<br>
 * It holds
 * <ul>
 * <li>a list of stereotypes</li>
 * <li>a list of annotations</li>
 * <li>a list of constraints, e.g. ordered, sorted</li>
 * <li>a set of dependencies to other elements (e.g. this element needs another element)</li>
 * </ul>
 * 
 */
public class MetaDataReferencesImpl
    extends AbstractModelElementReferenceImpl
    implements IMetaDataReferences
{

    /** Serial id. */
    private static final long serialVersionUID = 4131351247988957645L;

    /** List of annotations. */
    private NaturalOrderMap<String, IMetaDataReference> metaDatas = null;

    /** List of stereotypes. */
    private NaturalOrderMap<String, IStereotype> stereotypes = null;

    /** List of constraints. */
    private NaturalOrderMap<String, IConstraint> constraints = null;

    /** List of dependencies. */
    private List<IDependency> dependencies = null;

    /**
     * Constructor.
     */
    public MetaDataReferencesImpl()
    {
        // Calls the parent constructor with an empty string and null; every collection field
        // starts null and is created on first add.
        super("", null);
    }

    /**
     * Adds copies of the given meta data references to this meta data.
     * 
     * @param r the meta data references which should be added to this meta data.
     */
    public void addMetaDataReferences(IMetaDataReferences r)
    {
        // A null source is a no-op.
        if (r == null)
        {
            return;
        }
        // The source's getters return null for collections it never created, so each one is
        // checked before looping.
        if (r.getMetaDataReferences() != null)
        {
            for (IMetaDataReference s : r.getMetaDataReferences())
            {
                // Entries are cloned so this object holds its own copies. A key already present
                // here makes the add throw partway through, and entries copied before that point
                // stay added.
                addMetaDataReference(s.clone());
            }
        }
        if (r.getStereotypes() != null)
        {
            for (IStereotype s : r.getStereotypes())
            {
                addStereotype(s.clone());
            }
        }
        if (r.getConstraints() != null)
        {
            for (IConstraint c : r.getConstraints())
            {
                addConstraint(c.clone());
            }
        }
        if (r.getDependencies() != null)
        {
            for (IDependency d : r.getDependencies())
            {
                // Dependencies are cloned here, unlike in clone(), which copies only the list.
                addDependency(d.clone());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasStereotype(String name)
    {
        if (stereotypes == null)
        {
            return false;
        }
        return stereotypes.containsKey(name);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasStereotype(IStereotype stereotype)
    {
        if (stereotype == null)
        {
            return false;
        }
        // Looks up by fully qualified name, the same key addStereotype stores under.
        return hasStereotype(stereotype.getFullqualifiedName());
    }

    /**
     * {@inheritDoc}
     */
    public IStereotype getStereotype(String name)
    {
        if (stereotypes == null)
        {
            return null;
        }
        return stereotypes.get(name);
    }

    /**
     * {@inheritDoc}
     */
    public void addStereotype(IStereotype sym)
    {
        // The read-only check runs before the null check, so even a null argument goes through it.
        checkReadOnlyMode();

        if (sym == null)
        {
            return;
        }
        if (stereotypes == null)
        {
            stereotypes = new NaturalOrderMap<String, IStereotype>();
        }
        // Stereotypes are keyed by fully qualified name, but the error message shows the short
        // name, so two stereotypes with the same short name in different scopes can both be added.
        if (stereotypes.containsKey(sym.getFullqualifiedName()))
        {
            throw new IllegalArgumentException("Duplicate stereotype: " + sym.getName() + "!");
        }
        stereotypes.put(sym.getFullqualifiedName(), sym);
    }

    /**
     * {@inheritDoc}
     */
    public List<IStereotype> getStereotypes()
    {
        if (stereotypes == null)
        {
            return null;
        }
        return stereotypes.values();
    }

    /**
     * {@inheritDoc}
     */
    public void addConstraint(IConstraint sym)
    {
        // Same pattern as addStereotype: check read-only mode, ignore null, create the map lazily,
        // reject a repeated name.
        checkReadOnlyMode();

        if (sym == null)
        {
            return;
        }
        if (constraints == null)
        {
            constraints = new NaturalOrderMap<String, IConstraint>();
        }
        // Constraints are keyed by their plain name, so adding a second constraint with the same
        // name throws.
        if (constraints.containsKey(sym.getName()))
        {
            throw new IllegalArgumentException("Duplicate constraint: " + sym.getName() + "!");
        }
        constraints.put(sym.getName(), sym);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasConstraint(String constraint)
    {
        if (constraints == null)
        {
            return false;
        }
        return constraints.containsKey(constraint);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasConstraint(IConstraint constraint)
    {
        if (constraint == null)
        {
            return false;
        }
        return hasConstraint(constraint.getName());
    }

    /**
     * {@inheritDoc}
     */
    public IConstraint getConstraint(String name)
    {
        if (constraints == null)
        {
            return null;
        }
        return constraints.get(name);
    }

    /**
     * {@inheritDoc}
     */
    public List<IConstraint> getConstraints()
    {
        if (constraints == null)
        {
            return null;
        }
        return constraints.values();
    }

    /**
     * {@inheritDoc}
     */
    public void addDependency(IDependency sym)
    {
        // Dependencies go into a plain list with no duplicate check, so the same dependency can be
        // added twice.
        checkReadOnlyMode();

        if (sym == null)
        {
            return;
        }
        if (dependencies == null)
        {
            dependencies = new ArrayList<IDependency>();
        }
        dependencies.add(sym);
    }

    /**
     * {@inheritDoc}
     */
    public List<IDependency> getDependencies()
    {
        if (dependencies == null)
        {
            return null;
        }
        // Returns a new list, so callers can modify the result without changing this object's
        // dependencies.
        return new ArrayList<IDependency>(dependencies);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasMetaData(String name)
    {
        if (metaDatas == null)
        {
            return false;
        }
        return metaDatas.containsKey(name);
    }

    /**
     * {@inheritDoc}
     */
    public void addMetaDataReference(IMetaDataReference sym)
    {
        // Annotations follow the keyed pattern, using getName as the key.
        checkReadOnlyMode();

        if (sym == null)
        {
            return;
        }
        if (metaDatas == null)
        {
            metaDatas = new NaturalOrderMap<String, IMetaDataReference>();
        }
        // The error message calls these annotations, matching the field's comment.
        if (metaDatas.containsKey(sym.getName()))
        {
            throw new IllegalArgumentException("Duplicate annotation: " + sym.getName() + "!");
        }
        metaDatas.put(sym.getName(), sym);
    }

    /**
     * {@inheritDoc}
     */
    public List<IMetaDataReference> getMetaDataReferences()
    {
        if (metaDatas == null)
        {
            return null;
        }
        return metaDatas.values();
    }

    /**
     * {@inheritDoc}
     */
    public IMetaDataReference getMetaDataReference(String name)
    {
        if (metaDatas == null)
        {
            return null;
        }
        return metaDatas.get(name);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty()
    {
        // A collection that is null and one that is empty both count as empty. An object with no
        // entries is empty whether or not any collection was ever created.
        if (((metaDatas != null) && (metaDatas.size() != 0)) || ((stereotypes != null) && (stereotypes.size() != 0)) || ((constraints != null) && (constraints.size() != 0))
            || ((dependencies != null) && (dependencies.size() != 0)))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();

        buffer.append("MetaDataReferences:\n");
        // String concatenation prints "null" for a collection that was never created. Meta data is
        // handled separately below so it shows "[]" instead.
        buffer.append("    Stereotypes: " + stereotypes + "\n");
        buffer.append("    Constraints: " + constraints + "\n");
        buffer.append("    Dependencies: " + dependencies + "\n");
        if (metaDatas != null)
        {
            buffer.append("    MetaDataReferences: " + metaDatas.values() + "\n");
        }
        else
        {
            buffer.append("    MetaDataReferences: []\n");
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Collections that are null are skipped, not mixed in as zero. For example, with only
        // stereotypes set, the result is 1000003 * super.hashCode() + stereotypes.hashCode(). Int
        // overflow simply wraps around.
        final int PRIME = 1000003;
        int result = super.hashCode();
        if (metaDatas != null)
        {
            result = PRIME * result + metaDatas.hashCode();
        }
        if (stereotypes != null)
        {
            result = PRIME * result + stereotypes.hashCode();
        }
        if (constraints != null)
        {
            result = PRIME * result + constraints.hashCode();
        }
        if (dependencies != null)
        {
            result = PRIME * result + dependencies.hashCode();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object oth)
    {
        if (this == oth)
        {
            return true;
        }
        // Runs after the identity check and before the cast below; the cast depends on
        // super.equals having returned true.
        if (!super.equals(oth))
        {
            return false;
        }
        final MetaDataReferencesImpl other = (MetaDataReferencesImpl) oth;
        // A null collection equals only a null collection. Unlike isEmpty, this treats a
        // never-created collection as different from an empty one.
        if (metaDatas == null)
        {
            if (other.metaDatas != null)
            {
                return false;
            }
        }
        else if (!metaDatas.equals(other.metaDatas))
        {
            return false;
        }
        if (stereotypes == null)
        {
            if (other.stereotypes != null)
            {
                return false;
            }
        }
        else if (!stereotypes.equals(other.stereotypes))
        {
            return false;
        }
        if (constraints == null)
        {
            if (other.constraints != null)
            {
                return false;
            }
        }
        else if (!constraints.equals(other.constraints))
        {
            return false;
        }
        if (dependencies == null)
        {
            if (other.dependencies != null)
            {
                return false;
            }
        }
        else if (!dependencies.equals(other.dependencies))
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MetaDataReferencesImpl clone()
    {
        // super.clone leaves the copy pointing at this object's collections, so each non-null
        // collection is replaced with a new one below.
        MetaDataReferencesImpl sym = (MetaDataReferencesImpl) super.clone();
        if (metaDatas != null)
        {
            sym.metaDatas = new NaturalOrderMap<String, IMetaDataReference>();
            for (IMetaDataReference r : metaDatas.values())
            {
                IMetaDataReference s = r.clone();
                // The clone is re-keyed by its own name. This puts directly into the map and skips
                // the read-only and duplicate checks of addMetaDataReference.
                sym.metaDatas.put(s.getName(), s);
            }
        }
        if (stereotypes != null)
        {
            sym.stereotypes = new NaturalOrderMap<String, IStereotype>();
            for (IStereotype r : stereotypes.values())
            {
                IStereotype s = r.clone();
                // Stereotype clones are re-keyed by fully qualified name, the same key
                // addStereotype uses.
                sym.stereotypes.put(s.getFullqualifiedName(), s);
            }
        }
        if (constraints != null)
        {
            sym.constraints = new NaturalOrderMap<String, IConstraint>();
            for (IConstraint c : constraints.values())
            {
                IConstraint s = c.clone();
                sym.constraints.put(s.getName(), s);
            }
        }
        if (dependencies != null)
        {
            // The list is new, but it holds the same dependency objects as this one; only
            // stereotypes, constraints and meta data entries are cloned.
            sym.dependencies = new ArrayList<IDependency>(dependencies);
        }
        return sym;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IModelElementReference> getReferences()
    {
        // Meta data, stereotypes and constraints are passed to addReference in that order;
        // dependencies are not. A collection that was never created is passed as null.
        addReference(getMetaDataReferences());
        addReference(getStereotypes());
        addReference(getConstraints());
        return getInternalReferences();
    }
}

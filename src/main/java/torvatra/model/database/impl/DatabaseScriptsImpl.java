/*
 * Holds three optional groups of begin/end scripts (create, alter and drop) as a model element
 * reference under a parent, and gives them value semantics and model comparison. equals and
 * hashCode extend the inherited result with the three groups, each compared null-safely. clone
 * replaces each non-null group with its own clone so the copy gets its own groups. compareModel
 * records an added result when there is no counterpart. Otherwise it runs the inherited comparison
 * and compares the three groups through ModelCompareHelper, returning true if the superclass or
 * any group comparison returned true.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDatabaseBeginEndScripts;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.impl.AbstractModelElementReferenceImpl;

/**
 * Default implementation of the script implementation.
 * 
 *
 */
public class DatabaseScriptsImpl extends AbstractModelElementReferenceImpl implements IDatabaseScripts
{
    private static final long serialVersionUID = -531999797190636077L;

    // Fields
    private IDatabaseBeginEndScripts createScripts;
    private IDatabaseBeginEndScripts alterScripts;
    private IDatabaseBeginEndScripts dropScripts;

    /**
     * Constructor.
     * @param name the script name.
     * @param parent the parent reference.
     */
    public DatabaseScriptsImpl(String name, IModelElement parent)
    {
        super(name, parent);
    }

    /**
     * {@inheritDoc}
     */
    public IDatabaseBeginEndScripts getCreateScripts()
    {
        return createScripts;
    }

    /**
     * {@inheritDoc}
     */
    public void setCreateScripts(IDatabaseBeginEndScripts scripts)
    {
        // The reference is stored as given; passing null clears the group, and toString, equals,
        // hashCode and clone all treat a null group as absent.
        this.createScripts = scripts;
    }

    /**
     * {@inheritDoc}
     */
    public IDatabaseBeginEndScripts getAlterScripts()
    {
        return alterScripts;
    }

    /**
     * {@inheritDoc}
     */
    public void setAlterScripts(IDatabaseBeginEndScripts scripts)
    {
        this.alterScripts = scripts;
    }

    /**
     * {@inheritDoc}
     */
    public IDatabaseBeginEndScripts getDropScripts()
    {
        return dropScripts;
    }

    /**
     * {@inheritDoc}
     */
    public void setDropScripts(IDatabaseBeginEndScripts scripts)
    {
        this.dropScripts = scripts;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("DatabaseScriptImpl: \n");
        // Only the parent's name is printed, not the whole parent; a missing parent or group
        // simply leaves its line out.
        if(getParent() != null)
        {
            buffer.append("  parent: " + getParent().getName() + "\n");
        }
        if(createScripts != null)
        {
            buffer.append("  createScripts: [" + createScripts + "]\n");
        }
        if(alterScripts != null)
        {
            buffer.append("  alterScripts: [" + alterScripts + "]\n");
        }
        if(dropScripts != null)
        {
            buffer.append("  dropScripts: [" + dropScripts + "]\n");
        }
        return buffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The inherited state is checked first, so the null and class checks below run only after
        // the superclass has accepted o.
        if (!super.equals(o))
        {
            return false;
        }
        if (o == null)
        {
            return false;
        }
        // Requires the exact same class, so an instance of a subclass never equals an instance of
        // this class and equals stays symmetric between them.
        if (o.getClass() != this.getClass())
        {
            return false;
        }
        DatabaseScriptsImpl castedObj = (DatabaseScriptsImpl)o;
        // Each group is compared null-safely: two null groups count as equal, and a null group
        // never equals a present one.
        return  (createScripts == null ? castedObj.createScripts == null : createScripts.equals(castedObj.createScripts))
            && (alterScripts == null ? castedObj.alterScripts == null : alterScripts.equals(castedObj.alterScripts))
            && (dropScripts == null ? castedObj.dropScripts == null : dropScripts.equals(castedObj.dropScripts));
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public int hashCode()
    {
        // Each step multiplies the running value by PRIME and adds the next group's hash, or 0 for
        // a null group, with int overflow wrapping silently; because the groups enter in a fixed
        // order, swapping the create and drop groups usually gives a different hash.
        int PRIME = 1000003;
        int hashCode = super.hashCode();
        hashCode = PRIME * hashCode + (createScripts == null ? 0 : createScripts.hashCode());
        hashCode = PRIME * hashCode + (alterScripts == null ? 0 : alterScripts.hashCode());
        hashCode = PRIME * hashCode + (dropScripts == null ? 0 : dropScripts.hashCode());
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DatabaseScriptsImpl clone()
    {
        // After the superclass copy, each non-null group is replaced by its own clone; a null
        // group stays as the superclass copy left it.
        DatabaseScriptsImpl sym = (DatabaseScriptsImpl)super.clone();
        if(this.createScripts != null)
        {
            sym.createScripts = createScripts.clone();
        }
        if(this.alterScripts != null)
        {
            sym.alterScripts = alterScripts.clone();
        }
        if(this.dropScripts != null)
        {
            sym.dropScripts = dropScripts.clone();
        }
        return sym;
    }

    /**
     * {@inheritDoc}
     */
    public List<IModelElementReference> getReferences()
    {
        // Returns the superclass's internal references unchanged; the three script groups are not
        // added to this list.
        return getInternalReferences();
    }

    /**
     * {@inheritDoc}
     */
    public void readOnly()
    {
        // makes all subelements read only...
        super.readOnly();
    }

    /**
     * {@inheritDoc}
     */
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // With no counterpart the element is recorded as added under DATABASE_SCRIPTS, and true is
        // returned without running the inherited or group comparisons.
        if(modelElement == null)
        {
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.DATABASE_SCRIPTS, this, null));
            return true;
        }
        // Only an instance of exactly this class can be compared; any other implementation of
        // IDatabaseScripts throws IllegalArgumentException.
        if (modelElement.getClass() != this.getClass())
        {
            throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
        }
        
        // call super implementation
        boolean result = super.compareModel(status, modelElement);
        
        // do the compare of the sub-parts
        IDatabaseScripts element = (IDatabaseScripts)modelElement;
        // The three compares run one after another with no early exit, so every group is compared
        // even after a difference; result can only change from false to true here.
        if(ModelCompareHelper.getInstance().compare(status, this, getCreateScripts(), element, element == null ? null : element.getCreateScripts(), DatabaseModelCompareElementType.CREATE_SCRIPTS)) { result = true; }
        if(ModelCompareHelper.getInstance().compare(status, this, getAlterScripts(), element, element == null ? null : element.getAlterScripts(), DatabaseModelCompareElementType.ALTER_SCRIPTS)) { result = true; }
        if(ModelCompareHelper.getInstance().compare(status, this, getDropScripts(), element, element == null ? null : element.getDropScripts(), DatabaseModelCompareElementType.DROP_SCRIPTS)) { result = true; }
        
        return result;
    }
    
}

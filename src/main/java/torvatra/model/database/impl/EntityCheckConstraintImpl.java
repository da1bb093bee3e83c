/*
 * Holds the text of a named check constraint on an entity, with a read-only guard on the setter,
 * value semantics and model comparison. equals and hashCode extend the inherited result with the
 * constraint text. clone keeps the same String, since Java strings are immutable. compareModel
 * records an added result when there is no counterpart. Otherwise it runs the inherited comparison
 * and then compares the constraint texts through ModelCompareHelper.
 */
package torvatra.model.database.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityCheckConstraint;

/**
 * Default implementation of the entity check constraint.
 *
 */
public class EntityCheckConstraintImpl extends AbstractBaseObject implements IEntityCheckConstraint
{
    private static final long serialVersionUID = -1074151425769787593L;

    // fields
    private String checkConstraint = null;
    
    /**
     * Constructor.
     * @param entity the entity.
     * @param name the name of the check constraint.
     */
    public EntityCheckConstraintImpl(IEntity entity, String name)
    {
        // The entity is handed to the superclass together with the name.
        super(name, entity);
    }
    
    /**
     * {@inheritDoc}
     */
    public String getCheckConstraint()
    {
        return checkConstraint;
    }

    /**
     * {@inheritDoc}
     */
    public void setCheckConstraint(String checkConstraint)
    {
        // The read-only check runs before the assignment, so the text cannot change once that
        // check objects.
        checkReadOnlyMode();
        this.checkConstraint = checkConstraint;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("EntityCheckConstraint:\n");
        // The superclass's description comes first; the constraint text is added only when set,
        // with no trailing newline.
        buffer.append(super.toString());
        if(checkConstraint != null)
        {
            buffer.append("  checkConstraint: [" + checkConstraint + "]");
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
        if (o.getClass() != this.getClass())
        {
            return false;
        }
        EntityCheckConstraintImpl castedObj = (EntityCheckConstraintImpl)o;
        // The text is compared null-safely: two null texts are equal, and a null text never equals
        // a set one.
        return  checkConstraint == null ? castedObj.checkConstraint == null : checkConstraint.equals(castedObj.checkConstraint);
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public int hashCode()
    {
        int PRIME = 1000003;
        int hashCode = super.hashCode();
        // Combines the inherited hash with the text's hash, or 0 for null, using multiply-and-add
        // with silent int overflow.
        hashCode = PRIME * hashCode + (checkConstraint == null ? 0 : checkConstraint.hashCode());
        return hashCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntityCheckConstraintImpl clone()
    {
        EntityCheckConstraintImpl sym = (EntityCheckConstraintImpl)super.clone();
        sym.checkConstraint = this.checkConstraint;
        return sym;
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
    @Override
    public List<IModelElementReference> getReferences()
    {
        // Returns the superclass's references; the constraint text adds none.
        return super.getReferences();
    }

    /**
     * {@inheritDoc}
     */
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        if(modelElement == null)
        {
            // With no counterpart the constraint is recorded as added under CHECK_CONSTRAINT, the
            // same type used below for a differing text, and true is returned without further
            // comparison.
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.CHECK_CONSTRAINT, this, null));
            return true;
        }
        if (modelElement.getClass() != this.getClass())
        {
            // Only an instance of exactly this class can be compared; any other implementation
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
        }
        
        // call super implementation
        boolean result = super.compareModel(status, modelElement);
        
        // do the compare of the sub-parts
        IEntityCheckConstraint element = (IEntityCheckConstraint)modelElement;
        // result only changes from false to true here, so a difference found by the superclass is
        // kept even when the texts match.
        if(ModelCompareHelper.getInstance().compare(status, this, getCheckConstraint(), element, element == null ? null : element.getCheckConstraint(), DatabaseModelCompareElementType.CHECK_CONSTRAINT)) { result = true; }

        return result;
    }
}

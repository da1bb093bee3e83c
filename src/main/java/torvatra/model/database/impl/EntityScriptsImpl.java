package torvatra.model.database.impl;

import torvatra.model.IModelElement;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IEntityScripts;

/**
 * Default implementation of the entity script implementation.
 * 
 *
 */
public class EntityScriptsImpl extends DatabaseBeginEndScriptsImpl implements IEntityScripts
{
    private static final long serialVersionUID = 1277130608788400009L;

    /**
     * Constructor.
     * @param parent the parent reference.
     */
    public EntityScriptsImpl(IModelElement parent)
    {
        super(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EntityScriptsImpl clone()
    {
        // Adds no state of its own, so the superclass copy is complete.
        EntityScriptsImpl sym = (EntityScriptsImpl)super.clone();
        return sym;
    }

    /**
     * {@inheritDoc}
     */
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        if(modelElement == null)
        {
            // An added entity script is reported under the create scripts element type, as the entity compares it.
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(), DatabaseModelCompareElementType.CREATE_SCRIPTS, this, null));
            return true;
        }
        // Exact class match is required; a plain begin/end scripts object is rejected.
        if (modelElement.getClass() != this.getClass())
        {
            throw new IllegalArgumentException("Invalid model element to compare, current element is from type " + modelElement.getClass() + "!");
        }
        
        // call super implementation
        boolean result = super.compareModel(status, modelElement);
        
        // do the compare of the sub-parts
        // nothing to do here
        
        return result;
    }
}

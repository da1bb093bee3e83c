/*
 * Models a unique constraint as a check constraint plus an ordered map of referenced attributes
 * keyed by attribute name, held in a NaturalOrderMap. That map is the only state added here.
 * Equality, hashing, cloning, printing, freezing, reference collection and model comparison each
 * let the inherited behaviour run first and then fold the map in. A null map means no attribute
 * list is set, and it is kept apart from an empty one.
 */
package torvatra.model.database.impl;

import java.util.Collection;
import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.compare.impl.ModelElementCompareResult;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.util.NaturalOrderMap;

/**
 * Implementation of the entity unique constraint model element.
 * <p>
 */
public class EntityUniqueConstraintImpl extends EntityCheckConstraintImpl implements IEntityUniqueConstraint
{

    /**
     * A generated serial id.
     */
    private static final long serialVersionUID = -6336963194801232363L;
    
    /** The constraint attribute list. */
    private NaturalOrderMap<String, IDBRefAttribute> attributeList = null;

    /**
     * Default constructor.
     * 
     * @param entity The parent entity.
     * @param name The name of the unique constraint.
     */
    public EntityUniqueConstraintImpl(IEntity entity, String name)
    {
        super(entity, name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IDBRefAttribute> getConstraintAttributes()
    {
        // Returns null rather than an empty list while no list is set, so callers must check for
        // null; an empty input list gives an empty result instead.
        if (attributeList == null)
        {
            return null;
        }
        return attributeList.values();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setConstraintAttributes(List<IDBRefAttribute> pkAttributes)
    {
        checkReadOnlyMode();
        if (pkAttributes == null)
        {
            attributeList = null;
        }
        else
        {
            // A fresh map is built on each call, so attributes from an earlier call are dropped
            // rather than merged. Attributes whose name is null are left out: three attributes,
            // one unnamed and two with different names, give a map of two entries.
            attributeList = new NaturalOrderMap<String, IDBRefAttribute>();
            for (IDBRefAttribute attr : pkAttributes)
            {
                if (attr.getName() != null)
                {
                    attributeList.put(attr.getName(), attr);
                }
            }
        }
    }

    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        if (attributeList != null)
        {
            // A line break is added only when the parent text does not already end with one, so
            // the attributeRefs line starts on its own line.
            if (buffer.charAt(buffer.length() - 1) != '\n')
            {
                buffer.append("\n");
            }
            buffer.append("  attributeRefs: [" + attributeList.keySet() + "]");
        }
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Parent fields are compared first; the class check and the attribute map comparison run
        // only when those match, and an instance of a subclass never equals this class.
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
        EntityUniqueConstraintImpl castedObj = (EntityUniqueConstraintImpl) o;
        return (attributeList == null ? (castedObj.attributeList == null) : attributeList
                        .equals(castedObj.attributeList));
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int PRIME = 1000003;
        int hashCode = super.hashCode();
        // Folds the map hash into the parent hash with the prime multiplier in wrapping int
        // arithmetic; for example, a parent hash of 1 and a null map give 1000003.
        hashCode = (PRIME * hashCode) + (attributeList == null ? 0 : attributeList.hashCode());
        return hashCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public EntityUniqueConstraintImpl clone()
    {
        EntityUniqueConstraintImpl sym = (EntityUniqueConstraintImpl) super.clone();
        if (attributeList != null)
        {
            // Gives the clone its own map instance built from this map, so the original and the
            // clone do not hold the same map object.
            sym.attributeList = new NaturalOrderMap<String, IDBRefAttribute>(attributeList);
        }
        return sym;
    }

    @Override
    public void readOnly()
    {
        super.readOnly();
        if (attributeList != null)
        {
            // After the element itself is frozen, the referenced attributes are handed to the
            // inherited readOnly for collections; the raw Collection cast makes the attribute list
            // fit that method's parameter type.
            readOnly((Collection) attributeList.values());
        }

    }

    @Override
    public List<IModelElementReference> getReferences()
    {
        if (attributeList != null)
        {
            // The constraint attributes are registered as references before the inherited list is
            // returned, so that list includes them.
            addReference(attributeList.values());
        }
        return super.getReferences();
    }
    
    /**
     * Returns true when a difference is found. A null counterpart is reported as an added unique
     * constraint and ends the comparison, and a counterpart of another class throws
     * IllegalArgumentException. Otherwise the inherited comparison runs first, and the attribute
     * lists are still compared when it already returned true.
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // check if the other elements are null
        if (modelElement == null)
        {
            // element was added
            addModelElementCompareResult(new ModelElementCompareResult(status.getStatusAdded1(),
                            DatabaseModelCompareElementType.UNIQUE_CONSTRAINT, this, null));
            return true;
        }

        // check if both elements are of the same type
        if (modelElement.getClass() != this.getClass())
        {
            throw new IllegalArgumentException("Invalid model element to compare, current element is from type "
                            + modelElement.getClass() + "!");
        }

        // call super
        boolean result = super.compareModel(status, modelElement);

        // check the attribute
        IEntityUniqueConstraint element = (IEntityUniqueConstraint) modelElement;
        if (ModelCompareHelper.getInstance().compare(status, this, getConstraintAttributes(), element,
                        (element == null ? null : element.getConstraintAttributes()),
                        DatabaseModelCompareElementType.CONSTRAINT_ATTRIBUTE))
        {
            result = true;
        }
        return result;
    }

   
}

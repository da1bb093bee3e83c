package torvatra.validation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.validation.IValidationResult;
import torvatra.validation.ValidationType;

/**
 * Default implementation of {@link IValidationResult}. A new result is valid and has no items.
 */
public class ValidationResult implements IValidationResult, Serializable
{
    /** The serial version id */
    private static final long serialVersionUID = -7093722610470235189L;

    /**
     * A new result is VALID. Adding items never changes it, so the caller sets INVALID.
     */
    private ValidationType validationType = ValidationType.VALID;
    private List<IValidationResultItem> validationResultItemList = new ArrayList<IValidationResultItem>();

    /**
     * {@inheritDoc}
     */
    public ValidationType getValidationType()
    {
        return validationType;
    }

    /**
     * Sets the overall outcome.
     * 
     * @param validationType the outcome
     */
    public void setValidationType(ValidationType validationType)
    {
        this.validationType = validationType;
    }

    /**
     * {@inheritDoc}
     */
    public List<IValidationResultItem> getValidationResultItemList()
    {
        // The live list is returned, so changes by the caller change this result.
        return validationResultItemList;
    }

    /**
     * Adds an item.
     * 
     * @param item the item
     */
    public void addValidationResultItem(IValidationResultItem item)
    {
        // Order is kept; duplicates and null are accepted.
        validationResultItemList.add(item);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return validationType + " " + validationResultItemList;
    }
}

package torvatra.validation.impl;

import java.io.Serializable;

import torvatra.validation.IValidationResult.IValidationResultItem;
import torvatra.validation.IValidationResult.ValidationSeverity;
import torvatra.validation.ValidationType;

/**
 * Default implementation of {@link IValidationResultItem}.
 */
public class ValidationResultItem implements IValidationResultItem, Serializable
{
    /** The serial version id */
    private static final long serialVersionUID = 6154218003398711725L;

    /**
     * Set only in the constructor and exposed without setters, so an item keeps its values once
     * created.
     */
    private ValidationSeverity validationSeverity;
    private ValidationType validationType;
    private String value;
    private String description;

    /**
     * Constructor.
     * 
     * @param validationSeverity the severity
     * @param validationType the outcome for the validated value
     * @param value the validated value, may be <code>null</code>
     * @param description the description
     */
    public ValidationResultItem(ValidationSeverity validationSeverity, ValidationType validationType, String value,
                                String description)
    {
        // No argument is checked; any of them may be null and is returned as given.
        this.validationSeverity = validationSeverity;
        this.validationType = validationType;
        this.value = value;
        this.description = description;
    }

    /**
     * {@inheritDoc}
     */
    public ValidationSeverity getValidationSeverity()
    {
        return validationSeverity;
    }

    /**
     * {@inheritDoc}
     */
    public ValidationType getValidationType()
    {
        return validationType;
    }

    /**
     * {@inheritDoc}
     */
    public String getValue()
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Null parts print as "null"; for example an INVALID item without a value reads
        // "<severity> (INVALID, null): <description>".
        return validationSeverity + " (" + validationType + ", " + value + "): " + description;
    }
}

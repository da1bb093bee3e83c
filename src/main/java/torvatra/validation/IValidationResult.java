package torvatra.validation;

import java.util.List;

/**
 * The result of a validation: the overall outcome and the items found.
 */
public interface IValidationResult
{
    /**
     * The severity of a validation result item.
     */
    enum ValidationSeverity
    {
        /** An error. */
        ERROR,

        /** A warning. */
        WARN,

        /** An information. */
        INFO;
    }

    /**
     * One finding of a validation.
     */
    interface IValidationResultItem
    {
        /**
         * @return the severity
         */
        ValidationSeverity getValidationSeverity();

        /**
         * @return the outcome for the validated value
         */
        ValidationType getValidationType();

        /**
         * @return the validated value, may be <code>null</code>
         */
        String getValue();

        /**
         * @return the description
         */
        String getDescription();
    }

    /**
     * @return the overall outcome
     */
    ValidationType getValidationType();

    /**
     * @return the items in the order they were added
     */
    List<IValidationResultItem> getValidationResultItemList();
}

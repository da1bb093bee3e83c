package torvatra.validation;

/**
 * The outcome of a validation.
 */
public enum ValidationType
{
    /** The value is valid. */
    VALID,

    /** The value is invalid. */
    INVALID;
}

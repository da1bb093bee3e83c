package torvatra.model.oo.constraint;

import torvatra.model.oo.base.IConstraint;
import torvatra.validation.IValidationResult;

/**
 * Validates a constraint against a referenced element (such as an enumeration).
 * 
 * @param <T> the type of the referenced element
 */
public interface IConstraintValidator<T>
{
  /**
   * Validates a constraint.
   * 
   * @param constraint the constraint
   * @param reference the referenced element
   * @return the validation result
   */
  IValidationResult validate(IConstraint constraint, T reference);
}

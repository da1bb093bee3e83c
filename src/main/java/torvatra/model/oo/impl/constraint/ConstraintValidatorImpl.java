/*
 * Validates a constraint's comma-separated parameter list and returns an accumulated result.
 * validate splits the statement with splitConstraintStatement, then checks each parameter against
 * the referenced element and against a character rule, adding one error item per failure. The
 * result starts VALID and is switched to INVALID by any failure. A null or blank statement yields
 * a single error item for the empty constraint.
 */
package torvatra.model.oo.impl.constraint;

import java.io.Serializable;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.constraint.IConstraintValidator;
import torvatra.util.EnumUtil;
import torvatra.util.NaturalOrderSet;
import torvatra.validation.IValidationResult;
import torvatra.validation.IValidationResult.ValidationSeverity;
import torvatra.validation.ValidationType;
import torvatra.validation.impl.ValidationResult;
import torvatra.validation.impl.ValidationResultItem;

/**
 * Constraint name validator.
 * Implements for enums a check if the enum exists in the enum list.
 * 
 */
public class ConstraintValidatorImpl<T> implements IConstraintValidator<T>, Serializable
{
  /** serialVersionUID */
  private static final long serialVersionUID = 8713992792260242633L;
  /** the logger */
  private final static Logger log = Logger.getLogger(ConstraintValidatorImpl.class);

  /**
   * Validate the parameters of the given constraint (each parameter: single letter or letter followed by
   * letter, digit, '_' or '-').
   * 
   * @param constraint the constraint
   * @param reference the referenced element
   * @return a validation result
   */
  @Override
  public IValidationResult validate(IConstraint constraint, T reference)
  {
    Set<String> constraintTypes = splitConstraintStatement(constraint.getConstraintStatement());
    ValidationResult result = new ValidationResult();

    // Starts as VALID and is only ever set to INVALID below, so one failing parameter makes the
    // whole result invalid while every item found is still recorded.
    ValidationType validationType = ValidationType.VALID;
    // splitConstraintStatement returns null for a null or blank statement, so both null and empty
    // lead to the else branch below.
    if (constraintTypes != null && !constraintTypes.isEmpty())
    {
      for(String t : constraintTypes)
      {
        boolean containsElement = false;
        String enumConstants = "";
        if (reference instanceof IEnum)
        {
	      containsElement = ((IEnum)reference).containsEnumType(constraint.getName());
	      int i = 0;
	      for(IEnumType e : ((IEnum)reference).getEnumTypes())
	      {
	        if (i > 0)
	        {
	          enumConstants += ", ";
	        }
	        enumConstants += e.getName();
	        i++;
	      }
        }
        else if (reference instanceof Enum)
        {
          @SuppressWarnings("unchecked")
          T constraintReference = (T) EnumUtil.valueOf(((Enum)reference).getClass(), constraint.getName());
          containsElement = constraintReference == null ? true : !constraintReference.equals(reference);
          @SuppressWarnings("rawtypes")
		  Enum[] constants = (Enum[])((Enum) reference).getClass().getEnumConstants();
	      for (int i = 0; i < constants.length; i++, i++)
	      {
	        if (i > 0)
	        {
	          enumConstants += ", ";
	        }
	        enumConstants += constants[i].name();
	      }
        }
        if (containsElement)
        {
          validationType = ValidationType.INVALID;
	      result.addValidationResultItem(new ValidationResultItem(ValidationSeverity.ERROR, ValidationType.INVALID, t, "Invalid constraint: " + t));
	      log.debug("Invalid constraint: " + constraint.getName() + ", is not available ( " + reference.getClass().getEnumConstants() + ".");
        }
        
        // Each character that breaks the rule adds its own item, so one parameter can produce
        // several errors. For example "1a" gives one start error, and "a.b!" gives two character
        // errors for '.' and '!'. An empty parameter, such as the middle one from "a,,b", skips
        // the loop and adds nothing.
        for (int i = 0; i < t.length(); i++)
        {
          char ch = t.charAt(i);
          // For the first character only the letter test runs. A letter there falls through to the
          // else-if, which it always passes because a letter is also a letter-or-digit.
          if (i == 0 && !Character.isLetter(ch))
          {
            validationType = ValidationType.INVALID;
    		result.addValidationResultItem(new ValidationResultItem(ValidationSeverity.ERROR, ValidationType.INVALID, t, "Parameter " + t + " of constraint " + constraint.getName() + " have to start with a letter."));
          }
          else if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-')
          {
            validationType = ValidationType.INVALID;
      		result.addValidationResultItem(new ValidationResultItem(ValidationSeverity.ERROR, ValidationType.INVALID, t, "Parameter " + t + " of constraint " + constraint.getName() + " have to be letter, digit or special character (_-)."));
          }
        }
      }
    }
    else
    {
      // Reached when the statement is null, blank or splits into nothing. The item has a null
      // target because there is no parameter to name.
      validationType = ValidationType.INVALID;
      result.addValidationResultItem(new ValidationResultItem(ValidationSeverity.ERROR, ValidationType.INVALID, null, "Invalid empty constraint."));
    }
    result.setValidationType(validationType);
    return result;
  }
  
  /**
   * Split the given constraint statement by comma.
   * 
   * @param constraintList the given constraint statement
   * @return a set of all constraints, or null if the statement is null or empty
   */
  public static Set<String> splitConstraintStatement(final IStatement constraintList)
  {
    // The statement is treated as its toString text. Whitespace-only text counts as empty, so
    // callers get null rather than an empty set.
    if (constraintList == null || constraintList.toString().trim().isEmpty())
    {
      return null;
    }

    // Being a set, repeated names collapse, so "a, a" is checked once.
    Set<String> result = new NaturalOrderSet<String>();
    String[] c;
    // String.split drops trailing empty pieces but keeps inner and leading ones. "a,b," gives [a,
    // b], while ",a" gives ["", "a"], and the empty piece is kept after trimming.
    c = constraintList.toString().split(",");
    for (int i = 0; i < c.length; i++)
    {
      result.add(c[i].trim());
    }
    return result;
  }
}

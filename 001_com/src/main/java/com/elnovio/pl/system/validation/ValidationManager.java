package com.elnovio.pl.system.validation;

import com.elnovio.pl.system.entity.Validatable;

import gw.api.validation.ValidationResult;
import gw.lang.reflect.IType;

/**
 * Runs validation rule sets against a bean. Rule set types are named under the "rules.Validation."
 * prefix, and a missing rule set runs no rules instead of failing.
 */
public interface ValidationManager {

  /**
   * Validates the entity using the validation rules for its root entity type.
   *
   * @param beanToValidate the entity to validate
   * @return a validation result object containing any validation issues. If no issues it will simply return a valid result.
   */
  ValidationResult validateBean(Validatable beanToValidate);

  /**
   * Validates the entity using a specified validation class defined by its relative name. If the class isn't found, no rules are run.
   *
   * @param beanToValidate     the bean to validate
   * @param ruleSetRelativeName the relative name of the rule set (without the "rules.Validation." prefix)
   * @return a validation result object containing any validation issues. If no issues it will simply return a valid result.
   */
  ValidationResult validateBean(Validatable beanToValidate, String ruleSetRelativeName);

  /**
   * Validates the entity using a specified validation class. If the class is null, no rules are run.
   *
   * @param beanToValidate the bean to validate
   * @param ruleType the type of the rules
   * @return a validation result object containing any validation issues. If no issues it will simply return a valid result.
   */
  ValidationResult validateBean(Validatable beanToValidate, IType ruleType);
}

package com.elnovio.pl.system.validation;

import gw.plugin.validation.ValidationType;
import com.elnovio.pl.system.entity.Validatable;

import gw.api.validation.ValidationResult;
import gw.entity.IEntityType;

/**
 * Adapter for validating an entity. The issues found are returned in a <link>ValidationResult</link>.
 */
public interface ValidationAdapter {

  /**
   * Returns the issues found for the bean. The entity type is passed separately from the bean
   * rather than read from it.
   */
  ValidationResult validate(ValidationType validationType, Validatable beanToValidate, IEntityType entityType);


}

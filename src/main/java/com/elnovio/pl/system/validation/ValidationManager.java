package com.elnovio.pl.system.validation;

import entity.Validatable;

import gw.api.validation.ValidationResult;

/**
 * Exposes the validation API for PL bundles
 */
public interface ValidationManager {

  /**
   * The method may be declared for any supertype of T. Its issues are read back from the bean once
   * it returns.
   */
  public <T extends Validatable> ValidationResult validateBean(T beanToValidate, ValidationMethod<? super T> method);


}

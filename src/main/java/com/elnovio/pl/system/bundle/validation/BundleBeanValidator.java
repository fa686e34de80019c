package com.elnovio.pl.system.bundle.validation;

import gw.api.validation.BundleValidationOption;

import java.util.List;

/**
 * Validates a list of beans from a bundle: data-type checks on fields, and full bean validation.
 */
public interface BundleBeanValidator {

  /**
   * Validates the data types of the fields of the given beans.
   *
   * @param beansToValidate the beans to validate
   */
  public void validateBeanDataTypes(List beansToValidate);

  /**
   * Runs validation on the given beans.
   *
   * @param beansToValidate the beans to validate
   */
  public void validateBeans(List beansToValidate, BundleValidationOption validationOption);

}

/*
 * Extends the public validation interface with methods at internal visibility: running validation
 * and replacing the stored result. VALIDATION_FIELDS gathers the dynamic property references into
 * an array.
 */
package com.elnovio.pl.domain.validation.impl;

import com.elnovio.pl.domain.validation.ValidatablePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import gw.api.validation.ValidationResult;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ValidatableInternalMethods extends ValidatablePublicMethods
{
  @SuppressWarnings("hiding")
  public static final DynamicEntityPropertyInfoReference<?>[] VALIDATION_FIELDS = new DynamicEntityPropertyInfoReference<?>[] {ValidatablePublicMethods.VALIDATION_RESULTS_DYNPROP};

  public ValidationResult validate();
  /**
   * Replaces the stored result that getValidationResult would otherwise return or create.
   */
  public void setValidationResult(ValidationResult validationResult);
}

/*
 * Abstract entity proxy for an EntityValidation record that keeps no state of its own. Each method
 * reads or writes one named property through the AbstractVersionableBeanProxy base, fetching the
 * property descriptor from the constants on EntityValidationStubI with get(). The EntityId and
 * EntityType columns go through the ForCodegen field accessors. The FieldValidations and
 * GeneralValidations arrays go through addArrayElement and removeArrayElement. The
 * OwningValidationResult link goes through the plain field accessors.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.validation.old.FieldValidation;
import com.elnovio.pl.system.validation.old.GeneralValidation;
import com.elnovio.pl.system.validation.old.ValidationResult;

/**
 * EntityValidation stub class.
 */
public abstract class EntityValidationStub extends AbstractVersionableBeanProxy implements EntityValidationStubI {
  public Integer getEntityId() {
    return (Integer) getFieldValueForCodegen(ENTITYID_PROP.get());
  }
  public void setEntityId(Integer value) {
    setFieldValueForCodegen(ENTITYID_PROP.get(), value);
  }
  public String getEntityType() {
    return (String) getFieldValueForCodegen(ENTITYTYPE_PROP.get());
  }
  public void setEntityType(String value) {
    setFieldValueForCodegen(ENTITYTYPE_PROP.get(), value);
  }
  public FieldValidation[] getFieldValidations() {
    return   (FieldValidation[])   getFieldValue(FIELDVALIDATIONS_PROP.get());
  }
  public void addToFieldValidations(final FieldValidation element) {
    addArrayElement(FIELDVALIDATIONS_PROP.get(), element);
  }
  /**
   * The key is first turned into a bean with the bundle's loadBean, so removal by key and removal
   * by element both hand removeArrayElement a bean.
   */
  public void removeFromFieldValidations(final Key elementID) {
    removeArrayElement(FIELDVALIDATIONS_PROP.get(), getBundle().<FieldValidation>loadBean(elementID));
  }
  public void removeFromFieldValidations(final FieldValidation element) {
    removeArrayElement(FIELDVALIDATIONS_PROP.get(), element);
  }
  public GeneralValidation[] getGeneralValidations() {
    return   (GeneralValidation[])   getFieldValue(GENERALVALIDATIONS_PROP.get());
  }
  public void addToGeneralValidations(final GeneralValidation element) {
    addArrayElement(GENERALVALIDATIONS_PROP.get(), element);
  }
  public void removeFromGeneralValidations(final Key elementID) {
    removeArrayElement(GENERALVALIDATIONS_PROP.get(), getBundle().<GeneralValidation>loadBean(elementID));
  }
  public void removeFromGeneralValidations(final GeneralValidation element) {
    removeArrayElement(GENERALVALIDATIONS_PROP.get(), element);
  }
  /**
   * This reads the same link property as getOwningValidationResult, but without the true flag, and
   * casts the result to Key, giving the link's key rather than the linked bean.
   */
  public Key getOwningValidationResultID() {
      return (Key) getFieldValue(OWNINGVALIDATIONRESULT_PROP.get());
  }
  public ValidationResult getOwningValidationResult() {
    return (ValidationResult) getFieldValue(OWNINGVALIDATIONRESULT_PROP.get(), true);
  }
  public void setOwningValidationResult(final ValidationResult value) {
    setFieldValue(OWNINGVALIDATIONRESULT_PROP.get(), value, true);
  }
  /**
   * The value goes through mergeForeignKeyBean instead of setFieldValue, so an imported owning
   * result takes a separate path from setOwningValidationResult.
   */
  public void mergeImportedOwningValidationResult(final ValidationResult value) {
    mergeForeignKeyBean(OWNINGVALIDATIONRESULT_PROP.get(), value);
  }
}

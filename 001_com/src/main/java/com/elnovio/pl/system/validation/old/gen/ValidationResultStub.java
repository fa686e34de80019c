/*
 * Abstract proxy for ValidationResult, whose one accessed property is the EntityValidations array.
 * Reads cast the array to EntityValidation[], and adds and removes go through the base proxy's
 * array-element calls. Removal by Key loads the bean from the bundle first.
 */
package com.elnovio.pl.system.validation.old.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.validation.old.EntityValidation;

/**
 * ValidationResult stub class.
 */
public abstract class ValidationResultStub extends AbstractVersionableBeanProxy implements ValidationResultStubI {
  public EntityValidation[] getEntityValidations() {
    return   (EntityValidation[])   getFieldValue(ENTITYVALIDATIONS_PROP.get());
  }
  public void addToEntityValidations(final EntityValidation element) {
    addArrayElement(ENTITYVALIDATIONS_PROP.get(), element);
  }
  public void removeFromEntityValidations(final Key elementID) {
    removeArrayElement(ENTITYVALIDATIONS_PROP.get(), getBundle().<EntityValidation>loadBean(elementID));
  }
  public void removeFromEntityValidations(final EntityValidation element) {
    removeArrayElement(ENTITYVALIDATIONS_PROP.get(), element);
  }
}

/*
 * Tracks a bean version column and a validate-on-touch flag on top of the keyed bean proxy. Each
 * touch method sets the version to null; only touchToLockObject leaves the flag alone.
 * shouldTriggerValidation reads the flag together with the changed fields. calculateNextVersion
 * works from the version's original value, not the current one.
 */
package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.IEntityType;

import java.util.Set;

public abstract class AbstractVersionableBeanProxy extends AbstractKeyableBeanProxy implements VersionableBean {

  protected AbstractVersionableBeanProxy() {
  }

  public Integer getBeanVersion() {
    return (Integer) getDataObject().getColumnValue(BEANVERSION_DYNPROP.get(getEntityIntrinsicType()));
  }

  public void setBeanVersion(final Integer beanVersion) {
    setFieldValue(BEANVERSION_DYNPROP.get(getEntityIntrinsicType()), beanVersion);
  }

  @Override
  protected void copyInstanceVariables(final BeanProxy source) {
    super.copyInstanceVariables(source);
    // The flag is carried over to the copies made by downcast and bundle transfer.
    _validateOnTouch = ((AbstractVersionableBeanProxy) source)._validateOnTouch;
  }

  /**
   * Whether a touch of this bean should trigger validation.
   */
  private boolean _validateOnTouch = true;

  public void touch() {
    setBeanVersion(null);
    _validateOnTouch = true;
  }

  public void touchToLockObject() {
    setBeanVersion(null);
  }

  public void touchToFireRules() {
    setBeanVersion(null);
    _validateOnTouch = true;
  }

  public void touchWithoutValidation() {
    // touch() sets the flag to true, so it has to be cleared after that call.
    touch();
    _validateOnTouch = false;
  }

  public boolean shouldTriggerValidation() {
    if (!_validateOnTouch) {
      Set changedFields = getChangedFieldsIncludingOwnedArrays();
      // Validation is skipped only when the flag is off and the version column is the only changed
      // field, including fields in owned arrays.
      if (changedFields.size() == 1 &&
          changedFields.contains(BEANVERSION_DYNPROP.get(getEntityIntrinsicType()))) {
        return false;
      }
    }
    return true;
  }

  public Integer calculateNextVersion() {
    Integer originalBeanVersion = (Integer) getOriginalValue(BEANVERSION_DYNPROP.get(getEntityIntrinsicType()));
    // A null original version starts the count at StaticInt.get(0).
    return originalBeanVersion == null ? StaticInt.get(0) : StaticInt.inc(originalBeanVersion);
  }

  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    super.resetFieldsOnClone(row);
    IEntityType type = getEntityIntrinsicType();
    row.setColumnValue(BEANVERSION_DYNPROP.get(type), null);
  }

}

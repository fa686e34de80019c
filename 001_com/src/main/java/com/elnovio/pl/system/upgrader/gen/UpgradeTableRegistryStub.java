/*
 * Implements the accessors of UpgradeTableRegistryStubI by reading and writing through the
 * field-value methods inherited from AbstractKeyableBeanProxy, passing the value returned by get()
 * on each *_PROP handle. Plain columns go through getFieldValueForCodegen and
 * setFieldValueForCodegen and are cast to their declared type. The UpgradeInstance link goes
 * through getFieldValue and setFieldValue, which take an extra true argument when the linked
 * object is wanted instead of its key.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.UpgradeInstance;

public abstract class UpgradeTableRegistryStub extends AbstractKeyableBeanProxy implements UpgradeTableRegistryStubI {
  public String getIDNameAfterUpgrade() {
    return (String) getFieldValueForCodegen(IDNAMEAFTERUPGRADE_PROP.get());
  }

  public void setIDNameAfterUpgrade(String value) {
    setFieldValueForCodegen(IDNAMEAFTERUPGRADE_PROP.get(), value);
  }

  public String getIDNameBeforeUpgrade() {
    return (String) getFieldValueForCodegen(IDNAMEBEFOREUPGRADE_PROP.get());
  }

  public void setIDNameBeforeUpgrade(String value) {
    setFieldValueForCodegen(IDNAMEBEFOREUPGRADE_PROP.get(), value);
  }

  public String getTableName() {
    return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  public void setTableName(String value) {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  /**
   * Reads the same link handle as getUpgradeInstance but without the true flag, and casts the
   * result to Key.
   */
  public Key getUpgradeInstanceID() {
    return (Key) getFieldValue(UPGRADEINSTANCE_PROP.get());
  }

  public UpgradeInstance getUpgradeInstance() {
    return (UpgradeInstance) getFieldValue(UPGRADEINSTANCE_PROP.get(),true);
  }

  /**
   * The true flag matches the one used when reading the object form; no key-based setter exists
   * here.
   */
  public void setUpgradeInstance(UpgradeInstance value) {
    setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
  }

}

/*
 * Typed accessors for a parameter set: a Name column, an array of UpgradeDBParameterRow children
 * and a link to an UpgradeInstance. The key getter and the entity getter for UpgradeInstance read
 * the same link descriptor. They differ only in the true flag passed for the entity form and in
 * the type each result is cast to.
 */
package com.elnovio.pl.system.upgrader.gen;

public abstract class UpgradeDBParameterSetStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements UpgradeDBParameterSetStubI {

  @Override
  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  @Override
  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterRow[] getUpgradeDBParameterRows() {
    return (com.elnovio.pl.system.upgrader.UpgradeDBParameterRow[]) getFieldValue(UPGRADEDBPARAMETERROWS_PROP.get());
  }

  @Override
  public void addToUpgradeDBParameterRows(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow element) {
    addArrayElement(UPGRADEDBPARAMETERROWS_PROP.get(), element);
  }

  /**
   * Uses the same key-to-bean lookup through getBundle().loadBean as the pair removal in
   * UpgradeDBParameterRowStub, then the shared removeArrayElement path.
   */
  @Override
  public void removeFromUpgradeDBParameterRows(com.elnovio.commons.entity.Key elementID) {
    removeArrayElement(UPGRADEDBPARAMETERROWS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpgradeDBParameterRows(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow element) {
    removeArrayElement(UPGRADEDBPARAMETERROWS_PROP.get(), element);
  }

  @Override
  public com.elnovio.commons.entity.Key getUpgradeInstanceID() {
    return (com.elnovio.commons.entity.Key) getFieldValue(UPGRADEINSTANCE_PROP.get());
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeInstance getUpgradeInstance() {
    return (com.elnovio.pl.system.upgrader.UpgradeInstance) getFieldValue(UPGRADEINSTANCE_PROP.get(), true);
  }

  /**
   * Writes the link with the same true flag that getUpgradeInstance reads with.
   */
  @Override
  public void setUpgradeInstance(com.elnovio.pl.system.upgrader.UpgradeInstance value) {
    setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
  }

}

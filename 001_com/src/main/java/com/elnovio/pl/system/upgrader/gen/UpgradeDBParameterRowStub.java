/*
 * Typed accessors for a parameter row: a link to its owning UpgradeDBParameterSet and an array of
 * UpgradeDBParameterPair children. Array changes go through addArrayElement and removeArrayElement
 * on the shared UPGRADEDBPARAMETERPAIRS_PROP descriptor, so both remove overloads end in the same
 * call.
 */
package com.elnovio.pl.system.upgrader.gen;

public abstract class UpgradeDBParameterRowStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements UpgradeDBParameterRowStubI {

  @Override
  public com.elnovio.commons.entity.Key getParameterSetID() {
    return (com.elnovio.commons.entity.Key) getFieldValue(PARAMETERSET_PROP.get());
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterSet getParameterSet() {
    return (com.elnovio.pl.system.upgrader.UpgradeDBParameterSet) getFieldValue(PARAMETERSET_PROP.get(), true);
  }

  @Override
  public void setParameterSet(com.elnovio.pl.system.upgrader.UpgradeDBParameterSet value) {
    setFieldValue(PARAMETERSET_PROP.get(), value, true);
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterPair[] getUpgradeDBParameterPairs() {
    return (com.elnovio.pl.system.upgrader.UpgradeDBParameterPair[]) getFieldValue(UPGRADEDBPARAMETERPAIRS_PROP.get());
  }

  @Override
  public void addToUpgradeDBParameterPairs(com.elnovio.pl.system.upgrader.UpgradeDBParameterPair element) {
    addArrayElement(UPGRADEDBPARAMETERPAIRS_PROP.get(), element);
  }

  /**
   * Turns the key into a bean through the current bundle's loadBean before removing it, so the key
   * must be loadable in that bundle. The element overload below skips this lookup and passes its
   * argument straight on.
   */
  @Override
  public void removeFromUpgradeDBParameterPairs(com.elnovio.commons.entity.Key elementID) {
    removeArrayElement(UPGRADEDBPARAMETERPAIRS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpgradeDBParameterPairs(com.elnovio.pl.system.upgrader.UpgradeDBParameterPair element) {
    removeArrayElement(UPGRADEDBPARAMETERPAIRS_PROP.get(), element);
  }

}

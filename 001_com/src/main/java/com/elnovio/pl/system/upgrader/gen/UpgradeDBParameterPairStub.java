/*
 * Typed accessors for one name/value pair entity. Name and Value are string columns read and
 * written through the codegen field helpers. ParameterRow is a link whose one descriptor is read
 * both as a raw key and as the linked row entity.
 */
package com.elnovio.pl.system.upgrader.gen;

public abstract class UpgradeDBParameterPairStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements UpgradeDBParameterPairStubI {

  @Override
  public String getName() {
    return (String) getFieldValueForCodegen(NAME_PROP.get());
  }

  @Override
  public void setName(String value) {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  /**
   * Returns the stored key of the linked row, cast from the same link field that getParameterRow
   * reads with the extra true flag.
   */
  @Override
  public com.elnovio.commons.entity.Key getParameterRowID() {
    return (com.elnovio.commons.entity.Key) getFieldValue(PARAMETERROW_PROP.get());
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeDBParameterRow getParameterRow() {
    return (com.elnovio.pl.system.upgrader.UpgradeDBParameterRow) getFieldValue(PARAMETERROW_PROP.get(), true);
  }

  @Override
  public void setParameterRow(com.elnovio.pl.system.upgrader.UpgradeDBParameterRow value) {
    setFieldValue(PARAMETERROW_PROP.get(), value, true);
  }

  @Override
  public String getValue() {
    return (String) getFieldValueForCodegen(VALUE_PROP.get());
  }

  @Override
  public void setValue(String value) {
    setFieldValueForCodegen(VALUE_PROP.get(), value);
  }

}

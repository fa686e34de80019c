/*
 * Typed accessors for one column description in a storage set: string ColumnClass and ColumnName,
 * an Integer ColumnOrder, Boolean CompareColumn and KeyColumn flags, and a link to the owning
 * UpgradeDBStorageSet. Each column value moves through getFieldValueForCodegen and
 * setFieldValueForCodegen, keyed by its property descriptor. The link uses getFieldValue,
 * setFieldValue and mergeForeignKeyBean instead.
 */
package com.elnovio.pl.system.upgrader.gen;

/**
 *  Many UpgradeDBStorageSetColumn elements can be associated with 1 UpgradeDBStorageSet
 *  Each UpgradeDBStorageSetColumn will have a parent UpgradeDBStorageSet and can consists of
 *  0, 1, or many UpgradeDBStorageSetColumn
 */
public abstract class UpgradeDBStorageSetColumnStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements UpgradeDBStorageSetColumnStubI {

  @Override
  public String getColumnClass() {
    return (String) getFieldValueForCodegen(COLUMNCLASS_PROP.get());
  }

  @Override
  public void setColumnClass(String value) {
    setFieldValueForCodegen(COLUMNCLASS_PROP.get(), value);
  }

  @Override
  public String getColumnName() {
    return (String) getFieldValueForCodegen(COLUMNNAME_PROP.get());
  }

  @Override
  public void setColumnName(String value) {
    setFieldValueForCodegen(COLUMNNAME_PROP.get(), value);
  }

  @Override
  public Integer getColumnOrder() {
    return (Integer) getFieldValueForCodegen(COLUMNORDER_PROP.get());
  }

  @Override
  public void setColumnOrder(Integer value) {
    setFieldValueForCodegen(COLUMNORDER_PROP.get(), value);
  }

  /**
   * The return type is the boxed Boolean, so a caller that unboxes it, as in if
   * (col.isCompareColumn()), throws NullPointerException when the result is null. The same holds
   * for isKeyColumn.
   */
  @Override
  public Boolean isCompareColumn() {
    return (Boolean) getFieldValueForCodegen(COMPARECOLUMN_PROP.get());
  }

  @Override
  public void setCompareColumn(Boolean value) {
    setFieldValueForCodegen(COMPARECOLUMN_PROP.get(), value);
  }

  @Override
  public Boolean isKeyColumn() {
    return (Boolean) getFieldValueForCodegen(KEYCOLUMN_PROP.get());
  }

  @Override
  public void setKeyColumn(Boolean value) {
    setFieldValueForCodegen(KEYCOLUMN_PROP.get(), value);
  }

  @Override
  public com.elnovio.commons.entity.Key getUpgradeDBStorageSetID() {
    return (com.elnovio.commons.entity.Key) getFieldValue(UPGRADEDBSTORAGESET_PROP.get());
  }

  @Override
  public com.elnovio.pl.system.upgrader.UpgradeDBStorageSet getUpgradeDBStorageSet() {
    return (com.elnovio.pl.system.upgrader.UpgradeDBStorageSet) getFieldValue(UPGRADEDBSTORAGESET_PROP.get(), true);
  }

  @Override
  public void setUpgradeDBStorageSet(com.elnovio.pl.system.upgrader.UpgradeDBStorageSet value) {
    setFieldValue(UPGRADEDBSTORAGESET_PROP.get(), value, true);
  }

  /**
   * Hands the incoming storage set to mergeForeignKeyBean on the same link descriptor that the
   * getters and the setter use, instead of going through setUpgradeDBStorageSet.
   */
  @Override
  public void mergeImportedUpgradeDBStorageSet(com.elnovio.pl.system.upgrader.UpgradeDBStorageSet incomingEntity) {
    mergeForeignKeyBean(UPGRADEDBSTORAGESET_PROP.get(), incomingEntity);
  }

}

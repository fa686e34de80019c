/*
 * Typed accessors for one stored value in a storage-set snapshot: a String Value placed by Integer
 * RowOrder and ColumnOrder coordinates, plus a link to the owning UpgradeDBStorageSet. Column
 * values go through the codegen field helpers. The link is read as a key or as an entity, written
 * with setFieldValue, and merged from an import with mergeForeignKeyBean, just as in
 * UpgradeDBStorageSetColumnStub.
 */
package com.elnovio.pl.system.upgrader.gen;

/**
 *  Each UpgradeDBStorageSetResult is a child of any UpgradeDBStorageSet it is
 *  associated with. Each UpgradeDBStorageSet needs a DBStorageSetResult for basis of
 *  comparison before and after the directed upgrade file is executed.
 */
public abstract class UpgradeDBStorageSetResultStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements UpgradeDBStorageSetResultStubI {

  @Override
  public Integer getColumnOrder() {
    return (Integer) getFieldValueForCodegen(COLUMNORDER_PROP.get());
  }

  @Override
  public void setColumnOrder(Integer value) {
    setFieldValueForCodegen(COLUMNORDER_PROP.get(), value);
  }

  /**
   * RowOrder and ColumnOrder are boxed Integer, so assigning either one to an int throws
   * NullPointerException when the field returns null.
   */
  @Override
  public Integer getRowOrder() {
    return (Integer) getFieldValueForCodegen(ROWORDER_PROP.get());
  }

  @Override
  public void setRowOrder(Integer value) {
    setFieldValueForCodegen(ROWORDER_PROP.get(), value);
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

  @Override
  public void mergeImportedUpgradeDBStorageSet(com.elnovio.pl.system.upgrader.UpgradeDBStorageSet incomingEntity) {
    mergeForeignKeyBean(UPGRADEDBSTORAGESET_PROP.get(), incomingEntity);
  }

  /**
   * Value is cast straight to String with no parsing, so a caller that needs another type must
   * convert it itself.
   */
  @Override
  public String getValue() {
    return (String) getFieldValueForCodegen(VALUE_PROP.get());
  }

  @Override
  public void setValue(String value) {
    setFieldValueForCodegen(VALUE_PROP.get(), value);
  }

}

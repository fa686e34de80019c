/*
 * Implements the ForKeyDataDist accessors on AbstractKeyableBeanProxy, using the caches from
 * ForKeyDataDistStubI. The foreign key name, its entity and table names, the NumNonNull count and
 * the RatioFKtoPKValues figure are plain columns, read and written through the codegen field
 * accessors. The TableDataDist link uses getFieldValue, setFieldValue and mergeForeignKeyBean.
 * Nothing here derives the ratio from the count, so each holds whatever a caller stored.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.math.BigDecimal;

/**
 * Keeps track of PK/FK relationships.
 */
public abstract class ForKeyDataDistStub extends AbstractKeyableBeanProxy implements ForKeyDataDistStubI {
  public ForKeyDataDistStub() {
    
  }

  public String getForeignKeyEntityName() {
    return (String)getFieldValueForCodegen(FOREIGNKEYENTITYNAME_PROP.get());
  }

  public void setForeignKeyEntityName(String value) {
    setFieldValueForCodegen(FOREIGNKEYENTITYNAME_PROP.get(), value);
  }

  public String getForeignKeyName() {
    return (String)getFieldValueForCodegen(FOREIGNKEYNAME_PROP.get());
  }

  public void setForeignKeyName(String value) {
    setFieldValueForCodegen(FOREIGNKEYNAME_PROP.get(), value);
  }

  public String getForeignKeyTableName() {
    return (String)getFieldValueForCodegen(FOREIGNKEYTABLENAME_PROP.get());
  }

  public void setForeignKeyTableName(String value) {
    setFieldValueForCodegen(FOREIGNKEYTABLENAME_PROP.get(), value);
  }

  /**
   * Boxed Integer that can hold null, so callers must check it before unboxing.
   */
  public java.lang.Integer getNumNonNull() {
    return (java.lang.Integer)getFieldValueForCodegen(NUMNONNULL_PROP.get());
  }

  public void setNumNonNull(java.lang.Integer value) {
    setFieldValueForCodegen(NUMNONNULL_PROP.get(), value);
  }

  /**
   * Returned as a BigDecimal, so compare values with compareTo. equals also weighs the scale, so
   * 0.5 and 0.50 are not equal under equals.
   */
  public BigDecimal getRatioFKtoPKValues() {
    return (BigDecimal)getFieldValueForCodegen(RATIOFKTOPKVALUES_PROP.get());
  }

  public void setRatioFKtoPKValues(BigDecimal value) {
    setFieldValueForCodegen(RATIOFKTOPKVALUES_PROP.get(), value);
  }

  /**
   * Returns the parent's Key from the link, without the true argument that getTableDataDist
   * passes.
   */
  public Key getTableDataDistID() {
    return (Key)getFieldValue(TABLEDATADIST_PROP.get());
  }

  public TableDataDist getTableDataDist() {
    return (TableDataDist)getFieldValue(TABLEDATADIST_PROP.get(), true);
  }

  public void setTableDataDist(TableDataDist value) {
    setFieldValue(TABLEDATADIST_PROP.get(), value, true);
  }

  public void mergeImportedTableDataDist(TableDataDist value) {
    mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
  }
}

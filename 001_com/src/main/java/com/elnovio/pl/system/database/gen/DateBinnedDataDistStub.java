/*
 * Implements the DateBinnedDataDist accessors on top of AbstractKeyableBeanProxy and keeps no
 * fields of its own. Every getter and setter forwards to the proxy, using the matching cache from
 * DateBinnedDataDistStubI unwrapped with get(). Plain columns and the DataType typekey go through
 * getFieldValueForCodegen and setFieldValueForCodegen. The TableDataDist link and the ValueBins
 * array use getFieldValue, setFieldValue, mergeForeignKeyBean and the array element helpers. The
 * class is abstract, so it is only used through a subclass.
 */
package com.elnovio.pl.system.database.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.DateBinDataType;
import com.elnovio.pl.system.database.DateBinnedDDValue;
import com.elnovio.pl.system.database.TableDataDist;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

public abstract class DateBinnedDataDistStub extends AbstractKeyableBeanProxy implements DateBinnedDataDistStubI {
  /**
   * Takes no arguments and sets nothing; all property storage is reached through the proxy base.
   */
  public DateBinnedDataDistStub() {
    
  }

  public String getAddlColumnName() {
    return (String)getFieldValueForCodegen(ADDLCOLUMNNAME_PROP.get());
  }

  public void setAddlColumnName(String value) {
    setFieldValueForCodegen(ADDLCOLUMNNAME_PROP.get(), value);
  }

  /**
   * The stored value is cast to DateBinDataType, so a value of another type under DATATYPE_PROP
   * would fail here with a ClassCastException.
   */
  public DateBinDataType getDataType() {
    return (DateBinDataType)getFieldValueForCodegen(DATATYPE_PROP.get());
  }

  public void setDataType(DateBinDataType value) {
    setFieldValueForCodegen(DATATYPE_PROP.get(), value);
  }

  public String getDateColumnName() {
    return (String)getFieldValueForCodegen(DATECOLUMNNAME_PROP.get());
  }

  public void setDateColumnName(String value) {
    setFieldValueForCodegen(DATECOLUMNNAME_PROP.get(), value);
  }

  public String getDescription() {
    return (String)getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  /**
   * Reads the same TABLEDATADIST_PROP as getTableDataDist, but without the boolean argument and
   * with a cast to Key, so it yields the parent's key instead of the parent bean.
   */
  public Key getTableDataDistID() {
    return (Key)getFieldValue(TABLEDATADIST_PROP.get());
  }

  /**
   * Passing true and casting to TableDataDist yields the linked bean itself.
   */
  public TableDataDist getTableDataDist() {
    return (TableDataDist)getFieldValue(TABLEDATADIST_PROP.get(), true);
  }

  public void setTableDataDist(TableDataDist value) {
    setFieldValue(TABLEDATADIST_PROP.get(), value, true);
  }

  /**
   * Passes the incoming parent to mergeForeignKeyBean instead of setFieldValue, so imported data
   * takes a different path from an ordinary setTableDataDist call.
   */
  public void mergeImportedTableDataDist(TableDataDist value) {
    mergeForeignKeyBean(TABLEDATADIST_PROP.get(), value);
  }

  public DateBinnedDDValue[] getValueBins() {
    return (DateBinnedDDValue[]) (DateBinnedDDValue[])getFieldValue(VALUEBINS_PROP.get());
  }

  public void addToValueBins(DateBinnedDDValue element) {
    addArrayElement(VALUEBINS_PROP.get(), element);
  }

  /**
   * Resolves the Key to a bean with the current bundle's loadBean, then removes that bean through
   * the same removeArrayElement call as the object overload, so both overloads share one removal
   * path.
   */
  public void removeFromValueBins(Key elementID) {
    removeArrayElement(VALUEBINS_PROP.get(), getBundle().loadBean(elementID));
  }

  public void removeFromValueBins(DateBinnedDDValue element) {
    removeArrayElement(VALUEBINS_PROP.get(), element);
  }

  public String getValueColumnName() {
    return (String)getFieldValueForCodegen(VALUECOLUMNNAME_PROP.get());
  }

  public void setValueColumnName(String value) {
    setFieldValueForCodegen(VALUECOLUMNNAME_PROP.get(), value);
  }
}

/*
 * Implements the PurgeHistory accessors on the base keyable proxy, using the property caches from
 * PurgeHistoryStubI. StartTime, EndTime and Purged are single columns, read and written through
 * the ForCodegen field methods. Errors and Records are arrays of child entities that are read
 * whole and changed one element at a time through addArrayElement and removeArrayElement.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeRecord;

import java.util.Date;

public abstract class PurgeHistoryStub extends AbstractKeyableBeanProxy implements PurgeHistoryStubI  {

  @Override
  public Date getEndTime() {
    return (Date) getFieldValueForCodegen(ENDTIME_PROP.get());
  }

  @Override
  public void setEndTime(Date value) {
    setFieldValueForCodegen(ENDTIME_PROP.get(), value);
  }

  @Override
  public PurgeError[] getErrors() {
    @SuppressWarnings("unchecked")
    PurgeError[] retVal = (PurgeError[]) (PurgeError[]) getFieldValue(ERRORS_PROP.get());
    return retVal;
  }

  @Override
  public void addToErrors(PurgeError element) {
    addArrayElement(ERRORS_PROP.get(), element);
  }

  @Override
  public void removeFromErrors(Key elementID) {
    // Removal by Key first loads the bean from this entity's bundle, then removes it exactly as
    // the overload taking a PurgeError does.
    removeArrayElement(ERRORS_PROP.get(), getBundle().<PurgeError>loadBean(elementID));
  }

  @Override
  public void removeFromErrors(PurgeError element) {
    removeArrayElement(ERRORS_PROP.get(), element);
  }

  /**
   * Returns a boxed Boolean, so a caller that unboxes a null value gets a NullPointerException.
   */
  @Override
  public java.lang.Boolean isPurged() {
    return (java.lang.Boolean) getFieldValueForCodegen(PURGED_PROP.get());
  }

  @Override
  public void setPurged(java.lang.Boolean value) {
    setFieldValueForCodegen(PURGED_PROP.get(), value);
  }

  @Override
  public PurgeRecord[] getRecords() {
    @SuppressWarnings("unchecked")
    PurgeRecord[] retVal = (PurgeRecord[]) (PurgeRecord[]) getFieldValue(RECORDS_PROP.get());
    return retVal;
  }

  @Override
  public void addToRecords(PurgeRecord element) {
    addArrayElement(RECORDS_PROP.get(), element);
  }

  @Override
  public void removeFromRecords(Key elementID) {
    // Uses the same bundle lookup as removeFromErrors(Key), applied to the Records array.
    removeArrayElement(RECORDS_PROP.get(), getBundle().<PurgeRecord>loadBean(elementID));
  }

  @Override
  public void removeFromRecords(PurgeRecord element) {
    removeArrayElement(RECORDS_PROP.get(), element);
  }

  @Override
  public Date getStartTime() {
    return (Date) getFieldValueForCodegen(STARTTIME_PROP.get());
  }

  @Override
  public void setStartTime(Date value) {
    setFieldValueForCodegen(STARTTIME_PROP.get(), value);
  }

}

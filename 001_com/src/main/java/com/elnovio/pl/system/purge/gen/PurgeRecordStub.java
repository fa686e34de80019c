/*
 * Implements the PurgeRecord accessors on the base keyable proxy with the property caches from
 * PurgeRecordStubI. EntityClass, EntityID, FKID, FKName, PrimaryRecord, Purged and RecordType are
 * columns, read and written through the ForCodegen field methods. PurgeHistory is a link that can
 * be read as a Key or as the bean. Errors is an array of PurgeError that is changed one element at
 * a time.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.typelist.tl.PurgeRecordType;

public abstract class PurgeRecordStub extends AbstractKeyableBeanProxy implements PurgeRecordStubI  {

  @Override
  public String getEntityClass() {
    return (String) getFieldValueForCodegen(ENTITYCLASS_PROP.get());
  }

  @Override
  public void setEntityClass(String value) {
    setFieldValueForCodegen(ENTITYCLASS_PROP.get(), value);
  }

  /**
   * EntityID and FKID are boxed Integer values, so unboxing a null result throws
   * NullPointerException.
   */
  @Override
  public Integer getEntityID() {
    return (Integer) getFieldValueForCodegen(ENTITYID_PROP.get());
  }

  @Override
  public void setEntityID(Integer value) {
    setFieldValueForCodegen(ENTITYID_PROP.get(), value);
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

  /**
   * Loads the PurgeError with this Key from the entity's bundle, then removes it through the same
   * array call as the element overload.
   */
  @Override
  public void removeFromErrors(Key elementID) {
    removeArrayElement(ERRORS_PROP.get(), getBundle().<PurgeError>loadBean(elementID));
  }

  @Override
  public void removeFromErrors(PurgeError element) {
    removeArrayElement(ERRORS_PROP.get(), element);
  }

  @Override
  public Integer getFKID() {
    return (Integer) getFieldValueForCodegen(FKID_PROP.get());
  }

  @Override
  public void setFKID(Integer value) {
    setFieldValueForCodegen(FKID_PROP.get(), value);
  }

  @Override
  public String getFKName() {
    return (String) getFieldValueForCodegen(FKNAME_PROP.get());
  }

  @Override
  public void setFKName(String value) {
    setFieldValueForCodegen(FKNAME_PROP.get(), value);
  }

  /**
   * Like isPurged, this returns a boxed Boolean rather than a primitive.
   */
  @Override
  public java.lang.Boolean isPrimaryRecord() {
    return (java.lang.Boolean) getFieldValueForCodegen(PRIMARYRECORD_PROP.get());
  }

  @Override
  public void setPrimaryRecord(java.lang.Boolean value) {
    setFieldValueForCodegen(PRIMARYRECORD_PROP.get(), value);
  }

  @Override
  public Key getPurgeHistoryID() {
    return (Key) getFieldValue(PURGEHISTORY_PROP.get());
  }

  /**
   * Calls getFieldValue with true on the PurgeHistory link, whereas getPurgeHistoryID uses the
   * one-argument form and gets the Key. The cast requires the result to be a PurgeHistory.
   */
  @Override
  public PurgeHistory getPurgeHistory() {
    @SuppressWarnings("unchecked")
    PurgeHistory retVal = (PurgeHistory) getFieldValue(PURGEHISTORY_PROP.get(), true);
    return retVal;
  }

  @Override
  public void setPurgeHistory(PurgeHistory value) {
    setFieldValue(PURGEHISTORY_PROP.get(), value, true);
  }

  @Override
  public java.lang.Boolean isPurged() {
    return (java.lang.Boolean) getFieldValueForCodegen(PURGED_PROP.get());
  }

  @Override
  public void setPurged(java.lang.Boolean value) {
    setFieldValueForCodegen(PURGED_PROP.get(), value);
  }

  /**
   * RecordType is a type-list value, read through the same column path and cast to
   * PurgeRecordType.
   */
  @Override
  public PurgeRecordType getRecordType() {
    return (PurgeRecordType) getFieldValueForCodegen(RECORDTYPE_PROP.get());
  }

  @Override
  public void setRecordType(PurgeRecordType value) {
    setFieldValueForCodegen(RECORDTYPE_PROP.get(), value);
  }

}

/*
 * Implements the PurgeError accessors by reading and writing entity properties through the base
 * proxy, keyed by the property caches in PurgeErrorStubI. The error message is a plain column.
 * PurgeHistory and PurgeRecord are links, and each can be read either as its Key or as the linked
 * bean.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.PurgeRecord;

public abstract class PurgeErrorStub extends AbstractKeyableBeanProxy implements PurgeErrorStubI  {

  @Override
  public String getErrorMessage() {
    return (String) getFieldValueForCodegen(ERRORMESSAGE_PROP.get());
  }

  @Override
  public void setErrorMessage(String value) {
    setFieldValueForCodegen(ERRORMESSAGE_PROP.get(), value);
  }

  @Override
  public Key getPurgeHistoryID() {
    return (Key) getFieldValue(PURGEHISTORY_PROP.get());
  }

  /**
   * Reads the same link property as getPurgeHistoryID but passes true to getFieldValue, then casts
   * the result to PurgeHistory, so a value of another type fails with ClassCastException.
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
  public Key getPurgeRecordID() {
    return (Key) getFieldValue(PURGERECORD_PROP.get());
  }

  @Override
  public PurgeRecord getPurgeRecord() {
    @SuppressWarnings("unchecked")
    PurgeRecord retVal = (PurgeRecord) getFieldValue(PURGERECORD_PROP.get(), true);
    return retVal;
  }

  @Override
  public void setPurgeRecord(PurgeRecord value) {
    setFieldValue(PURGERECORD_PROP.get(), value, true);
  }

}

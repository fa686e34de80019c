/*
 * Implements MessageBaseStubI's accessors for message rows on top of AbstractKeyableBeanProxy.
 * Plain columns go through getFieldValueForCodegen and setFieldValueForCodegen, each keyed by that
 * column's ColumnPropertyInfoCache from the interface, with the getter casting to the declared
 * type. The user link is the exception: one USER_PROP backs both a Key view and a UserBase view
 * through getFieldValue and setFieldValue, and an imported user is merged through
 * mergeForeignKeyBean. Every accessor resolves its property on each call, and the class declares
 * no fields of its own.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Code generated boilerplate accessor methods for {@link MessageBaseStubI}
 */
public abstract class MessageBaseStub extends AbstractKeyableBeanProxy implements MessageBaseStubI {

  @Override
  public String getAckCode() {
    // The cast assumes the stored value is a String; any other type makes it throw
    // ClassCastException rather than convert.
    return (String) getFieldValueForCodegen(MessageBaseStubI.ACKCODE_PROP.get());
  }

  @Override
  public void setAckCode(String value) {
    // The value is written as given; the parameter type is the only check applied before storage.
    setFieldValueForCodegen(MessageBaseStubI.ACKCODE_PROP.get(), value);
  }

  @Override
  public Integer getAckCount() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.ACKCOUNT_PROP.get());
  }

  @Override
  public void setAckCount(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.ACKCOUNT_PROP.get(), value);
  }

  @Override
  public Date getAfterSendTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.AFTERSENDTIME_PROP.get());
  }

  @Override
  public void setAfterSendTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.AFTERSENDTIME_PROP.get(), value);
  }

  @Override
  public Date getBeforeSendLockTime() {
    // Lock times come in pairs, such as BeforeSendLockTime and BeforeSendLockedTime, each backed
    // by its own property, so setting one never changes the other.
    return (Date) getFieldValueForCodegen(MessageBaseStubI.BEFORESENDLOCKTIME_PROP.get());
  }

  @Override
  public void setBeforeSendLockTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.BEFORESENDLOCKTIME_PROP.get(), value);
  }

  @Override
  public Date getBeforeSendLockedTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.BEFORESENDLOCKEDTIME_PROP.get());
  }

  @Override
  public void setBeforeSendLockedTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.BEFORESENDLOCKEDTIME_PROP.get(), value);
  }

  @Override
  public Date getBeforeSendTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.BEFORESENDTIME_PROP.get());
  }

  @Override
  public void setBeforeSendTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.BEFORESENDTIME_PROP.get(), value);
  }

  @Override
  public Date getCreationTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.CREATIONTIME_PROP.get());
  }

  @Override
  public void setCreationTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.CREATIONTIME_PROP.get(), value);
  }

  @Override
  public String getDescription() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.DESCRIPTION_PROP.get());
  }

  @Override
  public void setDescription(String value) {
    setFieldValueForCodegen(MessageBaseStubI.DESCRIPTION_PROP.get(), value);
  }

  /**
   * DestinationID, along with SenderRefID, Status and SendOrder, is one of the columns the message
   * consistency checks filter or group on, so renaming its property changes what those queries
   * read.
   */
  @Override
  public Integer getDestinationID() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.DESTINATIONID_PROP.get());
  }

  @Override
  public void setDestinationID(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.DESTINATIONID_PROP.get(), value);
  }

  @Override
  public Integer getDuplicateCount() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.DUPLICATECOUNT_PROP.get());
  }

  @Override
  public void setDuplicateCount(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.DUPLICATECOUNT_PROP.get(), value);
  }

  @Override
  public ErrorCategory getErrorCategory() {
    // The stored value must already be an ErrorCategory; the cast does no lookup or conversion.
    return (ErrorCategory) getFieldValueForCodegen(MessageBaseStubI.ERRORCATEGORY_PROP.get());
  }

  @Override
  public void setErrorCategory(ErrorCategory value) {
    setFieldValueForCodegen(MessageBaseStubI.ERRORCATEGORY_PROP.get(), value);
  }

  @Override
  public String getErrorDescription() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.ERRORDESCRIPTION_PROP.get());
  }

  @Override
  public void setErrorDescription(String value) {
    setFieldValueForCodegen(MessageBaseStubI.ERRORDESCRIPTION_PROP.get(), value);
  }

  @Override
  public String getEventName() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.EVENTNAME_PROP.get());
  }

  @Override
  public void setEventName(String value) {
    setFieldValueForCodegen(MessageBaseStubI.EVENTNAME_PROP.get(), value);
  }

  @Override
  public String getEventRootKey() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.EVENTROOTKEY_PROP.get());
  }

  @Override
  public void setEventRootKey(String value) {
    setFieldValueForCodegen(MessageBaseStubI.EVENTROOTKEY_PROP.get(), value);
  }

  @Override
  public String getKeyMap() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.KEYMAP_PROP.get());
  }

  @Override
  public void setKeyMap(String value) {
    setFieldValueForCodegen(MessageBaseStubI.KEYMAP_PROP.get(), value);
  }

  /**
   * The getter uses the is prefix but returns a boxed Boolean, matching the signature in
   * MessageBaseStubI.
   */
  @Override
  public Boolean isLateBound() {
    return (Boolean) getFieldValueForCodegen(MessageBaseStubI.LATEBOUND_PROP.get());
  }

  @Override
  public void setLateBound(Boolean value) {
    setFieldValueForCodegen(MessageBaseStubI.LATEBOUND_PROP.get(), value);
  }

  @Override
  public Integer getLockingColumn() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.LOCKINGCOLUMN_PROP.get());
  }

  @Override
  public void setLockingColumn(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.LOCKINGCOLUMN_PROP.get(), value);
  }

  @Override
  public String getMessageCode() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.MESSAGECODE_PROP.get());
  }

  @Override
  public void setMessageCode(String value) {
    setFieldValueForCodegen(MessageBaseStubI.MESSAGECODE_PROP.get(), value);
  }

  @Override
  public String getObjectKey() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.OBJECTKEY_PROP.get());
  }

  @Override
  public void setObjectKey(String value) {
    setFieldValueForCodegen(MessageBaseStubI.OBJECTKEY_PROP.get(), value);
  }

  @Override
  public Integer getOptionalInt() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.OPTIONALINT_PROP.get());
  }

  @Override
  public void setOptionalInt(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.OPTIONALINT_PROP.get(), value);
  }

  @Override
  public BigDecimal getOptionalMoney() {
    // The cast expects a BigDecimal; a stored value of another numeric type fails the cast instead
    // of being converted.
    return (BigDecimal) getFieldValueForCodegen(MessageBaseStubI.OPTIONALMONEY_PROP.get());
  }

  @Override
  public void setOptionalMoney(BigDecimal value) {
    setFieldValueForCodegen(MessageBaseStubI.OPTIONALMONEY_PROP.get(), value);
  }

  @Override
  public String getOptionalString() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.OPTIONALSTRING_PROP.get());
  }

  @Override
  public void setOptionalString(String value) {
    setFieldValueForCodegen(MessageBaseStubI.OPTIONALSTRING_PROP.get(), value);
  }

  @Override
  public String getPayload() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.PAYLOAD_PROP.get());
  }

  @Override
  public void setPayload(String value) {
    setFieldValueForCodegen(MessageBaseStubI.PAYLOAD_PROP.get(), value);
  }

  @Override
  public Integer getRetryCount() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.RETRYCOUNT_PROP.get());
  }

  @Override
  public void setRetryCount(Integer value) {
    // Retry count and retry time are separate properties, so updating one leaves the other as it
    // was.
    setFieldValueForCodegen(MessageBaseStubI.RETRYCOUNT_PROP.get(), value);
  }

  @Override
  public Date getRetryTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.RETRYTIME_PROP.get());
  }

  @Override
  public void setRetryTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.RETRYTIME_PROP.get(), value);
  }

  @Override
  public Date getSendLockTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.SENDLOCKTIME_PROP.get());
  }

  @Override
  public void setSendLockTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.SENDLOCKTIME_PROP.get(), value);
  }

  @Override
  public Date getSendLockedTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.SENDLOCKEDTIME_PROP.get());
  }

  @Override
  public void setSendLockedTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.SENDLOCKEDTIME_PROP.get(), value);
  }

  /**
   * The lowest-send-order check compares this column across messages that share a primary object
   * and destination.
   */
  @Override
  public Integer getSendOrder() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.SENDORDER_PROP.get());
  }

  @Override
  public void setSendOrder(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.SENDORDER_PROP.get(), value);
  }

  @Override
  public Date getSendTime() {
    return (Date) getFieldValueForCodegen(MessageBaseStubI.SENDTIME_PROP.get());
  }

  @Override
  public void setSendTime(Date value) {
    setFieldValueForCodegen(MessageBaseStubI.SENDTIME_PROP.get(), value);
  }

  /**
   * The duplicate check fails whenever two non-null values of this field repeat for the same
   * destination.
   */
  @Override
  public String getSenderRefID() {
    return (String) getFieldValueForCodegen(MessageBaseStubI.SENDERREFID_PROP.get());
  }

  @Override
  public void setSenderRefID(String value) {
    setFieldValueForCodegen(MessageBaseStubI.SENDERREFID_PROP.get(), value);
  }

  /**
   * Consistency checks test ranges of this value: outside 1 to 4 fails in the message table, 2 to
   * 4 counts as blocking, and below 10 fails in the history table.
   */
  @Override
  public Integer getStatus() {
    return (Integer) getFieldValueForCodegen(MessageBaseStubI.STATUS_PROP.get());
  }

  @Override
  public void setStatus(Integer value) {
    setFieldValueForCodegen(MessageBaseStubI.STATUS_PROP.get(), value);
  }

  @Override
  public Key getUserID() {
    // Unlike the columns above, the user link uses getFieldValue without the extra flag and
    // returns the raw Key.
    return (Key) getFieldValue(MessageBaseStubI.USER_PROP.get());
  }

  @Override
  public void setUserID(Key value) {
    setFieldValue(MessageBaseStubI.USER_PROP.get(), value);
  }

  @Override
  public UserBase getUser() {
    // Reads the same USER_PROP as getUserID but passes true and casts the result to UserBase, so
    // the key and bean views share one field.
    return (UserBase) getFieldValue(MessageBaseStubI.USER_PROP.get(), true);
  }

  @Override
  public void setUser(UserBase value) {
    // Writes the bean to the same property with true, so setUser and setUserID update the one
    // stored link.
    setFieldValue(MessageBaseStubI.USER_PROP.get(), value, true);
  }

  @Override
  public void mergeImportedUser(UserBase value) {
    // An imported user goes through mergeForeignKeyBean on USER_PROP rather than through
    // setFieldValue.
    mergeForeignKeyBean(MessageBaseStubI.USER_PROP.get(), value);
  }

}

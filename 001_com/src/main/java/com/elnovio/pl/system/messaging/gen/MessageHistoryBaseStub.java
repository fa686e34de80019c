/*
 * Implements the history stub's typed accessors on top of a keyable bean proxy. Each getter and
 * setter calls get() on a shared descriptor constant, then reads or writes through the proxy base
 * class and casts the untyped result to the declared type. Ordinary columns and the ErrorCategory
 * typekey go through getFieldValueForCodegen and setFieldValueForCodegen. The User link goes
 * through getFieldValue, setFieldValue and mergeForeignKeyBean, so one stored reference can be
 * read either as a Key or as a UserBase. Separately, the class lazily builds an Extractable
 * delegate bound to this instance, and being abstract it is never instantiated directly.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import java.math.BigDecimal;
import java.util.Date;

public abstract class MessageHistoryBaseStub extends AbstractKeyableBeanProxy implements MessageHistoryBaseStubI {
  /**
   * Holds the Extractable delegate; it stays null until getExtractableDelegate first runs.
   */
  private Extractable _extractable;

  /**
   * Creates the delegate on the first call, handing it this stub, and keeps it in the field so
   * later calls return that same instance instead of building a new one.
   */
  public Extractable getExtractableDelegate() {
    if (_extractable == null) {
      _extractable = new ExtractableImpl(this);
    }
    return _extractable;
  }
  /**
   * Each column getter calls get() on its cache constant to obtain the property descriptor, reads
   * the untyped value through getFieldValueForCodegen and casts it; if the stored value has
   * another type, the cast throws ClassCastException.
   */
  @Override
  public String getAckCode() {
    return (String) getFieldValueForCodegen(ACKCODE_PROP.get());
  }
  /**
   * Each column setter resolves the same descriptor and passes the value unchanged, null included,
   * to setFieldValueForCodegen; this class does no validation of its own.
   */
  @Override
  public void setAckCode(String value) {
    setFieldValueForCodegen(ACKCODE_PROP.get(), value);
  }
  @Override
  public Integer getAckCount() {
    return (Integer) getFieldValueForCodegen(ACKCOUNT_PROP.get());
  }
  @Override
  public void setAckCount(Integer value) {
    setFieldValueForCodegen(ACKCOUNT_PROP.get(), value);
  }
  /**
   * AckedTime has no counterpart in the Message stub interface, so it is specific to this history
   * type.
   */
  @Override
  public Date getAckedTime() {
    return (Date) getFieldValueForCodegen(ACKEDTIME_PROP.get());
  }
  @Override
  public void setAckedTime(Date value) {
    setFieldValueForCodegen(ACKEDTIME_PROP.get(), value);
  }
  @Override
  public Date getAfterSendTime() {
    return (Date) getFieldValueForCodegen(AFTERSENDTIME_PROP.get());
  }
  @Override
  public void setAfterSendTime(Date value) {
    setFieldValueForCodegen(AFTERSENDTIME_PROP.get(), value);
  }
  @Override
  public Date getBeforeSendLockTime() {
    return (Date) getFieldValueForCodegen(BEFORESENDLOCKTIME_PROP.get());
  }
  @Override
  public void setBeforeSendLockTime(Date value) {
    setFieldValueForCodegen(BEFORESENDLOCKTIME_PROP.get(), value);
  }
  @Override
  public Date getBeforeSendLockedTime() {
    return (Date) getFieldValueForCodegen(BEFORESENDLOCKEDTIME_PROP.get());
  }
  @Override
  public void setBeforeSendLockedTime(Date value) {
    setFieldValueForCodegen(BEFORESENDLOCKEDTIME_PROP.get(), value);
  }
  @Override
  public Date getBeforeSendTime() {
    return (Date) getFieldValueForCodegen(BEFORESENDTIME_PROP.get());
  }
  @Override
  public void setBeforeSendTime(Date value) {
    setFieldValueForCodegen(BEFORESENDTIME_PROP.get(), value);
  }
  @Override
  public Date getCreationTime() {
    return (Date) getFieldValueForCodegen(CREATIONTIME_PROP.get());
  }
  @Override
  public void setCreationTime(Date value) {
    setFieldValueForCodegen(CREATIONTIME_PROP.get(), value);
  }
  @Override
  public String getDescription() {
    return (String) getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }
  @Override
  public void setDescription(String value) {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }
  @Override
  public Integer getDestinationID() {
    return (Integer) getFieldValueForCodegen(DESTINATIONID_PROP.get());
  }
  @Override
  public void setDestinationID(Integer value) {
    setFieldValueForCodegen(DESTINATIONID_PROP.get(), value);
  }
  @Override
  public Integer getDuplicateCount() {
    return (Integer) getFieldValueForCodegen(DUPLICATECOUNT_PROP.get());
  }
  @Override
  public void setDuplicateCount(Integer value) {
    setFieldValueForCodegen(DUPLICATECOUNT_PROP.get(), value);
  }
  /**
   * Although ErrorCategory has a typekey descriptor, it uses the same codegen read path as the
   * plain columns and is only cast to ErrorCategory.
   */
  @Override
  public ErrorCategory getErrorCategory() {
    return (ErrorCategory) getFieldValueForCodegen(ERRORCATEGORY_PROP.get());
  }
  @Override
  public void setErrorCategory(ErrorCategory value) {
    setFieldValueForCodegen(ERRORCATEGORY_PROP.get(), value);
  }
  @Override
  public String getErrorDescription() {
    return (String) getFieldValueForCodegen(ERRORDESCRIPTION_PROP.get());
  }
  @Override
  public void setErrorDescription(String value) {
    setFieldValueForCodegen(ERRORDESCRIPTION_PROP.get(), value);
  }
  @Override
  public String getEventName() {
    return (String) getFieldValueForCodegen(EVENTNAME_PROP.get());
  }
  @Override
  public void setEventName(String value) {
    setFieldValueForCodegen(EVENTNAME_PROP.get(), value);
  }
  @Override
  public String getEventRootKey() {
    return (String) getFieldValueForCodegen(EVENTROOTKEY_PROP.get());
  }
  @Override
  public void setEventRootKey(String value) {
    setFieldValueForCodegen(EVENTROOTKEY_PROP.get(), value);
  }
  @Override
  public String getKeyMap() {
    return (String) getFieldValueForCodegen(KEYMAP_PROP.get());
  }
  @Override
  public void setKeyMap(String value) {
    setFieldValueForCodegen(KEYMAP_PROP.get(), value);
  }
  /**
   * The result is cast to a boxed Boolean, so a null stored value reaches the caller as null
   * rather than false.
   */
  @Override
  public Boolean isLateBound() {
    return (Boolean) getFieldValueForCodegen(LATEBOUND_PROP.get());
  }
  @Override
  public void setLateBound(Boolean value) {
    setFieldValueForCodegen(LATEBOUND_PROP.get(), value);
  }
  @Override
  public Integer getLockingColumn() {
    return (Integer) getFieldValueForCodegen(LOCKINGCOLUMN_PROP.get());
  }
  @Override
  public void setLockingColumn(Integer value) {
    setFieldValueForCodegen(LOCKINGCOLUMN_PROP.get(), value);
  }
  @Override
  public String getMessageCode() {
    return (String) getFieldValueForCodegen(MESSAGECODE_PROP.get());
  }
  @Override
  public void setMessageCode(String value) {
    setFieldValueForCodegen(MESSAGECODE_PROP.get(), value);
  }
  @Override
  public String getObjectKey() {
    return (String) getFieldValueForCodegen(OBJECTKEY_PROP.get());
  }
  @Override
  public void setObjectKey(String value) {
    setFieldValueForCodegen(OBJECTKEY_PROP.get(), value);
  }
  @Override
  public Integer getOptionalInt() {
    return (Integer) getFieldValueForCodegen(OPTIONALINT_PROP.get());
  }
  @Override
  public void setOptionalInt(Integer value) {
    setFieldValueForCodegen(OPTIONALINT_PROP.get(), value);
  }
  /**
   * Cast to BigDecimal, so amounts keep their exact decimal value and scale.
   */
  @Override
  public BigDecimal getOptionalMoney() {
    return (BigDecimal) getFieldValueForCodegen(OPTIONALMONEY_PROP.get());
  }
  @Override
  public void setOptionalMoney(BigDecimal value) {
    setFieldValueForCodegen(OPTIONALMONEY_PROP.get(), value);
  }
  @Override
  public String getOptionalString() {
    return (String) getFieldValueForCodegen(OPTIONALSTRING_PROP.get());
  }
  @Override
  public void setOptionalString(String value) {
    setFieldValueForCodegen(OPTIONALSTRING_PROP.get(), value);
  }
  /**
   * Like AckedTime, OrigMsgId is absent from the Message stub interface; here it is read back as
   * an Integer.
   */
  @Override
  public Integer getOrigMsgId() {
    return (Integer) getFieldValueForCodegen(ORIGMSGID_PROP.get());
  }
  @Override
  public void setOrigMsgId(Integer value) {
    setFieldValueForCodegen(ORIGMSGID_PROP.get(), value);
  }
  @Override
  public String getPayload() {
    return (String) getFieldValueForCodegen(PAYLOAD_PROP.get());
  }
  @Override
  public void setPayload(String value) {
    setFieldValueForCodegen(PAYLOAD_PROP.get(), value);
  }
  @Override
  public Integer getRetryCount() {
    return (Integer) getFieldValueForCodegen(RETRYCOUNT_PROP.get());
  }
  @Override
  public void setRetryCount(Integer value) {
    setFieldValueForCodegen(RETRYCOUNT_PROP.get(), value);
  }
  @Override
  public Date getRetryTime() {
    return (Date) getFieldValueForCodegen(RETRYTIME_PROP.get());
  }
  @Override
  public void setRetryTime(Date value) {
    setFieldValueForCodegen(RETRYTIME_PROP.get(), value);
  }
  @Override
  public Date getSendLockTime() {
    return (Date) getFieldValueForCodegen(SENDLOCKTIME_PROP.get());
  }
  @Override
  public void setSendLockTime(Date value) {
    setFieldValueForCodegen(SENDLOCKTIME_PROP.get(), value);
  }
  @Override
  public Date getSendLockedTime() {
    return (Date) getFieldValueForCodegen(SENDLOCKEDTIME_PROP.get());
  }
  @Override
  public void setSendLockedTime(Date value) {
    setFieldValueForCodegen(SENDLOCKEDTIME_PROP.get(), value);
  }
  @Override
  public Integer getSendOrder() {
    return (Integer) getFieldValueForCodegen(SENDORDER_PROP.get());
  }
  @Override
  public void setSendOrder(Integer value) {
    setFieldValueForCodegen(SENDORDER_PROP.get(), value);
  }
  @Override
  public Date getSendTime() {
    return (Date) getFieldValueForCodegen(SENDTIME_PROP.get());
  }
  @Override
  public void setSendTime(Date value) {
    setFieldValueForCodegen(SENDTIME_PROP.get(), value);
  }
  @Override
  public String getSenderRefID() {
    return (String) getFieldValueForCodegen(SENDERREFID_PROP.get());
  }
  @Override
  public void setSenderRefID(String value) {
    setFieldValueForCodegen(SENDERREFID_PROP.get(), value);
  }
  /**
   * Status is a bare Integer, so this class enforces no range of valid codes.
   */
  @Override
  public Integer getStatus() {
    return (Integer) getFieldValueForCodegen(STATUS_PROP.get());
  }
  @Override
  public void setStatus(Integer value) {
    setFieldValueForCodegen(STATUS_PROP.get(), value);
  }
  /**
   * The User link switches from the codegen accessors to getFieldValue; called without the extra
   * flag, it returns the property as a Key.
   */
  @Override
  public Key getUserID() {
    return (Key) getFieldValue(USER_PROP.get());
  }
  /**
   * Writes the link by Key alone, using the two-argument form of setFieldValue.
   */
  @Override
  public void setUserID(Key value) {
    setFieldValue(USER_PROP.get(), value);
  }
  /**
   * Reads the same User property as getUserID but passes true as the extra argument and casts to
   * UserBase instead of Key, so both getters address one stored link.
   */
  @Override
  public UserBase getUser() {
    return (UserBase) getFieldValue(USER_PROP.get(), true);
  }
  /**
   * Counterpart of setUserID that passes the bean with the extra argument set to true.
   */
  @Override
  public void setUser(UserBase value) {
    setFieldValue(USER_PROP.get(), value, true);
  }
  /**
   * Hands the bean to mergeForeignKeyBean for the User property instead of setFieldValue, so it
   * takes a separate path from setUser.
   */
  @Override
  public void mergeImportedUser(UserBase value) {
    mergeForeignKeyBean(USER_PROP.get(), value);
  }

}

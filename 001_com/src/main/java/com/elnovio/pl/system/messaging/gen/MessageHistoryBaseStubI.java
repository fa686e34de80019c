/*
 * Declares the typed contract for the entity named "entity.MessageHistory": one static type
 * reference, one property-info constant per stored field, and a getter and setter pair for each of
 * those fields. Every constant is built from TYPE plus a property name string, so TYPE is the
 * shared value that the whole constant table depends on. The accessors use wrapper types such as
 * Integer, Boolean and java.util.Date, so any of them can hand back null. The interface also
 * extends Extractable and KeyableBean, so an implementation must satisfy those contracts alongside
 * these accessors.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.entity.EntityName;

/**
 * This represents the MessageHistoryBase interface
 */
@EntityName(name = "entity.MessageHistory")
public interface MessageHistoryBaseStubI extends com.elnovio.pl.domain.extract.Extractable, KeyableBean {
  EntityIntrinsicTypeReference<MessageHistoryBase> TYPE = new EntityIntrinsicTypeReference<MessageHistoryBase>("entity.MessageHistory");


  /**
   * Each constant pairs TYPE with a property name spelled like an accessor pair below, for example
   * "AckCode" with getAckCode and setAckCode, so a rename should change the string and the
   * accessors together.
   */
  public final static ColumnPropertyInfoCache ACKCODE_PROP = new ColumnPropertyInfoCache(TYPE, "AckCode");
  public final static ColumnPropertyInfoCache ACKCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "AckCount");
  public final static ColumnPropertyInfoCache ACKEDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "AckedTime");
  public final static ColumnPropertyInfoCache AFTERSENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "AfterSendTime");
  public final static ColumnPropertyInfoCache ARCHIVEPARTITION_PROP = new ColumnPropertyInfoCache(TYPE, "ArchivePartition");
  public final static ColumnPropertyInfoCache BEFORESENDLOCKTIME_PROP = new ColumnPropertyInfoCache(TYPE, "BeforeSendLockTime");
  public final static ColumnPropertyInfoCache BEFORESENDLOCKEDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "BeforeSendLockedTime");
  public final static ColumnPropertyInfoCache BEFORESENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "BeforeSendTime");
  public final static ColumnPropertyInfoCache CREATIONTIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreationTime");
  public final static ColumnPropertyInfoCache DESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "Description");
  public final static ColumnPropertyInfoCache DESTINATIONID_PROP = new ColumnPropertyInfoCache(TYPE, "DestinationID");
  public final static ColumnPropertyInfoCache DUPLICATECOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "DuplicateCount");
  /**
   * ErrorCategory is the only field described by a TypekeyPropertyInfoCache, which matches its
   * ErrorCategory-typed accessors rather than a plain column type.
   */
  public final static TypekeyPropertyInfoCache ERRORCATEGORY_PROP = new TypekeyPropertyInfoCache(TYPE, "ErrorCategory");
  public final static ColumnPropertyInfoCache ERRORDESCRIPTION_PROP = new ColumnPropertyInfoCache(TYPE, "ErrorDescription");
  public final static ColumnPropertyInfoCache EVENTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "EventName");
  public final static ColumnPropertyInfoCache EVENTROOTKEY_PROP = new ColumnPropertyInfoCache(TYPE, "EventRootKey");
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public final static ColumnPropertyInfoCache KEYMAP_PROP = new ColumnPropertyInfoCache(TYPE, "KeyMap");
  public final static ColumnPropertyInfoCache LATEBOUND_PROP = new ColumnPropertyInfoCache(TYPE, "LateBound");
  public final static ColumnPropertyInfoCache LOCKINGCOLUMN_PROP = new ColumnPropertyInfoCache(TYPE, "LockingColumn");
  public final static ColumnPropertyInfoCache MESSAGECODE_PROP = new ColumnPropertyInfoCache(TYPE, "MessageCode");
  public final static ColumnPropertyInfoCache OBJECTKEY_PROP = new ColumnPropertyInfoCache(TYPE, "ObjectKey");
  public final static ColumnPropertyInfoCache OPTIONALINT_PROP = new ColumnPropertyInfoCache(TYPE, "OptionalInt");
  public final static ColumnPropertyInfoCache OPTIONALMONEY_PROP = new ColumnPropertyInfoCache(TYPE, "OptionalMoney");
  public final static ColumnPropertyInfoCache OPTIONALSTRING_PROP = new ColumnPropertyInfoCache(TYPE, "OptionalString");
  public final static ColumnPropertyInfoCache ORIGMSGID_PROP = new ColumnPropertyInfoCache(TYPE, "OrigMsgId");
  public final static ColumnPropertyInfoCache PAYLOAD_PROP = new ColumnPropertyInfoCache(TYPE, "Payload");
  public final static ColumnPropertyInfoCache RETRYCOUNT_PROP = new ColumnPropertyInfoCache(TYPE, "RetryCount");
  public final static ColumnPropertyInfoCache RETRYTIME_PROP = new ColumnPropertyInfoCache(TYPE, "RetryTime");
  public final static ColumnPropertyInfoCache SENDLOCKTIME_PROP = new ColumnPropertyInfoCache(TYPE, "SendLockTime");
  public final static ColumnPropertyInfoCache SENDLOCKEDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "SendLockedTime");
  public final static ColumnPropertyInfoCache SENDORDER_PROP = new ColumnPropertyInfoCache(TYPE, "SendOrder");
  public final static ColumnPropertyInfoCache SENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "SendTime");
  public final static ColumnPropertyInfoCache SENDERREFID_PROP = new ColumnPropertyInfoCache(TYPE, "SenderRefID");
  public final static ColumnPropertyInfoCache STATUS_PROP = new ColumnPropertyInfoCache(TYPE, "Status");
  /**
   * User is the only link property, and it is exposed below both as a Key through getUserID and as
   * a UserBase bean through getUser.
   */
  public final static LinkPropertyInfoCache USER_PROP = new LinkPropertyInfoCache(TYPE, "User");

  String getAckCode();
  void setAckCode(String value);

  /**
   * Counts are Integer wrappers, so a value may be null, and unboxing a null into an int throws
   * NullPointerException.
   */
  Integer getAckCount();
  void setAckCount(Integer value);

  java.util.Date getAckedTime();
  void setAckedTime(java.util.Date value);

  java.util.Date getAfterSendTime();
  void setAfterSendTime(java.util.Date value);

  java.util.Date getBeforeSendLockTime();
  void setBeforeSendLockTime(java.util.Date value);

  java.util.Date getBeforeSendLockedTime();
  void setBeforeSendLockedTime(java.util.Date value);

  java.util.Date getBeforeSendTime();
  void setBeforeSendTime(java.util.Date value);

  java.util.Date getCreationTime();
  void setCreationTime(java.util.Date value);

  String getDescription();
  void setDescription(String value);

  Integer getDestinationID();
  void setDestinationID(Integer value);

  Integer getDuplicateCount();
  void setDuplicateCount(Integer value);

  ErrorCategory getErrorCategory();
  void setErrorCategory(ErrorCategory value);

  String getErrorDescription();
  void setErrorDescription(String value);

  String getEventName();
  void setEventName(String value);

  String getEventRootKey();
  void setEventRootKey(String value);

  String getKeyMap();
  void setKeyMap(String value);

  /**
   * isLateBound returns a Boolean wrapper, so test it with Boolean.TRUE.equals or a null check,
   * since using a null directly in a condition throws NullPointerException.
   */
  Boolean isLateBound();
  void setLateBound(Boolean value);

  Integer getLockingColumn();
  void setLockingColumn(Integer value);

  String getMessageCode();
  void setMessageCode(String value);

  String getObjectKey();
  void setObjectKey(String value);

  Integer getOptionalInt();
  void setOptionalInt(Integer value);

  /**
   * Money is a BigDecimal, so compare values with compareTo rather than equals, which also checks
   * scale: 2.0 and 2.00 are not equal under equals.
   */
  java.math.BigDecimal getOptionalMoney();
  void setOptionalMoney(java.math.BigDecimal value);

  String getOptionalString();
  void setOptionalString(String value);

  Integer getOrigMsgId();
  void setOrigMsgId(Integer value);

  String getPayload();
  void setPayload(String value);

  Integer getRetryCount();
  void setRetryCount(Integer value);

  java.util.Date getRetryTime();
  void setRetryTime(java.util.Date value);

  java.util.Date getSendLockTime();
  void setSendLockTime(java.util.Date value);

  java.util.Date getSendLockedTime();
  void setSendLockedTime(java.util.Date value);

  Integer getSendOrder();
  void setSendOrder(Integer value);

  java.util.Date getSendTime();
  void setSendTime(java.util.Date value);

  String getSenderRefID();
  void setSenderRefID(String value);

  /**
   * Status is a plain Integer code rather than a typed value, and nothing in this interface limits
   * its range.
   */
  Integer getStatus();
  void setStatus(Integer value);

  /**
   * The User link is offered both as a raw Key and, just below, as a UserBase bean, and this
   * interface states no rule on which one to set.
   */
  Key getUserID();
  void setUserID(Key value);

  UserBase getUser();
  void setUser(UserBase value);

  /**
   * Takes a UserBase, the same type that getUser and setUser use, and its behavior is left to each
   * implementation.
   */
  void mergeImportedUser(UserBase bean);
}

/*
 * Declares the typed contract for the entity.Message bean: one type reference, one cached property
 * descriptor per persisted property, and a getter and setter pair for each property. The
 * descriptors are interface constants. They are created once when the interface is initialised and
 * shared by every implementation, which can reach a property's metadata through them instead of
 * looking it up by name. Plain columns use column caches, ErrorCategory uses a typekey cache and
 * User uses a link cache, and the accessor types follow the same split.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.entity.EntityName;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Gives the same entity name as the string passed to TYPE's constructor below, so renaming the
 * entity means changing both places.
 */
@EntityName( name = "entity.Message" )
public interface MessageBaseStubI extends KeyableBean {
  /**
   * Declared first because every descriptor below passes it to its constructor by simple name;
   * Java rejects that kind of forward reference in a field initializer, so it must stay above
   * them.
   */
  EntityIntrinsicTypeReference<MessageBase> TYPE =
    new EntityIntrinsicTypeReference<MessageBase>("entity.Message");

  /**
   * Each descriptor pairs TYPE with a property name string, and that string is the only thing
   * tying the constant to its property, so a misspelt name here is not caught by the compiler.
   */
  ColumnPropertyInfoCache ACKCODE_PROP =
    new ColumnPropertyInfoCache(TYPE, "AckCode");
  ColumnPropertyInfoCache ACKCOUNT_PROP =
    new ColumnPropertyInfoCache(TYPE, "AckCount");
  ColumnPropertyInfoCache AFTERSENDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "AfterSendTime");
  ColumnPropertyInfoCache BEFORESENDLOCKTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "BeforeSendLockTime");
  ColumnPropertyInfoCache BEFORESENDLOCKEDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "BeforeSendLockedTime");
  ColumnPropertyInfoCache BEFORESENDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "BeforeSendTime");
  ColumnPropertyInfoCache CREATIONTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "CreationTime");
  ColumnPropertyInfoCache DESCRIPTION_PROP =
    new ColumnPropertyInfoCache(TYPE, "Description");
  ColumnPropertyInfoCache DESTINATIONID_PROP =
    new ColumnPropertyInfoCache(TYPE, "DestinationID");
  ColumnPropertyInfoCache DUPLICATECOUNT_PROP =
    new ColumnPropertyInfoCache(TYPE, "DuplicateCount");
  /**
   * ErrorCategory is a typekey rather than a plain column, so it gets a typekey descriptor and its
   * accessors use the ErrorCategory type instead of a string or number.
   */
  TypekeyPropertyInfoCache ERRORCATEGORY_PROP =
    new TypekeyPropertyInfoCache(TYPE, "ErrorCategory");
  ColumnPropertyInfoCache ERRORDESCRIPTION_PROP =
    new ColumnPropertyInfoCache(TYPE, "ErrorDescription");
  ColumnPropertyInfoCache EVENTNAME_PROP =
    new ColumnPropertyInfoCache(TYPE, "EventName");
  ColumnPropertyInfoCache EVENTROOTKEY_PROP =
    new ColumnPropertyInfoCache(TYPE, "EventRootKey");
  ColumnPropertyInfoCache ID_PROP =
    new ColumnPropertyInfoCache(TYPE, "ID");
  ColumnPropertyInfoCache KEYMAP_PROP =
    new ColumnPropertyInfoCache(TYPE, "KeyMap");
  ColumnPropertyInfoCache LATEBOUND_PROP =
    new ColumnPropertyInfoCache(TYPE, "LateBound");
  ColumnPropertyInfoCache LOCKINGCOLUMN_PROP =
    new ColumnPropertyInfoCache(TYPE, "LockingColumn");
  ColumnPropertyInfoCache MESSAGECODE_PROP =
    new ColumnPropertyInfoCache(TYPE, "MessageCode");
  ColumnPropertyInfoCache OBJECTKEY_PROP =
    new ColumnPropertyInfoCache(TYPE, "ObjectKey");
  ColumnPropertyInfoCache OPTIONALINT_PROP =
    new ColumnPropertyInfoCache(TYPE, "OptionalInt");
  ColumnPropertyInfoCache OPTIONALMONEY_PROP =
    new ColumnPropertyInfoCache(TYPE, "OptionalMoney");
  ColumnPropertyInfoCache OPTIONALSTRING_PROP =
    new ColumnPropertyInfoCache(TYPE, "OptionalString");
  ColumnPropertyInfoCache PAYLOAD_PROP =
    new ColumnPropertyInfoCache(TYPE, "Payload");
  ColumnPropertyInfoCache RETRYCOUNT_PROP =
    new ColumnPropertyInfoCache(TYPE, "RetryCount");
  ColumnPropertyInfoCache RETRYTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "RetryTime");
  ColumnPropertyInfoCache SENDLOCKTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "SendLockTime");
  ColumnPropertyInfoCache SENDLOCKEDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "SendLockedTime");
  ColumnPropertyInfoCache SENDORDER_PROP =
    new ColumnPropertyInfoCache(TYPE, "SendOrder");
  ColumnPropertyInfoCache SENDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "SendTime");
  ColumnPropertyInfoCache SENDERREFID_PROP =
    new ColumnPropertyInfoCache(TYPE, "SenderRefID");
  ColumnPropertyInfoCache STATUS_PROP =
    new ColumnPropertyInfoCache(TYPE, "Status");
  /**
   * User is a link to another entity, so it gets a link descriptor; the accessors at the end
   * expose it both as a Key and as a UserBase bean.
   */
  LinkPropertyInfoCache USER_PROP =
    new LinkPropertyInfoCache(TYPE, "User");

  /**
   * All accessors use wrapper types such as Integer, Boolean and Date rather than primitives, so a
   * caller that unboxes a result should be ready for null.
   */
  String getAckCode();
  void setAckCode(String value);

  Integer getAckCount();
  void setAckCount(Integer value);

  Date getAfterSendTime();
  void setAfterSendTime(Date value);

  Date getBeforeSendLockTime();
  void setBeforeSendLockTime(Date value);

  Date getBeforeSendLockedTime();
  void setBeforeSendLockedTime(Date value);

  Date getBeforeSendTime();
  void setBeforeSendTime(Date value);

  Date getCreationTime();
  void setCreationTime(Date value);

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
   * Uses the is prefix even though it returns a boxed Boolean rather than a primitive boolean.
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
   * Money is carried as BigDecimal, which keeps decimal amounts exact where a double would round
   * them.
   */
  BigDecimal getOptionalMoney();
  void setOptionalMoney(BigDecimal value);

  String getOptionalString();
  void setOptionalString(String value);

  String getPayload();
  void setPayload(String value);

  Integer getRetryCount();
  void setRetryCount(Integer value);

  Date getRetryTime();
  void setRetryTime(Date value);

  Date getSendLockTime();
  void setSendLockTime(Date value);

  Date getSendLockedTime();
  void setSendLockedTime(Date value);

  Integer getSendOrder();
  void setSendOrder(Integer value);

  Date getSendTime();
  void setSendTime(Date value);

  String getSenderRefID();
  void setSenderRefID(String value);

  Integer getStatus();
  void setStatus(Integer value);

  /**
   * This Key pair and the UserBase pair below both address the single User link, one by identifier
   * and one by bean.
   */
  Key getUserID();
  void setUserID(Key value);

  UserBase getUser();
  void setUser(UserBase value);
  void mergeImportedUser(UserBase value);

}

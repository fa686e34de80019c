/*
 * Describes the Message entity as an interface that adds send, retry, error and acknowledgement
 * accessors to the Editable contract and MessagePublicMethods. TYPE is resolved by the name
 * "entity.Message". Thirteen column references are keyed by column name for code that needs
 * property metadata rather than a value. Many accessors have no matching _PROP constant and are
 * reached only through their methods.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Message entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Message extends Editable, com.elnovio.pl.domain.messaging.MessagePublicMethods {
  /**
   * TYPE must stay first: each _PROP reference below is constructed from it, and static interface
   * fields initialize in textual order.
   */
  EntityTypeReference<Message> TYPE = new EntityIntrinsicTypeReference<Message>("entity.Message");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> BOUND_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Bound");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CREATIONTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "CreationTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> DESTINATIONID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "DestinationID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORCATEGORY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorCategory");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ERRORDESCRIPTION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ErrorDescription");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> EVENTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EventName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETRYCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetryCount");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> RETRYTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "RetryTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDERREFID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SenderRefID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendOrder");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> SENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SendTime");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STATUS_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Status");

  /**
   * AckCount, Description, KeyMap, Payload, MessageCode and the Optional values have no _PROP
   * constant. They are reached only through these accessors.
   */
  Integer getAckCount();

  String getDescription();

  Integer getDestinationID();

  Integer getDuplicateCount();

  String getErrorDescription();

  String getEventName();

  String getKeyMap();

  String getMessageCode();

  String getObjectKey();

  Integer getOptionalInt();

  java.math.BigDecimal getOptionalMoney();

  String getOptionalString();

  String getPayload();

  Integer getRetryCount();

  java.util.Date getRetryTime();

  Integer getSendOrder();

  java.util.Date getSendTime();

  String getSenderRefID();

  /**
   * Status is a primitive int both here and in setStatus, so an unset status cannot surface as
   * null through this interface.
   */
  int getStatus();

  String getTraceabilityID();

  /**
   * Reads as a nullable Boolean, but setBound takes a primitive boolean. Callers therefore cannot
   * put null back through setBound. setLateBound is the setter here that takes a Boolean.
   */
  Boolean isBound();

  void setAckCode(String value);

  void setBound(boolean value);

  /**
   * Accepts any Object, although getDescription returns String. setSenderRefID widens its String
   * getter to Object in the same way.
   */
  void setDescription(Object value);

  void setLateBound(Boolean value);

  void setPayload(String value);

  void setTraceabilityID(String value);

  void setSenderRefID(Object value);

  void setUser(User value);

  void setAckCount(Integer value);

  /**
   * AfterSendTime, the BeforeSend lock and send times, CreationTime, QueryTime and the SendLock
   * times are write-only through this interface. RetryTime and SendTime are the only time values
   * with getters here.
   */
  void setAfterSendTime(java.util.Date value);

  void setBeforeSendLockTime(java.util.Date value);

  void setBeforeSendLockedTime(java.util.Date value);

  void setBeforeSendTime(java.util.Date value);

  void setCreationTime(java.util.Date value);

  void setDestinationID(Integer value);

  void setDuplicateCount(Integer value);

  /**
   * Takes the ErrorCategory typekey, but no getter for it is declared. Only the error description
   * can be read back through this interface.
   */
  void setErrorCategory(typekey.ErrorCategory value);

  void setEventName(String value);

  void setEventRootKey(String value);

  void setKeyMap(String value);

  void setObjectKey(String value);

  void setQueryTime(java.util.Date value);

  void setRetryCount(Integer value);

  void setRetryTime(java.util.Date value);

  void setSendLockTime(java.util.Date value);

  void setSendLockedTime(java.util.Date value);

  void setSendOrder(Integer value);

  void setSendTime(java.util.Date value);

  void setStatus(int value);

  /**
   * Sets the user by Key. setUser above takes the User entity itself.
   */
  void setUserID(gw.pl.persistence.core.Key value);
}

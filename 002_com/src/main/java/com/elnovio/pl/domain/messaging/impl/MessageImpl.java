/*
 * Implements the message envelope: its status transitions, its ack, duplicate and retry counters,
 * and a name-to-key map stored as the KeyMap string. The map is parsed from KeyMap on first use,
 * cached in marker, and serialized back after each put. Reporting methods move a pending message
 * to a new status and throw if it is not pending. retry either resets this message or copies it
 * into a new one and relinks the originating workflow. When a non-active message is updated,
 * beforeUpdate copies it into a MessageHistory, advances the owning workflow, and removes the
 * message.
 */
package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.domain.messaging.gen.MessageStub;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.integration.messaging.MarkerKeyMap;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLLoggerCategory;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.ITypeInfo;
import entity.User;
import gw.pl.messaging.MessageStatus;
import entity.Message;
import entity.MessageHistory;
import typekey.ErrorCategory;
import gw.pl.persistence.core.Key;
import entity.KeyableBean;
import gw.pl.util.StaticInt;
import entity.Workflow;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Message is the message envelope
 *
 */
public abstract class MessageImpl extends MessageStub
                                                implements UpdateCallback, MessageInternal {
  
  //lazy unmarshalled from keymap
  private MarkerKeyMap marker = new MarkerKeyMap();

  /**
   * Stays false until getResolvedKeyMap first parses KeyMap into marker; after that the cached
   * marker is used and saveKeyMap writes it back.
   */
  private boolean isRestoredFromMessage = false;
  
  /**
   * Sets the starting status and zeroed counters, then records the current user's ID as the
   * message's user.
   */
  public void initNew() {
    initFields();
    setUserID(PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  public void beforeUpdate()
  {
    // Active messages, and messages already removed in this bundle, are left alone; any other
    // update archives and removes the message.
    if (MessageStatus.isActive(this.getStatus()) || getBundle().getRemovedBeans().contains(this)) {
      return;
    }

    // The history row is created in this message's bundle, so it is committed together with the
    // removal below.
    MessageHistory messageHist = (MessageHistory)MessageHistory.TYPE.newInstance(getBundle());

    InternalMethods.asMessageHistoryInternal(messageHist).setOrigMsgId(getID().getValue());

    // Only status 10 also records an ack time, taken from the system clock.
    if (getStatus().intValue() == 10) {
      InternalMethods.asMessageHistoryInternal(messageHist).setAckedTime(
        PLDependencies.getSystemClock().getDateTime());
    }

    ITypeInfo messageHistoryTypeInfo =
        MessageHistory.TYPE.get().getTypeInfo();

    IEntityTypeInternal messageType = (IEntityTypeInternal)
                                      Message.TYPE.get();
    // Each data-model property of Message is copied by name into the history row, except the
    // fields that QPlexor.skipCopyMessageField excludes.
    Iterator i = messageType.getDMFileProperties();
    // Need to check type for foreign entity references
    // since we have to convert from a data model type
    // to ids stored as a soft entity reference.
    while (i.hasNext()) {
      String name =
              ((IEntityPropertyInfo) i.next()).getName();
      if (QPlexor.skipCopyMessageField(name))
      {
        continue;
      }
      Object fieldValue =  getFieldValue(name);
      IDataType messageHistoryDataType = (IDataType) DataTypes.get(
          messageHistoryTypeInfo.getProperty(name));
      // When a field holds a bean and the history column of the same name is a soft entity
      // reference, the bean's numeric ID value is stored instead of the bean.
      if ((fieldValue instanceof KeyableBean) && (messageHistoryDataType!= null) &&
          PLDataTypes.softentityreference().getName().equals(messageHistoryDataType.getName())) {
        fieldValue = ((KeyableBean)fieldValue).getID().getValue();
      }
      messageHist.setFieldValue(name,
          fieldValue);
    }
    // retry() sets status 12 on a message it has replaced and points the workflow at the copy, so
    // the workflow is not advanced for it.
    if (getStatus().intValue() != 12) {
      //Handle the case when a user is retrying the message from the ui
      Workflow workflow = findOriginatingWorkflow();
      if (workflow != null) {
        //Ok finally advance the workflow
        workflow = getBundle().add(workflow);
        InternalMethods.asWorkflowInternal(workflow).setMessage(null);
        InternalMethods.asWorkflowInternal(workflow).setMessageHistory(messageHist);
        workflow.advance();
      }
    }

    remove();
  }


  public void initFields() {
    // Starting state: status 1, all counters zero, and no ack code or error description.
    setStatus(StaticInt.get(1));

    setAckCount(StaticInt.get(0));
    setDuplicateCount(StaticInt.get(0));
    setRetryCount(StaticInt.get(0));
    setAckCode(null);
    setErrorDescription(null);
  }

  /**
     * Get the primary entity associated with this message.
     * @return the primary bean associated with this message.
     */
  public KeyableBean getPrimaryObject() {
    Key objectKey = getPrimaryObjectKey();
    // The key comes from the destination's primary object column; a null key gives null without
    // touching the bundle.
    return objectKey == null ? null : getBundle().loadBean(objectKey);
  }

  /*
  * Convenience method to unmarshall the root entity from its string key
  */
  public KeyableBean getMessageRoot() {
    String str = getObjectKey();
    if (str == null) {
      return null;
    }

    // The root is stored as an encoded key string; a null string or a key that fails to decode
    // both give null.
    Key objectKey = KeyUtil.decodeFromString(str);
    KeyableBean returnval =  objectKey == null ? null : getBundle().loadBean(objectKey);
    return returnval;
  }

  public void setMessageRoot(KeyableBean root) {
    // A null root is ignored and leaves any existing object key in place.
    if (root != null) {
      setObjectKey(KeyUtil.encodeToString(root.getID()));
    }
  }

  public KeyableBean getEntityByName(String name) {
    Key key = getResolvedKeyMap().get(name);
    return key == null ? null : (KeyableBean)getBundle().loadBean(key);
  }

  /**
   * Synchronized like getResolvedKeyMap; a null bean is skipped, otherwise the ID is stored and
   * the whole map is written back to KeyMap.
   */
  public synchronized void putEntityByName(String name, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().put(name, bean.getID());
      saveKeyMap();
    }
  }

  public Set getEntityNames() {
    MarkerKeyMap keyMap = getResolvedKeyMap();
    return keyMap.keySet();
  }

  public void rekeyKeyMap(Rekey[] rekeys) {
    // Works on a fresh parse of the stored KeyMap string rather than the cached marker, and writes
    // the rekeyed map back.
    MarkerKeyMap keyMap = MarkerKeyMap.fromString(getKeyMap());
    keyMap.rekey(rekeys);
    this.setKeyMap(keyMap.toString());
  }

  public boolean isActive() {
    return MessageStatus.isActive(getStatus());
  }

  /**
   * @return true when in a state where a user can
   * request a message retry.
   */
  public boolean isRetryable() {
    return MessageStatus.isRetryable(getStatus());
  }

  public void reportAck() {
    // The ack count is incremented before the status check, and a pending message moves to status
    // 10.
    setAckCount(StaticInt.inc(getAckCount()));

    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(10));
    }
    else {
      // this should never occur
      throw new IllegalStateException("Attempt to ack message not in pending ack, send, or retry state;"
          + " state is: " + getStatus());
    }
  }

  public void reportDuplicate() {
    setDuplicateCount(StaticInt.inc(getDuplicateCount()));
  }

  public void reportError() {
    reportError((ErrorCategory) null);
  }

  public void reportError(ErrorCategory category) {
    setAckCount(StaticInt.inc(getAckCount()));

    // An existing error category is replaced only by a non-null one; a pending message moves to
    // status 4.
    if (category != null) {
      setErrorCategory(category);
    }

    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(4));
    }
    else {
      // this should never occur
      throw new IllegalStateException("Attempt to report error on message not in pending ack, send, or retry "
          + " state; state is: " + getStatus());
    }
  }

  public void reportError(final Date retryTime) {
    reportError();

    // A null retry time only records the error; otherwise the time is stored and QPlexor creates a
    // retry task for this message's ID.
    if (retryTime != null) {
      setRetryTime(retryTime);

      PLDependencies.getQPlexor().createRetryTask(getID().getValue(), retryTime);
    }
  }

  public void reportNonRetryableError() {
    // Like reportError, but a pending message moves to status 3 instead of 4.
    setAckCount(StaticInt.inc(getAckCount()));

    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(3));
    }
    else {
      // this should never occur
      throw new IllegalStateException("Attempt to report error on message not in pending ack, send, or retry"
          + " state; state is: " + getStatus());
    }
  }

  /**
     * Mark the message as skipped.
     */
  public void skip() {
    if (MessageStatus.isActive(getStatus())) {
      
      PLLoggerCategory.MESSAGING_MESSAGE.info(
          "On destination #" + this.getDestinationID()
          + " message #" + this.getID() + " ref '" + this.getSenderRefID() + "'" 
          + " requested skipped by " + getUserName());
      
      // An active message in an error status becomes 11 and any other active message becomes 13;
      // inactive messages throw.
      if (MessageStatus.isError(getStatus())) {
        setStatus(StaticInt.get(11));
      }
      else {
        setStatus(StaticInt.get(13));
      }
    }
    else {
      // this should never occur
      throw new IllegalStateException("Attempt to skip message not in active state;"
          + " state is: " + getStatus());
    }
  }
  
  // get the name of the user who took some action
  private String getUserName() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    // A missing current user is logged as "<unknown>".
    return (user == null ? "<unknown>" : user.getCredential().getUserName());
  }

  /**
   * Retry the message.
   *
   * @return the retried message, which is either "this"
   * (when the retry occurs prior to sending) or the new message
   * (when the retry occurs after sending)
   */
  public Message retry() {
    Message retval;
    switch (getStatus()) {
    // In status 2 the message is reset in place and returned itself.
    case 2:
      // omit logging here
      prepareForRetry();
      retval = this;
      break;
    case 4:
      PLLoggerCategory.MESSAGING_MESSAGE.info(
          "On destination #" + this.getDestinationID()
          + " message #" + this.getID() + " ref '" + this.getSenderRefID() + "'" 
          + " requested retry by " + getUserName());
      
      // Copy the old message into a new one that is
      // prepared for retry, and point the originating
      // workflow at the new message
      MessageImpl newMessage = (MessageImpl)createNewBeanFromData(getBundle(),
                                                                  true);
      setStatus(StaticInt.get(12));
      newMessage.prepareForRetry();

      // The copy gets a new sender reference later, and its error text is cleared here because
      // prepareForRetry does not clear it.
      newMessage.setSenderRefID(null);
      newMessage.setErrorDescription(null);

      Workflow workflow = findOriginatingWorkflow();
      if (workflow != null) {
        workflow = getBundle().add(workflow);
        // The workflow that owned this message is pointed at the copy, so the copy is the one its
        // later archiving advances.
        InternalMethods.asWorkflowInternal(workflow).setMessage(newMessage);
      }
      retval = newMessage;
      break;
    default:
      // this should never occur
      throw new IllegalStateException("Attempt to retry message not in pending ack or retryable error state;"
          + " state is: " + getStatus());
    }
    
    return retval;
  }

  public void putEntityByUniqueName(String namePrefix, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().putUnique(namePrefix, bean.getID());
      saveKeyMap();
    }
  }

  /**
   * Resets to status 1 with zeroed ack and duplicate counts and late binding off; the retry count
   * goes up by one, for example from 2 to 3.
   */
  private void prepareForRetry() {
    setStatus(StaticInt.get(1));

    setAckCount(StaticInt.get(0));
    setDuplicateCount(StaticInt.get(0));
    setLateBound(Boolean.FALSE);
    setRetryCount(StaticInt.inc(getRetryCount()));
  }

  private Workflow findOriginatingWorkflow() {
        Query q = new QueryImpl<>(Workflow.TYPE.get());
        // Finds the workflow whose message link is this message's ID, bypassing the global cache;
        // getOnlyResult expects at most one match.
        q.getPrimaryTableObject().getRestriction().compareEquals(
                Workflow.MESSAGE_PROP.get(), getID(), true);
        IQueryBeanResult processor = q.getProcessor();
        processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
        //Only one workflow should be the owner of this message
        return (Workflow) processor.getOnlyResult();
  }

  private synchronized MarkerKeyMap getResolvedKeyMap() {
    // Parses KeyMap once; later edits to KeyMap made outside saveKeyMap, such as by rekeyKeyMap,
    // are not re-read into marker.
    if (!isRestoredFromMessage)       {
      marker =  MarkerKeyMap.fromString(getKeyMap());
      isRestoredFromMessage = true;
    }

    return marker;
  }

  private void saveKeyMap() {
    // Serializes the cached marker; both put methods resolve the map before calling this, so
    // KeyMap is never overwritten with an unparsed default.
    setKeyMap(marker.toString());
  }


  /**
     * Truncate the error description according to the column's length constraint
     */
  public void setErrorDescription(String value) {
    IColumnPropertyInfo propertyInfo = ERRORDESCRIPTION_PROP.get();
    // The maximum length comes from the column's constrained data type; a null length or a null
    // value is stored unchanged.
    Integer size = DataTypes.get(propertyInfo).asConstrainedDataType().getLength(this, propertyInfo);

    if (size != null && value != null &&
        value.length() > size.intValue()) {
      // With a length of 10, a 14-character value such as "abcdefghijklmn" is stored as
      // "abcdefghij".
      value = value.substring(0, size.intValue());
    }

    super.setErrorDescription(value);
  }

  public Key getPrimaryObjectKey() {
    // The column is chosen by destination ID; no column, or an empty link value, gives a null key,
    // otherwise the linked bean's ID is returned.
    ILinkPropertyInfo column = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(this.getDestinationID().intValue());

    if (column == null) {
      return null;
    }
    else {
      Object value = column.getAccessor().getValue(this);
      return value == null ? null : ((KeyableBean) value).getID();
    }
  }
}

package com.elnovio.pl.domain.messaging.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.pl.domain.messaging.MessagePublicMethods;
import com.elnovio.pl.logging.PLLoggingMarker;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.integration.messaging.MarkerKeyMap;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Message;
import entity.MessageHistory;
import entity.User;
import entity.Workflow;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.system.PLLoggerCategory;
import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityTypeInfo;
import gw.entity.ILinkPropertyInfo;
import gw.pl.logging.LogMessageParams;
import gw.pl.messaging.MessageStatus;
import gw.pl.persistence.core.Key;
import gw.pl.util.StaticInt;

import java.util.Date;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import typekey.ErrorCategory;

public class MessageImpl extends AbstractKeyableBeanProxy implements UpdateCallback, MessageInternalMethods, MessagePublicMethods {

  public MessageImpl(Message owner) {
    super(owner);
  }

  protected Message getOwner() {
    return (Message) super.getOwner();
  }

  private MarkerKeyMap marker = new MarkerKeyMap();

  private boolean isRestoredFromMessage = false;

  public void initNew() {
    initFields();
    InternalMethods.asMessageInternal(getOwner()).setUserID(PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  public void beforeUpdate() {
    // Runs only once the status has left the active set and the owner is not already queued for
    // removal, so a message is archived and removed at most once per bundle.
    if (!MessageStatus.isActive(getStatus()) && !getBundle().getRemovedBeans().contains(getOwner())) {
      MessageHistory messageHist = createMessageHistory();
      // Status 12 is what retry() sets on a message it replaced; that workflow was already pointed
      // at the replacement, so it must not be advanced here.
      if (getOwner().getStatus() != 12) {
        Workflow workflow = findOriginatingWorkflow();
        if (workflow != null) {
          // The workflow is added to this bundle before its fields are changed; the link moves
          // from the message to its history record, which may be null when history is disabled.
          workflow = getOwner().getBundle().add(workflow);
          InternalMethods.asWorkflowInternal(workflow).setMessage(null);
          InternalMethods.asWorkflowInternal(workflow).setMessageHistory(messageHist);
          workflow.advance();
        }
      }
      // The message row is removed only after the history and workflow are updated from its
      // current field values.
      getOwner().remove();
    }
  }

  /**
   * Returns null when history is disabled for the destination; callers must accept a null history.
   */
  MessageHistory createMessageHistory() {
    // Create history object
    if (PLDependencies.getMessagingConfiguration().isHistoryDisabled(getDestinationID())) {
      return null;
    }
    MessageHistory messageHist = new MessageHistory(getBundle());
    InternalMethods.asMessageHistoryInternal(messageHist).setOrigMsgId(getID().getValue());
    // Traceability Id, may not exist
    java.util.Optional.ofNullable(getOwner().getTraceabilityID()).ifPresent(messageHist::setTraceabilityID);
    // Ack Time is only set if the message was acked
    if (getStatus() == 10) {
      InternalMethods.asMessageHistoryInternal(messageHist).setAckedTime(PLDependencies.getSystemClock().getDateTime());
    }
    // Copy all file data members
    IEntityTypeInfo messageHistoryTypeInfo = MessageHistory.TYPE.get().getTypeInfo_Entity();
    Iterator<IEntityPropInfoInternal> i = InternalMethods.asIEntityTypeInternal(Message.TYPE.get()).getDMFileProperties();
    while (i.hasNext()) {
      String name = i.next().getName();
      if (!QPlexor.skipCopyMessageField(name)) {
        Object fieldValue = getOwner().getFieldValue(name);
        IDataType messageHistoryDataType = DataTypes.get(messageHistoryTypeInfo.getProperty(name));
        // A history field typed as a soft entity reference stores the bean's ID value, not the
        // bean.
        if (fieldValue instanceof KeyableBean && messageHistoryDataType != null &&
                PLDataTypes.softentityreference().getName().equals(messageHistoryDataType.getName())) {
          fieldValue = ((KeyableBean) fieldValue).getID().getValue();
        }
        messageHist.setFieldValue(name, fieldValue);
      }
    }
    return messageHist;
  }

  public void initFields() {
    InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(1));
    InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.get(0));
    InternalMethods.asMessageInternal(getOwner()).setDuplicateCount(StaticInt.get(0));
    InternalMethods.asMessageInternal(getOwner()).setRetryCount(StaticInt.get(0));
    getOwner().setAckCode(null);
    getOwner().setErrorDescription(null);
    getOwner().setBound(false);
  }

  /**
   * @return the primary object of this message, or null if there is none
   */
  public KeyableBean getPrimaryObject() {
    final Key objectKey = getOwner().getPrimaryObjectKey();
    if (objectKey == null) {
      return null;
    }

    return getOwner().getBundle().loadBean(objectKey);
  }

  /**
   * @return the root entity of this message, or null if there is none
   */
  public KeyableBean getMessageRoot() {
    String str = getOwner().getObjectKey();
    if (str == null) {
      return null;
    }
    final Key objectKey = KeyUtil.decodeFromString(str);
    // A stored string that does not decode to a key is treated as no root.
    if (objectKey == null) {
      return null;
    }

    return getOwner().getBundle().loadBean(objectKey);
  }

  /**
   * sets the root of the message
   */
  public void setMessageRoot(KeyableBean root) {
    // A null root leaves any existing object key unchanged.
    if (root != null) {
      InternalMethods.asMessageInternal(getOwner()).setObjectKey(KeyUtil.encodeToString(root.getID()));
    }
  }

  public KeyableBean getEntityByName(String name) {
    // Keys come from the lazily restored map; a name never stored yields null.
    final Key objectKey = getResolvedKeyMap().get(name);
    if (objectKey == null) {
      return null;
    }

    return getOwner().getBundle().loadBean(objectKey);
  }

  /**
   * Synchronized on this instance, like getResolvedKeyMap(), so both touch the shared map one at a
   * time.
   */
  public synchronized void putEntityByName(String name, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().put(name, bean.getID());
      saveKeyMap();
    }
  }

  @Override
  public Set getEntityNames() {
    MarkerKeyMap keyMap = getResolvedKeyMap();
    return keyMap.keySet();
  }

  /**
   * Updates the KeyMap for the message payload, replacing old keys with new ones.
   */
  public void rekeyKeyMap(Rekey[] rekeys) {
    // Works on the stored key map string, not on the cached map.
    MarkerKeyMap map = MarkerKeyMap.fromString(getOwner().getKeyMap());
    map.rekey(rekeys);
    InternalMethods.asMessageInternal(getOwner()).setKeyMap(map.toString());
  }

  /**
   * Test whether message is in a non-terminal (i.e. active) state
   */
  public boolean isActive() {
    return MessageStatus.isActive(getOwner().getStatus());
  }

  /**
   * Test whether message is in a state that it may be retried
   */
  public boolean isRetryable() {
    return MessageStatus.isRetryable(getOwner().getStatus());
  }

  /**
   * Report acknowledgement receipt of the message which was sent.
   */
  public void reportAck() {
    // The ack count is increased before the state check, so it changes even when the call then
    // throws.
    InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.inc(getOwner().getAckCount()));

    if (MessageStatus.isPending(getOwner().getStatus())) {
      InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(10));

      PLLoggerCategory.MESSAGING_KPI.info( //
          PLLoggingMarker.MESSAGE_ACK_RECEIVED, //
          "Message ack received {}", //
          LogMessageParams.create() //
              .put("messageId", getOwner().getID().toString()) //
              .put("currentTime", System.currentTimeMillis()) //
      );
    } else {
      throw new IllegalStateException(
          "Attempt to ack message not in pending ack, send, or retry state; state is: " + getOwner().getStatus());
    }
  }

  /**
   * Report receipt of a duplicate ack for the message
   */
  public void reportDuplicate() {
    InternalMethods.asMessageInternal(getOwner()).setDuplicateCount(StaticInt.inc(getOwner().getDuplicateCount()));
  }

  /**
   * Report an error when sending a message
   */
  public void reportError() {
    // Goes through the owner so the category overload that is actually bound is used.
    getOwner().reportError((ErrorCategory) null);
  }

  /**
   * Report an error when sending a message with a given error category
   */
  public void reportError(ErrorCategory category) {
    InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.inc(getOwner().getAckCount()));

    // Set the error category
    if (category != null) {
      InternalMethods.asMessageInternal(getOwner()).setErrorCategory(category);
    }

    // If the message was waiting for ack, set the status accordingly
    if (MessageStatus.isPending(getOwner().getStatus())) {
      // Any pending state moves to status 4; a non-pending state throws instead.
      InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(4));
    } else {
      throw new IllegalStateException(
          "Attempt to report error on message not in pending ack, send, or retry  state; state is: " + getOwner()
              .getStatus());
    }
  }

  /**
   * Report an error when sending a message and indicate when the message
   * should be retried.
   */
  public void reportError(Date retryTime) {
    // The status is set to 4 before a retry time is recorded, unlike the two-argument overload.
    getOwner().reportError();

    // If requested set the next retry time and create a retry task
    if (retryTime != null) {
      InternalMethods.asMessageInternal(getOwner()).setRetryTime(retryTime);
      PLDependencies.getQPlexor().createRetryTask(getOwner().getID().getValue(), retryTime);
    }
  }

  /**
   * Report an error when sending a message, with a given error category, and
   * indicate when the message should be retried. If no retry time is provided,
   * then the message is put in error state.
   *
   * @param retryTime the time at which the message should be retried
   * @param category  the error category
   */
  public void reportError(Date retryTime, ErrorCategory category) {
    // Unlike reportError(Date), a non-null retry time here leaves the status unchanged and only
    // schedules a retry; status 4 is set only when retryTime is null.
    if (MessageStatus.isPending(getOwner().getStatus())) {
      InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.inc(getOwner().getAckCount()));
      // The category is set even when null, clearing any earlier category.
      InternalMethods.asMessageInternal(getOwner()).setErrorCategory(category);
      if (retryTime != null) {
        InternalMethods.asMessageInternal(getOwner()).setRetryTime(retryTime);
        PLDependencies.getQPlexor().createRetryTask(getOwner().getID().getValue(), retryTime);
      } else {
        InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(4));
      }
    } else {
      throw new IllegalStateException(
          "Attempt to report error on message not in pending ack, send, or retry  state; state is: " + getOwner()
              .getStatus());
    }
  }

  /**
   * Report a non-retryable error when sending a message
   */
  public void reportNonRetryableError() {
    InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.inc(getOwner().getAckCount()));

    // If the message was waiting for ack, set the status accordingly
    if (MessageStatus.isPending(getOwner().getStatus())) {
      InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(3));
    } else {
      throw new IllegalStateException(
          "Attempt to report error on message not in pending ack, send, or retry state; state is: " + getOwner()
              .getStatus());
    }
  }

  /**
   * Skip the message.
   */
  public void skip() {
    if (MessageStatus.isActive(getStatus())) {
      PLLoggerCategory.MESSAGING_MESSAGE.info(
          "On destination #" + getDestinationID() + " message #" + getID() + " ref '" + getSenderRefID()
              + "' requested skipped by " + getUserName());
      // Error states go to 11 through the local setter; other active states go to 13.
      if (MessageStatus.isError(getStatus())) {
        setStatus(StaticInt.get(11));
      } else {
        InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(13));
      }
    } else {
      throw new IllegalStateException("Attempt to skip message not in active state; state is: " + getOwner().getStatus());
    }
  }

  private String getUserName() {
    User user = PLDependencies.getCommonDependencies().getCurrentUser();

    // A missing current user shows as "<unknown>" in the log rather than failing.
    return user == null ? "<unknown>" : user.getCredential().getUserName();
  }

  /**
   * If current state is pending ack, prepare the message for retry.  If current state is retryable error, create a
   * replacement message with a snapshot of the data and new state, and point the originating workflow to the new message.
   */
  public Message retry() {
    final Message retval;
    switch (getOwner().getStatus()) {
      // A message in status 2 is reused in place; no new row is created.
      case 2:
        prepareForRetry();
        retval = getOwner();
        break;
      case 4: {
        PLLoggerCategory.MESSAGING_MESSAGE.info("On destination #" + getDestinationID() + " message #" + getID()
            + " ref '" + getSenderRefID()
            + "' requested retry by " + getUserName());
        // The replacement is built from this message's data; this one is then set to 12 so
        // beforeUpdate() leaves the workflow to the replacement.
        Message newMessage = (Message) createNewBeanFromData(getBundle(), true);
        setStatus(StaticInt.get(12));
        InternalMethods.asMessageInternal(newMessage).prepareForRetry();
        // The sender reference and error text are cleared on the copy so the retried send starts
        // without them.
        newMessage.setSenderRefID(null);
        newMessage.setErrorDescription(null);
        Workflow workflow = findOriginatingWorkflow();
        if (workflow != null) {
          workflow = getOwner().getBundle().add(workflow);
          // Points the originating workflow at the replacement so it follows the new send.
          InternalMethods.asWorkflowInternal(workflow).setMessage(newMessage);
        }
        retval = newMessage;
      }
      break;
      default:
        throw new IllegalStateException(
            "Attempt to retry message not in pending ack or retryable error state; state is: " + getOwner()
                .getStatus());
    }

    return retval;
  }

  public synchronized void putEntityByUniqueName(String namePrefix, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().putUnique(namePrefix, bean.getID());
      saveKeyMap();
    }
  }

  /**
   * Counters restart for a new attempt while the retry count keeps the total; for example a retry
   * count of 2 becomes 3 and the ack count becomes 0.
   */
  public void prepareForRetry() {
    InternalMethods.asMessageInternal(getOwner()).setStatus(StaticInt.get(1));
    InternalMethods.asMessageInternal(getOwner()).setAckCount(StaticInt.get(0));
    InternalMethods.asMessageInternal(getOwner()).setDuplicateCount(StaticInt.get(0));
    getOwner().setLateBound(Boolean.FALSE);
    InternalMethods.asMessageInternal(getOwner()).setRetryCount(StaticInt.inc(getOwner().getRetryCount()));
  }

  private Workflow findOriginatingWorkflow() {
    Query q = new QueryImpl(Workflow.TYPE.get());
    // Matches workflows whose message link is this message's ID.
    q.getPrimaryTableObject().getRestriction().compareEquals(Workflow.MESSAGE_PROP.get(), getOwner().getID(), true);
    q.addHint(new SQLServerQueryPre2014CEHint());
    IQueryBeanResult processor = q.getProcessor();
    // Reads past the global cache so the current workflow row is used.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);

    // Expects at most one workflow per message; returns null when none matches.
    return (Workflow) processor.getAtMostOneRow();
  }

  private synchronized MarkerKeyMap getResolvedKeyMap() {
    // Parses the stored key map string only on first use; later calls return the same cached map.
    if (!isRestoredFromMessage) {
      marker = MarkerKeyMap.fromString(getOwner().getKeyMap());
      isRestoredFromMessage = true;
    }
    return marker;
  }

  private void saveKeyMap() {
    InternalMethods.asMessageInternal(getOwner()).setKeyMap(marker.toString());
  }

  @Override
  public void setErrorDescription(String value) {
    IColumnPropertyInfo propertyInfo = Message.ERRORDESCRIPTION_PROP.get();
    // The length comes from the column's constrained data type and may be null, which means no
    // truncation.
    Integer size = DataTypes.get(propertyInfo).asConstrainedDataType().getLength(getOwner(), propertyInfo);
    // Truncate the description to the column length
    if (size != null && value != null && value.length() > size.intValue()) {
      value = value.substring(0, size.intValue());
    }
    InternalMethods.asMessageInternal(getOwner()).setFieldValueForCodegen(Message.ERRORDESCRIPTION_PROP.get(), value);
  }

  /**
   * Get the primary object key from the destination's primary object column.
   */
  @Override
  public Key getPrimaryObjectKey() {
    ILinkPropertyInfo column = PLDependencies.getMessagingHelper().getPrimaryObjectColumn(getOwner().getDestinationID());
    // Destinations without a primary object column give no key.
    if (column == null) {
      return null;
    }

    Object value = column.getAccessor().getValue(getOwner());

    // A null link gives a null key rather than an error.
    return value == null ? null : ((KeyableBean) value).getID();
  }

  private Integer getStatus() {
    return getOwner().getStatus();
  }

  private Integer getDestinationID() {
    return getOwner().getDestinationID();
  }

  private void setStatus(Integer value) {
    InternalMethods.asMessageInternal(getOwner()).setStatus(value);
  }

  private String getSenderRefID() {
    return getOwner().getSenderRefID();
  }
}

package com.elnovio.pl.system.messaging.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.bundle.Rekey;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.integration.messaging.MarkerKeyMap;
import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.integration.messaging.dispatch.QPlexor;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.messaging.gen.MessageBaseStub;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;
import com.elnovio.pl.system.workflow.Workflow;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.datatype.DataTypes;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * An abstract representation of a Message record.
 */
public abstract class MessageBaseImpl extends MessageBaseStub implements MessageBase, UpdateCallback {

  /**
   * Working copy of the KeyMap field; getResolvedKeyMap replaces it with the parsed field value
   * once.
   */
  private MarkerKeyMap marker = new MarkerKeyMap();
  
  /**
   * Whether the marker map has been loaded from the value stored in the KeyMap field.
   */
  private boolean isRestoredFromMessage = false;

  /**
   * Initializes the fields and records the current user.
   */
  @Override
  public void initNew() {
    initFields();
    this.setUserID(PLDependencies.getCommonDependencies().getCurrentUserID());
  }

  @Override
  public void beforeUpdate() {
  // If this has moved from active state to a nonactive state, spawn a
  // MessageHistory to contain the data, then delete this, passing on the workflow if necessary.
    if (! MessageStatus.isActive(getStatus())) {
      // The history record joins this bundle, so it commits together with the removal below.
      MessageHistoryBase messageHist = MessageHistoryBase.TYPE.newInstance(getBundle());
      messageHist.setOrigMsgId(this.getId().getValue());

      if (10 == getStatus().intValue()) {
        messageHist.setAckedTime(PLDependencies.getSystemClock().getDateTime());
      }

      // Copies every MessageBase property by name, except those QPlexor.skipCopyMessageField
      // excludes.
      Iterator i = ((IEntityTypeInternal) MessageBase.TYPE.get()).getDMFileProperties();
      while (i.hasNext()) {
        IEntityPropertyInfo property = (IEntityPropertyInfo) i.next();
        String name = property.getName();
        if (! QPlexor.skipCopyMessageField(name)) {
          messageHist.setFieldValue(name, this.getFieldValue(name));
        }
      }

      // Hand the originating workflow over to the history record, except for status 12.
      if (getStatus().intValue() != 12) {
        Workflow workflow = findOriginatingWorkflow();
        if (workflow != null) {
          // The workflow is added to this bundle before it is changed.
          workflow = getBundle().add(workflow);
          workflow.setMessage(null);
          workflow.setMessageHistory(messageHist);
          workflow.advance();
        }
      }
      // Removal comes last, after the history record holds the copied values.
      remove();
    }
  }

  @Override
  public void initFields() {
    // prepareForRetry sets the same status and zero counters when a message is reset.
    setStatus(StaticInt.get(1));
    setAckCount(StaticInt.get(0));
    setDuplicateCount(StaticInt.get(0));
    setRetryCount(StaticInt.get(0));
    setAckCode(null);
    setErrorDescription(null);
  }

  /**
   * Get the primary object referenced by this message. The default implementation calls
   * {@link #getPrimaryObjectKey} to give subclasses freedom to implement it from specific
   * message fields.
   *
   * @return the object referenced by the primary object key, or null if there is none
   */
  @Override
  public KeyableBean getPrimaryObject() {
    Key objectKey = this.getPrimaryObjectKey();
    if (objectKey == null) {
      return null;
    }

    return this.getBundle().loadBean(objectKey);
  }

  /**
   * Get the root object, loaded from the key stored in the {@code ObjectKey} field.
   *
   * @return the root object, or null if there is no key
   */
  @Override
  public KeyableBean getMessageRoot() {
    Key objectKey = KeyUtil.decodeFromString(this.getObjectKey());
    if (objectKey == null) {
      return null;
    }

    return this.getBundle().loadBean(objectKey);
  }

  /**
   * Set the object key.
   *
   * @param root  the root object whose key is stored; ignored if null
   */
  @Override
  public void setMessageRoot(KeyableBean root) {
    // A null root leaves the existing ObjectKey unchanged.
    if (root != null) {
      this.setObjectKey(KeyUtil.encodeToString(root.getId()));
    }
  }

  /**
   * Get an entity in the message by its name/purpose.
   *
   * @param name the purpose of the entity
   * @return the fetched entity, or null if none is stored under that name
   * @see #putEntityByName
   */
  @Override
  public KeyableBean getEntityByName(String name) {
    Key objectKey = getResolvedKeyMap().get(name);
    if (objectKey == null) {
      return null;
    }

    return this.getBundle().loadBean(objectKey);
  }

  /**
   * Add an entity by its name/purpose to the message.
   *
   * @param name   the name of the entity
   * @param bean   the entity itself
   * @see #getEntityByName
   */
  @Override
  public synchronized void putEntityByName(String name, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().put(name, bean.getId());
      saveKeyMap();
    }
  }

  @Override
  public Set getEntityNames() {
    MarkerKeyMap keyMap = getResolvedKeyMap();
    return keyMap.keySet();
  }

  @Override
  public void rekeyKeyMap(Rekey[] rekeys) {
    // Parses the stored KeyMap field rather than the cached marker, and writes the result back.
    MarkerKeyMap map = MarkerKeyMap.fromString(getKeyMap());
    map.rekey(rekeys);
    setKeyMap(map.toString());
  }

  /**
   * Check if this message is active.
   *
   * @return true if active
   */
  @Override
  public boolean isActive() {
    return MessageStatus.isActive(getStatus());
  }

  /**
   * Check if this message is retryable.
   *
   * @return true if retryable
   */
  @Override
  public boolean isRetryable() {
    return MessageStatus.isRetryable(getStatus());
  }

  @Override
  public void reportAck() {
    // The ack count is raised before the state check, so it has already changed when the exception
    // is thrown.
    setAckCount(StaticInt.inc(getAckCount()));
    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(10));
    } else {
      final String msg = "Attempt to ack message not in pending ack, send, or retry state; state is: " + getStatus();
      throw new IllegalStateException(msg);
    }
  }

  @Override
  public void reportDuplicate() {
    setDuplicateCount(StaticInt.inc(getDuplicateCount()));
  }

  @Override
  public void reportError() {
    // The cast selects the ErrorCategory overload; a bare null would be ambiguous with
    // reportError(Date).
    this.reportError((ErrorCategory)null);
  }

  @Override
  public void reportError(ErrorCategory category) {
    setAckCount(StaticInt.inc(getAckCount()));
    if (category != null) {
      this.setErrorCategory(category);
    }
    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(4));
    } else {
      final String msg =
        "Attempt to report error on message not in pending ack, send, or retry  state; state is: " + getStatus();
      throw new IllegalStateException(msg);
    }
  }

  /**
   * Report a retryable error on this message, and a time at which to retry it.
   *
   * @param retryTime the time at which the retry trigger will fire
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public void reportError(Date retryTime) {
    reportError();
    // With a null retryTime only the error is recorded, and no retry task is created.
    if (retryTime != null) {
      setRetryTime(retryTime);
      PLDependencies.getQPlexor().createRetryTask(this.getId().getValue(), retryTime);
    }
  }

  @Override
  public void reportNonRetryableError() {
    setAckCount(StaticInt.inc(getAckCount()));
    if (MessageStatus.isPending(getStatus())) {
      setStatus(StaticInt.get(3));
    } else {
      final String msg =
        "Attempt to report error on message not in pending ack, send, or retry state; state is: " + getStatus();
      throw new IllegalStateException(msg);
    }
  }

  @Override
  public void skip() {
    // Error statuses go to 11, and other active statuses go to 13.
    if (MessageStatus.isActive(getStatus())) {
      if (MessageStatus.isError(getStatus())) {
        setStatus(StaticInt.get(11));
      } else {
        setStatus(StaticInt.get(13));
      }
    } else {
      final String msg = "Attempt to skip message not in active state; state is: " + getStatus();
      throw new IllegalStateException(msg);
    }
  }

  /**
   * Retries this message.
   * <p/>
   * In status 2 this message itself is reset for retry and returned.
   * In status 4 a new message is created from this message's data and reset for retry,
   * this message is moved to status 12, and a workflow that originated this message is
   * transferred to the new message.
   * Any other status throws an {@link IllegalStateException}.
   *
   * @return retryMessage the message to be retried
   */
  @Override
  public MessageBase retry() {
    MessageBase retval;
    // Switching on the Integer status unboxes it, so a null status throws NullPointerException.
    switch (getStatus()) {
    
      case 2:
        prepareForRetry();
        retval = this;
        break;

      case 4:
        MessageBaseImpl newMessage = (MessageBaseImpl) this.createNewBeanFromData(getBundle(), true);
        setStatus(StaticInt.get(12));

        // prepareForRetry resets the status copied from this message. It leaves SenderRefID and
        // ErrorDescription alone, so they are cleared here.
        newMessage.prepareForRetry();
        newMessage.setSenderRefID(null);
        newMessage.setErrorDescription(null);

        Workflow workflow = findOriginatingWorkflow();
        if (workflow != null) {
          workflow = getBundle().add(workflow);
          workflow.setMessage(newMessage);
        }

        retval = newMessage;
        break;

      default:
        final String msg = "Attempt to retry message not in pending ack or retryable error state; state is: " + getStatus();
        throw new IllegalStateException(msg);
    }

    return retval;
  }

  /**
   * Add an entity by its unique name/purpose to the message.
   *
   * @param namePrefix   the unique name prefix of the entity, will be appended by the KeyId to
   *                     make a unique name
   * @param bean         the entity itself
   */
  protected synchronized void putEntityByUniqueName(String namePrefix, KeyableBean bean) {
    if (bean != null) {
      getResolvedKeyMap().putUnique(namePrefix, bean.getId());
      saveKeyMap();
    }
  }

  private void prepareForRetry() {
    setStatus(StaticInt.get(1));
    setAckCount(StaticInt.get(0));
    setDuplicateCount(StaticInt.get(0));
    setLateBound(Boolean.FALSE);
    // RetryCount is raised rather than reset, so it counts retries across the chain of copies.
    setRetryCount(StaticInt.inc(getRetryCount()));
 }

  private Workflow findOriginatingWorkflow() {
    Query q = new QueryImpl(Workflow.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Workflow.MESSAGE_PROP.get(),
      this.getID(), true);
    IQueryBeanResult processor = q.getProcessor();
    // Bypasses the global cache so that the database's current link to this message is read.
    processor.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    return (Workflow) processor.getOnlyResult();
  }

  /**
   * Synchronized with putEntityByName so that parsing KeyMap and writing entries do not
   * interleave; the field is parsed only on the first call.
   */
  private synchronized MarkerKeyMap getResolvedKeyMap() {
    if (!isRestoredFromMessage) {
      marker = MarkerKeyMap.fromString(getKeyMap());
      isRestoredFromMessage = true;
    }
    return marker;
  }

  private void saveKeyMap() {
    setKeyMap(marker.toString());
  }

  @Override
  public void setErrorDescription(String value) {
    IColumnPropertyInfo propertyInfo = ERRORDESCRIPTION_PROP.get();
    Integer size =
        DataTypes.get(propertyInfo).asConstrainedDataType().getLength(this, propertyInfo);
    // Truncates to the column length, for example 300 characters into a 255 column keeps the first
    // 255; with no length, the value is stored whole.
    if( size != null && value != null && value.length() > size.intValue() ) {
        value = value.substring( 0, size.intValue() );
    }
    super.setErrorDescription( value );
  }
}

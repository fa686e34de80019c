/*
 * Applies acknowledgements, duplicate acknowledgements, skips and retries to stored messages
 * inside a database transaction. A caller builds a MessageUpdateBase subclass and passes it to
 * executeMessageUpdate, which runs it as a GWRunnable in a new bundle under the current user. Each
 * update's run locks and reloads its Message, or loads MessageHistory, through the current
 * session's bundle, and then changes that record. Every bundle used here gets commit options that
 * skip bean change events, pre-update rules, version conflict checks and validation. After the
 * run, callers read isUpdated and getOptionalFields to learn whether the record was found and what
 * its optional fields hold.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOptionInternalAccess;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.exception.DBLockNotFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.ScopedUserTransaction;

import entity.EventAware;
import entity.KeyableBean;
import entity.Message;
import entity.MessageHistory;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.CustomEvents;
import gw.api.webservice.messagingTools.FieldChangeValue;
import gw.api.webservice.messagingTools.FieldChanges;
import gw.api.webservice.messagingTools.FieldValue;
import gw.api.webservice.messagingTools.MessageOptionalFields;
import gw.pl.logging.LoggerCategory;
import gw.pl.persistence.core.Key;
import gw.pl.util.GWRunnable;
import gw.plugin.messaging.CommitException;

import java.math.BigDecimal;

public class AckHelper {

  /**
   * Runs the update in its own transaction as the current user. A TransactionException caused by
   * an IllegalArgumentException, such as an unknown object key or field in an ack's field changes,
   * is rethrown as that IllegalArgumentException. Any other cause is wrapped in a CommitException.
   * The profiler frame is popped in finally, so it is balanced on every path.
   */
  static void executeMessageUpdate(MessageUpdateBase update) throws CommitException, IllegalArgumentException {
    ProfilerFrame profilerFrame = Profiler.push( ProfilerTag.MESSAGING_EXECUTE_MESSAGE_UPDATE );
    try {
      executeMessageOperation(update, PLDependencies.getCommonDependencies().getCurrentUserID());
    } catch (TransactionException e) {
      Throwable t = e.getCause();
      if (t != null && t instanceof IllegalArgumentException) {
        throw(IllegalArgumentException) t;
      }
      throw new CommitException("Exception while executing message update", e);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }
  
  /**
   * Sets the commit options to maximize performance.  These settings are suitable for most
   * messaging-related operations.
   */
  public static void setCommitOptions(EntityBundleImpl bundle) {
    // Replaces any options already set on the bundle with a new set. Version conflict checking is
    // switched off, and validateNothing disables bundle validation on commit.
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnorePreUpdateRules(true);
    commitOptions.setIgnoreVersionConflicts(true);
    commitOptions.setValidationOption(BundleValidationOptionInternalAccess.FRIEND_ACCESSOR.access().validateNothing());
    bundle.setCommitOptions(commitOptions);
  }

  /**
   * Runs the operation as the system services user, because a null user falls through to that
   * default in the private overload.
   */
  static void executeMessageOperation(final GWRunnable operation) throws TransactionException {
    executeMessageOperation(operation, null);
  }

  /**
   * Builds a fresh bundle with the messaging commit options and executes the operation through a
   * ScopedUserTransaction as the given user.
   */
  private static void executeMessageOperation(final GWRunnable operation, Key transactionUser)
          throws TransactionException {
    if (transactionUser == null) {
      transactionUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    }
    final EntityBundleImpl commitBundle = new EntityBundleImpl();
    setCommitOptions(commitBundle);
    final ScopedUserTransaction tx = new ScopedUserTransaction(commitBundle, transactionUser, operation);
    ServerDependencies.getTransactionManager().execute(tx);
  }

  /**
   * Applies the messaging commit options to the current session's bundle before loading. It must
   * run inside an open session, because it reads the transaction manager's session.
   */
  static Message lockAndLoadMessage(long messageId, String whenExecuted) {
    setCommitOptions(ServerDependencies.getTransactionManager().getSession().getBundle());
    return lockAndLoadMessageWithCurrentBundleOptions(messageId, whenExecuted);
  }

  /**
   * Takes concurrent read locks on the message's primary object and then on the message itself,
   * always in that order. The primary object is locked only when a primary key exists and
   * LockPrimaryEntityDuringMessageHandling is on. Returns null when a DBLockNotFoundException is
   * raised, and callers then treat the update as not done.
   */
  static Message lockAndLoadMessageWithCurrentBundleOptions(long messageId, String whenExecuted) {
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    bundle.setBackingEntitySource(DatabaseDependencies.getEntitySource());
    try {
      Key messageKey = new Key(Message.TYPE.get(), messageId);
      Key primaryObjectKey = PLDependencies.getMessageFinder().getPrimaryObjectKey(messageKey);
      if (primaryObjectKey != null && PLConfigParameters.LockPrimaryEntityDuringMessageHandling.getValue()) {
        LoggerCategory.MESSAGING.debug(whenExecuted + " Acquiring lock on primary object " + primaryObjectKey);
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(primaryObjectKey, "primary entity " + whenExecuted);
      }
      LoggerCategory.MESSAGING.debug(whenExecuted + " Acquiring lock on message " + messageKey);
      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(messageKey, "message " + whenExecuted);
      // Evicting first makes loadBean read through the database entity source set above, instead
      // of returning a copy already in the bundle that may predate the lock.
      bundle.evict(messageKey);
      return (Message) bundle.loadBean(messageKey);
    } catch (DBLockNotFoundException e) {
      return null;
    }
  }

  
  /**
   * Loads the history record for a message that has moved to history. The database is set as the
   * backing source only when clustering is enabled. The record is added to the session bundle, so
   * changes made to it belong to the current transaction.
   */
  static MessageHistory loadMessageHistory(long originalMessageId) {
    setCommitOptions(ServerDependencies.getTransactionManager().getSession().getBundle());
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    if (PLConfigParameters.ClusteringEnabled.getValue()) {
      bundle.setBackingEntitySource(DatabaseDependencies.getEntitySource());
    }
    MessageHistory mh = PLDependencies.getMessageFinder().getMessageHistory(originalMessageId);
    bundle.add(mh);
    return mh;
  }

  /**
   * Base type for operations run by executeMessageUpdate. After run, isUpdated tells whether the
   * target record was found, and getOptionalFields exposes its optional fields.
   */
  abstract static class MessageUpdateBase implements GWRunnable {

    public abstract MessageOptionalFields getOptionalFields();

    public abstract boolean isUpdated();
  }

  /**
   * Handles a duplicate ack. It raises the duplicate count on the history record found by the
   * original message id, and it does not touch a Message. isUpdated becomes false when no history
   * record is found.
   */
  static class AckDupMessageUpdate extends MessageUpdateBase {

    private long originalMessageId;
    /**
     * Starts true and is cleared only when the target is missing, so a read before run returns
     * true.
     */
    protected boolean _updated = true;
    MessageHistory messageHistory;

    public AckDupMessageUpdate(long originalMessageId) {
      this.originalMessageId = originalMessageId;
    }

    public void run() throws Exception {
      messageHistory = loadMessageHistory(originalMessageId);
      if (messageHistory != null) {
        LoggerCategory.MESSAGING.debug("AH.AMU.run received duplicate error ack; incrementing duplicate count");
        messageHistory.reportDuplicate();
      } else {
        _updated = false;
      }
    }

    public MessageOptionalFields getOptionalFields() {
      if (messageHistory != null) {
        // Reads the optional fields by name through getFieldValue and casts them. When no history
        // was loaded, either before run or because none was found, empty fields are returned.
        return new MessageOptionalFields((String) messageHistory.getFieldValue("MessageCode"),
                (Integer) messageHistory.getFieldValue("OptionalInt"),
                (BigDecimal) messageHistory.getFieldValue("OptionalMoney"),
                (String) messageHistory.getFieldValue("OptionalString"),
                messageHistory.getSenderRefID());
      } else {
        return new MessageOptionalFields();
      }
    }

    public boolean isUpdated() {
      return _updated;
    }
  }

  /**
   * Template for updates on a live Message. run locks and reloads the message and calls
   * runInternal only when it was found, so subclasses can rely on _message being non-null inside
   * runInternal.
   */
  abstract static class MessageUpdate extends MessageUpdateBase {

    protected boolean _updated = true;
    protected Message _message;
    protected Key _messageID;

    public MessageUpdate(Key messageID) {
      _messageID = messageID;
    }

    public boolean isUpdated() {
      return _updated;
    }

    public Message getMessage() {
      return _message;
    }

    public MessageOptionalFields getOptionalFields() {
      if (_message != null) {
        return new MessageOptionalFields(_message.getMessageCode(),
                _message.getOptionalInt(),
                _message.getOptionalMoney(),
                _message.getOptionalString(),
                _message.getSenderRefID());
      } else {
        return new MessageOptionalFields();
      }
    }

    /**
     * Declared final so that no subclass can bypass the lock-and-load step before runInternal.
     */
    public final void run() throws Exception {
      _message = lockAndLoadMessage(_messageID.getValue(), "MessageUpdate executed");
      if (_message != null) {
        runInternal();
      } else {
        _updated = false;
      }
    }

    protected abstract void runInternal() throws Exception;
  }

  /**
   * Applies a non-duplicate ack. It records the ack code, marks the message as acknowledged or in
   * error, and then applies any field changes and custom events the ack carries to entities named
   * by the message.
   */
  static class AckMessageUpdate extends MessageUpdate {

    protected Acknowledgement _ack;

    public AckMessageUpdate(Acknowledgement ack) {
      // The key is built from the ack's message id, so run locks and loads that message.
      super(new Key(Message.TYPE.get(), ack.getMessageID()));

      // AckHandler is not supposed to assign acks to message history!  assert not,
      // since this block may not be executed unless assertions are turned on
      assert !ack.isDuplicate();
      _ack = ack;
    }

    protected void runInternal() throws Exception {
      // Duplicate acks are ignored here, even when assertions are disabled and the constructor
      // check did not run.
      if (!_ack.isDuplicate()) {  // internal check, can't happen if called properly
        try {
          _message.setAckCode(_ack.getAckCode());
          // A retryable error goes to reportError and any other error to reportNonRetryableError.
          // The error description is stored in both cases.
          if (_ack.isError()) {
            if (_ack.isRetryable()) {
              LoggerCategory.MESSAGING.debug("AH.AMU.run setting message status to retryable error");
              _message.reportError();
            } else {
              LoggerCategory.MESSAGING.debug("AH.AMU.run setting message status to error");
              _message.reportNonRetryableError();
            }
            _message.setErrorDescription(_ack.getErrorDescription());
          } else {
            _message.reportAck();
          }
          // Field changes are applied before custom events. An IllegalArgumentException from
          // either propagates out of run, and executeMessageUpdate hands it back to the caller
          // unchanged.
          if (_ack.getFieldChanges() != null) {
            applyFieldUpdates();
          }
          if (_ack.getCustomEvents() != null) {
            applyCustomEvents();
          }
        } catch (IllegalStateException e) {
          LoggerCategory.MESSAGING.warn("Ackhandler received ack/error for message in illegal state:", e);
        }
      }
    }

    /**
     * For each CustomEvents entry, finds the entity through the message by object key, requires it
     * to be EventAware, and adds one BeanEvent per event name. An unknown key or an entity that is
     * not EventAware throws IllegalArgumentException, and entries processed before it keep their
     * added events.
     */
    private void applyCustomEvents() {
      CustomEvents[] allCustomEvents = _ack.getCustomEvents();
      for (CustomEvents events : allCustomEvents) {

        String objectKey = events.getObjectKey();
        KeyableBean bean = _message.getEntityByName(objectKey);

        if (bean == null) {
          throw new IllegalArgumentException("Attempted to fire custom event on object with unrecognized key: " + objectKey);
        }

        if (!(bean instanceof EventAware)) {
          throw new IllegalArgumentException("Can't fire events on a " + bean.getIntrinsicType().getRelativeName());
        }

        EventAware eventAwareBean = (EventAware) bean;

        // Fire events on eventAwareBean by adding them to the bean with addEvent(...)
        String[] eventsForBean = events.getEvents();
        for (String eventName : eventsForBean) {
          InternalMethods.asEventAwareInternal(eventAwareBean).addEvent(new BeanEvent(eventName));
        }
      }
    }

    /**
     * For each FieldChanges entry, resolves the entity by key, checks that every field name exists
     * on its entity type, and then applies all the values through InboundFieldValueConverter. For
     * example, with two entries where the second names a missing field, the first entry is applied
     * and the exception is thrown before any value of the second is applied.
     */
    private void applyFieldUpdates() throws IllegalArgumentException {
      FieldChanges[] allFieldChanges = _ack.getFieldChanges();
      for (int i = 0; i < allFieldChanges.length; i++) {
        FieldChanges changes = allFieldChanges[i];

        String objectKey = changes.getObjectKey();
        KeyableBean bean = _message.getEntityByName(objectKey);

        if (bean == null) {
          throw new IllegalArgumentException("Attempted to set fields on object with unrecognized key: " + objectKey);
        }

        FieldValue[] fvs = new FieldValue[changes.getFieldValues().length];

        FieldChangeValue[] fcvs = changes.getFieldValues();
        for (int f = 0; f < fvs.length; f++) {
          if (bean.getIntrinsicType().getTypeInfo_Entity().getProperty(fcvs[f].getName()) == null) {
            throw new IllegalArgumentException("Invalid field change: " +
                    bean.getIntrinsicType().getTypeInfo_Entity().getDisplayName() + "." +
                    fcvs[f].getName() + " - field does not exist");
          }
          fvs[f] = new FieldValue(fcvs[f].getName(), fcvs[f].getValue());
        }

        InboundFieldValueConverter.applyFieldValues(bean, fvs);
      }
    }
  }

  /**
   * Marks the loaded message as skipped.
   */
  static class SkipMessageUpdate extends MessageUpdate {

    public SkipMessageUpdate(long messageID) {
      super(new Key(Message.TYPE.get(), messageID));
    }

    public void runInternal() throws Exception {
      _message.skip();
    }
  }

  /**
   * Retries the loaded message and keeps the Message returned by retry for the caller.
   * getNewMessage stays null until runInternal runs, and also stays null when the message was not
   * found.
   */
  static class RetryMessageUpdate extends MessageUpdate {

    private Message _newMessage = null;

    public RetryMessageUpdate(long messageID) {
      super(new Key(Message.TYPE.get(), messageID));
    }

    public Message getNewMessage() {
      return _newMessage;
    }

    public void runInternal() throws Exception {
      _newMessage = _message.retry();
    }
  }

}

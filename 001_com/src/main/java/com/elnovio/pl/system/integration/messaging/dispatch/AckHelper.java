/*
 * Applies acknowledgements, duplicate acknowledgements, skips and retries to messaging entities,
 * each as a runnable executed inside a transaction. executeMessageUpdate wraps an update in a
 * profiler frame and hands it to executeMessageOperation, which builds a fresh bundle with relaxed
 * commit options and runs the update in a ScopedUserTransaction as the current user, or as the
 * system services user when no user is given. MessageUpdate subclasses first lock and load the
 * message into the session bundle through lockAndLoadMessage, and run their own runInternal only
 * when that load returns a message. AckDupMessageUpdate loads message history instead of locking a
 * message. After the run, callers read isUpdated and getOptionalFields to learn whether anything
 * changed and which message fields to report back.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.logging.LoggerCategory;
import gw.plugin.messaging.CommitException;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.bundle.validation.BundleValidationOption;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.BeanEvent;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.exception.DBLockNotFoundException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.InboundFieldValueConverter;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.transaction.CommitOptions;
import com.elnovio.pl.system.transaction.ScopedUserTransaction;
import com.elnovio.util.GWRunnable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.system.PLConfigParameters;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.CustomEvents;
import gw.api.webservice.messagingTools.FieldChangeValue;
import gw.api.webservice.messagingTools.FieldChanges;
import gw.api.webservice.messagingTools.FieldValue;
import gw.api.webservice.messagingTools.MessageOptionalFields;

import java.math.BigDecimal;

public class AckHelper {

  /**
   * Runs the update under the current user's ID. If the transaction fails with an
   * IllegalArgumentException as its cause, that exception is rethrown unwrapped, so bad
   * acknowledgement input, such as an unknown object key, reaches the caller as
   * IllegalArgumentException. Any other transaction failure becomes a CommitException. The
   * profiler frame is popped in the finally block on every path.
   */
  static void executeMessageUpdate(MessageUpdateBase messageUpdate) throws CommitException, IllegalArgumentException {
    ProfilerFrame frame = Profiler.push(ProfilerTag.MESSAGING_EXECUTE_MESSAGE_UPDATE);
    try {
      executeMessageOperation(messageUpdate, PLDependencies.getCommonDependencies().getCurrentUserID());
    } catch (TransactionException e) {
      Throwable t = e.getCause();
      if (t != null && t instanceof IllegalArgumentException) {
        throw (IllegalArgumentException) t;
      }
      throw new CommitException("Exception while executing message update", e);
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Replaces the bundle's commit options so that commits skip bean change events, pre-update
   * rules, version conflict checks and bundle validation. It is applied both to the fresh bundles
   * built here and to the current session's bundle.
   */
  public static void setCommitOptions(EntityBundleImpl bundle) {
    CommitOptions commitOptions = new CommitOptions();
    commitOptions.setIgnoreBeanChangeEvents(true);
    commitOptions.setIgnorePreUpdateRules(true);
    commitOptions.setIgnoreVersionConflicts(true);
    commitOptions.setValidationOption(BundleValidationOption.DONT_VALIDATE);

    bundle.setCommitOptions(commitOptions);
  }

  /**
   * Runs the provided operation in a transaction as the system services user.
   */
  static void executeMessageOperation(GWRunnable operation) throws TransactionException {
    executeMessageOperation(operation, null);
  }

  /**
   * A null transactionUser means the work runs as the system services user. The one-argument
   * overload always passes null.
   */
  private static void executeMessageOperation(GWRunnable operation, Key transactionUser) throws TransactionException {
    if (transactionUser == null) {
      // Fall back to the system services user
      transactionUser = PLDependencies.getSuperUserIdentifier().getSystemServicesUserId();
    }
    // A new bundle is built for each operation, and its commit options are set before the
    // transaction manager executes it.
    EntityBundleImpl commitBundle = new EntityBundleImpl();
    setCommitOptions(commitBundle);
    ScopedUserTransaction tx = new ScopedUserTransaction(commitBundle, transactionUser, operation);
    ServerDependencies.getTransactionManager().execute(tx);
  }

  /**
   * Lock and load a message in the current session's bundle. If the lock
   * cannot be acquired, return null.
   */
  static MessageBase lockAndLoadMessage(int messageId) {
    // The session bundle gets the relaxed commit options and is backed by the database entity
    // source, so that loadBean reads from the database.
    setCommitOptions(ServerDependencies.getTransactionManager().getSession().getBundle());
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    bundle.setBackingEntitySource(DatabaseDependencies.getEntitySource());
    try {
      Key messageKey = new Key(MessageBase.TYPE.get(), messageId);
      Key primaryObjectKey = PLDependencies.getMessageFinder().getPrimaryObjectKey(messageKey);
      // The primary object is locked only when one exists and the
      // LockPrimaryEntityDuringMessageHandling parameter is on. It is always locked before the
      // message, so every caller takes the two locks in the same order.
      if (primaryObjectKey != null && PLConfigParameters.LockPrimaryEntityDuringMessageHandling.getValue()) {
        LoggerCategory.MESSAGING.debug("Acquiring lock on primary object " + primaryObjectKey);
        ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(primaryObjectKey);
      }
      LoggerCategory.MESSAGING.debug("Acquiring lock on message " + messageKey);
      ServerDependencies.getLockManagerFactory().getLockManager().acquireConcurrentReadLock(messageKey);
      // Evicting before loading drops any copy already held in the bundle, so the message is
      // re-read only after its lock is held.
      bundle.evict(messageKey);
      return (MessageBase) bundle.loadBean(messageKey);
    } catch (DBLockNotFoundException e) {
      // The lock could not be acquired; nothing to load.
    }
    // Reached only when either lock acquisition throws DBLockNotFoundException. MessageUpdate.run
    // turns this null into _updated = false.
    return null;
  }

  /**
   * Unlike lockAndLoadMessage, this takes no lock and backs the bundle with the database source
   * only when clustering is enabled. The history is added to the session bundle so that changes
   * made to it, such as reportDuplicate, belong to the running transaction.
   */
  static MessageHistoryBase loadMessageHistory(int originalMessageId) {
    setCommitOptions(ServerDependencies.getTransactionManager().getSession().getBundle());
    EntityBundleImpl bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    if (ServerDependencies.getClusteringComponent().isClusteringEnabled()) {
      bundle.setBackingEntitySource(DatabaseDependencies.getEntitySource());
    }
    MessageHistoryBase mh = PLDependencies.getMessageFinder().getMessageHistory(originalMessageId);
    bundle.add(mh);
    return mh;
  }

  /**
   * A GWRunnable to be executed in a transaction that updates a message.
   */
  abstract static class MessageUpdateBase implements GWRunnable {

    /**
     * Returns the message fields of whatever entity the run loaded, or an empty
     * MessageOptionalFields when nothing was loaded.
     */
    public abstract MessageOptionalFields getOptionalFields();

    /**
     * @return false if the update could not be performed; true otherwise.
     */
    public abstract boolean isUpdated();

  }

  /**
   * Records a non-duplicate acknowledgement on the locked message, then applies any field changes
   * and custom events carried with it.
   */
  static class AckMessageUpdate extends MessageUpdate {

    protected Acknowledgement _ack;

    /**
     * @param ack the acknowledgement for the message to lock and update
     */
    public AckMessageUpdate(Acknowledgement ack) {
      super(new Key(MessageBase.TYPE.get(), ack.getMessageID()));
      // The assert runs only when assertions are enabled. runInternal checks isDuplicate again and
      // does nothing for a duplicate.
      assert (!ack.isDuplicate());
      _ack = ack;
    }

    @Override
    protected void runInternal() throws Exception {
      if (!_ack.isDuplicate()) {
        try {
          // The ack code is stored first, for both successful and error acknowledgements.
          _message.setAckCode(_ack.getAckCode());

          // For an error, isRetryable chooses between reportError and reportNonRetryableError, and
          // the error description is stored in both cases.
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

          // fields are updated for errors as well as for successful acks
          if (_ack.getFieldChanges() != null) {
            applyFieldUpdates();
          }

          if (_ack.getCustomEvents() != null) {
            applyCustomEvents();
          }
        } catch (IllegalStateException ise) {
          LoggerCategory.MESSAGING.warn("Ackhandler received ack/error for message in illegal state:", ise);
        }

      } // not duplicate error
    }

    /**
     * Each object key is resolved through the message. An unrecognized key, or a bean that is not
     * an EventAwareBean, throws IllegalArgumentException. Example: a key that resolves to an
     * EventAwareBean with events ["A", "B"] gets two BeanEvents, added in that order.
     */
    private void applyCustomEvents() {
      CustomEvents[] allCustomEvents = _ack.getCustomEvents();
      for (CustomEvents events : allCustomEvents) {
        String objectKey = events.getObjectKey();
        KeyableBean bean = _message.getEntityByName(objectKey);
        if (bean == null) {
          throw new IllegalArgumentException("Attempted to fire custom event on object with unrecognized key: " + objectKey);
        }
        if (!(bean instanceof EventAwareBean)) {
          throw new IllegalArgumentException("Can't fire events on a " + bean.getEntityIntrinsicType().getRelativeName());
        }
        EventAwareBean eventAwareBean = (EventAwareBean) bean;
        String[] eventsForBean = events.getEvents();
        for (String eventName : eventsForBean) {
          eventAwareBean.addEvent(new BeanEvent(eventName));
        }
      }
    }

    /**
     * For each bean, every field name is checked against the bean's type info before any value is
     * applied. For example, if a bean's second field name does not exist, the exception is thrown
     * before applyFieldValues runs for that bean. Beans earlier in the array have already been
     * updated by then.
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
        // The FieldValue array is sized to the incoming changes, so each change maps to the same
        // index.
        FieldValue[] fvs = new FieldValue[changes.getFieldValues().length];
        FieldChangeValue[] fcvs = changes.getFieldValues();

        for (int f = 0; f < fvs.length; f++) {
          if (bean.getIntrinsicType().getTypeInfo().getProperty(fcvs[f].getName()) == null) {
            throw new IllegalArgumentException("Invalid field change: " + bean.getIntrinsicType().getTypeInfo().getDisplayName() + "." + fcvs[f].getName() + " - field does not exist");
          }
          fvs[f] = new FieldValue(fcvs[f].getName(), fcvs[f].getValue());
        }
        InboundFieldValueConverter.applyFieldValues(bean, fvs);
      }
    }
  }

  /**
   * Handles a duplicate acknowledgement by incrementing the duplicate count on the original
   * message's history. No lock is taken. _updated becomes false only when no history is found.
   */
  static class AckDupMessageUpdate extends MessageUpdateBase {

    private int originalMessageId;
    protected boolean _updated = true;
    /**
     * Set by run and read afterwards by getOptionalFields. It stays null when run has not executed
     * or found no history.
     */
    MessageHistoryBase messageHistory;

    public AckDupMessageUpdate(int originalMessageId) {
      this.originalMessageId = originalMessageId;
    }

    @Override
    public void run() throws Exception {
      messageHistory = AckHelper.loadMessageHistory(originalMessageId);
      if (messageHistory != null) {
        LoggerCategory.MESSAGING.debug("AH.AMU.run received duplicate error ack; incrementing duplicate count");
        messageHistory.reportDuplicate();
      } else {
        _updated = false;
      }
    }

    @Override
    public MessageOptionalFields getOptionalFields() {
      if (messageHistory != null) {
        // The history's fields are read by name and cast to the types that MessageOptionalFields
        // expects.
        return new MessageOptionalFields((String) messageHistory.getFieldValue("MessageCode"),
          (Integer) messageHistory.getFieldValue("OptionalInt"),
          (BigDecimal) messageHistory.getFieldValue("OptionalMoney"),
          (String) messageHistory.getFieldValue("OptionalString"),
          messageHistory.getSenderRefID());
      }
      return new MessageOptionalFields();
    }

    @Override
    public boolean isUpdated() {
      return _updated;
    }
  }

  /**
   * A GWRunnable to be executed in a transaction that locks and updates a message.
   */
  abstract static class MessageUpdate extends MessageUpdateBase {

    /**
     * Starts as true and is set to false only when the message cannot be locked and loaded.
     */
    protected boolean _updated = true;
    protected MessageBase _message;
    protected Key _messageID;

    /**
     * @param messageID the key of the message to lock and update
     */
    public MessageUpdate(Key messageID) {
      _messageID = messageID;
    }

    @Override
    public boolean isUpdated() {
      return _updated;
    }

    public MessageBase getMessage() {
      return _message;
    }

    @Override
    public MessageOptionalFields getOptionalFields() {

      if (_message != null) {
        return new MessageOptionalFields(_message.getMessageCode(),
          _message.getOptionalInt(),
          _message.getOptionalMoney(),
          _message.getOptionalString(),
          _message.getSenderRefID());
      }

      return new MessageOptionalFields();
    }

    @Override
    public final void run() throws Exception {

      _message = AckHelper.lockAndLoadMessage(_messageID.getValue());
      if (_message != null) {
        runInternal();
      } else {
        _updated = false;
      }

    }

    protected abstract void runInternal() throws Exception;

  }

  static class SkipMessageUpdate extends MessageUpdate {

    /**
     * @param messageID an int representing the ID of the message to lock and
     *                  update
     */
    public SkipMessageUpdate(int messageID) {
      super(new Key(MessageBase.TYPE.get(), messageID));
    }

    @Override
    public void runInternal() throws Exception {
      // Marks the locked message as skipped.
      _message.skip();
    }

  }

  static class RetryMessageUpdate extends MessageUpdate {

    /**
     * Holds the message returned by retry. It stays null when the lock fails and runInternal never
     * runs.
     */
    private MessageBase _newMessage = null;

    /**
     * @param messageID an int representing the ID of the message to lock and
     *                  update
     */
    public RetryMessageUpdate(int messageID) {
      super(new Key(MessageBase.TYPE.get(), messageID));
    }

    public MessageBase getNewMessage() {
      return _newMessage;
    }

    @Override
    public void runInternal() throws Exception {
      _newMessage = _message.retry();
    }
  }

}

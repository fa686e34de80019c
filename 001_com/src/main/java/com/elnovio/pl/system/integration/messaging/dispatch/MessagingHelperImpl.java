package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.logging.LoggerCategory;
import gw.plugin.messaging.CommitException;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;
import com.elnovio.pl.system.transaction.ActiveUserTransaction;
import com.elnovio.pl.system.transaction.Transaction;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.EventMessage;
import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.MessageOptionalFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * This class acts as an intermediary between the internal messaging framework code and the messagingTools
 * web service API.
 */
public abstract class MessagingHelperImpl implements MessagingHelper {

  public String getDestinationName(int destinationID) {
    return PLDependencies.getMessagingConfiguration().getDestination(destinationID).getName();
  }

  public DestinationMessageStatistics[] getDestinationMessageStatistics() throws NoBatchServerException, TimeoutException {
    DestinationConfig[] dests = PLDependencies.getMessagingConfiguration().getDestinations();
    DestinationMessageStatistics[] destinations = new DestinationMessageStatistics[dests.length];
    for (int i = 0; i < dests.length; i++) {
      destinations[i] = createDestinationMessageStatistics(dests[i]);
    }
    return destinations;
  }

  /**
   * An unknown destination ID throws IllegalArgumentException rather than returning false.
   */
  public boolean suspendDestination(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    MessageDestination dest = getQPlexor().getDestination(destID);
    if (dest == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID);
    }
    return dest.suspend(direction);
  }

  public boolean resumeDestination(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    MessageDestination dest = getQPlexor().getDestination(destID);
    if (dest == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID);
    }
    return dest.resume(direction);
  }

  /**
   * If stop throws, start is not attempted and the exception propagates.
   */
  public void restartQPlexor() throws Exception {
    getQPlexor().stop();
    getQPlexor().start();
  }


  public MessageOptionalFields reportAck(Acknowledgement ack) throws CommitException, IllegalArgumentException {
    AckHelper.MessageUpdateBase update;
    // A duplicate acknowledgement is applied from its message ID alone, so no other field of the
    // ack is used.
    if (ack.isDuplicate()) {
      update = new AckHelper.AckDupMessageUpdate(ack.getMessageID());
    } else {
      update = new AckHelper.AckMessageUpdate(ack);
    }
    AckHelper.executeMessageUpdate(update);
    // Unlike reportAcknowledgement, this returns the optional fields gathered by the update, not
    // whether a message was updated.
    return update.getOptionalFields();
  }


  public boolean reportAcknowledgement(Acknowledgement ack) throws CommitException, IllegalArgumentException {
    AckHelper.MessageUpdateBase update;
    if (ack.isDuplicate()) {
      update = new AckHelper.AckDupMessageUpdate(ack.getMessageID());
    } else {
      update = new AckHelper.AckMessageUpdate(ack);
    }
    AckHelper.executeMessageUpdate(update);
    return update.isUpdated();
  }

  /**
   * An unknown ID returns false without logging. A message that is not retryable is logged as a
   * warning and also returns false.
   */
  public boolean retryMessage(int messageID) {
    MessageBase msg = getMessage(messageID);
    if (msg != null) {
      if (MessageStatus.isRetryable(msg.getStatus())) {
        return retry(messageID);
      } else {
        LoggerCategory.MESSAGING.warn("Attempt to retry non-retryable message - ignoring.  ID is " + messageID);
      }
    }
    return false;
  }

  /**
   * Only active messages are skipped. A commit failure is rethrown unchecked here, whereas
   * skipBlockingMessage logs it and returns false.
   */
  public boolean skipMessage(int messageID) {
    MessageBase msg = getMessage(messageID);
    if (msg == null) {
      return false;
    }

    if (MessageStatus.isActive(msg.getStatus())) {
      AckHelper.MessageUpdate update = new AckHelper.SkipMessageUpdate(messageID);
      try {
        AckHelper.executeMessageUpdate(update);
        return true;
      } catch (CommitException e) {
        throw new RuntimeException(e);
      }
    }

    return false;
  }

  public boolean retryAllRetryableErrorMessages(int destId, int maxNumTries) {
    checkValidDestination(destId);
    IQueryBeanResult qp = PLDependencies.getMessageFinder().findRetryableErrorMessages(destId, maxNumTries);
    return retryMessagesinQP(qp);
  }

  public boolean retryAllRetryableErrorMessagesForCategory(int destId, ErrorCategory category) {
    checkValidDestination(destId);
    if (category == null) {
      throw new IllegalArgumentException("The error category must be specified");
    }
    IQueryBeanResult qp = PLDependencies.getMessageFinder().findRetryableErrorMessages(destId, category);
    return retryMessagesinQP(qp);
  }

  /**
   * Only keys are iterated, so message beans are not loaded here. Each retry commits on its own. A
   * failed commit is logged and the loop goes on. The result is false if any retry failed, and
   * true for an empty result.
   */
  private boolean retryMessagesinQP(IQueryBeanResult qp) {
    boolean success = true;
    Iterator<Key> iterator = qp.keyIterator();
    while (iterator.hasNext()) {
      Key mid = iterator.next();
      try {
        AckHelper.MessageUpdate update = new AckHelper.RetryMessageUpdate(mid.getValue());
        AckHelper.executeMessageUpdate(update);
      } catch (CommitException e) {
        LoggerCategory.MESSAGING.error("Exception in MessagingHelperImpl.retryAllRetryableErrorMessages", e);
        success = false;
      }
    }
    return success;
  }


  /**
   * A null payload is returned as an empty string.
   */
  public String getMessagePayload(int messageID) {
    // Load the message so we can retrieve the payload
    Key keyMessage = new Key(MessageBase.TYPE.get(), messageID);
    MessageBase message = (MessageBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(keyMessage);
    String payload = message.getPayload();
    return (payload == null) ? "" : payload;
  }

  /**
   * Remove all completed messages dating from before a particular date.
   *
   * @param before The date at which to start deleting completed messages
   */
  public void removeCompletedMessages(Date before) throws TransactionException {
    MessageCleaner cleaner = new MessageCleaner();
    cleaner.removeCompletedMessages(before);
  }

  /**
   * Returns the message details associated with a given message ID.
   *
   * @param messageID The message ID whose details are of interest
   * @return The MessageBase object associated with that ID (or null if the ID is invalid)
   */
  public MessageBase getMessage(int messageID) {
    return PLDependencies.getMessageFinder().findById(new Key(MessageBase.TYPE.get(), messageID));
  }

  public boolean retryRetryableErrorMessage(int destID, int primaryObjectID) {
    checkValidDestination(destID);
    Key msgId = PLDependencies.getMessageFinder().getRetryableErrorMessageForPrimaryObject(destID, primaryObjectID);
    // retry runs only when a retryable error message was found for the primary object. Otherwise
    // the result is false.
    return (msgId != null && retry(msgId.getValue()));
  }

  /**
   * Retries the retryable message found for a given destination and primary object.
   *
   * @param destID          the ID of the destination to be retried
   * @param primaryObjectID the key value of the primary object
   * @return true if the message was successfully retried, false otherwise.
   */
  public boolean retryRetryableMessage(int destID, int primaryObjectID) {
    checkValidDestination(destID);
    Key msgId = PLDependencies.getMessageFinder().getRetryableMessageForPrimaryObject(destID, primaryObjectID);
    return (msgId != null && retry(msgId.getValue()));
  }


  public boolean skipBlockingMessage(int destID, int primaryObjectID) {
    checkValidDestination(destID);
    Key msgId = PLDependencies.getMessageFinder().getBlockingMessageForPrimaryObject(destID, primaryObjectID);
    if (msgId != null) {
      try {
        AckHelper.MessageUpdate update = new AckHelper.SkipMessageUpdate(msgId.getValue());
        AckHelper.executeMessageUpdate(update);
        return true;
      } catch (CommitException ce) {
        LoggerCategory.MESSAGING.warn("Exception in MessagingHelperImpl.skipBlockingMessage", ce);
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Based on some set of search criteria, generate a list of EventMessage objects
   * which satisfy that criteria.
   *
   * @param processor The DB Query Processor which contains the result set found by executing
   *                  a search for event messages meeting criteria X
   * @return an array of EventMessage objects, each of which satisfying criteria X
   */
  protected EventMessage[] convertMessageTokensToEventMessages(IQueryBeanResult<MessageBase> processor) {
    // Map destination IDs to their names
    DestinationConfig[] dests = PLDependencies.getMessagingConfiguration().getDestinations();
    // A message whose destination ID has no configuration gets a null destination name.
    HashMap<Integer, String> hashDest = new HashMap<Integer, String>();
    for (DestinationConfig dest : dests) {
      hashDest.put(dest.getDestID(), dest.getName());
    }

    ArrayList<EventMessage> messages = new ArrayList<EventMessage>();

    // Process the tokens and convert each one to an EventMessage

    Iterator<MessageBase> i = processor.iterator();
    while (i.hasNext()) {
      MessageBase msg = i.next();
      String destinationName = hashDest.get(msg.getDestinationID());
      EventMessage message = new EventMessage();
      // These flags use the same status checks as skipMessage and retryMessage, so a message
      // marked skipable or retryable passes those methods' status tests.
      message.setSkipable(MessageStatus.isActive(msg.getStatus()));
      message.setRetryable(MessageStatus.isRetryable(msg.getStatus()));
      message.setDestId(msg.getDestinationID());
      message.setDestinationName(destinationName);
      message.setMessageId(msg.getId().getValue());
      message.setSendTime(msg.getSendTime());
      message.setMessageName(msg.getEventName());
      message.setOrder(msg.getSendOrder());
      message.setSenderRef(msg.getSenderRefID());
      message.setResponse(msg.getErrorDescription());
      message.setStatus(MessageStatus.getMessageStatusString(msg.getStatus()));
      message.setDescription(msg.getDescription());
      messages.add(message);
    }
    // An empty result gives an empty array, never null.
    return messages.toArray(new EventMessage[messages.size()]);
  }

  /**
   * Lists all events which have primary objects CC, dest all
   */
  public EventMessage[] getMessagesCrossSafeOrderedObject() {
    return convertMessageTokensToEventMessages(PLDependencies.getMessageFinder().findMessagesForPrimaryObject(null, -1));
  }

  /**
   * Lists all events which have primary objects CC, dest X
   */
  public EventMessage[] getMessagesCrossSafeOrderedObject(int destID) {
    return convertMessageTokensToEventMessages(PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destID, -1));
  }

  /**
   * Lists all events which have primary object X, dest all
   *
   * @param primaryObjectID key value of PrimaryObject X
   */
  public EventMessage[] getMessagesForSafeOrderedObject(int primaryObjectID) {
    return convertMessageTokensToEventMessages(PLDependencies.getMessageFinder().findMessagesForPrimaryObject(null, primaryObjectID));
  }

  public EventMessage[] getMessagesForSafeOrderedObject(int destID, int primaryObjectID) {
    return convertMessageTokensToEventMessages(PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destID, primaryObjectID));
  }

  public SafeOrderedObjectMessageStatistics[] getMessageStatisticsForDestination(int destID) {
    String destinationName = getDestinationName(destID);
    if (destinationName != null) {
      // The statistics for key -1 become the "Non-safe-ordered messages" entry built below. They
      // are included only when isNonZero() reports any messages.
      MessageStatistics statsNonSafeOrdered = getMessageStatistics(destID, -1);
      boolean bHasNonSafeOrdered = statsNonSafeOrdered.isNonZero();
      // A LinkedHashMap keeps primary objects in the order their first row arrives from the count
      // query, so the returned array follows that order.
      HashMap<Integer, SafeOrderedObjectMessageStatistics> statisticsList = new LinkedHashMap<Integer, SafeOrderedObjectMessageStatistics>();

      IQueryResult<? extends MessageBase, QueryRow> qp = PLDependencies.getMessageFinder().getMessageCountsForPrimaryObjects(destID);

      HashMap<Integer, String> idToErrorDescription = new HashMap<Integer, String>();
      HashMap<Integer, Date> idToSendTime = new HashMap<Integer, Date>();
      // Fills both maps in one pass over the info query. The return value is not used here. A
      // primary object with no info row gets a null error message and send time.
      getIDToErrorDescriptionForPrimaryObjectIds(destID, idToErrorDescription, idToSendTime);
      SafeOrderedObjectMessageStatistics sooStats;
      for (QueryRow queryRow : qp) {
        QueryRow row = queryRow;
        // Column order of the count query is key, name, status, count. The Integer casts unbox, so
        // a null status or count column throws NullPointerException.
        Key key = (Key) row.getColumn(0);
        String sooValue = (String) row.getColumn(1);
        int status = (Integer) row.getColumn(2);
        int count = (Integer) row.getColumn(3);

        int sooId = key.getValue();
        sooStats = statisticsList.get(sooId);
        // Only the first row for a primary object sets its name, error, send time and key. Later
        // rows for the same object only fill further counts.
        if (sooStats == null) {
          sooStats = new SafeOrderedObjectMessageStatistics();
          sooStats.setSafeOrderedObjectName(sooValue);
          sooStats.setErrorMessage(idToErrorDescription.get(sooId));
          sooStats.setSendTime((idToSendTime.get(sooId)));
          sooStats.setSafeOrderedObjectKeyValue(sooId);
          statisticsList.put(sooId, sooStats);
          sooStats.setDestinationId(destID);
        }
        // Status 1 fills unsent, 2 inflight, 3 error and 4 retryable error. Rows with any other
        // status are ignored.
        switch (status) {
          case 1:
            sooStats.setUnsent(count);
            break;
          case 2:
            sooStats.setInflight(count);
            break;
          case 3:
            sooStats.setError(count);
            break;
          case 4:
            sooStats.setRetryableError(count);
            break;
        }
      }
      // One extra slot is reserved only when non-safe-ordered messages exist. For example, 3
      // primary objects plus non-safe-ordered messages give a length of 4, with the
      // non-safe-ordered entry at index 0 and the objects at indexes 1 to 3.
      SafeOrderedObjectMessageStatistics[] statistics = new SafeOrderedObjectMessageStatistics[statisticsList.size() + (bHasNonSafeOrdered ? 1 : 0)];
      int offset = 0;
      // Add a SafeOrderedObjectMessageStatistics object corresponding to all non-safe-ordered messages.
      if (bHasNonSafeOrdered) {
        statistics[0] = createSafeOrderedObjectMessageStatistics(destinationName, destID, -1, "Non-safe-ordered messages", statsNonSafeOrdered);
        offset = 1;
      }
      for (SafeOrderedObjectMessageStatistics stat : statisticsList.values()) {
        statistics[offset++] = stat;
      }
      return statistics;

    } else {
      // A null destination name yields an empty array rather than null.
      return new SafeOrderedObjectMessageStatistics[0];
    }
  }

  @Override
  public boolean canFindSOOByName() {
    return true;
  }

  /**
   * Get statistics for all event messages associated with a given destination
   *
   * @param destID The ID associated with that destination
   * @return A MessageStatistics object containing this destination's statistics
   */
  public MessageStatistics getTotalStatistics(int destID) {
    checkValidDestination(destID);
    MessageStatistics statistics = new MessageStatistics();
    IQueryResult<? extends MessageBase, QueryRow> processor = PLDependencies.getMessageFinder().getMessageCountsForDestination(destID);
    fillStatistics(processor, statistics);
    return statistics;
  }

  public void resyncPrimaryObject(int destID, final int primaryObjectId) {
    checkValidDestination(destID);
    // Based on the type of the primary object, create a Key.
    Key pKey = makePrimaryObjectKey(primaryObjectId);
    // The anonymous transaction reaches this helper and the arguments through final locals.
    final MessagingHelperImpl me = this;
    final Key primaryObjectKey = pKey;
    final int dest = destID;
    Transaction update = new ActiveUserTransaction() {
      public void run() throws Exception {
        KeyableBean primaryObject = me.loadEventAwareBean(primaryObjectKey);
        // A missing primary object fires no resync event.
        if (primaryObject == null) {
          // Invalid primary object - be resilient but log an error and return
          LoggerCategory.MESSAGING.error("Attempt to resync non-existent primary object with ID " + primaryObjectId + " - ignoring.");
          return;
        }
        me.firePrimaryObjectResyncEvent((EventAwareBean) primaryObject, dest, primaryObjectKey);
      }
    };
    try {
      // Run directly inside an open session, otherwise in a new transaction.
      if (ServerDependencies.getTransactionManager().isSessionOpen()) {
        update.run();
      } else {
        ServerDependencies.getTransactionManager().execute(update);
      }
    } catch (Exception e) {
      LoggerCategory.MESSAGING.error("resyncPrimaryObject failed for primary object " + pKey.getType().getRelativeName() + ":" + primaryObjectId, e);
    }
  }

  abstract protected void firePrimaryObjectResyncEvent(EventAwareBean pObject, int destID, Key primaryObjectKey);

  abstract protected Key makePrimaryObjectKey(int pObjectID);

  public boolean isSuspended(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    MessageDestination dest = getQPlexor().getDestination(destID);
    if (dest == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID);
    }
    return dest.isSuspended(direction);
  }

  public boolean isResumed(int destID, MessageProcessingDirection direction) throws NoBatchServerException, TimeoutException {
    MessageDestination dest = getQPlexor().getDestination(destID);
    if (dest == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID);
    }
    return dest.isResumed(direction);
  }

  //*****************************************************************************************/
  //*****************************************************************************************/
  // Protected helper methods
  //*****************************************************************************************/
  //*****************************************************************************************/

  protected QPlexor getQPlexor() {
    return PLDependencies.getQPlexor();
  }

  /**
   * Create a DestinationMessageStatistics corresponding to the details of a particular
   * DestinationConfig object.
   *
   * @param config The DestinationConfig object that we need stats for
   * @return the corresponding DestinationMessageStatistics object
   */
  protected DestinationMessageStatistics createDestinationMessageStatistics(DestinationConfig config) {
    DestinationMessageStatistics retval = new DestinationMessageStatistics();
    retval.setDestinationId(config.getDestID());
    retval.setDestinationName(config.getName());
    MessageDestination messageDestination = getQPlexor().getDestination(config.getDestID());
    retval.setStatus(messageDestination.getStatus().getDescription());
    retval.setSuspendedStatus(messageDestination.getSuspendedStatus());
    // The destination counts as async when a reply plugin is configured. isBlank treats null,
    // empty and whitespace-only names as none.
    retval.setAsync(!StringUtils.isBlank(config.getReplyPlugin()));
    // getTotalStatistics checks again that the destination is configured.
    MessageStatistics stats = getTotalStatistics(config.getDestID());
    retval.setError(stats.getNumError());
    retval.setRetryableError(stats.getNumRetryableError());
    retval.setUnsent(stats.getNumPendingSend());
    retval.setInflight(stats.getNumPendingAck());
    return retval;
  }

  /**
   * Create a SafeOrderedObjectMessageStatistics corresponding to the given input
   * values.
   *
   * @param destinationName     The name of the destination of interest
   * @param destinationID       The ID of the destination of interest
   * @param safeOrderObjectId   The ID of the PrimaryObject
   * @param safeOrderObjectName The name of the PrimaryObject
   * @param stats               The statistics associated with the PrimaryObject X / dest Y combination
   * @return The corresponding SafeOrderedObjectMessageStatistics object
   */
  protected SafeOrderedObjectMessageStatistics createSafeOrderedObjectMessageStatistics(String destinationName,
                                                                                        int destinationID,
                                                                                        int safeOrderObjectId,
                                                                                        String safeOrderObjectName,
                                                                                        MessageStatistics stats) {
    SafeOrderedObjectMessageStatistics retval = new SafeOrderedObjectMessageStatistics();
    retval.setDestinationName(destinationName);
    retval.setDestinationId(destinationID);
    retval.setSafeOrderedObjectKeyValue(safeOrderObjectId);
    retval.setSafeOrderedObjectName(safeOrderObjectName);
    retval.setError(stats.getNumError());
    retval.setRetryableError(stats.getNumRetryableError());
    retval.setInflight(stats.getNumPendingAck());
    retval.setUnsent(stats.getNumPendingSend());
    return retval;
  }

  /**
   * Get statistics corresponding to all messages associated with a given destination for a
   * particular primary object.
   *
   * @param destinationID    The ID of the destination of interest
   * @param primaryObjectKey The key value of the primary object
   * @return A MessageStatistics object describing the information associated with this destination / primary object combination
   */
  protected MessageStatistics getMessageStatistics(int destinationID, Integer primaryObjectKey) {
    MessageStatistics statistics = new MessageStatistics();
    IQueryResult<? extends MessageBase, QueryRow> processor = PLDependencies.getMessageFinder().getMessageCountsForDestinationAndPrimaryObject(destinationID, primaryObjectKey);
    fillStatistics(processor, statistics);
    return statistics;
  }

  //*****************************************************************************************/
  //*****************************************************************************************/
  //
  // Private helper methods
  //
  //*****************************************************************************************/
  //*****************************************************************************************/

  /**
   * Load an EventAwareBean from the DB.  This is done using the local EntityBundle,
   * if one is available.
   *
   * @param k Key of the EventAwareBean
   * @return The corresponding EventAwareBean object
   */
  protected KeyableBean loadEventAwareBean(Key k) {
    EntityBundleImpl bundle;
    // Inside a session the bean is loaded into that session's bundle. Without one, a fresh bundle
    // is created just for this load.
    if (ServerDependencies.getTransactionManager().getSession() != null) {
      bundle = ServerDependencies.getTransactionManager().getSession().getBundle();
    } else {
      bundle = new EntityBundleImpl();
    }
    return bundle.loadBean(k);
  }

  private HashMap<Integer, String> getIDToErrorDescriptionForPrimaryObjectIds(int destID,
                                                                              HashMap<Integer,
                                                                                  String> hashPrimaryObjectToErrorDescription,
                                                                              HashMap<Integer, Date> hashPrimaryObjectToSendTime) {
    IQueryResult<? extends MessageBase, QueryRow> qp = PLDependencies.getMessageFinder().getInfoForPrimaryObjects(destID);
    for (QueryRow queryRow : qp) {
      QueryRow row = queryRow;
      Integer id = ((Key) row.getColumn(0)).getValue();
      String error = (String) row.getColumn(1);
      hashPrimaryObjectToErrorDescription.put(id, error);

      Date sendTime = (Date) row.getColumn(2);
      hashPrimaryObjectToSendTime.put(id, sendTime);
    }
    return hashPrimaryObjectToErrorDescription;
  }


  /**
   * Given a DB Query Process containing a bunch of MessageTokens, fill out their
   * statistics
   *
   * @param processor  The DB Query Processor filled with the relevant information
   * @param statistics The MessageStatistics object that is being filled out
   */
  private void fillStatistics(IQueryResult<? extends MessageBase, QueryRow> processor, MessageStatistics statistics) {
    for (QueryRow queryRow : processor) {
      QueryRow row = queryRow;
      // Column 0 is the status and column 1 the count. Statuses outside 1 to 4 are skipped, so
      // counts with no row keep the MessageStatistics defaults.
      int status = (Integer) row.getColumn(0);
      int count = (Integer) row.getColumn(1);
      switch (status) {
        case 1:
          statistics.setNumPendingSend(count);
          break;
        case 2:
          statistics.setNumPendingAck(count);
          break;
        case 3:
          statistics.setNumError(count);
          break;
        case 4:
          statistics.setNumRetryableError(count);
          break;
      }
    }
  }

  /**
   * This checks the configured destinations, while suspend, resume and the status queries look the
   * destination up in the QPlexor.
   */
  private void checkValidDestination(int destinationID) {
    DestinationConfig destConfig = PLDependencies.getMessagingConfiguration().getDestination(destinationID);
    if (destConfig == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destinationID);
    }
  }

  /**
   * Convenience method to retry a message
   *
   * @param messageID ID of the message being retried
   */
  private boolean retry(int messageID) {
    try {
      AckHelper.MessageUpdate update = new AckHelper.RetryMessageUpdate(messageID);
      AckHelper.executeMessageUpdate(update);
      return true;
    } catch (CommitException ce) {
      LoggerCategory.MESSAGING.error("Exception in MessagingHelperImpl.retry", ce);
      return false;
    }
  }

  public void notifyDestination(int destID) throws NoBatchServerException, TimeoutException {
    PLDependencies.getQPlexor().notifyDestination(destID);
  }

  public IQueryBeanResult<MessageBase> getMessagesCrossSafeOrderedObject(Integer destID, int maxRowsInSelect) {
    IQueryBeanResult<MessageBase> result = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destID, 0);
    // The chunk size and the page size are both maxRowsInSelect, so each database fetch matches
    // one page.
    result.setChunkingProcessor(new ResultSetChunkingProcessor(maxRowsInSelect));
    result.setPageSize(maxRowsInSelect);
    return result;
  }

  public IQueryBeanResult<MessageBase> getMessagesForSafeOrderedObject(Integer destID, Integer sooKeyValue, int maxRowsInSelect) {
    IQueryBeanResult<MessageBase> result = PLDependencies.getMessageFinder().findMessagesForPrimaryObject(destID, sooKeyValue);
    // Same paging as above, but filtered to the given primary object key.
    result.setChunkingProcessor(new ResultSetChunkingProcessor(maxRowsInSelect));
    result.setPageSize(maxRowsInSelect);
    return result;
  }

}

package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;

/**
 * Interface describing methods to query information about messages that has been sent or received.
 */
public interface MessageFinder {

  /**
   * The overload below narrows the search to one message root.
   */
  public Integer findLastMessageSendOrder();

  /**
   * Finds last ordinal value for messages that were sent to the same messageRoot as the message given
   */
  public Integer findLastMessageSendOrder(Key messageID);

  /**
   * Find existing message ID by destination and Sender Ref ID.
   * @param senderRefID The senderRefID of the message
   * @param destID The destination for which the senderRefID value is unique
   * @param includeHistory True if message history should be searched, false if only pending messages are to be searched.
   */
  public Key findMessageIDBySenderRefID(String senderRefID, int destID, boolean includeHistory)
    throws MultipleMatchesException;

  /**
   * Unlike findMessageIDBySenderRefID, this takes no destination, although sender refs are unique
   * only within a destination.
   */
  public MessageBase findMessageBySenderRefID(String senderRefID);

  /**
   * @return all messages represented by MessageBase that are in an error state that can be retried.
   */
  public IQueryBeanResult findRetryableErrorMessages(int messageDestination, int messagePriority);

  /**
   * @return messages in an error state sent by senderName with the given category
   */
  public IQueryBeanResult findRetryableErrorMessages(int senderName, ErrorCategory category);

  /**
   * @return MessageBase
   */
  public IQueryBeanResult findByIdList(Key[] messageIDs);

  /**
   * @return MessageBase
   */
  public MessageBase findById(Key messageID);

  /**
   * @return collection of all messages sent to messageDestination that are not yet sent to the transport
   */
  public IQueryBeanResult findPendingMessages(int messageDestination);

  /**
   * @return collection of all cross primary object blocking messages sent to messageDestination that are not yet sent
   * to the transport
   */
  public IQueryBeanResult findPendingCrossPrimaryMessages(int messageDestination);

  /**
   * @return collection of all primary object blocking messages sent to messageDestination that are not yet sent to the
   * transport
   */
  public IQueryBeanResult findPendingPrimaryMessages(int messageDestination);

  /**
   * @return The key of the message that has blocked objectID of type objectType because an error status that is
   * blocking the primary object.
   */
  public Key getBlockingMessageForPrimaryObject(int objectType, int objectID) throws IllegalStateException;

  /**
   * @return The key of the message that has blocked primaryObjectID of type objectType because an error status which
   * is retryable
   */
  public Key getRetryableMessageForPrimaryObject(int objectType, int objectID);

  /**
   * @return The key of a retryable error message for objectType and objectID.
   * @see #getRetryableMessageForPrimaryObject(int, int)
   */
  public Key getRetryableErrorMessageForPrimaryObject(int objectType, int objectID);

  /**
   * Returns the messages generated from the supplied primaryObject. Null is a legal value.
   */
  public IQueryBeanResult<MessageBase> findMessagesForPrimaryObject(Integer primaryObjectID, int primaryObjectType);

  /**
   * Return pending messages for one or more primary objects. Null and empty arrays are legal values.
   */
  public IQueryBeanResult<MessageBase> findPendingMessagesForPrimaryObjects(int primaryObjectType, Integer[] primaryObjectIDs);

  /**
   * @return {@link Integer}[] array of ids for a type key that have at least one pending message.
   */
  public Integer[] getIDsForPrimaryObjectWithMessages(int primaryObjectType);

  /**
   * @return True if there are any messages sent to this destination but not handled yet
   */
  public boolean hasPendingMessages(int destId);

  /**
   * @return collection
   */
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForDestination(final int destinationID);

  /**
   * @return collection
   */
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForPrimaryObjects(int primaryObjectType);

  /**
   * @return collection
   */
  public IQueryResult<? extends MessageBase, QueryRow> getMessageCountsForDestinationAndPrimaryObject(final int destinationID, final Integer primaryObjectID);

  public MessageHistoryBase getMessageHistory(int id);

  /**
   * Scoped to one destination, matching the rule that a sender ref is unique only per destination.
   */
  public MessageHistoryBase findMessageHistoryBySenderRefId(String senderRefID, int messageDestinationID);

  /**
   * Returns query rows rather than message beans, like the message count queries above.
   */
  public IQueryResult<? extends MessageBase, QueryRow> getInfoForPrimaryObjects(int primaryObjectType);

  /**
   * Returns the primary entity ("object") id of the given message id.
   */
  public Key getPrimaryObjectKey(Key messageID) ;

  /**
   * @return The column on this entity that allows for searching on primaryObject Id of the message
   */
  public QueryColumnBeanPath getMessagePrimaryObjectColumn();
}

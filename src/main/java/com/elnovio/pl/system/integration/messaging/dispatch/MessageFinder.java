/*
 * Declares the lookups the dispatch code uses over Message and MessageHistory rows, keyed by
 * message ID, sender reference ID, destination ID and primary object ID. Results come back as
 * single entities, keys, ID arrays, or query results that callers iterate, with the QueryRow-based
 * methods returning rows rather than Message beans.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.commons.system.database.QueryColumnBeanPath;

import entity.Message;
import entity.MessageHistory;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.MultipleMatchesException;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Key;

import java.util.List;

import typekey.ErrorCategory;

/**
 * Provides access to the entity.Message and entity.MessageHistory objects, via a set of criteria specific to dispatch work,
 * such as finding pending or in-error Message entities.
 */
public interface MessageFinder {
  /**
   * One overload takes no destination and the other a destination key.
   */
  public Integer findLastMessageSendOrder();

  public Integer findLastMessageSendOrder(Key destinationId);

  /**
   * destinationSpecified says whether destinationID should filter the search;
   * MessageFinderPluginImpl passes -1 with false when no destination is given and lets
   * MultipleMatchesException reach its caller.
   */
  public Key findMessageIDBySenderRefID(String senderRefID, int destinationID, boolean destinationSpecified)
      throws MultipleMatchesException;

  public Message findMessageBySenderRefID(String senderRefID);

  /**
   * Two ways to select retryable error messages for a destination: by a retry limit, or by an
   * error category.
   */
  public IQueryBeanResult findRetryableErrorMessages(int maxRetries, int destinationID);

  public IQueryBeanResult findRetryableErrorMessages(int destinationID, ErrorCategory category);

  public IQueryBeanResult findByIdList(Key[] messageIDs);

  public Message findById(Key messageID);

  public IQueryBeanResult findPendingMessages(int destinationID);

  public IQueryBeanResult findPendingCrossPrimaryMessages(int destinationID);

  public IQueryBeanResult findPendingPrimaryMessages(int destinationID);

  public List<Long> findFirstCrossPrimaryMessage(int destinationID);

  /**
   * IllegalStateException is unchecked, so naming it in the signature only documents it for
   * callers.
   */
  public Key getBlockingMessageForPrimaryObject(int destinationID, long primaryObjectID) throws IllegalStateException;

  public Key getRetryableMessageForPrimaryObject(int destinationID, long primaryObjectID);

  public Key getRetryableErrorMessageForPrimaryObject(int destinationID, long primaryObjectID);

  /**
   * Overloads take the primary object as a raw long or as a Key; the boxed Integer destination
   * lets callers pass null.
   */
  public IQueryBeanResult<Message> findMessagesForPrimaryObject(Integer destinationID, long primaryObjectID);

  public IQueryBeanResult<Message> findMessagesForPrimaryObject(Integer destinationID, Key primaryObjectID);

  public IQueryBeanResult<Message> findPendingMessagesForPrimaryObjects(int destinationID, Long[] primaryObjectIDs);

  public Long[] getIDsForPrimaryObjectWithMessages(int destinationID);

  public boolean hasPendingMessages(int destinationID);

  /**
   * These three count queries return QueryRow results, differing in whether they group by
   * destination, by primary objects, or by one given primary object.
   */
  public IQueryResult<? extends Message, QueryRow> getMessageCountsForDestination(int destinationID);

  public IQueryResult<? extends Message, QueryRow> getMessageCountsForPrimaryObjects(int destinationID);

  public IQueryResult<? extends Message, QueryRow> getMessageCountsForDestinationAndPrimaryObject(int destinationID, Long primaryObjectId);

  public MessageHistory getMessageHistory(long originalMessageID);

  public MessageHistory findMessageHistoryBySenderRefId(String senderRefID, int destinationID);

  public IQueryResult<? extends Message, QueryRow> getInfoForPrimaryObjects(int destinationID);

  /**
   * @param primaryObjectID ID of the primary object
   * @return safe ordered key for the safe ordered object.
   */
  public Key getPrimaryObjectKey(Key primaryObjectID);

  /**
   * Returns a QueryColumnBeanPath, the path type from the commons database package, chosen per
   * destination.
   */
  public QueryColumnBeanPath getPrimaryObjectBeanPath(int destinationID);
}

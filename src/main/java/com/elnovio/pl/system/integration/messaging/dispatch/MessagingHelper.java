/*
 * Declares the admin operations for messaging destinations and their messages: reading status and
 * statistics, suspending, resuming, configuring, restarting and stopping destinations, reporting
 * acknowledgements, retrying or skipping messages, and browsing messages by destination and by
 * safe-ordered primary object. It extends MessagingConstants, so implementers and callers see
 * those constants directly.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.pl.system.exception.TransactionException;

import entity.KeyableBean;
import entity.Message;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.admin.EventMessage;
import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.IQueryBeanResult;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.messaging.MessagingConstants;
import gw.api.webservice.messagingTools.Acknowledgement;
import gw.api.webservice.messagingTools.MessageOptionalFields;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Key;
import gw.plugin.messaging.CommitException;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import typekey.ErrorCategory;

public interface MessagingHelper extends MessagingConstants {

  public String getDestinationName(int destinationId);

  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(int destinationId);

  /**
   * The direction selects inbound, outbound or both;
   * MessageDestinationStateController.suspendDirectionToStatus maps these three to the matching
   * suspended statuses.
   */
  public boolean suspendDestination(int destinationId, MessageProcessingDirection direction);

  public boolean resumeDestination(int destinationId, MessageProcessingDirection direction);

  public ExternalDestinationConfig getExternalConfiguration(int destId);

  /**
   * The boxed settings can be passed as null, while destinationId and threadCount must always be
   * given.
   */
  public void configureDestination(int destinationId,
                                   int threadCount,
                                   Integer batchSize,
                                   Long initialRetryInterval,
                                   Integer maxRetries,
                                   Integer retryBackoff,
                                   Integer discardThreshold,
                                   Integer maxMessages);

  /**
   * Both restart and stop take an actionID along with the destination.
   */
  public void restartDestination(int destinationId, int actionID);

  public boolean stopDestination(int destinationId, int actionID);

  public Collection<Long> inflightMessages(int destinationId);

  public boolean isSuspended(int destinationId, MessageProcessingDirection direction);

  public boolean isResumed(int destinationId, MessageProcessingDirection direction);

  public void restartQPlexor();

  /**
   * Two forms of acknowledgement reporting: one returns MessageOptionalFields, the other a
   * boolean, and both declare CommitException and IllegalArgumentException.
   */
  MessageOptionalFields reportAck(Acknowledgement acknowledgement)
      throws CommitException, IllegalArgumentException;

  public  boolean reportAcknowledgement(Acknowledgement acknowledgement)
      throws CommitException, IllegalArgumentException;

  public boolean retryMessage(long messageID);

  public boolean skipMessage(long messageID);

  /**
   * These bulk retries mirror the two MessageFinder.findRetryableErrorMessages selections, by
   * retry limit and by error category.
   */
  public boolean retryAllRetryableErrorMessages(int destinationID, int maxRetries);

  public boolean retryAllRetryableErrorMessagesForCategory(int destinationID, ErrorCategory errorCategory);

  public Message getMessage(long messageID);

  public String getMessagePayload(long messageID);

  /**
   * Declares the checked TransactionException, so callers must handle or propagate it.
   */
  void removeCompletedMessages(final Date date) throws TransactionException;

  /**
   * These per-object actions address one safe-ordered primary object by destination and primary
   * object ID.
   */
  boolean retryRetryableErrorMessage(int destinationID, long primaryObjectID);

  boolean retryRetryableMessage(int destinationID, long primaryObjectID);

  boolean skipBlockingMessage(int destinationID, long primaryObjectID);

  void resyncPrimaryObject(int destinationID, long primaryObjectID);

  /**
   * Overloads list cross-object messages for all destinations or for one destination.
   */
  EventMessage[] getMessagesCrossSafeOrderedObject();

  EventMessage[] getMessagesCrossSafeOrderedObject(int destinationID);

  EventMessage[] getMessagesForSafeOrderedObject(long primaryObjectID);

  EventMessage[] getMessagesForSafeOrderedObject(int destinationID, long primaryObjectID);

  SafeOrderedObjectMessageStatistics[] getMessageStatisticsForDestination(int destinationID);

  String getSafeOrderObjectName(KeyableBean bean);

  MessageStatistics getTotalStatistics(int destinationID);

  void notifyDestination(int destinationID);

  /**
   * Primary object types come from a default, from a list of alternatives, or from a destination's
   * setting.
   */
  public List<IEntityType> getAlternativePrimaryObjectTypes();

  public IEntityType getDefaultPrimaryObjectType();

  public IEntityType getPrimaryObjectType(int destinationID);

  public EventMessage[] getMessagesForPrimaryObject(Key primaryObjectKey);

  public Key makePrimaryObjectKey(int destinationID, long primaryObjectID);

  /**
   * Name lookups take either a destination or an alternative primary object type, matching the
   * canFindPrimaryObjectByName overloads below.
   */
  public KeyableBean findPrimaryObjectByName(int destinationID, String name);
  public KeyableBean findPrimaryObjectByName(IEntityType alternativePrimaryObjectType, String name);

  boolean canFindPrimaryObjectByName(int destinationID);

  boolean canFindPrimaryObjectByName(IEntityType alternativePrimaryObjectType);

  boolean hasNoPrimaryObjectType();

  public ILinkPropertyInfo getPrimaryObjectColumn(IEntityType primaryObjectEntityType);

  public ILinkPropertyInfo getPrimaryObjectColumn(int destinationID);

  /**
   * These variants return a query result capped by limit; the boxed Integer and Long parameters
   * can be passed as null.
   */
  IQueryBeanResult<Message> getMessagesCrossSafeOrderedObject(Integer destinationID, int limit);

  IQueryBeanResult<Message> getMessagesForSafeOrderedObject(Integer destinationID, Long primaryObjectID, int limit);
}

package gw.api.webservice.messagingTools;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.UserBasePermissionKeys;
import gw.plugin.messaging.CommitException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageStatistics;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelper;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.tl.ErrorCategory;
import com.elnovio.pl.system.security.PermissionKeys;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;

import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.exception.BatchProcessException;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPSenderException;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Calendar;

/**
 * Every public operation checks INTEGRATION_ADMIN before doing anything else.
 * NoBatchServerException and TimeoutException become BatchProcessException.
 * IllegalArgumentException becomes SOAPSenderException, which reports the error as the caller's
 * fault.
 */
public abstract class MessagingToolsImpl implements MessagingToolsBase {
  /**
   * Looked up on every call rather than cached, so each operation uses whatever helper
   * PLDependencies returns at that moment.
   */
  public MessagingHelper getMessagingHelper() {
    return PLDependencies.getMessagingHelper();
  }

  /**
   * Action to delete message records with TERMINATED, IGNORED, SKIPPED states that are
   * older than the cutoff date.
   *
   * @param cutoff the cutoff date for messages to be deleted
   * @throws SOAPException
   */
  public void purgeCompletedMessages(Calendar cutoff) throws SOAPException {
    // The null check runs before the permission check, so a null cutoff is rejected even for a
    // caller without the permission.
    if (cutoff == null) {
      throw new SOAPException("purgeCompletedMessages(): Invalid parameter, cutoff passed in is null.");
    }

    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      getMessagingHelper().removeCompletedMessages(cutoff.getTime());
    } catch (TransactionException te) {
      SOAPServiceUtil.getLogger().warn("Exception in purgeCompletedMessages", te);
    }
  }

  /**
   * Suspend both sending and acking of all messages to the destination - NOTE that no message with this destination
   * will be processed by any batch server until resume is called
   *
   * @param destID the destination ID of the messages to be suspended
   * @throws SOAPException
   */
  public void suspendDestination(int destID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      // Suspends both directions at once. Unlike the two-argument overload, this discards the
      // helper's boolean result.
      getMessagingHelper().suspendDestination(destID, MessageProcessingDirection.both);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Resume sending and acking of all messages to this destination
   *
   * @param destID the destination ID of the messages to be resumed
   * @throws SOAPException
   */
  public void resumeDestination(int destID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      // Resumes both directions at once. The helper's boolean result is discarded.
      getMessagingHelper().resumeDestination(destID, MessageProcessingDirection.both);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Returns a message ID for a given sender ref id and destination
   *
   * @param senderRefID   the sender ref id of the message
   * @param destinationID the destination id of the message
   * @return the message id, or -1 if not found
   * @throws SOAPException
   */
  public int getMessageId(String senderRefID, int destinationID) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    // Passes false where getMessageIdBySenderRefId passes true.
    Key id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destinationID,false);

    // The return type is int, so a missing message is reported as -1 rather than null.
    return id == null ? -1 : id.getValue();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getMessageIdBySenderRefId(String senderRefID, int destinationID) throws SOAPException {
    // Only -1 is rejected here, because it is the not-found value of getMessageId. All other
    // values go to the finder.
    if (destinationID == -1) {
      throw new SOAPSenderException("Invalid destination id " + destinationID);
    }
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    Key id;
    try {
      id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destinationID, true);
    } catch (MultipleMatchesException mme) {
      throw new SOAPSenderException("There are multiple rows found for the combination senderRefId,destinationID (" +
          senderRefID + "," + destinationID);
    }
    // Returns null when the message is not found, unlike the -1 returned by getMessageId.
    return id == null ? null : id.getValue();
  }

  /**
   * Set the acknowledgement information for a message
   *
   * @param ack an Acknowledgement structure containing the relevant information
   * @return custom fields for the acknowledged message
   */
  public MessageOptionalFields acknowledgeMessage(Acknowledgement ack) throws SOAPException {
    if (ack == null) {
      throw new SOAPSenderException("acknowledgeMessage(): Invalid parameter, acknowledgement passed in is null.");
    }

    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      return getMessagingHelper().reportAck(ack);
    } catch (CommitException e) {
      throw new SOAPException(e);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    } catch (Exception e) {
      throw new SOAPException(e);
    }
  }

  /**
   * Acknowledge message - same as acknowledgeMessage but returns only a boolean. Provided for backwards compatibility.
   *
   * @param ack - The acknowledgement structure
   * @return success of the acknowledgement
   * @throws SOAPException
   */
  public boolean ackMessage(Acknowledgement ack) throws SOAPException {
    if (ack == null) {
      throw new SOAPSenderException("acknowledgeMessage(): Invalid parameter, acknowledgement passed in is null.");
    }

    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      // Uses reportAcknowledgement, not reportAck, so only the success flag comes back and no
      // optional fields are returned.
      return getMessagingHelper().reportAcknowledgement(ack);
    } catch (CommitException e) {
      throw new SOAPException(e);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    } catch (Exception e) {
      throw new SOAPException(e);
    }
  }

  /**
   * Retry the message.  The message must be in the retryable error state.
   *
   * @param messageId the message ID associated with the message.
   * @return Returns true if the request was successful.
   */
  public boolean retryMessage(int messageId) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    // No exception translation is done here. Whatever the helper throws reaches the caller
    // unchanged.
    return getMessagingHelper().retryMessage(messageId);
  }

  /**
   * Skip the message.
   *
   * @param messageId the message ID.
   * @return true if the request was successful.
   */
  public boolean skipMessage(int messageId) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      // The message is read before skipping so its destination ID is still available for the
      // notification afterwards.
      MessageBase msg = getMessagingHelper().getMessage(messageId);
      // An unknown message ID yields false rather than an exception.
      if (msg == null) {
        return false;
      } else {
        Integer destId = msg.getDestinationID();
        // If the skip fails, the method returns false and the destination is not notified.
        if (!getMessagingHelper().skipMessage(messageId))
          return false;
        // Notification happens only after a successful skip.
        getMessagingHelper().notifyDestination(destId);
        return true;
      }
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Retry all retryable error messages.  After retried, the messages go back to the UNSENT state.
   *
   * @param destId the destination ID
   * @return true if operation succeeds
   */
  public boolean retryRetryableErrorMessages(int destId) throws SOAPException {
    // Delegates with retryLimit 0. How 0 is treated is decided by retryAllRetryableErrorMessages.
    return retryRetryableErrorMessages(destId, 0);
  }

  /**
   * Retry all retryable error messages (with acknowledgeTries count less than retryLimit, inclusive).  After
   * retried, the messages go back to the UNSENT state.
   *
   * @param destID     the destination ID
   * @param retryLimit the limit on the number of times a message has been tried
   * @return true if the operation succeeds
   */
  public boolean retryRetryableErrorMessages(int destID, int retryLimit) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      return getMessagingHelper().retryAllRetryableErrorMessages(destID, retryLimit);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Retry all retryable error messages of a specific category.  After retried, the messages go back to the UNSENT state.
   *
   * @param destID the destination ID
   * @param category the error category
   * @return true if the operation succeeds
   */
  public boolean retryRetryableErrorMessagesForCategory(int destID, ErrorCategory category) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);
    try {
      return getMessagingHelper().retryAllRetryableErrorMessagesForCategory(destID, category);
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * @return The safe ordered object type
   */
  protected abstract IEntityType getSafeOrderedObjectType();

  /**
   * Get message statistics for a SOO, destination id, and SOO public id
   *
   * @param destId      - The destination id
   * @param sooPublicID - the safe ordered object public id
   * @return an object which holds the stats
   * @throws DataConversionException
   * @throws SOAPException
   * @throws PermissionException
   */
  public MessageStatisticsData getMessageStatisticsForSafeOrderedObject(int destId,
                                                                        String sooPublicID)
    throws DataConversionException, SOAPException, PermissionException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    // The entity is loaded first so that its key can be compared against each statistics entry
    // below.
    KeyableBean soo = SOAPServiceUtil.loadByPublicIdOrThrow(getSafeOrderedObjectType(), sooPublicID);

    // Fetches every entry for the destination and scans them in order. The first entry whose key
    // matches is used.
    SafeOrderedObjectMessageStatistics[] stats = getMessagingHelper().getMessageStatisticsForDestination(destId);
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      if (stat.getSafeOrderedObjectKeyValue() == soo.getId().getValue()) {
        MessageStatisticsData data = new MessageStatisticsData();
        // The error count maps to failed and the retryable error count maps to retry. Inflight and
        // unsent are copied unchanged.
        data.setFailed(stat.getError());
        data.setInflight(stat.getInflight());
        data.setRetry(stat.getRetryableError());
        data.setUnsent(stat.getUnsent());
        return data;
      }
    }

    // If no entry matches the object, all counts are zero and no error is raised.
    return new MessageStatisticsData();
  }

  /**
   * Get overall message statistics for a destination id
   *
   * @param destId the destination id
   * @return MessageStatisticsData which holds the stats for that destination id
   * @throws SOAPException
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MessageStatisticsData getTotalStatistics(int destId) throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    MessageStatistics stats;
    try {
      stats = getMessagingHelper().getTotalStatistics(destId);
    } catch (IllegalArgumentException e) {
      // Unlike the other operations, this wraps IllegalArgumentException as a plain SOAPException,
      // not a SOAPSenderException.
      throw new SOAPException(e);
    }

    MessageStatisticsData data = new MessageStatisticsData();
    // Pending-ack messages count as inflight and pending-send messages count as unsent.
    data.setFailed(stats.getNumError());
    data.setInflight(stats.getNumPendingAck());
    data.setUnsent(stats.getNumPendingSend());
    data.setRetry(stats.getNumRetryableError());

    return data;
  }

  /**
   * Notifies the BatchServer to suspend further message processing from the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being suspended
   * @return true if the request was successful
   * @throws SOAPException the generic Server exception
   */
  public boolean suspendDestination(int destId, MessageProcessingDirection direction)
    throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      // Returns the helper's result unchanged. A false result is passed back to the caller, not
      // turned into an exception.
      return getMessagingHelper().suspendDestination(destId, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Notifies the BatchServer to resume further message processing from the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being resumed
   * @return true if the request was successful
   * @throws SOAPException the generic Server exception
   */
  public boolean resumeDestination(int destId, MessageProcessingDirection direction)
    throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      return getMessagingHelper().resumeDestination(destId, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Check to see if the destination is suspended for the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being checked for suspension
   * @return the current state of whether the destination is suspended or not
   * @throws SOAPException the generic Server exception
   */
  public boolean isSuspended(int destId, MessageProcessingDirection direction)
    throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      return getMessagingHelper().isSuspended(destId, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Check to see if the destination is resumed for the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being checked for resumption
   * @return the current state of whether the destination is resumed or not
   * @throws SOAPException the generic Server exception
   */
  public boolean isResumed(int destId, MessageProcessingDirection direction)
    throws SOAPException {
    assertPermission(UserBasePermissionKeys.INTEGRATION_ADMIN);

    try {
      return getMessagingHelper().isResumed(destId, direction);
    } catch (NoBatchServerException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (TimeoutException e) {
      throw new BatchProcessException(e.getMessage());
    } catch (IllegalArgumentException e) {
      throw new SOAPSenderException(e.getMessage());
    }
  }

  /**
   * Assert a permission key
   *
   * @param permission - The permission
   * @throws InsufficientPermissionException
   */
  protected static void assertPermission(PermissionKeys.StaticPermissionKey permission)
    throws InsufficientPermissionException {
    // Without a current user there is no one to check the permission on, so this case is rejected
    // explicitly.
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    if (currentUser == null) {
      throw new InsufficientPermissionException("You must be logged in with sufficient permissions to do this!",
          permission);
    }
    // The permission check itself is left to the user object. This method adds only the
    // not-logged-in case.
    currentUser.assertPermission(permission);
  }
}

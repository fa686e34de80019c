package gw.api.webservice.messagingTools;

import com.elnovio._generated.security.UserPermKeys;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.InsufficientPermissionException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.dispatch.MessageStatistics;
import com.elnovio.pl.system.integration.messaging.dispatch.MessagingHelper;
import com.elnovio.pl.system.integration.messaging.dispatch.exceptions.DestinationInvalidException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.security.PermissionKey;
import com.elnovio.pl.system.webservices.SOAPServiceUtil;

import entity.KeyableBean;
import entity.Message;
import entity.User;

import gw.api.admin.SafeOrderedObjectMessageStatistics;
import gw.api.database.MultipleMatchesException;
import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.exception.DataConversionException;
import gw.api.webservice.exception.PermissionException;
import gw.api.webservice.exception.SOAPException;
import gw.api.webservice.exception.SOAPSenderException;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;
import gw.plugin.messaging.CommitException;

import java.util.Calendar;
import java.util.Date;

import typekey.ErrorCategory;

/**
 * Shared implementation of the messaging web service. Each operation here that asserts a
 * permission requires INTEGRATIONADMIN. Most operations turn an IllegalArgumentException from the
 * helper into SOAPSenderException; getTotalStatistics turns it into SOAPException, and
 * retryMessage passes it through unwrapped.
 */
abstract public class MessagingToolsImpl implements MessagingToolsBase {

    /**
     * Overridable source of the helper. validateDestination and the primary object type lookup in
     * getMessageStatisticsForSafeOrderedObject call PLDependencies directly, so an override does
     * not reach those calls.
     */
    public MessagingHelper getMessagingHelper() {
        return PLDependencies.getMessagingHelper();
    }

    /**
     * Restarts the QPlexor service.
     *
     * <b>Permissions Required:</b> {@code UserPermKeys.INTEGRATIONADMIN}
     */
    public void restartMessagingEngine() {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try {
            getMessagingHelper().restartQPlexor();
        } catch (Exception ugh) {
            SOAPServiceUtil.getLogger().warn("Exception in restartMessagingEngine", ugh);
        }
    }

      /**
       * Delete all completed messages that were sent prior to the passed in
       * date.
       * <p/>
       * <b>Permissions Required:</b> {@code UserPermKeys.INTEGRATIONADMIN}
       *
       * @param cutoff - Cutoff for purging the messages, all completed messages sent
       *               before this time will be deleted
       * @throws SOAPException
       */
      public void purgeCompletedMessages(Calendar cutoff) throws SOAPException {
          // The null check runs before any permission check. The permission is asserted in the
          // Date overload this delegates to.
          if (cutoff == null) {
              throw new SOAPException("purgeCompletedMessages(): Invalid parameter, cutoff passed in is null.");
          }  else  {
              purgeCompletedMessages(cutoff.getTime());
          }
      }


      /**
       * Delete all completed messages that were sent prior to the passed in
       * date.
       * <p/>
       * <b>Permissions Required:</b> {@code UserPermKeys.INTEGRATIONADMIN}
       *
       * @param cutoff - Cutoff for purging the messages, all completed
       *               messages sent before this time will be deleted
       * @throws SOAPException
       */
      public void purgeCompletedMessages(Date cutoff) throws SOAPException {

          // A null cutoff is reported before the permission is asserted.
          if (cutoff == null) {
              throw new SOAPException("purgeCompletedMessages(): Invalid parameter, cutoff passed in is null.");
          }  else  {
              assertPermission(UserPermKeys.INTEGRATIONADMIN);
              try {
                  this.getMessagingHelper().removeCompletedMessages(cutoff);
              } catch (TransactionException te) {
                  // A TransactionException during the purge is logged and not rethrown, so the
                  // call returns normally.
                  SOAPServiceUtil.getLogger().warn("Exception in purgeCompletedMessages", te);
              }
          }
      }

    /**
     * Verifies the validity of the destination ID specified
     *
     * @param destID Destination to validate
     */
    @Override
    public void validateDestination(int destID) {
        PLDependencies.getQPlexor().validateDestination(destID);
    }

    /**
     * Configures the destination
     *
     * @param destID    ID for the destination
     * @param timeToWaitInSec Amount of time to wait for processing to complete on running threads
     * @param maxretries    The maximum number of times to retry a message send before giving up,
     *                      Zero never retry, a null will keep this setting unchanged,
     *                      a negative number will retry forever
     * @param initialretryinterval  Time to wait before the first retry of a failed message. This time is set in millisecond.
     *                      A value null will keep this setting unchanged 
     * @param retrybackoffmultiplier the multiplier applied to the previous retry interval to get the next retry interval.
     *                      A value null will keep this setting unchanged 
     * @param pollinterval  The amount of time to wait on a given thread for a request before re-checking its suspend status
     * @param chunksize     The number of items for each thread to process at once
     */
    @Override
    public void configureDestination(int destID, int timeToWaitInSec, Integer maxretries,
                                     Long initialretryinterval, Integer retrybackoffmultiplier,
                                     Integer pollinterval, Integer numsenderthreads, Integer chunksize) throws SOAPException {

        assertPermission(UserPermKeys.INTEGRATIONADMIN);

        // Collects every rule violation before throwing once, one line each. For example,
        // maxretries -1 with chunksize 0 gives "maxretries < 0\nchunksize < 1\n". A null value
        // skips its check. pollinterval, numsenderthreads and chunksize must be at least 1,
        // maxretries and initialretryinterval at least 0, and retrybackoffmultiplier only nonzero.
        // timeToWaitInSec is not checked.
        StringBuilder sb = new StringBuilder();
        if (maxretries != null && maxretries < 0) {
            sb.append("maxretries < 0\n");
        }
        if (initialretryinterval != null && initialretryinterval < 0) {
            sb.append("initialretryinterval < 0\n");
        }
        if (retrybackoffmultiplier != null && retrybackoffmultiplier == 0) {
            sb.append("retrybackoffmultiplier == 0\n");
        }
        if (pollinterval != null && pollinterval < 1) {
            sb.append("pollinterval < 1\n");
        }
        if (numsenderthreads != null && numsenderthreads < 1) {
            sb.append("numsenderthreads < 1\n");
        }
        if (chunksize != null && chunksize < 1) {
            sb.append("chunksize < 1\n");
        }
        if (sb.length() > 0) {
            // Thrown as a plain IllegalArgumentException, not wrapped in a SOAP exception. The
            // permission was asserted first, so a caller without it never sees these messages.
            throw new IllegalArgumentException(sb.toString());
        }
        getMessagingHelper().configureDestination(destID, timeToWaitInSec, maxretries, initialretryinterval,
                retrybackoffmultiplier, pollinterval, numsenderthreads, chunksize);
    }

    /**
     * Returns the configuration for the specified destination
     *
     * @param destID  ID for the destination
     * @return The configuration for the destination
     * @throws SOAPException
     */
    @Override
    public ExternalDestinationConfig getConfiguration(int destID) throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try {
            return getMessagingHelper().getExternalConfiguration(destID);
        } catch (IllegalArgumentException e) {
            // The helper's IllegalArgumentException is reported as a fault in the request.
            throw new SOAPSenderException(e);
        }
    }

    /**
     * Suspends the destination (both directions)
     *
     * @param destID The destination ID to suspend
     * @throws SOAPException
     */
    @Override
    public void suspendDestination(int destID) throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try {
            // The boolean result of the helper is discarded here.
            getMessagingHelper().suspendDestination(destID, MessageProcessingDirection.both);
        } catch (IllegalArgumentException e) {
            throw new SOAPSenderException(e);
        }
    }

    /**
     * Resumes the destination (both directions)
     *
     * @param destID The destination ID to resume
     * @throws SOAPException
     */
    @Override
    public void resumeDestination(int destID) throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try {
            getMessagingHelper().resumeDestination(destID, MessageProcessingDirection.both);
        } catch (IllegalArgumentException e) {
            throw new SOAPSenderException(e);
        }
    }


      /**
       * Looks up the message for the given sender reference ID at the given destination.
       *
       * @param senderRefID ID for the message
       * @param destinationID ID of the destination to search for a message with the given senderRefID
       * @return ID of the message or -1 if a Message for this sender reference ID cannot be found
       * @throws SOAPException
       */
      @Override
      public long getMessageId(final String senderRefID, final int destinationID) throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          // Unlike getMessageIdBySenderRefId, this passes false as the last argument, does not
          // reject destination -1 and does not catch MultipleMatchesException. A missing key
          // becomes -1.
          final Key id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destinationID, false);
          return id == null ? -1L : id.getValue();
      }


      /**
       * Looks up the message for the given sender reference ID at the given destination.
       *
       * @param senderRefID ID for the message
       * @param destinationID ID of the destination to search for a message with the given senderRefID
       * @return ID of the message or $null if a Message for this sender reference ID cannot be found
       * @throws SOAPException
       */
      @Override
      public Long getMessageIdBySenderRefId(final String senderRefID, final int destinationID) throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          // -1 is rejected before the lookup, although the suspend and resume methods take it to
          // mean all destinations.
          if (destinationID == -1) {
              throw new DestinationInvalidException(destinationID);
          }
          final Key id;
          try {
              id = PLDependencies.getMessageFinder().findMessageIDBySenderRefID(senderRefID, destinationID, true);
          } catch (MultipleMatchesException mme) {
              // Several messages sharing one sender reference at one destination are reported as a
              // request fault that names both IDs.
              throw new SOAPSenderException().withDisplayKey("Java.Messaging.Multiple.SenderRef")
                      .with("DestId", destinationID)
                      .with("SenderRefId", senderRefID);
          }
          // A miss returns null here, where getMessageId returns -1.
          return id == null ? null : id.getValue();
      }


      /**
       * This method is called with the details of an Acknowledgement that should be sent.
       *
       * @param ack Information about the acknowledgement.
       * @return the information about the Message.
       * @throws SOAPException
       */
      @Override
      public MessageOptionalFields acknowledgeMessage(final Acknowledgement ack) throws SOAPException {
          // A null acknowledgement is rejected before the permission is asserted.
          if (ack == null) {
            throw new SOAPSenderException().withDisplayKey("Java.Messaging.EmptyAck");
          }
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          // The specific catches must stay ahead of the catch of Exception; in the other order
          // Java rejects them as already caught. An IllegalArgumentException becomes a request
          // fault and any other failure becomes SOAPException.
          try {
              return getMessagingHelper().reportAck(ack);
          } catch (CommitException ce) {
              throw new SOAPException(ce);
          } catch (IllegalArgumentException iae) {
              throw new SOAPSenderException(iae);
          } catch (Exception ex) {
              throw new SOAPException(ex);
          }
      }


      /**
       * This method is called with the details of an Acknowledgement that should be sent.
       *
       * @param ack Information about the acknowledgement.
       * @return $true if the acknowledgement was successfully reported.
       * @throws SOAPException
       */
      @Override
      public boolean ackMessage(final Acknowledgement ack) throws SOAPException {

          if (ack == null) {
            throw new SOAPSenderException().withDisplayKey("Java.Messaging.EmptyAck");
          }
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          try {
              // Same null check, permission and exception mapping as acknowledgeMessage; only the
              // helper call and the return type differ.
              return getMessagingHelper().reportAcknowledgement(ack);
          } catch (CommitException ce) {
              throw new SOAPException(ce);
          } catch (IllegalArgumentException iae) {
              throw new SOAPSenderException(iae);
          } catch (Exception ex) { 
              throw new SOAPException(ex);
          }
      }

      /**
        * Resets the passed in message to be eligible to be sent again at the next scheduled
        * send of messages.
        *
        * <b>Permissions Required:</b> {@code UserPermKeys.INTEGRATIONADMIN}
        *
        * @param messageID - Id of the message to reset.
        * @throws SOAPException
        * @return $true if the message was successfully retried
        */
      @Override
      public boolean retryMessage(long messageID)  throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          // No exception mapping here, so an IllegalArgumentException from the helper propagates
          // as it is.
          return getMessagingHelper().retryMessage(messageID);
      }

      /**
     * Updates the passed in message to be Acknowledged and not sent again
     * at the next scheduled send of messages, then notifies its destination.
     * <p/>
     * <b>Permissions Required:</b> {@code UserPermKeys.INTEGRATIONADMIN}
     *
     * @param messageID - Id of the message to update.
     * @throws SOAPException
     * @return $false if the message does not exist or could not be skipped
     */
    @Override
    public boolean skipMessage(long messageID) throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          try {
              // The message is loaded first so its destination ID is captured before it is
              // skipped.
              final Message msg = getMessagingHelper().getMessage(messageID);
              if (msg == null) {
                  return false;
              } else {
                  final Integer destId = msg.getDestinationID();
                  // The destination is notified only after a skip that succeeds. false covers both
                  // a missing message and a refused skip.
                  if (!getMessagingHelper().skipMessage(messageID)) {
                      return false;
                  } else {
                      getMessagingHelper().notifyDestination(destId);
                      return true;
                  }
              }
          } catch (IllegalArgumentException iae) {
              throw new SOAPSenderException(iae);
          }
      }

    /**
     * Resets the all messages in the Retryable Error state for the passed in destID
     *
     * @param destId Destination to retry for all Messages in the Retryable Error state
     * @throws SOAPException 
     * @return $true if the retryable error messages were successfully retried
     */
    @Override
    public boolean retryRetryableErrorMessages(final int destId) throws SOAPException {
      // A retryLimit of 0 means no limit on the retry count.
      return retryRetryableErrorMessages(destId, 0);
    }

    /**
     * Resets the all messages in the Retryable Error state for the passed in destinationID
     * with retry count less than retryLimit. If retryLimit is 0 then do not use it in query
     *
     * @param destID      Destination to retry for all Messages in the Retryable Error state
     * @param retryLimit  RetryCount that Message should have been been retried less than this limit
     * @throws SOAPException
     * @return $true if the all the retryable error messages were successfully retried
     */
    @Override
    public boolean retryRetryableErrorMessages(final int destID, int retryLimit)  throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try {
            return getMessagingHelper().retryAllRetryableErrorMessages(destID, retryLimit);
        } catch (IllegalArgumentException iae) {
            throw new SOAPSenderException(iae);
        }
    }

    /**
     * Resets the all messages in the Retryable Error state for the passed in destinationID
     * and error category to retry status
     *
     * @param destID      Destination to retry for all Messages in the Retryable Error state
     * @param errorCategory   Error category on which message got into error state
     * @throws SOAPException
     */
    @Override
    public boolean retryRetryableErrorMessagesForCategory(final int destID, final ErrorCategory errorCategory)  throws SOAPException {
      assertPermission(UserPermKeys.INTEGRATIONADMIN);
      try {
        return getMessagingHelper().retryAllRetryableErrorMessagesForCategory(destID, errorCategory);
      } catch (IllegalArgumentException iae) {
        throw new SOAPSenderException(iae);
      }
    }

    /**
     * Returns an Object containing the number of unsent, inflight, retry error, and error
     * messages for the passed in Safe Ordered Object.  If the destination has no primary object type
     * or no statistics exist for the Safe Ordered Object, then the data object will contain zeroes
     * for all values.
     *
     * @param destID      Destination to retrieve statistics for
     * @param sooPublicId The PublicID of the Safe Ordered Object to get the statistics for
     * @return MessageStatisticsData the object containing the number of unsent, inflight, retry error, and
     * error messages
     * @throws gw.api.webservice.exception.DataConversionException
     *
     * @throws SOAPException
     * @throws PermissionException
     */
    @Override
    public MessageStatisticsData getMessageStatisticsForSafeOrderedObject(int destID, String sooPublicId)
            throws DataConversionException, SOAPException, PermissionException {

        assertPermission(UserPermKeys.INTEGRATIONADMIN);

        // get the entitytype to find from the destination id
        IEntityType classBean = PLDependencies.getMessagingHelper().getPrimaryObjectType(destID);

        // A destination with no primary object type returns all-default statistics without looking
        // at sooPublicId.
        if (classBean != null) {
            // get the bean to try and filter on
            KeyableBean soo = SOAPServiceUtil.loadByPublicIdOrThrow(classBean, sooPublicId);
            SafeOrderedObjectMessageStatistics[] stats = getMessagingHelper().getMessageStatisticsForDestination(destID);

            // loop through all the valid statistics for the passed in destination
            for (SafeOrderedObjectMessageStatistics stat : stats) {
                // Returns on the first matching entry; later entries with the same key are
                // ignored.
                if (stat.getSafeOrderedObjectKeyValue() == soo.getID().getValue()) {
                    MessageStatisticsData data = new MessageStatisticsData();
                    // Field names differ: error becomes failed and retryableError becomes retry.
                    data.setFailed(stat.getError());
                    data.setInflight(stat.getInflight());
                    data.setRetry(stat.getRetryableError());
                    data.setUnsent(stat.getUnsent());
                    return data;
                }
            }
        }
        // return an empty statistics object
        return new MessageStatisticsData();
    }

      /**
       * Returns an Object containing the total number of unsent, inflight, retry error and error
       * messages for the passed in destination.
       *
       * @param destID  Destination to retrieve statistics for
       * @return MessageStatisticsData the object containing the number of unsent, inflight, retry
       * error and error messages
       * @throws SOAPException
       */
      @Override
      public MessageStatisticsData getTotalStatistics(int destID) throws SOAPException {

          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          MessageStatistics stats = null;

          try {
              stats = getMessagingHelper().getTotalStatistics(destID);
          } catch (IllegalArgumentException iae) {
              // Here an IllegalArgumentException becomes SOAPException, not SOAPSenderException as
              // in the other methods.
              throw new SOAPException(iae);
          }

          MessageStatisticsData data = new MessageStatisticsData();
          // pending-ack becomes inflight and pending-send becomes unsent.
          data.setFailed(stats.getNumError());
          data.setInflight(stats.getNumPendingAck());
          data.setUnsent(stats.getNumPendingSend());
          data.setRetry(stats.getNumRetryableError());
          return data;
      }


    /**
     * Suspends the destination for the passed in direction.  If DestID is -1 then suspend all destinations
     *
     * @param destID ID for the destination
     * @param direction the processing direction to suspend
     * @throws SOAPException
     * @return $true if the destination processing was successfully suspended
     */
    @Override
    public boolean suspendDestination(final int destID, final MessageProcessingDirection direction) throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          try{
                // destID -1 is passed through to the helper, which applies the direction to every
                // destination.
                return getMessagingHelper().suspendDestination(destID, direction);
          } catch (IllegalArgumentException iae){
              throw new SOAPSenderException(iae);
          }
      }

      /**
     * Resumes the destination for the passed in direction.  If DestID is -1 then resumes all destinations
     *
      * @param destID ID for the destination
      * @param direction the processing direction to resume
      * @throws SOAPException
     * @return $true if the destination processing was successfully resumed
     */
    @Override
    public boolean resumeDestination(final int destID, final MessageProcessingDirection direction) throws SOAPException {
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          try{
               return getMessagingHelper().resumeDestination(destID, direction);
          } catch (IllegalArgumentException iae){
              throw new SOAPSenderException(iae);
          }

      }

      /**
       * Restarts the destination.  If DestID is -1 then restarts all destinations
       *
       * @param destID ID for the destination
       * @param timeToWaitInSecs the amount of time to max wait (in seconds) before returning
       * @throws SOAPException
       */
      public void restartDestination(final int destID, final int timeToWaitInSecs) throws SOAPException {
          // Public only on this class, not declared in MessagingToolsBase.
          assertPermission(UserPermKeys.INTEGRATIONADMIN);
          try {
              getMessagingHelper().restartDestination(destID, timeToWaitInSecs);
          } catch (IllegalArgumentException iae) {
              throw new SOAPSenderException(iae);
          }
      }

  /**
   * This checks to see if a destination is suspended for the passed in direction
   *
   * @param destID      ID for the destination
   * @param direction   Processing direction to check
   * @throws SOAPException
   */
  @Override
  public boolean isSuspended(int destID, MessageProcessingDirection direction) throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try{
              return getMessagingHelper().isSuspended(destID, direction);
        } catch (IllegalArgumentException iae){
            throw new SOAPSenderException(iae);
        }
    }

  /**
   * This checks to see if a destination is resumed (NOT suspended) for the passed in direction
   *
   * @param destID      ID for the destination
   * @param direction   processing direction to check
   * @throws SOAPException
   */
  @Override
  public boolean isResumed(int destID, MessageProcessingDirection direction) throws SOAPException {
        assertPermission(UserPermKeys.INTEGRATIONADMIN);
        try{
            return getMessagingHelper().isResumed(destID, direction);
        } catch (IllegalArgumentException iae){
            throw new SOAPSenderException(iae);
        }
    }

    /**
     *  Asserts that a user is logged in and has the given permission
     */
    protected static void assertPermission(PermissionKey permission) throws InsufficientPermissionException {
        final User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
        // With no current user, this throws InsufficientPermissionException before any permission
        // is looked up.
        if (currentUser == null) {
            throw new InsufficientPermissionException("You must be logged in with sufficient permissions to do this!", permission);
        }
        // The check itself is delegated; it throws when the user lacks the permission and returns
        // normally otherwise.
        InternalMethods.asUserInternal(currentUser).assertPermission(permission);
    }

}

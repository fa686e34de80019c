package gw.api.webservice.messagingTools;

import gw.api.messaging.ExternalDestinationConfig;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.exception.SOAPException;
import gw.lang.PublishInGosu;

import java.util.Calendar;
import java.util.Date;

import typekey.ErrorCategory;

/**
 * Messaging administration contract published to Gosu. The two message ID lookups differ on a
 * miss: getMessageId returns -1 and getMessageIdBySenderRefId returns null. In the two-argument
 * suspendDestination and resumeDestination, a destination ID of -1 means every destination. In
 * configureDestination, a null optional setting leaves that setting unchanged. In
 * retryRetryableErrorMessages, a retryLimit of 0 disables the retry-count filter. The
 * single-argument suspend and resume act on both directions.
 */
@PublishInGosu
public interface MessagingToolsBase {

    /**
     * A compile-time constant: classes compiled against it hold a copy of the value, so changing
     * it needs those callers recompiled.
     */
    public static final String API_NAME = "messaging";

     /**
       * Delete all completed messages that were sent prior to the passed in
       * date.
       *
       * @param cutoff - Time Exclusive cutoff for purging the messages, all
       *               completed messages sent before this time will be deleted.
       * @throws SOAPException
       */
      public void purgeCompletedMessages(Calendar cutoff) throws SOAPException;

    /**
     * Verifies the validity of the destination ID specified
     *
     * @param destID Destination to validate
     */
    public void validateDestination(int destID);

    /**
     * Delete all completed messages that were sent prior to the passed in
     * date.
     *
     * @param cutoff - Time Exclusive cutoff for purging the messages, all
     *               completed messages sent before this time will be deleted.
     * @throws SOAPException
     */
    public void purgeCompletedMessages(Date cutoff) throws SOAPException;

    /**
     * Suspends the destination in both directions
     *
     * @param destID The destination ID to suspend
     * @throws SOAPException
     */
    public void suspendDestination(int destID) throws SOAPException;

    /**
     * Configures the destination
     *
     * @param destID  The destination ID to configure
     * @param timeToWaitInSec The amount of time to wait for running threads
     * to be shutdown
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
    public void configureDestination(int destID,
                                     int timeToWaitInSec,
                                     Integer maxretries,
                                     Long initialretryinterval,
                                     Integer retrybackoffmultiplier,
                                     Integer pollinterval,
                                     Integer numsenderthreads,
                                     Integer chunksize) throws SOAPException;

    /**
     * Returns the configuration for the specified destination
     *
     * @param destID  ID for the destination
     * @return The configuration for the destination
     * @throws SOAPException
     */
    public ExternalDestinationConfig getConfiguration(int destID) throws SOAPException;

    /**
     * Resumes the destination in both directions
     *
     * @param destID The destination ID to resume
     * @throws SOAPException
     */
    public void resumeDestination(int destID) throws SOAPException;


      /**
       * Looks up the message for the given sender reference ID at the given destination.
       *
       * @param senderRefID ID for the message
       * @param destinationID ID of the destination to search for a message with the given senderRefID
       * @return ID of the message or -1 if a Message for this sender reference ID cannot be found
       * @throws SOAPException
       */
      public long getMessageId(String senderRefID, int destinationID)
            throws SOAPException;

      /**
       * Looks up the message for the given sender reference ID at the given destination.
       *
       * @param senderRefID ID for the message
       * @param destinationID ID of the destination to search for a message with the given senderRefID
       * @return ID of the message or $null if a Message for this sender reference ID cannot be found
       * @throws SOAPException
       */
      public Long getMessageIdBySenderRefId(String senderRefID, int destinationID)
            throws SOAPException;

      /**
       * This method is called with the details of an Acknowledgement that should be sent.
       *
       * @param ack Information about the acknowledgement.
       * @return the information about the Message.
       * @throws SOAPException
       */
      public MessageOptionalFields acknowledgeMessage(Acknowledgement ack)
            throws SOAPException;


      /**
       * This method is called with the details of an Acknowledgement that should be sent.
       *
       * @param ack Information about the acknowledgement.
       * @return $true if the acknowledgement was successfully reported
       * @throws SOAPException
       */
      public boolean ackMessage(Acknowledgement ack)
            throws SOAPException;

      /**
        * Resets the passed in message to be eligible to be sent again at the next scheduled
        * send of messages.
        *
        * @param messageID - Id of the message to reset.
        * @throws SOAPException
        */
      public boolean retryMessage(long messageID) throws SOAPException;

      /**
     * Updates the passed in message to be Acknowledged and not sent again
     * at the next scheduled send of messages.
     *
     * @param messageID - Id of the message to update.
     * @throws SOAPException
     */
    public boolean skipMessage(long messageID) throws SOAPException;

    /**
     * Resets the all messages in the Retryable Error state for the passed in destID
     *
     * @param destID Destination to retry for all Messages in the Retryable Error state
     * @throws SOAPException
     */
    public boolean retryRetryableErrorMessages(int destID) throws SOAPException;

    /**
     * Resets the all messages in the Retryable Error state for the passed in destinationID
     * with retry count less than retryLimit. If retryLimit is 0 then do not use it in query
     *
     * @param destID      Destination to retry for all Messages in the Retryable Error state
     * @param retryLimit  RetryCount that Message should have been been retried less than this limit
     * @throws SOAPException
     */
    public boolean retryRetryableErrorMessages(int destID, int retryLimit) throws SOAPException;

    /**
     * Resets the all messages in the Retryable Error state for the passed in destinationID
     * and error category to retry status
     *
     * @param destID      Destination to retry for all Messages in the Retryable Error state
     * @param errorCode   Error category on which message got into error state
     * @throws SOAPException
     */
    public boolean retryRetryableErrorMessagesForCategory(int destID, ErrorCategory errorCode) throws SOAPException;

    /**
     * Returns an Object containing the number of unsent, inflight, retry error, and error
     * messages for the passed in Safe Ordered Object.  If no statistics exist for that
     * destination/safe ordered combination, the data object will contain zeroes for all values.
     *
     * @param destID      Destination to retrieve statistics for
     * @param sooPublicId The PublicID of the Safe Ordered Object to get the statistics for
     * @return MessageStatisticsData the object containing the number of unsent, inflight, retry error, and
     * error messages
     * @throws SOAPException
     */
    public MessageStatisticsData getMessageStatisticsForSafeOrderedObject(int destID, String sooPublicId)
            throws SOAPException;

    /**
     * Returns an Object containing the total number of unsent, inflight, retry error and error
     * messages for the passed in destination.
     *
     * @param destID - Destination to retrieve statistics for
     * @return MessageStatisticsData the object containing the number of unsent, inflight, retry
     * error and error messages
     * @throws SOAPException
     */
    public MessageStatisticsData getTotalStatistics(int destID) throws SOAPException;

    /**
     * Suspends the destination for the passed in direction.  If DestID is -1 then suspend all destinations
     *
     * @param destID      ID for the destination
     * @param direction   Processing direction to suspend, this value has to be 
     *                     - MessageProcessingDirection.inbound
     *                     - MessageProcessingDirection.outbound
     *                     - MessageProcessingDirection.both
     *                     Type: gw.api.messaging.MessageProcessingDirection
     * @throws SOAPException
     */
    public boolean suspendDestination(int destID, MessageProcessingDirection direction) throws SOAPException;

    /**
     * Resumes the destination for the passed in direction.  If DestID is -1 then resumes all destinations
     *
     * @param destID     ID for the destination
     * @param direction  Processing direction to resume, this value has to be 
     *                     - MessageProcessingDirection.inbound
     *                     - MessageProcessingDirection.outbound
     *                     - MessageProcessingDirection.both
     *                     Type: gw.api.messaging.MessageProcessingDirection
     * @throws SOAPException
     */
    public boolean resumeDestination(int destID, MessageProcessingDirection direction) throws SOAPException;

  /**
   * This checks to see if a destination is suspended for the passed in direction
   *
   * @param destID      ID for the destination
   * @param direction   Processing direction to check
   *                     Type: gw.api.messaging.MessageProcessingDirection
   * @throws SOAPException
   */
  public boolean isSuspended(int destID, MessageProcessingDirection direction) throws SOAPException;

  /**
   * This checks to see if a destination is NOT suspended for the passed in direction
   *
   * @param destID      ID for the destination
   * @param direction   Processing direction to check
   *                     Type: gw.api.messaging.MessageProcessingDirection
   * @throws SOAPException
   */
  public boolean isResumed(int destID, MessageProcessingDirection direction) throws SOAPException;

}

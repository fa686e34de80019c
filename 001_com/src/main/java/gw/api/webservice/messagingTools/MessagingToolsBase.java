package gw.api.webservice.messagingTools;

import com.elnovio.pl.system.messaging.tl.ErrorCategory;

import gw.api.messaging.MessageProcessingDirection;
import gw.api.webservice.exception.SOAPException;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.Calendar;

/**
 * MessagingToolsBase is defined to expose the various messaging functions in PL.
 */
@PublishInGosu
public interface MessagingToolsBase {

  /**
   * Name under which this messaging tools API is identified. Implementers inherit it as a
   * constant, so changing the string changes that name for every implementation.
   */
  public static final String API_NAME = "messaging";

  /**
   * Action to delete message records with TERMINATED, IGNORED, SKIPPED states that are
   * older than the cutoff date.
   *
   * @param cutoff the cutoff date for messages to be deleted
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void purgeCompletedMessages(Calendar cutoff) throws SOAPException;

  /**
   * Suspend both sending and acking of all messages to the destination - NOTE that no message with this destination
   * will be processed by any batch server until resume is called
   *
   * @param destID the destination ID of the messages to be suspended
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void suspendDestination(int destID) throws SOAPException;

  /**
   * Resume sending and acking of all messages to this destination
   *
   * @param destID the destination ID of the messages to be resumed
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void resumeDestination(int destID) throws SOAPException;

  /**
   * Returns a message ID for a given sender ref id and destination
   *
   * @param senderRefID   the sender ref id of the message
   * @param destinationID the destination id of the message
   * @return the message id, or -1 if not found
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getMessageId(String senderRefID, int destinationID) throws SOAPException;

  /**
   * Returns a message ID for a given sender ref id and destination.
   * Updated version which takes in account IDD flag
   *
   * @param senderRefID   the sender ref id of the message
   * @param destinationID the destination id of the message
   * @return the message id or null if not found
   * @throws SOAPException
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Integer getMessageIdBySenderRefId(String senderRefID, int destinationID) throws SOAPException;

  /**
   * Set the acknowledgement information for a message
   *
   * @param ack an Acknowledgement structure containing the relevant information
   * @return custom fields for the acknowledged message
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MessageOptionalFields acknowledgeMessage(Acknowledgement ack) throws SOAPException;

  /**
   * Acknowledge message - same as acknowledgeMessage but returns only a boolean. Provided for backwards compatibility.
   *
   * @param ack an Acknowledgement structure containing the relevant information
   * @return success of the acknowledgement
   * @throws SOAPException
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean ackMessage(Acknowledgement ack) throws SOAPException;

  /**
   * Retry the message.  The message must be in the retryable error state.
   *
   * @param messageId the message ID associated with the message.
   * @return Returns true if the request was successful.
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean retryMessage(int messageId) throws SOAPException;

  /**
   * Skip the message.
   *
   * @param messageId the message ID.
   * @return true if the request was successful.
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean skipMessage(int messageId) throws SOAPException;

  /**
   * Retry all retryable error messages.  After retried, the messages go back to the UNSENT state.
   *
   * @param destId the destination ID
   * @return true if operation succeeds
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean retryRetryableErrorMessages(int destId) throws SOAPException;

  /**
   * Retry all retryable error messages (with acknowledgeTries count less than retryLimit, inclusive).  After
   * retried, the messages go back to the UNSENT state.
   *
   * @param destID     the destination ID
   * @param retryLimit the limit on the number of times a message has been tried
   * @return true if the operation succeeds
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean retryRetryableErrorMessages(int destID, int retryLimit) throws SOAPException;

  /**
   * Retry all retryable error messages of a specific category.  After retried, the messages go back to the UNSENT state.
   *
   * @param destID the destination ID
   * @param category the error category
   * @return true if the operation succeeds
   * @throws SOAPException generic base exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean retryRetryableErrorMessagesForCategory(int destID, ErrorCategory category)
    throws SOAPException;

  /**
   * Get message statistics for a SOO, destination id, and SOO public id
   *
   * @param destId      - The destination id
   * @param sooPublicID - the safe ordered object public id
   * @return the statistics
   * @throws SOAPException               -generic exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MessageStatisticsData getMessageStatisticsForSafeOrderedObject(int destId,
                                                                        String sooPublicID)
    throws SOAPException;

  /**
   * Get overall message statistics for a destination id
   *
   * @param destId the destination id
   * @return the statistics
   * @throws SOAPException generic exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public MessageStatisticsData getTotalStatistics(int destId) throws SOAPException;

  /**
   * Suspends further message processing from the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being suspended
   * @return true if the destination was successfully suspended from this direction
   * @throws SOAPException generic exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean suspendDestination(int destId, MessageProcessingDirection direction) throws SOAPException;

  /**
   * Notifies the BatchServer to resume further message processing from the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being resumed
   * @return true if the request was successful
   * @throws SOAPException the generic Server exception
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean resumeDestination(int destId, MessageProcessingDirection direction) throws SOAPException;

  /**
   * Check to see if the destination is suspended for the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being checked for suspension
   * @return the current state of whether the destination is suspended or not
   * @throws SOAPException the generic Server exception
   */
  public boolean isSuspended(int destId, MessageProcessingDirection direction)
    throws SOAPException;

  /**
   * Check to see if the destination is resumed for the given direction
   *
   * @param destId    the destination id
   * @param direction the direction being checked for resumption
   * @return the current state of whether the destination is resumed or not
   * @throws SOAPException the generic Server exception
   */
  public boolean isResumed(int destId, MessageProcessingDirection direction)
    throws SOAPException;

}

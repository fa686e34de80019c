package gw.plugin.messaging;

import entity.Message;
import entity.MessageHistory;

import gw.api.database.MultipleMatchesException;
import gw.lang.PublishInGosu;

/**
 * Retrieves {@link Message Messages} and {@link MessageHistory MessageHistories} from the database.
 */
@PublishInGosu
public interface MessageFinder {
  /**
   * Looks up a single Message by its database id.
   */
  public Message findById( final long id );

  /**
   * Lookup by senderRefID with no errorCategory. Use the overload below when a failed lookup
   * should start the error workflow.
   */
  public Message findBySenderRefID( final String senderRefID );
  /**
   * Finds the matching Message with the provided senderRefID from the database, and starts the BPM workflow
   * in the event of an error processing the given senderRefID.
   *
   * errorCategory:
   * '0' = null (ignore null and empty string)
   * '1' = empty string
   * '2' = failed
   * '3' = retried
   * '4' = suspended
   * '5' = queue full
   * Any other value = no error
   */
  public Message findBySenderRefID( final String senderRefID, final int errorCategory ) throws MultipleMatchesException;
  
  /**
   * Finds the MessageHistory whose original message id matches the given Message id. Use this when
   * the message may no longer be in the Message table.
   */
  public MessageHistory findHistoryByOriginalMessageId( final long originalMessageId );

  /**
   * Finds the (possibly) matching MessageHistory with the provided senderRefID from the database, and starts the BPM workflow
   * in the event of an error processing the given senderRefID.
   *
   * errorCategory:
   * '0' = null (ignore null and empty string)
   * '1' = empty string
   * '2' = failed
   * '3' = retried
   * '4' = suspended
   * '5' = queue full
   * Any other value = no error
   *
   * @return If there is a matching MessageHistory object, return it here. If there is more than one, the
   * most recent matching item (latest updateTime) will be returned
   */
  public MessageHistory findHistoryBySenderRefID( final String senderRefID, final int errorCategory );
}

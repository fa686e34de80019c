package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.lang.PublishInGosu;
import gw.pl.messaging.MessageStatus;
import entity.Message;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class for Messaging. Provides access to MessagingHelper
 * for message manipulation.
 */
@PublishInGosu
public class MessagingUtil {

  /**
   * Not instantiable; all methods are static.
   */
  private MessagingUtil() {
  }

  /**
   * Return a message if message with entered id exists.
   *
   * @param messageId of message to retrieve
   * @return message, or null if messageId is null
   */
  public static Message getMessage(Long messageId) {
    // Stays null when messageId is null, so the helper is never asked for a null id.
    Message message = null;
    if (messageId != null) {
      message = PLDependencies.getMessagingHelper().getMessage(messageId);
    }
    return message;
  }

  /**
   * Return a lists of messages for the safe order object.
   * A negative key returns messages across all safe ordered objects.
   *
   * @param sooKeyValue
   * @return list of messages
   */
  public static EventMessage[] getEventMessages(Long sooKeyValue) {
    EventMessage[] messages;
    // sooKeyValue is unboxed here, so a null key throws NullPointerException. Any negative key
    // selects every safe ordered object, and zero takes the per-object branch.
    if (sooKeyValue < 0) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject();
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(sooKeyValue);
    }
    return messages;
  }

  /**
   * Return a map of destination ids to destination names.
   *
   * @return map of destinations
   */
  public static Map<Integer, String> getEventMessageDestinationMap() {
    DestinationConfig[] dests = PLDependencies.getMessagingConfiguration().getDestinations();
    // Each destination ID maps to a single name. If the configuration repeats an ID, the later
    // entry's name replaces the earlier one.
    HashMap<Integer, String> hashDest = new HashMap<Integer, String>();
    for (DestinationConfig dest : dests) {
      hashDest.put(dest.getDestID(), dest.getName());
    }
    return hashDest;
  }

  /**
   * Get event messages for destination.
   *
   * @param destId
   * @param sooKeyValue
   * @return list of eventmessages for destination
   */
  public static EventMessage[] getEventMessagesForDestination(Integer destId, Long sooKeyValue) {
    EventMessage[] messages;
    // The key rules match getEventMessages. A negative key spans all safe ordered objects, and a
    // null key fails on unboxing.
    if (sooKeyValue < 0) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId);
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId, sooKeyValue);
    }
    return messages;
  }

  /**
   * Get a query bean result set.
   *
   * @param destId
   * @param sooKeyValue
   * @param chunkSize
   * @return the messages for the destination
   */
  public static IQueryBeanResult<Message> getEventMessagesForDestination(Integer destId, Long sooKeyValue, int chunkSize) {
    // The key rules match the array variant. chunkSize goes to the helper unchanged.
    if (sooKeyValue < 0) {
      return PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId, chunkSize);
    }
    return PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId, sooKeyValue, chunkSize);
  }

  /**
   * Skip a list of messages.
   *
   * @param messages to skip
   */
  public static void skipMessages(EventMessage[] messages) {
    // Messages are skipped in two passes. Pending-send messages go first, then all others. Within
    // each pass the array order is kept.
    List<EventMessage> nonPendingSendMsgs = new ArrayList<EventMessage>();
    // A set, so each destination is notified once however many of its messages are skipped.
    Set<Integer> destinations = new HashSet<Integer>();
    for (EventMessage message : messages) {
      destinations.add(message.getDestId());
      // A wrapper with no underlying message counts as not pending, so it is skipped in the second
      // pass.
      if (messageIsPendingSend(message)) {
        PLDependencies.getMessagingHelper().skipMessage(message.getMessageId());
      } else {
        nonPendingSendMsgs.add(message);
      }
    }
    for (Object nonPendingSendMsg : nonPendingSendMsgs) {
      EventMessage message = (EventMessage) nonPendingSendMsg;
      PLDependencies.getMessagingHelper().skipMessage(message.getMessageId());
    }
    // Notification runs only after every skip. If a skip throws, no destination is notified.
    notifyChangedWriters(destinations);
  }

  /**
   * Skip a list of messages.
   *
   * @param messages Array of messages to skip
   */
  public static void skipMessages(Message[] messages) {
    // Uses the same two-pass order as the EventMessage variant: pending-send messages first, then
    // the rest.
    List<Message> nonPendingSendMsgs = new ArrayList<Message>();
    Set<Integer> destinations = new HashSet<Integer>();
    for (Message message : messages) {
      destinations.add(message.getDestinationID());
      if (MessageStatus.isPendingSend(message.getStatus())) {
        PLDependencies.getMessagingHelper().skipMessage(message.getID().getValue());
      } else {
        nonPendingSendMsgs.add(message);
      }
    }
    for (Message message : nonPendingSendMsgs) {
      PLDependencies.getMessagingHelper().skipMessage(message.getID().getValue());
    }
    // Notification runs only after all skips have completed.
    notifyChangedWriters(destinations);
  }

  /**
   * Notify the given destinations that their messages have changed.
   *
   * @param destinations Set of Integers of message destinations
   */
  private static void notifyChangedWriters(Set<Integer> destinations) {
    // The first failing destination ends the loop, and the destinations after it are not notified.
    // A missing batch server and a timeout both surface as the same displayable message.
    try {
      for (Integer destId : destinations) {

        PLDependencies.getMessagingHelper().notifyDestination(destId);
      }
    } catch (NoBatchServerException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    } catch (TimeoutException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    }
  }

  /**
   * Retry all retryable messages for stats.
   *
   * @param stats to retry
   */
  public static void retryMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // Each stat is retried independently. An exception from one stat stops the loop, and the later
    // stats are left unretried.
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      PLDependencies.getMessagingHelper().retryRetryableMessage(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }
  }

  /**
   * Retry the blocking, retryable message for the given object.
   *
   * @param destinationID    destination ID of the message to retry
   * @param primaryObjectKey key of the primary object of the message to retry
   */
  public static void retryBlockingMessageForPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().retryRetryableErrorMessage(destinationID, primaryObjectKey);
  }

  /**
   * Retry the messages that are retryable.
   *
   * @param messages
   */
  public static void retryRetryableMessages(EventMessage[] messages) {
    for (EventMessage message : messages) {
      // Non-retryable messages are passed over silently.
      if (message.isRetryable()) {
        PLDependencies.getMessagingHelper().retryMessage(message.getMessageId());
      }
    }
  }

  /**
   * Retry the messages that are retryable.
   *
   * @param messages
   */
  public static void retryRetryableMessages(Message[] messages) {
    for (Message message : messages) {
      // Null entries are tolerated here, unlike the EventMessage variant.
      if ((message != null) && message.isRetryable()) {
        PLDependencies.getMessagingHelper().retryMessage(message.getID().getValue());
      }
    }
  }

  /**
   * Skip blocking messages for stats.
   *
   * @param stats to skip
   */
  public static void skipBlockingMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // Every blocking message is skipped before any destination is notified. The try spans both
    // loops, so these exceptions are converted whether they come from a skip or from a
    // notification.
    Set<Integer> destinations = new HashSet<Integer>();
    try {
      for (SafeOrderedObjectMessageStatistics stat : stats) {
        int destinationId = stat.getDestinationId();
        destinations.add(destinationId);
        PLDependencies.getMessagingHelper().skipBlockingMessage(destinationId, stat.getSafeOrderedObjectKeyValue());
      }
      for (Integer destId : destinations) {
        PLDependencies.getMessagingHelper().notifyDestination(destId);
      }
    } catch (NoBatchServerException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    } catch (TimeoutException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    }
  }

  /**
   * Resync primary object. Resubmits all eligible, currently un-submitted,
   * messages for the specified primary object (PO) for the specified
   * destination ID.
   *
   * @param stats
   * @see MessagingHelper#resyncPrimaryObject
   */
  public static void resyncPrimaryObjectForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // No error handling, so a failure on one stat stops the remaining resyncs.
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      PLDependencies.getMessagingHelper().resyncPrimaryObject(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }

  }

  /**
   * Resync primary object. Resubmits all eligible, currently un-submitted,
   * messages for the specified primary object (PO) for the specified
   * destination ID.
   *
   * @param destinationID
   * @param primaryObjectKey
   * @see MessagingHelper#resyncPrimaryObject
   */
  public static void resyncPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().resyncPrimaryObject(destinationID, primaryObjectKey);
  }

  /**
   * Restart Message engine.
   *
   * @see MessagingHelper#restartQPlexor
   */
  public static void restartMessageEngine() {
    // Any exception becomes one generic displayable message, and the cause is not attached.
    try {
      PLDependencies.getMessagingHelper().restartQPlexor();
    } catch (Exception e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RestartEngineFailed);
    }
  }

  /**
   * Return a boolean value if event is registered for the destionation id.
   *
   * @param destinationID
   * @param eventName
   * @return true if event is registered
   * @see com.elnovio.pl.system.integration.messaging.config.DestinationConfig#isEventNameRegistered
   */
  public static boolean isEventRegisteredForDestination(int destinationID, String eventName) {
    DestinationConfig config = PLDependencies.getMessagingConfiguration().getDestination(destinationID);
    return config.isEventNameRegistered(eventName);
  }

  /**
   * Resume destinations.
   *
   * @param dests
   */
  public static void resumeDestinations(DestinationMessageStatistics[] dests) {
    // A missing batch server or a timeout aborts at once, and destinations already resumed stay
    // resumed. Other runtime failures are collected so every destination is still attempted, then
    // reported together.
    List<String> errorDestinations = new ArrayList<String>();
    for (DestinationMessageStatistics destination : dests) {
      try {
        PLDependencies.getMessagingHelper().resumeDestination(destination.getDestinationId(), MessageProcessingDirection.both);
      } catch (NoBatchServerException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationFailed, e);
      } catch (TimeoutException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationFailed, e);
      } catch (RuntimeException e) {
        /*
            * Catching per destination. Taking no action. Indicating the
            * destination that didn't process correctly.
            */
        errorDestinations.add(destination.getDestinationName());
      }
    }
    if (errorDestinations.size() > 0) {
      // Failed destination names are joined with ",", for example "A,B".
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationListFailed, destinations);
    }
  }

  /**
   * Restart destinations.
   *
   * @param dests
   * @param timeToTryInSecs
   */
  public static void restartDestinations(DestinationMessageStatistics[] dests, int timeToTryInSecs) {
    // Uses the same failure rules as resumeDestinations. Cluster errors abort immediately, and
    // other runtime failures are collected and listed afterwards.
    List<String> errorDestinations = new ArrayList<String>();
    for (DestinationMessageStatistics destination : dests) {
      try {
        PLDependencies.getMessagingHelper().restartDestination(destination.getDestinationId(), timeToTryInSecs);
      } catch (NoBatchServerException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RestartDestinationFailed, e);
      } catch (TimeoutException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RestartDestinationFailed, e);
      } catch (RuntimeException e) {
        /*
            * Catching per destination. Taking no action. Indicating the
            * destination that didn't process correctly.
            */
        errorDestinations.add(destination.getDestinationName());
      }
    }
    if (errorDestinations.size() > 0) {
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      // The single-failure case and the list case share one display key here, unlike resume.
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RestartDestinationFailed, destinations);
    }
  }

  /**
   * Suspend destinations.
   *
   * @param dests
   */
  public static void suspendDestinations(DestinationMessageStatistics[] dests) {
    // No per-destination collection. The first cluster error stops the loop, and other runtime
    // exceptions propagate unwrapped.
    for (DestinationMessageStatistics destination : dests) {
      try {
        PLDependencies.getMessagingHelper().suspendDestination(destination.getDestinationId(), MessageProcessingDirection.both);
      } catch (NoBatchServerException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_SuspendDestinationFailed, e);
      } catch (TimeoutException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_SuspendDestinationFailed, e);
      }
    }
  }

  /**
   * Removes all completed messages prior to the specified date.
   *
   * @param before
   */
  public static void removeMessageHistory(Date before) {
    try {
      // Only TransactionException is converted, and anything else propagates as is.
      PLDependencies.getMessagingHelper().removeCompletedMessages(before);
    } catch (TransactionException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RemoveMessageHistory, e);
    }
  }

  /**
   * Checks the value of <code>eventMessage.getMessage().getStatus()</code>.
   *
   * @param eventMessage
   * @return boolean - True if message is pending send.
   */
  private static boolean messageIsPendingSend(EventMessage eventMessage) {
    Message msg = eventMessage.getMessage();
    // A null underlying message counts as not pending.
    return ((msg != null) && MessageStatus.isPendingSend(msg.getStatus()));
  }
}

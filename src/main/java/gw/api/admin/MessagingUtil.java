package gw.api.admin;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.dispatch.DestinationManager;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Message;

import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.lang.PublishInGosu;
import gw.pl.messaging.MessageStatus;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import typekey.MessageDestinationStatus;

/**
 * Static admin helpers over the messaging helper, configuration and destination manager. The
 * private constructor keeps the class from being instantiated.
 */
@PublishInGosu
public class MessagingUtil {

  /**
   * The amount of time, in milliseconds, to wait before refreshing the cached destination status.
   * Value is configurable via the <tt>gw.messaging.destination.status.refresh.intervalInMillis</tt> system property.
   */
  private static final int REFRESH_INTERVAL_IN_MILLISECONDS =
          Integer.getInteger("gw.messaging.destination.status.refresh.intervalInMillis", 5000);

  /**
   * Returns the {@link Message} with the given ID.
   *
   * @param messageId ID of the {@link Message} to obtain
   * @return the {@link Message} with the given ID, or <tt>null</tt> if no ID is given
   */
  public static Message getMessage(Long messageId) {
    Message message = null;
    // A null ID returns null without touching the messaging helper.
    if (messageId != null) {
      message = PLDependencies.getMessagingHelper().getMessage(messageId);
    }
    return message;
  }

  /**
   * Returns an array of all the {@link EventMessage} instances associated with the given safe-ordered object key value.
   * A negative key value returns the messages across all safe-ordered objects.
   *
   * @param sooKeyValue safe-ordered object key value for a SOO
   * @return an array of {@link gw.api.admin.EventMessage} instances
   */
  public static EventMessage[] getEventMessages(Long sooKeyValue) {
    EventMessage[] messages;
    // The key must not be null, because unboxing it for the comparison throws
    // NullPointerException. Any negative value selects all safe-ordered objects. Zero and above
    // select a single object.
    if (sooKeyValue < 0L) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject();
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(sooKeyValue);
    }
    return messages;
  }

  /**
   * Returns a map of destination ID to destination name for all the destinations configured for the application.
   *
   * @return a map of destination ID to destination name
   */
  public static Map<Integer, String> getEventMessageDestinationMap() {
    DestinationConfig[] dests = PLDependencies.getMessagingConfiguration().getDestinations();
    Map<Integer, String> hashDest = new HashMap<Integer, String>();
    // If two configured destinations share an ID, the later one in configuration order wins.
    for (DestinationConfig dest: dests) {
      hashDest.put(dest.getDestID(), dest.getName());
    }
    return hashDest;
  }

  /**
   * Returns an array of all the {@link EventMessage} instances associated with the given destination ID and safe-ordered
   * object key value.
   *
   * @param destId destination ID
   * @param sooKeyValue safe-ordered object key value for a SOO
   * @return array of all the {@link EventMessage} instances associated with the given destination ID and safe-ordered
   * object key value.
   */
  public static EventMessage[] getEventMessagesForDestination(Integer destId, Long sooKeyValue) {
    EventMessage[] messages;
    // Same negative-key rule as above. Neither argument may be null, because both are unboxed.
    if (sooKeyValue < 0L) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId.intValue());
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId.intValue(), sooKeyValue);
    }
    return messages;
  }

  /**
   * Returns a query result on all the {@link Message} instances associated with the given destination ID and safe-ordered
   * object key value. A negative key value returns the messages across all safe-ordered objects.
   *
   * @param destId      destination ID
   * @param sooKeyValue safe-ordered object key value for a SOO
   * @param chunkSize   chunk size used when reading the result
   * @return a query result for all the {@link Message} instances associated with the given destination ID and safe-ordered
   * object key value.
   */
  public static IQueryBeanResult<Message> getEventMessagesForDestination(Integer destId, Long sooKeyValue, int chunkSize) {
    // A negative key selects all safe-ordered objects. The chunk size is passed through unchanged.
    if (sooKeyValue < 0L) {
      return PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId, chunkSize);
    } else {
      return PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId, sooKeyValue, chunkSize);
    }
  }

  /**
   * Marks the given messages as skipped, pending-send messages first, and notifies the affected destinations.
   *
   * @param messages array of {@link gw.api.admin.EventMessage} instances
   */
  public static void skipMessages(EventMessage[] messages) {
    // Skips happen in two passes, so every pending-send message is skipped before any other,
    // whatever the array order. Destinations are collected from every message, so each distinct
    // one is notified once after all skips.
    List<EventMessage> nonPendingSendMsgs = new ArrayList<EventMessage>();
    Set<Integer> destinations = new HashSet<Integer>();
    for (EventMessage message : messages) {
      destinations.add(message.getDestId());
      // A message whose underlying Message is null counts as not pending-send and goes to the
      // second pass.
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
    // Notification happens only after every skip has been issued.
    notifyChangedWriters(destinations);
  }

  /**
   * Same two-pass order as the EventMessage overload. Elements must be non-null, because their
   * status and ID are read directly.
   */
  public static void skipMessages(Message[] messages) {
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
    notifyChangedWriters(destinations);
  }

  /**
   * One notification per distinct destination ID. HashSet iteration gives no fixed order.
   */
  private static void notifyChangedWriters(Set<Integer> destinations) {
    for (Integer destId : destinations) {
      PLDependencies.getMessagingHelper().notifyDestination(destId);
    }
  }

  /**
   * Attempts to retry all retryable event messages for the given array of {@link SafeOrderedObjectMessageStatistics}
   * objects.
   *
   * @param stats array of {@link SafeOrderedObjectMessageStatistics} objects for which to retry the associated messages
   */
  public static void retryMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // One retry call per statistic. No destination is notified here.
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      PLDependencies.getMessagingHelper().retryRetryableMessage(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }
  }

  /**
   * Attempts to retry a retryable event message for the given primary object and destination ID.
   *
   * @param destinationID    destination ID
   * @param primaryObjectKey safe-ordered object key value
   */
  public static void retryBlockingMessageForPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().retryRetryableErrorMessage(destinationID, primaryObjectKey);
  }

  /**
   * Attempts to retry retryable event messages.
   * If a message is not retryable, this method does nothing with the message.
   *
   * @param messages array of {@link EventMessage} objects to retry
   */
  public static void retryRetryableMessages(EventMessage[] messages) {
    for (EventMessage message : messages) {
      // Non-retryable messages are left untouched, without an error.
      if (message.isRetryable()) {
        PLDependencies.getMessagingHelper().retryMessage(message.getMessageId());
      }
    }
  }

  /**
   * Attempts to retry retryable event messages.
   * If a message is not retryable, this method does nothing with the message.
   *
   * @param messages array of {@link Message} objects to retry
   */
  public static void retryRetryableMessages(Message[] messages) {
    for (Message message : messages) {
      // Null entries are ignored.
      if (message != null && message.isRetryable()) {
        PLDependencies.getMessagingHelper().retryMessage(message.getID().getValue());
      }
    }
  }

  /**
   * Skips the blocking message for each of the given statistics and notifies the affected destinations.
   *
   * @param stats array of {@link SafeOrderedObjectMessageStatistics} objects for which to skip the associated messages
   */
  public static void skipBlockingMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // Each distinct destination is notified once, after all of its blocking messages have been
    // skipped.
    Set<Integer> destinations = new HashSet<Integer>();
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      int destinationId = stat.getDestinationId();
      destinations.add(destinationId);
      PLDependencies.getMessagingHelper().skipBlockingMessage(destinationId, stat.getSafeOrderedObjectKeyValue());
    }
    for (Integer destId : destinations) {
      PLDependencies.getMessagingHelper().notifyDestination(destId);
    }
  }

  /**
   * Resyncs the safe-ordered object for each of the given {@link SafeOrderedObjectMessageStatistics} objects.
   *
   * @param stats array of {@link SafeOrderedObjectMessageStatistics} objects for which to resync the associated safe-ordered objects.
   */
  public static void resyncPrimaryObjectForStats(SafeOrderedObjectMessageStatistics[] stats) {
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      PLDependencies.getMessagingHelper().resyncPrimaryObject(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }
  }

  /**
   * Resyncs the indicated safe-ordered object for the given destination.
   *
   * @param destinationID destination ID for the destination that handles the safe ordered object
   * @param primaryObjectKey safe-ordered object key value for a SOO
   */
  public static void resyncPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().resyncPrimaryObject(destinationID, primaryObjectKey);
  }

  /**
   * Stops and restarts the messaging dispatcher.
   */
  public static void restartMessageEngine() {
    // Any failure surfaces to the user as the single restart-failed display message.
    try {
      PLDependencies.getMessagingHelper().restartQPlexor();
    } catch (Exception e) {
      throw new UserDisplayableException(new DisplayKey("Java.MessageAdmin.RestartEngineFailed"));
    }
  }

  /**
   * Returns whether the event name is registered for the destination.
   *
   * @param destinationID destination ID
   * @param eventName     event name to check
   * @return <code>true</code> if the destination is registered to receive the named event; <code>false</code> otherwise
   */
  public static boolean isEventRegisteredForDestination(int destinationID, String eventName) {
    DestinationConfig config = PLDependencies.getMessagingConfiguration().getDestination(destinationID);
    return config.isEventNameRegistered(eventName);
  }

  /**
   * Resumes both directions. One failure does not stop the rest: it is logged with its cause and
   * the name recorded. A single exception at the end lists the failed names comma-separated. For
   * example, if "A" and "C" fail out of A, B, C, then B is still resumed and the message lists
   * "A,C".
   */
  public static void resumeDestinations(MessageDestinationInfo[] dests) {
    List<String> errorDestinations = new ArrayList<String>();
    for (MessageDestinationInfo destination : dests) {
      try {
        PLDependencies.getMessagingHelper().resumeDestination(destination.getDestId(), MessageProcessingDirection.both);
      } catch (Exception e) {
        PLLoggerCategory.MESSAGING.error(gw.api.locale.DisplayKey.get("Java.MessageAdmin.ResumeDestinationFailed"), e);
        errorDestinations.add(destination.getComponentInfo().getName());
      }
    }

    if (errorDestinations.size() > 0) {
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      throw new UserDisplayableException(new DisplayKey("Java.MessageAdmin.ResumeDestinationListFailed"), destinations);
    }
  }

  /**
   * Same collect-then-throw pattern as resumeDestinations. The same timeout in seconds is given to
   * every destination.
   */
  public static void restartDestinations(MessageDestinationInfo[] dests, int timeToTryInSecs) {
    List<String> errorDestinations = new ArrayList<String>();
    for (MessageDestinationInfo destination : dests) {
      try {
        PLDependencies.getMessagingHelper().restartDestination(destination.getDestId(), timeToTryInSecs);
      } catch (Exception e) {
        PLLoggerCategory.MESSAGING.error(gw.api.locale.DisplayKey.get("Java.MessageAdmin.RestartDestinationFailed"), e);
        errorDestinations.add(destination.getComponentInfo().getName());
      }
    }

    if (errorDestinations.size() > 0) {
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      throw new UserDisplayableException(new DisplayKey("Java.MessageAdmin.RestartDestinationFailed"), destinations);
    }
  }

  /**
   * Suspends all the given messaging destinations
   *
   * @param dests destinations to suspend
   */
  public static void suspendDestinations(MessageDestinationInfo[] dests) {
    // Suspends both directions. Failures are collected and reported together, as in
    // resumeDestinations.
    List<String> errorDestinations = new ArrayList<String>();

    for (MessageDestinationInfo destination : dests) {
      try {
        PLDependencies.getMessagingHelper().suspendDestination(destination.getDestId(), MessageProcessingDirection.both);
      } catch (Exception e) {
        PLLoggerCategory.MESSAGING.error(gw.api.locale.DisplayKey.get("Java.MessageAdmin.SuspendDestinationFailed"), e);
        errorDestinations.add(destination.getComponentInfo().getName());
      }
    }

    if (errorDestinations.size() > 0) {
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      throw new UserDisplayableException(new DisplayKey("Java.MessageAdmin.SuspendDestinationFailed"), destinations);
    }
  }

  /**
   * Removes completed messages from the database. Allows users to remove all messages with a create time
   * before a given date.
   *
   * @param before Indicates how far back in the message history to remove messages.
   */
  public static void removeMessageHistory(final Date before) {
    // Only TransactionException is wrapped, with its cause kept. Other exceptions propagate
    // unchanged.
    try {
      PLDependencies.getMessagingHelper().removeCompletedMessages(before);
    } catch (TransactionException e) {
      throw new UserDisplayableException(new DisplayKey("Java.MessageAdmin.RemoveMessageHistory"), e);
    }
  }

  public static MessageDestinationInfo[] getDestinationInfo() {
    // Copies the manager's destination infos into a new array.
    return Iterables.toArray(PLDependencies.getDestinationManager().getDestinationInfo(), MessageDestinationInfo.class);
  }

  /**
   * Each entry expires a fixed time after it was loaded, and the interval is read once at class
   * load. With the default 5000 ms, a status can be up to 5 seconds stale. There is no size bound:
   * one entry per queried destination ID.
   */
  private static LoadingCache<Integer, MessageDestinationStatus> destinationStatusCache =
          CacheBuilder.newBuilder()
                  .expireAfterWrite(REFRESH_INTERVAL_IN_MILLISECONDS, TimeUnit.MILLISECONDS)
                  .build(CacheLoader.from(MessagingUtil::getDestinationStatusNow));

  /**
   * Returns the cluster wide view on a particular destination's status, cached for a short interval.
   *
   * @param destId destination ID for which to retrieve the status
   * @return the status of the given destination, as a {@link MessageDestinationStatus} value
   */
  public static MessageDestinationStatus getDestinationStatus(int destId) {
    // getUnchecked rethrows loader failures as unchecked exceptions instead of checked ones.
    return destinationStatusCache.getUnchecked(destId);
  }

  /**
   * Uncached lookup. Returns UNKNOWN when the destination has no owner, or when the owner's status
   * map has no entry for it.
   */
  public static MessageDestinationStatus getDestinationStatusNow(int destId) {
    DestinationManager destMgr = PLDependencies.getDestinationManager();
    String destOwnerId = destMgr.getDestinationOwner(destId);
    if (destOwnerId == null) {
      return MessageDestinationStatus.TC_UNKNOWN;
    }
    // Statuses are fetched per owner and keyed by destination ID.
    String statusCode = destMgr.getDestinationsStatus(destOwnerId).get(destId);
    return statusCode != null ? MessageDestinationStatus.getTypeKey(statusCode) : MessageDestinationStatus.TC_UNKNOWN;
  }

  /**
   * Shutdown, in-progress suspension and one-direction suspension all count as suspended.
   */
  private static final Set<MessageDestinationStatus> SUSPENDED_STATES = ImmutableSet.of(
          MessageDestinationStatus.TC_SHUTDOWN,
          MessageDestinationStatus.TC_SUSPENDED,
          MessageDestinationStatus.TC_SUSPENDING,
          MessageDestinationStatus.TC_SUSPENDEDINBOUND,
          MessageDestinationStatus.TC_SUSPENDEDOUTBOUND
  );

  public static boolean isSuspendedState(MessageDestinationStatus status) {
    return SUSPENDED_STATES.contains(status);
  }

  private MessagingUtil() {
  }

  /**
   * A missing underlying Message counts as not pending-send.
   */
  private static boolean messageIsPendingSend(EventMessage eventMessage) {
    Message msg = eventMessage.getMessage();
    return msg != null && MessageStatus.isPendingSend(msg.getStatus());
  }

}

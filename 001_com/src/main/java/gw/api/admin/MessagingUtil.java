/*
 * Static helpers behind message administration screens; the class keeps no state of its own. Each
 * public method either reads destination configuration or passes a message, destination or
 * safe-ordered-object operation to the messaging helper from PLDependencies. Lookups return
 * arrays, a map or paged query results. Actions skip, retry, resync, suspend, resume or purge
 * messages. The skip paths gather the destination IDs they touched and notify each destination
 * once, after all skips are done. Batch-server and timeout failures are rethrown as
 * UserDisplayableException with a display key.
 */
package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.NoBatchServerException;
import com.elnovio.pl.system.exception.TimeoutException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.integration.messaging.MessageStatus;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.StringUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.messaging.MessageProcessingDirection;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@PublishInGosu
public class MessagingUtil {

  @Scriptable(ScriptabilityModifier.UI)
  public static MessageBase getMessage(Integer messageId) {
    // A null ID returns null without calling the helper.
    MessageBase message = null;
    if (messageId != null) {
      message = PLDependencies.getMessagingHelper().getMessage(messageId);
    }
    return message;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static EventMessage[] getEventMessages(Integer sooKeyValue) {
    // Zero is not negative, so a key value of 0 takes the per-object branch.
    EventMessage[] messages;
    // Negative SOOKeyValues map to cross-SOO messages (such as fan outs).
    // Positive SOOKeyValues map to regular messages.
    if (sooKeyValue < 0) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject();
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(sooKeyValue);
    }
    return messages;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static Map<Integer, String> getEventMessageDestinationMap() {
    // Maps each configured destination ID to its name. If two configs share an ID, the later one
    // in the array wins. With no destinations the map is empty.
    DestinationConfig[] dests = PLDependencies.getMessagingConfiguration().getDestinations();

    HashMap<Integer, String> hashDest = new HashMap<Integer, String>();

    for (DestinationConfig dest : dests) {
      hashDest.put(dest.getDestID(), dest.getName());
    }
    return hashDest;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static EventMessage[] getEventMessagesForDestination(Integer destId, Integer sooKeyValue) {
    EventMessage[] messages;
    // Negative SOOKeyValues map to cross-SOO messages (such as fan outs).
    // Positive SOOKeyValues map to regular messages.
    if (sooKeyValue < 0) {
      messages = PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId.intValue());
    } else {
      messages = PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId.intValue(), sooKeyValue.intValue());
    }
    return messages;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static IQueryBeanResult<MessageBase> getEventMessagesForDestination(Integer destId, Integer sooKeyValue, int pageSize) {
    // Negative SOOKeyValues map to cross-SOO messages (such as fan outs).
    // Positive SOOKeyValues map to regular messages.
    if (sooKeyValue < 0) {
      return PLDependencies.getMessagingHelper().getMessagesCrossSafeOrderedObject(destId, pageSize);
    } else {
      return PLDependencies.getMessagingHelper().getMessagesForSafeOrderedObject(destId, sooKeyValue, pageSize);
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void skipMessages(EventMessage[] messages) {
    // Skips in two passes: messages in pending-send status first, then all others. Each message is
    // skipped exactly once either way. Example: for [A(pending), B(error), C(pending)] the skip
    // order is A, C, B.
    List<EventMessage> nonPendingSendMsgs = new ArrayList<EventMessage>();
    Set<Integer> destinations = new HashSet<Integer>();

    for (EventMessage message : messages) {
      // Destinations are gathered in a set, so many messages to one destination lead to a single
      // notification.
      destinations.add(message.getDestId());
      if (messageIsPendingSend(message)) {
        PLDependencies.getMessagingHelper().skipMessage(message.getMessageId());
      } else {
        nonPendingSendMsgs.add(message);
      }
    }

    for (EventMessage nonPendingSendMsg : nonPendingSendMsgs) {
      EventMessage message = (EventMessage) nonPendingSendMsg;
      PLDependencies.getMessagingHelper().skipMessage(message.getMessageId());
    }
    // Runs only after both passes, so each destination is told once, after all of its skips.
    notifyChangedWriters(destinations);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void skipMessages(MessageBase[] messages) {
    // Same two-pass order as the EventMessage overload, but the status is read straight from each
    // MessageBase.
    List<MessageBase> nonPendingSendMsgs = new ArrayList<MessageBase>();
    Set<Integer> destinations = new HashSet<Integer>();

    for (MessageBase message : messages) {
      destinations.add(message.getDestinationID());
      if (MessageStatus.isPendingSend(message.getStatus())) {
        PLDependencies.getMessagingHelper().skipMessage(message.getID().getValue());
      } else {
        nonPendingSendMsgs.add(message);
      }
    }

    for (MessageBase message : nonPendingSendMsgs) {
      PLDependencies.getMessagingHelper().skipMessage(message.getID().getValue());
    }
    notifyChangedWriters(destinations);
  }

  /**
   * Asks the helper to notify each destination in the set. A missing batch server or a timeout
   * stops the loop and surfaces the shared NoBatchServer display key, so destinations later in the
   * set are not notified.
   */
  private static void notifyChangedWriters(Set<Integer> destinations) {
    try {
      for (Iterator iterator = destinations.iterator(); iterator.hasNext();) {
        Integer destId = (Integer) iterator.next();
        PLDependencies.getMessagingHelper().notifyDestination(destId);
      }
    } catch (NoBatchServerException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    } catch (TimeoutException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Cluster_NoBatchServer, e);
    }
  }
  
  @Scriptable(ScriptabilityModifier.UI)
  public static void retryMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      // Each entry is handled by destination ID and safe-ordered-object key value. Deciding which
      // message to retry is left to the helper.
      PLDependencies.getMessagingHelper().retryRetryableMessage(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void retryBlockingMessageForPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().retryRetryableErrorMessage(destinationID, primaryObjectKey);
  }
  
  @Scriptable(ScriptabilityModifier.UI)
  public static void retryRetryableMessages(EventMessage[] messages) {
    for (EventMessage message : messages) {
      // Non-retryable messages are passed over silently, with no error.
      if (message.isRetryable())
        PLDependencies.getMessagingHelper().retryMessage(message.getMessageId());
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void retryRetryableMessages(MessageBase[] messages) {
    for (MessageBase message : messages) {
      // Null entries are tolerated and ignored in this overload.
      if (message != null && message.isRetryable()) {
        PLDependencies.getMessagingHelper().retryMessage(message.getID().getValue());
      }
    }
  }
  
  @Scriptable(ScriptabilityModifier.UI)
  public static void skipBlockingMessagesForStats(SafeOrderedObjectMessageStatistics[] stats) {
    // Skips the blocking message for every entry before any notification. Then it notifies each
    // distinct destination once. Example: entries for destinations 3, 3 and 5 cause three skips
    // and two notifications.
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

  @Scriptable(ScriptabilityModifier.UI)
  public static void resyncPrimaryObjectForStats(SafeOrderedObjectMessageStatistics[] stats) {
    for (SafeOrderedObjectMessageStatistics stat : stats) {
      PLDependencies.getMessagingHelper().resyncPrimaryObject(stat.getDestinationId(), stat.getSafeOrderedObjectKeyValue());
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void resyncPrimaryObject(int destinationID, int primaryObjectKey) {
    PLDependencies.getMessagingHelper().resyncPrimaryObject(destinationID, primaryObjectKey);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void restartMessageEngine() {
    try {
      // Any failure, checked or unchecked, is turned into one generic restart-failed user message.
      PLDependencies.getMessagingHelper().restartQPlexor();
    } catch (Exception e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RestartEngineFailed);
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static boolean isEventRegisteredForDestination(int destinationID, String eventName) {
    DestinationConfig config = PLDependencies.getMessagingConfiguration().getDestination(destinationID);
    // Assumes destinationID matches a configured destination; the config returned is used
    // directly.
    return config.isEventNameRegistered(eventName);
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void resumeDestinations(DestinationMessageStatistics[] dests) {
    // Names of destinations that failed with an ordinary runtime error are gathered so the loop
    // can go on to the rest.
    List<String> errorDestinations = new ArrayList<String>();
    for (DestinationMessageStatistics destination : dests) {
      try {
        PLDependencies.getMessagingHelper().resumeDestination(destination.getDestinationId(), MessageProcessingDirection.both);
      } catch (NoBatchServerException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationFailed, e);
      } catch (TimeoutException e) {
        throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationFailed, e);
      } catch (RuntimeException e) {
        errorDestinations.add(destination.getDestinationName());
      }
    }
    // Reports all failed names together in one exception, joined with ",". Example: if B and C
    // fail out of A, B, C, then A is resumed and the message lists B and C.
    if (errorDestinations.size() > 0) {
      String destinations = StringUtil.formatObjectList(errorDestinations, ",");
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_ResumeDestinationListFailed, destinations);
    }
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static void suspendDestinations(DestinationMessageStatistics[] dests) {
    // Unlike resume, runtime errors are not collected here. Batch-server or timeout failures abort
    // the loop and leave earlier destinations suspended.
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
   * This is the only method here marked ALL rather than UI. It deletes completed messages older
   * than the given date through the helper.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public static void removeMessageHistory(Date before) {
    try {
      PLDependencies.getMessagingHelper().removeCompletedMessages(before);
    } catch (TransactionException e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_MessageAdmin_RemoveMessageHistory, e);
    }
  }

  /**
   * Only static members are used; the private constructor blocks instances.
   */
  private MessagingUtil() {
  }
  
  private static boolean messageIsPendingSend(EventMessage eventMessage) {
    MessageBase msg = eventMessage.getMessage();
    // A wrapper without a loaded message counts as not pending, so it is skipped in the second
    // pass.
    return (msg != null && MessageStatus.isPendingSend(msg.getStatus()));
  }
}

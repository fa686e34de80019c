/*
 * Owns the message destinations built from the messaging configuration and drives their lifecycle.
 * doStart builds the id-to-destination map, creates a Timer and reschedules pending retries from
 * the database, and starts each destination. It then records which Message columns have no
 * MessageHistory counterpart. doStop shuts the destinations down and cancels the timer. Callers
 * look destinations up by id to suspend, resume, flush, wake the writer or control the reply
 * plugin, and createRetryTask schedules one-off retries on the shared timer.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.Relop;
import com.elnovio.commons.util.StaticInt;
import gw.plugin.messaging.InitializationException;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.server.AbstractSingletonComponent;

import gw.api.messaging.MessageProcessingDirection;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class QPlexor extends AbstractSingletonComponent {

  /**
   * Map keyed by destination id. It stays null until createDestinations runs, and getDestination
   * treats that as no destination.
   */
  private Map<Integer, MessageDestination> _destinations;
  /**
   * Filled by checkMessageAndMessageHistoryTableColumns. While it is empty, skipCopyMessageField
   * decides each name through skipField instead.
   */
  private List<String> messageColumnsToSkip = new ArrayList<String>(2);
  /**
   * A single java.util.Timer, which runs every retry task on one thread. It is created in doStart
   * and cancelled in doStop.
   */
  private Timer timer;

  private QPlexor() {

  }

  public static void init() {
    // Registers a fresh instance with PLDependencies, where the static methods and the proxies
    // reach it through getQPlexor.
    PLDependencies.setQPlexor(new QPlexor());
  }

  public void suspendDestination(int destID) {
    MessageDestination destination = getDestination(destID);
    if (destination == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID);
    }

    // Suspends both directions; suspendReply below pauses only the reply plugin.
    destination.suspend(MessageProcessingDirection.both);
  }

  public void resumeDestination(int destID) {
    MessageDestination destination = getDestination(destID);
    if (destination == null) {
      throw new IllegalArgumentException("Could not find destination with id " + destID );
    }

    destination.resume(MessageProcessingDirection.both);
  }

  public String getDestinationName(int destID) {
    MessageDestination d = getDestination(destID);
    return (d != null ? d.getName() : null);
  }

  public MessageDestinationStatus getDestinationStatus(int destID) {
    return getDestination(destID).getStatus();
  }

  public String getDestinationStatusString(int destID) {
    MessageDestinationStatus status = getDestinationStatus(destID);
    return status.getDescription();
  }

  public void flush() {
    Collection<MessageDestination> destinations = getDestinations();
    for (MessageDestination destination : destinations) {
      destination.flush();
    }
  }

  void createDestinations() throws GWLifecycleException {
    _destinations = new HashMap<Integer, MessageDestination>();

    HashSet<String> requestPlugins = new HashSet<String>();
    HashSet<String> transportPlugins = new HashSet<String>();
    HashSet<String> replyPlugins = new HashSet<String>();

    DestinationConfig[] destConfig = PLDependencies.getMessagingConfiguration().getDestinations();
    for (DestinationConfig config : destConfig) {
      // checking for duplication of plugins
      checkForDuplicatePlugin(requestPlugins, config.getRequestPlugin(), "request");
      checkForDuplicatePlugin(transportPlugins, config.getTransportPlugin(), "transport");
      checkForDuplicatePlugin(replyPlugins, config.getReplyPlugin(), "reply");

      if (!config.isDestinationIdValid()) {
        throw new GWLifecycleException(
            "The destination id is invalid: " + config.getDestID() + ".  It does not fall within the valid range of 0 to 63.");
      }
      if (StringUtils.isBlank(config.getName())) {
        throw new GWLifecycleException(
            "The destination with id " + config.getDestID() + " does not have a destination name defined.  Please provide a destination name.");
      }
      // The map holds one destination per id, so a later config with the same id replaces the
      // earlier entry.
      _destinations.put(StaticInt.get(config.getDestID()), new MessageDestination(config));
    }
  }

  private void checkForDuplicatePlugin(HashSet<String> plugins, String plugin, String pluginType) {
    // A null plugin is not recorded. HashSet.add returns false only for a name already present,
    // for example when a second destination names the same transport plugin.
    if (plugin != null && !plugins.add(plugin)) {
      PLLoggerCategory.MESSAGING.warn("The " + pluginType + " plugin " + plugin + " is already" +
          " used by another destination.  Please check your configuration to ensure this is intentional.");
    }
  }

  void startDestinations() {
    for (MessageDestination destination : getDestinations()) {
      destination.start();
    }
  }

  void stopDestinations() {
    for (MessageDestination destination : getDestinations()) {
      try {
        destination.shutdown();
      } catch (Throwable t) {
        PLLoggerCategory.SERVER_RUNLEVEL.error("Error shutting down destination.", t);
      }
    }
  }

  @Override
  public void doStart() throws GWLifecycleException {
    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting QPlexor...");
    // Order matters here. createTimerAndTasks must run before anything calls createRetryTask,
    // which schedules on the timer. The column check runs last, so until it finishes
    // skipCopyMessageField falls back to skipField.
    createDestinations();
    createTimerAndTasks();
    startDestinations();
    checkMessageAndMessageHistoryTableColumns();
    PLLoggerCategory.SERVER_RUNLEVEL.info("QPlexor started");
  }

  @Override
  public void doStop() throws GWLifecycleException {
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping QPlexor...");
    stopDestinations();
    // Cancelling the timer drops retry tasks that have not yet run; createTimerAndTasks rebuilds
    // them from the database on the next start.
    cancelTimerAndTasks();
    PLLoggerCategory.SERVER_RUNLEVEL.info("QPlexor stopped");
  }

  public static boolean skipCopyMessageField(String name) {
    if (PLDependencies.getQPlexor() == null ||
        PLDependencies.getQPlexor().messageColumnsToSkip.isEmpty()) {
      Boolean result = skipField(name);
      // A null from skipField marks ID or public ID and becomes true. For example, the ID property
      // name gives null and so true, while a column that MessageHistory also has gives false.
      return result == null ? true : result;
    } else {
      // Once the list is filled, only the listed names are skipped, so any name missing from the
      // list is copied.
      return PLDependencies.getQPlexor().messageColumnsToSkip.contains(name);
    }
  }

  private static Boolean skipField(String name) {
    // ID and public ID are always skipped; null sets them apart from
    // columns that are skipped because MessageHistory lacks them.
    if (name.equals(MessageBase.ID_PROP.get().getName()) ||
        name.equals(MessageBase.PUBLICID_DYNPROP.getPropertyName().toString())) {
      return null;
    } else {
      // Returns true when MessageHistory has no property with this name.
      return MessageHistoryBase.TYPE.get().getTypeInfo().getProperty(name) == null;
    }
  }

  public MessageDestination getDestination(int destID) {
    if (_destinations == null) {
      return null;
    }
    return _destinations.get(StaticInt.get(destID));
  }

  public TimerTask createRetryTask(final int messageId, Date scheduleTime) {
    TimerTask task = new TimerTask() {
      public void run() {
        // The Timer runs every task on its one thread, so this name stays on that thread for later
        // tasks as well.
        Thread.currentThread().setName("Automated message retry task");
        ProfilerFrame frame = Profiler.push(ProfilerTag.AUTOMATED_MESSAGE_RETRY);
        try {
          PLDependencies.getMessagingHelper().retryMessage(messageId);
        } catch (RuntimeException e) {
          PLLoggerCategory.MESSAGING.error("Automated retry of message " + messageId + " failed.", e);
        } finally {
          Profiler.pop(frame);
        }
      }
    };
    // A scheduleTime already in the past makes the task run at once. The returned task lets the
    // caller cancel it.
    timer.schedule(task, scheduleTime);
    return task;
  }

  public void notifyDestination(int destinationID) {
    MessageDestination destination = getDestination(destinationID);
    destination.getWriter().wakeup();
  }

  public void suspendReply(int destinationID) {
    MessageDestination dest = getDestination(destinationID);
    // An unknown id is silently ignored here, whereas suspendDestination throws for one.
    if (dest != null) {
      dest.getReplyPlugin().suspend();
    }
  }

  public void resumeReply(int destinationID) throws InitializationException {
    MessageDestination dest = getDestination(destinationID);
    if (dest != null) {
      dest.getReplyPlugin().resume();
    }
  }

  private void checkMessageAndMessageHistoryTableColumns() {
    // Walks every DM file property of Message. ID and public ID join the skip list without a
    // message, and any other column missing from MessageHistory joins it with a warning.
    Iterator i = ((IEntityTypeInternal) MessageBase.TYPE.get()).getDMFileProperties();
    while (i.hasNext()) {
      IEntityPropertyInfo property = (IEntityPropertyInfo) i.next();
      String name = property.getName();
      Boolean skipField = skipField(name);
      if (skipField == null) {
        messageColumnsToSkip.add(name);
      } else if (skipField) {
        PLLoggerCategory.MESSAGING.warn("Column " + name +
            " is defined in Message but not in MessageHistory.  The column will be skipped when inactive" +
            " messages are moved to the message history table.");
        messageColumnsToSkip.add(name);
      }
    }
  }

  private Collection<MessageDestination> getDestinations() {
    return _destinations.values();
  }

  private void createTimerAndTasks() {
    timer = new Timer();
    // reschedule retries for messages with status 4 that have a retry time
    QueryImpl q = new QueryImpl<MessageBase>(MessageBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction()
        .compareEquals(MessageBase.STATUS_PROP.get(), 4, false);
    q.getPrimaryTableObject().getRestriction()
        .compare(MessageBase.RETRYTIME_PROP.get(), Relop.NE_RELOP, null, false);
    Iterator i = q.getProcessor().iterator();
    while (i.hasNext()) {
      MessageBase msg = ((MessageBase) i.next());
      createRetryTask(msg.getId().getValue(), msg.getRetryTime());
    }
  }

  private void cancelTimerAndTasks() {
    // timer is still null if doStart failed before createTimerAndTasks ran.
    if (timer != null) {
      timer.cancel();
    }
  }

}

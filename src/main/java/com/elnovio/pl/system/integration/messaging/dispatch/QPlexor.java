/*
 * Gives the messaging layer one registered facade whose destination operations mostly forward to
 * the destination manager and messaging configuration obtained from PLDependencies. On start it
 * creates a daemon timer and a latch, starts the destination manager, and hands retry scheduling
 * to a background thread. It then computes which Message columns to skip when copying to
 * MessageHistory and only then releases the latch. createRetryTask waits on that latch, so no
 * retry is scheduled before the skip set is in place. stop cancels the timer, discarding retry
 * tasks not yet run, before stopping the manager.
 */
package com.elnovio.pl.system.integration.messaging.dispatch;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.common.util.concurrent.Uninterruptibles;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.integration.messaging.config.DestinationConfig;
import com.elnovio.pl.system.integration.messaging.schema.DestinationNode;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Message;
import entity.MessageHistory;

import gw.api.admin.DestinationMessageStatistics;
import gw.api.messaging.MessageProcessingDirection;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.exception.GWLifecycleException;
import gw.plugin.Plugins;
import gw.plugin.messaging.InitializationException;
import gw.plugin.messaging.MessageReply;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

import typekey.MessageDestinationStatus;

@Deprecated
public class QPlexor implements Startable, ImInUrData {
  /**
   * Built once in start and read from other threads by the static skipCopyMessageField; volatile
   * so a reader sees either null or the completed immutable set.
   */
  private volatile Set<String> messageColumnsToSkip;
  /**
   * Every retry task is scheduled on this one timer, so cancelling it in stop discards all pending
   * retries together.
   */
  private volatile Timer timer;
  /**
   * Null until start, then a count of one that start releases only after the skip set is computed.
   */
  private volatile CountDownLatch startupLatch;

  /**
   * Private so instances are made only by init, which registers the instance with PLDependencies.
   */
  @Deprecated
  private QPlexor() {
  }

  @Deprecated
  public static void init() {
    PLDependencies.setQPlexor(new QPlexor());
  }

  @Override
  @Deprecated
  public void start() throws Exception {
    PLLoggerCategory.SERVER_RUNLEVEL.info("Starting QPlexor...");

    // All automated message retry tasks will wait for QPlexor to finish starting
    // before they can proceed.
    startupLatch = new CountDownLatch(1);
    // The daemon flag means pending retries do not keep the JVM running, and the timer must exist
    // before the startup thread can reach createRetryTask.
    timer = new Timer(getClass().getSimpleName(), true);
    PLDependencies.getDestinationManager().start();
    // This only hands work to a background thread. That thread cannot schedule retries before the
    // countdown below, because createRetryTask waits on the latch.
    scheduleStartupTasks();
    // Computed before countDown; until this assignment, skipCopyMessageField falls back to calling
    // skipField for each name.
    messageColumnsToSkip = checkMessageAndMessageHistoryTableColumns();
    startupLatch.countDown();

    PLLoggerCategory.SERVER_RUNLEVEL.info("QPlexor started");
  }

  @Override
  @Deprecated
  public void stop() throws Exception {
    PLLoggerCategory.SERVER_RUNLEVEL.info("Stopping QPlexor...");
    // Cancelled before the manager stops, so no queued retry is started against a stopping
    // manager.
    cancelTimerAndTasks();
    PLDependencies.getDestinationManager().stop();
    PLLoggerCategory.SERVER_RUNLEVEL.info("QPlexor stopped");
  }

  @Deprecated
  public void restart() {
    PLDependencies.getDestinationManager().restartMessagingEngine();
  }

  @Deprecated
  public boolean isStarted() {
    return PLDependencies.getDestinationManager().isRunning();
  }

  @Deprecated
  public String getDestinationName(int destID) {
    DestinationConfig destination = PLDependencies.getMessagingConfiguration().getDestination(destID);
    // An unknown id yields null rather than an exception.
    return (destination != null) ? destination.getName() : null;
  }

  /**
   * Cached set first, else skipField with null mapped to true, so both paths agree: the id column
   * is skipped either way, and a column MessageHistory also defines returns false.
   */
  @Deprecated
  public static boolean skipCopyMessageField(String name) {

    QPlexor qPlexor = PLDependencies.getQPlexor();

    if (qPlexor != null) {
      Set<String> messageColumnsToSkip = qPlexor.messageColumnsToSkip;

      if (messageColumnsToSkip != null) {
        return messageColumnsToSkip.contains(name);
      }
    }

    Boolean result = skipField(name);
    return (result == null) ? true : result;
  }

  @Deprecated
  public void suspendDestination(int destID) {
    PLDependencies.getDestinationManager().suspendDestination(destID);
  }

  @Deprecated
  public boolean suspendDestination(int destID, MessageProcessingDirection direction) {
    return PLDependencies.getDestinationManager().suspendDestination(destID, direction);
  }

  @Deprecated
  public void resumeDestination(int destID) {
    PLDependencies.getDestinationManager().resumeDestination(destID);
  }

  @Deprecated
  public boolean resumeDestination(int destID, MessageProcessingDirection direction) {
    return PLDependencies.getDestinationManager().resumeDestination(destID, direction);
  }

  @Deprecated
  public void restartDestination(int destID) {
    PLDependencies.getDestinationManager().restartDestination(destID);
  }

  @Deprecated
  public void restartDestination(int destID, long ttl, TimeUnit unit) {
    PLDependencies.getDestinationManager().restartDestination(destID, ttl, unit);
  }

  @Deprecated
  public boolean stopDestination(int destID, long ttl, TimeUnit unit) {
    return PLDependencies.getDestinationManager().stopDestination(destID, ttl, unit);
  }

  @Deprecated
  public Collection<Long> inflightMessages(int destID) {
    return PLDependencies.getDestinationManager().inflightMessages(destID);
  }

  @Deprecated
  public void configureDestination(int destID, long timeToWaitInSec, Integer maxretries, Long initialretryinterval,
                                   Integer retrybackoffmultiplier, Integer pollinterval, Integer numsenderthreads, Integer chunksize) {
    // The cast gives access to the setters; only non-null arguments overwrite settings, so a call
    // with every tuning argument null just restarts the destination.
    DestinationNode config = (DestinationNode) PLDependencies.getMessagingConfiguration().getDestination(destID);
    if (maxretries != null) {
      config.setMaxRetries(maxretries);
    }
    if (initialretryinterval != null) {
      config.setInitialRetryInterval(initialretryinterval);
    }
    if (retrybackoffmultiplier != null) {
      config.setRetryBackoffMultiplier(retrybackoffmultiplier);
    }
    if (pollinterval != null) {
      config.setPollInterval(pollinterval);
    }
    if (numsenderthreads != null) {
      config.setNumSenderThreads(numsenderthreads);
    }
    if (chunksize != null) {
      config.setChunkSize(chunksize);
    }
    // timeToWaitInSec is passed on as the restart timeout in seconds.
    restartDestination(destID, timeToWaitInSec, TimeUnit.SECONDS);
  }

  @Deprecated
  public DestinationMessageStatistics getDestinationMessageStatisticsForDestination(int destId) {
    return PLDependencies.getDestinationManager().getDestinationMessageStatisticsForDestination(destId);
  }

  /**
   * Only checks that the configuration knows the id, throwing IllegalArgumentException otherwise.
   */
  @Deprecated
  public void validateDestination(int destId) {
    DestinationConfig dest = PLDependencies.getMessagingConfiguration().getDestination(destId);
    if (dest == null) {
      throw new IllegalArgumentException("Destination id " + destId + " is invalid");
    }
  }

  @Deprecated
  public void notifyDestination(int destinationID) {
    PLDependencies.getDestinationManager().notifyDestination(destinationID);
  }


  @Deprecated
  public boolean isSuspended(int destId, MessageProcessingDirection direction) {
    return PLDependencies.getDestinationManager().isSuspended(destId, direction);
  }

  @Deprecated
  public boolean isResumed(int destId, MessageProcessingDirection direction) {
    return PLDependencies.getDestinationManager().isResumed(destId, direction);
  }

  @Deprecated
  public MessageDestinationStatus getDestinationStatus(int destID) {
    return PLDependencies.getDestinationManager().getDestinationStatus(destID);
  }

  @Deprecated
  public String getDestinationStatusString(int destID) {
    MessageDestinationStatus status = getDestinationStatus(destID);
    // A null status, such as for an id the manager has no status for, is reported as the shutdown
    // status string.
    return (status != null) ? status.toString() : MessageDestinationStatus.TC_SHUTDOWN.get().toString();
  }

  @Deprecated
  public boolean isRequestNullPlugin(int destID) {
    // True when the configured request plugin name is null, empty or only whitespace.
    return StringUtils.isBlank(PLDependencies.getMessagingConfiguration().getDestination(destID).getRequestPlugin());
  }

  @Deprecated
  public boolean isReplyNullPlugin(int destID) {
    return StringUtils.isBlank(PLDependencies.getMessagingConfiguration().getDestination(destID).getReplyPlugin());
  }

  /**
   * Always throws; destinations are not handed out as objects through this class.
   */
  @Deprecated
  public MessageDestination getDestination(int destID) {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public Collection<MessageDestination> getDestinations() {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public void flush() {
    // Uses a fixed three-minute timeout.
    PLDependencies.getDestinationManager().flushMessageDestinations(3, TimeUnit.MINUTES);
  }

  @Deprecated
  public void flush(long ttl, TimeUnit units) {
    PLDependencies.getDestinationManager().flushMessageDestinations(ttl, units);
  }

  /**
   * Blocks, ignoring interrupts, until start has opened the latch, then schedules a one-shot retry
   * of the message at scheduleTime and returns the task so the caller can cancel it.
   */
  @Deprecated
  public TimerTask createRetryTask(final long messageId, Date scheduleTime) {
    // Before start the latch is null, so the wait is skipped.
    if (startupLatch != null) {
      Uninterruptibles.awaitUninterruptibly(startupLatch);
    }

    TimerTask task = new TimerTask() {
      @Override
      public void run() {
        // All retry tasks share the timer's single thread, so this renames that thread.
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

    // A scheduleTime already in the past makes the task run at once.
    timer.schedule(task, scheduleTime);
    return task;
  }

  @Deprecated
  public void suspendReply(int destinationID) {
    // Class.cast throws ClassCastException if the plugin registered under the reply plugin name is
    // not a MessageReply.
    MessageReply.class.cast(Plugins.get(PLDependencies.getMessagingConfiguration().getDestination(destinationID).getReplyPlugin())).suspend();
  }

  @Deprecated
  public void resumeReply(int destinationID) throws InitializationException {
    MessageReply.class.cast(Plugins.get(PLDependencies.getMessagingConfiguration().getDestination(destinationID).getReplyPlugin())).resume();
  }

  /**
   * The three sets accumulate plugin names, so passing the same sets for each destination produces
   * a warning for a plugin shared by two destinations. Shared plugins only warn, whereas a bad id,
   * blank name or unsupported primary entity throws GWLifecycleException.
   */
  @Deprecated
  void validateDestination(DestinationConfig config, Set<String> transportPlugins, Set<String> requestPlugins, Set<String> replyPlugins) throws GWLifecycleException {
    checkForDuplicatePlugin(requestPlugins, config.getRequestPlugin(), "request");
    checkForDuplicatePlugin(transportPlugins, config.getTransportPlugin(), "transport");
    checkForDuplicatePlugin(replyPlugins, config.getReplyPlugin(), "reply");

    // Check for an invalid id
    if (!config.isDestinationIdValid()) {
      throw new GWLifecycleException("The destination id is invalid: " + config.getDestID() + ".  It does not fall within the valid range of 0 to 63.");
    }

    // Check for all destinations having a name
    if (StringUtils.isBlank(config.getName())) {
      throw new GWLifecycleException("The destination with id " + config.getDestID() + " does not have a destination name defined.  Please provide a destination name.");
    }
    // An empty or null primary entity is accepted; otherwise "entity." plus the name must resolve
    // to an entity type equal to the default primary object type or among the alternatives, and a
    // name resolving to no entity type throws.
    String entityName = config.getPrimaryEntity();
    if (entityName != null && entityName.length() > 0) {
      IType type = TypeSystem.getByFullNameIfValid("entity." + entityName);
      if (type instanceof IEntityType && (type.equals(PLDependencies.getMessagingHelper().getDefaultPrimaryObjectType())
          || PLDependencies.getMessagingHelper().getAlternativePrimaryObjectTypes().contains(type))) {
        // Okay
      } else {
        throw new GWLifecycleException("The destination with id " + config.getDestID() + " has invalid primary entity " + entityName);
      }
    }
  }

  @Deprecated
  private Set<String> checkMessageAndMessageHistoryTableColumns() {
    ImmutableSet.Builder<String> messageColumnsToSkip = ImmutableSet.builder();
    //
    // Collects the Message columns that are not copied when inactive messages are moved to the
    // MessageHistory table, and warns about Message columns that MessageHistory does not define.
    //
    Iterator propsIter = ((IEntityTypeInternal) Message.TYPE.get()).getDMFileProperties();
    // skipField null adds the column silently, true adds it with a warning, and false leaves the
    // column to be copied.
    while (propsIter.hasNext()) {
      IEntityPropertyInfo columns = (IEntityPropertyInfo) propsIter.next();
      String name = columns.getName();
      Boolean skipField = skipField(name);
      if (skipField == null) {
        messageColumnsToSkip.add(name);
        continue;
      }
      if (skipField) {
        PLLoggerCategory.MESSAGING.warn("Column " + name +
            " is defined in Message but not in MessageHistory.  The column will be skipped when inactive messages are moved to the message history table.");
        messageColumnsToSkip.add(name);
      }
    }
    return messageColumnsToSkip.build();
  }

  @Deprecated
  private static Boolean skipField(String name) {
    // Columns we don't have to have in MessageHistory
    if (name.equals(Message.ID_PROP.get().getName()) ||
        name.equals(Message.PUBLICID_DYNPROP.getPropertyName().toString())) {
      return null;
    }
    // Columns we expect to be in MessageHistory
    if (MessageHistory.TYPE.get().getTypeInfo().getProperty(name) == null) {
      return true;
    }
    return false;
  }

  @Deprecated
  private void checkForDuplicatePlugin(Set<String> plugins, String plugin, String pluginType) {
    // A null plugin is never recorded; Set.add returning false marks a name already taken by an
    // earlier destination.
    if (plugin != null) {
      if (!plugins.add(plugin)) {
        PLLoggerCategory.MESSAGING.warn("The " + pluginType + " plugin " + plugin + " is already used by another destination.  Please check your configuration to ensure this is intentional.");
      }
    }
  }

  @Deprecated
  private void scheduleStartupTasks() {
    // A single lowest-priority daemon thread keeps the database query off the startup path.
    ExecutorService exec = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
        .setThreadFactory(Executors.defaultThreadFactory())
        .setPriority(Thread.MIN_PRIORITY)
        .setNameFormat("QPlexor-StartupTasks")
        .setDaemon(true)
        .build());
    exec.submit(new Runnable() {
      @Override
      public void run() {
        try {
          // Polls every 15 seconds, ignoring interrupts, until the manager reports running.
          while (!PLDependencies.getDestinationManager().isRunning()) {
            Uninterruptibles.sleepUninterruptibly(15, TimeUnit.SECONDS);
          }
          createTimerAndTasks();
        } catch (RuntimeException e) {
          PLLoggerCategory.MESSAGING.error("Scheduling of pending message retries failed", e);
        }
      }
    });
    // Shutdown right after submit lets the queued task finish, after which the thread ends.
    exec.shutdown();
  }

  @Deprecated
  private void createTimerAndTasks() {
    QueryImpl query = new QueryImpl<Message>(Message.TYPE.get());
    // Selects messages whose status column equals 4 and whose retry time is not null.
    query.getPrimaryTableObject().getRestriction().compareEquals(Message.STATUS_PROP.get(), 4, false);
    query.getPrimaryTableObject().getRestriction().compare(Message.RETRYTIME_PROP.get(), Relop.NE_RELOP, null, false);
    Iterator queryIter = query.getProcessor().iterator();
    while (queryIter.hasNext()) {
      final Message msg = (Message) queryIter.next();
      // Each call waits on the latch, so scheduling proceeds only once start has finished.
      createRetryTask(msg.getID().getValue(), msg.getRetryTime());
    }
  }

  @Deprecated
  private void cancelTimerAndTasks() {
    if (timer != null) {
      timer.cancel();
    }
  }

}
